/*
 * Runs the second step of sign-up. It takes the phone number passed in the intent, collects an SMS
 * code and a new password, registers the account and then loads the new user's profile before
 * closing. initViews must find the views before loadData writes the tip text and starts the code
 * button's countdown. handleClick routes clicks for back, the eye toggle, register and resend. A
 * successful registration chains into fetchUserProfile, and whichever callback ends that chain
 * dismisses the progress dialog created in registerAccount.
 */
package com.calrezo.module.userInfo.activity.activity;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.common.AppInitializer;
import com.calrezo.common.AppSession;
import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.main.R;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.module.userInfo.activity.util.HJProgressDialog;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.StringResponse;
import com.calrezo.service.networkservice.httpmodel.TokenUserIDResponse;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.Logger;
import com.calrezo.view.HJMsgCodeButton;
import com.lidroid.xutils.exception.HttpException;

import org.codehaus.jackson.type.TypeReference;

public class HJRegisterNextActivity extends HJModulBaseActivity {
    private static AppSession commonHelper = AppSession.getInstance();
    private static final String TAG = "HJRegisterNextActivity";
    private ImageView backButton;
    private EditText smsCodeEdit;
    private EditText passwordEdit;
    private Button registerButton;
    //密码可视开关Toggle
    private ImageView eyeSwitch;
    //展示提示文本
    private TextView tipText;
    //接收Activity传递值
    private String phone;
    //加载动画
    private HJProgressDialog progressDialog;
    //标志
    private Boolean passwordVisible = false;
    /**
     * Moves between sending, countdown and resend states. The countdown starts on load and again
     * after each successful resend.
     */
    private HJMsgCodeButton msgCodeButton = null;

    /**
     * 绘制视图
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_register_next);
        backButton = (ImageView) findViewById(R.id.img_head_left);
        smsCodeEdit = (EditText) findViewById(R.id.edit_SmsCode_password);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        applyHintSpan();
        registerButton = (Button) findViewById(R.id.btn_register_1);
        eyeSwitch = (ImageView) findViewById(R.id.slideSwitch);
        tipText = (TextView) findViewById(R.id.textView1);
        msgCodeButton = (HJMsgCodeButton)this.findViewById(R.id.rePsdSmsCodeBtn);
    }

    /**
     * Shrinks the bracketed part of the password hint to 24 px and leaves the rest at normal size.
     * The span runs from '(' through ')' inclusive, so for a hint "abc(xy)" it covers indices 3 to
     * 6, with end index 7 exclusive. The hint text is expected to contain both brackets.
     */
    private void applyHintSpan() {
        String hint = passwordEdit.getHint().toString();
        Logger.log(TAG,"-----提示---------->"+hint);

        SpannableStringBuilder hintSpan = new SpannableStringBuilder(hint);

        hintSpan.setSpan(new AbsoluteSizeSpan(24),
                hint.indexOf("("),hint.indexOf(")")+1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        passwordEdit.setHint(hintSpan);
    }

    /**
     * 管理初始化事件
     */
    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        eyeSwitch.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        msgCodeButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // The number from the previous screen is reused for the tip, every resend and the
        // registration call, and the password is checked against it.
        phone = (String) getIntent().getExtras().get("phone");
        tipText.setText("已向手机" + phone +"发送短信验证码");
        Logger.log(TAG,phone);
        // The countdown starts right away without any code request being made here, since the tip
        // text above states that a code was already sent.
        msgCodeButton.startCountdown();
    }

