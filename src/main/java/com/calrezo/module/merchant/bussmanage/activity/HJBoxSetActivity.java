/*
 * Drives a settings screen for one box, found by the hMacId extra: the user picks dynamic IP,
 * static IP or PPPoE and submits it, or confirms a restart, factory reset or upgrade command. Each
 * action goes either straight to the phone's WiFi gateway or through a relayed redirectCommand
 * carrying the user's id, token and business id, depending on AppUtils.isDirectConnected.
 * networkType decides the tab look, which inputs validateInput reads, and which progress dialog
 * opens and closes. Dynamic and static results finish the screen at once. A PPPoE submit starts a
 * Timer that polls WAN status until one of three things happens: status "0", the final failed
 * poll, or onDestroy; lock and wanConnected let only one outcome be handled.
 */
package com.calrezo.module.merchant.bussmanage.activity;

import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.HJBaseActivity;
import com.calrezo.main.R;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.module.merchant.bussmanage.util.BussinessRecord;
import com.calrezo.view.PromoteDialogs;
import com.calrezo.module.userInfo.activity.util.HJProgressDialog;
import com.calrezo.service.networkservice.NetworkApi.ResultCallback;
import com.calrezo.service.networkservice.httpmodel.GetNetInfoResponse;
import com.calrezo.service.networkservice.httpmodel.StringResponse;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.Logger;
import com.calrezo.view.HJPPPoeDialogFragment;
import com.calrezo.view.HJPPPoeFailDialogFragment;
import com.lidroid.xutils.exception.HttpException;

import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.type.TypeReference;

/**
 * "盒子设置"界面
 *
 */
public class HJBoxSetActivity extends HJBaseActivity implements View.OnClickListener {

    private static final String TAG = "HJBoxSetActivity";

    private ImageView backImageView;// 左上角图片
    private TextView titleView;// 标题
    private TextView commitView;// 右上角"完成"按钮

    private TextView dynamicTab, staticTab, pppoeTab; //网络类型切换标签
    private RelativeLayout staticLayout;// 静态IP设置
    private LinearLayout pppoeLayout;// PPPoE设置
    private EditText ipEdit, accountEdit, passwordEdit;// IP地址、PPPoE帐号、密码

    private RelativeLayout resetBoxLayout, factoryResetLayout, systemUpgradeLayout;// 重启路由器、恢复出厂设置、系统升级

    private AlertDialog dialog;// 点击重启路由器、恢复出厂设置或系统升级时的提示
    private HJPPPoeDialogFragment pppoeDialog;// PPPoE拨号时的界面
    /**
     * Each progress dialog is created on first use and reused after that; showProgress and
     * validateInput open them, and the success and failure handlers close them.
     */
    private HJProgressDialog restartProgress;
    private HJProgressDialog resetProgress;
    private HJProgressDialog updateProgress;
    private HJProgressDialog dynamicIpProgress;
    private HJProgressDialog staticIpProgress;

    private AlertDialog errorDialog;// 提示切换到盒子WiFi后再设置PPPoE的界面
    private String businessId;// 商户ID
    private String userId, token;// 用户ID和用户登录凭证
    private String staticIp, pppoeAccount, pppoePassword;// IP地址、PPPoE帐号、密码

    /**
     * Loaded in initData from AppPrefs.getBoxData for macId; saveNetworkInfo overwrites only its
     * non-null fields and writes it back.
     */
    private BussinessRecord networkInfo;// 持久化存储网络IP地址和PPPoE帐号密码
    /**
     * Sent to the box as networkType + 1, so 0, 1 and 2 go out as "1", "2" and "3".
     */
    private int networkType = 0;// 网络类型 0: 动态IP, 1: 静态IP, 2: PPPoE

