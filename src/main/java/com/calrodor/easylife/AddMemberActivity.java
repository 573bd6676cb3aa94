/*
 * Collects one insured member's details in a form, sends them to the server and, after a new save,
 * offers to go on to document upload. onCreate binds the views, fills the spinners from Constants
 * lists, then reads intent extras to choose between create (action 0) and update and to prefill
 * the form from a passed Member. saveForm reads every field into one JSON object, wraps it twice
 * as strings and posts it through the Retrofit service. The reply then opens the upload prompt,
 * shows a toast and closes, or shows an error toast. The Loader is started once per save and
 * dismissed on every outcome.
 */
package com.calrodor.easylife;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrodor.easylife.model.Member;
import com.calrodor.easylife.model.User;
import com.calrodor.easylife.retrofit.GetServiceInterface;
import com.calrodor.easylife.retrofit.RetrofitClient;
import com.calrodor.easylife.utils.Constants;
import com.calrodor.easylife.utils.Loader;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddMemberActivity extends AppCompatActivity {

    /**
     * Each adapter is kept as a field so setDropdownDefValues can walk its items when prefilling
     * the matching spinner.
     */
    private ArrayAdapter<String> relationAdapter,genderAdapter,professionAdapter,qualificationAdapter,nomineerelationAdapter;
    private Spinner relation_spinner,gender_spinner,profession_spinner,qualification_spinner,nomineerelation_spinner;
    private ImageView back;
    private TextView toolbar_title,save;
    private Bundle intentExtras;
    /**
     * action 0 means a new member and any other value an update; it is sent as ActionId and also
     * picks the button label and the reply handling. proposerId and memberId are sent as
     * ProposerId and Id.
     */
    private int action=0,proposerId=0,memberId=0;
    private SharedPreferences preferences;
    private SharedPreferences.Editor edit;
    private GetServiceInterface getServiceInterface;
    private EditText name,height,weight,suminsured,deductible,organization,aadharno,nomineename
            ,nomineeaddress,diseasehistory,hospitalizationhistory,accidenthistory,medicinehistory,portabilitydetails,dob,nominee_dob;
    private CheckBox isalcoholic,issmoker;
    private Loader loader;
    /**
     * Holds the Member passed in for editing, and is replaced by the one built from the server
     * reply after a new save.
     */
    private Member member;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_add_member);
        // Views must be bound and spinners given adapters before setValuesIfAvailable runs,
        // because it writes into these views and scans the adapters to preselect items.
        referenceToIds();
        initializeArrays();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        edit = preferences.edit();
        if(preferences!=null) {
            Gson gson = new Gson();
            Type type = new TypeToken<User>() {
            }.getType();
            User user = gson.fromJson(preferences.getString("user", ""), type);
        }
        toolbar_title = findViewById(R.id.toolbar_title);
        back = findViewById(R.id.back);
        toolbar_title.setText(getResources().getString(R.string.insuredmember));
        loader = new Loader(this);
        // Also sets the save button's label from the action extra, so save must already be bound
        // by referenceToIds.
        setValuesIfAvailable();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Opens a date picker preset to today; the chosen date replaces the field's text.
        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR), mMonth = c.get(Calendar.MONTH), mDay = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(AddMemberActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePicker months count from 0, hence month + 1: day 5 with month index
                        // 2 gives "5-3-" and then the year, with no zero padding. saveForm sends
                        // this text unchanged as DOB.
                        dob.setText(day + "-" + (month + 1) + "-" + year);
                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        // Same picker as for dob, writing into the nominee's date field, which is sent as
        // Nominee_DOB.
        nominee_dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR), mMonth = c.get(Calendar.MONTH), mDay = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(AddMemberActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        nominee_dob.setText(day + "-" + (month + 1) + "-" + year);
                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveForm();
            }
        });
    }



    /**
     * Builds the request from the current form contents and posts it once. No field is checked, so
     * blank inputs go out as empty strings. Any exception while building or enqueuing dismisses
     * the loader so it does not stay on screen.
     */
    private void saveForm(){
        try {
            loader.startLoader();
            getServiceInterface = RetrofitClient.getRetrofit().create(GetServiceInterface.class);
            HashMap<String, Object> params = new HashMap<>();
            JSONObject mainparams = new JSONObject();
            JSONObject rootObject = new JSONObject();
            JSONObject Root = new JSONObject();
            JSONObject SubRoot = new JSONObject();
            SubRoot.put("ActionId",action);
            SubRoot.put("Id",memberId);
            SubRoot.put("Name", name.getText().toString());
            // Position 0 of each spinner is treated as no choice and sent as an empty string. Any
            // other position sends that item's text; for example, position 2 sends the third list
            // entry.
            if(relation_spinner.getSelectedItemPosition()!=0) {
                SubRoot.put("Relation", relation_spinner.getItemAtPosition(relation_spinner.getSelectedItemPosition()).toString());
            }else{
                SubRoot.put("Relation","");
            }
            if(gender_spinner.getSelectedItemPosition()!=0) {
                SubRoot.put("Gender", gender_spinner.getItemAtPosition(gender_spinner.getSelectedItemPosition()).toString());
            }else{
                SubRoot.put("Gender","");
            }
            SubRoot.put("DOB", dob.getText().toString());
            SubRoot.put("Height", height.getText().toString());
            SubRoot.put("Weight",weight.getText().toString());
            if(profession_spinner.getSelectedItemPosition()!=0) {
                SubRoot.put("Profession", profession_spinner.getItemAtPosition(profession_spinner.getSelectedItemPosition()).toString());
            }else{
                SubRoot.put("Profession","");
            }
            if(qualification_spinner.getSelectedItemPosition()!=0) {
                SubRoot.put("Qualification", qualification_spinner.getItemAtPosition(qualification_spinner.getSelectedItemPosition()).toString());
            }else{
                SubRoot.put("Qualification","");
            }
            SubRoot.put("SumInsured", suminsured.getText().toString());
            SubRoot.put("Deductible", deductible.getText().toString());
            SubRoot.put("Organisation", organization.getText().toString());
            SubRoot.put("AdharNo",aadharno.getText().toString());
            SubRoot.put("NomineeName",nomineename.getText().toString());
            if(nomineerelation_spinner.getSelectedItemPosition()!=0) {
                SubRoot.put("Nominee_Relation", nomineerelation_spinner.getItemAtPosition(nomineerelation_spinner.getSelectedItemPosition()).toString());
            }else{
                SubRoot.put("Nominee_Relation","");
            }
            SubRoot.put("Nominee_DOB",nominee_dob.getText().toString());
            SubRoot.put("Nominee_Address",nomineeaddress.getText().toString());
            // The checkboxes go out as numbers, 1 when checked and 0 when not, while prefilling
            // reads them back as booleans from Member.
            SubRoot.put("IsAlcoholic",isalcoholic.isChecked() ? 1 : 0);
            SubRoot.put("IsSmoker",issmoker.isChecked() ? 1 : 0);
            SubRoot.put("History_Disease",diseasehistory.getText().toString());
            SubRoot.put("History_Hospitalisation", hospitalizationhistory.getText().toString());
            SubRoot.put("History_Accident", accidenthistory.getText().toString());
            SubRoot.put("History_Medicine", medicinehistory.getText().toString());
            SubRoot.put("Portability_Details", portabilitydetails.getText().toString());
            // Links the member to its proposer. When a Member was passed in, its own proposerId
            // has already replaced the extra's value.
            SubRoot.put("ProposerId", proposerId);

            // Nests the data as Root, then SubRoot. The string form of that object goes under
            // "xml", and the string form of that wrapper goes under FilterParameter. The member
            // data therefore reaches the server as a string inside a string in one form field.
            Root.put("SubRoot", SubRoot);
            rootObject.put("Root", Root);
            mainparams.put("xml",rootObject.toString());
            params.put("FilterParameter",mainparams.toString());
            Log.d("param to send ",""+params);
            // The loader is dismissed first in both the success and the failure callbacks.
            getServiceInterface.saveMemberForm(params).enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    loader.dismissLoader();
                    try {
                        // Only a 200 reply with a body counts as success. Anything else shows the
                        // error toast and keeps the form open for another try.
                        if(response.body()!=null && response.code()==200) {
                            if(action==0) {
                                Toast toast = Toast.makeText(AddMemberActivity.this, getResources().getString(R.string.savedSuccessfully), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                // For a new member, the body's string form is parsed. Only when it
                                // is a JSON array is its first object turned into a Member and the
                                // upload prompt shown; otherwise the toast still appears but the
                                // activity stays open.
                                Object json = new JSONTokener(response.body().toString()).nextValue();
                                if (response.body() != null && json instanceof JSONArray) {
                                    JSONArray array = new JSONArray(response.body().toString());
                                    member = new Member(array.optJSONObject(0));
                                    uploadDocsDialog(member);
                                }
                            }else{
                                Toast toast = Toast.makeText(AddMemberActivity.this, getResources().getString(R.string.updatedSuccessfully), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                // Updates close the screen right after the toast, with no upload
                                // prompt.
                                finish();
                            }
                        }
                        else{
                            Toast toast = Toast.makeText(AddMemberActivity.this, getResources().getString(R.string.errorSavingForm), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        Log.e("response is "," "+response);
                    } catch (Exception e) {
                        // Parsing or Member construction errors are printed and otherwise ignored,
                        // leaving the screen as it is.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // A network failure only hides the loader; no message is shown, and the form
                    // keeps its contents.
                    loader.dismissLoader();
                }
            });
        }catch (Exception e){
            loader.dismissLoader();
            e.printStackTrace();
        }
    }

    /**
     * Binds every form view. Several assignments share a line, so check each line when adding or
     * renaming a field.
     */
    private void referenceToIds() {
        name = findViewById(R.id.name);height = findViewById(R.id.height);weight = findViewById(R.id.weight);suminsured = findViewById(R.id.suminsured);
        deductible = findViewById(R.id.deductible);organization = findViewById(R.id.organization);aadharno = findViewById(R.id.aadharno);
        nomineename = findViewById(R.id.nomineename);nomineeaddress = findViewById(R.id.nomineeaddress);diseasehistory = findViewById(R.id.diseasehistory);
        hospitalizationhistory = findViewById(R.id.hospitalizationhistory);accidenthistory = findViewById(R.id.accidenthistory);
        medicinehistory = findViewById(R.id.medicinehistory);portabilitydetails = findViewById(R.id.portabilitydetails);
        dob = findViewById(R.id.dob);nominee_dob = findViewById(R.id.nomineedob);relation_spinner = findViewById(R.id.relation_spinner);
        gender_spinner = findViewById(R.id.gender_spinner);profession_spinner = findViewById(R.id.profession_spinner);
        qualification_spinner = findViewById(R.id.qualification_spinner);nomineerelation_spinner = findViewById(R.id.nomineerelation_spinner);
        isalcoholic = findViewById(R.id.isalcoholic);issmoker = findViewById(R.id.issmoker);save = findViewById(R.id.save);
    }

    /**
     * Each spinner uses the custom_spinner row layout with its text in tvspinner. Item order comes
     * from the Constants list, whose first item saveForm treats as no selection.
     */
    private void initializeArrays(){
        relationAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, R.id.tvspinner, Constants.relationList);
        relation_spinner.setAdapter(relationAdapter);
        genderAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, R.id.tvspinner, Constants.genderList);
        gender_spinner.setAdapter(genderAdapter);
        professionAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, R.id.tvspinner, Constants.professionList);
        profession_spinner.setAdapter(professionAdapter);
        qualificationAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, R.id.tvspinner, Constants.qualificationList);
        qualification_spinner.setAdapter(qualificationAdapter);
        nomineerelationAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, R.id.tvspinner, Constants.nomineeRelationList);
        nomineerelation_spinner.setAdapter(nomineerelationAdapter);
    }

    /**
     * Every extra is optional. A missing action leaves the default 0 and the layout's button text,
     * and a missing member leaves the form blank.
     */
    private void setValuesIfAvailable(){
        intentExtras = getIntent().getExtras();
        if(intentExtras!=null){
            if(intentExtras.containsKey("action")){
                action = intentExtras.getInt("action");
                if(action==0){
                    save.setText(getResources().getString(R.string.save));
                }else{
                    save.setText(getResources().getString(R.string.update));
                }
            }
            if(intentExtras.containsKey("proposerId")){
                proposerId = intentExtras.getInt("proposerId");
            }
            if (intentExtras.containsKey("member")) {
                // A member extra overrides any proposerId extra, because proposerId is reassigned
                // from it just below.
                member = intentExtras.getParcelable("member");
                if(member!=null){
                    proposerId = member.proposerId;
                    memberId = member.id;
                    name.setText(member.name);
                    dob.setText(member.dOB);
                    height.setText(member.height);
                    weight.setText(member.weight);
                    // The "" + concatenation turns these two values into text whatever their type.
                    suminsured.setText(""+member.sumInsured);
                    deductible.setText(""+member.deductible);
                    organization.setText(member.organisation);
                    aadharno.setText(member.adharNo);
                    nomineename.setText(member.nomineeName);
                    nominee_dob.setText(member.nominee_DOB);
                    nomineeaddress.setText(member.nominee_Address);
                    diseasehistory.setText(member.history_Disease);
                    hospitalizationhistory.setText(member.history_Hospitalisation);
                    accidenthistory.setText(member.history_Accident);
                    medicinehistory.setText(member.history_Medicine);
                    portabilitydetails.setText(member.portability_Details);
                    isalcoholic.setChecked(member.isAlcoholic);
                    issmoker.setChecked(member.isSmoker);
                    // Spinners are matched by text, not position, so the stored value must equal a
                    // list item, ignoring case, to be preselected.
                    setDropdownDefValues(relation_spinner,relationAdapter,member.relation);
                    setDropdownDefValues(gender_spinner,genderAdapter,member.gender);
                    setDropdownDefValues(profession_spinner,professionAdapter,member.profession);
                    setDropdownDefValues(qualification_spinner,qualificationAdapter,member.qualification);
                    setDropdownDefValues(nomineerelation_spinner,nomineerelationAdapter,member.nominee_Relation);
                }
            }
        }
    }

    /**
     * Scans every item and selects each one whose text equals value, ignoring case, so the last
     * match wins when there are duplicates. No match, or a null value, leaves the current
     * selection, which is position 0 right after adapter setup.
     */
    private void setDropdownDefValues(Spinner spinner, ArrayAdapter<String> arrayAdapter, String value) {
        for(int i=0; i< arrayAdapter.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(value)) {
                spinner.setSelection(i);
            }
        }
    }

    /**
     * Asks whether to upload documents for the newly saved member. The dialog is not cancelable,
     * so the user must choose, and both choices close this activity.
     */
    public void uploadDocsDialog(Member member){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.uploaddocs));
        builder.setMessage(getResources().getString(R.string.doyouwanttoupload));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                // Hands the saved Member to UploadDocumentsActivity with from set to
                // MemberListActivity and isUpload true. The finish call that follows means going
                // back from the upload screen does not return to this form.
                Intent i = new Intent(AddMemberActivity.this, UploadDocumentsActivity.class);
                i.putExtra("member",member);
                i.putExtra("from","MemberListActivity");
                i.putExtra("isUpload",true);
                startActivity(i);
                finish();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.skip), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
    }
}
