package com.calrodor.easylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrodor.easylife.model.User;
import com.calrodor.easylife.retrofit.GetServiceInterface;
import com.calrodor.easylife.retrofit.RetrofitClient;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Response;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app as a user does, against the stub backend. */
class AppDriver {
    static final String ASSOCIATE = "EL1001", PASSWORD = "asha@2024";
    static final String SECOND_EMAIL = "vikram.rao@associates.example", SECOND_PASSWORD = "vikram@2024";

    /** Runs the main looper until the condition holds, as the server's answers arrive. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for the app");
    }

    static String waitForToast() {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Waits for the activity that `from` starts, checks its class and starts it with that intent. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return start(expected, started[0]);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static GetServiceInterface server() {
        return RetrofitClient.getRetrofit().create(GetServiceInterface.class);
    }

    static JSONObject login(String username, String password, String email) throws Exception {
        String filter = new JSONObject().put("Username", username).put("Password", password).put("EmailId", email).toString();
        Object body = server().getAssociateLogin(new JSONObject().put("FilterParameter", filter).toString()).execute().body();
        return new JSONArray(body.toString()).getJSONObject(0);
    }

    /** Stores the associate as LoginActivity does after a successful login. */
    static JSONObject storeLogin(JSONObject associate) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user", new Gson().toJson(new User(associate))).putBoolean("isLogin", true).commit();
        return associate;
    }

    static JSONObject logIn() throws Exception {
        return storeLogin(login(ASSOCIATE, PASSWORD, ""));
    }

    /** Saves a proposer of the logged-in associate through IUD_Proposer, as the app's form does. */
    static JSONObject saveProposer(JSONObject fields) throws Exception {
        fields.put("AssociateCode", ASSOCIATE).put("ActionId", 0);
        for (String date : new String[]{"ValidFrom", "ValidTill"}) {
            if (!fields.has(date)) fields.put(date, "");
        }
        return new JSONArray(iud(fields, true)).getJSONObject(0);
    }

    static String iud(JSONObject subRoot, boolean proposer) throws Exception {
        String xml = new JSONObject().put("Root", new JSONObject().put("SubRoot", subRoot)).toString();
        HashMap<String, Object> map = new HashMap<>();
        map.put("FilterParameter", new JSONObject().put("xml", xml).toString());
        Response<Object> response = (proposer ? server().saveProposerForm(map) : server().saveMemberForm(map)).execute();
        return response.isSuccessful() ? response.body().toString() : null;
    }

    /** The associate's proposers as the server holds them. */
    static JSONArray proposers() throws Exception {
        String filter = new JSONObject().put("Name", "").put("InsuranceCompany", "").put("PolicyNumber", "").put("FromDate", "")
                .put("ToDate", "").put("AssociateCode", ASSOCIATE).put("DateCheckFor", "Registration").toString();
        return new JSONArray(server().getProposerList(new JSONObject().put("FilterParameter", filter).toString()).execute().body().toString());
    }

    /** The proposer's members as the server holds them. */
    static JSONArray members(int proposerId) throws Exception {
        return new JSONArray(server().getMemberList("{\"FilterParameter\":\"{\\\"CustId\\\":" + proposerId + "}\"}").execute().body().toString());
    }

    /** Deletes the associate's proposers, so that a test's list holds only what it makes. */
    static void clearProposers() throws Exception {
        JSONArray proposers = proposers();
        for (int i = 0; i < proposers.length(); i++) {
            iud(new JSONObject().put("Id", proposers.getJSONObject(i).getInt("Id")).put("ActionId", 2), true);
        }
    }

    /** Attaches files to a record through UpdateAllDocuments, as the upload screen (or the insurer's side) does. */
    static void attach(String category, int id, String type, String urls) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("FilterParameter", new JSONObject().put("ActionId", 0).put("Id", id).put("CatId", id).put("CatName", category)
                .put("ImageUrl", urls).put("Type", type).toString());
        server().updateAllDocuments(map).execute();
    }

    /** Opens the business (or renewal) list and waits until it shows the proposers named. */
    static ProposerListActivity openList(boolean renewal, String... names) {
        ProposerListActivity list = start(ProposerListActivity.class, new Intent().putExtra("isRenewal", renewal));
        expectRows(list, names);
        return list;
    }

    /** Waits until the screen's list shows the names, in order. */
    static void expectRows(Activity screen, String... names) {
        waitFor(() -> rows(screen.findViewById(R.id.recyclerView), R.id.name).equals(List.of(names)));
    }

    static View row(Activity screen, int index) {
        return ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildAt(index);
    }

    /** Lets the main looper run the frames that lay out what changed. */
    static void layOut() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The texts of the view with that id in each row the list shows. */
    static List<String> rows(RecyclerView list, int id) {
        layOut();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The newest mail that the stub wrote to its outbox for the address. */
    static String mailTo(String address) throws Exception {
        File[] mails = new File("target/stub/outbox").listFiles();
        Arrays.sort(mails);
        for (int i = mails.length - 1; i >= 0; i--) {
            String mail = new String(Files.readAllBytes(mails[i].toPath()), "UTF-8");
            if (mail.startsWith("To: " + address + "\n")) {
                return mail;
            }
        }
        throw new AssertionError("no mail to " + address);
    }
}