    private AppPrefs sessionManager = AppPrefs.getInstance();
    /**
     * Read from the hMacId extra. It is the key for saved box data and is passed to the
     * direct-connection check; its last five characters build the expected box SSID.
     */
    private String macId = null;
    /**
     * Counts timer ticks from 0 up to 30; validateInput resets it before each PPPoE dial.
     */
    private int pppoeCheckCount = 0;// PPPoE网络状态查询次数
    private HJPPPoeFailDialogFragment pppoeFailDialog;// pppoe设置失败对话框
    private int retryCount = 0;
    /**
     * Created on demand by startPppoePolling. Every path that stops polling cancels, purges and
     * nulls it, so a later poll creates a fresh Timer.
     */
    private Timer statusTimer = null; // 获取网络状态(轮询机制)

    /**
     * Once true, handleNetInfo and showPppoeFail ignore further poll results. It is set on
     * success, on final failure and in onDestroy, and cleared only in validateInput.
     */
    private boolean wanConnected = false;// PPPoE结果是否已处理
    /**
     * Guards wanConnected and the timer shutdown, because poll ticks run on the Timer's own thread
     * while onDestroy runs on the main thread.
     */
    private Object lock = new Object();

    @Override
    protected void initContent() {
        // Views must be looked up before initData fills them and before initListeners attaches
        // handlers, hence this order.
        setContentView(R.layout.activity_boxset);

        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        // Setting wanConnected under the lock makes any poll result that arrives after destruction
        // a no-op, and stopping the timer ends further ticks.
        synchronized (lock) {
            wanConnected = true;
            if (statusTimer != null) {
                statusTimer.cancel();
                statusTimer.purge();
                statusTimer = null;
            }
        }
        super.onDestroy();
    }

    private void initViews() {
        backImageView = (ImageView) findViewById(R.id.include_img_back);
        titleView = (TextView) findViewById(R.id.include_tx_title);
        commitView = (TextView) findViewById(R.id.include_tv_delma_commit);
        commitView.setVisibility(View.VISIBLE);

        dynamicTab = (TextView) findViewById(R.id.tx_networkset_dynamic);
        staticTab = (TextView) findViewById(R.id.tx_networkset_static);
        pppoeTab = (TextView) findViewById(R.id.tx_networkset_pppoe);

        staticLayout = (RelativeLayout) findViewById(R.id.networkset_layout_static);
        pppoeLayout = (LinearLayout) findViewById(R.id.networkset_layout_pppoe);

        ipEdit = (EditText) findViewById(R.id.edit_ip_boxset);
        accountEdit = (EditText) findViewById(R.id.edit_account_boxset);
        passwordEdit = (EditText) findViewById(R.id.edit_password_boxset);

        resetBoxLayout = (RelativeLayout) findViewById(R.id.ly_reset_box);
        factoryResetLayout = (RelativeLayout) findViewById(R.id.ly_factoty_reset);
        systemUpgradeLayout = (RelativeLayout) findViewById(R.id.ly_system_upgrade);
    }

    private void initData() {
        titleView.setText("盒子设置");
        commitView.setText("完成");

        // getStringExtra returns null for a missing extra; the only null test on macId afterwards
        // is in the SSID check.
        macId = getIntent().getStringExtra("hMacId");
        businessId = getIntent().getStringExtra("businessId");
        // 获取本地保存的IP地址和PPPoE帐号密码
        BussinessRecord savedInfo = sessionManager.getBoxData(macId, this);
        // With nothing saved, the fields stay empty and networkInfo stays null until
        // saveNetworkInfo creates one.
        if (savedInfo != null) {
            networkInfo = savedInfo;
            ipEdit.setText(savedInfo.getFirst());
            accountEdit.setText(savedInfo.getSecond());
            passwordEdit.setText(savedInfo.getThird());
        } 
        
        // networkType starts at 0, so the screen always opens on the dynamic IP tab, whatever type
        // was used before.
        updateTabs(networkType);
    }

