/*
 * Shows a confirm dialog for logging out. On confirm it clears the in-memory session in
 * AppSession, clears the stored login data in AppPrefs, and finishes the Activity passed to show.
 * Cancel only closes the dialog. The listener reads the activity and dialog fields, so it works
 * only after show has set them.
 */
package com.calrezo.module.information.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.main.R;
import com.calrezo.service.networkservice.httpmodel.UserInfoVO;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.tools.HJBaseDialog;

import java.util.List;

/**
 * 描述: 退出page界面的帮助类
 */
public class QuitDialogHelper {
    private Activity activity;
    private Dialog dialog;

    private AppSession userCache = AppSession.getInstance();
    private AppPrefs storage = AppPrefs.getInstance();

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.report:
                    dialog.dismiss();

                    //清除用户缓存信息
                    userCache.setUserToken((UserTokenVO) null);
                    userCache.setUserInfo((UserInfoVO) null);
                    userCache.setSessionKey((String) null);
                    userCache.setBusinesses((List) null);


                    //清除持久缓存
                    UserTokenVO userTokenVO = storage.getUserToken(activity);
                    userTokenVO.setToken(null);
                    storage.saveUserToken(userTokenVO, activity);
                    storage.saveUserInfo(null, activity);
                    storage.saveBusinessVOs(null, activity);
                    storage.setPassWord(null, activity);

                    // Finished only after both the session and the stored data are cleared.
                    activity.finish();


                    break;
                case R.id.cancle:
                    dialog.dismiss();
                    break;
            }
        }
    };

    public QuitDialogHelper() {

    }

    /**
     * Each call builds a new dialog and replaces both fields, so the listener acts on the latest
     * activity and dialog.
     */
    public void show(Activity activity) {
        this.activity = activity;
        dialog = new HJBaseDialog(activity);
        // The window feature is requested before setContentView, as Android requires.
        dialog.requestWindowFeature(1);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.btn_bg_white_false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.quit_dialog);
        TextView button = (TextView) dialog.findViewById(R.id.report);
        TextView button1 = (TextView) dialog.findViewById(R.id.cancle);

        //监听事件
        button.setOnClickListener(clickListener);
        button1.setOnClickListener(clickListener);

        dialog.show();

    }
}
