/*
 * A settings screen that shows two notification preferences as switches and opens the profile,
 * password, phone-number and quit screens or dialogs. loadData reads the stored user info and
 * turns each 1/2 flag into a switch position, recording it as both the committed and the pending
 * value. Each toggle updates a pending value through switchListener and then calls
 * saveSwitchSettings right away. When a pending value differs from its committed value,
 * saveSwitchSettings writes both flags to local prefs and the session and posts them, with the
 * user's token, to the server. Leaving through back, profile or password calls saveSwitchSettings
 * first.
 */
package com.calrezo.module.information.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.main.R;
import com.calrezo.module.information.view.HJChangePhoneNumberDialog;
import com.calrezo.module.information.view.QuitDialogHelper;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.BooleanResponse;
import com.calrezo.service.networkservice.httpmodel.EditPersonalInfoRequest;
import com.calrezo.service.networkservice.httpmodel.UserInfoVO;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.DisplayUtils;
import com.calrezo.tools.Logger;
import com.calrezo.view.HJSwitchButton;
import com.lidroid.xutils.exception.HttpException;

import org.codehaus.jackson.type.TypeReference;

public class HJSettingActivity extends HJModulBaseActivity {
    /**
     * Shared by every instance, so all settings screens read and write the same stored user info
     * and token.
     */
    private static AppPrefs appPrefs = AppPrefs.getInstance();
    private static String TAG = "HJSettingActivity";
    private ImageView backButton;
    // 返回按钮
    private RelativeLayout personalMoreLayout;
    // 个人资料
    private RelativeLayout editPswLayout;
    // 修改密码
    private RelativeLayout editPhoneLayout;
    // 绑定新手机
    private HJSwitchButton systemNotifySwitch;
    // 系统消息开关按钮
    private HJSwitchButton promotionSwitch;
    // 促销开关按钮
    private int msgReceiveStatus = 0;
    // 接收消息
    private int promotionReceiveStatus = 0;
    // 接收促销信息
    private TextView quitButton;
    // 退出
    private int pendingMsgStatus = 1;
    /**
     * The pending values hold what the switches last reported (1 means receive, 2 means do not)
     * and start at 1. saveSwitchSettings compares them with msgReceiveStatus and
     * promotionReceiveStatus and sends only when they differ.
     */
    private int pendingPromotionStatus = 1;

    /**
     * This is refreshed from prefs in both loadData and saveSwitchSettings, so it is a working
     * copy and not the source of truth.
     */
    private UserInfoVO userInfo = null;
    private AppSession accountManager = AppSession.getInstance();


