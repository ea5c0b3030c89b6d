/*
 * Drives the login screen: a phone field, a password field with a show/hide toggle, and buttons
 * that lead to registration or password reset. The login button stays disabled until the phone
 * field holds at least 11 characters, whether the number is prefilled from the saved user name or
 * typed. A login click checks the inputs, then runs two network steps in order:
 * validatePhoneNumber with purpose "login", and then AppInitializer.login unless that first step
 * reports an unregistered number. The progress dialog and the disabled button are shared by those
 * callbacks, and each outcome dismisses the dialog and re-enables the button.
 */
package com.calrezo.module.userInfo.activity.activity;

import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.common.AppInitializer;
import com.calrezo.common.AppPrefs;
import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.main.R;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.module.userInfo.activity.util.HJProgressDialog;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.GetPersonalInfoResponse;
import com.calrezo.service.networkservice.httpmodel.StringResponse;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.Logger;
import com.lidroid.xutils.exception.HttpException;

import org.codehaus.jackson.type.TypeReference;

/**
 * @pro:登陆界面
 */
public class HJLoginActivity extends HJModulBaseActivity {

    /**
     * 注册按钮
     */
    private Button fastRegisterButton;

    /**
     * 布局
     */
    private RelativeLayout loginLayout;

    /**
     * 修改密码跳转的按钮
     */
    private Button editPasswordButton;

    /**
     * 登录按钮
     */
    private Button loginButton;

    /**
     * 返回键
     */
    private ImageView headLeftImage;

    /**
     * 用户名EditText
     */
    private EditText phoneEdit;

    /**
     * 密码EditText
     */
    private EditText passwordEdit;

    /**
     * 密码可见不可见
     */
    private ImageView slideSwitchView;

    /**
     * 密码可见为true,不可见为false
     */
    private Boolean passwordVisible = false;

    /**
     * 标头
     */
    private TextView titleTextView;

    /**
     * Snapshot of both inputs taken when login is pressed. The validation request and the later
     * login call read these fields rather than the EditTexts, so edits made while the dialog is up
     * do not change what is sent.
     */
    private String phone, password;

    private static String logTag = "HJLogin";

    /**
     * 临时数据使用
     */
    private static AppPrefs userPrefs = AppPrefs.getInstance();

    private String savedValueTwo, savedValueThree, savedValue;

