/*
 * Robolectric tests on a fixed 411 by 1200 dp screen. They cover the proposer list's policy copy
 * link, the details screen with its insured members, and the remarks screens. Before each test the
 * associate logs in, every proposer on the stub server is deleted and one proposer is saved, so
 * each list holds exactly one row. Tests change server data through AppDriver's helpers, then
 * reopen or reload a screen to see the change.
 */
package com.calrodor.easylife;

import static com.calrodor.easylife.AppDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

/** Jobs 8, 9 and 10: policy copy links, the proposer's details with its members, and remarks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1200dp")
public class DetailsTest {
    /**
     * This is the saved proposer as the server returned it. Its Id ties attachments and members to
     * it.
     */
    private JSONObject proposer;

    @Before
    public void logInWithOneProposer() throws Exception {
        logIn();
        clearProposers();
        // InsuranceCompany is sent as an id, and the details screen later shows the company name
        // for it. ValidTill is in day-month-year form and is shown back unchanged.
        proposer = saveProposer(new JSONObject().put("Name", "Ritu Malhotra").put("Mobile", "9822222222")
                .put("InsuranceCompany", 1).put("PolicyType", "Life").put("Net_Premium", "2500").put("ValidTill", "1-4-2031"));
    }

    private String shownText(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void policyCopyLinkOpensThePdfOrThePage() throws Exception {
        ProposerListActivity list = openList(false, "Ritu Malhotra");
        // With no copy attached, the link is invisible but still takes clicks, and a click only
        // toasts that no policy copy exists.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.policycopy).getVisibility());
        row(list, 0).findViewById(R.id.policycopy).performClick();
        assertEquals(text(R.string.nopolicycopy), ShadowToast.getTextOfLatestToast());

        // a copy that cannot be downloaded says so and opens no viewer
        int id = proposer.getInt("Id");
        // This url names a file the stub host has not been given. The list still opens the PDF
        // viewer, which toasts an error and starts nothing further.
        attach("Proposer", id, "Policy Copy", "https://files.example//images/Document/User_" + id + "/missing.pdf");
        // The list is reopened after each attach so that it fetches the attachment just made.
        list = openList(false, "Ritu Malhotra");
        row(list, 0).findViewById(R.id.policycopy).performClick();
        PdfViewActivity failed = next(list, PdfViewActivity.class);
        waitFor(() -> text(R.string.erroroccurres).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(failed).getNextStartedActivity());

        // the insurer's side puts the policy copy on the file host and attaches it
        byte[] pdf = "%PDF-1.4 policy copy".getBytes("UTF-8");
        // Writing the bytes into the stub's file folder for this proposer lets the attached url
        // download.
        Path folder = Paths.get("target/stub/files/www/Images/Document/User_" + id);
        Files.write(folder.resolve("policy.pdf"), pdf);
        attach("Proposer", id, "Policy Copy", "https://files.example//images/Document/User_" + id + "/policy.pdf");
        list = openList(false, "Ritu Malhotra");
        row(list, 0).findViewById(R.id.policycopy).performClick();
        PdfViewActivity viewer = next(list, PdfViewActivity.class);
        Intent[] handedOn = new Intent[1];
        // The viewer hands the file on as a view intent for application/pdf. The intent carries a
        // content uri from the provider authority and a read grant. The bytes saved to
        // easylife.pdf in external storage must equal the ones written.
        waitFor(() -> (handedOn[0] = shadowOf(viewer).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, handedOn[0].getAction());
        assertEquals("application/pdf", handedOn[0].getType());
        assertEquals("com.example.easylife.provider", handedOn[0].getData().getAuthority());
        assertTrue((handedOn[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(pdf, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "easylife.pdf").toPath()));

        // A .png copy skips the PDF viewer and opens in WebViewActivity with the copy's url.
        attach("Proposer", id, "Policy Copy", "https://files.example//images/Document/User_" + id + "/policy.png");
        list = openList(false, "Ritu Malhotra");
        row(list, 0).findViewById(R.id.policycopy).performClick();
        assertTrue(next(list, WebViewActivity.class).getIntent().getStringExtra("url").endsWith("/policy.png"));
    }

    @Test
    public void rowOpensTheDetailsWithTheInsuredMembers() throws Exception {
        // With proposer false, iud saves a member through the member form, linked by ProposerId.
        // It is saved before the list opens, so the details screen shows it on first load.
        iud(new JSONObject().put("ActionId", 0).put("Id", 0).put("Name", "Arjun Malhotra").put("Relation", "Son")
                .put("ProposerId", proposer.getInt("Id")), false);
        ProposerListActivity list = openList(false, "Ritu Malhotra");
        row(list, 0).performClick();
        DetailsActivity details = next(list, DetailsActivity.class);
        assertEquals("Ritu Malhotra", shownText(details, R.id.name));
        assertEquals("9822222222", shownText(details, R.id.mobile));
        assertEquals("HDFC Life Insurance", shownText(details, R.id.insurancecompany));
        assertEquals("Life", shownText(details, R.id.policytype));
        // The premium sent as the text 2500 is shown as 2500.0.
        assertEquals("2500.0", shownText(details, R.id.netpremium));
        assertEquals("1-4-2031", shownText(details, R.id.validtill));
        expectRows(details, "Arjun Malhotra");
        assertEquals("Son", rows(details.findViewById(R.id.recyclerView), R.id.relation).get(0));

        // a member added in the member screen shows on return
        click(details, R.id.addmembers);
        // The member screen is only recorded, not run. The member is added on the server, and a
        // cancelled result is returned. The details screen must still reload, showing both
        // members.
        Intent members = shadowOf(details).getNextStartedActivity();
        iud(new JSONObject().put("ActionId", 0).put("Id", 0).put("Name", "Isha Malhotra").put("Relation", "Daughter")
                .put("ProposerId", proposer.getInt("Id")), false);
        shadowOf(details).receiveResult(members, android.app.Activity.RESULT_CANCELED, null);
        expectRows(details, "Arjun Malhotra", "Isha Malhotra");
    }

    @Test
    public void remarksAreSubmittedAndListed() throws Exception {
        ProposerListActivity list = openList(false, "Ritu Malhotra");
        row(list, 0).performClick();
        DetailsActivity details = next(list, DetailsActivity.class);
        // An empty remark only raises a toast. After a real remark is accepted, the field is
        // cleared.
        click(details, R.id.submit);
        assertEquals(text(R.string.remarkempty), ShadowToast.getTextOfLatestToast());
        type(details, R.id.remark, "Medical report awaited");
        click(details, R.id.submit);
        waitFor(() -> text(R.string.remarksubmitted).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", shownText(details, R.id.remark));

        click(details, R.id.viewremarks);
        ViewRemarksActivity remarks = next(details, ViewRemarksActivity.class);
        RecyclerView shown = remarks.findViewById(R.id.recyclerView);
        // The remarks list loads from the server, so the test polls until the one submitted remark
        // shows.
        waitFor(() -> rows(shown, R.id.remark).equals(List.of("Medical report awaited")));
        assertEquals("Associate", rows(shown, R.id.enteredby).get(0));
        // The date cell begins with today's date in dd/MM/yyyy form, and startsWith allows text
        // after it.
        assertTrue(rows(shown, R.id.date).get(0).startsWith(LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))));
    }
}
