/*
 * Robolectric tests that drive the login and password-reset screens through AppDriver against a
 * stub backend. They check toasts, started activities and stored preferences. tryLogin and
 * askForOtp each start a fresh LoginActivity and fill it in. The tests then use next to wait for
 * the activity it launches, and waitFor or waitForToast wherever the answer comes from the server.
 */
package com.calrodor.easylife;

import static com.calrodor.easylife.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 2 and 3: log in, and reset a forgotten password by a mailed OTP. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * These are the app's default shared preferences, where a successful login writes the isLogin
     * flag and the user JSON. The tests read them directly.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Each call builds a new LoginActivity, so attempts in one test share no screen state. Toast
     * checks read whichever toast came last.
     */
    private LoginActivity tryLogin(String username, String password) {
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.login_id, username);
        type(login, R.id.password, password);
        click(login, R.id.login);
        return login;
    }

    @Test
    public void rightPasswordStoresTheAssociateAndOpensTheDashboard() {
        LoginActivity login = tryLogin(ASSOCIATE, PASSWORD);
        // next fails unless the launched activity is DashboardActivity. The login screen must also
        // be finishing.
        next(login, DashboardActivity.class);
        assertTrue(login.isFinishing());
        assertTrue(preferences.getBoolean("isLogin", false));
        // The stored user is JSON text, so a substring check on its Code field confirms that the
        // logged-in associate was saved.
        assertTrue(preferences.getString("user", "").contains("\"Code\":\"EL1001\""));
    }

    @Test
    public void loginErrorsShowTheirToastAndStoreNothing() {
        // A whitespace-only username is rejected like an empty one. These field checks are read
        // right after the click, without waiting on the server.
        tryLogin(" ", PASSWORD);
        assertEquals(text(R.string.enterusername), ShadowToast.getTextOfLatestToast());
        tryLogin(ASSOCIATE, "");
        assertEquals(text(R.string.enterpassword), ShadowToast.getTextOfLatestToast());

        // A wrong password is judged by the server, so the test polls for the failure toast. Only
        // then does it check that no activity started and no login flag was written.
        LoginActivity wrong = tryLogin(ASSOCIATE, "not-the-password");
        waitFor(() -> text(R.string.loginfailed).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertFalse(preferences.contains("isLogin"));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app's connectivity check reports nothing available, so the
        // login never reaches the server and no user is stored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tryLogin(ASSOCIATE, PASSWORD);
        assertEquals(text(R.string.checkyourinternet), ShadowToast.getTextOfLatestToast());
        assertFalse(preferences.contains("user"));
    }

    /**
     * The forgot-password dialog is the latest dialog. Its email field is filled and its positive
     * button pressed. The login activity is returned so that next can find the reset screen it
     * starts.
     */
    private LoginActivity askForOtp(String email) {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.forgotpassword);
        AlertDialog dialog = latestDialog();
        ((TextView) dialog.findViewById(R.id.email)).setText(email);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        return login;
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedOtp() throws Exception {
        PasswordResetActivity reset = next(askForOtp(SECOND_EMAIL), PasswordResetActivity.class);
        // The OTP comes from the newest mail the stub wrote for that address. The group captures
        // the digits after "is".
        Matcher otp = Pattern.compile("OTP .* is (\\d+)").matcher(mailTo(SECOND_EMAIL));
        assertTrue(otp.find());
        type(reset, R.id.otp, otp.group(1));
        click(reset, R.id.submit);
        // A correct OTP reveals the update section, and the same submit button then saves the new
        // password.
        assertTrue(shown(reset, R.id.linearlayout_update));
        type(reset, R.id.newpassword, "fresh-pass-1");
        type(reset, R.id.confirmpassword, "fresh-pass-1");
        click(reset, R.id.submit);
        assertEquals(text(R.string.passwordupdated), waitForToast());
        assertTrue(reset.isFinishing());

        // After the new password logs in, ShadowToast.reset clears old toasts so that waitForToast
        // sees only the answer to the old password, which must now fail.
        next(tryLogin("EL1002", "fresh-pass-1"), DashboardActivity.class);
        ShadowToast.reset();
        tryLogin("EL1002", SECOND_PASSWORD);
        assertEquals(text(R.string.loginfailed), waitForToast());
    }

    @Test
    public void passwordResetErrorsShowTheirToast() throws Exception {
        askForOtp("  ");
        assertEquals(text(R.string.emailblank), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // An unknown address is refused by the server, and the toast it triggers contains that
        // address.
        askForOtp("nobody@associates.example");
        assertTrue(waitForToast().contains("nobody@associates.example"));

        PasswordResetActivity reset = next(askForOtp(SECOND_EMAIL), PasswordResetActivity.class);
        type(reset, R.id.otp, "wrong");
        click(reset, R.id.submit);
        assertEquals(text(R.string.otpverificationfailed), ShadowToast.getTextOfLatestToast());
        // A wrong OTP leaves the update section hidden.
        assertFalse(shown(reset, R.id.linearlayout_update));

        // A looser pattern still finds the OTP in the newest mail to the address.
        Matcher otp = Pattern.compile("is (\\d+)").matcher(mailTo(SECOND_EMAIL));
        otp.find();
        type(reset, R.id.otp, otp.group(1));
        click(reset, R.id.submit);
        type(reset, R.id.newpassword, "one");
        type(reset, R.id.confirmpassword, "other");
        // Mismatched passwords only raise a toast, and the reset screen stays open.
        click(reset, R.id.submit);
        assertEquals(text(R.string.passwordsdontmatch), ShadowToast.getTextOfLatestToast());
        assertFalse(reset.isFinishing());
    }
}
