/*
 * Signed-in helper for users whose session lists at least one business. Its role entry opens the
 * business verification screen, and it reports that verification is required; all other actions
 * come from the shared signed-in helper.
 */
package com.calrezo.common.helper.userhelper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.calrezo.module.merchant.bussmanage.activity.HJBussVerifyActivity;

public class HJBussUserHelper extends HJALoginUserHelper {

    public HJBussUserHelper(Context context) {
        super(context);
    }

    public HJBussUserHelper(Context context, Fragment fragment) {
        super(context, fragment);
    }

    @Override
    public String getRoleTitle() {
        return "商家管理";
    }

    @Override
    public void openRoleActivity() {
        context.startActivity(new Intent(context, HJBussVerifyActivity.class));
    }

    @Override
    public boolean isVerifyRequired() {
        return true;
    }
}
