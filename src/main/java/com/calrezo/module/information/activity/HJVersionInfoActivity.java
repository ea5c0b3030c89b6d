/*
 * A static version-info screen whose only action is a back button that closes it. The loadData and
 * onRelease overrides are empty, so nothing is loaded on entry or released on exit.
 */
package com.calrezo.module.information.activity;

import android.view.View;
import android.widget.ImageView;

import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.main.R;

public class HJVersionInfoActivity extends HJModulBaseActivity {
    private ImageView backButton;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_version_info);
        backButton = (ImageView) findViewById(R.id.back_btn_version);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
    }

    /**
     * Only the back button's id is handled. Clicks from any other view do nothing.
     */
    @Override
    protected void handleClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn_version:
                this.finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onRelease() {

    }

}
