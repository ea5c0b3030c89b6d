/*
 * Resets a password once the user has entered a phone number, an SMS code and a new password, with
 * every server action running only after a phone lookup. Both the code button and the OK button go
 * through sendRequest. That method checks the number and then, depending on its action string,
 * either requests the code or calls resetPassword. The OK button stays disabled until the phone
 * field holds at least 11 characters. progressDialog and okButton are set before sendRequest and
 * restored by its callbacks or by resetPassword's. A successful reset broadcasts a refresh action
 * and closes the screen.
 */
package com.calrezo.module.userInfo.activity.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.calrezo.common.HJBaseActivity;
import com.calrezo.main.R;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.module.userInfo.activity.util.HJProgressDialog;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.BooleanResponse;
import com.calrezo.service.networkservice.httpmodel.StringResponse;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.HJMsgCodeButton;
import com.lidroid.xutils.exception.HttpException;

import org.codehaus.jackson.type.TypeReference;

/**
 * 重置密码Activity
 */

public class HJResetPasswordActivity extends HJBaseActivity implements View.OnClickListener{

    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText codeEdit;
    private Button okButton;
    /**
     * Holds the last reset response. It is written in resetPassword's success callback and read
     * only there.
     */
    private BooleanResponse resetResponse;
    //标志密码可视
    private Boolean passwordVisible = false;
    //密码是否可视开关
    private  ImageView eyeSwitch = null;
    //倒计时按钮
    private HJMsgCodeButton msgCodeButton = null;
    private SharedPreferences prefs;
    /**
     * Created only when OK passes validation. sendRequest's failure path checks it for null
     * because a code request can fail before any dialog exists.
     */
    private HJProgressDialog progressDialog;

    /**
     * 初始化事件
     */
    @Override
    protected void initContent() {

        //设置视图文件
        setContentView(R.layout.activity_reset_password);

        phoneEdit = (EditText) findViewById(R.id.rePsdEditText);
        codeEdit = (EditText) findViewById(R.id.rePsdEditTextCode);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        msgCodeButton = (HJMsgCodeButton)this.findViewById(R.id.rePsdSmsCodeBtn);
        okButton = (Button) findViewById(R.id.btn_ok);
        ImageView backButton = (ImageView)this.findViewById(R.id.img_head_left);
        eyeSwitch = (ImageView) findViewById(R.id.slideSwitch);

        //给手机号输入框添加监听
        phoneEdit.addTextChangedListener(phoneWatcher);

        //添加事件监听
        okButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        eyeSwitch.setOnClickListener(this);
        msgCodeButton.setOnClickListener(this);

        //设置确定按钮初始状态为禁用
        okButton.setBackgroundResource(R.drawable.bt_no_agreement);
        okButton.setTextColor(ContextCompat.getColor(HJResetPasswordActivity.this,R.color.colorWhite));
        // Matches the state phoneWatcher applies below 11 characters, and the watcher re-enables
        // the button once the field reaches 11.
        okButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        int position ;
        switch (v.getId()){
            case R.id.img_head_left:
                finish();
                break;
            case R.id.slideSwitch:
                // passwordVisible tracks the current mode, and each click reverses it and swaps
                // the eye icon.
                if (passwordVisible) {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    eyeSwitch.setImageResource(R.mipmap.no_login_img);
                    passwordVisible = false;
                } else {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eyeSwitch.setImageResource(R.mipmap.eye_img);
                    passwordVisible = true;
                }
                // Moves the cursor to the end after the transformation method changes, for example
                // to index 8 for an 8-character password.
                String s_password = passwordEdit.getText().toString();
                position = s_password.length();
                passwordEdit.setSelection(position);
                break;
            case R.id.btn_ok:
                // Checks stop at the first failure: empty phone, empty code, empty password, fewer
                // than 6 characters, password equal to the phone number, and finally
                // AppUtils.isValidPassword. A rejection by isValidPassword shows the same 6-16
                // message as the length check. Length is checked here only from below, and any
                // upper bound is left to isValidPassword.
                if (phoneEdit.getText().toString().equals("")){
                    ToastUtil.showErrorToast(HJResetPasswordActivity.this,"请输入手机号");
                } else if (codeEdit.getText().toString().equals("")) {
                    ToastUtil.showErrorToast(HJResetPasswordActivity.this,"请输入验证码");
                } else if (passwordEdit.getText().toString().equals("")) {
                    ToastUtil.showErrorToast(HJResetPasswordActivity.this,"请输入密码");
                } else if (passwordEdit.getText().toString().length() < 6) {
                    ToastUtil.showErrorToast(HJResetPasswordActivity.this,"请使用6-16位字母与数字组合");
                } else if (phoneEdit.getText().toString().equals(passwordEdit.getText().toString())){
                    ToastUtil.showErrorToast(HJResetPasswordActivity.this,"密码不能与账户名相同");
                } else if (AppUtils.isValidPassword(passwordEdit.getText().toString())) {

                    // The dialog is shown before the phone check. resetPassword's callbacks or
                    // sendRequest's other outcomes dismiss it.
                    progressDialog = new HJProgressDialog(this);
                    progressDialog.setMessage("正在重置密码");
                    progressDialog.show();
                    sendRequest("changePw");

                } else {
                    ToastUtil.showErrorToast(HJResetPasswordActivity.this,"请使用6-16位字母与数字组合");
                }

                break;
            case R.id.rePsdSmsCodeBtn:
                // A code is requested only for a non-empty number starting with "1". The button
                // enters its sending state before the phone lookup, and sendRequest's callbacks
                // then move it to countdown or resend.
                if (phoneEdit.getText().toString().equals("")){
                    ToastUtil.showErrorToast(HJResetPasswordActivity.this,"请输入手机号");
                } else if (!phoneEdit.getText().toString().startsWith("1") ) {
                    ToastUtil.showErrorToast(HJResetPasswordActivity.this,"手机号输入错误，请重新输入");
                } else{
                    msgCodeButton.showSending();
                    sendRequest("sendMessage");
                }
                break;
            default:
        }
    }

