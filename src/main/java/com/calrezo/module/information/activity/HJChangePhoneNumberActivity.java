/*
 * Lets a user move their account to a new phone number verified by an SMS code. handleClick checks
 * the inputs. The code button calls sendRequest with "sendMess", and the confirm button calls it
 * with "submit" after disabling itself and showing a progress dialog. The server check in
 * sendRequest decides the next step: error code "1" goes on to request a code or to
 * submitPhoneChange, "1009" reports that the number is taken, and any other result or a network
 * failure restores the button, the dialog and, for code requests, the resend state.
 * submitPhoneChange sends the number, the code, the device id and the session credentials, then
 * restores the same UI when the reply arrives.
 */
package com.calrezo.module.information.activity;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.common.AppSession;
import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.main.R;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.module.userInfo.activity.util.HJProgressDialog;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.StringResponse;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.HJMsgCodeButton;
import com.lidroid.xutils.exception.HttpException;

import org.codehaus.jackson.type.TypeReference;

/**
 * Changes the bound phone number. Both sending the SMS code and submitting the change first call
 * validatePhoneNumber with the typed number.
 */
public class HJChangePhoneNumberActivity extends HJModulBaseActivity
{
    private EditText                        phoneInput, smsCodeInput;
    private HJMsgCodeButton             smsCodeButton;
    private Button confirmButton;
    private ImageView                       backButton;
    /**
     * Created only on the submit path in handleClick, so it stays null until the first submit. The
     * branches in sendRequest check it for null because the code-sending path can reach them
     * before any submit.
     */
    private HJProgressDialog            progressDialog;
    private NetworkApi  networkService = NetworkApi.getInstance();
    private AppSession     accountManager = AppSession.getInstance();

    @Override
    protected void initViews()
    {
        this.setContentView(R.layout.activity_edit_phonenumber);
        this.backButton = (ImageView) this.findViewById(R.id.include_img_back);
        TextView titleTxt = (TextView) this.findViewById(R.id.include_tx_title);
        titleTxt.setText("更换手机号");
        this.phoneInput = (EditText) this.findViewById(R.id.edit_old_password);
        this.smsCodeInput = (EditText) this.findViewById(R.id.edit_SmsCode_password);
        this.smsCodeButton=(HJMsgCodeButton ) this.findViewById(R.id.registerSmsCodeBtn);
        this.confirmButton = (Button) this.findViewById(R.id.btn_ok);

    }

    @Override
    protected void initListeners()
    {
        this.backButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        this.smsCodeButton.setOnClickListener(this);
    }

    @Override
    protected void loadData()
    {
    }

