/*
 * Wraps one SQLite database, version 1, named by Constants.dbName, that holds a single proposer
 * table. onCreate makes no tables. The table is created on demand, either with a fixed five-column
 * schema or with one VARCHAR column per key of a JSON object. Because both use CREATE TABLE IF NOT
 * EXISTS, whichever runs first fixes the schema. The create, save, delete and drop methods catch
 * and print exceptions, so callers see failure only as unchanged data or a row id of 0 or -1.
 */
package com.calrodor.easylife.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONObject;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * This is the shared instance from getInstance; the public constructor can still build
     * separate ones.
     */
    private static DatabaseHelper mInstance = null;
    static Context mcontext;

    public static final String DATABASE_NAME = Constants.dbName;

    public static final String TABLE_PROPOSER_LIST = "table_proposer_list";

    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String ADDRESS = "address";
    public static final String MOBILE = "mobile";
    public static final String EMAIL = "email";


    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        mcontext = context;
    }

    /**
     * Every call overwrites the static context with the newest one. The helper itself is built
     * only on the first call and keeps that first context.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        mcontext = context;
        if (mInstance == null) {
            mInstance = new DatabaseHelper(context);
        }
        return mInstance;
    }

    // Called when the database is created for the FIRST time.
    // If a database already exists on disk with the same DATABASE_NAME, this method will NOT be called.
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("called on create  ", "heyyy");

    }

    public void create_table_proposer_list() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            String CREATE_TABLE_PROPOSER_LIST = "";
            String columns = "(";
            String column_name = ID + " INTEGER ," + NAME + " TEXT," + ADDRESS + " TEXT," + MOBILE + " TEXT," + EMAIL + " TEXT";
            columns += column_name;
            columns += ")";

            CREATE_TABLE_PROPOSER_LIST = "CREATE TABLE IF NOT EXISTS " + TABLE_PROPOSER_LIST + columns;
            db.execSQL(CREATE_TABLE_PROPOSER_LIST);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void create_dynamic_table_proposer_list(JSONObject jsonObject) {
        try {

            SQLiteDatabase db = this.getWritableDatabase();

            Iterator<String> keys = jsonObject.keys();
            // i counts the keys written so far, so ' , ' follows every key except the last, which
            // gets the closing parenthesis. For keys a and b the text becomes ("a"  VARCHAR , "b"
            // VARCHAR).
            int i = 1;
            String CREATE_TABLE_PROPOSER_LIST = "(";

            while (keys.hasNext()) {
                String key = keys.next();

                CREATE_TABLE_PROPOSER_LIST += quoteIdentifier(key) + "  VARCHAR";
                if (i == jsonObject.length()) {
                    CREATE_TABLE_PROPOSER_LIST += ")";
                } else {
                    CREATE_TABLE_PROPOSER_LIST += " , ";
                    i++;
                }
            }

            // An empty object leaves only "(", so nothing is executed.
            if (jsonObject.length() > 0) {
                CREATE_TABLE_PROPOSER_LIST = "CREATE TABLE IF NOT EXISTS " + TABLE_PROPOSER_LIST + " " + CREATE_TABLE_PROPOSER_LIST;
                db.execSQL(CREATE_TABLE_PROPOSER_LIST);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Wraps the name in double quotes and doubles any quote inside it, so keys with spaces,
     * symbols or SQL keywords become valid column names.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    public long save_proposer_list(ContentValues values, String proposerId) {
        long row = 0;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // This creates the fixed schema only if no table exists yet. If the dynamic version
            // ran first, its columns remain, and the keys in values must match them.
            create_table_proposer_list();
            // The delete by id comes first because neither schema declares a primary key or unique
            // column, so CONFLICT_REPLACE alone would never replace an older row.
            delete_proposer(proposerId);

            // Returns the new rowid, or -1 if SQLite rejects the insert.
            row = db.insertWithOnConflict(TABLE_PROPOSER_LIST, null, values, SQLiteDatabase.CONFLICT_REPLACE);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return row;

    }

    public void delete_proposer(String ProposerId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Id here matches the column id because SQLite column names ignore case.
            String query = "DELETE FROM " + TABLE_PROPOSER_LIST + " WHERE Id = ?";
            db.execSQL(query, new Object[]{ProposerId});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the rows but keeps the schema, unlike drop_proposer_list_table, after which the next
     * create call can set a new schema.
     */
    public void delete_proposer_list() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String query = "DELETE FROM " + TABLE_PROPOSER_LIST;
            db.execSQL(query);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void drop_proposer_list_table() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String query = "DROP TABLE IF EXISTS " + TABLE_PROPOSER_LIST;
            db.execSQL(query);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After the drop, onCreate builds nothing, so the table comes back only when a create method
     * or save_proposer_list runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROPOSER_LIST);
        onCreate(db);

    }


}
