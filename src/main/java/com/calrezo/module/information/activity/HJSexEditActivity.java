/*
 * A sex-picker screen that shows a check icon on the male or female row and returns the choice to
 * its caller. loadData preselects a row from the "sex" string extra, and tapping either row or the
 * back button calls saveSex. saveSex reads the choice from whichever check icon is visible, puts
 * it back into the caller's extras and finishes with RESULT_OK.
 */
package com.calrezo.module.information.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.main.R;
import com.calrezo.tools.Logger;

public class HJSexEditActivity extends HJModulBaseActivity {
    private RelativeLayout boyLayout;
    //	男性选项布局
    private RelativeLayout girlLayout = null;
    //	女性选项布局
    private ImageView backButton = null;
    //返回按钮
    private ImageView boySelectIcon;
    // 男勾选
    private ImageView girlSelectIcon;
    // 女勾选
    private Intent intent = null;
    /**
     * Kept from the starting intent so saveSex can return the caller's other extras unchanged
     * along with the new sex.
     */
    private Bundle extras = null;
    private static String TAG = "HJSexEditActivity";

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_sex_edit);
        backButton = (ImageView) findViewById(R.id.include_img_back);
        TextView titleTextView = (TextView) findViewById(R.id.include_tx_title);
        titleTextView.setText("性别");

        boyLayout = (RelativeLayout) findViewById(R.id.sex_boy);
        girlLayout = (RelativeLayout) findViewById(R.id.sex_gril);
        boySelectIcon = (ImageView) findViewById(R.id.boy_select);
        girlSelectIcon = (ImageView) findViewById(R.id.gril_select);
    }

    @Override
    protected void initListeners() {
        boyLayout.setOnClickListener(this);
        girlLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        intent = getIntent();
        extras = intent.getExtras();

        // Only the exact string "男" selects the first row. Any other value preselects the second
        // row.
        if (intent.getStringExtra("sex").equals("男")) {
            boySelectIcon.setVisibility(View.VISIBLE);
        } else {
            girlSelectIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void handleClick(View v) {
        switch (v.getId()) {
            case R.id.sex_boy:
                // Icon visibility is the only selection state, and saveSex reads it back, so both
                // icons must be set before saving.
                girlSelectIcon.setVisibility(View.INVISIBLE);
                boySelectIcon.setVisibility(View.VISIBLE);
                saveSex();
                break;
            case R.id.sex_gril:
                girlSelectIcon.setVisibility(View.VISIBLE);
                boySelectIcon.setVisibility(View.INVISIBLE);
                saveSex();
                break;
            case R.id.include_img_back:
                // Back also returns RESULT_OK with the current selection, so leaving this screen
                // always reports a sex to the caller.
                saveSex();
                break;
            default:
                break;
        }
    }

    protected void saveSex() {
        String sex;
        // If the first icon is not visible, the result is "女", even if neither icon was ever
        // shown.
        if (boySelectIcon.getVisibility() == View.VISIBLE) {
            sex = "男";
        } else {
            sex = "女";
        }

        Logger.log(TAG, sex);
        // Overwrites the "sex" entry in the original extras bundle and reattaches the bundle, so
        // the returned intent matches the incoming one except for this value.
        extras.putString("sex", sex);
        intent.putExtras(extras);
        this.setResult(RESULT_OK, intent);

        finish();
    }
}
