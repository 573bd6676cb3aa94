/*
 * Tests cover the business and renewal lists of ProposerListActivity: searching by name, policy
 * number, insurer and date range, and the renewal-notice icon. They also cover deleting a
 * proposer, mailing its insurer, and exporting the filtered list as a spreadsheet. Before each
 * test the app logs in and the proposer store is emptied. Each test saves its own proposers and
 * opens the list through openList. day() builds unpadded date strings, and pickDate answers the
 * date picker that a date field opens.
 */
package com.calrodor.easylife;

import static com.calrodor.easylife.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.Manifest;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;

/** Jobs 6, 7, 12, 13 and 14: the business and renewal lists, delete, mail and export. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1200dp")
public class ProposerListTest {

    @Before
    public void logInWithNoProposers() throws Exception {
        logIn();
        clearProposers();
    }

    private static String day(LocalDate date) {
        // Unpadded day-month-year, the format ValidTill uses in these tests.
        return date.getDayOfMonth() + "-" + date.getMonthValue() + "-" + date.getYear();
    }

    /**
     * Taps the field, sets the date on the latest dialog and presses OK. The tap must open a
     * DatePickerDialog, or the cast fails.
     */
    private void pickDate(View field, LocalDate date) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so the month value is lowered by one.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void businessListSearchesByNamePolicyNumberInsurerAndDate() throws Exception {
        saveProposer(new JSONObject().put("Name", "Anil Kumar").put("InsuranceCompany", 1).put("PolicyNo", "POL-111"));
        saveProposer(new JSONObject().put("Name", "Bina Shah").put("InsuranceCompany", 2).put("PolicyNo", "POL-222"));
        saveProposer(new JSONObject().put("Name", "Chetan Rao").put("InsuranceCompany", 4).put("PolicyNo", "POL-333"));
        ProposerListActivity list = openList(false, "Anil Kumar", "Bina Shah", "Chetan Rao");

        // Each of the three keystrokes starts its own search.
        for (String keys : new String[]{"a", "an", "ani"}) type(list, R.id.searchname, keys);
        Thread.sleep(500); // every search has been answered; only the newest is shown
        expectRows(list, "Anil Kumar");
        click(list, R.id.clear);
        expectRows(list, "Anil Kumar", "Bina Shah", "Chetan Rao");
        // Part of a policy number is enough to match.
        type(list, R.id.searchpolicyno, "333");
        expectRows(list, "Chetan Rao");
        click(list, R.id.clear);
        expectRows(list, "Anil Kumar", "Bina Shah", "Chetan Rao");
        type(list, R.id.searchinsuranceco, "hdfc");
        Thread.sleep(1500); // the insurer search fetches on its own thread once typing pauses for a second
        // The insurer text matches two of the three saved insurers (1 and 4) and not 2.
        expectRows(list, "Anil Kumar", "Chetan Rao");

        click(list, R.id.clear);
        expectRows(list, "Anil Kumar", "Bina Shah", "Chetan Rao");
        pickDate(list.findViewById(R.id.fromDate), LocalDate.now().plusDays(1));
        // A from date of tomorrow leaves the list empty.
        waitFor(() -> shown(list, R.id.noproposers));
        click(list, R.id.clear);
        expectRows(list, "Anil Kumar", "Bina Shah", "Chetan Rao");

        click(list, R.id.filter);
        AlertDialog filter = latestDialog();
        // The filter dialog has its own from and to fields; the range yesterday to today keeps all
        // three rows.
        pickDate(filter.findViewById(R.id.fromDate), LocalDate.now().minusDays(1));
        pickDate(filter.findViewById(R.id.toDate), LocalDate.now());
        press(filter, DialogInterface.BUTTON_POSITIVE);
        expectRows(list, "Anil Kumar", "Bina Shah", "Chetan Rao");
    }

    @Test
    public void renewalListShowsWhatIsDueWithItsNotice() throws Exception {
        // Due three days ago, due today and due in 200 days; only the first gets a renewal notice.
        JSONObject due = saveProposer(new JSONObject().put("Name", "Due Soon").put("ValidTill", day(LocalDate.now().minusDays(3))));
        saveProposer(new JSONObject().put("Name", "Due Unnoticed").put("ValidTill", day(LocalDate.now())));
        saveProposer(new JSONObject().put("Name", "Far Away").put("ValidTill", day(LocalDate.now().plusDays(200))));
        attach("Proposer", due.getInt("Id"), "Renewal Notice", "https://files.example//images/Document/User_" + due.getInt("Id") + "/notice.png");
        // The renewal list shows the two due proposers and leaves out the one 200 days away.
        ProposerListActivity list = openList(true, "Due Soon", "Due Unnoticed");

        // The notice icon is visible when a notice exists and INVISIBLE when none does; the policy
        // copy icon is GONE.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.renewalnotice).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.policycopy).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.renewalnotice).getVisibility());
        row(list, 1).findViewById(R.id.renewalnotice).performClick();
        assertEquals(text(R.string.norenewalnotice), ShadowToast.getTextOfLatestToast());
        row(list, 0).findViewById(R.id.renewalnotice).performClick();
        // Tapping an existing notice opens WebViewActivity with the notice URL.
        Intent web = shadowOf(list).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/notice.png"));

        // Widening the to date to a year ahead brings in the far proposer.
        pickDate(list.findViewById(R.id.toDate), LocalDate.now().plusYears(1));
        expectRows(list, "Due Soon", "Due Unnoticed", "Far Away");
    }

    @Test
    public void deleteAsksThenRemovesTheProposer() throws Exception {
        saveProposer(new JSONObject().put("Name", "Gone Soon"));
        JSONObject refused = saveProposer(new JSONObject().put("Name", "Already Gone"));
        ProposerListActivity list = openList(false, "Gone Soon", "Already Gone");

        row(list, 0).findViewById(R.id.delete).performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.deletedSuccessfully), waitForToast());
        expectRows(list, "Already Gone");

        // ActionId 2 deletes this proposer on the server while the list still shows it.
        iud(new JSONObject().put("Id", refused.getInt("Id")).put("ActionId", 2), true);
        ShadowToast.reset();
        row(list, 0).findViewById(R.id.delete).performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Deleting the stale row then shows the errordeleting toast.
        assertEquals(text(R.string.errordeleting), waitForToast());
    }

    @Test
    public void mailGoesToTheInsurerAfterConfirming() throws Exception {
        saveProposer(new JSONObject().put("Name", "Mala Sen").put("InsuranceCompany", 4));
        saveProposer(new JSONObject().put("Name", "No Insurer").put("InsuranceCompany", 0));
        ProposerListActivity list = openList(false, "Mala Sen", "No Insurer");

        row(list, 1).findViewById(R.id.email).performClick();
        // A proposer with insurer 0 gets a toast and no mail dialog.
        assertEquals(text(R.string.insuranceconotfound), ShadowToast.getTextOfLatestToast());
        row(list, 0).findViewById(R.id.email).performClick();
        AlertDialog confirm = latestDialog();
        // The confirm dialog names the insurer the mail goes to.
        assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString().contains("HDFC Ergo"));
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.emailsentsuccessfully), waitForToast());
        // The mail that reached the insurer's address carries the proposer's name.
        assertTrue(mailTo("proposals@hdfcergo.example").contains("Name: Mala Sen"));
    }

    @Test
    public void exportHandsTheFilteredSpreadsheetToTheDownloadManager() throws Exception {
        saveProposer(new JSONObject().put("Name", "Export One").put("PolicyNo", "EX-1"));
        saveProposer(new JSONObject().put("Name", "Export Two").put("PolicyNo", "EX-2"));
        ProposerListActivity list = openList(false, "Export One", "Export Two");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));

        click(list, R.id.excel);
        // Without storage permission, export queues no download.
        assertEquals(0, downloads.getRequestCount());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The policy number filter narrows the export to one proposer.
        type(list, R.id.searchpolicyno, "EX-2");
        expectRows(list, "Export Two");
        click(list, R.id.excel);
        waitFor(() -> downloads.getRequestCount() == 1);

        // The queued request's URI is fetched and read as an .xls workbook.
        String url = shadowOf(downloads.getRequest(0)).getUri().toString();
        try (InputStream in = new URL(url).openStream(); HSSFWorkbook workbook = new HSSFWorkbook(in)) {
            Sheet sheet = workbook.getSheetAt(0);
            // Last row index 1 means a header row plus one data row, so only the filtered proposer
            // was exported.
            assertEquals(1, sheet.getLastRowNum());
            assertTrue(sheet.getRow(1).toString(), rowText(sheet).contains("Export Two"));
        }
    }

    /**
     * Joins the text of every cell in row 1 with '|'. getStringCellValue throws for numeric cells,
     * so every cell in that row must hold text.
     */
    private static String rowText(Sheet sheet) {
        StringBuilder text = new StringBuilder();
        sheet.getRow(1).forEach(cell -> text.append(cell.getStringCellValue()).append('|'));
        return text.toString();
    }
}
