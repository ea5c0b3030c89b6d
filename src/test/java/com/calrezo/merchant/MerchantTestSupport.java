package com.calrezo.merchant;

import android.content.Context;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.server.CityServer;
import com.calrezo.server.Store;
import com.calrezo.service.networkservice.httpmodel.UserInfoVO;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;


/** Arranges a logged-in merchant and its businesses on the server replacement. */
final class MerchantTestSupport {

    private MerchantTestSupport() {
    }

    /** A new account with the phone, logged in on the phone as the app stores a login; its userId. */
    static String logIn(CityServer server, String phone, String headImageUrl, Context context) {
        String userId = server.addUser(phone, "pw", null);
        UserTokenVO token = new UserTokenVO();
        token.setUserId(userId);
        token.setToken(server.issueToken(userId));
        AppPrefs.getInstance().saveUserToken(token, context);
        AppSession.getInstance().setUserToken(token);
        UserInfoVO info = new UserInfoVO();
        info.setUserId(userId);
        info.setHeadImageUrl(headImageUrl);
        AppSession.getInstance().setUserInfo(info);
        return userId;
    }

    /** A business whose administrator is adminId (the server's table, as registering would leave it). */
    static Store.Business addBusiness(CityServer server, String name, String adminId) throws Exception {
        Store store = store(server);
        synchronized (store) {
            Store.Business b = new Store.Business();
            b.id = String.valueOf(store.nextId());
            b.businessName = name;
            b.userId = adminId;
            b.roleId = "1";
            store.businesses.add(b);
            return b;
        }
    }

    static Store store(CityServer server) {
        return server.store();
    }
}
