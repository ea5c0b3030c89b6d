/*
 * Shows a dialog telling the user the password was wrong, with options to try again or cancel, and
 * it lays itself out and shows itself when built. The next button closes it and builds a new
 * HJChangePhoneNumberDialog with the same Context, which shows itself. The two dialogs can
 * therefore alternate until the password is accepted or the user cancels.
 */
package com.calrezo.module.information.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.tools.HJBaseDialog;

/**
 * 描述: 密码错误的弹出框
 */
public class HJWrongPasswordDialog extends HJBaseDialog {
    /**
     * Every constructor sets context. The next button needs it to reopen the password dialog.
     */
    private Context context;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.next:
                    dismiss();
                    // Construction alone is enough, since that dialog shows itself in its
                    // constructor.
                    new HJChangePhoneNumberDialog(context);
                    break;
                case R.id.cancle:
                    dismiss();
                    break;
            }

        }
    };

    public HJWrongPasswordDialog(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public HJWrongPasswordDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initView();
    }

    protected HJWrongPasswordDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initView();
    }

    private void initView() {
        //去除title
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg_circle);
        this.setCanceledOnTouchOutside(false);
        // The no-title request above has to come before this call, as Android requires.
        this.setContentView(R.layout.dialog_wrongpassword);

        //TextView
        TextView cancelButton = (TextView) findViewById(R.id.cancle);
        TextView nextButton = (TextView) findViewById(R.id.next);

        //监听事件
        cancelButton.setOnClickListener(onClickListener);
        nextButton.setOnClickListener(onClickListener);

        this.show();
    }
}
