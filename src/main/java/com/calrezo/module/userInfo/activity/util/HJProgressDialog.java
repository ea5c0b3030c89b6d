package com.calrezo.module.userInfo.activity.util;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrezo.tools.HJBaseDialog;

/**
 * Waiting dialog: a spinner with one line of text. It cannot be cancelled by the user; the
 * caller dismisses it when its request ends.
 */
public class HJProgressDialog extends HJBaseDialog {

    private TextView messageView;

    public HJProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setPadding(padding, 0, 0, 0);
        content.addView(messageView);
        setContentView(content);
    }

    /** The text shown beside the spinner. */
    public void setMessage(String message) {
        messageView.setText(message);
    }
}
