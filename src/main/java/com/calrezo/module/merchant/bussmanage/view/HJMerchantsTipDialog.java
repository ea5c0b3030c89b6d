/*
 * A single-button notice dialog that displays itself as soon as it is constructed. Each
 * constructor calls setupDialog, which removes the title, sets the background and layout, wires
 * the "know" button to dismiss the dialog and then calls show(). Touches outside the dialog do not
 * close it.
 */
package com.calrezo.module.merchant.bussmanage.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.tools.HJBaseDialog;

/**
 * 商家通用说明Dialog，无标题，一个按钮，按钮点击后Dismiss
 *
 */
public class HJMerchantsTipDialog extends HJBaseDialog {

    /**
     * Only the "know" button is wired to this listener, and it closes the dialog.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.know:
                    HJMerchantsTipDialog.this.dismiss();
                    break;
            }
        }
    };

    public HJMerchantsTipDialog(Context context) {
        super(context);
        setupDialog();
    }

    public HJMerchantsTipDialog(Context context, int theme) {
        super(context, theme);
        setupDialog();
    }

    protected HJMerchantsTipDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setupDialog();
    }

    private void setupDialog() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.btn_bg_white_false);
        // Taps outside the dialog do not close it, so the button is the intended way to dismiss
        // it.
        setCanceledOnTouchOutside(false);

        setContentView(R.layout.merchant_tip_dialog);
        ((TextView) findViewById(R.id.know)).setOnClickListener(clickListener);
        // Because show() runs inside setupDialog, creating an instance displays it. Callers need
        // no separate show() call.
        show();
    }
}
