/*
 * Shows contact details fetched from the server and lets the user copy one value or dial another.
 * initContent builds the loading dialog first, then the views, the listeners and the request, so
 * the request's callbacks always find a dialog to dismiss. The reply is split into contactLines
 * and given to ContactAdapter together with itemActionListener, which the adapter calls with a
 * button label. Copy puts the value from the first line on the clipboard. Dial opens a bottom
 * dialog that shows the value from the second line and stores it in phoneNumber, so a later
 * permission grant can dial it from onRequestPermissionsResult.
 */
package com.calrezo.module.information.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrezo.common.HJBaseActivity;
import com.calrezo.main.R;
import com.calrezo.main.util.HJLoadingDialog;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.module.information.adapter.ContactAdapter;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.HJBaseDialog;
import com.calrezo.tools.Logger;
import com.calrezo.tools.PermissionHelper;
import com.lidroid.xutils.exception.HttpException;

import org.codehaus.jackson.type.TypeReference;

/**
 * 功能：联系我们界面
 */
public class HJContactUsActivity extends HJBaseActivity{
    private static String       TAG = HJContactUsActivity.class.getSimpleName();  //标记
    private ImageView backImage;                                                    //返回键
    private ListView contactList;                                                   //联系列表
    private ContactAdapter adapter=null;                                            //适配器
    private ClipboardManager clipboardManager=null;                                 //剪贴板管理器
    /**
     * onRequestPermissionsResult dials only for this request code and ignores replies to other
     * codes.
     */
    private static final int REQUEST_CODE_CALL_PERMISSION = 100;                    //请求打电话的请求码
    private String[] contactLines;                                                  //联系数据列表
    private String[] callPermissions={ Manifest.permission.CALL_PHONE };            // 拨打电话所需的权限
    private PermissionHelper  permissionHelper = PermissionHelper.getInstance();    //申请权限
    /**
     * Set when the call dialog is shown. Both the dialog's tap handler and the permission callback
     * read it, and the callback may run after the dialog is gone.
     */
    private String phoneNumber;                                                     //电话号码
    private HJLoadingDialog loadingDialog=null;

    @Override
    protected void initContent() {
        this.setContentView(R.layout.activity_hjcontact_us);
        initLoadingDialog();
        initViews();
        setListeners();
        loadContacts();
    }

    private void initViews(){
        backImage=(ImageView) this.findViewById(R.id.include_img_back);
        TextView titleView = (TextView) this.findViewById(R.id.include_tx_title);
        TextView versonView = (TextView) this.findViewById(R.id.tx_version);
        contactList = (ListView) this.findViewById(R.id.list_contact);

        titleView.setText(this.getResources().getString(R.string.app_name));
        versonView.setText(AppUtils.getVersionName(this));

        // The clipboard service is fetched once here for the copy action. The adapter, and with it
        // that action, only exists after the reply arrives, which is after initViews has run.
        clipboardManager=(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);      //获取剪贴板管理器
    }

    /**
     * 加载联系数据
     */
    private void loadContacts(){
        Logger.log(TAG, "联系我们=");
        networkApi.getContactUs(new TypeReference<Object>(){},
                new NetworkApi.ResultCallback<Object>(){
                    @Override
                    public void onSuccess2(String s, Object o) {
                        // The body o is a ';'-separated list of "label：value" lines, split on the
                        // full-width colon. Example: "X：abc;Y：123" gives {"X：abc", "Y：123"}, so
                        // copy uses "abc" and the dial uses "123". A null or empty body leaves
                        // contactLines null and sets no adapter.
                        if(o!=null&&!o.toString().equals("")) {
                            AppUtils.dismissLoadingDialog(HJContactUsActivity.this, loadingDialog);
                            contactLines = o.toString().split(";");
                            adapter = new ContactAdapter(HJContactUsActivity.this, contactLines, itemActionListener);
                            contactList.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void onFailure2(HttpException e, String s) {
                        AppUtils.dismissLoadingDialog(HJContactUsActivity.this, loadingDialog);
                    }
                });
    }

    private void setListeners(){
        backImage.setOnClickListener(backClickListener);
    }

    /**
     * 显示拨打电话框
     */
    private void showCallDialog(final Dialog dialog){

        TextView callTextView =(TextView) dialog.findViewById(R.id.tv_cancel);
        callTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView phoneTextView=(TextView) dialog.findViewById(R.id.tv_phone_number);
        // Takes the part after the full-width colon in the second line. This needs contactLines to
        // have at least two lines, each containing that colon; otherwise the indexing throws.
        phoneNumber=contactLines[1].split("：")[1];
        phoneTextView.setText(phoneNumber);
        phoneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contactLines != null) {
                    // When checkPermissions returns false, no call is made here. The number is
                    // dialed later from onRequestPermissionsResult if a grant arrives under code
                    // 100.
                    boolean retulte = permissionHelper.checkPermissions(HJContactUsActivity.this, callPermissions, "请打开拨打电话或读取手机信息权限", true, getPackageName());
                    if(retulte){
                        AppUtils.callPhone(HJContactUsActivity.this, phoneNumber);
                    }
                }
            }
        });
        dialog.show();
    }


    public final Dialog createCallDialog(int layout){
        // Pinned to the bottom edge, as wide as the screen and as tall as its content, and closed
        // by a tap outside it.
        Dialog dialog=new HJBaseDialog(this, R.style.MyDialogStyle);
        Window window =dialog.getWindow();
        WindowManager.LayoutParams layoutParams =window.getAttributes();
        layoutParams.gravity=Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;//宽高可设置具体大小
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        // Android requires window features to be requested before any content is set, so this call
        // must stay ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        return  dialog;
    }

    /**
     * 权限请求回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is read, because callPermissions holds a single permission. An
        // empty array, as when the request is interrupted, counts as a denial.
        boolean permitted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        switch (requestCode) {
            case REQUEST_CODE_CALL_PERMISSION:
                if (permitted) {
                    Logger.log(TAG, "*******6.0回调********");
                    AppUtils.callPhone(HJContactUsActivity.this, phoneNumber);
                } else {
                    ToastUtil.showErrorToast(this, "您拒绝全城WiFi拨打电话");
                }
                break;

        }
    }

    /**
     * 声明ItemActionListener接口
     */
    public interface ItemActionListener {
        void onItemAction(String itemAction);
    }

    /**
     * 复制、拨打按钮事件监听
     */
    protected ItemActionListener itemActionListener=new ItemActionListener() {
        @Override
        public void onItemAction(String itemAction) {       //回调方法，依据点击的按钮的名称不同而不同
            // Matches the exact label strings, so ContactAdapter must pass these same texts; any
            // other string does nothing.
            switch (itemAction){
                case "复制":
                    // Copies only the value after the full-width colon in the first line, with no
                    // label on the clip.
                    clipboardManager.setPrimaryClip(ClipData.newPlainText(null, contactLines[0].split("：")[1]));
                    ToastUtil.showToast(HJContactUsActivity.this, "复制成功");     //显示Toast消息提示
                    break;
                case "拨打":                                                       //  显示从底部拨打电话的Dialog
                    Dialog callDialog=createCallDialog(R.layout.dialog_callphone);
                    showCallDialog(callDialog);
                    break;

            }
        }
    };



    /**
     * 返回按钮事件监听
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.include_img_back:
                    HJContactUsActivity.this.finish();
                    break;
            }
        }
    };

    private void initLoadingDialog(){
        loadingDialog=new HJLoadingDialog(this);
    }
}
