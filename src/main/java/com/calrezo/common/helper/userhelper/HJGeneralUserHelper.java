/*
 * Signed-in helper for users with no businesses in the session. Its role entry opens the merchants
 * screen with an extra that repeats the role title, and it reports that no verification is
 * required.
 */
package com.calrezo.common.helper.userhelper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.calrezo.module.merchant.bussmanage.activity.HJMerchantsActivity;

public class HJGeneralUserHelper extends HJALoginUserHelper {

    public HJGeneralUserHelper(Context context) {
        super(context);
    }

    public HJGeneralUserHelper(Context context, Fragment fragment) {
        super(context, fragment);
    }

    @Override
    public String getRoleTitle() {
        return "商家入驻";
    }

    @Override
    public void openRoleActivity() {
        final Intent intent = new Intent(context, HJMerchantsActivity.class);
        // The "ruzhu" extra carries the same string that getRoleTitle returns.
        intent.putExtra("ruzhu", "商家入驻");
        context.startActivity(intent);

    }

    @Override
    public boolean isVerifyRequired() {
        return false;
    }
}
