/*
 * Screen for entering a new insurance proposal or updating an existing one. It fills its fields
 * from a Proposer passed in the launch Intent and loads the policy-type and insurer dropdowns from
 * two asynchronous service calls. It recomputes a running total premium as premium fields are
 * typed. On save it wraps every field in a nested, doubly stringified JSON payload and posts it
 * through Retrofit. A successful new save offers a non-cancelable choice between uploading
 * documents and returning to the proposer list; a successful update just closes the screen. Views
 * must be bound first, adapters attached next and prefill applied after that, because each step
 * reads what the previous one set up.
 */
package com.calrodor.easylife;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrodor.easylife.model.InsuranceCompany;
import com.calrodor.easylife.model.PolicyType;
import com.calrodor.easylife.model.Proposer;
import com.calrodor.easylife.model.User;
import com.calrodor.easylife.retrofit.GetServiceInterface;
import com.calrodor.easylife.retrofit.RetrofitClient;
import com.calrodor.easylife.utils.Constants;
import com.calrodor.easylife.utils.InternetUtils;
import com.calrodor.easylife.utils.Loader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Single-screen form controller; all state lives in its fields and is shared by the click,
 * text-watcher and network callbacks, which all run on the main thread.
 */
public class AddProposerActivity extends AppCompatActivity {
    private TextView toolbar_title, save, tvotherqualification;
    private ImageView back;
    private EditText name, mobile, email, nationality, annualincome, aadharno, panno, gstno, address, associate,
            policyno, prevpolicyno, planname, suminsured, term, premiumpaymentterm, netpremium,
            odpremium, loadingpremiuim, gst, totalpremium, policyissuedate, validfrom, validtill, sourcecode,
            description, otherqualification, policyTypebackup,
            insuranceCompanybackup, nameofinsurancecompany, existingsuminsured, expiringpolicynumber,
    expiringpolicydate,policynumber1,policydate1,policynumber2,policydate2,policynumber3,policydate3,policynumber4,
    policydate4,existingcumulativebonus;
    private LinearLayout linearlayout_portabilityoptions;
    private Spinner maritalstatus_spinner, qualification_spinner, transactiontype_spinner, month_spinner,
            modeofpayment_spinner, instrumenttype_spinner, policytype_spinner, coveragetype_spinner, insurancecompany_spinner,
            policystatus_spinner;
    private ArrayAdapter<String> maritalstatusAdapter, qualificationAdapter, transactiontypeAdapter,
            monthAdapter, modeofpaymentAdapter, instrumenttypeAdapter, coveragetypeAdapter, policystatusAdapter;
    private ArrayAdapter<PolicyType> policytypeAdapter;
    private ArrayAdapter<InsuranceCompany> insuranceCompanyAdapter;
    private Bundle intentExtras;
    /**
     * Record passed in through the "proposer" extra for prefilling. A successful new save replaces
     * it with the object parsed from the server reply, which is then handed to the upload dialog.
     */
    private Proposer proposer;
    private Loader loader;
    /**
     * Running sum of net, OD, loading and GST premiums kept by calculate(), starting from a passed
     * proposer's total. saveForm() sends this number as Total_Premium, not the text of the
     * totalpremium field.
     */
    private double totalprem = 0;
    /** A premium field's text that Double.parseDouble takes as a number. */
    private static final String PREMIUM_NUMBER = "-?(\\d+\\.?\\d*|\\.\\d+)";
    /**
     * Save/update mode read from the "action" extra: 0 means a new record, any other value an
     * update. It is sent as ActionId and decides how a successful response is handled.
     */
    private int action = 0;
    private SharedPreferences preferences;
    private SharedPreferences.Editor edit;
    private GetServiceInterface getServiceInterface;
    /**
     * Associate code of the stored logged-in user. It stays empty when no user can be read from
     * preferences, and is sent as AssociateCode.
     */
    private String associatecode = "";

