/*
 * Holds a message and a cancelable flag. On the first show it builds one HJTProgressDialog for the
 * activity set at that moment and reuses it afterwards. show does nothing while the message is
 * null or empty, and it ignores its FragmentManager and tag arguments.
 */
package com.calrezo.view;

import android.app.Activity;
import android.app.FragmentManager;

public class ProgressDialogHelper {

    private String message;
    private boolean cancelable = false;


    private HJTProgressDialog progressDialog = null;
    private Activity activity = null;


    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Same as dismissDialog; the dialog instance is kept so a later show reuses it.
     */
    public void hide() {
        dismissDialog();
    }

    public void setMessage(String message) {
        this.message = message;
    }


    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }


    public void show(FragmentManager fragmentManager, String tag) {
        if (this.message == null || message.isEmpty())
            return;
        if (progressDialog == null) {
            progressDialog = new HJTProgressDialog(activity);
        }
        progressDialog.setOutsideCancelable(cancelable);
        progressDialog.setMessage(message);
        progressDialog.show();

    }
}
