/*
 * Covers two paths on one screen: checking an emailed OTP and then setting a new password, or
 * going straight to the new-password form. The "reset" extra picks the starting path, and after
 * that the current step is tracked only through the submit button's label. While the label reads
 * the verify string, a click compares the typed OTP; otherwise it compares the two password fields
 * and calls updateAssociatePassword. That method posts the user Id and new password, shows the
 * Status from the first element of an array response, and finishes the screen.
 */
package com.calrodor.easylife;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrodor.easylife.model.User;
import com.calrodor.easylife.retrofit.GetServiceInterface;
import com.calrodor.easylife.retrofit.RetrofitClient;
import com.calrodor.easylife.utils.InternetUtils;
import com.calrodor.easylife.utils.Loader;

import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import retrofit2.Call;
import retrofit2.Callback;

public class PasswordResetActivity extends AppCompatActivity {
    private EditText otp, newpassword, confirmpassword;
    private TextView submit, sentemail;
    private LinearLayout linearlayout_update, linearlayout_verification;
    private User user;
    private Bundle intentExtras;
    private Loader loader;
    private CheckBox showpassword;
    private GetServiceInterface getServiceInterface;
    private ImageView icon_verified;
    private TextView tv_verified;
    /**
     * Expected OTP, copied from the user extra; keeps its initial value when no user extra
     * arrives.
     */
    private String orgOTP = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);
        loader = new Loader(this);
        otp = findViewById(R.id.otp);
        sentemail = findViewById(R.id.sentemail);
        newpassword = findViewById(R.id.newpassword);
        confirmpassword = findViewById(R.id.confirmpassword);
        submit = findViewById(R.id.submit);
        linearlayout_update = findViewById(R.id.linearlayout_update);
        linearlayout_verification = findViewById(R.id.linearlayout_verification);
        showpassword = findViewById(R.id.showpassword);
        icon_verified = findViewById(R.id.icon_verified);
        tv_verified = findViewById(R.id.tv_verified);
        intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            // The reset path hides the verification panel and relabels the button, so clicks no
            // longer match the verify label and go straight to the password branch.
            if (intentExtras.containsKey("reset")) {
                Gson gson = new Gson();
                Type userType = new TypeToken<User>() {
                }.getType();
                user = gson.fromJson(intentExtras.getString("user", ""), userType);
                linearlayout_verification.setVisibility(View.GONE);
                linearlayout_update.setVisibility(View.VISIBLE);
                icon_verified.setVisibility(View.GONE);
                tv_verified.setText(getResources().getString(R.string.resetpassword));
                submit.setText(getResources().getString(R.string.submit));

            }
            // Runs after the reset block too, so when both extras are present the user is parsed
            // twice; ProfileActivity sends both.
            if (intentExtras.containsKey("user")) {
                Gson gson = new Gson();
                Type userType = new TypeToken<User>() {
                }.getType();
                user = gson.fromJson(intentExtras.getString("user", ""), userType);
                orgOTP = user.OTP;
                sentemail.setText(getResources().getString(R.string.enterotp) + " " + user.Email);
            }


        }

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the button label decides the step, so the starting step when no reset extra
                // is given comes from the label the layout sets.
                if (submit.getText().toString().equals(getResources().getString(R.string.verify))) {
                    // Exact string comparison with no trimming, so extra spaces around the typed
                    // code fail verification.
                    if (otp.getText().toString().equals(orgOTP)) {
                        linearlayout_verification.setVisibility(View.GONE);
                        linearlayout_update.setVisibility(View.VISIBLE);
                        submit.setText(getResources().getString(R.string.submit));
                    } else {
                        Toast toast = Toast.makeText(PasswordResetActivity.this, getResources().getString(R.string.otpverificationfailed), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else {
                    // Only equality of the two fields is checked; no length or content rule is
                    // applied here.
                    if (newpassword.getText().toString().equals(confirmpassword.getText().toString())) {
                        // Connectivity is checked before any loader or request is started, so an
                        // offline tap only shows a toast.
                        if (InternetUtils.getInstance(PasswordResetActivity.this).available()) {
                            updateAssociatePassword();
                        } else {
                            Toast toast = Toast.makeText(PasswordResetActivity.this, getResources().getString(R.string.checkyourinternet), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }

                    } else {
                        Toast toast = Toast.makeText(PasswordResetActivity.this, getResources().getString(R.string.passwordsdontmatch), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        });

        showpassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both password fields are toggled together so they always share the same
                // visibility.
                if (isChecked) {
                    newpassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirmpassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    newpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }

    private void updateAssociatePassword() {
        loader.startLoader();
        getServiceInterface = RetrofitClient.getRetrofit().create(GetServiceInterface.class);
        // FilterParameter holds the Id/Password object as an escaped JSON string
        String editedString;
        try {
            JSONObject filter = new JSONObject();
            // Id is sent as a string; for Id 15 and password abc the body becomes
            // {"FilterParameter":"{\"Id\":\"15\",\"Password\":\"abc\"}"}.
            filter.put("Id", String.valueOf(user.Id));
            filter.put("Password", newpassword.getText().toString());
            JSONObject body = new JSONObject();
            body.put("FilterParameter", filter.toString());
            editedString = body.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            loader.dismissLoader();
            return;
        }
        Call<Object> call = getServiceInterface.updateAssociatePassword(editedString);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, retrofit2.Response<Object> response) {
                try {
                    // Dismissed before parsing; the catch block dismisses again, which covers
                    // errors thrown after this point.
                    loader.dismissLoader();
                    if (response.body() != null) {
                        Log.d("print ", response.body() + "");
                        JSONArray jsonArray = null;
                        Object json = new JSONTokener(response.body().toString()).nextValue();
                        // Only an array response is handled; an object response or a null body
                        // leaves the screen open with no message.
                        if (json instanceof JSONArray) {

                            jsonArray = new JSONArray(response.body().toString());
                            // An empty array makes optJSONObject(0) return null, and the has call
                            // then throws, which lands in the catch and shows the error toast
                            // without finishing.
                            if (jsonArray.optJSONObject(0).has("Status")) {
                                String res = jsonArray.optJSONObject(0).optString("Status");
                                // The server's Status text is shown as the message; a blank Status
                                // falls back to the password-updated string. A missing Status key
                                // shows the error text, and the screen still finishes.
                                if (res.trim().equals(""))
                                    res = getResources().getString(R.string.passwordupdated);
                                Toast toast = Toast.makeText(PasswordResetActivity.this, res, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                finish();
                            } else {
                                Toast toast = Toast.makeText(PasswordResetActivity.this, getResources().getString(R.string.errorupdating), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                finish();
                            }


                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loader.dismissLoader();
                    Toast toast = Toast.makeText(PasswordResetActivity.this, getResources().getString(R.string.errorupdating), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // A network failure closes the loader and leaves the form open without any toast.
                Log.e("TAG", "onFailure: " + t.toString());
                loader.dismissLoader();
            }
        });
    }


}
