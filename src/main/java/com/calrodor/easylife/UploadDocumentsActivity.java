/*
 * Lets the user view, add, upload and delete the document files of one proposer or one member.
 * onCreate builds a fixed list of document slots from the "from" extra and fills each slot with
 * URLs already on the server. The public entry points displayPic, uploadtoFTP and confirmDelete
 * each first record the target slot in doc_pos, and the picker result, the upload task and
 * updateAllDocs later read that slot. Picked files are appended with an empty URL. UploadFilesTask
 * stores each such file over FTPS, and updateAllDocs then sends the slot's whole comma-separated
 * URL list to the server, tagged by action as an upload (0) or a delete (2).
 */
package com.calrodor.easylife;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrodor.easylife.adapter.DocumentsAdapter;
import com.calrodor.easylife.model.Document;
import com.calrodor.easylife.model.Member;
import com.calrodor.easylife.model.Proposer;
import com.calrodor.easylife.retrofit.GetServiceInterface;
import com.calrodor.easylife.retrofit.RetrofitClient;
import com.calrodor.easylife.utils.FileUtils;
import com.calrodor.easylife.utils.Loader;
import com.calrodor.easylife.utils.URLS;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Single screen whose steps share their state through fields: doc_pos, action and filenamestosend
 * are set by one step and read by the next.
 */
