/*
 * Shows a two-column grid of proposers fetched from a remote service and filtered by name,
 * insurance company, policy number and a dd/MM/yyyy date range. Every list fetch reads the search
 * boxes and the filterFromDate and filterToDate fields at the moment it is built, so any control
 * that changes a filter only has to update its field and call fetchProposerList again. The isClear
 * flag is shared between the clear button, the text watchers and fetchProposerList, and keeps a
 * batch of programmatic field resets from firing one fetch per field. Row actions arrive through
 * gotoAction and lead to delete, email, edit, upload or member screens. The Excel button asks the
 * server for a file URL and hands it to the system download manager.
 */
package com.calrodor.easylife;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrodor.easylife.adapter.ProposerAdapter;
import com.calrodor.easylife.model.Proposer;
import com.calrodor.easylife.model.User;
import com.calrodor.easylife.retrofit.GetServiceInterface;
import com.calrodor.easylife.retrofit.RetrofitClient;
import com.calrodor.easylife.utils.Constants;
import com.calrodor.easylife.utils.DatabaseHelper;
import com.calrodor.easylife.utils.Loader;
import com.calrodor.easylife.utils.SQLiteToExcel;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen that lists, filters and acts on proposers; the adapter calls back into gotoAction and
 * sendEmailConfirmation for row actions.
 */
