/*
 * Sends a restart, factory-reset or upgrade command to every box in a list passed in through the
 * intent, one box at a time. The confirm dialog issues the request for index 0. Each request's
 * callback calls proceedToNext or recordFailureAndProceed, which call the matching restartBoxAt,
 * resetBoxAt or upgradeBoxAt with index + 1. For each box those methods choose between the
 * direct-connection request and the long-connection request. When the position reaches boxCount,
 * the loop clears running, dismisses the progress dialog and shows a summary toast. running and
 * failedBoxNames are shared by every step of a batch, so only one batch can be in flight at a
 * time.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.main.R;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.module.userInfo.activity.util.HJProgressDialog;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.StringResponse;
import com.calrezo.service.networkservice.httpmodel.UserPluginVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.Logger;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 批量设置页面
 */
public class HJBatchSetActivity extends HJModulBaseActivity {

    private TextView titleView3; //标题栏

    private ImageView backImage;

    /**
     * Read from the "mUserPluginList" intent extra. Each entry's hMacId chooses the request path
     * and target, and its name is reported on failure. The index passed along the request chain
     * points into this list.
     */
    private List<UserPluginVO> userPluginList;

    private RelativeLayout resetLayout; //重启路由器

    private RelativeLayout factoryResetLayout; //出厂设置

    private RelativeLayout systemUpgradeLayout; //系统升级

    private AlertDialog dialog;

    private AppPrefs accountManager = AppPrefs.getInstance();

    private String userId;
    private String token;

    private String businessId;

    /**
     * Cached list size. A chain stops when a loop method receives a position equal to this value.
     */
    private int boxCount = 0; //设备数量

    /**
     * Set to true when a batch starts in the confirm dialog. Set back to false when the loop
     * passes the last box, or when no user token is stored. handleClick reads it to refuse a
     * second batch.
     */
    private boolean running = false; //是否有在执行的网络请求

    /**
     * Cleared at the start of each batch and filled by recordFailureAndProceed. It is joined into
     * the error toast once the batch ends.
     */
    private List<String> failedBoxNames = new ArrayList<>(); //请求失败的盒子名称

    private static final String EMPTY_STRING = "";

    /**
     * These three progress dialogs are created lazily by showProgress, one per command type, and
     * reused across batches. The finishing branch of the matching loop method dismisses each one.
     */
    private HJProgressDialog restartProgressDialog; //重启

    private HJProgressDialog resetProgressDialog; //恢复出厂设置

    private HJProgressDialog updateProgressDialog; //系统升级

    @Override
    protected void initViews() {
        setContentView(R.layout.activtiy_batch_set);
        titleView3 = (TextView) findViewById(R.id.include_tx_title);
        backImage = (ImageView) findViewById(R.id.include_img_back);
        resetLayout = (RelativeLayout) findViewById(R.id.ly_reset_box);
        factoryResetLayout = (RelativeLayout) findViewById(R.id.ly_factoty_reset);
        systemUpgradeLayout = (RelativeLayout) findViewById(R.id.ly_system_upgrade);

    }


    @Override
    protected void initListeners() {
        backImage.setOnClickListener(this);
        resetLayout.setOnClickListener(this);
        factoryResetLayout.setOnClickListener(this);
        systemUpgradeLayout.setOnClickListener(this);

    }

    @Override
    protected void loadData() {
        titleView3.setText("批量设置");
        businessId = getIntent().getStringExtra("businessId");
        // The list must be present in the intent, because its size is read directly on the next
        // line.
        userPluginList = (List<UserPluginVO>) getIntent().getSerializableExtra("mUserPluginList");
        // Fixed once here. The loop methods compare against this value rather than re-reading the
        // list.
        boxCount = userPluginList.size();
    }

    @Override
    protected void handleClick(View view) {
        // Each of the three command rows opens the confirm dialog only while no batch is running.
        // Otherwise it only shows an "in progress" toast.
        switch (view.getId()){
            case R.id.include_img_back:
                finish();
                break;
            case R.id.ly_reset_box: //重启路由器
                if (!running) {
                    showConfirmDialog("您确定要重启路由器吗？", "restart");
                } else {
                    ToastUtil.showErrorToast(this, "正在执行中...");
                }
                break;
            case R.id.ly_factoty_reset: //恢复出厂设置
                if(!running){
                    showConfirmDialog("您确定要恢复出厂设置吗？", "reset");

                }else {
                    ToastUtil.showErrorToast(this, "正在执行中...");
                }
                break;
            case R.id.ly_system_upgrade: // 系统升级
                if(!running){
                    showConfirmDialog("您确定要系统升级吗？", "update");

                }else {
                    ToastUtil.showErrorToast(this, "正在执行中...");
                }
                break;
            default:
                break;
        }
    }


