/*
 * Turns the server's JSON envelope into user feedback. handleResponse reads errorCode and errorMsg
 * and returns true only for code 1. Other codes show a toast, and code 1001 starts the
 * login-expired flow. That flow clears the shared AppSession. waitForForeground then polls on a
 * background thread until the given context is the top activity, and reports back through
 * CallbackHandler on the caller's looper, where the dialog is built. All calls share the one
 * static errorDialog, so only one expiry prompt is up at a time.
 */
package com.calrezo.main.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calrezo.common.AppSession;
import com.calrezo.common.view.ActivityStackManager;
import com.calrezo.main.R;
import com.calrezo.module.information.utils.ToastManager;
import com.calrezo.module.userInfo.activity.activity.HJLoginActivity;
import com.calrezo.service.networkservice.httpmodel.UserInfoVO;
import com.calrezo.tools.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerErrorHandler {

    private static final String TAG = "HJNetworkService";


    private static ActivityStackManager viewManager = ActivityStackManager
            .getInstance();
    private static AppSession sessionManager = AppSession.getInstance();
    /**
     * Set while the expiry dialog is up. The dismiss listener resets it to null so a later expiry
     * can open a new one.
     */
    private static AlertDialog errorDialog;
    private static ToastManager infoDialog = ToastManager.getInstance();


    /**
     * @param response 服务器返回的数据
     * @param context  上下文
     * @param key      tag的key
     * @return true是请求成功，false请求失败
     */
    public static boolean handleResponse(String response, Context context, String key) {
        try {
            // A body that is not JSON, or lacks errorCode or errorMsg, throws JSONException, and
            // the method returns false without showing anything.
            JSONObject content = new JSONObject(response);
            String errorCode = content.getString("errorCode");
            String errorMsg = content.getString("errorMsg");
            Logger.log(TAG, "errorCode=" + errorCode + "   errorMsg=" + errorMsg);
            Logger.log(TAG, "context=" + (context == null ? "null" : context.toString()));

            // Only "1" is success. Every other path, including codes with no branch, ends in
            // return false.
            if (errorCode.equals("1")) {
                return true;
            } else if (errorCode.equals("1001") && context != null) {//登录已过期
                showLoginExpiredDialog("登录已过期，请重新登录", context, key);
            } else if ((errorCode.equals("1003") || errorCode.equals("1014")) && context != null) {
                ToastUtil.showErrorToast(context, "服务器异常");
            } else if (errorCode.equals("1013") && context != null) {
                ToastUtil.showErrorToast(context, "此WiFi非官方热点");
            } else if (errorCode.equals("1009") && context != null) {
                // Codes 1007, 1008, 1009, 1012 and 1022 show the server's own errorMsg with the
                // failure icon. 1028 and 1029 show fixed text instead.
                infoDialog.show(context, R.mipmap.img_dialog_one_fail,
                        errorMsg, null,
                        R.layout.layout_img_toast);
            } else if (errorCode.equals("1008") && context != null) {
                infoDialog.show(context, R.mipmap.img_dialog_one_fail,
                        errorMsg, null,
                        R.layout.layout_img_toast);
            } else if (errorCode.equals("1007") && context != null) {
                infoDialog.show(context, R.mipmap.img_dialog_one_fail,
                        errorMsg, null,
                        R.layout.layout_img_toast);
            } else if (errorCode.equals("1012") && context != null) {
                infoDialog.show(context, R.mipmap.img_dialog_one_fail,
                        errorMsg, null,
                        R.layout.layout_img_toast);
            } else if (errorCode.equals("1022") && context != null) {
                infoDialog.show(context, R.mipmap.img_dialog_one_fail,
                        errorMsg, null,
                        R.layout.layout_img_toast);
            } else if (errorCode.equals("1028") && context != null) {
                infoDialog.show(context, R.mipmap.img_dialog_one_fail,
                        "不支持输入表情字符", null,
                        R.layout.layout_img_toast);
            } else if (errorCode.equals("1029")) {//非正常出库AP，不能为商家安装
                infoDialog.show(context, R.drawable.img_dialog_one_fail,
                        "该AP是非正常出库AP，不能为商家安装，请联系库管交还入库", null,
                        R.layout.layout_img_toast);
            } else if (context != null){
                ToastUtil.showErrorToast(context, errorMsg);
            }
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public synchronized static void showLoginExpiredDialog(final String hint,
                                                           final Context context, String key) {
        // The session is cleared before waiting, so the user is logged out even if the dialog
        // never appears, as when the wait times out.
        sessionManager.setUserInfo((UserInfoVO) null);
        sessionManager.setSessionKey((String) null);
        sessionManager.setBusinesses((List) null);

        // The dialog is shown once the given context is the foreground activity
        waitForForeground(context, key, new Callback() {

            @Override
            public void onReady() {
                // If a dialog is already on screen, this call adds nothing. A burst of expired
                // responses yields one prompt, and the later hints are dropped.
                if (errorDialog == null || !errorDialog.isShowing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    errorDialog = builder.create();
                    errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // The identity check stops a late dismissal of an old dialog from
                            // clearing a newer one.
                            if (errorDialog == dialogInterface) {
                                errorDialog = null;
                            }
                        }
                    });
                    // show must run before the content is replaced. AlertDialog installs its own
                    // layout when first shown and would overwrite dialog_addbox if it were set
                    // earlier.
                    errorDialog.show();
                    Window window = errorDialog.getWindow();

                    window.setBackgroundDrawableResource(R
                            .drawable.dialog_bg_circle);
                    /*
                     * 加载自定义的对话框提示内容
                     */
                    View dialog = LayoutInflater.from(context).inflate(
                            R.layout.dialog_addbox, null);
                    window.setContentView(dialog);/* 设置布局 */
                    window.setGravity(Gravity.CENTER);/* 设置Gravity参数 */
                    /*
                     * 调整dialog宽度
                     */
                    WindowManager.LayoutParams params = window
                            .getAttributes();
                    // 75 percent of the screen width, e.g. 1080 px gives 810 px.
                    params.width = (int) (context.getResources()
                            .getDisplayMetrics().widthPixels * 0.75);

                    window.setAttributes(params);
                    //控件初始化
                    TextView showText = (TextView) dialog
                            .findViewById(R.id.tv_dialog_content);
                    TextView showTitle = (TextView) dialog
                            .findViewById(R.id.tv_tv_dialog_bottom);
                    TextView yes = (TextView) dialog
                            .findViewById(R.id.tv_dialog_left);
                    TextView no = (TextView) dialog
                            .findViewById(R.id.tv_dialog_right);
                    // yes carries the cancel label and no carries the OK label. OK opens the login
                    // screen; cancel calls finishAllActivities; both then dismiss.
                    showTitle.setText("提示");
                    showText.setText(hint);
                    yes.setText("取消");
                    no.setText("确定");
                    /*-------------------------添加按钮点击事件-----------------*/
                    //确定
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, HJLoginActivity.class));
                            errorDialog.dismiss();
                        }
                    });
                    //取消
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewManager.finishAllActivities();
                            errorDialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onTimeout() {
            }
        });
    }

    public static void waitForForeground(final Context context, final String tag, final Callback callback) {

        // The handler binds to the calling thread's Looper. This method must be called from a
        // looper thread, normally the main one, and the callbacks run there, which lets onReady
        // touch views.
        final CallbackHandler handler = new CallbackHandler(callback);

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                int count;
                // Up to 100 checks with 50 ms sleeps, so it gives up after about 5 seconds. If the
                // context is on top at the third check, count is 2 and onReady follows after about
                // 100 ms.
                for (count = 0; !isTopActivity(context, tag) && count < 100; count++) {
                    try {
                        Logger.log(TAG, "Thread.sleep(1000);");
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // With a null callback it still polls but posts nothing.
                if (callback != null) {
                    // count below 100 means the loop stopped because the context reached the top;
                    // 100 means the wait timed out.
                    if (count < 100) {
                        Logger.log(TAG, "handler.sendEmptyMessage(0);");
                        handler.sendEmptyMessage(0);
                    } else {//wait too long
                        Logger.log(TAG, "handler.sendEmptyMessage(1);");
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        });

        thread.start();
    }

    public interface Callback {
        void onReady();

        void onTimeout();
    }

    /**
     * Runs the poll result on its creating thread: what 0 calls onReady, what 1 calls onTimeout,
     * and other values do nothing.
     */
    static class CallbackHandler extends Handler {
        private ServerErrorHandler.Callback callback = null;

        public CallbackHandler(Looper looper) {
            super(looper);
        }

        public CallbackHandler(ServerErrorHandler.Callback callback) {
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                callback.onReady();
            } else if (msg.what == 1) {
                callback.onTimeout();
            }
        }
    }

    /**
     * Compares the class name of the top task's top activity with the class part of
     * context.toString().
     */
    public static boolean isTopActivity(Context context,String tag) {
        if (context == null) {
            return false;
        }
        boolean result = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        // A null or empty task list counts as not on top.
        if (list != null && list.size() > 0) {
            ComponentName topActivity = list.get(0).topActivity;
            if (context != null) {
                String fullTag = context.toString();
                // This relies on the default toString form, e.g. "com.example.MainActivity@1a2b3c"
                // becomes "com.example.MainActivity". An application context never matches, so its
                // wait runs to the timeout.
                String className = fullTag.substring(0, fullTag.lastIndexOf("@"));
                if (className.equals(topActivity.getClassName())) {
                    result = true;
                }
            }
        }
        return result;
    }
}
