/*
 * Downloads a PDF from the URL in the "url" extra into one fixed file on external storage, then
 * hands it to another app through a FileProvider content URI. The download and the launch run on a
 * background thread, and views and toasts are touched through runOnUiThread. The screen finishes
 * once the viewer starts or when the download yields no file.
 */
package com.calrodor.easylife;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PdfViewActivity extends AppCompatActivity {
/**
 * A missing "url" key leaves this null, so creating the URL throws in downloadFile, which returns
 * null and the error toast is shown.
 */
private String download_file_url="";
/**
 * Every download writes to the same name, overwriting the previous PDF.
 */
private final  String PDFNAME="easylife.pdf";
private Bundle intentExtras;
private LinearLayout linearprogress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        linearprogress = findViewById(R.id.linearprogress);
        intentExtras = getIntent().getExtras();
        if(intentExtras !=null){
            download_file_url = intentExtras.getString("url");
            downloadAndOpenPDF();
        }
    }

    void downloadAndOpenPDF() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                File pdf = downloadFile(download_file_url);
                // downloadFile returns null on any exception, so this one check covers connection,
                // storage and stream errors alike.
                if (pdf == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(PdfViewActivity.this, getResources().getString(R.string.erroroccurres), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            finish();
                        }
                    });
                    return;
                }
                // getUriForFile throws unless the authority matches a provider declared as the
                // package name plus ".provider" and the file lies under a path that provider
                // exposes.
                Uri path = FileProvider.getUriForFile(PdfViewActivity.this, getApplicationContext().getPackageName() + ".provider", pdf);

                try {
                    Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
                    pdfOpenintent.setDataAndType(path, "application/pdf");
                    // The read grant lets the receiving viewer open the content URI without
                    // storage permission of its own.
                    pdfOpenintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(pdfOpenintent);
                    finish();
                }

                catch (ActivityNotFoundException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(PdfViewActivity.this, "DF Reader application is not installed in your device", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
            }
        }).start();


    }

    /**
     * Returns the written file, or null on any exception; the progress panel is shown only once
     * the connection and output file have been opened.
     */
    File downloadFile(String fileUrl) {
        File file = null;
        try {
            URL url = new URL(fileUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);
            urlConnection.connect();

            File SDCardRoot = Environment.getExternalStorageDirectory();
            file = new File(SDCardRoot, PDFNAME);

            FileOutputStream fileOutput = new FileOutputStream(file);
            InputStream inputStream = urlConnection.getInputStream();
            // views may only be touched on the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    linearprogress.setVisibility(View.VISIBLE);
                }
            });
            byte[] buffer = new byte[1024 * 1024];

            int bufferLength = 0;

            // read returns -1 at end of stream, which ends the loop; each pass copies up to 1 MiB
            // into the file.
            while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
                fileOutput.write(buffer, 0, bufferLength);
            }

            fileOutput.close();

        } catch (Exception e) {
            e.printStackTrace();
            // a failed or partial download gives no file
            file = null;
        }

        return file;

    }
}
