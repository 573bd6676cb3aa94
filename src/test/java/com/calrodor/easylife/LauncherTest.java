/*
 * Robolectric tests of what the app shows when it is launched through StartApp.launch. With
 * nothing stored, the launched activity is the login form. With a stored user and the isLogin flag
 * set, the login activity finishes itself and starts the dashboard, which is then built from that
 * exact intent and lists five cards.
 */
package com.calrodor.easylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StartApp;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launchIntentShowsTheLoginForm() throws Exception {
        // StartApp.launch returns the activity that the launch intent opened.
        Activity activity = StartApp.launch();
        assertTrue(activity instanceof LoginActivity);
        assertTrue(activity.findViewById(R.id.login_id).isShown());
        assertTrue(activity.findViewById(R.id.password).isShown());
        assertEquals("Login", ((TextView) activity.findViewById(R.id.login)).getText().toString());
    }

    @Test
    public void storedLoginGoesStraightToTheDashboard() throws Exception {
        // commit writes synchronously, so the login activity reads the user and flag as soon as it
        // is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user", "{\"Id\":1,\"Code\":\"A1\",\"Name\":\"Asha\"}").putBoolean("isLogin", true).commit();
        Activity login = StartApp.launch();
        // With a stored login, the login screen closes itself instead of showing the form.
        assertTrue(login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());

        // Built from the very intent the login screen started, so whatever that intent carries
        // reaches the dashboard.
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        RecyclerView cards = dashboard.findViewById(R.id.recyclerView);
        assertEquals(5, cards.getAdapter().getItemCount());
        assertEquals("New Policy", ((TextView) cards.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // Cards are read by child index; index 4 being the last card assumes all five are laid
        // out.
        assertEquals("My Profile", ((TextView) cards.getChildAt(4).findViewById(R.id.title)).getText().toString());
    }
}