    private void initListeners() {
        backImageView.setOnClickListener(this);
        commitView.setOnClickListener(this);
        dynamicTab.setOnClickListener(this);
        staticTab.setOnClickListener(this);
        pppoeTab.setOnClickListener(this);

        resetBoxLayout.setOnClickListener(this);
        factoryResetLayout.setOnClickListener(this);
        systemUpgradeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Tab clicks redraw only when the type actually changes, the three bottom rows ask for
        // confirmation first, and the commit button routes the network settings.
        switch (v.getId()) {
            case R.id.tx_networkset_dynamic:
                if (networkType != 0) {
                    networkType = 0;
                    updateTabs(networkType);
                }
                break;

            case R.id.tx_networkset_static:
                if (networkType != 1) {
                    networkType = 1;
                    updateTabs(networkType);
                }
                break;

            case R.id.tx_networkset_pppoe:
                if (networkType != 2) {
                    networkType = 2;
                    updateTabs(networkType);
                }
                break;

            case R.id.ly_reset_box:
                showConfirmDialog("您确定要重启路由器吗？", "restart");
                break;

            case R.id.ly_factoty_reset:
                showConfirmDialog("您确定要恢复出厂设置吗？", "reset");
                break;

            case R.id.ly_system_upgrade:
                showConfirmDialog("您确定要系统升级吗？", "update");
                break;

            case R.id.include_img_back:
                finish();
                break;

            case R.id.include_tv_delma_commit:
                // 获得当前手机WiFi网络SSID
                String ssid = AppUtils.getWifiSsid(this);
                // On a direct connection, dynamic and static settings go to the box at once, but
                // PPPoE is allowed only when the phone is on the box's own WiFi. Example: a macId
                // ending "4e5f6" needs SSID "City-WiFi-4E5F6". Any other SSID, or a null SSID or
                // macId, shows the reset-key prompt instead.
                if (AppUtils.isDirectConnected(this, macId)) {// 直连
                    if (networkType == 2) {// PPPoE，只能本地设置
                        // 判断当前手机WiFi网络
                        if (ssid == null || macId == null ||
                                !ssid.equals("City-WiFi-" + macId.substring(macId.length() - 5).toUpperCase())) {
                            // The message repeats the same upper-cased five-character suffix, or
                            // nothing after the prefix when macId is null.
                            String message = "请您长按盒子的reset键三秒，并将手机的WiFi网络切换到City-WiFi-"+(macId == null ? "" : macId.substring(macId.length() -5).toUpperCase())+"下设置PPPoE。";
                            errorDialog = PromoteDialogs.showPromoteDialogWithCallback(this, message, null);
                            return;
                        } else {
                            Logger.debug(TAG, "直连===");
                            submitLocalConfig();
                        }
                    } else {
                        Logger.debug(TAG, "直连===");
                        submitLocalConfig();
                    }
                } else {// 长连接
                    Logger.debug(TAG, "长连接===");
                    // Over the relayed connection, PPPoE is never submitted and the user is told
                    // to switch to the box WiFi; the other two types go through
                    // submitNetworkConfig.
                    if (networkType == 2) {
                        // 判断当前手机WiFi网络
                        String message = "请您长按盒子的reset键三秒，并将手机的WiFi网络切换到City-WiFi-"+(macId == null ? "" : macId.substring(macId.length() -5).toUpperCase())+"下设置PPPoE。";
                        errorDialog = PromoteDialogs.showPromoteDialogWithCallback(this, message, null);
                    } else {
                        submitNetworkConfig();
                    }
                }
                break;
        }
    }

    private void showConfirmDialog(String message, final String command) {
        // A new AlertDialog is built on every call and kept in dialog, which both button handlers
        // dismiss.
        dialog = new AlertDialog.Builder(this).create();
        // show() comes before the window edits, so the dialog window exists and the inflated
        // layout replaces the standard alert content.
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.dialog_bg_circle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_addbox, null);
        window.setContentView(view);
        window.setGravity(Gravity.CENTER);
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Width is three quarters of the display width; for example, 1080 px gives 810 px. Height
        // keeps the window's default.
        attributes.width = (int) (defaultDisplay.getWidth() * 0.75);
        window.setAttributes(attributes);

