/*
 * Associate login screen: it checks that both fields have text and that a network is available,
 * then posts the credentials to the associate login endpoint. On success it stores the user as
 * Gson JSON under "user" together with an "isLogin" flag, then opens the dashboard. If the
 * "isLogin" key is already present, onCreate goes straight to the dashboard. The forgot-password
 * dialog sends only an email to the same endpoint and, when the reply has no ReturnStatus, passes
 * the user JSON to the password reset screen. Both requests read just the first element of an
 * array reply and treat a ReturnStatus key there as failure.
 */
package com.calrodor.easylife;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.calrodor.easylife.model.User;
import com.calrodor.easylife.retrofit.GetServiceInterface;
import com.calrodor.easylife.retrofit.RetrofitClient;
import com.calrodor.easylife.utils.InternetUtils;
import com.calrodor.easylife.utils.Loader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
    private TextView login,forgotpassword;
    private EditText login_id,password;
    private Loader loader;
    private SharedPreferences preferences;
    /**
     * Created once in onCreate and reused by getLogin to write the session values.
     */
    private SharedPreferences.Editor edit;
    private GetServiceInterface getServiceInterface;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN );
        setContentView(R.layout.activity_login);
        login_id = findViewById(R.id.login_id);
        password = findViewById(R.id.password);
        login = findViewById(R.id.login);
        forgotpassword = findViewById(R.id.forgotpassword);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        edit = preferences.edit();
        // Only the key's presence is checked, not its value. onCreate keeps running after
        // finish(), so the loader and listeners below are still set up.
        if ((preferences != null) && (preferences.contains("isLogin"))) {
            Intent intent = new Intent(LoginActivity.this, DashboardActivity.class);
            startActivity(intent);
                finish();
        }
        loader = new Loader(this);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both checks trim the input, so whitespace-only fields are rejected; getLogin
                // still sends the untrimmed values.
                if(login_id.getText().toString().trim().equals("")){
                    Toast toast = Toast.makeText(LoginActivity.this,getResources().getString(R.string.enterusername),Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                else if(password.getText().toString().trim().equals("")){
                    Toast toast = Toast.makeText(LoginActivity.this,getResources().getString(R.string.enterpassword),Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                else if(InternetUtils.getInstance(LoginActivity.this).available())
                {
                    getLogin();
                }
                else
                {
                    Toast toast = Toast.makeText(LoginActivity.this,getResources().getString(R.string.checkyourinternet),Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
        forgotpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              emailPopUp();
            }
        });
    }
    private void getLogin() {
        loader.startLoader();
        getServiceInterface = RetrofitClient.getRetrofit().create(GetServiceInterface.class);
        // the filter is a JSON object sent as a string value inside the outer JSON body
        String filter = "{\"Username\":" + JSONObject.quote(login_id.getText().toString()) + ",\"Password\":" + JSONObject.quote(password.getText().toString()) + ",\"EmailId\":\"\"}";
        // quote escapes the filter into a JSON string, so user a with password b gives
        // {"FilterParameter":"{\"Username\":\"a\",\"Password\":\"b\",\"EmailId\":\"\"}"}.
        Call<Object> objectCall = getServiceInterface.getAssociateLogin("{\"FilterParameter\":" + JSONObject.quote(filter) + "}");
        objectCall.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                try {
                    // Dismissed first so every branch below leaves the loader closed, including an
                    // array reply that falls through without a toast.
                    loader.dismissLoader();
                    if (null != response.body()) {
                        Log.d("print ", response.body() + "");
                        // A body that is not an array, such as a single object, matches neither
                        // branch and produces no message.
                        if (new JSONTokener(response.body().toString()).nextValue() instanceof JSONArray) {
                            JSONArray jsonArray = new JSONArray(response.body().toString());
                            // Only the first array element is read; an empty array gives null here
                            // and the catch shows the login failure.
                            if(jsonArray.optJSONObject(0).has("ReturnStatus")) {
                                Toast toast = Toast.makeText(LoginActivity.this,getResources().getString(R.string.loginfailed),Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                            else {
                                Gson gson = new Gson();
                                // The user is rebuilt from the JSON element and serialized with
                                // Gson; DetailsActivity later reads this same string back with a
                                // TypeToken for User.
                                String user= gson.toJson(new User(jsonArray.optJSONObject(0)));
                                edit.putString("user",user);
                                edit.putBoolean("isLogin", true);
                                // apply writes asynchronously, and the next onCreate checks the
                                // isLogin key set here.
                                edit.apply();
                                Intent intent = new Intent(LoginActivity.this, DashboardActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    loader.dismissLoader();
                    Toast toast = Toast.makeText(LoginActivity.this,getResources().getString(R.string.loginfailed),Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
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
     * Shows a dialog with an email field that cannot be dismissed by tapping outside, so only OK
     * or Cancel closes it. OK with a non-blank email starts the request; a blank one shows a
     * toast. The empty Cancel listener still lets the button close the dialog.
     */
    public void emailPopUp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        View view = getLayoutInflater().inflate(R.layout.emaildialog, null);
        builder.setView(view);
        TextView email = view.findViewById(R.id.email);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(!email.getText().toString().trim().equals("")) {
                    getEmailLoginOtp(email.getText().toString());
                }
                else{
                    Toast toast = Toast.makeText(LoginActivity.this,getResources().getString(R.string.emailblank),Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }
    /**
     * Reuses the login endpoint with empty username and password and the quoted email. It shows
     * the server's ReturnStatus text, or the generic failure text when that is blank. Otherwise it
     * passes the user JSON to the reset screen without saving anything or finishing this screen,
     * so back returns here.
     */
    private void getEmailLoginOtp(String email) {
        loader.startLoader();
        getServiceInterface = RetrofitClient.getRetrofit().create(GetServiceInterface.class);
        String filter = "{\"Username\":\"\",\"Password\":\"\",\"EmailId\":" + JSONObject.quote(email) + "}";
        Call<Object> objectCall = getServiceInterface.getAssociateLogin("{\"FilterParameter\":" + JSONObject.quote(filter) + "}");
        objectCall.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                try {
                    loader.dismissLoader();
                    if (null != response.body()) {
                        Log.d("print ", response.body() + "");
                        if (new JSONTokener(response.body().toString()).nextValue() instanceof JSONArray) {
                            JSONArray jsonArray = new JSONArray(response.body().toString());
                            if(jsonArray.optJSONObject(0).has("ReturnStatus")) {
                                String returnStatus = jsonArray.optJSONObject(0).getString("ReturnStatus");
                                // A blank ReturnStatus would show an empty toast, so the generic
                                // login-failure text is used instead.
                                if(returnStatus.trim().equals("")){
                                    returnStatus =  getResources().getString(R.string.loginfailed);
                                }
                                Toast toast = Toast.makeText(LoginActivity.this,returnStatus,Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                            else {
                                String user = new Gson().toJson(new User(jsonArray.optJSONObject(0)));
                                Intent intent = new Intent(LoginActivity.this, PasswordResetActivity.class);
                                // The reset screen gets the same Gson user JSON that getLogin
                                // stores, but only as an Intent extra.
                                intent.putExtra("user",user);
                                startActivity(intent);
                            }
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    loader.dismissLoader();
                    Toast toast = Toast.makeText(LoginActivity.this,getResources().getString(R.string.loginfailed),Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
            @Override
            public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                Log.e("TAG", "onFailure: " + t.toString());
                loader.dismissLoader();
            }
        });
    }
}
