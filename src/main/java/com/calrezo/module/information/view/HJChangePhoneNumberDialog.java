/*
 * Shows a dialog that asks for the current password before the phone number can be changed, and
 * building the dialog lays it out and shows it at once. On confirm it encodes the entered password
 * and checks it through NetworkApi with the session's user id and token. A true result opens
 * HJChangePhoneNumberActivity, and a false one opens HJWrongPasswordDialog, which can in turn
 * build a new instance of this dialog. The confirm button stays disabled while the request is
 * pending.
 */
package com.calrezo.module.information.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.calrezo.common.AppSession;
import com.calrezo.main.R;
import com.calrezo.module.information.activity.HJChangePhoneNumberActivity;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.BooleanResponse;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.HJBaseDialog;
import com.lidroid.xutils.exception.HttpException;

import org.codehaus.jackson.type.TypeReference;

/**
 * 描述: 修改手机号对话框
 */
public class HJChangePhoneNumberDialog extends HJBaseDialog {

    private TextView confirmButton;
    private EditText editText;

    private NetworkApi networkService = NetworkApi.getInstance();
    private AppSession userManager = AppSession.getInstance();

    /**
     * Every constructor sets context. The success callback uses it to open the
     * next screen or the wrong-password dialog.
     */
    private Context context;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancle:
                    dismiss();
                    break;
                case R.id.ensure:
                    // Disabled first so repeated taps cannot send several checks. The request
                    // callbacks enable it again.
                    confirmButton.setEnabled(false);
                    // Without a stored token, both id and token are null and are still sent.
                    String userId = userManager.getUserToken() == null ? null : userManager
                            .getUserToken().getUserId();
                    String token = userManager.getUserToken() == null ? null : userManager
                            .getUserToken().getToken();

                    // An empty entry closes the dialog without sending a request.
                    if (editText.getText().toString().equals("")) {
                        dismiss();
                    } else {
                        String password = editText.getText().toString();
                        // The password is passed through AppUtils.encodePassword before it is sent.
                        String pass = AppUtils.encodePassword(password);
                        String deviceId = AppUtils.getDeviceId(getContext());
                        networkService.validateUserPassword(userId, token, pass, deviceId, new TypeReference<BooleanResponse>() {
                        }, new NetworkApi.ResultCallback<BooleanResponse>() {
                            @Override
                            public void onSuccess2(String decodeData, BooleanResponse data) {

                                // A false body means the password was wrong. The wrong-password
                                // dialog shows itself on construction, then this one closes.
                                if (data.getBody() == false) {
                                    confirmButton.setEnabled(true);
                                    new HJWrongPasswordDialog(context);
                                    dismiss();
                                } else {

                                    context.startActivity(new Intent(context, HJChangePhoneNumberActivity.class));
                                    confirmButton.setEnabled(true);
                                    dismiss();
                                }

                            }

                            @Override
                            public void onFailure2(HttpException exception, String msg) {
                                // On network failure the dialog stays open with the button
                                // enabled, so the user can retry.
                                confirmButton.setEnabled(true);
                            }
                        });
                    }
                    break;
            }

        }
    };

    public HJChangePhoneNumberDialog(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public HJChangePhoneNumberDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initView();
    }

    protected HJChangePhoneNumberDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initView();
    }

    private void initView() {
        //去除title
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg_circle);
        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.dialog_changepassword);

        //TextView
        TextView cancelButton = (TextView) findViewById(R.id.cancle);
        confirmButton = (TextView) findViewById(R.id.ensure);


        editText = (EditText) findViewById(R.id.edit);

        //监听事件
        cancelButton.setOnClickListener(onClickListener);
        confirmButton.setOnClickListener(onClickListener);

        // Shown here, so every constructor displays the dialog and callers need not call show.
        this.show();
    }
}
