package com.calrodor.easylife.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calrodor.easylife.PdfViewActivity;

public class PDFTools {

    /**
     * PdfViewActivity downloads the file at the uri and hands it on to a PDF viewer.
     */
    public static void openPDF(Context context, Uri uri) {
        Intent intent = new Intent(context, PdfViewActivity.class);
        intent.putExtra("url", uri.toString());
        context.startActivity(intent);
    }
}
