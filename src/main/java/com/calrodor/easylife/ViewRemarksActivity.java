/*
 * Shows a full-screen list of remarks for one proposer, fetched from the server when the screen
 * opens. onCreate connects a vertical RecyclerView to a RemarksAdapter that shares the activity's
 * remarks list. If the launching intent carries a "proposerId" extra, onCreate then calls
 * fetchRemarks. fetchRemarks fills that same list from the asynchronous Retrofit response and
 * notifies the adapter, so the adapter must exist before the request is sent. A Loader spinner is
 * shown while the request runs and is dismissed after a response, a parse error or a network
 * failure.
 */
package com.calrodor.easylife;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrodor.easylife.adapter.RemarksAdapter;
import com.calrodor.easylife.model.Remark;
import com.calrodor.easylife.retrofit.GetServiceInterface;
import com.calrodor.easylife.retrofit.RetrofitClient;
import com.calrodor.easylife.utils.Loader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewRemarksActivity extends AppCompatActivity {

    /**
     * Shared by reference with remarksAdapter; it is changed in place rather than replaced, so the
     * adapter keeps seeing the current data.
     */
    private ArrayList<Remark> remarks = new ArrayList<>();
    private RemarksAdapter remarksAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private Loader loader;
    private GetServiceInterface getServiceInterface;
    private ImageView back;


    private Bundle extrasBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_view_remarks);
        recyclerView = findViewById(R.id.recyclerView);
        back = findViewById(R.id.back);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        loader = new Loader(this);
        remarksAdapter = new RemarksAdapter(ViewRemarksActivity.this, remarks);
        recyclerView.setAdapter(remarksAdapter);
        extrasBundle = getIntent().getExtras();
        // Without the "proposerId" extra no request is made and the list stays empty; checking
        // containsKey keeps getInt's default of 0 from being sent as an id.
        if (extrasBundle != null && extrasBundle.containsKey("proposerId")) {
            fetchRemarks(extrasBundle.getInt("proposerId"), extrasBundle.getString("status"));
        }
        // The back arrow just closes this activity and returns to the caller.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Clearing first means a repeated call shows only the new result instead of appending it to
     * the old one.
     */
    private void fetchRemarks(int proposerId, String status) {
        loader.startLoader();
        remarks.clear();
        // The filter is JSON nested inside a string: FilterParameter's value is itself an escaped
        // JSON object. For proposerId 42 the text sent is
        // {"FilterParameter":"{\"Category\":\"Proposer\",\"CatId\":42,\"Status\":\"\"}"}.
        String inputParamData = "{\"FilterParameter\":\"{\\\"Category\\\":\\\"Proposer\\\",\\\"CatId\\\":" + proposerId + ",\\\"Status\\\":\\\"\\\"}\"}";
        getServiceInterface = RetrofitClient.getRetrofit().create(GetServiceInterface.class);
        Call<Object> getServiceCall = getServiceInterface.getRemarkData(inputParamData);
        getServiceCall.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, retrofit2.Response<Object> response) {
                try {
                    if (response.body() != null) {
                        // The body may be a single remark object or an array of them. Peeking at
                        // the first JSON token decides which, and both paths add to remarks and
                        // then notify the adapter.
                        if (new JSONTokener(response.body().toString()).nextValue() instanceof JSONArray) {
                            JSONArray jsonArray = new JSONArray(response.body().toString());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                remarks.add(new Remark(jsonObject));
                            }
                            remarksAdapter.notifyDataSetChanged();

                        } else {
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            remarks.add(new Remark(jsonObject));
                            remarksAdapter.notifyDataSetChanged();
                        }
                    }
                    // Dismissed whether or not the body was null; the catch block and onFailure
                    // dismiss the loader as well.
                    loader.dismissLoader();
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
}