        TextView contentText = (TextView) view.findViewById(R.id.tv_dialog_content);
        TextView bottomText = (TextView) view.findViewById(R.id.tv_tv_dialog_bottom);
        TextView leftButton = (TextView) view.findViewById(R.id.tv_dialog_left);
        TextView rightButton = (TextView) view.findViewById(R.id.tv_dialog_right);
        bottomText.setText("提示");
        contentText.setText(message);
        leftButton.setText("取消");
        rightButton.setText("确定");
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The command string is reused as the key for showProgress, the success and
                // failure handlers and the box request, so these labels must match those switches.
                switch (command) {
                    case "restart":// 重启
                        if (AppUtils.isDirectConnected(HJBoxSetActivity.this, macId)) {// 直连
                            Logger.debug(TAG, "直连===");
                            sendLocalCommand("restart");
                        } else {// 长连接
                            Logger.debug(TAG, "长连接===");
                            sendCommand("restart");
                        }
                        break;

                    case "reset":// 恢复出厂
                        if (AppUtils.isDirectConnected(HJBoxSetActivity.this, macId)) {// 直连
                            Logger.debug(TAG, "直连===");
                            sendLocalCommand("reset");
                        } else {// 长连接
                            Logger.debug(TAG, "长连接===");
                            sendCommand("reset");
                        }
                        break;

                    case "update":// 升级
                        if (AppUtils.isDirectConnected(HJBoxSetActivity.this, macId)) {// 直连
                            Logger.debug(TAG, "直连===");
                            sendLocalCommand("update");
                        } else {// 长连接
                            Logger.debug(TAG, "长连接===");
                            sendCommand("update");
                        }
                        break;
                }
                // The confirm dialog closes right after the request starts, and the command's
                // progress dialog takes over.
                dialog.dismiss();
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 通过长连接重启、恢复出厂、系统升级
     */
    private void sendCommand(final String command) {
        // getUserToken is called once to test and twice more to read. Without a token, the method
        // returns silently, showing no progress and sending nothing.
        if (sessionManager.getUserToken(this) != null) {
            userId = sessionManager.getUserToken(this).getUserId();
            token = sessionManager.getUserToken(this).getToken();
        } else return;

        // Progress is shown before the request, so either callback has a dialog to dismiss.
        showProgress(command);
        // Relays the command via redirectCommand with the user id, business id, token, macId, a
        // timestamp and the device id; buildTokenTypeParams packs the token and command.
        networkApi.redirectCommand(userId, businessId, token, macId,
                networkApi.buildTokenTypeParams(token, command), AppUtils.getTimestamp(), AppUtils.getDeviceId(this),
                new TypeReference<StringResponse>() {
                }, new ResultCallback<StringResponse>() {
                    @Override
                    public void onSuccess2(String key, StringResponse response) {
                        response.getBody();
                        onCommandSuccess(command);
                    }

                    @Override
                    public void onFailure2(HttpException exception, String key) {
                        onCommandFailure(command);
                    }
                });
    }

    /**
     * 通过短链接重启、恢复出厂、系统升级
     */
    private void sendLocalCommand(final String command) {
        if (sessionManager.getUserToken(this) != null) {
            userId = sessionManager.getUserToken(this).getUserId();
            token = sessionManager.getUserToken(this).getToken();
        } else return;

        showProgress(command);
        // The request goes to the address of the phone's current WiFi gateway rather than through
        // the relay.
        networkApi.requestTypeInfo(token, command, AppUtils.getWifiGateway(this).getAddress(), true,
                new TypeReference<StringResponse>() {
                }, new ResultCallback<StringResponse>() {
                    @Override
                    public void onSuccess2(String key, StringResponse response) {
                        onCommandSuccess(command);
                    }

                    @Override
                    public void onFailure2(HttpException exception, String key) {
                        onCommandFailure(command);
                    }
                });
    }