public class ProposerListActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ExtendedFloatingActionButton addNew;
    private ArrayList<Proposer> proposers = new ArrayList<>();
    private ProposerAdapter proposerAdapter;
    private GetServiceInterface getServiceInterface;
    private Loader loader;
    private SharedPreferences preferences;
    private ImageView filter, back;
    private EditText searchname, searchpolicyno, fromDate, toDate;
    private TextView noproposers, clear, toolbar_title, excel;
    private EditText searchinsuranceco;
    private User user;
    private Bundle intentExtras;
    /**
     * Set once from the launching intent and never changed afterwards. It decides the title, the
     * DateCheckFor value ("Renewal" or "Registration") and the email Type ("Renewal" or "Fresh").
     */
    private boolean isRenewal = false;
    /**
     * Taken from the stored user's Code and sent with every list and Excel request to scope the
     * results.
     */
    private String associateCode = "";
    /**
     * Date bounds sent to the server as dd/MM/yyyy text; an empty string is sent as-is when a
     * bound is unset.
     */
    private String filterFromDate = "", filterToDate = "";
    private String name = "", policyno = "", insurancco = "";
    /**
     * Raised by the clear button just before it empties the search boxes, so their watchers skip
     * fetching. It is lowered again at the start of fetchProposerList.
     */
    private boolean isClear = false;
    private JSONArray jsonArray = new JSONArray();
    private boolean isExcelReadyToDownload = false;
    private SQLiteToExcel sqliteToExcel;
    // The list search still under way; a new search cancels it so only the newest answer shows.
    private Call<Object> proposerListCall;
    /**
     * Used for every child screen opened with startActivityForResult. onActivityResult refetches
     * on return.
     */
    public static final int REQUEST_CODE = 21;
    /**
     * Matches the single WRITE_EXTERNAL_STORAGE request made by checkPermission.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_proposer_list);
        recyclerView = findViewById(R.id.recyclerView);
        addNew = findViewById(R.id.addNew);
        filter = findViewById(R.id.filter);
        searchname = findViewById(R.id.searchname);
        searchpolicyno = findViewById(R.id.searchpolicyno);
        noproposers = findViewById(R.id.noproposers);
        clear = findViewById(R.id.clear);
        fromDate = findViewById(R.id.fromDate);
        toDate = findViewById(R.id.toDate);
        searchinsuranceco = findViewById(R.id.searchinsuranceco);
        toolbar_title = findViewById(R.id.toolbar_title);
        back = findViewById(R.id.back);
        excel = findViewById(R.id.excel);


        // Two columns per row.
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);

        loader = new Loader(this);

        // The logged-in user is kept in preferences as Gson JSON under the key "user". It supplies
        // associateCode here and the Id used by fetchExcel.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (preferences != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<User>() {
            }.getType();
            user = gson.fromJson(preferences.getString("user", ""), type);
            associateCode = user.Code;
        }
        intentExtras = getIntent().getExtras();
        // Without the "isRenewal" extra, the screen keeps isRenewal false, leaves both date
        // filters empty and sets no title.
        if (intentExtras != null && intentExtras.containsKey("isRenewal")) {
            isRenewal = intentExtras.getBoolean("isRenewal");
            // Renewal mode opens with today as the upper date bound, formatted dd/MM/yyyy to match
            // the picker text, and with no lower bound. Only the filter field is set; the toDate
            // box on screen stays empty until the user picks a date.
            if (isRenewal) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                String date = simpleDateFormat.format(new Date());
                Log.d("today's date ", date);
                filterToDate = date;
                toolbar_title.setText(getResources().getString(R.string.renewal));
            } else
                toolbar_title.setText(getResources().getString(R.string.businessdetails));
        }

        // Excel export goes through the storage permission check first. The export itself runs
        // either there or after the permission result.
        excel.setOnClickListener(v -> checkPermission());

        // The order matters. isClear must be true before the three setText("") calls, because each
        // call fires that box's watcher synchronously. The final fetchProposerList then lowers the
        // flag and makes one request with all filters empty.
        clear.setOnClickListener(v -> {
            isClear = true;
            searchname.setText("");
            searchpolicyno.setText("");
            searchinsuranceco.setText("");
            filterFromDate = "";
            filterToDate = "";
            fromDate.setText("");
            toDate.setText("");
            loader.startLoader();
            fetchProposerList("Report");
        });

        // Initial load with whatever filters onCreate set up: none, or today as the upper bound in
        // renewal mode.
        loader.startLoader();
        fetchProposerList("Report");
        // Action 0 opens the add form. Action 1 is the edit form, sent from gotoAction.
        addNew.setOnClickListener(v -> {
            Intent intent = new Intent(ProposerListActivity.this, AddProposerActivity.class);
            intent.putExtra("action", 0);
            startActivityForResult(intent, REQUEST_CODE);
        });

        back.setOnClickListener(v -> finish());

        // Picking a start date updates both the box and filterFromDate, then refetches at once.
        // The picker opens on today's date.
        fromDate.setOnClickListener(v -> {
            DatePickerDialog pickerDialog = new DatePickerDialog(ProposerListActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    // DatePicker months are zero-based, hence month + 1. Day and month are
                    // zero-padded to two digits so the text matches dd/MM/yyyy, e.g. year 2024,
                    // month 2 and day 5 give "05/03/2024".
                    if (day < 10)
                        if ((month + 1) < 10)
                            fromDate.setText("0" + day + "/0" + (month + 1) + "/" + year);
                        else
                            fromDate.setText("0" + day + "/" + (month + 1) + "/" + year);
                    else if ((month + 1) < 10)
                        fromDate.setText(day + "/0" + (month + 1) + "/" + year);
                    else
                        fromDate.setText(day + "/" + (month + 1) + "/" + year);
                    filterFromDate = fromDate.getText().toString();
                    loader.startLoader();
                    fetchProposerList("Report");
                }
            }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
                    Calendar.getInstance().get(Calendar.DATE));
            pickerDialog.show();
        });
        // Same zero-padded dd/MM/yyyy formatting as the start-date picker, but it sets the upper
        // bound filterToDate before refetching.
        toDate.setOnClickListener(v -> {
            DatePickerDialog pickerDialog = new DatePickerDialog(ProposerListActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    if (day < 10)
                        if ((month + 1) < 10)
                            toDate.setText("0" + day + "/0" + (month + 1) + "/" + year);
                        else
                            toDate.setText("0" + day + "/" + (month + 1) + "/" + year);
                    else if ((month + 1) < 10)
                        toDate.setText(day + "/0" + (month + 1) + "/" + year);
                    else
                        toDate.setText(day + "/" + (month + 1) + "/" + year);
                    filterToDate = toDate.getText().toString();
                    loader.startLoader();
                    fetchProposerList("Report");
                }
            }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
                    Calendar.getInstance().get(Calendar.DATE));
            pickerDialog.show();
        });

        // Debounces the insurance-company box. Each edit cancels the pending Timer and schedules a
        // new one for DELAY ms, so typing "abc" quickly makes only one fetch, about 1000 ms after
        // the "c". A cancelled Timer cannot take new tasks, which is why a fresh Timer is made
        // each time. isTyping only drives the log lines.
        searchinsuranceco.addTextChangedListener(new TextWatcher() {
            final private long DELAY = 1000;
            private Timer timer = new Timer();
            boolean isTyping = false;

            public void afterTextChanged(final Editable s) {
                Log.d("", "");
                if (!isTyping) {
                    Log.d("user has", "started typing");
                    isTyping = true;
                }
                // Cancelling before the isClear check also drops any fetch still pending from
                // earlier typing.
                timer.cancel();
                timer = new Timer();
                // Cleared by the clear button, whose own fetch covers this field too.
                if (isClear) return;
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                // This runs on the Timer's background thread, so the fetch, which
                                // reads the search fields, is handed to the UI thread; a screen
                                // closed meanwhile fetches nothing.
                                isTyping = false;
                                Log.d("user has", "stopped typing");
                                if (!isClear && !isFinishing())
                                    runOnUiThread(() -> fetchProposerList("Report"));
                            }
                        },
                        DELAY
                );
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Name and policy-number boxes fetch on every keystroke, with no delay. Because
        // fetchProposerList cancels the previous call, only the answer for the latest text is
        // shown.
        searchname.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!isClear)
                    fetchProposerList("Report");
            }
        });

        searchpolicyno.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!isClear)
                    fetchProposerList("Report");
            }
        });

        // The filter dialog has its own fromDate and toDate boxes, which hide the activity fields
        // of the same names inside this lambda. They are pre-filled from the current filter.
        filter.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(ProposerListActivity.this);
            View view = LayoutInflater.from(ProposerListActivity.this)
                    .inflate(R.layout.filter_layout, null);
            EditText fromDate = view.findViewById(R.id.fromDate);
            EditText toDate = view.findViewById(R.id.toDate);
            fromDate.setText(filterFromDate);
            toDate.setText(filterToDate);
            // These pickers fill only the dialog's boxes. Nothing is fetched until OK is pressed.
            fromDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DatePickerDialog pickerDialog = new DatePickerDialog(ProposerListActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                            if (day < 10)
                                if ((month + 1) < 10)
                                    fromDate.setText("0" + day + "/0" + (month + 1) + "/" + year);
                                else
                                    fromDate.setText("0" + day + "/" + (month + 1) + "/" + year);
                            else if ((month + 1) < 10)
                                fromDate.setText(day + "/0" + (month + 1) + "/" + year);
                            else
                                fromDate.setText(day + "/" + (month + 1) + "/" + year);
                        }
                    }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
                            Calendar.getInstance().get(Calendar.DATE));
                    pickerDialog.show();
                }
            });
            toDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DatePickerDialog pickerDialog = new DatePickerDialog(ProposerListActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                            if (day < 10)
                                if ((month + 1) < 10)
                                    toDate.setText("0" + day + "/0" + (month + 1) + "/" + year);
                                else
                                    toDate.setText("0" + day + "/" + (month + 1) + "/" + year);
                            else if ((month + 1) < 10)
                                toDate.setText(day + "/0" + (month + 1) + "/" + year);
                            else
                                toDate.setText(day + "/" + (month + 1) + "/" + year);
                        }
                    }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
                            Calendar.getInstance().get(Calendar.DATE));
                    pickerDialog.show();
                }
            });
            builder.setView(view);
            // OK copies the dialog's dates into the filter fields and refetches. Cancel leaves the
            // previous filter unchanged.
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    filterFromDate = fromDate.getText().toString();
                    filterToDate = toDate.getText().toString();
                    loader.startLoader();
                    fetchProposerList("Report");
                }
            }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            AlertDialog alertDialog = builder.create();
            // Non-cancelable, so the dialog closes only through OK or Cancel.
            alertDialog.setCancelable(false);
            alertDialog.show();
        });
    }


    /**
     * Asks the server to mail the proposer's form. A success toast appears only for a 200 response
     * with a body; other answers and failures just close the loader.
     */
    public void sendEmail(int id) {
        // FilterParameter holds a JSON string nested inside JSON, so inner quotes are escaped. For
        // id 7 outside renewal mode this gives
        // {"FilterParameter":"{\"Id\":\"7\",\"Type\":\"Fresh\"}"}.
        String param = "{\"FilterParameter\":\"{\\\"Id\\\":\\\"" + id + "\\\",\\\"Type\\\":\\\"" + (isRenewal ? "Renewal" : "Fresh") + "\\\"}\"}";
        Log.d("respinse ", param + " ");
        loader.startLoader();
        getServiceInterface = RetrofitClient.getRetrofit().create(GetServiceInterface.class);
        getServiceInterface.sendProposerMail(param).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                try {
                    loader.dismissLoader();
                    Log.d("response ", response + " ");
                    if (response.body() != null && response.code() == 200) {
                        Toast toast = Toast.makeText(ProposerListActivity.this, getResources().getString(R.string.emailsentsuccessfully),
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loader.dismissLoader();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Log.e("TAG", "onFailure: " + t.toString());
                loader.dismissLoader();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fetchProposerList("Report");
    }

    /**
     * Sends the current filters to the list endpoint. reqfor is echoed as ReqFor and also picks
     * the response handling: only "Report" fills the grid, and for any other value the callback
     * does nothing.
     */
    private void fetchProposerList(String reqfor) {
        try {
            // Lowered here so that edits made after a clear trigger fetches again.
            isClear = false;
            getServiceInterface = RetrofitClient.getRetrofit().create(GetServiceInterface.class);
            String dateCheckFor = isRenewal ? "Renewal" : "Registration";
            // The outer value is a string that holds the filter object. With name "Ann" and
            // nothing else set outside renewal mode, the inner object reads
            // {"Name":"Ann","InsuranceCompany":"","PolicyNumber":"","FromDate":"","ToDate":"","AssociateCode":"<code>","DateCheckFor":"Registration","ReqFor":"Report"}.
            // Box text is placed in the string as typed.
            String param = "{\"FilterParameter\":\"{\\\"Name\\\":\\\"" + searchname.getText().toString()
                    + "\\\",\\\"InsuranceCompany\\\":\\\"" + searchinsuranceco.getText().toString()
                    + "\\\",\\\"PolicyNumber\\\":\\\"" + searchpolicyno.getText().toString()
                    + "\\\",\\\"FromDate\\\":\\\"" + filterFromDate
                    + "\\\",\\\"ToDate\\\":\\\"" + filterToDate
                    + "\\\",\\\"AssociateCode\\\":\\\"" + associateCode
                    + "\\\",\\\"DateCheckFor\\\":\\\"" + dateCheckFor
                    + "\\\",\\\"ReqFor\\\":\\\"" + reqfor + "\\\"}\"}";
            Log.d("send param ", param);
            // Retrofit reports a cancelled call through onFailure, so a superseded search ends in
            // the failure branch rather than drawing its outdated list.
            if (proposerListCall != null) proposerListCall.cancel();
            proposerListCall = getServiceInterface.getProposerList(param);
            proposerListCall.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    try {
                        if (reqfor.equals("Report")) {
                            // A null body leaves the current list on screen untouched.
                            if (response.body() != null) {
                                // Each answer replaces the shown list.
                                proposers.clear();
                                // The body's text may be a JSON array, where each element becomes
                                // a Proposer, or a single object, which becomes a one-item list.
                                // nextValue only inspects the first value to tell the two apart.
                                if (new JSONTokener(response.body().toString()).nextValue() instanceof JSONArray) {
                                    JSONArray jsonArray = new JSONArray(response.body().toString());
                                    if (jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            proposers.add(new Proposer(jsonArray.optJSONObject(i)));
                                        }
                                    }
                                } else {
                                    JSONObject jsonObject = new JSONObject(response.body().toString());
                                    proposers.add(new Proposer(jsonObject));
                                }
                                // A new adapter is built on each non-empty answer. An empty array
                                // shows the "no proposers" text and refreshes any existing adapter
                                // over the now-empty shared list.
                                if (proposers.size() > 0) {
                                    noproposers.setVisibility(View.GONE);
                                    proposerAdapter = new ProposerAdapter(ProposerListActivity.this, proposers, isRenewal);
                                    recyclerView.setAdapter(proposerAdapter);
                                    proposerAdapter.notifyDataSetChanged();
                                } else {
                                    noproposers.setVisibility(View.VISIBLE);
                                    if (proposerAdapter != null) proposerAdapter.notifyDataSetChanged();
                                }
                            }
                            loader.dismissLoader();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loader.dismissLoader();
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    Log.e("TAG", "onFailure: " + t.toString());
                    loader.dismissLoader();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveToDb(JSONObject jsonObject) {
        ContentValues contentValues = new ContentValues();
        Iterator<String> iter = jsonObject.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            contentValues.put(key, jsonObject.optString(key));
            DatabaseHelper.getInstance(ProposerListActivity.this).save_proposer_list(contentValues, jsonObject.optString("Id"));
        }

    }

    /**
     * Dispatches a row action by its tag string; an unknown tag does nothing. Edit and upload
     * start with REQUEST_CODE, so the list refreshes when they return. The members screen is
     * started without a result, so the list does not refresh on return from it.
     */
    public void gotoAction(String tag, Proposer proposer) {
        switch (tag) {
            case "delete":
                confirmDelete(proposer.id);
                break;
            case "edit":
                Intent intent = new Intent(ProposerListActivity.this, AddProposerActivity.class);
                intent.putExtra("proposer", proposer);
                intent.putExtra("action", 1);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case "upload": {
                Intent uploadIntent = new Intent(ProposerListActivity.this, UploadDocumentsActivity.class);
                uploadIntent.putExtra("proposer", proposer);
                uploadIntent.putExtra("from", "ProposerListActivity");
                uploadIntent.putExtra("isUpload", true);
                startActivityForResult(uploadIntent, REQUEST_CODE);
                break;
            }
            case "addmembers":
                Intent membersIntent = new Intent(this, MemberListActivity.class);
                membersIntent.putExtra("proposerId", proposer.id);
                membersIntent.putExtra("isRenewal", isRenewal);
                startActivity(membersIntent);
                break;
        }
    }

    /**
     * Removes a proposer through the save endpoint. On a 200 response with a body it refetches
     * with the current filters; any other response shows an error toast.
     */
    private void deleteProposer(int id) {
        try {
            loader.startLoader();
            getServiceInterface = RetrofitClient.getRetrofit().create(GetServiceInterface.class);
            JSONObject object = new JSONObject();
            JSONObject xmlObject = new JSONObject();
            JSONObject rootObject = new JSONObject();
            JSONObject subRootObject = new JSONObject();
            // Three levels of nesting, each serialised to a string before being placed in the
            // next. FilterParameter holds {"xml": "<{"Root":{"SubRoot":{"Id":id,"ActionId":2}}} as
            // text>"}. ActionId 2 is sent exactly as written.
            subRootObject.put("Id", id);
            subRootObject.put("ActionId", 2);
            rootObject.put("SubRoot", subRootObject);
            xmlObject.put("Root", rootObject);
            object.put("xml", xmlObject.toString());
            HashMap<String, Object> map = new HashMap<>();
            map.put("FilterParameter", object.toString());
            getServiceInterface.saveProposerForm(map).enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // The loader is closed before the response is checked, so the refetch after a
                    // successful delete runs without it.
                    loader.dismissLoader();
                    try {
                        if (response.body() != null && response.code() == 200) {
                            Toast toast = Toast.makeText(ProposerListActivity.this, getResources().getString(R.string.deletedSuccessfully),
                                    Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            fetchProposerList("Report");
                        } else {
                            Toast toast = Toast.makeText(ProposerListActivity.this, getResources().getString(R.string.errordeleting),
                                    Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    loader.dismissLoader();
                }
            });
        } catch (Exception e) {
            loader.dismissLoader();
            e.printStackTrace();
        }
    }

    /**
     * Deletion happens only after OK in this non-cancelable dialog.
     */
    private void confirmDelete(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ProposerListActivity.this);
        builder.setTitle(getResources().getString(R.string.cofirmdelete));
        builder.setMessage(getResources().getString(R.string.areyousuretodeleteproposer));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteProposer(id);
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    /**
     * The toolbar_title parameter is plain text for the message and hides the TextView field of
     * the same name. An address that is null, blank or the literal text "null" gets a toast
     * instead of a dialog, and no request is sent.
     */
    public void sendEmailConfirmation(int id, String toolbar_title, String emailid) {
        if (emailid == null || emailid.trim().equals("") || emailid.trim().equals("null")) {
            Toast toast = Toast.makeText(ProposerListActivity.this, getResources().getString(R.string.insuranceconotfound),
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(ProposerListActivity.this);
            builder.setTitle(getResources().getString(R.string.sendemail));
            builder.setMessage(getResources().getString(R.string.sendrequestform) + " " + toolbar_title + " to " + emailid + "?");
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    sendEmail(id);
                }
            }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * Exports straight away when storage write access is already granted. Otherwise it asks for
     * the permission, and onRequestPermissionsResult continues the export.
     */
    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            fetchExcel();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    class SaveToDb extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            Log.d("json array saving   ", "please wait....");
            if (jsonArray != null && jsonArray.length() > 0) {
                DatabaseHelper.getInstance(ProposerListActivity.this).create_dynamic_table_proposer_list(jsonArray.optJSONObject(0));
                for (int i = 0; i < jsonArray.length(); i++) {
                    saveToDb(jsonArray.optJSONObject(i));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isExcelReadyToDownload = true;
                    }
                });
            }
            return null;
        }

    }

    private void save_to_db() {
        if (jsonArray != null && jsonArray.length() > 0) {
            DatabaseHelper.getInstance(ProposerListActivity.this).create_dynamic_table_proposer_list(jsonArray.optJSONObject(0));
            for (int i = 0; i < jsonArray.length(); i++) {
                saveToDb(jsonArray.optJSONObject(i));
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so only the first result is checked. If it is denied,
        // nothing happens.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            fetchExcel();
        }
    }

    private void openFileDirectly() {
        File f = new File(Constants.directory_path);
        if (!f.exists())
            Log.v("File Created", String.valueOf(f.mkdirs()));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String date = simpleDateFormat.format(new Date());
        sqliteToExcel = new SQLiteToExcel(getApplicationContext(), Constants.dbName, Constants.directory_path);
        sqliteToExcel.exportSingleTable(DatabaseHelper.TABLE_PROPOSER_LIST, "Proposer_" + date + ".xls", new SQLiteToExcel.ExportListener() {
            @Override
            public void onStart() {
                loader.startLoader();
            }

            @Override
            public void onCompleted(String filePath) {
                loader.dismissLoader();
                Toast toast = Toast.makeText(ProposerListActivity.this, getResources().getString(R.string.exportedsuccessfully), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                openFile(filePath);
            }

            @Override
            public void onError(Exception e) {
                loader.dismissLoader();
                Toast toast = Toast.makeText(ProposerListActivity.this, getResources().getString(R.string.erroroccurres), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                e.printStackTrace();
            }
        });

    }

    private void openFile(String url) {
        File file = new File(url);
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String type = mimeTypeMap.getMimeTypeFromExtension(extension);

        if (type == null)
            type = "*/*";

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);

        // The read grant lets the receiving app open the content URI without storage permission of
        // its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(data, type);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No Application Available to View Excel", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the system to browse the export directory with the "resource/folder" type. If no
     * installed app handles that type, nothing happens.
     */
    public void openFolder() {
        Uri selectedUri = Uri.parse(Constants.directory_path);
        Log.d("called ", "hey");
        Intent fileExploreIntent = new Intent(Intent.ACTION_VIEW);
        fileExploreIntent.setDataAndType(
                selectedUri,
                "resource/folder");

        if (fileExploreIntent.resolveActivityInfo(getPackageManager(), 0) != null) {
            startActivity(fileExploreIntent);
        }
    }

    /**
     * Uses the same filters as the list but sends ReqFor "Excel" and an outer Id taken from the
     * stored user, or 0 without one. For Id 12 the request ends
     * ...\"ReqFor\":\"Excel\"}","Id":"12"}.
     */
    private void fetchExcel() {
        try {
            int Id = 0;
            if (user != null)
                Id = user.Id;
            getServiceInterface = RetrofitClient.getRetrofit().create(GetServiceInterface.class);
            String dateCheckFor = isRenewal ? "Renewal" : "Registration";
            String param = "{\"FilterParameter\":\"{\\\"Name\\\":\\\"" + searchname.getText().toString()
                    + "\\\",\\\"InsuranceCompany\\\":\\\"" + searchinsuranceco.getText().toString()
                    + "\\\",\\\"PolicyNumber\\\":\\\"" + searchpolicyno.getText().toString()
                    + "\\\",\\\"FromDate\\\":\\\"" + filterFromDate
                    + "\\\",\\\"ToDate\\\":\\\"" + filterToDate
                    + "\\\",\\\"AssociateCode\\\":\\\"" + associateCode
                    + "\\\",\\\"DateCheckFor\\\":\\\"" + dateCheckFor
                    + "\\\",\\\"ReqFor\\\":\\\"" + "Excel" + "\\\"}\",\"Id\":\"" + Id + "\"}";
            Log.d("send param ", param);
            getServiceInterface.exportProposerDataToExcel(param).enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    try {
                        Log.d("printing excel... ", response.body() + " ");
                        if (response.body() != null) {
                            String url = response.body().toString();
                            DownloadManager downloadmanager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                            Uri uri = Uri.parse(url);
                            DownloadManager.Request request = new DownloadManager.Request(uri);
                            request.setVisibleInDownloadsUi(true);
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
                            // DownloadManager runs the download in the background and reports it
                            // through a notification once it completes.
                            downloadmanager.enqueue(request);
                            // Checked right after the download is queued, so the viewer opens only
                            // if a file with that name is already in Downloads at this moment.
                            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), uri.getLastPathSegment());
                            if (file.exists()) {
                                openFile(file.getPath());
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        loader.dismissLoader();
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    Log.e("TAG", "onFailure: " + t.toString());
                    loader.dismissLoader();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
