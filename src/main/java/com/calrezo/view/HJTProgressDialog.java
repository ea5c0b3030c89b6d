/*
 * Shows a title-less, non-cancellable dialog with a text tip. The whole view is built inside
 * setMessage, so that call must come before show().
 */
package com.calrezo.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import com.example.hjtoolslibrary.R;
import com.calrezo.tools.HJBaseDialog;

public class HJTProgressDialog extends HJBaseDialog{

    private String message;
    private boolean outsideCancelable = false;

    public HJTProgressDialog(Context context) {
        super(context);
    }

    public HJTProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    protected HJTProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * The message and the outside-touch flag are applied only here, when initView runs.
     */
    public void setMessage(String message){
        this.message = message;
        initView();
    }

    /**
     * Takes effect only if set before setMessage, because initView reads it there.
     */
    public void setOutsideCancelable(boolean outsideCancelable) { this.outsideCancelable = outsideCancelable; }

    private void initView(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.background_progressdialog);
        // Back presses do not close the dialog. Outside taps close it only when the flag is true.
        setCancelable(false);
        setCanceledOnTouchOutside(outsideCancelable);
        setContentView(R.layout.progressdialog);
        TextView tipView = (TextView) findViewById(R.id.tip);
        tipView.setText(message);
    }
}