    /**
     * Created anew on each accepted login click and dismissed by whichever network callback ends
     * the attempt.
     */
    private HJProgressDialog progressDialog;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_login);
        fastRegisterButton = (Button) findViewById(R.id.btn_fast_register);//注册
        loginLayout = (RelativeLayout) findViewById(R.id.rl_login);//布局
        editPasswordButton = (Button) findViewById(R.id.btn_edit_password);//修改密码
        loginButton = (Button) findViewById(R.id.btn_login_1);//登录
        headLeftImage = (ImageView) findViewById(R.id.img_head_left);//返回
        phoneEdit = (EditText) findViewById(R.id.edit_phone_number);//用户名
        passwordEdit = (EditText) findViewById(R.id.edit_password);//密码
        slideSwitchView = (ImageView) findViewById(R.id.slideSwitch);//眼睛
        titleTextView = (TextView) findViewById(R.id.tv_head_name);

        //默认情况下按钮不可点击,输入用户名后改变
        loginButton.setBackgroundResource(R.drawable.bt_no_agreement);
        loginButton.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        // Starts disabled; only the saved-name check below or phoneTextWatcher enables it, once 11
        // characters are present.
        loginButton.setEnabled(false);
        titleTextView.setText("登录");

        // Prefills the phone field from the saved user name; a null name leaves the field empty
        // and the button disabled. The button state is set here directly with the same
        // 11-character rule the watcher applies. For example, a saved 11-digit number enables the
        // button and places the cursor after its last digit, while a 7-digit one keeps it
        // disabled.
        String userName = userPrefs.getUserName(this);
        //记录手机号
        if (userName != null) {
            phoneEdit.setText(userPrefs.getUserName(this));//一进去拿到了上次输入的手机号
            if (userName.length() < 11) {
                loginButton.setBackgroundResource(R.drawable.bt_no_agreement);
                loginButton.setEnabled(false);
            } else {
                loginButton.setBackgroundResource(R.drawable.bt_background_login);
                loginButton.setEnabled(true);
                phoneEdit.setSelection(userName.length());
            }
        }
    }

    @Override
    protected void initListeners() {

        fastRegisterButton.setOnClickListener(this);
        headLeftImage.setOnClickListener(this);
        slideSwitchView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        editPasswordButton.setOnClickListener(this);
        // Only the phone field is watched, so the password never affects whether the button is
        // enabled; an empty password is caught later in handleAction.
        phoneEdit.addTextChangedListener(phoneTextWatcher);
    }


    @Override
    protected void loadData() {

    }

    /**
     * 用户名输入框的监听事件
     */
    private TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {


        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Re-evaluated on every edit from the full current length. Deleting one digit from an
            // 11-digit number (length 10) disables the button again; any text of 11 or more
            // characters enables it, digits or not.
            if (s.length() < 11) {
                loginButton.setBackgroundResource(R.drawable.bt_no_agreement);
                loginButton.setTextColor(ContextCompat.getColor(HJLoginActivity.this, R.color.colorWhite));
                loginButton.setEnabled(false);
            } else {
                loginButton.setBackgroundResource(R.drawable.bt_background_login);
                loginButton.setTextColor(ContextCompat.getColor(HJLoginActivity.this, R.color.colorWhite));
                loginButton.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void handleClick(View view) {

        switch (view.getId()) {
            case R.id.img_head_left:
                finish();
                break;
            case R.id.slideSwitch:
                togglePasswordVisibility(passwordEdit, slideSwitchView);
                break;
            case R.id.btn_login_1:
                //用户名，密码不为空，且手机号以1开头
                handleAction("login");
                break;
            case R.id.btn_edit_password:
                startTargetActivity(null, HJResetPasswordActivity.class);
                break;
            case R.id.btn_fast_register:

                // Registration is started for a result with request code 100. onActivityResult
                // closes this screen when the register screen returns result code 100.
                Intent it_re = new Intent(HJLoginActivity.this, HJRegisterActivity.class);
                startActivityForResult(it_re, 100);
                break;
        }
    }

    private void togglePasswordVisibility(EditText passwordEdit, ImageView slideSwitchView) {
        Logger.log(logTag, "------------------------kj//////" + passwordVisible);
        // passwordVisible holds the current mode. When it is true, the text is masked again and
        // the closed-eye icon is shown; when it is false, the text is revealed and the open-eye
        // icon is shown.
        if (passwordVisible) {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            slideSwitchView.setImageResource(R.mipmap.no_login_img);
            passwordVisible = false;
        } else {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            slideSwitchView.setImageResource(R.mipmap.eye_img);
            passwordVisible = true;
        }
        // Changing the transformation method can move the cursor, so it is put back after the last
        // character.
        passwordEdit.setSelection(passwordEdit.getText().toString().length());
    }

    private void handleAction(String str) {
        // Only the "login" action is handled; any other string does nothing.
        switch (str) {
            case "login":

                phone = phoneEdit.getText().toString();
                password = passwordEdit.getText().toString();
                // The checks run in order and stop at the first failure: empty phone, phone not
                // starting with "1", then empty password. For example, "2345678901" shows the
                // wrong-number toast without the password being checked.
                if (phone.isEmpty()) {
                    ToastUtil.showErrorToast(HJLoginActivity.this, "手机号不能为空");
                } else if (!phone.startsWith("1")) {
                    ToastUtil.showErrorToast(HJLoginActivity.this, "手机号输入错误，请重新输入");
                } else if (password.isEmpty()) {
                    ToastUtil.showErrorToast(HJLoginActivity.this, "请输入密码");
                } else {
                    // The button is disabled before the request so repeated taps cannot start
                    // overlapping attempts; each callback path re-enables it.
                    loginButton.setEnabled(false);
                    progressDialog = new HJProgressDialog(this);
                    progressDialog.setMessage("正在登录");
                    progressDialog.show();
                    //发起登录请求
                    sendLoginRequest();
                }
                break;
        }
    }

    /**
     * 发起登录请求
     */
    private void sendLoginRequest() {

        networkApi.validatePhoneNumber(phone, "login", new TypeReference<StringResponse>() {
        }, new NetworkApi.ResultCallback<StringResponse>() {

            @Override
            public void onSuccess2(String returnResult, StringResponse response) {
                if (response != null) {
                    // Error code "1" is treated as an unregistered number and ends the attempt;
                    // any other code moves on to the actual login. A null response is reported as
                    // a network failure.
                    if (response.getErrorCode().equals("1")) {
                        ToastUtil.showErrorToast(HJLoginActivity.this, "手机号没有注册，请先注册再登录");
                        progressDialog.dismiss();
                        loginButton.setEnabled(true);
                    } else {
                        loadPersonalInfo();

                    }
                } else {
                    ToastUtil.showErrorToast(HJLoginActivity.this, getResources().getString(R.string.network_failed));
                    progressDialog.dismiss();
                    loginButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure2(HttpException error, String msg) {
                ToastUtil.showErrorToast(HJLoginActivity.this, getResources().getString(R.string.network_failed));
                loginButton.setEnabled(true);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * 登陆
     */
    public void loadPersonalInfo() {

        // The password goes through AppUtils.encodePassword and is sent with the device id. On
        // success the dialog is dismissed and this screen closes; on failure only the dialog and
        // the button are reset, and the user stays here.
        AppInitializer.login(phone, AppUtils.encodePassword(password), AppUtils.getDeviceId(HJLoginActivity.this), HJLoginActivity.this, true, new NetworkApi.ResultCallback<GetPersonalInfoResponse>() {
            @Override
            public void onSuccess2(String returnResult, GetPersonalInfoResponse response) {
                loginButton.setEnabled(true);
                progressDialog.dismiss();
                finish();
            }

            @Override
            public void onFailure2(HttpException error, String msg) {
                loginButton.setEnabled(true);
                progressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        Log.i("关闭", "------登录界面----关闭---");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This compares the result code, not the request code. The register screen sets result 100
        // after its own next step reports completion, and this screen then closes too.
        if (resultCode == 100) {
            finish();
            Log.i("关闭", "------登录界面的start----关闭---");
        }
    }

}