    /**
     * Creates each command's dialog on first use and reuses it after that; an unknown command
     * shows nothing.
     */
    private void showProgress(String command) {
        switch (command) {
            case "restart":// 重启
                if (restartProgress == null) {
                    restartProgress = new HJProgressDialog(this);
                    restartProgress.setMessage("正在重启");
                }
                restartProgress.show();
                break;

            case "reset":// 恢复出厂
                if (resetProgress == null) {
                    resetProgress = new HJProgressDialog(this);
                    resetProgress.setMessage("正在恢复出厂设置");
                }
                resetProgress.show();
                break;

            case "update":// 升级
                if (updateProgress == null) {
                    updateProgress = new HJProgressDialog(this);
                    updateProgress.setMessage("正在升级");
                }
                updateProgress.show();
                break;
        }
    }

    /**
     * Closes the matching progress dialog and shows a toast; unlike onConfigSuccess, the screen
     * stays open.
     */
    private void onCommandSuccess(String command) {
        switch (command) {
            case "restart":// 重启
                ToastUtil.showToast(this, "重启成功");
                if (restartProgress != null) restartProgress.dismiss();
                break;

            case "reset":// 恢复出厂
                ToastUtil.showToast(this, "恢复出厂设置成功");
                if (resetProgress != null) resetProgress.dismiss();
                break;

            case "update":// 升级
                ToastUtil.showToast(this, "已升级到最新版本");
                if (updateProgress != null) updateProgress.dismiss();
                break;
        }
    }

    /**
     * Failure only closes the dialog: no message is shown and no retry is made.
     */
    private void onCommandFailure(String command) {
        switch (command) {
            case "restart":// 重启
                if (restartProgress != null) restartProgress.dismiss();
                break;

            case "reset":// 恢复出厂
                if (resetProgress != null) resetProgress.dismiss();
                break;

            case "update":// 升级
                if (updateProgress != null) updateProgress.dismiss();
                break;
        }
    }

    /**
     * The selected tab gets a blue background with white text, the other two white with blue text.
     * Only the input block the type needs is shown: none for 0, the IP field for 1, the account
     * fields for 2. Other values change nothing.
     */
    private void updateTabs(int networkType) {
        switch (networkType) {
            case 0:
                dynamicTab.setBackgroundResource(R.drawable.btn_circle_left_blue_one);
                staticTab.setBackgroundResource(R.drawable.btn_squar_center_white);
                pppoeTab.setBackgroundResource(R.drawable.btn_circle_right_white_one);

                dynamicTab.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                staticTab.setTextColor(ContextCompat.getColor(this, R.color.color_blue));
                pppoeTab.setTextColor(ContextCompat.getColor(this, R.color.color_blue));

                staticLayout.setVisibility(View.GONE);
                pppoeLayout.setVisibility(View.GONE);
                break;

            case 1:
                dynamicTab.setBackgroundResource(R.drawable.btn_circle_left_white_one);
                staticTab.setBackgroundResource(R.drawable.btn_squar_center_blue);
                pppoeTab.setBackgroundResource(R.drawable.btn_circle_right_white_one);

                dynamicTab.setTextColor(ContextCompat.getColor(this, R.color.color_blue));
                staticTab.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                pppoeTab.setTextColor(ContextCompat.getColor(this, R.color.color_blue));

                staticLayout.setVisibility(View.VISIBLE);
                pppoeLayout.setVisibility(View.GONE);
                break;

            case 2:
                dynamicTab.setBackgroundResource(R.drawable.btn_circle_left_white_one);
                staticTab.setBackgroundResource(R.drawable.btn_squar_center_white);
                pppoeTab.setBackgroundResource(R.drawable.btn_circle_right_blue_one);

                dynamicTab.setTextColor(ContextCompat.getColor(this, R.color.color_blue));
                staticTab.setTextColor(ContextCompat.getColor(this, R.color.color_blue));
                pppoeTab.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));

