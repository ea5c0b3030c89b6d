/*
 * Shows a bottom sheet dialog listing apps, one row per AppInfo with its icon and name. show keeps
 * the list in a field, builds the dialog and shows it. Each row gets a PlatformClickListener
 * holding its index. At click time the listener reads that entry's package name from the field and
 * either launches the app or opens a market page for this app. dialog and shareFragment end up as
 * the same object.
 */
package com.calrezo.module.information.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.tools.HJBaseDialog;
import com.calrezo.tools.model.AppInfo;

import java.util.List;

public class ShareDialogManager {
    private Dialog dialog;
    private Activity activity;
    private LayoutInflater inflater;
    private LinearLayout contentLayout;
    private LinearLayout contentLayout2;
    private Context context;
    private Dialog shareFragment;
    private Button cancle;
    private List<AppInfo> informationList;

    public ShareDialogManager(Activity _activity, Context context) {
        this.context = context;
        this.activity = _activity;
        inflater = LayoutInflater.from(context);
    }


    /**
     * show dialog.
     */
    public void show(List<AppInfo> informationList) {
        this.informationList = informationList;
        // Each call builds a new dialog from the given list.
        dialog = createDialog(informationList);
        dialog.show();
    }


    private Dialog createDialog(List<AppInfo> informationList) {
        shareFragment = new HJBaseDialog(activity, R.style.ShareDialog);
        shareFragment.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside closes the sheet, as does the cancel button.
        shareFragment.setCanceledOnTouchOutside(true);

        shareFragment.setContentView(R.layout.share_dialog);

        cancle = (Button) shareFragment.findViewById(R.id.button1);

        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (shareFragment.isShowing()) {
                    shareFragment.dismiss();
                }
            }
        });

        fillPlatforms(shareFragment, informationList);

        //设置dialog的显示位置
        Window dialogWindow = shareFragment.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Set on the window after setContentView so the sheet is pinned to the bottom at full
        // screen width.
        lp.gravity = Gravity.BOTTOM;// 显示在底部
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 设置宽度
        dialogWindow.setAttributes(lp);
        return shareFragment;
    }


    private void fillPlatforms(Dialog v, List<AppInfo> informationList) {
        contentLayout = (LinearLayout) v.findViewById(R.id.mRadioGroup_content);
        contentLayout2 = (LinearLayout) v.findViewById(R.id.mRadioGroup_content_2);

        for (int i = 0; i < informationList.size(); i++) {
            // Inflated with the content layout as parent but not attached, so the row gets that
            // layout's params. It is added explicitly below.
            View chooseItem = inflater.inflate(R.layout.share, contentLayout, false);
            ImageView chooseImage = (ImageView) chooseItem.findViewById(R.id.platform_picture);
            TextView chooseText = (TextView) chooseItem.findViewById(R.id.platform_textview);


            chooseImage.setImageDrawable(informationList.get(i).getIcon());
            chooseText.setText(informationList.get(i).getAppName());
            // The listener keeps the position, not the AppInfo, and looks the entry up in
            // informationList when clicked.
            chooseItem.setOnClickListener(new PlatformClickListener(i));

            contentLayout.addView(chooseItem);
        }

    }

    /**
     * When the user click the platform item, we will execute this method.
     *
     */
    class PlatformClickListener implements View.OnClickListener {

        private int type;
        private PackageManager packageManager;

        public PlatformClickListener(int type) {
            this.type = type;
            // Uses the context field, which the constructor of the outer class always sets.
            packageManager = context.getPackageManager();
        }

        @Override
        public void onClick(View v) {
            Intent intent;
            String packageName = informationList.get(type).getPackageName();
            intent = packageManager
                    .getLaunchIntentForPackage(packageName);
            // Only the listed package names do anything. One of them opens the market page instead
            // of its launch intent, and any other name is ignored.
            switch (packageName) {
                case "com.qihoo.appstore":
                    context.startActivity(intent);
                    break;
                case "com.huawei.appmarket":
                    context.startActivity(intent);
                    break;
                case "com.tencent.android.qqdownloader":
                    openMarket();
                    break;
                case "com.xiaomi.market":
                    context.startActivity(intent);
                    break;
                case "com.meizu.mstore":
                    context.startActivity(intent);
                    break;
                case "cn.goapk.market":
                    context.startActivity(intent);
                    break;
                case "com.infinit.wostore.ui":
                    context.startActivity(intent);
                    break;
                case "com.wandoujia.phoenix2":
                    context.startActivity(intent);
                    break;
            }
        }

    }

    private void openMarket() {
        String marketUri = "market://details?id=" + context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));
        context.startActivity(intent);
    }
}
