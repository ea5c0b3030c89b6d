/*
 * Dialog without a title bar that offers two choices. Report closes the dialog and opens the
 * report editing screen, while cancel only closes it. Touches outside the dialog do not close it.
 * Every constructor builds the same view through initView, whatever theme or cancel settings were
 * passed to the base class.
 */
package com.calrezo.common.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.main.activity.HJReportEditActivity;
import com.calrezo.tools.HJBaseDialog;

public class HJReportDialog extends HJBaseDialog {
    private static final String TAG = "HJReportDialog";
    private Context context;

    public HJReportDialog(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public HJReportDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initView();
    }

    protected HJReportDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initView();
    }

    /**
     * requestWindowFeature must come before setContentView, which is why the title bar is removed
     * first.
     */
    private void initView() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg_circle);
        this.setCanceledOnTouchOutside(false);
        setContentView(R.layout.network_report_dialog);
        TextView report = (TextView) findViewById(R.id.report);
        TextView cancle = (TextView) findViewById(R.id.cancle);
        report.setOnClickListener(clickListener);
        cancle.setOnClickListener(clickListener);
    }

    /** 点击事件统一处理 **/
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves both buttons, telling them apart by view id.
            switch (v.getId()) {
                case R.id.report:
                    dismiss();
                    // The intent is built from the stored context but started through
                    // getContext(), after the dialog has already been dismissed.
                    Intent i = new Intent(context, HJReportEditActivity.class);
                    getContext().startActivity(i);
                    break;
                case R.id.cancle:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

}