public class UploadDocumentsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private DocumentsAdapter documentsAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * One entry per document slot, and its index is the doc_pos used everywhere. Each entry's
     * files list mixes server files, which have a URL, with picked files that have an empty URL.
     */
    private ArrayList<Document> documents=new ArrayList<>();
    private Loader loader;
    private TextView addmembers;
    private ImageView back;
    private Bundle arguments;
    private Proposer proposer;
    private Member member;
    /**
     * Slot that the current pick, upload or delete acts on. A new call made before an earlier one
     * completes moves later reads to the new slot.
     */
    private int doc_pos=0,file_pos=0;
    /**
     * Chooses between the proposer and member model fields for ids, attachment strings and server
     * type names.
     */
    private boolean isProposer=false;
    /**
     * Sent to the server as ActionId and also used to choose the toast text: 0 for an upload, 2
     * for a delete.
     */
    private int action=0;
    private static final int FILE_REQUEST_CODE = 0;
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int SETTINGS_REQUEST_CODE = 2;
    private TextView settings;
    /**
     * Remote file name that the upload task builds for the current file. It is reset to empty for
     * each file.
     */
    private String fileName="";
    private GetServiceInterface getServiceInterface;
    private boolean isUpload=false;
    /**
     * Passed to the adapter. The default "1" is replaced by the model's DocumentEdit value once a
     * proposer or member is loaded.
     */
    private String canEditDoc="1";
    /**
     * Comma-separated URL list built for updateAllDocs by both the upload task and confirmDelete.
     */
    String filenamestosend="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_upload_documents);
        // Any exception during setup is only printed, so the screen keeps whatever views and
        // listeners were set before it.
        try {
            settings = findViewById(R.id.settings);
            back = findViewById(R.id.back);
            addmembers = findViewById(R.id.addmembers);
            loader=new Loader(UploadDocumentsActivity.this);

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            recyclerView = findViewById(R.id.recyclerView);
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);

            DividerItemDecoration divider = new DividerItemDecoration(UploadDocumentsActivity.this, DividerItemDecoration.VERTICAL);
            recyclerView.addItemDecoration(divider);

            // Without extras or a "from" key, no adapter is attached and the list stays empty. The
            // settings button listener is still attached.
            arguments=getIntent().getExtras();
            if (arguments!=null) {
                if (arguments.containsKey("from")) {

                    // Only "ProposerListActivity", compared case-insensitively, selects the
                    // proposer. Any other "from" value loads a member.
                    if (arguments.getString("from").equalsIgnoreCase("ProposerListActivity")) {
                        isProposer=true;
                        proposer = arguments.getParcelable("proposer");
                        // Only the presence of the key matters; its value is not read.
                        if (arguments.containsKey("showmemberbutton")){
                            addmembers.setVisibility(View.VISIBLE);

                            addmembers.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent membersIntent = new Intent(UploadDocumentsActivity.this, MemberListActivity.class);
                                    membersIntent.putExtra("proposerId", proposer.id);
                                    membersIntent.putExtra("isRenewal", false);
                                    startActivity(membersIntent);
                                    // Finishing here means that backing out of the member list
                                    // does not return to this screen.
                                    finish();
                                }
                            });
                        }
                        // The order of these slots fixes their indexes. Their titles are matched
                        // literally in checkDocsUploaded, updateAllDocs and the upload task, so
                        // renaming a slot changes which server field and type it maps to.
                        documents.add(new Document("Proposal Form"));
                        documents.add(new Document("Portability Form"));
                        documents.add(new Document("Pan"));
                        documents.add(new Document("Adhar Card"));

                        canEditDoc=proposer.DocumentEdit;
                        Log.d("can edit proposer docs ",proposer.DocumentEdit);
                    } else {
                        isProposer=false;
                        member = arguments.getParcelable("member");
                        documents.add(new Document("Pan"));
                        documents.add(new Document("Adhar Card"));
                        documents.add(new Document("Medical Doc"));

                        canEditDoc=member.DocumentEdit;
                        Log.d("can edit member docs ",member.DocumentEdit+" ");

                    }

                    // A missing "isUpload" key gives false.
                    isUpload=arguments.getBoolean("isUpload");

                    documentsAdapter = new DocumentsAdapter(UploadDocumentsActivity.this, documents,isUpload,canEditDoc);

                    recyclerView.setAdapter(documentsAdapter);
                    // Adds the existing server files into the same Document objects that the
                    // adapter was just given.
                    checkDocsUploaded(isProposer);

                }
            }
            settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens this app's system settings page so storage permission can be granted
                    // by hand. The return is handled under SETTINGS_REQUEST_CODE.
                    startActivityForResult(
                            new Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + BuildConfig.APPLICATION_ID)),
                            SETTINGS_REQUEST_CODE);
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * For each slot, finds the model attachment string whose title matches (case-insensitively)
     * and expands it into files. A null attachment leaves the slot with no files.
     */
    private void checkDocsUploaded(boolean isProposer) {

        for (int i=0;i<documents.size();i++){
            if (isProposer){
                if (documents.get(i).getTitle().equalsIgnoreCase("Previous Policy Copy") && proposer.previousPolicyCopy_Attach!=null){
                    getDocs(i,proposer.previousPolicyCopy_Attach);
                }else  if (documents.get(i).getTitle().equalsIgnoreCase("Proposal Form") && proposer.proposalForm_Attach!=null){
                    getDocs(i,proposer.proposalForm_Attach);
                }
                else  if (documents.get(i).getTitle().equalsIgnoreCase("Portability Form") && proposer.portabilityForm_Attach!=null){
                    getDocs(i,proposer.portabilityForm_Attach);
                }
                else  if (documents.get(i).getTitle().equalsIgnoreCase("Pan") && proposer.pan_Attach!=null){
                    getDocs(i,proposer.pan_Attach);
                }
                else  if (documents.get(i).getTitle().equalsIgnoreCase("Adhar Card") && proposer.adharCard_Attach!=null){
                    getDocs(i,proposer.adharCard_Attach);
                }

            }else{
                if (documents.get(i).getTitle().equalsIgnoreCase("Pan") && member.pan_Attach!=null){
                    getDocs(i,member.pan_Attach);
                }
                else if (documents.get(i).getTitle().equalsIgnoreCase("Adhar Card") && member.adharCard_Attach!=null){
                    getDocs(i,member.adharCard_Attach);
                }
                else if (documents.get(i).getTitle().equalsIgnoreCase("Medical Doc") && member.medicalDoc_Attach!=null){
                    getDocs(i,member.medicalDoc_Attach);
                }
            }
        }
    }

    /**
     * Accepts any MIME type and allows several files in one pick. CATEGORY_OPENABLE limits the
     * results to URIs that can be opened as streams.
     */
    private void showFileChooser() {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(
                    Intent.createChooser(intent, getResources().getString(R.string.selectfile)),
                    FILE_REQUEST_CODE
            );
        } catch (ActivityNotFoundException ex) {
            // Reached when no app on the device can handle the get-content request.
            Toast.makeText(this, getResources().getString(R.string.nofilemanager), Toast.LENGTH_SHORT)
                    .show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A single pick arrives in getData and a multiple pick in getClipData, so both branches
        // add to documents[doc_pos] in the same way.
        switch (requestCode) {
            case FILE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    if (data.getData() != null) {
                        Uri uri = data.getData();
                        String selectedFilePath = null;
                        if (uri!=null ) {
                            try {
                                // If the path cannot be resolved, the exception is caught and
                                // selectedFilePath stays null, so the file is not added. The size
                                // is only logged.
                                selectedFilePath = FileUtils.getPath(UploadDocumentsActivity.this, uri);
                                File file = new File(selectedFilePath);
                                long length = file.length() / 1024; // Size in KB
                                Log.d("file size ",length + "   ");
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (selectedFilePath != null) {
                                // The new entry's URL is empty, and that empty URL is what marks
                                // it as not yet uploaded for UploadFilesTask. For example, picking
                                // two files appends two such entries.
                                documents.get(doc_pos).files.add(new Document.File(FileUtils.getPathName(selectedFilePath),selectedFilePath,uri,""));
                                documents.get(doc_pos).setSelected(true);
                            }
                            // The list is refreshed even when nothing was added.
                            documentsAdapter.notifyDataSetChanged();
                        }
                    }else{

                        if (data.getClipData()!=null){

                            ClipData mClipData = data.getClipData();
                            for (int i=0;i<mClipData.getItemCount();i++) {
                                ClipData.Item item = mClipData.getItemAt(i);
                                Uri uri = item.getUri();
                                String selectedFilePath = null;
                                try {
                                    selectedFilePath = FileUtils.getPath(UploadDocumentsActivity.this, uri);
                                    File file = new File(selectedFilePath);
                                    long length = file.length() / 1024; // Size in KB
                                    Log.d("file size ",length + "   ");
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (selectedFilePath != null) {
                                    documents.get(doc_pos).files.add(new Document.File(FileUtils.getPathName(selectedFilePath),selectedFilePath,uri,""));
                                    documents.get(doc_pos).setSelected(true);
                                }
                            }
                            documentsAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case SETTINGS_REQUEST_CODE:
                // Coming back from the settings page re-checks the permission and hides the
                // settings button only if it is now granted.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED) {
                    settings.setVisibility(View.GONE);
                } else {
                    settings.setVisibility(View.VISIBLE);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * When the permission is already held, the chooser opens at once. Otherwise the system prompt
     * is shown, and the chooser opens later from onRequestPermissionsResult.
     */
    private void checkPermission() {
        // Checking if permission is granted
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            settings.setVisibility(View.GONE);
            showFileChooser();
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_CODE
            );
            settings.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty grantResults array, which Android gives when the request is interrupted, is
            // handled as a denial.
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                settings.setVisibility(View.GONE);
                // Permission is granted, open the file chooser
                showFileChooser();
            } else {
                settings.setVisibility(View.VISIBLE);
            }
            return;
        }
    }
    /**
     * The slot must be stored before the permission and chooser flow, because onActivityResult
     * appends the picked files to documents[doc_pos].
     */
    public void displayPic(int doc_position) {

        doc_pos=doc_position;
        checkPermission();
    }

    /**
     * Sets the slot and upload mode, then runs the task on documents[pos]. The loader started here
     * is dismissed by the updateAllDocs callback or by the task's failure branch.
     */
    public void uploadtoFTP(int pos,ArrayList<Document.File> files) {
        try {
            doc_pos=pos;
            action=0;
            loader.startLoader();
            new UploadFilesTask().execute();
        }catch (Exception e){
            loader.dismissLoader();
            e.printStackTrace();
        }

    }

    /**
     * Maps the slot title to the server type name and posts the slot's full URL list. For a
     * proposer, "Adhar Card" becomes "Proposer Adhar Card" and "Pan" becomes "Proposer Pan". For a
     * member, "Pan" becomes "PAN". Other titles, such as "Medical Doc", are sent unchanged.
     */
    private void updateAllDocs(String docs) {
        try{
            getServiceInterface= RetrofitClient.getRetrofit().create(GetServiceInterface.class);
            String docType=documents.get(doc_pos).getTitle();
            if (isProposer){
                // contains is case-sensitive, so only titles with this exact casing are renamed.
                if (documents.get(doc_pos).getTitle().contains("Adhar")){
                    docType="Proposer Adhar Card";

                }else if (documents.get(doc_pos).getTitle().contains("Pan")){
                    docType="Proposer Pan";
                }

            }else{
                if (documents.get(doc_pos).getTitle().contains("Adhar")){
                    docType="Adhar Card";

                }else if (documents.get(doc_pos).getTitle().contains("Pan")){
                    docType="PAN";
                }
            }
            HashMap<String, String> map = new HashMap<>();

            JSONObject obj = new JSONObject();
            obj.put("ActionId",action);
            // Id is always the proposer id, taken from member.proposerId for a member. CatId
            // identifies the proposer or the member itself.
            obj.put("Id",isProposer?proposer.id:member.proposerId);
            obj.put("CatId", isProposer?proposer.id:member.id);
            obj.put("CatName", isProposer?"Proposer":"Member");
            obj.put("Title", "");
            // Carries every URL still in the slot, not only the file that changed, which is why a
            // delete sends the remaining URLs.
            obj.put("ImageUrl", docs);
            obj.put("Type", docType);
            obj.put("Year", 0);
            obj.put("Month", "");

            // The whole JSON object travels as a single string under the one form key.
            map.put("FilterParameter", obj.toString());

            // Retrofit runs the call asynchronously and, on Android, delivers the callback on the
            // main thread, so the toasts and adapter refresh below are done there.
            getServiceInterface.updateAllDocuments(map).enqueue(new Callback<Object> () {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {

                    // Dismissed first so that every response, successful or not, ends the loader.
                    loader.dismissLoader();
                    try {
                        // Only status 200 with a non-null body counts as success. Any other
                        // response shows an error toast for the current action.
                        if (response.body() != null && response.code() == 200) {
                            if (action==2){
                                Toast toast=Toast.makeText(UploadDocumentsActivity.this, getResources().getString(R.string.deletedSuccessfully), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                            else{
                                Toast toast=Toast.makeText(UploadDocumentsActivity.this, getResources().getString(R.string.uploaded), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                            documentsAdapter.notifyDataSetChanged();
                        } else{

                            if (action==2){
                                Toast toast=Toast.makeText(UploadDocumentsActivity.this, getResources().getString(R.string.errordeleting), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                            else{
                                Toast toast=Toast.makeText(UploadDocumentsActivity.this, getResources().getString(R.string.erroruploading), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    loader.dismissLoader();

                }
            });
        }catch (Exception e){
            loader.dismissLoader();
            e.printStackTrace();
        }
    }

    public void confirmDelete(Document.File file, int doc_pos) {
        // Cleared before the dialog so the list holds only the URLs that remain after this delete.
        filenamestosend="";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.cofirmdelete));
        builder.setMessage(getResources().getString(R.string.areyousuretodeletefile));

        // add the buttons
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                action=2;
                // Copies the parameter into the field, because updateAllDocs reads the field to
                // pick the slot's title.
                UploadDocumentsActivity.this.doc_pos=doc_pos;
                // The file is removed locally first so that the loop below lists what remains.
                documents.get(doc_pos).files.remove(file);
                // Send the remaining file urls to the server
                for (int j=0;j<documents.get(doc_pos).files.size();j++){
                    // Each URL is followed by a comma, so remaining URLs a and b give "a,b,".
                    // getDocs skips the empty last piece when the list is read back.
                    filenamestosend=filenamestosend+documents.get(doc_pos).files.get(j).getUrl()+",";
                }
                Log.d("After deleting ",documents.get(doc_pos).files.size() + " "+ filenamestosend );
                updateAllDocs(filenamestosend);


            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });

        AlertDialog dialog = builder.create();
        // The dialog can only be closed by one of its two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Runs on a background thread. For each file in documents[doc_pos] with an empty URL, it opens
     * a new FTPS session, stores the file and gives it its server URL. Files that already have a
     * URL are carried over as they are. After the last file, the URL list is sent only if every
     * file now has a URL.
     */
    class UploadFilesTask extends AsyncTask<Document.File, Void, Boolean> {

        String ftpServerAddress = "ftp-host.example";
        String userName = "FTP_USERNAME";
        String password = "FTP_PASSWORD";
        /**
         * Local path of the file currently being uploaded.
         */
        String path="";


        @Override

        protected Boolean doInBackground(Document.File... files) {

            // explicit FTPS, checked against the platform's trusted certificates and the host name
            FTPSClient con = new FTPSClient();
            con.setTrustManager(null);
            con.setEndpointCheckingEnabled(true);
            boolean outcome=false;
            // The size is read again on each pass. The final block runs when i reaches the last
            // index.
            for (int i=0;i<documents.get(doc_pos).files.size();i++) {

                if (documents.get(doc_pos).files.get(i).getUrl().trim().equals("")) {

                    try {
                        path = documents.get(doc_pos).files.get(i).getFilepath();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FileInputStream inputStream = null;
                    try {
                        fileName = "";
                        // Each file gets its own connect and login, and the session is closed
                        // again in the finally block.
                        con.connect(ftpServerAddress, 2112);
                        outcome = con.login(userName, password);
                        // Under RFC 4217, PBSZ 0 must come before PROT P, and PROT P makes the
                        // data channel encrypted as well as the control channel.
                        con.execPBSZ(0);
                        con.execPROT("P");
                        con.setBufferSize(1024 * 1000);
                        int id=isProposer?proposer.id:member.proposerId;
                        con.setFileType(FTP.BINARY_FILE_TYPE);
                        // Files of a member go into their proposer's folder, because id is the
                        // proposer id in both cases.
                        con.changeWorkingDirectory("www/Images/Document/User_"+id);

                        File myFile = new File(path);

                        int uId=isProposer?proposer.id:member.id;
                        // The millisecond timestamp keeps names from separate uploads distinct.
                        String time = String.valueOf(System.currentTimeMillis());


                        if (!documents.get(doc_pos).files.get(i).getFilename().trim().equals("")) {
                            String title = documents.get(doc_pos).title.replaceAll(" ", "");

                            if (isProposer){
                                if (documents.get(doc_pos).title.contains("Adhar")){
                                    title="ProposerAdharCard";

                                }else if (documents.get(doc_pos).title.contains("Pan")){
                                    title="ProposerPan";
                                }

                            }
                            String picked = documents.get(doc_pos).files.get(i).getFilename();
                            // For a member with id 7, slot "Medical Doc" and picked file
                            // "report.pdf", the name is "User_7_<millis>-MedicalDoc.pdf". A picked
                            // name with no dot gives no extension. A proposer's Adhar slot uses
                            // "ProposerAdharCard".
                            fileName = "User_" + uId + "_" + time + "-"+title +(picked.lastIndexOf(".") < 0 ? "" : picked.substring(picked.lastIndexOf(".")));
                        }


                        inputStream =new FileInputStream(myFile);

                        // Passive mode makes the client open the data connection. It has to be set
                        // before the transfer.
                        con.enterLocalPassiveMode();

                        outcome = con.storeFile(fileName, inputStream);

                        // Success requires both a true result from storeFile and a 2xx reply code.
                        if(!outcome || !FTPReply.isPositiveCompletion(con.getReplyCode()))
                        {
                            System.err.println("FTP server refused the file.");
                        } else {
                            // only a stored file gets its URL, so a failed one is not sent as uploaded
                            documents.get(doc_pos).files.get(i).setUrlToUpload(URLS.imageUrl() + "User_" +id+"/"+ fileName);
                            // Clearing the local name, path and URI below makes the entry look the
                            // same as a file that came from the server.
                            documents.get(doc_pos).files.get(i).setUrl(URLS.imageUrl() + "User_" +id+"/"+ fileName);

                            documents.get(doc_pos).files.get(i).setFilename("");
                            documents.get(doc_pos).files.get(i).setFilepath("");
                            documents.get(doc_pos).files.get(i).setUri(null);
                        }

                        con.disconnect();
                        inputStream.close();
                        onResponsed1(1,1,"ok");
                    } catch (FTPConnectionClosedException ex) {
                        ex.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            if (inputStream != null) inputStream.close();
                            con.disconnect();
                        } catch (FTPConnectionClosedException ex) {
                            ex.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    // A file that is already on the server contributes its existing URL unchanged.
                    documents.get(doc_pos).files.get(i).setUrlToUpload(documents.get(doc_pos).files.get(i).getUrl());
                }

                // After the last file, send the full comma separated list of urls
                if (documents.get(doc_pos).files.size()>0 && i==(documents.get(doc_pos).files.size() - 1)){

                    filenamestosend="";
                    boolean stored = true;
                    for (int j=0;j<documents.get(doc_pos).files.size();j++){
                        // Unlike confirmDelete, no comma follows the last URL, so three files give
                        // "u1,u2,u3".
                        final String comma = (j == documents.get(doc_pos).files.size() - 1) ? "" : ",";
                        filenamestosend=filenamestosend+documents.get(doc_pos).files.get(j).getUrlToUpload()+comma;
                        // A single file left with an empty URL blocks the server update for the
                        // whole slot.
                        if (documents.get(doc_pos).files.get(j).getUrl().trim().equals("")) stored = false;

                    }
                    if (stored) {
                        // Called from the background thread. Retrofit's enqueue accepts this and
                        // still delivers its callback on the main thread.
                        updateAllDocs(filenamestosend);
                    } else {
                        // a file that was not stored is kept to try again, and nothing is sent
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loader.dismissLoader();
                                Toast toast=Toast.makeText(UploadDocumentsActivity.this, getResources().getString(R.string.erroruploading), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                documentsAdapter.notifyDataSetChanged();
                            }
                        });
                    }


                }

            }

            return outcome;
        }

        protected void onResponsed1(int s1,int s2,String status){

        }
    }

    /**
     * Splits a comma-separated attachment string into file entries that have only a URL, so they
     * count as already uploaded. Blank pieces and the literal "null" are skipped. For example,
     * "a.jpg,,null,b.jpg," adds only a.jpg and b.jpg, because split also drops trailing empty
     * strings.
     */
    private void getDocs(int pos,String url) {

        if (!url.equals("")) {
            if (url.trim().split(",").length>0){
                for (int i=0;i<url.trim().split(",").length;i++){
                    if (url.split(",")[i]!=null && !url.split(",")[i].trim().equals("") && !url.split(",")[i].trim().equals("null")){
                        Log.d("file url is ",url.split(",")[i].toString());
                        documents.get(pos).files.add(new Document.File("", "", null, url.split(",")[i]));
                    }
                }
            }
        }
    }
}
