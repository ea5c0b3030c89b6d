/*
 * Checks whether an app holds a set of runtime permissions and, when some are missing, shows a
 * custom centered dialog that sends the user to the app's system settings page. Each public check
 * method calls hasAllPermissions with its context. If the device runs API 23 or later and a
 * permission is missing, it can open one of two dialogs: showPermissionDialog, whose cancel button
 * only closes it, or showPermissionDialogOrExit, whose cancel button also ends the process.
 * Callers reach the checks through the shared instance from getInstance, and the message constants
 * supply ready-made dialog texts.
 */
package com.calrezo.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.hjtoolslibrary.R;

/**
 * app权限帮助类
 */
public class PermissionHelper {

    /**
     * Prompt texts that callers pass as msg to the check methods; each names the permission the
     * user is asked to enable.
     */
    public static final String msgSdCardPermission = "请打开访问SD卡权限";
    public static final String msgCallPermission = "请打开拨打电话权限";

    public static final String msgCameraPermission = "请打开相机权限";
    public static final String msgLocationPermission = "请打开定位权限";
    public static final String msgStoragePermission = "请打开相册/存储权限";
    public static final String msgSmsPermission = "请打开短信权限";
    public static final String msgLocationInfoPermission = "请打开读取位置信息权限";
    public static final String msgPhoneInfoPermission = "请打开拨打电话或读取手机信息权限";
    public static final String msgGpsHint = "为方便后续安装，提交信息时请打开GPS定位功能。";

    public static final String msgLocationAndPhonePermission = "请打开读取位置信息和读取手机信息权限";
    public static final String msgCameraAndSdPermission = "请打开相机权限和访问SD卡权限";


    private static final String TAG = "HJVersionUtils";

    /**
     * Created on the first getInstance call and returned on later calls; the instance itself holds
     * no fields.
     */
    private static PermissionHelper instance = null;

    public static PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    /**
     * 检测(运行时)权限。
     */
    public boolean checkPermissions(Activity ac, String[] permissions, String msg, boolean isShowDialog, String packageName) {
        // Starts true, so devices below API 23, where permissions are granted at install time,
        // pass without any check. The result turns false whenever a permission is missing, even
        // when no dialog is shown.
        boolean hasAllPermissions = true;
        if (Build.VERSION.SDK_INT > 22 && !hasAllPermissions(ac, permissions)) {

            // The dialog needs a live activity window, so it is skipped for a null or finishing
            // activity; false is still returned.
            if (null != ac && !ac.isFinishing()) {
                if (isShowDialog) {
                    showPermissionDialog(ac, msg, packageName);
                }
            }
            hasAllPermissions = false;
        }
        return hasAllPermissions;
    }

    /**
     * * 检测(运行时)权限。
     * if has no permission, show dialog; cancelling it exits the app
     * @param ac  activity
     * @param permissions  permissions array
     * @param msg  dialog copy
     * @param isShowDialog  is show dialog
     * @param packageName   app package name ,for goto system set page .
     * @return  has all permissions
     */
    public boolean checkPermissionsOrExit(Activity ac, String[] permissions, String msg, boolean isShowDialog, String packageName) {
        // Same flow as checkPermissions(Activity, ...), except that the dialog's cancel button
        // ends the whole process instead of only closing the dialog.
        boolean hasAllPermissions = true;
        if (Build.VERSION.SDK_INT > 22 && !hasAllPermissions(ac, permissions)) {

            if (null != ac && !ac.isFinishing()) {
                if (isShowDialog) {
                    showPermissionDialogOrExit(ac, msg, packageName);
                }
            }
            hasAllPermissions = false;
        }
        return hasAllPermissions;
    }


    /**
     * 检测(运行时)权限。
     */
    public boolean checkPermissions(Fragment fragment, String[] permissions, String msg, boolean isShowDialog, String packageName) {
        boolean hasAllPermissions = true;
        // Precondition: the fragment must be attached, since its context is used both for the
        // check and for building the dialog.
        if (Build.VERSION.SDK_INT > 22 && !hasAllPermissions(fragment.getContext(), permissions)) {
            if (isShowDialog) {
                showPermissionDialog(fragment.getContext(), msg, packageName);
            }
            hasAllPermissions = false;
        }
        return hasAllPermissions;
    }

