/*
 * Robolectric tests drive the document upload screen the way a user reaches it: from the business
 * list, from a member's row, and read-only from the proposer's details. They check what the
 * galleries show and what the server stores. Before each test the app is logged in, the proposer
 * store is emptied and one proposer is saved; its Id is reused to build expected upload paths and
 * to attach a member. Helpers find a category row by its title, answer the file chooser with a
 * file URI, and tap upload, asserting the toast that follows. attached() then reads the stored
 * attachment field back from a fresh fetch of the first proposer.
 */
package com.calrodor.easylife;

import static com.calrodor.easylife.AppDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Jobs 19, 20 and 21: upload documents over FTP, delete them, and view them read-only. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1200dp")
public class DocumentTest {
    /**
     * Id the server returned for the proposer saved before each test. It forms the User_<id>
     * folder in expected upload URLs and is the ProposerId given to the member.
     */
    private int proposerId;

    @Before
    public void logInWithOneProposer() throws Exception {
        // a device creates Picasso's provider from the manifest
        Robolectric.setupContentProvider(PicassoProvider.class);
        logIn();
        clearProposers();
        // Clearing first leaves this proposer as the only one, so row 0 of the list and
        // proposers().getJSONObject(0) both refer to it.
        proposerId = saveProposer(new JSONObject().put("Name", "Farah Khan")).getInt("Id");
    }

    /**
     * Opens the business list (false means not renewal) expecting exactly the one proposer, and
     * taps its upload icon. Returns the UploadDocumentsActivity that the tap started. Each call
     * builds a fresh screen, so tests use it to see what the server returns rather than what an
     * earlier screen still holds.
     */
    private UploadDocumentsActivity openFromList() {
        ProposerListActivity list = openList(false, "Farah Khan");
        row(list, 0).findViewById(R.id.upload).performClick();
        return next(list, UploadDocumentsActivity.class);
    }

    /**
     * Searches only the children the category list has laid out and returns the first whose title
     * equals the given text exactly. If none matches, the test fails.
     */
    private static View category(Activity screen, String title) {
        RecyclerView categories = screen.findViewById(R.id.recyclerView);
        // Called for its effect only; the returned titles are discarded.
        rows(categories, R.id.title);
        for (int i = 0; i < categories.getChildCount(); i++) {
            if (((TextView) categories.getChildAt(i).findViewById(R.id.title)).getText().toString().equals(title)) {
                return categories.getChildAt(i);
            }
        }
        throw new AssertionError("no category " + title);
    }

    /**
     * The gallery is the inner list with the lower-case id recyclerview inside the category row.
     * layOut runs before the list is returned, so callers count its children after the latest pick
     * or delete has been laid out.
     */
    private static RecyclerView gallery(Activity screen, String title) {
        RecyclerView gallery = category(screen, title).findViewById(R.id.recyclerview);
        layOut();
        return gallery;
    }

