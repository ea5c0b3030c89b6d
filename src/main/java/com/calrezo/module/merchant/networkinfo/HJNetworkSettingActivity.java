/*
 * Lets the user choose a WAN connection mode (dynamic IP, static IP or PPPoE) from three segmented
 * tabs. initContent inflates the layout, then binds the views, applies the initial mode and
 * attaches listeners. That order matters, since the later steps use the bound views. The mode
 * field holds the current choice. Tapping a different tab updates it and calls updateModeTabs,
 * which restyles the tabs and shows the matching input panel. The back image and the commit text
 * both close the screen.
 */
package com.calrezo.module.merchant.networkinfo;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.common.HJBaseActivity;
import com.calrezo.main.R;

public class HJNetworkSettingActivity extends HJBaseActivity {

    private ImageView backImage;
    private TextView titleText,commitText;
    private TextView dynamicText,staticText,pppoeText;
    private RelativeLayout staticLayout;
    private LinearLayout pppoeLayout;
    // 0 动态IP、1静态IP、2PPPoE拨号
    private int mode = 0;

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_hjnetwork_setting);
        bindViews();
        initData();
        setListeners();
    }

    private void bindViews(){
        backImage = (ImageView) findViewById(R.id.include_img_back);
        titleText = (TextView) findViewById(R.id.include_tx_title);
        commitText = (TextView) findViewById(R.id.include_tv_delma_commit);
        // The commit text in the shared header is made visible for this screen and labelled "完成"
        // in initData.
        commitText.setVisibility(View.VISIBLE);
        dynamicText = (TextView) findViewById(R.id.tx_networkset_dynamic);
        staticText = (TextView) findViewById(R.id.tx_networkset_static);
        pppoeText = (TextView) findViewById(R.id.tx_networkset_pppoe);
        staticLayout = (RelativeLayout) findViewById(R.id.networkset_layout_static);
        pppoeLayout = (LinearLayout) findViewById(R.id.networkset_layout_pppoe);
    }

    private void initData(){
        titleText.setText("网络设置");
        commitText.setText("完成");
        updateModeTabs(mode);
    }

    private void setListeners(){
        backImage.setOnClickListener(clickListener);
        commitText.setOnClickListener(clickListener);
        dynamicText.setOnClickListener(clickListener);
        staticText.setOnClickListener(clickListener);
        pppoeText.setOnClickListener(clickListener);
    }

    /**
     * As a field initializer, this listener exists before initContent runs, so setListeners never
     * attaches null.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.tx_networkset_dynamic:
                    // The guard skips restyling when the tapped tab is already the selected mode.
                    if (mode != 0){
                        mode = 0;
                        updateModeTabs(mode);
                    }
                    break;
                case R.id.tx_networkset_static:
                    if (mode != 1){
                        mode = 1;
                        updateModeTabs(mode);
                    }
                    break;
                case R.id.tx_networkset_pppoe:
                    if (mode != 2){
                        mode = 2;
                        updateModeTabs(mode);
                    }
                    break;
                case R.id.include_img_back:
                    finish();
                    break;
                case R.id.include_tv_delma_commit:
                    finish();
                    break;
            }
        }
    };

    /**
     * The parameter shadows the field. Each case makes one tab blue with white text and the other
     * two white with blue text. Case 0 hides both panels, case 1 shows only the static panel, and
     * case 2 shows only the PPPoE panel. A value outside 0–2 changes nothing.
     */
    private void updateModeTabs(int mode){
        switch (mode){
            case 0:
                dynamicText.setBackgroundResource(R.drawable.btn_circle_left_blue_one);
                staticText.setBackgroundResource(R.drawable.btn_squar_center_white);
                pppoeText.setBackgroundResource(R.drawable.btn_circle_right_white_one);
                dynamicText.setTextColor(ContextCompat.getColor(this,R.color.colorWhite));
                staticText.setTextColor(ContextCompat.getColor(this,R.color.color_blue));
                pppoeText.setTextColor(ContextCompat.getColor(this,R.color.color_blue));
                staticLayout.setVisibility(View.GONE);
                pppoeLayout.setVisibility(View.GONE);
                break;
            case 1:
                dynamicText.setBackgroundResource(R.drawable.btn_circle_left_white_one);
                staticText.setBackgroundResource(R.drawable.btn_squar_center_blue);
                pppoeText.setBackgroundResource(R.drawable.btn_circle_right_white_one);
                dynamicText.setTextColor(ContextCompat.getColor(this,R.color.color_blue));
                staticText.setTextColor(ContextCompat.getColor(this,R.color.colorWhite));
                pppoeText.setTextColor(ContextCompat.getColor(this,R.color.color_blue));
                staticLayout.setVisibility(View.VISIBLE);
                pppoeLayout.setVisibility(View.GONE);
                break;
            case 2:
                dynamicText.setBackgroundResource(R.drawable.btn_circle_left_white_one);
                staticText.setBackgroundResource(R.drawable.btn_squar_center_white);
                pppoeText.setBackgroundResource(R.drawable.btn_circle_right_blue_one);
                dynamicText.setTextColor(ContextCompat.getColor(this,R.color.color_blue));
                staticText.setTextColor(ContextCompat.getColor(this,R.color.color_blue));
                pppoeText.setTextColor(ContextCompat.getColor(this,R.color.colorWhite));
                staticLayout.setVisibility(View.GONE);
                pppoeLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

}
