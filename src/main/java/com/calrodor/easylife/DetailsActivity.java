/*
 * Shows one proposer's personal and policy details taken from the launching Intent, lists that
 * proposer's insured members fetched from a remote service, and lets the signed-in associate post
 * a remark about the proposer. onCreate binds the views and reads the stored user to get the
 * associate id. It then wires the RecyclerView to the shared members list and fills the fields,
 * which also sets proposerId, before fetchMemberList queries with that id. The upload and
 * add-member screens are started for a result so the list is refetched on return. The remarks
 * screen receives proposerId and the policy status.
 */
package com.calrodor.easylife;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrodor.easylife.adapter.InsuredMemberAdapter;
import com.calrodor.easylife.model.Member;
import com.calrodor.easylife.model.Proposer;
import com.calrodor.easylife.model.User;
import com.calrodor.easylife.retrofit.GetServiceInterface;
import com.calrodor.easylife.retrofit.RetrofitClient;
import com.calrodor.easylife.utils.Loader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailsActivity extends AppCompatActivity {
    private ImageView back;
    private Bundle args;
    /**
     * Most of these display proposer fields; submit, viewremarks, uploaddocs and addmembers act as
     * buttons. All are bound in referenceToIds except uploaddocs and addmembers, which onCreate
     * binds itself.
     */
    private TextView name, mobile, email, maritalstatus, aadharno, nationality, annualincome, panno, uploaddocs, associatecode, address, qualification, policystatus, submit, viewremarks, planname, suminsured, term, premiumpaymentterm, netpremium, odpremium, loadingpremiuim, gst, totalpremium, policyissuedate, validfrom, validtill, description, policytype, coveragetype, insurancecompany, addmembers;

    private EditText remark;
    private Proposer proposer;
    private GetServiceInterface getServiceInterface;
    private Loader loader;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Used for both screens started for a result; onActivityResult checks only this code, so
     * returning from either one triggers a refetch.
     */
    public static final int REQUEST_CODE = 21;
    private InsuredMemberAdapter insuredMemberAdapter;
    /**
     * Handed to the adapter by reference, and fetchMemberList clears and refills it in place
     * before notifying, so it must stay the same list object rather than be reassigned.
     */
    private ArrayList<Member> members = new ArrayList<>();
    /**
     * Stays 0 until setPersonalInformation reads a proposer; it is sent as CustId for the member
     * query and as CatId for remarks, and members with this Id are left out of the list.
     */
    private int proposerId=0;
    private String status="";
    private SharedPreferences preferences;
    /**
     * Taken from the stored user's Id and sent as UserId with each remark; stays 0 when no user is
     * stored.
     */
    private int associateId = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN );
        setContentView(R.layout.activity_details);
        back = findViewById(R.id.back);
        uploaddocs = findViewById(R.id.uploaddocs);
        addmembers = findViewById(R.id.addmembers);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must run before the RecyclerView setup and setPersonalInformation below, since both use
        // views that this call binds.
        referenceToIds();

        // The login screen stores the user as Gson JSON under "user"; if nothing is stored or it
        // parses to null, associateId keeps its 0 default.
        if ((preferences = PreferenceManager.getDefaultSharedPreferences(this)) != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<User>() {
            }.getType();
            User user = gson.fromJson(preferences.getString("user", ""), type);
            if (user != null) {
                associateId = user.Id;
            }
        }
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        insuredMemberAdapter = new InsuredMemberAdapter(this, members);
        recyclerView.setAdapter(insuredMemberAdapter);
        loader = new Loader(this);
        // Order matters: setPersonalInformation sets proposerId first, so the member query does
        // not go out with CustId 0.
        setPersonalInformation();
        fetchMemberList();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input is rejected here, but submitRemark sends the untrimmed
                // text.
                if(remark.getText().toString().trim().isEmpty()){
                    Toast toast = Toast.makeText(DetailsActivity.this,getResources().getString(R.string.remarkempty),Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                else{
                    submitRemark();
                }
            }
        });
        uploaddocs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DetailsActivity.this, UploadDocumentsActivity.class);
                intent.putExtra("proposer", proposer);
                intent.putExtra("from", "ProposerListActivity");
                intent.putExtra("isUpload", true);
                // The result comes back under REQUEST_CODE, and onActivityResult refetches the
                // member list on return.
                startActivityForResult(intent, REQUEST_CODE);
            }

        });
        addmembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DetailsActivity.this, MemberListActivity.class);
                // The Add Members screen gets only the proposer's id, while the upload screen
                // above receives the whole Proposer parcelable.
                intent.putExtra("proposerId", proposer.id);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        viewremarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DetailsActivity.this, ViewRemarksActivity.class);
                // proposerId and status both come from setPersonalInformation; they remain 0 and
                // "" when no proposer extra was passed.
                intent.putExtra("proposerId", proposerId);
                intent.putExtra("status",status);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are not inspected, so a cancelled return also reloads the members.
        if (requestCode == REQUEST_CODE) {
            fetchMemberList();
        }
    }

    /**
     * Posts the remark as a JSON text under FilterParameter. A non-null response body clears the
     * input and shows the success toast; a null body shows the failure toast. Each callback path
     * dismisses the loader. The outer catch covers only building the request, such as a
     * JSONException from put.
     */
    private void submitRemark() {
        try {
            loader.startLoader();
            // A new service proxy is created on every call and kept in the shared field,
            // overwriting the one from any earlier request.
            getServiceInterface = RetrofitClient.getRetrofit().create(GetServiceInterface.class);
            HashMap<String, Object> stringObjectHashMap = new HashMap<>();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Category","Proposer");
            jsonObject.put("CatId",proposerId);
            jsonObject.put("Remark",remark.getText().toString());
            jsonObject.put("UserType","Associate");
            jsonObject.put("UserId",associateId);
            // The inner object goes in as its string form, so the value is JSON text, e.g.
            // {"Category":"Proposer","CatId":12,"Remark":"ok","UserType":"Associate","UserId":5}
            // for proposer 12 and associate 5.
            stringObjectHashMap.put("FilterParameter", jsonObject.toString());
            Call<Object> objectCall = getServiceInterface.submitRemark(stringObjectHashMap);
            objectCall.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                    try {
                        // Any non-null body counts as success; its content is not examined.
                        if (null != response.body()) {
                            remark.setText("");
                            Toast toast = Toast.makeText(DetailsActivity.this,getResources().getString(R.string.remarksubmitted),Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        else{
                            Toast toast = Toast.makeText(DetailsActivity.this,getResources().getString(R.string.remarkfailed),Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        loader.dismissLoader();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        loader.dismissLoader();
                    }
                }
                @Override
                public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                    Log.e("TAG", "onFailure: " + t.toString());
                    loader.dismissLoader();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called after setContentView, since every lookup searches the inflated layout.
     */
    private void referenceToIds() {
        recyclerView = findViewById(R.id.recyclerView);
        name = findViewById(R.id.name);
        mobile = findViewById(R.id.mobile);
        email = findViewById(R.id.email);
        nationality = findViewById(R.id.nationality);
        annualincome = findViewById(R.id.annualincome);
        aadharno = findViewById(R.id.aadharno);
        panno = findViewById(R.id.panno);
        associatecode = findViewById(R.id.associatecode);
        address = findViewById(R.id.address);
        maritalstatus = findViewById(R.id.maritalstatus);
        qualification = findViewById(R.id.qualification);
        policystatus = findViewById(R.id.policystatus);
        remark = findViewById(R.id.remark);
        submit = findViewById(R.id.submit);
        viewremarks = findViewById(R.id.viewremarks);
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
        description = findViewById(R.id.description);
        policytype = findViewById(R.id.policytype);
        coveragetype = findViewById(R.id.coveragetype);
        insurancecompany = findViewById(R.id.insurancecompany);
    }

    /**
     * Clears the list and notifies right away so old rows disappear while the request runs. It
     * then asks for every record with the proposer's CustId and adds each one except the proposer
     * itself. A null body or a failed call leaves the list empty.
     */
    private void fetchMemberList() {
        Log.d("proposerId is ", proposerId + "");
        loader.startLoader();
        members.clear();
        insuredMemberAdapter.notifyDataSetChanged();
        getServiceInterface = RetrofitClient.getRetrofit().create(GetServiceInterface.class);
        // The body is assembled by hand with FilterParameter holding a JSON string; for proposerId
        // 12 it is {"FilterParameter":"{\"CustId\":12}"}.
        Call<Object> objectCall = getServiceInterface.getMemberList("{\"FilterParameter\":\"{\\\"CustId\\\":" + proposerId + "}\"}");
        objectCall.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                try {
                    if (null != response.body()) {
                        // nextValue reads only the first JSON value, which decides whether the
                        // body is an array or a single object; the chosen branch then parses the
                        // whole string again.
                        if (new JSONTokener(response.body().toString()).nextValue() instanceof JSONArray) {
                            JSONArray jsonArray = new JSONArray(response.body().toString());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // the proposer itself is not listed as an insured member
                                if (jsonArray.optJSONObject(i).optInt("Id") != proposerId) {

                                    members.add(new Member(jsonArray.optJSONObject(i)));
                                }

                            }
                        } else {
                            // A single-object reply becomes at most one member, and is skipped
                            // when its Id equals proposerId.
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            if (jsonObject.optInt("Id") != proposerId) {

                                members.add(new Member(jsonObject));
                            }
                        }
                        Log.d("members are ", members.toString());
                        insuredMemberAdapter.notifyDataSetChanged();
                    }
                    // Runs whether or not the body was null, so the loader closes on every path
                    // that reaches here.
                    loader.dismissLoader();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    loader.dismissLoader();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {

                Log.e("TAG", "onFailure: " + t.toString());
                loader.dismissLoader();
            }
        });

    }

    /**
     * Fills the views only when the Intent carries a "proposer" parcelable. Otherwise the views
     * keep their layout text and proposer stays null.
     */
    private void setPersonalInformation() {
        args = getIntent().getExtras();
        if (args != null && args.containsKey("proposer")) {
            proposer = args.getParcelable("proposer");
            if (proposer != null) {
                proposerId=proposer.id;
                name.setText(proposer.name);
                mobile.setText(proposer.mobile);
                email.setText(proposer.email);
                nationality.setText(proposer.nationality);
                annualincome.setText(proposer.annualIncome);
                aadharno.setText(proposer.adharNo);
                panno.setText(proposer.panNo);
                address.setText(proposer.address);
                associatecode.setText(proposer.associateCode);
                maritalstatus.setText(proposer.maritalStatus);
                qualification.setText(proposer.qualification);
                policystatus.setText(proposer.policyStatus);
                // Kept separately because the View Remarks screen is given this status.
                status=proposer.policyStatus;
                planname.setText(proposer.planName);
                // The +"" turns each number into a String; passing an int to setText would make it
                // look up a string resource with that id.
                suminsured.setText(proposer.sumInsured+"");
                term.setText(proposer.term+"");
                premiumpaymentterm.setText(proposer.premiumPayTerm+"");
                odpremium.setText(proposer.oD_Premium+"");
                netpremium.setText(proposer.net_Premium+"");
                loadingpremiuim.setText(proposer.loading_Premium+"");
                gst.setText(proposer.gST+"");
                totalpremium.setText(proposer.total_Premium+"");
                policyissuedate.setText(proposer.issueDate);
                validfrom.setText(proposer.validFrom);
                validtill.setText(proposer.validTill);
                description.setText(proposer.description);
                policytype.setText(proposer.policyType);
                coveragetype.setText(proposer.coverageType);
                insurancecompany.setText(proposer.insuranceCompany);
            }
        }
    }
}
