/*
 * Tests cover a proposer's member list and the member form: the empty state, adding, editing and
 * deleting. Before each test the app logs in, empties the store and saves one proposer valid until
 * today, so it appears in both the business list and the renewal list. saveMember inserts members
 * straight through iud, while openMembers and popup reach the same screens through the list's row
 * icons and popup menu. Form results are handed back to the list by hand, and the stored member is
 * then read from the server.
 */
package com.calrodor.easylife;

import static com.calrodor.easylife.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calrodor.easylife.model.Member;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

/** Jobs 15 to 18: a proposer's members, and adding, editing and deleting one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1200dp")
public class MemberTest {
    /**
     * Id of the proposer saved before each test; every member is attached to it.
     */
    private int proposerId;

    @Before
    public void logInWithOneProposer() throws Exception {
        logIn();
        clearProposers();
        // ValidTill is built as an unpadded day-month-year string, matching the format the other
        // tests use.
        LocalDate today = LocalDate.now();
        // due today, so that the renewal list shows it too
        proposerId = saveProposer(new JSONObject().put("Name", "Sunita Iyer")
                .put("ValidTill", today.getDayOfMonth() + "-" + today.getMonthValue() + "-" + today.getYear())).getInt("Id");
    }

    /**
     * Inserts a member with ActionId 0 and Id 0, then parses the reply as a JSON array and returns
     * its first element. Gender Female and IsSmoker 1 are what the edit test expects to see
     * preloaded in the form.
     */
    private JSONObject saveMember(String name, String relation) throws Exception {
        return new JSONArray(iud(new JSONObject().put("ActionId", 0).put("Id", 0).put("Name", name).put("Relation", relation)
                .put("Gender", "Female").put("IsSmoker", 1).put("ProposerId", proposerId), false)).getJSONObject(0);
    }

    /** Opens the member list from the proposer's row, as a user does. */
    private MemberListActivity openMembers(boolean renewal) {
        // true selects the renewal list, false the business list; the proposer is expected either
        // way.
        ProposerListActivity list = openList(renewal, "Sunita Iyer");
        row(list, 0).findViewById(R.id.addmembers).performClick();
        MemberListActivity members = next(list, MemberListActivity.class);
        // Returns once the empty label is hidden or the list has no name rows. Callers then assert
        // whichever state they expect.
        waitFor(() -> !shown(members, R.id.nomembers) || rows(members.findViewById(R.id.recyclerView), R.id.name).isEmpty());
        return members;
    }

    /** Taps the row's popup icon and the menu item at that position (upload, edit, delete). */
    private void popup(MemberListActivity members, int item) {
        row(members, 0).findViewById(R.id.popup).performClick();
        // The always-true condition is used only as a pause, letting the popup appear before it is
        // looked up.
        waitFor(() -> true);
        // The latest popup window's content is taken as the ListView of menu items.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Position and id are both set to the item index.
        menu.performItemClick(menu.getChildAt(item), item, item);
        waitFor(() -> true);
    }

    @Test
    public void membersListShowsThemOrSaysNone() throws Exception {
        MemberListActivity members = openMembers(false);
        // With no members, the empty label is shown.
        waitFor(() -> shown(members, R.id.nomembers));
        assertTrue(shown(members, R.id.addNew));

        saveMember("Kavya Iyer", "Daughter");
        expectRows(openMembers(false), "Kavya Iyer ( Daughter )");
        // The renewal list hides the add button even when members exist.
        assertFalse(shown(openMembers(true), R.id.addNew));

        ProposerListActivity list = openList(false, "Sunita Iyer");
        row(list, 0).performClick();
        DetailsActivity details = next(list, DetailsActivity.class);
        // The details screen offers the same member list through its own add-members control.
        click(details, R.id.addmembers);
        expectRows(next(details, MemberListActivity.class), "Kavya Iyer ( Daughter )");
    }

    @Test
    public void addedMemberIsSavedAndOffersTheUpload() throws Exception {
        MemberListActivity members = openMembers(false);
        click(members, R.id.addNew);
        AddMemberActivity form = next(members, AddMemberActivity.class);
        type(form, R.id.name, "Rohan Iyer");
        ((Spinner) form.findViewById(R.id.relation_spinner)).setSelection(4);
        ((Spinner) form.findViewById(R.id.gender_spinner)).setSelection(1);
        type(form, R.id.dob, "5-6-2010");
        ((CheckBox) form.findViewById(R.id.issmoker)).setChecked(true);
        click(form, R.id.save);
        assertEquals(text(R.string.savedSuccessfully), waitForToast());
        // The positive answer after saving leads to the upload screen for the new member.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        UploadDocumentsActivity upload = next(form, UploadDocumentsActivity.class);
        assertEquals("Rohan Iyer", ((Member) upload.getIntent().getParcelableExtra("member")).name);

        // The form's OK result is delivered to the list by hand, and the list then shows the new
        // member.
        shadowOf(members).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
        expectRows(members, "Rohan Iyer ( Spouse )");
        JSONObject stored = members(proposerId).getJSONObject(0);
        assertEquals("Male", stored.getString("Gender"));
        assertEquals("5-6-2010", stored.getString("DOB"));
        assertTrue(stored.getBoolean("IsSmoker"));
        // IsAlcoholic was never checked, so it is stored as false.
        assertFalse(stored.getBoolean("IsAlcoholic"));
    }

    @Test
    public void editUpdatesTheSameMemberFromTheIconOrThePopup() throws Exception {
        saveMember("Latha Iyer", "Mother");
        MemberListActivity members = openMembers(false);
        expectRows(members, "Latha Iyer ( Mother )");
        row(members, 0).findViewById(R.id.edit).performClick();
        AddMemberActivity form = next(members, AddMemberActivity.class);
        // When editing, the save button reads update, and every spinner and check box is preloaded
        // from the stored member.
        assertEquals(text(R.string.update), ((TextView) form.findViewById(R.id.save)).getText().toString());
        assertEquals("Mother", ((Spinner) form.findViewById(R.id.relation_spinner)).getSelectedItem().toString());
        assertEquals("Female", ((Spinner) form.findViewById(R.id.gender_spinner)).getSelectedItem().toString());
        assertTrue(((CheckBox) form.findViewById(R.id.issmoker)).isChecked());
        type(form, R.id.name, "Lathika Iyer");
        click(form, R.id.save);
        assertEquals(text(R.string.updatedSuccessfully), waitForToast());
        // A successful update closes the form.
        assertTrue(form.isFinishing());
        shadowOf(members).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
        expectRows(members, "Lathika Iyer ( Mother )");

        // Popup item 1 opens the same form, now preloaded with the updated name.
        popup(members, 1);
        AddMemberActivity again = next(members, AddMemberActivity.class);
        assertEquals("Lathika Iyer", ((TextView) again.findViewById(R.id.name)).getText().toString());
        // Still one member, so the edits updated the record rather than adding one.
        assertEquals(1, members(proposerId).length());
    }

    @Test
    public void deleteAsksFirstAndCancelKeepsTheMember() throws Exception {
        saveMember("Mohan Iyer", "Father");
        MemberListActivity members = openMembers(false);
        expectRows(members, "Mohan Iyer ( Father )");
        row(members, 0).findViewById(R.id.delete).performClick();
        // The negative button cancels the delete and the member stays.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, members(proposerId).length());

        // Popup item 2 deletes; this time the positive button confirms it.
        popup(members, 2);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.deletedSuccessfully), waitForToast());
        waitFor(() -> shown(members, R.id.nomembers));
        assertEquals(0, members(proposerId).length());
    }
}
