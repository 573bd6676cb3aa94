/*
 * Shows the signed-in user's own details and their relationship manager's details, parsed from the
 * "user" JSON in default SharedPreferences. Logout wipes those preferences and restarts at
 * LoginActivity in a fresh task. The reset-password link sends the same user as JSON, together
 * with a "reset" extra, to PasswordResetActivity.
 */
package com.calrodor.easylife;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrodor.easylife.model.User;

import java.lang.reflect.Type;

public class ProfileActivity extends AppCompatActivity {

    private TextView name, code, mobile, email, rmname, rmmobile, rmemail, logout, toolbar_title,resetpassword;
    private SharedPreferences preferences;
    /**
     * Editor created once in onCreate and used only by the logout handler.
     */
    private SharedPreferences.Editor edit;
    private ImageView back;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_profile);
        toolbar_title = findViewById(R.id.toolbar_title);
        name = findViewById(R.id.name);
        code = findViewById(R.id.code);
        mobile = findViewById(R.id.mobile);
        email = findViewById(R.id.email);
        rmname = findViewById(R.id.rmname);
        rmmobile = findViewById(R.id.rmmobile);
        rmemail = findViewById(R.id.rmemail);
        logout = findViewById(R.id.logout);
        back = findViewById(R.id.back);
        resetpassword = findViewById(R.id.resetpassword);
        toolbar_title.setText(getResources().getString(R.string.myprofile));
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        edit = preferences.edit();
        try {
            if (preferences != null) {
                Gson gson = new Gson();
                Type type = new TypeToken<User>() {
                }.getType();
                user = gson.fromJson(preferences.getString("user", ""), type);
                // When no user can be parsed, nothing is set and the text views keep their layout
                // defaults.
                if (user != null) {

                    String Name = "";
                    String Code = "";
                    String Mobile = "";
                    String Email = "";
                    String RelationshipManager = "";
                    String RelationshipManagerMobile = "";
                    String RelationshipManagerEmail = "";

                    // Each value shows "-" when it is empty or the literal text "null"; a field
                    // that is a Java null throws here, and the outer catch then skips every
                    // setText below.
                    if (!user.Name.isEmpty() && !user.Name.equals("null")) Name = user.Name;
                    else Name = "-";
                    if (!user.Code.isEmpty() && !user.Code.equals("null")) Code = user.Code;
                    else Code = "-";
                    if (!user.Mobile.isEmpty() && !user.Mobile.equals("null")) Mobile = user.Mobile;
                    else Mobile = "-";
                    if (!user.Email.isEmpty() && !user.Email.equals("null")) Email = user.Email;
                    else Email = "-";
                    if (!user.RelationshipManager.isEmpty() && !user.RelationshipManager.equals("null"))
                        RelationshipManager = user.RelationshipManager;
                    else RelationshipManager = "-";
                    if (!user.RelationshipManagerMobile.isEmpty() && !user.RelationshipManagerMobile.equals("null"))
                        RelationshipManagerMobile = user.RelationshipManagerMobile;
                    else RelationshipManagerMobile = "-";
                    if (!user.RelationshipManagerEmail.isEmpty() && !user.RelationshipManagerEmail.equals("null"))
                        RelationshipManagerEmail = user.RelationshipManagerEmail;
                    else RelationshipManagerEmail = "-";

                    // The fixed runs of spaces after each label are part of the shown text; the
                    // manager rows reuse the same name, mobile and email labels.
                    name.setText(getResources().getString(R.string.name) + ":     " + Name);
                    code.setText(getResources().getString(R.string.code) + ":       " + Code);
                    mobile.setText(getResources().getString(R.string.mobile) + ":    " + Mobile);
                    email.setText(getResources().getString(R.string.email) + ":      " + Email);
                    rmname.setText(getResources().getString(R.string.name) + ":     " + RelationshipManager);
                    rmmobile.setText(getResources().getString(R.string.mobile) + ":    " + RelationshipManagerMobile);
                    rmemail.setText(getResources().getString(R.string.email) + ":      " + RelationshipManagerEmail);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clear removes every key in the default preferences, not just "user"; apply
                // writes in the background.
                edit.clear();
                edit.apply();
                Intent intent = new Intent(ProfileActivity.this, LoginActivity.class);
                // CLEAR_TASK together with NEW_TASK empties the back stack, so back from
                // LoginActivity cannot return to signed-in screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });

        resetpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both "reset" and "user" are sent, so PasswordResetActivity opens on the
                // new-password panel and also reads the OTP and email from this user.
                Gson gson = new Gson();
                String json = gson.toJson(user);
                Intent intent = new Intent(ProfileActivity.this, PasswordResetActivity.class);
                intent.putExtra("reset","yes");
                intent.putExtra("user",json);
                startActivity(intent);
            }
        });
    }
}
