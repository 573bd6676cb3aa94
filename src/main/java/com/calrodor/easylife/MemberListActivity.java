/*
 * Shows the members of one proposer in a RecyclerView, loads them from the backend, and lets the
 * user add, edit, delete or upload documents for a member. onCreate reads the proposerId and
 * isRenewal extras, and only a present proposerId triggers fetchMemberList. That method clears the
 * shared members list, requests the list and rebuilds the adapter from the parsed JSON. gotoAction
 * maps an action string to a child screen started for a result, or to a confirmation dialog that
 * leads to deleteMember. Every returning child screen and every successful delete re-runs
 * fetchMemberList, so the list follows the server state.
 */
package com.calrodor.easylife;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrodor.easylife.adapter.MemberAdapter;
import com.calrodor.easylife.model.Member;
import com.calrodor.easylife.retrofit.GetServiceInterface;
import com.calrodor.easylife.retrofit.RetrofitClient;
import com.calrodor.easylife.utils.Loader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import retrofit2.Call;
import retrofit2.Callback;

public class MemberListActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Backing list handed to MemberAdapter; fetchMemberList clears and refills this same instance
     * rather than replacing it, so an existing adapter sees the cleared state at once.
     */
    private ArrayList<Member> members = new ArrayList<>();
    private RecyclerView.LayoutManager layoutManager;
    private TextView addNew,nomembers,toolbar_title;
    private Bundle intentExtras;
    /**
     * Stays 0 when the launching intent carries no proposerId; in that case nothing is fetched and
     * the add button passes 0 on to AddMemberActivity.
     */
    private int proposerId = 0;
    private MemberAdapter memberAdapter;
    private GetServiceInterface getServiceInterface;
    private Loader loader;
    /**
     * Used for every child activity started here; onActivityResult checks neither this code nor
     * the result code.
     */
    public static final int REQUEST_CODE = 21;
    /**
     * When true, the add button is hidden, but the edit, delete and upload paths through
     * gotoAction stay reachable.
     */
    private boolean isRenewal = false;
    private ImageView back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_member_list);
        recyclerView = findViewById(R.id.recyclerView);
        addNew = findViewById(R.id.addNew);
        toolbar_title = findViewById(R.id.toolbar_title);
        back = findViewById(R.id.back);
        nomembers = findViewById(R.id.nomembers);
        toolbar_title.setText(getResources().getString(R.string.members));
        loader = new Loader(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        intentExtras = getIntent().getExtras();
        // Without extras, or without a proposerId key, no request is made, and the list and the
        // empty-state text keep whatever the layout gives them.
        if(intentExtras != null) {
            isRenewal = intentExtras.getBoolean("isRenewal", false);
            if(intentExtras.containsKey("proposerId")){
                proposerId = intentExtras.getInt("proposerId");
                fetchMemberList();
            }

        }

        if(isRenewal){
            addNew.setVisibility(View.GONE);
        }else{
            addNew.setVisibility(View.VISIBLE);
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MemberListActivity.this, AddMemberActivity.class);
                intent.putExtra("proposerId", proposerId);
                // The action extra is 0 on this add path and 1 on the edit path in gotoAction; no
                // member extra is sent here.
                intent.putExtra("action", 0);
                startActivityForResult(intent,REQUEST_CODE);
            }
        });
    }
    private void fetchMemberList(){
        loader.startLoader();
        // Clearing first and notifying the old adapter removes stale rows while the new request is
        // in flight.
        members.clear();
        if (memberAdapter != null) memberAdapter.notifyDataSetChanged();
        getServiceInterface = RetrofitClient.getRetrofit().create(GetServiceInterface.class);
        Log.d("proposer cust id ",proposerId+" ");
        // FilterParameter carries a JSON object serialized as a string; for proposerId 42 the body
        // is {"FilterParameter":"{\"CustId\":42}"}.
        Call<Object> call = getServiceInterface.getMemberList("{\"FilterParameter\":\"{\\\"CustId\\\":"+proposerId+"}\"}");
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, retrofit2.Response<Object> response) {
                try{
                    if(response.body() != null){
                        JSONObject jsonObject = null;
                        // Peeks at the first JSON value to tell an array of members from a single
                        // member object; both shapes end up appended to members.
                        Object json = new JSONTokener(response.body().toString()).nextValue();
                        if (json instanceof JSONArray) {
                            JSONArray jsonArray = new JSONArray(response.body().toString());
                            for(int i = 0; i < jsonArray.length(); i ++){
                                // optJSONObject yields null for an element that is not an object,
                                // and that null is passed to the Member constructor as is.
                                Member member = new Member(jsonArray.optJSONObject(i));
                                members.add(member);
                            }
                        } else {
                            jsonObject = new JSONObject(response.body().toString());
                            Member member = new Member(jsonObject);
                            members.add(member);

                        }
                        // A fresh adapter is built on every non-empty load; on an empty load only
                        // the empty-state text is shown, and any old adapter still points at the
                        // now-empty list.
                        if(members.size() > 0){
                            nomembers.setVisibility(View.GONE);
                            memberAdapter = new MemberAdapter(MemberListActivity.this,members);
                            recyclerView.setAdapter(memberAdapter);
                            memberAdapter.notifyDataSetChanged();
                        }else nomembers.setVisibility(View.VISIBLE);
                    }
                    // A null body skips all parsing and only closes the loader, leaving the
                    // cleared list and the previous empty-state visibility.
                    loader.dismissLoader();

                }catch (Exception e){
                    e.printStackTrace();
                    nomembers.setVisibility(View.VISIBLE);
                    loader.dismissLoader();
                }

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Network failures are only logged; the list stays cleared and no message is
                // shown.
                Log.e("TAG", "onFailure: " + t.toString());
                loader.dismissLoader();
            }
        });
    }

    /**
     * Unknown action strings fall through and do nothing. The edit case takes proposerId from the
     * member itself rather than from the field.
     */
    public void gotoAction(String action, Member member){
        switch (action){
            case "edit":
                Intent intent = new Intent(MemberListActivity.this, AddMemberActivity.class);
                intent.putExtra("proposerId", member.proposerId);
                intent.putExtra("member", member);
                intent.putExtra("action", 1);
                startActivityForResult(intent,REQUEST_CODE);
                break;
            case "delete":
                confirmDelete(member.id,member.proposerId);
                break;
            case "upload":
                Intent uploadIntent = new Intent(this, UploadDocumentsActivity.class);
                // The Member is passed as an intent extra, so it has to be Parcelable or
                // Serializable for this putExtra overload to compile.
                uploadIntent.putExtra("member", member);
                uploadIntent.putExtra("from", "MemberListActivity");
                uploadIntent.putExtra("isUpload", true);
                startActivityForResult(uploadIntent, REQUEST_CODE);
                break;
        }
    }

    /**
     * Reloads after any child screen returns, including a cancelled one, because neither
     * requestCode nor resultCode is checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fetchMemberList();
    }

    /**
     * Reuses the saveMemberForm endpoint with ActionId 2; the id and proposerId come from the
     * member picked in gotoAction.
     */
    private void deleteMember(int id,int proposerId){
        try {

            loader.startLoader();
            getServiceInterface = RetrofitClient.getRetrofit().create(GetServiceInterface.class);
            HashMap<String,Object> params = new HashMap<>();
            JSONObject jsonObject = new JSONObject();
            JSONObject root = new JSONObject();
            JSONObject rootObject = new JSONObject();
            JSONObject subRoot = new JSONObject();
            subRoot.put("ActionId", 2);
            subRoot.put("Id", id);
            subRoot.put("ProposerId", proposerId);
            root.put("SubRoot", subRoot);
            rootObject.put("Root", root);
            // The Root/SubRoot object is serialized into the "xml" string, and that wrapper is
            // serialized again as the FilterParameter value, so the server receives JSON strings
            // nested inside JSON strings.
            jsonObject.put("xml", rootObject.toString());
            params.put("FilterParameter", jsonObject.toString());


            Call<Object> call = getServiceInterface.saveMemberForm(params);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, retrofit2.Response<Object> response) {
                    // Closing the loader first matters because the success path immediately starts
                    // a new one in fetchMemberList.
                    loader.dismissLoader();
                    try{
                        // Success needs both a non-null body and HTTP 200; the body content itself
                        // is not inspected.
                        if(response.body() != null && response.code()==200) {
                            Toast toast = Toast.makeText(MemberListActivity.this, getResources().getString(R.string.deletedSuccessfully), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            fetchMemberList();
                        }else{
                            Toast toast = Toast.makeText(MemberListActivity.this, getResources().getString(R.string.errordeleting), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    loader.dismissLoader();
                    Toast toast = Toast.makeText(MemberListActivity.this, getResources().getString(R.string.errordeleting), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }catch (Exception e){
            // Reached when building the JSON throws; the loader started above is closed and no
            // request goes out.
            loader.dismissLoader();
            e.printStackTrace();
        }

    }

    /**
     * The dialog is non-cancelable, so the user must pick a button; the negative button only
     * closes it.
     */
    private void confirmDelete(int id,int proposerId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.cofirmdelete));
        builder.setMessage(getResources().getString(R.string.areyousuretodeletemember));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteMember(id,proposerId);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
    }


}
