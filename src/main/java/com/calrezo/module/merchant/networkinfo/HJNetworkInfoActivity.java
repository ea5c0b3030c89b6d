/*
 * Shows a router's WAN connection details. loadData reads the box's MAC id and business id from
 * the launching intent. AppUtils.isDirectConnected then picks between a request to the local Wi-Fi
 * gateway and a command relayed by the remote server. Both paths reuse one lazily built progress
 * dialog and hand a successful reply to showNetInfo, which turns status and mode codes into labels
 * and fills the text fields. A failure only closes the dialog.
 */
package com.calrezo.module.merchant.networkinfo;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.main.R;
import com.calrezo.module.userInfo.activity.util.HJProgressDialog;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.GetNetInfoResponse;
import com.calrezo.service.networkservice.httpmodel.NetInformation;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.Logger;
import com.lidroid.xutils.exception.HttpException;

import org.codehaus.jackson.type.TypeReference;

public class HJNetworkInfoActivity extends HJModulBaseActivity {

    private static final String TAG = "HJNetworkInfoActivity";
    private ImageView backImage, statusImage;
    private TextView titleText, stateText, typeText, ipText, macText, maskText, gatewayText;
    private TextView timeText = null;
    private AppPrefs userManager = AppPrefs.getInstance();
    /**
     * macId and businessId come from the intent extras "hMacId" and "businessId". Each is null
     * when its extra is absent.
     */
    private String token, userId, macId = null, businessId;
    private NetInformation netInfo;
    private HJProgressDialog progressDialog;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_intentinfo);
        backImage = (ImageView) findViewById(R.id.include_img_back);
        statusImage = (ImageView) findViewById(R.id.img_intentinfo);
        titleText = (TextView) findViewById(R.id.include_tx_title);
        stateText = (TextView) findViewById(R.id.tv_intent_state);
        typeText = (TextView) findViewById(R.id.tv_intent_type);
        ipText = (TextView) findViewById(R.id.tv_wap_ip);
        macText = (TextView) findViewById(R.id.tv_wan_mac);
        maskText = (TextView) findViewById(R.id.tv_subnet_mask);
        gatewayText = (TextView) findViewById(R.id.tv_default_gateway);
        timeText = (TextView) findViewById(R.id.tv_intent_time);
    }

    @Override
    protected void initListeners() {
        backImage.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        titleText.setText("联网信息");
        macId = getIntent().getStringExtra("hMacId");
        businessId = getIntent().getStringExtra("businessId");

        // A direct connection asks the local gateway; otherwise the request goes through the
        // remote server, which relays the net-info command to the box.
        if (AppUtils.isDirectConnected(this, macId)) {
            Logger.debug(TAG, "直连===");
            requestNetInfoDirect();
        } else {
            Logger.debug(TAG, "长连接===");
            requestNetInfoLong();
        }
    }

    @Override
    protected void handleClick(View view) {
        // Only backImage is registered with this listener, so every click reaching here closes the
        // screen.
        finish();
    }

    /**
     * 通过远程服务器获取联网信息
     */
    private void requestNetInfoLong() {
        // Without a stored user token, no request is sent and no dialog appears, so the page keeps
        // its layout defaults.
        if (userManager.getUserToken(this) != null) {
            userId = userManager.getUserToken(this).getUserId();
            token = userManager.getUserToken(this).getToken();
            // The dialog is built once and shown again on later calls, so both request paths share
            // it.
            if (progressDialog == null) {
                progressDialog = new HJProgressDialog(this);
                progressDialog.setMessage("正在获取联网信息");
            }
            progressDialog.show();
            // The relayed command carries the net-info parameters built from the token, plus the
            // current timestamp and this device's id, alongside user, business and MAC ids.
            networkApi.redirectCommand(userId, businessId, token, macId, networkApi.buildNetInformationParams(token), AppUtils.getTimestamp(), AppUtils.getDeviceId(this), new TypeReference<GetNetInfoResponse>() {
            }, new NetworkApi.ResultCallback<GetNetInfoResponse>() {
                @Override
                public void onSuccess2(String tag, GetNetInfoResponse body) {
                    showNetInfo(body);
                }

                @Override
                public void onFailure2(HttpException ex, String errorMsg) {
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * 刷新页面
     */
    private void showNetInfo(GetNetInfoResponse body) {
        // The dialog is dismissed before the body is read, so the spinner closes as soon as a
        // reply arrives.
        progressDialog.dismiss();
        netInfo = body.getBody();
        // Status "1" means connected, shown in blue. Any other value, for example "0", shows "not
        // connected" in yellow.
        if (netInfo.getStatus().equals("1")) {
            statusImage.setImageResource(R.mipmap.img_yes_intentinfo);
            stateText.setText("已连接");
            stateText.setTextColor(ContextCompat.getColor(this, R.color.color_blue));
        } else {
            statusImage.setImageResource(R.mipmap.img_no_intenginfo);
            stateText.setText("未连接");
            stateText.setTextColor(ContextCompat.getColor(this, R.color.yellow));
        }
        // Mode "1" is dynamic IP and "2" is manual. Every other value, for example "3", is shown
        // as PPPoE dial-up.
        if (netInfo.getMode().equals("1")) {
            typeText.setText("动态IP");
        } else if (netInfo.getMode().equals("2")) {
            typeText.setText("手动");
        } else {
            typeText.setText("PPPoE拨号");
        }
        ipText.setText(netInfo.getIp());
        macText.setText(netInfo.getMac());
        maskText.setText(netInfo.getMask());
        gatewayText.setText(netInfo.getGateway());
        timeText.setText(AppUtils.formatOnlineTime(netInfo.getOnlineTime()));
    }

    /**
     * 直连获取联网信息
     */
    private void requestNetInfoDirect() {
        if (userManager.getUserToken(this) != null) {
            userId = userManager.getUserToken(this).getUserId();
            token = userManager.getUserToken(this).getToken();
            if (progressDialog == null) {
                progressDialog = new HJProgressDialog(this);
                progressDialog.setMessage("正在获取联网信息");
            }
            progressDialog.show();
            // The direct path only needs the token and the address of the current Wi-Fi gateway.
            // User and business ids are read above but not sent.
            networkApi.getNetInformation(token, AppUtils.getWifiGateway(this).getAddress(), new TypeReference<GetNetInfoResponse>() {
                    },
                    new NetworkApi.ResultCallback<GetNetInfoResponse>() {
                        @Override
                        public void onSuccess2(String tag, GetNetInfoResponse body) {
                            showNetInfo(body);
                        }

                        @Override
                        public void onFailure2(HttpException ex, String errorMsg) {
                            progressDialog.dismiss();
                        }
                    });
        }
    }
}