    /**
     * Every view field used by initListeners and loadData is assigned here, so this must run
     * before either of them.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_hjsetting);
        backButton = (ImageView) findViewById(R.id.include_img_back);
        TextView title = (TextView) findViewById(R.id.include_tx_title);
        title.setText("设置");
        personalMoreLayout = (RelativeLayout) findViewById(R.id.personal_more);
        editPswLayout = (RelativeLayout) findViewById(R.id.edit_psw);
        editPhoneLayout = (RelativeLayout) findViewById(R.id.edit_phone_number);
        systemNotifySwitch = (HJSwitchButton) findViewById(R.id.switch_system_notify);
        promotionSwitch = (HJSwitchButton) findViewById(R.id.switch_promotion);
        quitButton = (TextView) findViewById(R.id.personal_quit);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        personalMoreLayout.setOnClickListener(this);
        editPswLayout.setOnClickListener(this);
        editPhoneLayout.setOnClickListener(this);
        systemNotifySwitch.setOnSwitchChangedListener(switchListener);
        promotionSwitch.setOnSwitchChangedListener(switchListener);
        quitButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // With no stored user info, both committed values become 1 and the switches keep their
        // layout state. The pending values are already 1, so nothing is saved until a switch is
        // toggled.
        userInfo = appPrefs.getUserInfo(this);
        if (userInfo == null) {
            Logger.log(TAG, "----------------------");
            msgReceiveStatus = 1;
            promotionReceiveStatus = 1;
        } else {
            Logger.log(TAG, "--------************--------");
            // Any flag other than 2 is normalised to 1. For example, a stored 0 becomes 1 and the
            // switch shows on, while a stored 2 shows off.
            msgReceiveStatus = userInfo.getIsReceiveMsg() == 2 ? 2 : 1;
            systemNotifySwitch.setStatus(msgReceiveStatus != 2);
            // Setting pending equal to committed makes the next saveSwitchSettings a no-op unless
            // the user actually toggles a switch.
            pendingMsgStatus = msgReceiveStatus;

            promotionReceiveStatus = userInfo.getIsReceivePromotion() == 2 ? 2
                    : 1;
            promotionSwitch.setStatus(promotionReceiveStatus == 2 ? false
                    : true);
            pendingPromotionStatus = promotionReceiveStatus;
        }

        if (userInfo != null) {
            Logger.log(TAG, "拿到初始值" + userInfo.getIsReceiveMsg() + "---"
                    + userInfo.getIsReceivePromotion());
        }
    }

    @Override
    protected void handleClick(View v) {
        switch (v.getId()) {
            case R.id.include_img_back:
                // Flushes any pending switch change before the screen closes. It is normally a
                // no-op, because each toggle already saves.
                saveSwitchSettings();
                finish();
                break;
            case R.id.personal_more:
                saveSwitchSettings();
                startTargetActivity(null, HJPersonalDataActivity.class);
                break;
            case R.id.edit_psw:
                saveSwitchSettings();
                Intent intent = new Intent(this, HJChangePassWordActivity.class);
                // Request code 100 is paired with the result-code check in onActivityResult.
                startActivityForResult(intent, 100);
                break;
            case R.id.edit_phone_number:
                HJChangePhoneNumberDialog changePhoneNumberDialog = new HJChangePhoneNumberDialog(
                        this);
                break;
            case R.id.personal_quit:
                QuitDialogHelper helper = new QuitDialogHelper();
                helper.show(this);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This checks the result code, not the request code. Any child returning 100 closes the
        // settings screen as well.
        if (resultCode == 100) {
            finish();
        }
    }

    /** 保存开关值 */
    protected void saveSwitchSettings() {
        // Re-reads the stored profile so the copy written back below carries its latest fields,
        // not the copy from loadData.
        userInfo = appPrefs.getUserInfo(this);
        if (msgReceiveStatus == pendingMsgStatus
                && promotionReceiveStatus == pendingPromotionStatus) {
            // 和原来保持一致

            Logger.log(TAG, "消息等switch未改变");

        } else {
            // Committing before the request means a repeated call with the same switch state sends
            // nothing again, whatever the server answers.
            msgReceiveStatus = pendingMsgStatus;
            promotionReceiveStatus = pendingPromotionStatus;
            Logger.log(TAG, "消息等switch**改变");
            // Prefs and the session are updated only when a stored profile exists. The server
            // request below is still sent when it does not.
            if (userInfo != null) {
                userInfo.setIsReceiveMsg(pendingMsgStatus);
                userInfo.setIsReceivePromotion(pendingPromotionStatus);
                appPrefs.saveUserInfo(userInfo, this);
                accountManager.setUserInfo(userInfo);
            }

            // Besides the two flags, the request carries the head image, nickname and sex from the
            // stored profile, or null for each when there is none.
            EditPersonalInfoRequest request = new EditPersonalInfoRequest();
            request.setIsReceiveMsg(pendingMsgStatus);
            request.setIsReceivePromotion(pendingPromotionStatus);
            UserTokenVO token = appPrefs.getUserToken(this);
            Logger.log(TAG,
                    "------id---------"
                            + (token == null ? null : token.getUserId()));
            // Logs only whether a token exists, never its value.
            Logger.log(TAG,
                    "------token ---------"
                            + (token == null ? null : "***"));
            // With no saved token, both user id and token are sent as null.
            request.setUserId(token == null ? null : token.getUserId());
            request.setToken(token == null ? null : token.getToken());
            request.setMacId(AppUtils.getMacId());
            request.setHeadImageUrl(userInfo == null ? null
                    : userInfo.getHeadImageUrl());
            request.setNickName(userInfo == null ? null
                    : userInfo.getNickName());
            request.setSex(userInfo == null ? null : userInfo.getSex());
            request.setUuid(AppUtils.getDeviceId(this));

            // The callbacks only log, so the local flags written above stay as they are whatever
            // the server returns.
            networkApi.editPersonalInfo(request,
                    new TypeReference<BooleanResponse>() {
                    },
                    new NetworkApi.ResultCallback<BooleanResponse>() {

                        @Override
                        public void onSuccess2(String message,
                                               BooleanResponse response) {
                            Logger.log(TAG, "---------------" + message);
                            if (response.getErrorCode().equals("1")) {
                                Logger.log(TAG, "消息等switch改变网络请求---------成功");
                            } else {
                                Logger.log(TAG, "消息等switch改变提交服务器成功");
                            }
                        }

                        @Override
                        public void onFailure2(HttpException exception,
                                               String errormsg) {

                        }
                    });
        }
    }

    /** 系统消息和促销开关的监听器 */
    public HJSwitchButton.OnSwitchChangedListener switchListener = new HJSwitchButton.OnSwitchChangedListener() {

        // Maps the reported status to the stored encoding: 0 (off) becomes 2 and 1 (on) becomes 1.
        // Any other status leaves the pending value unchanged but still triggers a save attempt.
        @Override
        public void onSwitchChanged(HJSwitchButton switchButton, int status) {

            switch (switchButton.getId()) {
                // 更改的是系统信息的switch
                case R.id.switch_system_notify:
                    Logger.log(TAG, "系统通知的开关按钮:" + status);
                    switch (status) {
                        case 0:// 当前关闭
                            pendingMsgStatus = 2;
                            // Mirrors the pending notify value (1 or 2) into a static field, where
                            // any code reading DisplayUtils sees it. The promotion switch does not
                            // do this.
                            DisplayUtils.selectedIndex = 2;
                            break;
                        case 1:
                            pendingMsgStatus = 1;
                            DisplayUtils.selectedIndex = 1;
                            break;

                        default:
                            break;
                    }
                    break;
                // 更改的是促销信息的开关
                case R.id.switch_promotion:
                    Logger.log(TAG, "促销信息的开关按钮:" + status);
                    switch (status) {
                        case 0:// 当前关闭
                            pendingPromotionStatus = 2;
                            break;
                        case 1:
                            pendingPromotionStatus = 1;
                            break;

                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            Logger.log(TAG, "switchInfo");

            // Saving on every toggle pushes each change at once. Turning a switch off and back on
            // sends two requests, not zero.
            saveSwitchSettings();
        }
    };
}
