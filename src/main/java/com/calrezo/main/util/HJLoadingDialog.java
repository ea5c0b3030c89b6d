/*
 * A modal loading spinner. Each constructor passes its arguments to the matching HJBaseDialog
 * constructor and then calls initLoadingView, which shows the dialog right away. Creating an
 * instance is therefore enough to put a progress bar on screen.
 */
package com.calrezo.main.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ProgressBar;

import com.calrezo.main.R;
import com.calrezo.tools.HJBaseDialog;

public class HJLoadingDialog extends HJBaseDialog {


    public HJLoadingDialog(Context context) {
        super(context);
        initLoadingView(context);
    }

    public HJLoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        initLoadingView(context);
    }

    protected HJLoadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initLoadingView(context);
    }

    private void initLoadingView(Context context) {
        // Any failure while looking up or recolouring the divider is printed and ignored, so the
        // spinner still appears.
        try {
            // Look up the system title divider by name and make it transparent
            Resources r = context.getResources();
            int viewId = r.getIdentifier("android:id/titleDivider", null, null);
            View view = this.findViewById(viewId);
            if (view != null) {
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // The dialog is shown before its content is set. With a transparent window background,
        // only the ProgressBar and its circular drawable are visible.
        show();
        ProgressBar pb = new ProgressBar(context);
        pb.setIndeterminateDrawable(ContextCompat.getDrawable(context,
                R.drawable.progressbar_circle));
        setContentView(pb);
        // Touching outside the bar does not close it, so the owner must dismiss it when loading
        // ends.
        setCanceledOnTouchOutside(false);
    }
}
