/*
 * Lets a logged-in user change their password and then sends them back to sign in. initContent
 * routes the back image, the visibility toggle and the confirm button to onClick.
 * submitPasswordChange checks the typed text locally, then sends both passwords, encoded by
 * AppUtils.encodePassword, along with the stored user id and token. On error code "1" it saves the
 * new encoded password in AppPrefs, clears the cached user info in AppSession, returns result code
 * 100, finishes, and opens HJLoginActivity.
 */
package com.calrezo.module.information.activity;

import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.common.HJBaseActivity;
import com.calrezo.main.R;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.module.userInfo.activity.activity.HJLoginActivity;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.BooleanResponse;
import com.calrezo.service.networkservice.httpmodel.UserInfoVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.Logger;
import com.lidroid.xutils.exception.HttpException;

import org.codehaus.jackson.type.TypeReference;

public class HJChangePassWordActivity extends HJBaseActivity implements View.OnClickListener
{
    private EditText            oldPasswordInput, newPasswordInput;
    private Button              confirmButton;
    private static AppPrefs sessionManager   = AppPrefs.getInstance();
    private static String       TAG                 = HJChangePassWordActivity.class.getSimpleName();
    /**
     * Starts false, which matches a masked new-password field. Each toggle click flips it together
     * with the field's transformation and the eye icon.
     */
    private Boolean             passwordVisible     = false;
    private ImageView           eyeToggle = null;

    @Override
    protected void initContent()
    {
        this.setContentView(R.layout.activity_change_password);
        this.oldPasswordInput = (EditText) this.findViewById(R.id.edit_old_password);
        this.newPasswordInput = (EditText) this.findViewById(R.id.edit_new_password);
        this.confirmButton = (Button) this.findViewById(R.id.btn_ok);
        ImageView leftImg = (ImageView) this.findViewById(R.id.img_head_left);
        this.eyeToggle = (ImageView) this.findViewById(R.id.slideSwitch);

        this.confirmButton.setOnClickListener(this);
        leftImg.setOnClickListener(this);
        eyeToggle.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.img_head_left:
            this.finish();
            break;
        case R.id.slideSwitch:
            if (passwordVisible)
            {
                this.newPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                this.eyeToggle.setImageResource(R.mipmap.no_login_img);
                passwordVisible = false;
            } else
            {
                this.newPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                this.eyeToggle.setImageResource(R.mipmap.eye_img);
                passwordVisible = true;
            }
            // Changing the transformation method can move the cursor, so the cursor is placed back
            // at the end of the current text.
            CharSequence charSequence = this.newPasswordInput.getText().toString();
            this.newPasswordInput.setSelection(charSequence.length());
            break;
        case R.id.btn_ok:
            this.submitPasswordChange();
            break;
        default:
            break;
        }
    }

    protected void submitPasswordChange()
    {
        // Both values are encoded before any check runs, but they are sent only in the final
        // branch; the checks below all use the raw typed text.
        final String oldPassword = AppUtils.encodePassword(this.oldPasswordInput.getText().toString());
        final String newPassword = AppUtils.encodePassword(this.newPasswordInput.getText().toString());
        // The checks run in order and stop at the first failure: empty old password, empty new
        // password, new equal to old, new shorter than 6, then AppUtils.isValidPassword. For
        // example, a new password of "abc12" passes the first three checks and stops at the length
        // check with the 6-16 message.
        if (this.oldPasswordInput.getText().toString().equals(""))
        {
            ToastUtil.showErrorToast(this, "请输入原密码");
        } else if (this.newPasswordInput.getText().toString().equals(""))
        {
            ToastUtil.showErrorToast(this, "请输入新密码");
        } else if (this.oldPasswordInput.getText().toString().equals(this.newPasswordInput.getText().toString()))
        {
            ToastUtil.showErrorToast(this, "新密码和原密码相同，请重新输入");
        }else if (this.newPasswordInput.getText().toString().length()<6)
        {
            ToastUtil.showErrorToast(this, "请使用6-16位字母与数字组合");
        }else if(!AppUtils.isValidPassword(this.newPasswordInput.getText().toString())){
            ToastUtil .showErrorToast(this, "请使用6-16位字母与数字组合");
        }else
        {
            // getUserToken must return a token here, because both its user id and its token are
            // read without a null check.
            this.networkApi.changePassword(this.sessionManager.getUserToken(this).getUserId(), oldPassword,
                newPassword, this.sessionManager.getUserToken(this).getToken(),
                new TypeReference<BooleanResponse>() {}, new NetworkApi.ResultCallback<BooleanResponse>() {
                    @Override
                    public void onSuccess2(String errorCode, BooleanResponse result)
                    {
                        // Only error code "1" is handled. Any other code comes to onFailure2
                        // after ServerErrorHandler has shown the server's message.
                        if(result.getErrorCode().equals("1")){
                            Logger.log(HJChangePassWordActivity.TAG,"服务器返回错误为：" +  result.getErrorMsg());
                            ToastUtil.showToast(HJChangePassWordActivity.this, "修改密码成功");
                            // The order matters: store the new password, drop the cached user
                            // info, set result 100 before finish so the calling screen receives
                            // it, then open the login screen so the user signs in again with the
                            // new password.
                            HJChangePassWordActivity.this.sessionManager.setPassWord(newPassword, HJChangePassWordActivity.this);
                            AppSession.getInstance().setUserInfo((UserInfoVO) null);
                            HJChangePassWordActivity.this.setResult(100);
                            HJChangePassWordActivity.this.finish();
                            HJChangePassWordActivity.this.startActivity(new Intent(HJChangePassWordActivity.this, HJLoginActivity.class));
                            Logger.log(HJChangePassWordActivity.TAG, "服务器返回错误为：" + result.getErrorMsg());
                        }
                    }

                    @Override
                    public void onFailure2(HttpException error, String msg)
                    {
                        // A toast appears here only for connection failures.
                        if (NetworkApi.isConnectionFailure(error)) {
                            ToastUtil.showErrorToast(HJChangePassWordActivity.this, getResources().getString(R.string.network_failed));
                        }
                    }

                });
        }

    }
}