    /**
     * 控件文本监听事件
     */
    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the length is checked, on every edit. 10 characters keeps the button disabled,
            // 11 or more enables it, and deleting back to 10 disables it again.
            if (s.length() < 11) {
                okButton.setBackgroundResource(R.drawable.bt_no_agreement);
                okButton.setTextColor(ContextCompat.getColor(HJResetPasswordActivity.this,R.color.colorWhite));
                okButton.setEnabled(false);
            } else {
                okButton.setBackgroundResource(R.drawable.bt_background_login);
                okButton.setTextColor(ContextCompat.getColor(HJResetPasswordActivity.this,R.color.colorWhite));
                okButton.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Looks the number up with the "login" type before acting, and action selects the follow-up,
     * either "sendMessage" or "changePw". Every outcome other than error code "1009" ends the
     * action: the code button goes back to resend or the dialog is dismissed.
     */
    private void sendRequest(final String action) {
        String phaseNumber = phoneEdit.getText().toString();
        networkApi.validatePhoneNumber(phaseNumber, "login", new TypeReference<StringResponse>() {}, new NetworkApi.ResultCallback<StringResponse>() {
            @Override
            public void onSuccess2(String requestId, StringResponse jsonObject) {

                // Error code "1" is treated as an unregistered number. The pending action is
                // undone and the user is told to register first.
                if (jsonObject != null && jsonObject.getErrorCode().equals("1")) {

                    switch (action) {
                        case "sendMessage":
                            msgCodeButton.showResend();
                            break;
                        case "changePw":
                            progressDialog.dismiss();
                            break;
                    }
                    ToastUtil.showErrorToast(HJResetPasswordActivity.this,"手机号没有注册，请先注册再登录");

                } else if (jsonObject != null && jsonObject.getErrorCode() != null && jsonObject.getErrorCode().equals("1009")) {

                    switch (action) {
                        case "sendMessage":
                            networkApi.getMsgCode(phoneEdit.getText().toString(), AppUtils.getDeviceId(HJResetPasswordActivity.this),
                                    new TypeReference<StringResponse>() {}, new NetworkApi.ResultCallback<StringResponse>() {
                                @Override
                                public void onSuccess2(String requestId, StringResponse response) {
                                    msgCodeButton.startCountdown();
                                }

                                @Override
                                public void onFailure2(HttpException e, String requestId) {
                                    msgCodeButton.showResend();
                                }
                            });
                            break;
                        case "changePw":
                            // OK is disabled before the reset call so a second tap cannot start
                            // another request, and resetPassword re-enables it on either outcome.
                            okButton.setEnabled(false);
                            resetPassword();
                            break;
                        default:break;
                    }

                } else {
                    switch (action) {
                        case "sendMessage":
                            msgCodeButton.showResend();
                            break;
                        case "changePw":
                            progressDialog.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onFailure2(HttpException error, String msg) {

                Log.i("HJNetworkService", "onFailure=");
                switch (action) {
                    case "sendMessage":
                        msgCodeButton.showResend();
                        break;
                    case "changePw":
                        break;
                    default:break;
                }

                if (progressDialog!= null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                ToastUtil.showErrorToast(HJResetPasswordActivity.this,getResources().getString(R.string.network_failed));
            }
        });

    }
    //重置密码
    public void resetPassword() {
        // Sends the typed code, the phone number and the encoded password. Only error code "1"
        // counts as success: it shows a toast, broadcasts the "notifyData-minefragment" action and
        // finishes. Any other code just restores the button and dialog so the user can retry.
        networkApi.resetPasswordV1_0_2(codeEdit.getText().toString(),
                phoneEdit.getText().toString(),
                AppUtils.encodePassword(passwordEdit.getText().toString()),
                new TypeReference<BooleanResponse>() {}, new NetworkApi.ResultCallback<BooleanResponse>() {
            @Override
            public void onSuccess2(String requestId, BooleanResponse jsonObject) {
                Log.i("校验","------oooo----重置----"+requestId);
                resetResponse = jsonObject;
                if (resetResponse.getErrorCode().equals("1")) {
                    ToastUtil.showToast(HJResetPasswordActivity.this,"重置密码成功");
                    Intent intent = new Intent();
                    intent.setAction("notifyData-minefragment");
                    sendBroadcast(intent);
                    finish();
                }
                // Runs on success too, so the button and dialog are restored even after finish()
                // has been called.
                okButton.setEnabled(true);
                progressDialog.dismiss();
            }

            @Override
            public void onFailure2(HttpException error, String msg) {
                okButton.setEnabled(true);
                progressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