    /**
     * Writes the content as UTF-8 into the app's files directory, replacing any file of the same
     * name. The same string is later compared byte for byte with what the server serves back.
     */
    private static File file(String name, String content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    /** Select file, then answer the chooser as a file manager does. */
    private static void pick(Activity screen, String title, File file) {
        // Select must start a chooser for result. The action is asserted before any reply, so a
        // screen that started something else fails here.
        category(screen, title).findViewById(R.id.selectfile).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Replies with RESULT_OK and a single file URI as the data. This is the one-file form of
        // the answer; the multi-pick test sends ClipData instead.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static void upload(Activity screen, String title) {
        // Cleared so that the toast checked below can only come from this tap.
        ShadowToast.reset();
        category(screen, title).findViewById(R.id.upload).performClick();
        assertEquals(text(R.string.uploaded), waitForToast());
    }

    private String attached(String field) throws Exception {
        // optString yields "" when the field is absent, which the failed-upload check relies on.
        return proposers().getJSONObject(0).optString(field);
    }

    private static List<String> titles(Activity screen) {
        // Category titles in the order the screen lists them.
        return rows(screen.findViewById(R.id.recyclerView), R.id.title);
    }

    @Test
    public void proposerFilesAreUploadedOverFtpAndShownAgain() throws Exception {
        UploadDocumentsActivity screen = openFromList();
        // A proposer gets these four categories in exactly this order.
        assertEquals(List.of("Proposal Form", "Portability Form", "Pan", "Adhar Card"), titles(screen));
        // Storage permission has not been granted yet, so select shows the settings view. What it
        // starts for result is not the chooser.
        category(screen, "Pan").findViewById(R.id.selectfile).performClick();
        assertTrue(shown(screen, R.id.settings));
        assertNotEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());

        // Granted only after the denied path has been checked; every later pick goes through the
        // chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pick(screen, "Proposal Form", file("proposal.pdf", "%PDF-1.4 proposal form"));
        // A picked but not yet uploaded file already appears as one gallery item.
        assertEquals(1, gallery(screen, "Proposal Form").getChildCount());
        upload(screen, "Proposal Form");
        String url = attached("ProposalForm_Attach");
        // The URL must sit under the proposer's folder with a User_<id>_ prefix. With Id 7, for
        // example, it starts .../User_7/User_7_ and ends -ProposalForm.pdf.
        assertTrue(url, url.startsWith(URLS_DOCUMENTS + "User_" + proposerId + "/User_" + proposerId + "_"));
        assertTrue(url.endsWith("-ProposalForm.pdf"));
        // Reading the stored URL back proves the server kept the file's bytes unchanged.
        try (InputStream served = new URL(url).openStream()) {
            assertArrayEquals("%PDF-1.4 proposal form".getBytes("UTF-8"), served.readAllBytes());
        }

        pick(screen, "Pan", file("pan.png", "a scanned pan card"));
        upload(screen, "Pan");
        // The Pan category is stored under ProposerPan_Attach with a -ProposerPan suffix; the
        // field name differs from the shown title.
        assertTrue(attached("ProposerPan_Attach").endsWith("-ProposerPan.png"));

        // a picked file that is gone by the upload is not stored, so nothing is sent as uploaded
        File gone = file("gone.pdf", "%PDF-1.4 gone");
        pick(screen, "Portability Form", gone);
        // Deleted after the pick but before the upload, so the screen still lists it.
        gone.delete();
        ShadowToast.reset();
        category(screen, "Portability Form").findViewById(R.id.upload).performClick();
        assertEquals(text(R.string.erroruploading), waitForToast());
        // The failed upload leaves the field absent or empty.
        assertEquals("", attached("PortabilityForm_Attach"));

        UploadDocumentsActivity reopened = openFromList();
        // A fresh screen shows the earlier upload from the server.
        assertEquals(1, gallery(reopened, "Proposal Form").getChildCount());
        pick(reopened, "Proposal Form", file("page2.pdf", "%PDF-1.4 page two"));
        upload(reopened, "Proposal Form");
        // A second upload to the same category is appended as a comma-separated entry, and the
        // first URL stays first.
        String[] both = attached("ProposalForm_Attach").split(",");
        assertEquals(2, both.length);
        assertEquals(url, both[0]);
    }

    @Test
    public void deleteAsksForAnUploadedFileAndDropsAPickedOneAtOnce() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UploadDocumentsActivity screen = openFromList();
        pick(screen, "Adhar Card", file("front.png", "front"));
        upload(screen, "Adhar Card");
        pick(screen, "Adhar Card", file("back.png", "back"));
        upload(screen, "Adhar Card");
        // Two uploads leave two comma-separated URLs; index 1 is the second file.
        String[] uploaded = attached("ProposerAdharCard_Attach").split(",");

        UploadDocumentsActivity reopened = openFromList();
        // two files picked at once, one of which cannot be read: the other is added
        category(reopened, "Adhar Card").findViewById(R.id.selectfile).performClick();
        // newRawUri with a null label makes a ClipData whose first item is a readable file URI.
        ClipData two = ClipData.newRawUri(null, Uri.fromFile(file("extra.png", "extra")));
        // A content URI that no provider answers, so this item cannot be read.
        two.addItem(new ClipData.Item(Uri.parse("content://nowhere/unreadable.png")));
        Intent picked = new Intent();
        picked.setClipData(two);
        shadowOf(reopened).receiveResult(shadowOf(reopened).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        RecyclerView gallery = gallery(reopened, "Adhar Card");
        // The two uploaded files plus the one readable pick make 3; the unreadable item adds
        // nothing.
        assertEquals(3, gallery.getChildCount());
        gallery.getChildAt(2).findViewById(R.id.ivGallery).performClick();
        // Tapping the image of a picked but not yet uploaded item shows the nodocumentfound toast
        // instead of opening it.
        assertEquals(text(R.string.nodocumentfound), ShadowToast.getTextOfLatestToast());
        ShadowDialog.reset();
        gallery.getChildAt(2).findViewById(R.id.ivdelete).performClick();
        // Deleting an item that was never uploaded opens no dialog; the item is removed at once,
        // leaving 2.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(2, gallery(reopened, "Adhar Card").getChildCount());

        gallery(reopened, "Adhar Card").getChildAt(0).findViewById(R.id.ivdelete).performClick();
        // An uploaded item asks before deleting, and the positive button confirms.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.deletedSuccessfully), waitForToast());
        // Only the second URL remains in the stored field, so the server-side list lost exactly
        // the deleted entry.
        assertEquals(uploaded[1], attached("ProposerAdharCard_Attach"));
        assertEquals(1, gallery(reopened, "Adhar Card").getChildCount());
    }

