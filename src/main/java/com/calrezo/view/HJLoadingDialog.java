/*
 * A dialog that displays itself as soon as it is constructed, with a transparent window and an
 * indeterminate circular ProgressBar as its only content. Each constructor runs initLoading, so
 * callers get a visible dialog without calling show.
 */
package com.calrezo.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ProgressBar;

import com.example.hjtoolslibrary.R;
import com.calrezo.tools.HJBaseDialog;

/**
 *
 * 自定义加载框
 */
public class HJLoadingDialog extends HJBaseDialog {
    public HJLoadingDialog(Context context) {
        super(context);
        initLoading(context);
    }

    public HJLoadingDialog(Context context, int theme) {
        super(context, theme);
        initLoading(context);
    }

    protected HJLoadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initLoading(context);
    }

    private void initLoading(Context context) {
        try {
            // Looks up the platform title divider by resource name and clears its colour. The try
            // block keeps a failed lookup from stopping construction.
            View titleDivider = this.findViewById(context.getResources().getIdentifier("android:id/titleDivider", null, null));
            if (titleDivider != null) {
                titleDivider.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // show runs before setContentView, so the progress bar replaces whatever content the
        // dialog had when first shown.
        this.show();
        ProgressBar progressBar = new ProgressBar(context);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.progressbar_circle);
        progressBar.setIndeterminateDrawable(drawable);
        this.setContentView(progressBar);
        // Only outside touches are blocked here; back-key cancelling is not changed in this class.
        setCanceledOnTouchOutside(false);
    }
}
