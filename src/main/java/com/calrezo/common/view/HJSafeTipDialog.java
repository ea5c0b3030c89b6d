/*
 * Single-button tip dialog without a title bar that shows itself as soon as it is constructed.
 * Tapping the know button dismisses it, while touches outside do not.
 */
package com.calrezo.common.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.tools.HJBaseDialog;

public class HJSafeTipDialog extends HJBaseDialog {

    public HJSafeTipDialog(Context context) {
        super(context);
        initView();
    }

    public HJSafeTipDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }
    protected HJSafeTipDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    private void initView() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg_circle);
        this.setCanceledOnTouchOutside(false);
        setContentView(R.layout.network_tip_dialog);
        TextView know = (TextView) findViewById(R.id.know);
        know.setOnClickListener(clickListener);
        // Because of this call, every construction displays the dialog, so callers cannot
        // configure it before it appears.
        this.show();
    }

    /** 点击事件统一处理 **/
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the know button uses this listener; any other id falls through to the empty
            // default.
            switch (v.getId()) {
                case R.id.know:
                    dismiss();
                    break;

                default:
                    break;
            }
        }
    };

}