    /**
     * 触发控件事件
     * @param v
     */
    @Override
    protected void handleClick(View v) {

        switch (v.getId()) {
            case R.id.img_head_left:
                this.finish();
                break;
            case R.id.slideSwitch:
                togglePasswordVisibility(passwordEdit, eyeSwitch);
                break;
            case R.id.btn_register_1:
                registerAccount();
                break;
            case R.id.rePsdSmsCodeBtn:
                // The button enters its sending state before the request. Success restarts the
                // countdown, and failure returns the button to a resend state so the user can try
                // again.
                msgCodeButton.showSending();
                networkApi.getMsgCode(phone, AppUtils.getDeviceId(HJRegisterNextActivity.this), new TypeReference<StringResponse>() {}, new NetworkApi.ResultCallback<StringResponse>() {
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
        }
    }

    private void registerAccount(){
        // Checks run in order and stop at the first failure, each showing one toast: empty code,
        // empty password, length outside 6 to 16, password equal to the phone number, then the
        // AppUtils format rule. For example, a 5-character password stops at the length check and
        // isValidPassword is never called.
        if (smsCodeEdit.getText().toString().equals("")) {
            ToastUtil.showErrorToast(this,"请输入验证码");
        } else if (passwordEdit.getText().toString().equals("")) {
            ToastUtil.showErrorToast(this,"请输入密码");
        } else if (passwordEdit.getText().toString().length() < 6 ||
                passwordEdit.getText().toString().length() > 16) {
            ToastUtil.showErrorToast(this,"请使用6-16位字母与数字组合");
        } else if (phone.equals(passwordEdit.getText().toString())) {
            ToastUtil.showErrorToast(this,"密码不能与账户名相同");
        } else if (!AppUtils.isValidPassword(passwordEdit.getText().toString())) {
            ToastUtil.showErrorToast(this,"请使用6-16位字母与数字组合");
        } else {
            // A new dialog is created for each attempt and stays up through both network calls.
            // Only the failure callback here or fetchUserProfile's callbacks dismiss it.
            progressDialog = new HJProgressDialog(this);
            progressDialog.setMessage("正在注册");
            progressDialog.show();
            // The password is sent only in its encoded form, while the SMS code goes as typed.
            String apwd = AppUtils.encodePassword(passwordEdit.getText().toString());
            String smsCode = smsCodeEdit.getText().toString();

            AppInitializer.register(phone,apwd,smsCode,HJRegisterNextActivity.this, new NetworkApi.ResultCallback<TokenUserIDResponse>() {
                @Override
                public void onSuccess2(String requestId, TokenUserIDResponse tokenUserIDResponse) {
                    // Registration yields only a user id and token, which go straight on to the
                    // profile request, so the screen closes only after that second call returns.
                    fetchUserProfile(tokenUserIDResponse.getBody().getUserTokenVo());
                }

                @Override
                public void onFailure2(HttpException e, String requestId) {
                    progressDialog.dismiss();
                }
            });
        }
    }

    private void fetchUserProfile(UserTokenVO userTokenVO) {
        AppInitializer.loadUserInfo(userTokenVO.getUserId(), userTokenVO.getToken(),  HJRegisterNextActivity.this, new NetworkApi.ResultCallback() {
            @Override
            public void onSuccess2(String requestId, Object o) {
                Logger.log(TAG,"获取个人资料成功=");
                progressDialog.dismiss();
                // Result 101 is set on both profile outcomes, so the caller gets the same code
                // whether or not the profile loaded. On failure the login screen is also started
                // before this one finishes.
                HJRegisterNextActivity.this.setResult(101);
                HJRegisterNextActivity.this.finish();
            }
            @Override
            public void onFailure2(HttpException e, String requestId) {
                Logger.log(TAG,"获取个人资料失败=");
                progressDialog.dismiss();
                HJRegisterNextActivity.this.setResult(101);
                HJRegisterNextActivity.this.startTargetActivity(null,HJLoginActivity.class);
                HJRegisterNextActivity.this.finish();
            }
        });
    }

    /**
     * 处理密码框可视事件
     * @param passwordET
     * @param openedBT
     */
    private void togglePasswordVisibility(EditText passwordET, ImageView openedBT) {
        // Flips between masked and plain text and swaps the eye icon to match. passwordVisible
        // records the current mode so the next click reverses it.
        if (passwordVisible) {
            passwordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
            openedBT.setImageResource(R.mipmap.no_login_img);
            passwordVisible = false;
        } else {
            passwordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            openedBT.setImageResource(R.mipmap.eye_img);
            passwordVisible = true;
        }
        // Puts the cursor after the last character, for example at position 8 for an 8-character
        // password, so typing continues at the end after the switch.
        int position = passwordET.getText().toString().length();
        passwordET.setSelection(position);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
    }
}
