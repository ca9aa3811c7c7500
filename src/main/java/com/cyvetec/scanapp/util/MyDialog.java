/*
 * Wraps one ProgressDialog that shows the please_wait message. Because it is not cancelable, a
 * back press does not close it; only dismiss does, and dismiss checks isShowing first, so calling
 * it on a dialog that is already closed or was never shown does nothing.
 */
package com.cyvetec.scanapp.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.cyvetec.scanapp.R;

/**
 * @desc
 * The progress dialog shown while a request runs
 * */
public class MyDialog {
    private ProgressDialog progressDialog;

    public MyDialog(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        progressDialog.setCancelable(false);
    }

    public void show() {
        progressDialog.show();
    }

    public void dismiss() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
