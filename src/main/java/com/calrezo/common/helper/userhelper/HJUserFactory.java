/*
 * Chooses which user helper to build from the current AppSession state. No user info gives the
 * visitor helper, and user info with a non-empty business list gives the business helper. Any
 * other signed-in user gets the general helper. The type is read only at creation, so a helper
 * keeps its role after login or logout, and callers must create a new one to pick up the change.
 */
package com.calrezo.common.helper.userhelper;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.calrezo.common.AppSession;

public class HJUserFactory {

    enum UserType {
        ut_nologin_user, ut_login_user, ut_business_user
    }

    public static UserHelper createUserHelper(final Context context) {
        HJAUserHelper helper = null;
        final UserType type = getUserType();

        switch (type) {
        case ut_nologin_user:
            helper = new HJNoLoginUserHelper(context);
            break;

        case ut_login_user:
            helper = new HJGeneralUserHelper(context);
            break;

        case ut_business_user:
            helper = new HJBussUserHelper(context);
            break;
        }

        return helper;
    }

    /**
     * The visitor helper is built without the fragment because it never starts a screen for a
     * result.
     */
    public static UserHelper createUserHelper(final Context context, final Fragment fragment) {
        HJAUserHelper helper = null;
        final UserType type = getUserType();

        switch (type) {
        case ut_nologin_user:
            helper = new HJNoLoginUserHelper(context);
            break;

        case ut_login_user:
            helper = new HJGeneralUserHelper(context, fragment);
            break;

        case ut_business_user:
            helper = new HJBussUserHelper(context, fragment);
            break;
        }

        return helper;
    }

    private static UserType getUserType() {
        UserType type = UserType.ut_nologin_user;
        final AppSession userManager = AppSession.getInstance();

        if (userManager.getUserInfo() != null) {
            type = UserType.ut_login_user;
            // A null business list and an empty one both leave the user as a general signed-in
            // user.
            if (userManager.getBusinesses() != null && userManager.getBusinesses().size() > 0)
                type = UserType.ut_business_user;
        }

        Log.i("__getType", type.toString());
        return type;
    }
}
