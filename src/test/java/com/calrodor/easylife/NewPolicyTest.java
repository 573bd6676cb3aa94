/*
 * Tests cover the new-policy form, AddProposerActivity, both when it creates a proposer and when
 * it edits one opened from the list. Before each test the app logs in and the proposer store is
 * emptied. openForm waits until the insurer and policy type spinners are filled. select chooses a
 * spinner item by its text, and fillForm enters the fields a save needs. The tests check the live
 * premium total, the fields that appear for some choices, the parcel handed to the upload screen,
 * a save refused for an empty term, and an edit that keeps the other stored values.
 */
package com.calrodor.easylife;

import static com.calrodor.easylife.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.calrodor.easylife.model.Proposer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 and 11: a new policy from the form, and editing one from the list. */
@RunWith(RobolectricTestRunner.class)
public class NewPolicyTest {

    @Before
    public void logInWithNoProposers() throws Exception {
        logIn();
        clearProposers();
    }

    /**
     * Waits until the insurer spinner holds 7 items and the policy type spinner 5. Selecting by
     * text before then could find no match.
     */
    private AddProposerActivity openForm(Intent intent) {
        AddProposerActivity form = start(AddProposerActivity.class, intent);
        waitFor(() -> ((Spinner) form.findViewById(R.id.insurancecompany_spinner)).getCount() == 7
                && ((Spinner) form.findViewById(R.id.policytype_spinner)).getCount() == 5);
        return form;
    }

    /**
     * Sets the selection for every item whose text matches, so the last match wins. If none
     * matches, the final assertion fails.
     */
    private void select(AddProposerActivity form, int spinner, String item) {
        Spinner view = form.findViewById(spinner);
        for (int i = 0; i < view.getCount(); i++) {
            if (view.getItemAtPosition(i).toString().equals(item)) view.setSelection(i);
        }
        waitFor(() -> true);
        assertEquals(item, view.getSelectedItem().toString());
    }

    private AddProposerActivity fillForm(String name) {
        // Action 0 opens the form for a new proposer.
        AddProposerActivity form = openForm(new Intent().putExtra("action", 0));
        type(form, R.id.name, name);
        type(form, R.id.mobile, "9811111111");
        select(form, R.id.policytype_spinner, "Health");
        select(form, R.id.insurancecompany_spinner, "HDFC Ergo");
        type(form, R.id.policyno, "HE-2024-77");
        type(form, R.id.validtill, "31-3-2030");
        type(form, R.id.term, "1");
        type(form, R.id.premiumpaymentterm, "1");
        return form;
    }

    @Test
    public void newPolicyIsSavedAndOffersTheUpload() throws Exception {
        AddProposerActivity form = fillForm("Neha Joshi");
        type(form, R.id.netpremium, ".");
        // A lone "." in net premium gives a total of 0.0 rather than an error.
        assertEquals("0.0", ((TextView) form.findViewById(R.id.totalpremium)).getText().toString());
        type(form, R.id.netpremium, "1000");
        type(form, R.id.odpremium, "200");
        type(form, R.id.gst, "216");
        // The total adds net, OD and GST: 1000 + 200 + 216 = 1416.0.
        assertEquals("1416.0", ((TextView) form.findViewById(R.id.totalpremium)).getText().toString());
        select(form, R.id.qualification_spinner, "Others");
        // Choosing Others reveals the free-text qualification field.
        assertTrue(shown(form, R.id.otherqualification));
        type(form, R.id.otherqualification, "Diploma in Nursing");
        type(form, R.id.planname, "Health Plus");
        type(form, R.id.sourcecode, "SC-9");
        select(form, R.id.transactiontype_spinner, "Portability");
        // The Portability transaction type reveals its extra options.
        assertTrue(shown(form, R.id.linearlayout_portabilityoptions));

        click(form, R.id.save);
        assertEquals(text(R.string.savedSuccessfully), waitForToast());
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        UploadDocumentsActivity upload = next(form, UploadDocumentsActivity.class);
        // The saved proposer is passed to the upload screen as a parcel; its fields are checked
        // below.
        Proposer saved = upload.getIntent().getParcelableExtra("proposer");
        assertEquals("Neha Joshi", saved.name);
        assertEquals("HDFC Ergo", saved.insuranceCompany);
        assertEquals("Health", saved.policyType);
        assertEquals(1416.0, saved.total_Premium, 0);
        assertEquals("Portability", saved.transactionType);
        assertEquals("Diploma in Nursing Health Plus SC-9", saved.otherQualification + " " + saved.planName + " " + saved.sourceCode);
        // The insurer chosen by name is stored as number 4, the number the edit test expects at
        // spinner position 4.
        assertEquals(4, proposers().getJSONObject(0).getInt("InsuranceCompany"));
    }

    @Test
    public void emptyTermSendsNothingAndSkipOpensTheList() throws Exception {
        AddProposerActivity form = fillForm("Om Prakash");
        type(form, R.id.term, "");
        click(form, R.id.save);
        // An empty term makes the save fail with errorSavingForm, and nothing reaches the server.
        assertEquals(text(R.string.errorSavingForm), waitForToast());
        assertEquals(0, proposers().length());
        type(form, R.id.term, "2");
        click(form, R.id.save);
        waitFor(() -> text(R.string.savedSuccessfully).equals(ShadowToast.getTextOfLatestToast()));
        // The negative answer skips the upload and opens the proposer list.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        next(form, ProposerListActivity.class);
    }

    @Test
    public void editFromTheListUpdatesTheSameProposer() throws Exception {
        // Insurer 4 must come back as spinner position 4 when the form opens for editing.
        saveProposer(new JSONObject().put("Name", "Kiran Das").put("InsuranceCompany", 4).put("PolicyType", "Life").put("Term", 1)
                .put("ValidFrom", "1-4-2025").put("ValidTill", "31-3-2026").put("Net_Premium", 5000).put("Total_Premium", 5000));
        ProposerListActivity list = openList(false, "Kiran Das");
        row(list, 0).findViewById(R.id.edit).performClick();
        AddProposerActivity form = next(list, AddProposerActivity.class);
        // Waits until the insurer spinner reaches position 4; the spinners and the stored proposer
        // arrive after the screen starts.
        waitFor(() -> ((Spinner) form.findViewById(R.id.insurancecompany_spinner)).getSelectedItemPosition() == 4);
        assertEquals(text(R.string.update), ((TextView) form.findViewById(R.id.save)).getText().toString());
        assertEquals("Kiran Das", ((TextView) form.findViewById(R.id.name)).getText().toString());
        assertEquals("Life", ((Spinner) form.findViewById(R.id.policytype_spinner)).getSelectedItem().toString());

        type(form, R.id.name, "Kiran Dasgupta");
        click(form, R.id.save);
        assertEquals(text(R.string.updatedSuccessfully), waitForToast());
        assertTrue(form.isFinishing());
        // The form's result is delivered to the list by hand, and the list then refreshes.
        shadowOf(list).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
        row(list, 0).findViewById(R.id.email).performClick(); // tapped while the list refreshes
        expectRows(list, "Kiran Dasgupta");
        JSONArray stored = proposers();
        // Still one proposer, so the edit updated it rather than adding another.
        assertEquals(1, stored.length());
        // Fields not touched in the form keep their stored values after the update.
        assertEquals("HDFC Ergo", stored.getJSONObject(0).getString("InsuranceCompanyName"));
        assertEquals("31-3-2026", stored.getJSONObject(0).getString("ValidTill"));
        assertEquals(5000, stored.getJSONObject(0).getDouble("Total_Premium"), 0);
    }
}