                staticLayout.setVisibility(View.GONE);
                pppoeLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 通过长连接设置网络(动态IP、静态IP、PPPoE)
     */
    private void submitNetworkConfig() {
        // Same token check as sendCommand; without a token, nothing is validated or sent.
        if (sessionManager.getUserToken(this) != null) {
            userId = sessionManager.getUserToken(this).getUserId();
            token = sessionManager.getUserToken(this).getToken();
        } else return;

        // validateInput also opens the progress UI and copies the inputs into fields, so it must
        // run before the request. When it returns false, only an error toast has been shown.
        if (!validateInput()) return;
        // The type goes out as networkType + 1 along with staticIp and the PPPoE credentials.
        // Fields not used by the chosen type still hold any earlier values, or null if none.
        networkApi.redirectCommand(userId, businessId, token, macId, networkApi.buildSetIpParams(
                token, String.valueOf(networkType + 1), staticIp, pppoeAccount, pppoePassword),
                AppUtils.getTimestamp(), AppUtils.getDeviceId(this), new TypeReference<StringResponse>() {
                }, new ResultCallback<StringResponse>() {
                    @Override
                    public void onSuccess2(String key, StringResponse response) {
                        // Dynamic and static settings count as done when the box answers, so they
                        // are saved and the screen closes. For PPPoE, the outcome is learned from
                        // the WAN status polling instead.
                        if (networkType != 2) {// 配置动态IP或静态IP
                            saveNetworkInfo();
                            onConfigSuccess();
                        } else {// PPPoE
                            startPppoePolling();
                        }
                    }

                    @Override
                    public void onFailure2(HttpException exception, String key) {
                        onConfigFailure();
                    }
                });
    }

    /**
     * 通过短链接设置网络(动态IP、静态IP、PPPoE)
     */
    private void submitLocalConfig() {
        if (sessionManager.getUserToken(this) != null) {
            userId = sessionManager.getUserToken(this).getUserId();
            token = sessionManager.getUserToken(this).getToken();
        } else return;

        if (!validateInput()) return;

        // Same submission as submitNetworkConfig, but sent with setIp to the WiFi gateway instead
        // of through the relay.
        networkApi.setIp(token, String.valueOf(networkType + 1), staticIp, pppoeAccount,
                pppoePassword, AppUtils.getWifiGateway(this).getAddress(), new TypeReference<StringResponse>() {
                }, new ResultCallback<StringResponse>() {
                    @Override
                    public void onSuccess2(String key, StringResponse response) {
                        if (networkType != 2) {// 配置动态IP或静态IP
                            saveNetworkInfo();
                            onConfigSuccess();
                        } else {// PPPoE
                            startPppoePolling();
                        }
                    }

                    @Override
                    public void onFailure2(HttpException exception, String key) {
                        onConfigFailure();
                    }
                });
    }

