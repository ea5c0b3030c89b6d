/*
 * Helper for visitors without a session. Each action that needs an account sends the user to the
 * login screen instead, and name and avatar return fixed values. openJoinSecurity shows a confirm
 * dialog instead, with a button that leads to login. The dialog object is built once and reused,
 * while its view and listeners are rebuilt each time it is shown. The role title is the same
 * string the general signed-in helper uses.
 */
package com.calrezo.common.helper.userhelper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.module.userInfo.activity.activity.HJLoginActivity;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.TicketVO;

public class HJNoLoginUserHelper extends HJAUserHelper {

    public HJNoLoginUserHelper(Context context) {
        super(context);
    }

    @Override
    public String getRoleTitle() {
        return "商家入驻";
    }

    @Override
    public void openRoleActivity() {
        context.startActivity(new Intent(context, HJLoginActivity.class));
    }

    @Override
    public String getNickName() {
        return "未登录";
    }

    @Override
    public String getHeadImageUrl() {
        // No avatar URL for visitors, so callers must handle a missing image.
        return null;
    }

    @Override
    public void openPersonalData() {
        context.startActivity(new Intent(context, HJLoginActivity.class));
    }

    @Override
    public void openMessages() {
        context.startActivity(new Intent(context, HJLoginActivity.class));
    }

    @Override
    public void openSettings() {
        context.startActivity(new Intent(context, HJLoginActivity.class));
    }

    @Override
    public void openJoinSecurity() {

        showLoginPrompt("登录后才能加入理赔计划！");
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public boolean isVerifyRequired() {
        return false;
    }

    /**
     * Reports failure with both the exception and the message null before opening login, so
     * callbacks must accept null arguments.
     */
    @Override
    public void useTicket(final TicketVO ticket, final NetworkApi.ResultCallback callback) {
        if (callback != null)
            callback.onFailure2(null, null);

        context.startActivity(new Intent(context, HJLoginActivity.class));
    }

    @Override
    public void openTicketDetail(final TicketVO vo) {
        context.startActivity(new Intent(context, HJLoginActivity.class));

    }

    @Override
    public void openReceiveRecords() {
        context.startActivity(new Intent(context, HJLoginActivity.class));
    }

    /**
     * Opens login rather than the scanner, so no activity result is requested.
     */
    @Override
    public void openCaptureForResult() {
        context.startActivity(new Intent(context, HJLoginActivity.class));
    }

    @Override
    public void openSecurityList() {
        Log.i("clickSecurity", "no has clickSecurity");
        context.startActivity(new Intent(context, HJLoginActivity.class));
    }

    /**
     * Created lazily on the first prompt and kept for later ones, so repeated prompts reuse one
     * dialog rather than stacking new ones.
     */
    private AlertDialog loginDialog;

    private void showLoginPrompt(String msg) {
        Log.i("clickSecurity", "no has clickJoinSecurity");

        if (loginDialog == null) {
            loginDialog = new AlertDialog.Builder(context).setCancelable(false).create();
        }

        // Shown before the content view is set, so the inflated layout replaces the one
        // AlertDialog installs when it is first shown.
        loginDialog.show();

        final Window window = loginDialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.dialog_bg_circle);
        // The layout is inflated again on every call, so the texts and click listeners below are
        // applied to fresh views each time.
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_addbox, null);
        window.setContentView(dialogView);
        window.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Dialog width is three quarters of the screen width, truncated to int: a 1080 px wide
        // display gives 810 px.
        layoutParams.width = (int) (context.getResources()
                .getDisplayMetrics().widthPixels * 0.75);
        window.setAttributes(layoutParams);

        final TextView contentTextView = (TextView) dialogView.findViewById(R.id.tv_dialog_content);
        // The view with id tv_tv_dialog_bottom receives the title text.
        final TextView titleTextView = (TextView) dialogView.findViewById(R.id.tv_tv_dialog_bottom);
        final TextView cancelTextView = (TextView) dialogView.findViewById(R.id.tv_dialog_left);
        final TextView okTextView = (TextView) dialogView.findViewById(R.id.tv_dialog_right);

        titleTextView.setText("提示");
        contentTextView.setText(msg);

        cancelTextView.setTextColor(ContextCompat.getColor(context, R.color.textColor_nine));
        cancelTextView.setText("取消");

        okTextView.setText("去登录");
        // Starts login and then dismisses, leaving the dialog object in place for the next prompt.
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, HJLoginActivity.class));
                loginDialog.dismiss();
            }
        });

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
            }
        });

    }
}
