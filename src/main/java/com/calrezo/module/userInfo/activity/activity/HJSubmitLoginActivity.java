/*
 * Confirms a login for a router id read from the intent. On confirm, it binds that id to the user
 * whose name and password are stored in AppPrefs. The quit button and the back arrow both just
 * close the screen. The server's loginStatus decides the outcome: only status 5 closes the screen
 * with a normal toast, and every other result shows an error toast and keeps the screen open.
 */
package com.calrezo.module.userInfo.activity.activity;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.main.R;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.BindUidWithUserResponse;
import com.lidroid.xutils.exception.HttpException;

import org.codehaus.jackson.type.TypeReference;

public class HJSubmitLoginActivity extends HJModulBaseActivity {

    private TextView titleText;
    private ImageView backImage;
    private Button   submitButton;
    private Button   quitButton;
    /**
     * Read from the "mRouterId" extra in loadData and sent unchanged as the id to bind. It stays
     * null if the extra is absent.
     */
    private String routerId;
    private AppPrefs loginHelper = AppPrefs.getInstance();
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_hjsubmit_login);
        titleText = (TextView) findViewById(R.id.include_tx_title);
        backImage = (ImageView) findViewById(R.id.include_img_back);
        submitButton = (Button) findViewById(R.id.submit_submitlogin);
        quitButton = (Button) findViewById(R.id.quit_submitlogin);
    }

    @Override
    protected void initListeners() {
        backImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        quitButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        titleText.setText("登录确认");
        routerId = getIntent().getStringExtra("mRouterId");
    }

    @Override
    protected void handleClick(View view) {
        switch (view.getId()){
            case R.id.submit_submitlogin:
                submitLogin();
                break;
            case R.id.quit_submitlogin:
            case R.id.include_img_back:
                finish();
                break;
        }
    }

    private void submitLogin() {
        String password = loginHelper.getPassWord(this);
        String userName = loginHelper.getUserName(this);
        // Both stored credentials must be present. If either is null, no request is made and the
        // user is asked to log in first.
        if(password != null && userName != null){

            networkApi.bindUidWithUser(routerId, userName, password, new TypeReference<BindUidWithUserResponse>() {}, new NetworkApi.ResultCallback<BindUidWithUserResponse>() {
                @Override
                public void onSuccess2(String requestId, BindUidWithUserResponse response) {
                    int loginStatus = response.getBody().getLoginStatus();
                    String error = null;
                    boolean isSuccess = false;
                    // Maps statuses 1 to 8 to a message, and 5 is the only success. For example,
                    // status 3 sets the under-review text and shows it as an error. A status
                    // outside 1 to 8 leaves error null and also takes the error branch.
                    switch (loginStatus){
                        case 1:error="用户名或者密码不存在";break;
                        case 2:error = "不是商家";break;
                        case 3:error = "审核中";break;
                        case 4:error = "商户非正常状态，只能修改商家信息";break;
                        case 5:error = "成功";isSuccess = true;break;
                        case 6:error = "修改审核中";break;
                        case 7:error = "未绑定盒子，请联系客服安装盒子";break;
                        case 8:error = "非法的二维码或二维码已过期";break;
                    }
                    Log.i("scanCode", "onSuccess" + error);
                    if(isSuccess){
                        ToastUtil.showToast(HJSubmitLoginActivity.this, error);
                        // finish() runs only on success, so a failed bind leaves the screen open
                        // for another confirm.
                        finish();
                    }else{
                        ToastUtil.showErrorToast(HJSubmitLoginActivity.this, error);
                    }


                }

                @Override
                public void onFailure2(HttpException e, String requestId) {
                    // A failure is logged, a failed connection is shown as an error (ServerErrorHandler
                    // shows a refusal), and the screen stays open for another try.
                    Log.i("scanCode", "onFailure" + requestId);
                    if (NetworkApi.isConnectionFailure(e)) {
                        ToastUtil.showErrorToast(HJSubmitLoginActivity.this, getResources().getString(R.string.network_failed));
                    }

                }
            });

        }else{
            Log.i("scanCode", "您还没有登录，请先登录");
            ToastUtil.showErrorToast(this, "您还没有登录，请先登录");
        }
    }
}