    /**
     * 每隔10s获取网络状态， 获取30次，失败则显示PPPoe设置失败弹窗
     */
    private void startPppoePolling() {
        // An existing timer is reused, and each call schedules one more task on it.
        if (statusTimer == null) {
            statusTimer = new Timer();
        }
        // Ticks run on the Timer thread. Counts 0 to 29 query quietly; at count 30 the timer is
        // stopped and the last query may show the failure dialog, making 31 queries in all.
        statusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger.debug(TAG, "获取网络状态 == mPPPoECount == " + pppoeCheckCount);
                if (pppoeCheckCount == 30) {
                    if (statusTimer != null) {
                        statusTimer.cancel();
                        statusTimer.purge();
                        statusTimer = null;
                    }
                    queryNetStatus(true);
                } else {
                    queryNetStatus(false);
                }

                // The cap keeps the count from passing 30, the value that triggers the final
                // query.
                if (pppoeCheckCount < 30) pppoeCheckCount++;
            }
        }, 10, 10000);
    }

    /**
     * 获取网络状态
     *
     * @param showFail 查询失败时是否显示PPPoE设置失败弹窗
     */
    private void queryNetStatus(boolean showFail) {
        // The route is chosen again on every tick, so each query follows whichever connection is
        // current.
        if (AppUtils.isDirectConnected(this, macId)) {// 直连
            queryLocalStatus(showFail);
        } else {// 长连接
            queryRemoteStatus(showFail);
        }
    }

    /**
     * 通过短链接查询网络状态
     */
    private void queryLocalStatus(boolean showFail) {
        // Queries the gateway with the token captured at submit time; a failed request counts as a
        // failed poll.
        networkApi.getNetInformation(token, AppUtils.getWifiGateway(this).getAddress(), new TypeReference<GetNetInfoResponse>() {
        }, new ResultCallback<GetNetInfoResponse>() {
            @Override
            public void onSuccess2(String key, GetNetInfoResponse response) {
                handleNetInfo(response, showFail);
            }

            @Override
            public void onFailure2(HttpException exception, String key) {
                showPppoeFail(showFail);
            }
        });
    }

    /**
     * 通过长连接查询网络状态
     */
    private void queryRemoteStatus(boolean showFail) {
        // The relayed query reuses the userId and token captured at submit time; a failed request
        // counts as a failed poll.
        networkApi.redirectCommand(userId, businessId, token, macId,
                networkApi.buildNetInformationParams(token), AppUtils.getTimestamp(), AppUtils.getDeviceId(this),
                new TypeReference<GetNetInfoResponse>() {
                }, new ResultCallback<GetNetInfoResponse>() {
                    @Override
                    public void onSuccess2(String key, GetNetInfoResponse response) {
                        handleNetInfo(response, showFail);
                    }

                    @Override
                    public void onFailure2(HttpException exception, String key) {
                        showPppoeFail(showFail);
                    }
                });
    }

    /**
     * Under lock, results are dropped once wanConnected is set. wanStatus "0" ends polling and
     * reports success; any other or null status is a failed poll, which matters only when showFail
     * is true.
     */
    private void handleNetInfo(GetNetInfoResponse response, boolean showFail) {
        synchronized (lock) {
            if (!wanConnected) {
                String wanStatus = response.getBody().getWanStatus();
                if (wanStatus != null) {
                    if (wanStatus.equals("0")) {// PPPoE设置成功
                        wanConnected = true;
                        if (statusTimer != null) {
                            statusTimer.cancel();
                            statusTimer.purge();
                            statusTimer = null;
                        }
                        // onConfigSuccess calls finish(), which only schedules the close, so
                        // saveNetworkInfo still runs next and stores the values.
                        onConfigSuccess();
                        saveNetworkInfo();
                    } else {// PPPoE设置失败
                        showPppoeFail(showFail);
                    }
                } else {
                    showPppoeFail(showFail);
                }
            }
        }
    }

    /**
     * Does nothing for intermediate polls (showFail false) or once an outcome is handled.
     * Otherwise it marks the result handled, stops the timer and swaps the dial dialog for the
     * failure dialog.
     */
    private void showPppoeFail(boolean showFail) {
        synchronized (lock) {
            if (!wanConnected && showFail) {
                wanConnected = true;
                if (statusTimer != null) {
                    statusTimer.cancel();
                    statusTimer.purge();
                    statusTimer = null;
                }
                if (pppoeDialog != null) {
                    // dismissAllowingStateLoss lets this run even after the activity's state has
                    // been saved.
                    pppoeDialog.dismissAllowingStateLoss();
                }
                if (pppoeFailDialog != null) {
                    pppoeFailDialog.dismissAllowingStateLoss();
                }
                // Any earlier failure dialog is dismissed first, so only one stays open.
                pppoeFailDialog = new HJPPPoeFailDialogFragment();
                pppoeFailDialog.setActivity(HJBoxSetActivity.this);
                pppoeFailDialog.show(getFragmentManager(), "mPPPoEFailDialog");
            }
        }
    }

    /**
     * Only non-null values overwrite, so a dynamic IP save keeps the stored IP and credentials.
     * The record is saved under macId.
     */
    private void saveNetworkInfo() {
        if (networkInfo == null) networkInfo = new BussinessRecord();
        // 保存IP地址、PPPoE帐号密码到本地
        if (staticIp != null) networkInfo.setFirst(staticIp);
        if (pppoeAccount != null) networkInfo.setSecond(pppoeAccount);
        if (pppoePassword != null) networkInfo.setThird(pppoePassword);
        sessionManager.saveBoxData(macId, networkInfo, this);
    }

    /**
     * Besides checking input, this opens the progress UI for the chosen type and copies inputs
     * into staticIp or the PPPoE fields. It returns false only for an empty required field, before
     * any dialog shows.
     */
    private boolean validateInput() {
        if (networkType == 0) {// 动态IP
            if (dynamicIpProgress == null) {
                dynamicIpProgress = new HJProgressDialog(this);
                dynamicIpProgress.setMessage("正在设置动态IP");
            }
            dynamicIpProgress.show();
        } else if (networkType == 1) {// 静态IP
            // Only emptiness is checked here; the text is not parsed as an address.
            if (ipEdit.getText().toString().equals("")) {
                ToastUtil.showErrorToast(HJBoxSetActivity.this, "IP不能为空");
                return false;
            } else {
                if (staticIpProgress == null) {
                    staticIpProgress = new HJProgressDialog(this);
                    staticIpProgress.setMessage("正在设置静态IP");
                }
                staticIpProgress.show();
                staticIp = ipEdit.getText().toString();
            }
        } else if (networkType == 2) {// PPPoE
            if (accountEdit.getText().toString().equals("")) {
                ToastUtil.showErrorToast(HJBoxSetActivity.this, "用户名不能为空");
                return false;
            }

            if (passwordEdit.getText().toString().equals("")) {
                ToastUtil.showErrorToast(HJBoxSetActivity.this, "密码不能为空");
                return false;
            }

            // Resetting the count and the handled flag lets a new PPPoE attempt poll afresh after
            // an earlier one has ended.
            pppoeCheckCount = 0;
            wanConnected = false;

            if (pppoeDialog != null) {
                pppoeDialog.dismissAllowingStateLoss();
            }
            pppoeDialog = new HJPPPoeDialogFragment();
            pppoeDialog.setActivity(HJBoxSetActivity.this);
            pppoeDialog.setListener(new HJPPPoeDialogFragment.DialProgressListener() {
                @Override
                public void onProgress(int time) {
                }

                @Override
                public void onTimeout() {
                }

                // Stopping the dial only stops the timer; wanConnected stays false, so queries
                // already in flight can still report.
                @Override
                public void onStopDial() {
                    if (statusTimer != null) {
                        statusTimer.cancel();
                        statusTimer.purge();
                        statusTimer = null;
                    }
                }
            });
            // The dial dialog stays up until success, final failure or onConfigFailure dismisses
            // it.
            pppoeDialog.show(getFragmentManager(), "mPPPoEDialog");
            pppoeAccount = accountEdit.getText().toString();
            pppoePassword = passwordEdit.getText().toString();
        }
        return true;
    }

    /**
     * Reports the result for networkType as it is when the answer arrives, not at submit time,
     * then closes the screen.
     */
    private void onConfigSuccess() {
        switch (networkType) {
            case 0:// 动态IP
                ToastUtil.showToast(HJBoxSetActivity.this, "设置动态IP成功");
                if (dynamicIpProgress != null) {
                    dynamicIpProgress.dismiss();
                }
                break;

            case 1:// 静态IP
                ToastUtil.showToast(HJBoxSetActivity.this, "设置静态IP成功");
                if (staticIpProgress != null) {
                    staticIpProgress.dismiss();
                }
                break;

            case 2:// PPPoE
                ToastUtil.showToast(HJBoxSetActivity.this, "设置PPPoE成功");
                if (pppoeDialog != null) {
                    pppoeDialog.dismissAllowingStateLoss();
                }
                break;
        }
        finish();// 返回初始界面
    }

    /**
     * Closes the progress UI for the current type without a message and keeps the screen open so
     * the user can submit again.
     */
    private void onConfigFailure() {
        switch (networkType) {
            case 0:
                if (dynamicIpProgress != null) {
                    dynamicIpProgress.dismiss();
                }
                break;

            case 1:
                if (staticIpProgress != null) {
                    staticIpProgress.dismiss();
                }
                break;

            case 2:
                if (pppoeDialog != null) {
                    pppoeDialog.dismissAllowingStateLoss();
                }
                break;
        }
    }
}
