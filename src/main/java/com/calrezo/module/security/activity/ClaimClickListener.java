package com.calrezo.module.security.activity;

import android.content.Intent;
import android.view.View;

import com.calrezo.main.R;
import com.calrezo.module.userInfo.activity.activity.HJLoginActivity;

/**
 * Clicks of the claim screen: the back icon closes it, the login button and the login text open
 * the login screen.
 */
public class ClaimClickListener implements View.OnClickListener {

    private final HJMyClaimsActivity activity;

    public ClaimClickListener(HJMyClaimsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_left_head:
                activity.finish();
                break;
            case R.id.btn_claims_login:
            case R.id.tx_claims_login:
                activity.startActivity(new Intent(activity, HJLoginActivity.class));
                break;
            default:
                break;
        }
    }
}