    @Test
    public void memberDocumentsAreViewedReadOnlyFromTheDetails() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // ActionId 0 with Id 0 inserts a new member for the proposer, in the same way as
        // MemberTest's saveMember.
        iud(new JSONObject().put("ActionId", 0).put("Id", 0).put("Name", "Zoya Khan").put("Relation", "Daughter").put("ProposerId", proposerId), false);
        // Starts the member list directly with the proposerId extra instead of going through the
        // proposer list.
        MemberListActivity members = start(MemberListActivity.class, new Intent().putExtra("proposerId", proposerId));
        expectRows(members, "Zoya Khan ( Daughter )");
        row(members, 0).findViewById(R.id.upload).performClick();
        UploadDocumentsActivity screen = next(members, UploadDocumentsActivity.class);
        // A member gets three categories, different from a proposer's four.
        assertEquals(List.of("Pan", "Adhar Card", "Medical Doc"), titles(screen));
        pick(screen, "Pan", file("zoya-pan.png", "zoya's pan"));
        upload(screen, "Pan");
        pick(screen, "Medical Doc", file("report.pdf", "%PDF-1.4 report"));
        upload(screen, "Medical Doc");

        ProposerListActivity list = openList(false, "Farah Khan");
        row(list, 0).performClick();
        DetailsActivity details = next(list, DetailsActivity.class);
        expectRows(details, "Zoya Khan");
        row(details, 0).findViewById(R.id.viewdocuments).performClick();
        UploadDocumentsActivity view = next(details, UploadDocumentsActivity.class);

        // Collects the visibility of each category's select control and action bar.
        List<Integer> controls = new ArrayList<>();
        for (String title : titles(view)) {
            controls.add(category(view, title).findViewById(R.id.selectfile).getVisibility());
            controls.add(category(view, title).findViewById(R.id.linearlayout_action).getVisibility());
        }
        // No control may be VISIBLE; GONE and INVISIBLE both pass.
        assertFalse(controls.contains(View.VISIBLE));
        // Uploaded items offer no delete icon in view mode.
        assertEquals(View.GONE, gallery(view, "Pan").getChildAt(0).findViewById(R.id.ivdelete).getVisibility());

        gallery(view, "Pan").getChildAt(0).findViewById(R.id.ivGallery).performClick();
        // An image opens WebViewActivity with the stored URL as its url extra.
        assertTrue(next(view, WebViewActivity.class).getIntent().getStringExtra("url").endsWith("-Pan.png"));
        gallery(view, "Medical Doc").getChildAt(0).findViewById(R.id.ivGallery).performClick();
        // A PDF opens PdfViewActivity, which starts a further activity of its own; waitFor polls
        // until it has.
        PdfViewActivity pdf = next(view, PdfViewActivity.class);
        waitFor(() -> shadowOf(pdf).getNextStartedActivity() != null);
        assertTrue(members(proposerId).getJSONObject(0).getString("MedicalDoc_Attach").endsWith("-MedicalDoc.pdf"));

        // a record whose documents may not be edited gets no select control in upload mode either
        iud(new JSONObject().put("ActionId", 1).put("Id", proposerId).put("DocumentEdit", "0"), true);
        // With DocumentEdit set to "0" through ActionId 1, even the upload path hides select.
        assertEquals(View.GONE, category(openFromList(), "Pan").findViewById(R.id.selectfile).getVisibility());
    }

    /**
     * Expected prefix of every upload URL, doubled slash included; a URL that collapsed it would
     * fail the startsWith check.
     */
    private static final String URLS_DOCUMENTS = "https://files.example//images/Document/";
}
