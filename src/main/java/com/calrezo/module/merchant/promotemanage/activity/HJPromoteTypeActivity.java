/*
 * Lets the merchant pick one of two release models and opens HJReleasePromoteActivity for it. It
 * passes the model as type ("card" or "pro") together with the merchant extras it received. When
 * that screen returns RESULT_OK for request code 50, this screen passes RESULT_OK back to its own
 * caller and closes; any other result leaves it open.
 */
package com.calrezo.module.merchant.promotemanage.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.main.R;

/**
 * 商家选择发布卡券模型还是促销模型
 *
 */
public class HJPromoteTypeActivity extends HJModulBaseActivity {
    //title
    private ImageView backImage;
    private TextView titleText;
    // 卡券
    private RelativeLayout type1Layout;
    // 促销
    private RelativeLayout type2Layout;
    // 上一个界面传过来的商家id
    private String businessId;
    /**
     * Read from the launching intent and forwarded unchanged to the release screen, whichever
     * model is chosen.
     */
    private String businessName;
    private String businessAddress;
    private String roleId;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_promotetype);

        // 获取传过来的数据
        businessId = getIntent().getStringExtra("businessId");
        businessName = getIntent().getStringExtra("businessName");
        businessAddress = getIntent().getStringExtra("businessAddress");
        roleId = getIntent().getStringExtra("roleId");

        backImage = (ImageView) findViewById(R.id.include_left_head);
        titleText = (TextView) findViewById(R.id.include_title_head);
        type1Layout = (RelativeLayout) findViewById(R.id.rlt_type1_promotetype);
        type2Layout = (RelativeLayout) findViewById(R.id.rlt_type2_promotetype);
    }

    @Override
    protected void initListeners() {
        // The activity itself is registered as the click listener for all three views.
        backImage.setOnClickListener(this);
        type1Layout.setOnClickListener(this);
        type2Layout.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        titleText.setText("促销类型");
    }

    @Override
    protected void handleClick(View view) {
        // Stays null for the back button; each model choice builds its own intent.
        Intent intent = null;
        switch(view.getId()) {
            case R.id.include_left_head:
                this.finish();
                break;
            case R.id.rlt_type1_promotetype:
                // 设值就是卡券模型：常量是："card"
                intent = new Intent(HJPromoteTypeActivity.this, HJReleasePromoteActivity.class);
                intent.putExtra("type", "card");
                intent.putExtra("businessId", businessId);
                intent.putExtra("businessName", businessName);
                intent.putExtra("businessAddress", businessAddress);
                intent.putExtra("roleId", roleId);
                // Request code 50 is the one onActivityResult checks, and both choices use it.
                startActivityForResult(intent, 50);
                break;
            case R.id.rlt_type2_promotetype:
                // 设置就是促销模型：常量是："pro"
                intent = new Intent(HJPromoteTypeActivity.this, HJReleasePromoteActivity.class);
                intent.putExtra("type", "pro");
                intent.putExtra("businessId", businessId);
                intent.putExtra("businessName", businessName);
                intent.putExtra("businessAddress", businessAddress);
                intent.putExtra("roleId", roleId);
                startActivityForResult(intent, 50);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("onActivityResult", "HJPromoteTypeActivity : requestCode =" + requestCode + "    resultCode =" + resultCode);

        // 通知刷新界面
        switch (requestCode) {
            case 50:
                if (resultCode  == Activity.RESULT_OK) {
                    // The result data is the intent that started this screen, so the caller gets
                    // back its own extras rather than anything from the release screen.
                    setResult(Activity.RESULT_OK, getIntent());
                    finish();
                }
                break;
        }
    }

}
