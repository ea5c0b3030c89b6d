package com.calrezo.module.information.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrezo.common.HJBaseActivity;
import com.calrezo.main.R;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.module.information.adapter.AboutUsAdapter;
import com.calrezo.module.merchant.bussmanage.activity.HJBoxIntroduceActivity;
import com.calrezo.tools.AppUtils;
import com.calrezo.module.information.utils.ToastManager;
import com.calrezo.tools.PermissionHelper;
import com.calrezo.tools.model.AppInfo;

import java.util.List;

/**
 * 关于我们界面
 *
 */
public class HJAboutUsActivity extends HJBaseActivity
{
    private static final String TAG = HJAboutUsActivity.class.getSimpleName();
    private ImageView                 backImage;
    private List<AppInfo>             items;
    private PermissionHelper          helper     = PermissionHelper.getInstance();
    private String[]                  permissions= {Manifest.permission.READ_PHONE_STATE};

    @Override
    protected void initContent()
    {
        // The layout must be set first, because initViews looks up its views with findViewById and
        // would get null before it.
        this.setContentView(R.layout.activity_hjabout_us);
        this.initViews();
        this.setListeners();
    }

    private void initViews()
    {
        // Kept as a field because setListeners, which runs after initViews, attaches the back
        // listener to it.
        this.backImage = (ImageView) this.findViewById(R.id.include_img_back);
        TextView titleView = (TextView) this.findViewById(R.id.include_tx_title);
        TextView versonView = (TextView) this.findViewById(R.id.tx_version);
        ListView listView = (ListView) this.findViewById(R.id.list_about);
        titleView.setText("关于我们");
        versonView.setText(AppUtils.getVersionName(this));
        // The order of this array fixes the positions that itemClickListener switches on: 0 rate,
        // 1 contact, 2 feedback, 3 about, 4 privacy agreement. Inserting or moving an entry here
        // shifts every later case in that switch.
        listView.setAdapter(new AboutUsAdapter(this, new String[] {"评价我们", "联系我们", "意见反馈",
                "关于" + getString(R.string.app_name), "用户隐私协议"}));
        listView.setOnItemClickListener(this.itemClickListener);

    }

    private void setListeners()
    {
        this.backImage.setOnClickListener(this.backClickListener);
    }

    /**
     * This listener is registered only on the back image, so its one case finishes the screen, and
     * any other id does nothing.
     */
    private final View.OnClickListener backClickListener   = new View.OnClickListener()
                                                                 {
                                                                     @Override
                                                                     public void onClick(View v)
                                                                     {
                                                                         switch (v.getId())
                                                                         {
                                                                         case R.id.include_img_back:
                                                                             HJAboutUsActivity.this.finish();
                                                                             break;
                                                                         }
                                                                     }
                                                                 };
    /**
     * Dispatches on the row position alone, not on the row's text, so it stays correct only while
     * the array in initViews keeps its order. A position with no case does nothing.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                                                                 @Override
                                                                 public void onItemClick(AdapterView<?> parent, View view,
                                                                     int position, long id)
                                                                     {
                                                                     switch (position)
                                                                     {
                                                                     case 0:// 评价我们
                                                                         // Package names of app markets, passed to
                                                                         // AppUtils.checkInstalledMarkets before the store
                                                                         // page is requested.
                                                                         String[] mList = new String[] { 
                                                                                 "com.tencent.android.qqdownloader",
                                                                                 "com.qihoo.appstore",
                                                                                 "com.pp.assistant",
                                                                                 "com.dragon.android.pandaspace", 
                                                                                 "com.wandoujia.phoenix2",
                                                                                 "com.hiapk.marketpho",
                                                                                 "com.lenovo.lenovomall", 
                                                                                 "com.infinit.wostore.ui",
                                                                                 "cn.goapk.market",
                                                                                 "com.xiaomi.market",
                                                                                 "com.huawei.appmarket",
                                                                                 "com.meizu.mstore" };
                                                                         AppUtils.checkInstalledMarkets(HJAboutUsActivity.this, mList);
                                                                         try
                                                                         {
                                                                             Uri uri = Uri.parse("market://details?id="
                                                                                 + getPackageName());
                                                                             Intent intent = new Intent("android.intent.action.VIEW",uri);
                                                                             // Opens the market in its own task rather than on
                                                                             // top of this screen's task.
                                                                             intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                             startActivity(intent);
                                                                         } catch (Exception e)
                                                                         {
                                                                             ToastManager.getInstance().show(HJAboutUsActivity.this, R.drawable.img_dialog_one_fail, "您没有安装应用市场",
                                                                                 null, R.layout.layout_img_toast);
                                                                         }

                                                                         break;
                                                                     case 1:// 联系我们
                                                                         Intent intent = new Intent(HJAboutUsActivity.this, HJContactUsActivity.class);
                                                                         HJAboutUsActivity.this.startActivity(intent);
                                                                         break;
                                                                     case 2:// 意见反馈
                                                                         // Started for a result so that onActivityResult can
                                                                         // show the success toast, and 112 must match the
                                                                         // code checked there.
                                                                         HJAboutUsActivity.this.startActivityForResult(new Intent(HJAboutUsActivity.this, HJSuggestionsActivity.class),112);
                                                                         break;
                                                                     case 3:
                                                                         Bundle bundle3=new Bundle();
                                                                         // Rows 3 and 4 open the same HJBoxIntroduceActivity
                                                                         // and differ only in this integer under the key
                                                                         // "webUrl": 5 for this row and 4 for the privacy
                                                                         // row.
                                                                         bundle3.putInt("webUrl", 5);
                                                                         HJAboutUsActivity.this.startActivity(new Intent(HJAboutUsActivity.this,
                                                                             HJBoxIntroduceActivity.class).putExtras(bundle3));
                                                                         break;
                                                                     case 4:
                                                                         Bundle bundle = new Bundle();
                                                                         bundle.putInt("webUrl", 4);
                                                                         HJAboutUsActivity.this.startActivity(new Intent(HJAboutUsActivity.this,
                                                                             HJBoxIntroduceActivity.class).putExtras(bundle));
                                                                         break;
                                                                     }
                                                                 }
                                                             };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both conditions are needed. 112 picks out the feedback screen, and RESULT_OK means that
        // screen reported a submission. Backing out of it returns RESULT_CANCELED by default, so
        // no toast is shown.
        if(requestCode==112&&resultCode==Activity.RESULT_OK){
            ToastUtil.showToast(this,"提交成功，谢谢反馈");
        }

    }
}
