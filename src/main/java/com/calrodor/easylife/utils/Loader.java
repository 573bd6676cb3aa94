package com.calrodor.easylife.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.calrodor.easylife.R;

/**
 * Modal progress indicator shown while a request runs; dismissing one that is not showing does
 * nothing.
 */
public class Loader {
    private ProgressDialog progressDialog;

    public Loader(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.pleasewait));
        progressDialog.setCancelable(false);
    }

    public void startLoader() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissLoader() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