    /**
     *
     * @param content 提示内容
     * @param type 操作类型
     */
    private void showConfirmDialog(String content, final String type){

        // The custom layout is installed on the window after show(), replacing the AlertDialog's
        // own content.
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        final Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.dialog_bg_circle);
        View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_addbox, null);
        window.setContentView(rootView);
        //设置居中显示
        window.setGravity(Gravity.CENTER);
        Display d = getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = window.getAttributes();
        // The dialog width is 75% of the display width, e.g. 1080 px gives 810.
        p.width = (int) (d.getWidth() * 0.75);
        window.setAttributes(p);

        final TextView tvContent = (TextView) rootView.findViewById(R.id.tv_dialog_content);
        TextView tvBottomTitle = (TextView) rootView.findViewById(R.id.tv_tv_dialog_bottom);
        TextView tvLeft = (TextView) rootView.findViewById(R.id.tv_dialog_left);
        TextView tvRight = (TextView) rootView.findViewById(R.id.tv_dialog_right);

        tvBottomTitle.setText("提示");
        tvContent.setText(content);
        tvLeft.setText("取消");
        tvLeft.setTextColor(ContextCompat.getColor(this, R.color.textColor_nine));
        tvRight.setText("确定");
        // Confirm starts the chosen batch at index 0. If the list is null or empty, nothing is
        // sent and running stays false, so the dialog simply closes.
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case "restart": //重启

                        if (userPluginList != null && boxCount > 0) {
                            running = true;
                            failedBoxNames.clear();
                            // Path choice for the first box. If AppUtils.isDirectConnected reports
                            // a direct link to this box's mac id, the gateway request is used;
                            // otherwise the server long-connection request is used. The loop
                            // methods repeat this same test for every later box.
                            if(AppUtils.isDirectConnected(HJBatchSetActivity.this, userPluginList.get(0).gethMacId())){
                                Logger.info(EMPTY_STRING, "直连===");
                                sendDirectCommand("restart", userPluginList.get(0).gethMacId(), 0);
                            }else {
                                Logger.info(EMPTY_STRING, "长连接===");
                                sendCommand("restart", userPluginList.get(0).gethMacId(), 0);
                            }
                        }
                        break;

                    case "reset": //恢复出厂设置
                        if (userPluginList != null && boxCount > 0) {
                            running = true;
                            failedBoxNames.clear();
                            if(AppUtils.isDirectConnected(HJBatchSetActivity.this, userPluginList.get(0).gethMacId())){
                                Logger.info(EMPTY_STRING, "直连===");
                                sendDirectCommand("reset", userPluginList.get(0).gethMacId(), 0);
                            }else {
                                Logger.info(EMPTY_STRING, "长连接===");
                                sendCommand("reset", userPluginList.get(0).gethMacId(), 0);
                            }
                        }
                        break;

                    case "update": //系统升级
                        if (userPluginList != null && boxCount > 0) {
                            running = true;
                            failedBoxNames.clear();
                            if(AppUtils.isDirectConnected(HJBatchSetActivity.this, userPluginList.get(0).gethMacId())){
                                Logger.info(EMPTY_STRING, "直连===");
                                sendDirectCommand("update", userPluginList.get(0).gethMacId(), 0);
                            }else {
                                Logger.info(EMPTY_STRING, "长连接===");
                                sendCommand("update", userPluginList.get(0).gethMacId(), 0);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // The confirm dialog closes after the first request has been issued. The progress
                // dialog shown inside the send method then stays up for the rest of the batch.
                dialog.dismiss();
            }
        });

        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 远程下发重启，重置，更新命令-长连接
     * @param type 类型 "restart"("重启"),"update"("更新"),"reset"("重置")
     * @param macId macId
     * @param index 标记当前执行到第几个
     */
    private void sendCommand(final String type, String macId, final int index){
        // Without a stored user token no request is sent. The chain ends here with running
        // cleared, so another batch can be started.
        if (accountManager.getUserToken(HJBatchSetActivity.this) != null) {
            userId = accountManager.getUserToken(HJBatchSetActivity.this).getUserId();
            token = accountManager.getUserToken(HJBatchSetActivity.this).getToken();
            showProgress(type);
            // The request carries userId, businessId from the intent, token, the box mac id,
            // params built from token and type, a timestamp and the device id. Success and failure
            // both move on to the next box, so one failing box never stops the batch.
            networkApi.redirectCommand(userId, businessId, token, macId, networkApi.buildTokenTypeParams(token, type), AppUtils.getTimestamp(), AppUtils.getDeviceId(this), new TypeReference<StringResponse>(){}, new NetworkApi.ResultCallback<StringResponse>() {
                @Override
                public void onSuccess2(String msg, StringResponse t) {
                    StringResponse stringResponse = t;
                    stringResponse.getBody();

                    proceedToNext(type, index);
                }

                @Override
                public void onFailure2(HttpException e, String msg) {
                    recordFailureAndProceed(type, index);
                }
            });
        } else {
            running = false;
        }
    }

    /**
     * 远程下发重启，重置，更新命令—直连
     * @param type 类型 "restart"("重启"),"update"("更新"),"reset"("重置")
     * @param macId macId
     * @param index 标记当前执行到第几个
     */
    private void sendDirectCommand(final String type, String macId, final int index){
        if (accountManager.getUserToken(HJBatchSetActivity.this) != null) {
            userId = accountManager.getUserToken(HJBatchSetActivity.this).getUserId();
            token = accountManager.getUserToken(HJBatchSetActivity.this).getToken();
            showProgress(type);
            // The direct path sends only the token and command type, to the address of the current
            // WiFi gateway, with the same continue-on-success-or-failure callbacks.
            networkApi.requestTypeInfo(token, type, AppUtils.getWifiGateway(this).getAddress(), false, new TypeReference<StringResponse>(){}, new NetworkApi.ResultCallback<StringResponse>() {
                @Override
                public void onSuccess2(String msg, StringResponse t) {

                    proceedToNext(type, index);
                }

                @Override
                public void onFailure2(HttpException e, String msg) {
                    recordFailureAndProceed(type, index);
                }
            });
        } else {

            running = false;
        }
    }


    /**
     * 执行完后进行下一个请求操作
     */
    private void proceedToNext(String type, int index){
        // Maps the command type back to its loop method with the next position. For example,
        // success for box 0 of "reset" calls resetBoxAt(1).
        switch (type){
            case "restart":// 重启
                restartBoxAt(index + 1);
                break;
            case "reset":// 恢复出厂设置
                resetBoxAt(index + 1);
                break;
            case "update":// 系统升级
                upgradeBoxAt(index + 1);
                break;
        }
    }

    /**
     * 记录失败的盒子后进行下一个请求操作
     */
    private void recordFailureAndProceed(String type, int index){
        // Records the name of the box at the failed index, then continues with the next position
        // exactly like proceedToNext.
        switch (type){
            case "restart":// 重启
                failedBoxNames.add(userPluginList.get(index).getName());
                restartBoxAt(index + 1);
                break;
            case "reset":// 恢复出厂设置
                failedBoxNames.add(userPluginList.get(index).getName());
                resetBoxAt(index + 1);
                break;
            case "update":// 系统升级
                failedBoxNames.add(userPluginList.get(index).getName());
                upgradeBoxAt(index + 1);
                break;
        }
    }

    /**
     * 显示进度对话框
     */
    private void showProgress(String type){
        // show() is called again for every box in the batch. The dialog is built only on the first
        // call for each type, with a type-specific message.
        switch (type) {
            case "restart": //重启
                if(restartProgressDialog == null){
                    restartProgressDialog = new HJProgressDialog(HJBatchSetActivity.this);
                    restartProgressDialog.setMessage("正在重启");
                }

                restartProgressDialog.show();
                break;

            case "reset": //恢复出厂设置
                if(resetProgressDialog == null){
                    resetProgressDialog = new HJProgressDialog(HJBatchSetActivity.this);
                    resetProgressDialog.setMessage("正在恢复出厂设置");
                }

                resetProgressDialog.show();
                break;

            case "update": //系统升级
                if(updateProgressDialog == null){
                    updateProgressDialog = new HJProgressDialog(HJBatchSetActivity.this);
                    updateProgressDialog.setMessage("正在升级");
                }
                updateProgressDialog.show();
                break;
        }
    }

    /**
     * 循环请求重启
     */
    private void restartBoxAt(int position){

        // Ends the chain once position passes the last index. For 3 boxes, positions 0, 1 and 2
        // send requests and restartBoxAt(3) finishes. This branch is only reached from a request
        // callback for this type, so showProgress has already created restartProgressDialog.
        if (position < boxCount) {
            if(AppUtils.isDirectConnected(HJBatchSetActivity.this, userPluginList.get(position).gethMacId())){
                Logger.info(EMPTY_STRING, "直连===");
                sendDirectCommand("restart", userPluginList.get(position).gethMacId(), position);
            }else {

                Logger.info(EMPTY_STRING, "长连接===");
                sendCommand("restart", userPluginList.get(position).gethMacId(), position);
            }
        } else {
            running = false;
            restartProgressDialog.dismiss();
            if(failedBoxNames.size() != 0){

                // Joins the failed names with "、" and appends the failure text after the last
                // name. For example, ["A","B"] gives "A、B重启路由器失败！", and ["A"] gives "A重启路由器失败！".
                StringBuffer stringBuffer = new StringBuffer();
                for(int i = 0 ; i < failedBoxNames.size() ; i++){
                    if(i != failedBoxNames.size() - 1){
                        stringBuffer.append(failedBoxNames.get(i)).append("、");
                    }else {
                        stringBuffer.append(failedBoxNames.get(i)).append("重启路由器失败！");
                    }
                }
                ToastUtil.showErrorToast(this, stringBuffer.toString());

            }else {
                ToastUtil.showToast(this, "全部盒子重启路由器成功！");
            }

        }
    }

    /**
     * 循环请求重置
     */
    private void resetBoxAt(int position){
        // Same chaining and end condition as restartBoxAt, using the reset command,
        // resetProgressDialog and reset messages.
        if (position < boxCount) {
            if(AppUtils.isDirectConnected(HJBatchSetActivity.this, userPluginList.get(position).gethMacId())){
                Logger.info(EMPTY_STRING, "直连===");
                sendDirectCommand("reset", userPluginList.get(position).gethMacId(), position);
            }else {

                Logger.info(EMPTY_STRING, "长连接===");
                sendCommand("reset", userPluginList.get(position).gethMacId(), position);
            }
        } else {

            running = false;
            resetProgressDialog.dismiss();
            if(failedBoxNames.size() != 0){

                // Same join as the restart summary, with the factory-reset failure suffix.
                StringBuffer stringBuffer = new StringBuffer();
                for(int i = 0 ; i < failedBoxNames.size() ; i++){
                    if(i != failedBoxNames.size() - 1){
                        stringBuffer.append(failedBoxNames.get(i)).append("、");
                    }else {
                        stringBuffer.append(failedBoxNames.get(i)).append("恢复出厂设置失败！");
                    }
                }
                ToastUtil.showErrorToast(this, stringBuffer.toString());

            }else {
                ToastUtil.showToast(this, "全部盒子恢复出厂设置成功！");
            }

        }
    }

    /**
     * 循环请求更新
     */
    private void upgradeBoxAt(int position){
        // Same chaining and end condition as restartBoxAt, using the update command,
        // updateProgressDialog and upgrade messages.
        if (position < boxCount) {
            if(AppUtils.isDirectConnected(HJBatchSetActivity.this, userPluginList.get(position).gethMacId())){
                Logger.info(EMPTY_STRING, "直连===");
                sendDirectCommand("update", userPluginList.get(position).gethMacId(), position);
            }else {

                Logger.info(EMPTY_STRING, "长连接===");
                sendCommand("update", userPluginList.get(position).gethMacId(), position);
            }
        } else {
            running = false;
            updateProgressDialog.dismiss();
            if(failedBoxNames.size() != 0){

                // Same join as the restart summary, with the upgrade failure suffix.
                StringBuffer stringBuffer = new StringBuffer();
                for(int i = 0 ; i < failedBoxNames.size() ; i++){
                    if(i != failedBoxNames.size() - 1){
                        stringBuffer.append(failedBoxNames.get(i)).append("、");
                    }else {
                        stringBuffer.append(failedBoxNames.get(i)).append("系统升级失败！");
                    }
                }
                ToastUtil.showErrorToast(this, stringBuffer.toString());

            }else {
                ToastUtil.showToast(this, "全部盒子升级到最新版本！");
            }

        }
    }
}
