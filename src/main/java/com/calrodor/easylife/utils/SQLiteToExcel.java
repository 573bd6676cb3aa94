/*
 * Exports one SQLite table to a legacy .xls workbook with Apache POI and reports through
 * ExportListener. The listener gets onStart first, then exactly one of onError or onCompleted.
 */
package com.calrodor.easylife.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes one table of the app's database, header row first, to an .xls file in a directory.
 */
public class SQLiteToExcel {
    private Context context;
    private String dbName;
    private String directory;

    public SQLiteToExcel(Context context, String dbName, String directory) {
        this.context = context;
        this.dbName = dbName;
        this.directory = directory;
    }

    public void exportSingleTable(String table, String fileName, ExportListener listener) {
        listener.onStart();
        // The File is built before anything opens so that its path can be reported on completion.
        // An existing file with that name is overwritten.
        File file = new File(directory, fileName);
        // Resources close in reverse order: the output stream, then the workbook, then the cursor,
        // then the database. The database is opened read-only, so exporting never writes to it.
        try (SQLiteDatabase database = SQLiteDatabase.openDatabase(context.getDatabasePath(dbName).getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = database.query(table, null, null, null, null, null, null);
             HSSFWorkbook workbook = new HSSFWorkbook();
             FileOutputStream outputStream = new FileOutputStream(file)) {
            Sheet sheet = workbook.createSheet(table);
            Row header = sheet.createRow(0);
            for (int column = 0; column < cursor.getColumnCount(); column++) {
                header.createCell(column).setCellValue(cursor.getColumnName(column));
            }
            while (cursor.moveToNext()) {
                // Row 0 holds the header, so a record at cursor position n goes to sheet row n+1.
                // For example, the first record, at position 0, lands in row 1.
                Row row = sheet.createRow(cursor.getPosition() + 1);
                for (int column = 0; column < cursor.getColumnCount(); column++) {
                    // Every cell is written through getString, so numeric columns are stored as
                    // text.
                    row.createCell(column).setCellValue(cursor.getString(column));
                }
            }
            workbook.write(outputStream);
        } catch (Exception e) {
            listener.onError(e);
            return;
        }
        listener.onCompleted(file.getPath());
    }

    public interface ExportListener {
        void onStart();

        void onCompleted(String filePath);

        void onError(Exception e);
    }
}