    /**
     * Index 0 always holds a prompt entry added before each fetch, so spinner position 0 means
     * nothing is chosen; the same holds for insuranceCompanies.
     */
    private ArrayList<PolicyType> policyTypes = new ArrayList<>();
    private ArrayList<InsuranceCompany> insuranceCompanies = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are added before setContentView so the first layout pass already runs
        // without the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_add_proposer);
        // Must run first: initializeArrays and setValuesIfAvailable call methods on the spinners
        // and EditTexts that this binds, and would otherwise hit null references.
        referenceToIds();
        initializeArrays();
        toolbar_title = findViewById(R.id.toolbar_title);
        back = findViewById(R.id.back);
        toolbar_title.setText(getResources().getString(R.string.newpolicy));
        loader = new Loader(this);
        // Runs after initializeArrays because setDropdownDefValues searches the string adapters
        // that method attaches.
        setValuesIfAvailable();
        // Both fetches are asynchronous; their lists and adapters are filled later in the response
        // callbacks, not before the next line runs.
        getPolicyTypeData();
        getInsuranceCompanyData();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        edit = preferences.edit();
        if (preferences != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<User>() {
            }.getType();
            // The user is stored as a JSON string under "user". If parsing gives null, the check
            // below leaves associatecode at its empty default.
            User user = gson.fromJson(preferences.getString("user", ""), type);
            if (user != null) {
                associatecode = user.Code;
            }
        }
        // Saving is attempted only when InternetUtils reports connectivity. Otherwise a centred
        // long toast is shown and no request is built.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (InternetUtils.getInstance(AddProposerActivity.this).available()) {
                    saveForm();
                } else {
                    Toast toast = Toast.makeText(AddProposerActivity.this,
                            getResources().getString(R.string.checkyourinternet), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Shows the "other qualification" label and input only while the selected entry equals
        // "Others" exactly (case-sensitive). Any other choice hides both and removes them from
        // layout with GONE.
        qualification_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(parent.getItemAtPosition(position).equals("Others")){
                    tvotherqualification.setVisibility(View.VISIBLE);
                    otherqualification.setVisibility(View.VISIBLE);
                }else {
                    tvotherqualification.setVisibility(View.GONE);
                    otherqualification.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The portability block appears only when the transaction type is exactly "Portability".
        // For every other type it is hidden with GONE, so it takes no space.
        transactiontype_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(parent.getItemAtPosition(position).equals("Portability")){
                    linearlayout_portabilityoptions.setVisibility(View.VISIBLE);
                }else {
                    linearlayout_portabilityoptions.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Each date field opens a picker that starts on today's date and writes the choice back as
        // day-month-year. The same pattern repeats for every date field below.
        expiringpolicydate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(AddProposerActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePicker months are zero-based, hence month + 1. Nothing is
                        // zero-padded, so day 7 of month index 0 becomes "7-1-" followed by the
                        // year.
                        expiringpolicydate.setText(day+"-"+(month + 1) + "-" + year);
                    }
                }, Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.MONTH),
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        policydate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(AddProposerActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        policydate1.setText(day+"-"+(month + 1) + "-" + year);
                    }
                }, Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.MONTH),
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        policydate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(AddProposerActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        policydate2.setText(day+"-"+(month + 1) + "-" + year);
                    }
                }, Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.MONTH),
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        policydate3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(AddProposerActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        policydate3.setText(day+"-"+(month + 1) + "-" + year);
                    }
                }, Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.MONTH),
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        policydate4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(AddProposerActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        policydate4.setText(day+"-"+(month + 1) + "-" + year);
                    }
                }, Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.MONTH),
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // Attaches the premium watchers; from here on every keystroke in those four fields
        // recomputes the total.
        addEditTextWatcher();
        policyissuedate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(AddProposerActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        policyissuedate.setText(day+"-"+(month + 1) + "-" + year);
                    }
                }, Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.MONTH),
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        validfrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(AddProposerActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        validfrom.setText(day+"-"+(month + 1) + "-" + year);
                    }
                }, Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.MONTH),
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        validtill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(AddProposerActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        validtill.setText(day+"-"+(month + 1) + "-" + year);
                    }
                }, Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.MONTH),
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * Reads the launch extras, if any. It sets the button label from the action mode and copies a
     * passed Proposer into the text fields and string spinners.
     */
    private void setValuesIfAvailable() {
        intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            if (intentExtras.containsKey("action")) {
                action = intentExtras.getInt("action");
                // Only the button label depends on action here. The same value later decides
                // whether a successful response finishes the screen or offers the document upload.
                if (action == 0) {
                    save.setText(getResources().getString(R.string.save));
                } else {
                    save.setText(getResources().getString(R.string.update));
                }
            }
            if (intentExtras.containsKey("proposer")) {
                // A missing or null parcel skips all prefilling, leaving the form blank apart from
                // the button label.
                proposer = intentExtras.getParcelable("proposer");
                if (proposer != null) {
                    name.setText(proposer.name);
                    mobile.setText(proposer.mobile);
                    email.setText(proposer.email);
                    nationality.setText(proposer.nationality);
                    annualincome.setText(proposer.annualIncome);
                    aadharno.setText(proposer.adharNo);
                    panno.setText(proposer.panNo);
                    gstno.setText(proposer.gstNo);
                    address.setText(proposer.address);
                    policyno.setText(proposer.policyNo);
                    planname.setText(proposer.planName);
                    prevpolicyno.setText(proposer.previousPolicyNo);
                    otherqualification.setText(proposer.otherQualification);
                    validfrom.setText(proposer.validFrom);
                    validtill.setText(proposer.validTill);
                    policyissuedate.setText(proposer.issueDate);
                    // Appending "" turns numeric or nullable fields into text; a null field is
                    // therefore shown as the literal text "null".
                    suminsured.setText(proposer.sumInsured + "");
                    term.setText(proposer.term + "");
                    premiumpaymentterm.setText(proposer.premiumPayTerm + "");
                    netpremium.setText(proposer.net_Premium + "");
                    odpremium.setText(proposer.oD_Premium + "");
                    loadingpremiuim.setText(proposer.loading_Premium + "");
                    gst.setText(proposer.gST + "");
                    totalpremium.setText(proposer.total_Premium + "");
                    totalprem = proposer.total_Premium;
                    sourcecode.setText(proposer.sourceCode + "");
                    description.setText(proposer.description + "");

                    // Each call selects the entry whose text equals the stored value, ignoring
                    // case. If nothing matches, the spinner keeps its current selection.
                    setDropdownDefValues(maritalstatus_spinner, maritalstatusAdapter, proposer.maritalStatus);
                    setDropdownDefValues(qualification_spinner, qualificationAdapter, proposer.qualification);
                    setDropdownDefValues(policystatus_spinner, policystatusAdapter, proposer.policyStatus);
                    setDropdownDefValues(transactiontype_spinner, transactiontypeAdapter, proposer.transactionType);
                    setDropdownDefValues(month_spinner, monthAdapter, proposer.month);
                    setDropdownDefValues(modeofpayment_spinner, modeofpaymentAdapter, proposer.modeOfPayment);
                    setDropdownDefValues(instrumenttype_spinner, instrumenttypeAdapter, proposer.instrumentType);
                    setDropdownDefValues(coveragetype_spinner, coveragetypeAdapter, proposer.coverageType);


                }

            }
        }
    }

    /**
     * Adds the same calculate() watcher to each of the four premium inputs, so editing any one of
     * them refreshes totalprem and the total field.
     */
    private void addEditTextWatcher() {
        // onTextChanged runs after the new text is in place, so calculate() reads the updated
        // value; the before and after hooks are left empty.
        netpremium.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                calculate();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        odpremium.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                calculate();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        loadingpremiuim.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                calculate();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        gst.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                calculate();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * used to add values to arrays.
     */
    private void initializeArrays() {
        // Every string spinner uses the custom_spinner row with R.id.tvspinner as its text view,
        // backed directly by the matching list in Constants.
        monthAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, R.id.tvspinner,
                Constants.monthList);
        month_spinner.setAdapter(monthAdapter);
        maritalstatusAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, R.id.tvspinner,
                Constants.maritalstatusList);
        maritalstatus_spinner.setAdapter(maritalstatusAdapter);
        qualificationAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, R.id.tvspinner,
                Constants.qualificationList);
        qualification_spinner.setAdapter(qualificationAdapter);
        policystatusAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, R.id.tvspinner,
                Constants.policyStatusList);
        policystatus_spinner.setAdapter(policystatusAdapter);
        transactiontypeAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, R.id.tvspinner,
                Constants.transactionTypeList);
        transactiontype_spinner.setAdapter(transactiontypeAdapter);
        modeofpaymentAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, R.id.tvspinner,
                Constants.modeOfPaymentList);
        modeofpayment_spinner.setAdapter(modeofpaymentAdapter);
        instrumenttypeAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, R.id.tvspinner,
                Constants.instrumentTypeList);
        instrumenttype_spinner.setAdapter(instrumenttypeAdapter);
        coveragetypeAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, R.id.tvspinner,
                Constants.coverageTypeList);
        coveragetype_spinner.setAdapter(coveragetypeAdapter);

    }

    /**
     * Binds every view used by the form. It must run before any listener, adapter or prefill code
     * touches these references.
     */
    private void referenceToIds() {
        toolbar_title = findViewById(R.id.toolbar_title);
        save = findViewById(R.id.save);
        name = findViewById(R.id.name);
        mobile = findViewById(R.id.mobile);
        email = findViewById(R.id.email);
        nationality = findViewById(R.id.nationality);
        annualincome = findViewById(R.id.annualincome);
        aadharno = findViewById(R.id.aadharno);
        panno = findViewById(R.id.panno);
        gstno = findViewById(R.id.gstno);
        address = findViewById(R.id.address);
        associate = findViewById(R.id.associate);
        policyno = findViewById(R.id.policyno);
        prevpolicyno = findViewById(R.id.prevpolicyno);
        planname = findViewById(R.id.planname);
        suminsured = findViewById(R.id.suminsured);
        term = findViewById(R.id.term);
        premiumpaymentterm = findViewById(R.id.premiumpaymentterm);
        netpremium = findViewById(R.id.netpremium);
        odpremium = findViewById(R.id.odpremium);
        loadingpremiuim = findViewById(R.id.loadingpremiuim);
        gst = findViewById(R.id.gst);
        totalpremium = findViewById(R.id.totalpremium);
        policyissuedate = findViewById(R.id.policyissuedate);
        validfrom = findViewById(R.id.validfrom);
        validtill = findViewById(R.id.validtill);
        sourcecode = findViewById(R.id.sourcecode);
        description = findViewById(R.id.description);
        maritalstatus_spinner = findViewById(R.id.maritalstatus_spinner);
        qualification_spinner = findViewById(R.id.qualification_spinner);
        transactiontype_spinner = findViewById(R.id.transactiontype_spinner);
        month_spinner = findViewById(R.id.month_spinner);
        modeofpayment_spinner = findViewById(R.id.modeofpayment_spinner);
        instrumenttype_spinner = findViewById(R.id.instrumenttype_spinner);
        policytype_spinner = findViewById(R.id.policytype_spinner);
        coveragetype_spinner = findViewById(R.id.coveragetype_spinner);
        insurancecompany_spinner = findViewById(R.id.insurancecompany_spinner);
        policystatus_spinner = findViewById(R.id.policystatus_spinner);
        tvotherqualification = findViewById(R.id.tvotherqualification);
        otherqualification = findViewById(R.id.otherqualification);
        policyTypebackup = findViewById(R.id.policyTypebackup);
        insuranceCompanybackup = findViewById(R.id.insuranceCompanybackup);
        linearlayout_portabilityoptions = findViewById(R.id.linearlayout_portabilityoptions);
        nameofinsurancecompany = findViewById(R.id.nameofinsurancecompany);
        existingsuminsured = findViewById(R.id.existingsuminsured);
        expiringpolicynumber = findViewById(R.id.expiringpolicynumber);
        expiringpolicydate = findViewById(R.id.expiringpolicydate);
        policynumber1 = findViewById(R.id.policynumber1);
        policydate1 = findViewById(R.id.policydate1);
        policynumber2 = findViewById(R.id.policynumber2);
        policydate2 = findViewById(R.id.policydate2);
        policynumber3 = findViewById(R.id.policynumber3);
        policydate3 = findViewById(R.id.policydate3);
        policynumber4 = findViewById(R.id.policynumber4);
        policydate4 = findViewById(R.id.policydate4);
        existingcumulativebonus = findViewById(R.id.existingcumulativebonus);

    }

    /**
     * Builds the request from the current form state and sends it asynchronously. The loader is
     * shown first and is dismissed on every exit path: response, transport failure, or an
     * exception while building the payload.
     */
    private void saveForm() {
        try {
            loader.startLoader();
            // A new service proxy is created per save and stored in the shared field that the two
            // fetch methods also overwrite.
            getServiceInterface = RetrofitClient.getRetrofit().create(GetServiceInterface.class);
            HashMap<String, Object> hashMap = new HashMap<>();
            // The payload is nested four levels: subroot goes into xml under "SubRoot", xml into
            // Root under "Root", Root is turned into a string under json's "xml", and json is
            // turned into a string as the "FilterParameter" map value.
            JSONObject json = new JSONObject();
            JSONObject xml = new JSONObject();
            JSONObject Root = new JSONObject();
            JSONObject subroot = new JSONObject();
            subroot.put("Id", proposer == null ? 0 : proposer.id);
            subroot.put("Name", name.getText().toString());
            subroot.put("Mobile", mobile.getText().toString());
            subroot.put("Email", email.getText().toString());
            subroot.put("Nationality", nationality.getText().toString());
            subroot.put("Address", address.getText().toString());
            // Spinner position 0 is sent as an empty string rather than the text shown there.
            // Other positions send the displayed item's toString().
            if (maritalstatus_spinner.getSelectedItemPosition() != 0) {
                subroot.put("MaritalStatus", maritalstatus_spinner.getItemAtPosition(maritalstatus_spinner.getSelectedItemPosition()).toString());
            } else {
                subroot.put("MaritalStatus", "");
            }
            subroot.put("PanNo", panno.getText().toString());
            subroot.put("GstNo", gstno.getText().toString());
            if (qualification_spinner.getSelectedItemPosition() != 0) {
                subroot.put("Qualification", qualification_spinner.getItemAtPosition(qualification_spinner.getSelectedItemPosition()).toString());
            } else {
                subroot.put("Qualification", "");
            }
            subroot.put("OtherQualification", otherqualification.getText().toString());
            subroot.put("AnnualIncome", annualincome.getText().toString());
            subroot.put("AdharNo", aadharno.getText().toString());
            subroot.put("AssociateId", 1);
            subroot.put("AssociateCode", associatecode);
            if (policystatus_spinner.getSelectedItemPosition() != 0) {
                subroot.put("PolicyStatus", policystatus_spinner.getItemAtPosition(policystatus_spinner.getSelectedItemPosition()).toString());
            } else {
                subroot.put("PolicyStatus", "");
            }
            subroot.put("PolicyStage", "");
            subroot.put("PolicyNo", policyno.getText().toString());
            subroot.put("PreviousPolicyNo", prevpolicyno.getText().toString());
            subroot.put("PolicyDoc", "");
            if (transactiontype_spinner.getSelectedItemPosition() != 0) {
                subroot.put("TransactionType", transactiontype_spinner.getItemAtPosition(transactiontype_spinner.getSelectedItemPosition()).toString());
            } else {
                subroot.put("TransactionType", "");
            }
            if (month_spinner.getSelectedItemPosition() != 0) {
                subroot.put("Month", month_spinner.getItemAtPosition(month_spinner.getSelectedItemPosition()).toString());
            } else {
                subroot.put("Month", "");
            }
            if (modeofpayment_spinner.getSelectedItemPosition() != 0) {
                subroot.put("ModeOfPayment", modeofpayment_spinner.getItemAtPosition(modeofpayment_spinner.getSelectedItemPosition()).toString());
            } else {
                subroot.put("ModeOfPayment", "");
            }
            if (instrumenttype_spinner.getSelectedItemPosition() != 0) {
                subroot.put("InstrumentType", instrumenttype_spinner.getItemAtPosition(instrumenttype_spinner.getSelectedItemPosition()).toString());
            } else {
                subroot.put("InstrumentType", "");
            }
            subroot.put("SourceCode", sourcecode.getText().toString());
            if (coveragetype_spinner.getSelectedItemPosition() != 0) {
                subroot.put("CoverageType", coveragetype_spinner.getItemAtPosition(coveragetype_spinner.getSelectedItemPosition()).toString());
            } else {
                subroot.put("CoverageType", "");
            }
            subroot.put("PlanName", planname.getText().toString());
            // Before the policy-type response arrives the spinner has no adapter and reports an
            // invalid position, not 0. The null check sends an empty string in that case instead
            // of reaching a null adapter.
            if (policytype_spinner.getSelectedItemPosition() != 0 && policytypeAdapter!=null) {
                subroot.put("PolicyType", policytypeAdapter.getItem(policytype_spinner.getSelectedItemPosition()).Name);
            } else {
                subroot.put("PolicyType", "");
            }
            subroot.put("NomineeName", "");
            subroot.put("NomineeDOB", "");
            subroot.put("NomineeRelation", "");
            // Insurer is sent as its numeric Id, with 0 when the prompt at index 0 is chosen or
            // the list has not loaded yet.
            if (insurancecompany_spinner.getSelectedItemPosition() != 0 && insuranceCompanyAdapter!=null) {
                subroot.put("InsuranceCompany", insuranceCompanyAdapter.getItem(insurancecompany_spinner.getSelectedItemPosition()).Id);
            } else {
                subroot.put("InsuranceCompany", 0);
            }
            subroot.put("SumInsured", suminsured.getText().toString());
            subroot.put("Premium", "");
            subroot.put("Net_Premium", netpremium.getText().toString());
            subroot.put("OD_Premium", odpremium.getText().toString());
            subroot.put("Loading_Premium", loadingpremiuim.getText().toString());
            subroot.put("GST", gst.getText().toString());
            // Sends the double kept by calculate(), so the value is numeric even though the
            // neighbouring premium fields are sent as raw strings.
            subroot.put("Total_Premium", totalprem);
            subroot.put("PreviousPolicyCopy_Attach", "");
            subroot.put("ProposalForm_Attach", "");
            subroot.put("PortabilityForm_Attach", "");
            // Term and premium-pay term go through Double.parseDouble. Empty or non-numeric text
            // throws NumberFormatException here, which the outer catch handles by dismissing the
            // loader and showing the save error, so no request is sent.
            subroot.put("Term", Double.parseDouble(term.getText().toString()));
            subroot.put("PremiumPayTerm", Double.parseDouble(premiumpaymentterm.getText().toString()));
            subroot.put("Description", description.getText().toString());
            subroot.put("IsActive", 0);
            subroot.put("ValidFrom", validfrom.getText().toString());
            subroot.put("ValidTill", validtill.getText().toString());
            subroot.put("IssueDate", policyissuedate.getText().toString());
            subroot.put("Renewal_Id", 0);
            // Sends the mode read from the launch extras, so the same payload format is used for
            // both create and update.
            subroot.put("ActionId", action);
            subroot.put("PreviousInsuranceCompany",nameofinsurancecompany.getText().toString());
            subroot.put("ExistingSumInsured",existingsuminsured.getText().toString());
            subroot.put("ExistingCumulativeBonus",existingcumulativebonus.getText().toString());
            subroot.put("ExpiringPolicyNumber",expiringpolicynumber.getText().toString());
            subroot.put("ExpiringPolicyDate",expiringpolicydate.getText().toString());
            subroot.put("PreviousPolicyNo1",policynumber1.getText().toString());
            subroot.put("PreviousPolicyDate1",policydate1.getText().toString());
            subroot.put("PreviousPolicyNo2",policynumber2.getText().toString());
            subroot.put("PreviousPolicyDate2",policydate2.getText().toString());
            subroot.put("PreviousPolicyNo3",policynumber3.getText().toString());
            subroot.put("PreviousPolicyDate3",policydate3.getText().toString());
            subroot.put("PreviousPolicyNo4",policynumber4.getText().toString());
            subroot.put("PreviousPolicyDate4",policydate4.getText().toString());

            xml.put("SubRoot", subroot);
            Root.put("Root", xml);
            // Root is stored as its string form, not as a nested object, so the server receives
            // JSON text inside a JSON string field.
            json.put("xml", Root.toString());
            hashMap.put("FilterParameter", json.toString());

            Call<Object> call = getServiceInterface.saveProposerForm(hashMap);
            // Callbacks run on the main thread, which lets them show toasts, start activities and
            // finish the screen directly.
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    loader.dismissLoader();
                    try {
                        // Success requires both a 200 status and a non-null body. Anything else,
                        // including other 2xx codes, shows the save-error toast and logs the
                        // status code.
                        if (response.body() != null && response.code() == 200) {
                            // For a new record the success toast is shown first. The body's string
                            // form is then tokenized, and only a JSON array leads to the upload
                            // dialog; any other shape leaves the user on this screen after the
                            // toast.
                            if (action == 0) {
                                Toast toast = Toast.makeText(AddProposerActivity.this,
                                        getResources().getString(R.string.savedSuccessfully), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                if (response.body() != null) {
                                    Object json = new JSONTokener(response.body().toString()).nextValue();
                                    if (json instanceof JSONArray) {
                                        JSONArray array = new JSONArray(response.body().toString());
                                        // Only the first element is used. optJSONObject returns
                                        // null for an empty array or a non-object entry, and that
                                        // null is passed to the Proposer constructor.
                                        JSONObject obj = array.optJSONObject(0);
                                        proposer = new Proposer(obj);
                                        uploadDocsDialog(proposer);
                                    }
                                }
                            } else {
                                // For an update there is no follow-up step: the toast is shown and
                                // the activity closes.
                                Toast toast = Toast.makeText(AddProposerActivity.this,
                                        getResources().getString(R.string.updatedSuccessfully), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                finish();
                            }
                        } else {
                            Toast toast = Toast.makeText(AddProposerActivity.this,
                                    getResources().getString(R.string.errorSavingForm), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            Log.d("error code", response.code() + "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // Transport failures only dismiss the loader; nothing is shown to the user and the
                // form stays as it is.
                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    loader.dismissLoader();

                }
            });
        } catch (Exception e) {
            loader.dismissLoader();
            Toast toast = Toast.makeText(AddProposerActivity.this,
                    getResources().getString(R.string.errorSavingForm), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            e.printStackTrace();
        }
    }

    /**
     * Resets and rebuilds the total from all four premium fields on every call, so the result
     * never depends on earlier values. Fields whose text is not yet a number after trimming, such
     * as blank, "." or "-" while typing, or "null", are skipped.
     */
    private void calculate() {
        totalprem = 0;
        if (netpremium.getText().toString().trim().matches(PREMIUM_NUMBER)) {
            // Double.parseDouble also ignores surrounding whitespace, so " 12 " adds 12.0.
            // Example: net 1000, OD 200, loading blank and GST 216 give a total of 1416.0.
            totalprem += Double.parseDouble(netpremium.getText().toString());
        }
        if (odpremium.getText().toString().trim().matches(PREMIUM_NUMBER)) {
            totalprem += Double.parseDouble(odpremium.getText().toString());
        }
        if (loadingpremiuim.getText().toString().trim().matches(PREMIUM_NUMBER)) {
            totalprem += Double.parseDouble(loadingpremiuim.getText().toString());
        }
        if (gst.getText().toString().trim().matches(PREMIUM_NUMBER)) {
            totalprem += Double.parseDouble(gst.getText().toString());
        }
        // Concatenating a double shows it with a decimal part, so the total field reads "1416.0"
        // rather than "1416".
        totalpremium.setText(totalprem + "");
    }

    /**
     * Scans every position rather than stopping at the first hit, so when several entries match
     * ignoring case, the last one stays selected. A null val matches nothing.
     */
    private void setDropdownDefValues(Spinner spinner, ArrayAdapter<String> adapter, String val) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(val)) {
                spinner.setSelection(i);
            }
        }
    }

    /**
     * Fetches policy types asynchronously and rebuilds both the list and its adapter when the
     * response arrives. The backup field's visibility follows the HTTP status.
     */
    private void getPolicyTypeData() {
        // Clearing first and then adding the prompt keeps the prompt at index 0 even if this
        // method runs again, which is what saveForm's position-0 check relies on.
        policyTypes.clear();
        policyTypes.add(new PolicyType("Select Policy Type"));
        getServiceInterface = RetrofitClient.getRetrofit().create(GetServiceInterface.class);
        // Sends an empty filter: the request body is an object whose FilterParameter is the string
        // "{}".
        Call<Object> call = getServiceInterface.getPolicyTypeData("{\"FilterParameter\":\"{}\"}");
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                try {
                    Log.e("TAG", "onFailure: policy"+response.code() );
                    // Statuses above 400 reveal the backup field; status 400 and lower hide it.
                    // The check runs before the body is examined, so it applies even when there is
                    // no body.
                    if (response.code()>400){
                        policyTypebackup.setVisibility(View.VISIBLE);
                    }else {
                        policyTypebackup.setVisibility(View.GONE);
                    }
                    if (response.body() != null) {
                        try {
                            // The first token of the body's string form decides the format. An
                            // array adds one PolicyType per element, and any other value is parsed
                            // as a single object and adds one entry.
                            Object json = new JSONTokener(response.body().toString()).nextValue();
                            if (json instanceof JSONArray) {
                                JSONArray array = new JSONArray(response.body().toString());
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.optJSONObject(i);
                                    policyTypes.add(new PolicyType(obj));
                                }
                            } else {
                                JSONObject jsonObject = new JSONObject(response.body().toString());
                                PolicyType policyType = new PolicyType(jsonObject);
                                policyTypes.add(policyType);
                            }
                            // A new adapter is created on each response over the same list
                            // instance, and setAdapter shows it immediately with the prompt at
                            // index 0.
                            policytypeAdapter = new ArrayAdapter<PolicyType>(AddProposerActivity.this,
                                    R.layout.custom_spinner, R.id.tvspinner, policyTypes);
                            policytype_spinner.setAdapter(policytypeAdapter);
                            // a passed proposer's policy type is selected once the types are loaded
                            for (int i = 0; proposer != null && i < policyTypes.size(); i++) {
                                if (policyTypes.get(i).Name.equalsIgnoreCase(proposer.policyType)){
                                        policytype_spinner.setSelection(i);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // A transport failure only logs. The spinner keeps whatever adapter it had, which is
            // none on the first load.
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Log.e("TAG", "onFailure policy: " + t.toString());
            }
        });
    }

    /**
     * Mirrors getPolicyTypeData for insurers: the prompt sits at index 0, statuses above 400
     * reveal the backup field, and the array or single-object parsing is the same. Here parsing
     * errors are caught only by the outer handler.
     */
    private void getInsuranceCompanyData() {
        insuranceCompanies.clear();
        // Placeholder at index 0 matches saveForm's rule that sends InsuranceCompany as 0 when
        // position 0 is selected.
        insuranceCompanies.add(new InsuranceCompany("Select Insurance Company"));
        getServiceInterface = RetrofitClient.getRetrofit().create(GetServiceInterface.class);
        Call<Object> call = getServiceInterface.getInsuranceCompanyData("{\"FilterParameter\":\"{}\"}");
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                try {
                    Log.e("TAG", "onFailure: insurance"+response.code() );
                    if (response.code()>400){
                        insuranceCompanybackup.setVisibility(View.VISIBLE);
                    }else {
                        insuranceCompanybackup.setVisibility(View.GONE);
                    }
                    if (response.body() != null) {
                        Object json = new JSONTokener(response.body().toString()).nextValue();
                        if (json instanceof JSONArray) {
                            JSONArray array = new JSONArray(response.body().toString());
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.optJSONObject(i);
                                insuranceCompanies.add(new InsuranceCompany(obj));
                            }
                        } else {
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            InsuranceCompany insuranceCompany = new InsuranceCompany(jsonObject);
                            insuranceCompanies.add(insuranceCompany);
                        }
                        // Adapter built over the shared insuranceCompanies list; saveForm reads
                        // the selected item's Id through this field, so it must be set before an
                        // insurer can be sent.
                        insuranceCompanyAdapter = new ArrayAdapter<InsuranceCompany>(AddProposerActivity.this,
                                R.layout.custom_spinner, R.id.tvspinner, insuranceCompanies);
                        insurancecompany_spinner.setAdapter(insuranceCompanyAdapter);
                        // insuranceCompany holds the insurer's name (see Proposer's InsuranceCompanyName)
                        for (int i = 0; proposer != null && i < insuranceCompanies.size(); i++) {
                            if (insuranceCompanies.get(i).Name.equalsIgnoreCase(proposer.insuranceCompany)){
                                insurancecompany_spinner.setSelection(i);
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Logs only; the insurer spinner is left without new data and saveForm keeps sending
            // 0.
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Log.e("TAG", "onFailure: insurance "+t.toString() );
            }
        });
    }

    /**
     * Shown only after a successful new save. Both buttons start another screen and finish this
     * one, so the form cannot be resubmitted from here.
     */
    public void uploadDocsDialog(Proposer proposer) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.uploaddocs));
        dialog.setMessage(getResources().getString(R.string.doyouwanttoupload));
        dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The upload screen receives the proposer returned by the server, plus flags
                // naming the list screen as the caller and enabling upload mode and the member
                // button.
                Intent intent = new Intent(AddProposerActivity.this, UploadDocumentsActivity.class);
                intent.putExtra("proposer", proposer);
                intent.putExtra("from", "ProposerListActivity");
                intent.putExtra("isUpload", true);
                intent.putExtra("showmemberbutton", true);
                startActivity(intent);
                finish();
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.skip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Skipping goes straight to the proposer list with isRenewal set to true.
                Intent intent = new Intent(AddProposerActivity.this, ProposerListActivity.class);
                intent.putExtra("isRenewal", true);
                startActivity(intent);
                finish();
            }
        });
        AlertDialog alertDialog = dialog.create();
        // Non-cancelable, so back presses and outside taps are ignored. One of the two buttons
        // must be chosen, which guarantees the screen is finished.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
}
