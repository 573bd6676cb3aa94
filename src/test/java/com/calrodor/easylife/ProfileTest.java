/*
 * Tests cover the dashboard, the profile screen and the contact screen. Each dashboard card is
 * tapped in turn, and the intent it starts is checked for the right screen and extras. The profile
 * shows the logged-in associate, and logout clears the stored login flag and returns to a login
 * screen that stays open. A password reset reached from the profile changes the password, which is
 * proven by logging in with the new one. The contact number becomes a chat link.
 */
package com.calrodor.easylife;

import static com.calrodor.easylife.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 4, 22, 23 and 24: the dashboard, my profile with logout and password reset, contact us. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void eachDashboardCardOpensItsScreen() throws Exception {
        logIn();
        DashboardActivity dashboard = start(DashboardActivity.class, new Intent());
        RecyclerView cards = dashboard.findViewById(R.id.recyclerView);
        // The two arrays run in parallel: tapping card i must start screens[i].
        String[] titles = {"New Policy", "Business Details", "Renewal", "Contact Us", "My Profile"};
        Class<?>[] screens = {AddProposerActivity.class, ProposerListActivity.class, ProposerListActivity.class, ContactUsActivity.class, ProfileActivity.class};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) cards.getChildAt(i).findViewById(R.id.title)).getText().toString());
            cards.getChildAt(i).performClick();
            Intent started = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The New Policy card passes action 0; the default of -1 exposes a missing extra.
            if (i == 0) assertEquals(0, started.getIntExtra("action", -1));
            // Business Details must pass isRenewal false and Renewal must pass true. Each default
            // is the opposite of what is expected, so a missing extra fails: for i = 1 the
            // expected value is false and the default is true.
            if (i == 1 || i == 2) assertEquals(i == 2, started.getBooleanExtra("isRenewal", i != 2));
        }
    }

    @Test
    public void profileShowsTheAssociateAndLogoutReturnsToLogin() throws Exception {
        logIn();
        ProfileActivity profile = start(ProfileActivity.class, new Intent());
        // endsWith lets each text carry a label before the stored value.
        assertTrue(((TextView) profile.findViewById(R.id.name)).getText().toString().endsWith("Asha Verma"));
        assertTrue(((TextView) profile.findViewById(R.id.code)).getText().toString().endsWith("EL1001"));
        assertTrue(((TextView) profile.findViewById(R.id.mobile)).getText().toString().endsWith("9800000001"));
        assertTrue(((TextView) profile.findViewById(R.id.email)).getText().toString().endsWith("asha.verma@associates.example"));
        assertTrue(((TextView) profile.findViewById(R.id.rmname)).getText().toString().endsWith("Ravi Kumar"));

        click(profile, R.id.logout);
        // Logout removes the isLogin key rather than setting it to false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).contains("isLogin"));
        LoginActivity login = next(profile, LoginActivity.class);
        // With no stored login, the login screen stays open instead of forwarding to the
        // dashboard.
        assertFalse(login.isFinishing());
        assertTrue(shown(login, R.id.login_id));
    }

    @Test
    public void passwordResetFromTheProfileChangesThePassword() throws Exception {
        // The stored user is the one login returns for SECOND_EMAIL; its code is checked at the
        // end.
        storeLogin(login("", "", SECOND_EMAIL));
        ProfileActivity profile = start(ProfileActivity.class, new Intent());
        click(profile, R.id.resetpassword);
        PasswordResetActivity reset = next(profile, PasswordResetActivity.class);
        // Reached from the profile, the reset screen opens straight on the update section, with
        // verification hidden.
        assertTrue(shown(reset, R.id.linearlayout_update));
        assertFalse(shown(reset, R.id.linearlayout_verification));
        type(reset, R.id.newpassword, "from-profile-2");
        type(reset, R.id.confirmpassword, "from-profile-2");
        click(reset, R.id.submit);
        assertEquals(text(R.string.passwordupdated), waitForToast());
        // Logging in with the new password returns the same associate's code.
        assertEquals("EL1002", login("EL1002", "from-profile-2", "").getString("Code"));
    }

    @Test
    public void contactUsHandsTheNumberToAChatLink() {
        ContactUsActivity contact = start(ContactUsActivity.class, new Intent());
        String number = ((TextView) contact.findViewById(R.id.whatsappno)).getText().toString();
        // The number shown is the string resource itself.
        assertEquals(text(R.string.whatsappno), number);
        click(contact, R.id.whatsappno);
        Intent chat = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // Tapping the number starts a view intent for the chat URL with the shown number appended.
        assertEquals(Uri.parse("https://api.whatsapp.com/send?phone=" + number), chat.getData());
    }
}