    @Override
    protected void handleClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btn_ok:
            // The checks stop at the first failure. An empty number closes the screen instead of
            // showing an error. A number that does not start with "1", such as one beginning with
            // 2, is rejected. The SMS code must be non-empty, but its length is not checked.
            if (this.phoneInput.getText().toString().equals(""))
            {
                this.finish();
            } else if (!this.phoneInput.getText().toString().startsWith("1"))
            {
                ToastUtil.showErrorToast(this, "手机号输入错误，请重新输入");
            } else if (this.smsCodeInput.getText().toString().equals(""))
            {
                ToastUtil.showErrorToast(this, "请重新输入验证码");
            } else
            {
                // Disabling the button blocks a second submit while the request runs. Every reply
                // path in sendRequest and submitPhoneChange turns it back on.
                this.confirmButton.setEnabled(false);
                this.progressDialog = new HJProgressDialog(this);
                this.progressDialog.setMessage("正在修改手机号码");
                this.progressDialog.show();
                this.sendRequest("submit");
            }
            break;
        case R.id.registerSmsCodeBtn:
            if (this.phoneInput.getText().toString().equals(""))
            {
                ToastUtil.showErrorToast(this, "请输入手机号");
            } else
            {
                // Puts the button into its sending state. It leaves that state through
                // startCountdown when the code request succeeds, or through showResend on any
                // failure along the way.
                this.smsCodeButton.showSending();
                this.sendRequest("sendMess");
            }
            break;
        case R.id.include_img_back:
            this.finish();
            break;
        default:
            break;
        }
    }

    /**
     * action must be exactly "sendMess" or "submit", as passed by handleClick. After validatePhoneNumber
     * returns error code "1", "sendMess" requests an SMS code and "submit" sends the change.
     */
    private void sendRequest(final String action)
    {
            // The number is checked under the "login" type before either action, so an unusable
            // number stops both the code request and the change.
            this.networkService.validatePhoneNumber(this.phoneInput.getText().toString(),"login", new TypeReference<StringResponse>()
            {
            }, new NetworkApi.ResultCallback<StringResponse>()
            {
                @Override
                public void onSuccess2(String errorCode, StringResponse result)
                {
                    // result is checked for null before its error code is read. A null result
                    // falls to the last branch, which restores the UI without a message.
                    if (result != null && result.getErrorCode().equals("1"))
                    {
                        if (action.equals("sendMess"))
                        {
                            // The code is requested for the same number that was just checked,
                            // read again from the field, together with this device's id.
                            HJChangePhoneNumberActivity.this.networkService.getMsgCode(HJChangePhoneNumberActivity.this.phoneInput.getText()
                                .toString(), AppUtils.getDeviceId(HJChangePhoneNumberActivity.this), new TypeReference<StringResponse>()
                            {
                            }, new NetworkApi.ResultCallback<StringResponse>()
                            {
                                @Override
                                public void onSuccess2(String errorCode, StringResponse result)
                                {
                                    // Only error code "1" reaches onSuccess2; other codes go to
                                    // onFailure2, which offers a resend.
                                    HJChangePhoneNumberActivity.this.smsCodeButton.startCountdown();
                                }

                                @Override
                                public void onFailure2(HttpException e, String errorMsg)
                                {
                                    HJChangePhoneNumberActivity.this.smsCodeButton.showResend();
                                }
                            });
                        } else if (action.equals("submit"))
                        {
                            HJChangePhoneNumberActivity.this.submitPhoneChange();
                        }
                    }
                    else if (result != null && result.getErrorCode().equals("1009"))
                    {
                        if (action.equals("sendMess"))
                        {
                            HJChangePhoneNumberActivity.this.smsCodeButton.showResend();
                        }
                        HJChangePhoneNumberActivity.this.confirmButton.setEnabled(true);
                        if (HJChangePhoneNumberActivity.this.progressDialog != null)
                        {
                            HJChangePhoneNumberActivity.this.progressDialog.dismiss();
                        }
                        ToastUtil.showErrorToast(HJChangePhoneNumberActivity.this, "手机号已被注册为其他账户，不可修改");
                    } else
                    {
                        if (action.equals("sendMess"))
                        {
                            HJChangePhoneNumberActivity.this.smsCodeButton.showResend();
                        }
                        HJChangePhoneNumberActivity.this.confirmButton.setEnabled(true);
                        if (HJChangePhoneNumberActivity.this.progressDialog != null)
                        {
                            HJChangePhoneNumberActivity.this.progressDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onFailure2(HttpException e, String errorMsg)
                {
                    // A network failure restores the same UI as the error branches and also shows
                    // the network-failed toast.
                    if (action.equals("sendMess"))
                    {
                        HJChangePhoneNumberActivity.this.smsCodeButton.showResend();
                    }
                    ToastUtil.showErrorToast(HJChangePhoneNumberActivity.this, HJChangePhoneNumberActivity.this.getResources().getString(R.string.network_failed));
                    HJChangePhoneNumberActivity.this.confirmButton.setEnabled(true);
                    if (HJChangePhoneNumberActivity.this.progressDialog != null)
                    {
                        HJChangePhoneNumberActivity.this.progressDialog.dismiss();
                    }
                }
            });
    }

    private void submitPhoneChange()
    {
        // When the session holds no token, both the user id and the token are null, and the
        // request is still sent with those nulls.
        String userId = null;
        if (this.accountManager.getUserToken() == null)
        {
            userId = null;
        } else
        {
            userId = this.accountManager.getUserToken().getUserId();
        }
        String token = null;
        if (this.accountManager.getUserToken() == null)
        {
            token = null;
        } else
        {
            token = this.accountManager.getUserToken().getToken();
        }
        this.networkService.changeUserPhoneV1_0_2(userId, this.phoneInput.getText().toString(), token,
            this.smsCodeInput.getText().toString(), AppUtils.getDeviceId(HJChangePhoneNumberActivity.this), 0,
            new TypeReference<StringResponse>()
            {
            }, new NetworkApi.ResultCallback<StringResponse>()
            {
                @Override
                public void onSuccess2(String errorCode, StringResponse result)
                {
                    Log.i("改号码",errorCode);
                    // The success toast appears only when the reply carries code "1"; any other
                    // reply only restores the UI.
                    if (result != null && "1".equals(result.getErrorCode())){
                        ToastUtil.showToast(HJChangePhoneNumberActivity.this, "更换手机号成功");
                    }
                    HJChangePhoneNumberActivity.this.confirmButton.setEnabled(true);
                    // No null check is needed here, because this method is reached only from the
                    // "submit" branch, and handleClick creates the dialog before that branch runs.
                    HJChangePhoneNumberActivity.this.progressDialog.dismiss();
                }

                @Override
                public void onFailure2(HttpException e, String msg)
                {
                    HJChangePhoneNumberActivity.this.confirmButton.setEnabled(true);
                    HJChangePhoneNumberActivity.this.progressDialog.dismiss();
                }
            });
    }

    @Override
    protected void onRelease()
    {
        super.onRelease();
    }

}