    /**
     * 检测(运行时)权限。
     */
    public boolean checkPermissions(FragmentActivity ac, String[] permissions, String msg, boolean isShowDialog, String packageName) {
        boolean hasAllPermissions = true;
        // Identical to the Activity overload; a FragmentActivity argument binds here because this
        // signature is the more specific one.
        if (Build.VERSION.SDK_INT > 22 && !hasAllPermissions(ac, permissions)) {

            if (null != ac && !ac.isFinishing()) {
                if (isShowDialog) {
                    showPermissionDialog(ac, msg, packageName);
                }
            }
            hasAllPermissions = false;
        }
        return hasAllPermissions;
    }


    /**
     * 判断数组中权限是否都赋予
     */
    private boolean hasAllPermissions(Context ac, String[] Permissions) {
        // Every permission is queried, even after one fails. The answer is true only when all are
        // granted, and an empty array yields true.
        boolean isGet = true;
        for (String perm : Permissions) {
            if (ContextCompat.checkSelfPermission(ac, perm) != PackageManager.PERMISSION_GRANTED) {
                isGet = false;
            }
        }
        return isGet;
    }


    //自定义dialog，这里采用showDialog的面板
    private void showPermissionDialog(Context context, String msg, String packageName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Non-cancelable, so back presses and outside touches do not close it; only the two
        // buttons dismiss it.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        // show() comes before the window is configured because AlertDialog installs its own
        // content when first shown; setting the content view afterwards replaces it with the
        // custom layout.
        if (!dialog.isShowing())
            dialog.show();

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.dialog_bg_circle);


        View view = LayoutInflater.from(context).inflate(R.layout.dialog_version, null);


        window.setContentView(view);
        window.setGravity(Gravity.CENTER);
        // The width becomes three quarters of the screen width in pixels. For example, a screen
        // 1080 px wide gives (int)(1080 * 0.75) = 810 px.
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置宽度
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.75);
        window.setAttributes(lp);

        // The inflated layout must contain these four ids: the bottom view carries the title, the
        // left one cancels and the right one opens settings.
        TextView tvContent = (TextView) view.findViewById(R.id.tv_dialog_content);
        TextView tvBottom = (TextView) view.findViewById(R.id.tv_tv_dialog_bottom);
        TextView tvLeft = (TextView) view.findViewById(R.id.tv_dialog_left);
        TextView tvRight = (TextView) view.findViewById(R.id.tv_dialog_right);


        tvBottom.setText("提示");
        tvContent.setText(msg);
        tvLeft.setTextColor(ContextCompat.getColor(context, R.color.textColor_six));
        tvLeft.setText("取消");

        tvRight.setText("去设置");

        // Opens the system settings page for packageName through AppUtils, then closes the dialog;
        // permissions are not re-checked until a check method is called again.
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openAppSettings(context, packageName);
                dialog.dismiss();
            }
        });

        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }


    //自定义dialog，这里采用showDialog的面板  , show dialog , and close current app
    private void showPermissionDialogOrExit(Context context, String msg, String packageName) {
        // Builds the same dialog as showPermissionDialog; only the cancel handler differs.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        if (!dialog.isShowing())
            dialog.show();

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.dialog_bg_circle);


        View view = LayoutInflater.from(context).inflate(R.layout.dialog_version, null);


        window.setContentView(view);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置宽度
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.75);
        window.setAttributes(lp);

        TextView tvContent = (TextView) view.findViewById(R.id.tv_dialog_content);
        TextView tvBottom = (TextView) view.findViewById(R.id.tv_tv_dialog_bottom);
        TextView tvLeft = (TextView) view.findViewById(R.id.tv_dialog_left);
        TextView tvRight = (TextView) view.findViewById(R.id.tv_dialog_right);


        tvBottom.setText("提示");
        tvContent.setText(msg);
        tvLeft.setTextColor(ContextCompat.getColor(context, R.color.textColor_six));
        tvLeft.setText("取消");

        tvRight.setText("去设置");

        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openAppSettings(context, packageName);
                dialog.dismiss();
            }
        });

        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first so the window is removed before System.exit(0) ends the process
                // with status 0.
                dialog.dismiss();
                System.exit(0);
            }
        });

    }


}
