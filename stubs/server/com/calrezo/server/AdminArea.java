/*
 * Stand-in replacement for the app's backend server (test support, not part of the app).
 * Endpoints of the "business" area about a business's administrator: the admin's phone and the
 * transfer of the admin rights to another account.
 */
package com.calrezo.server;

import java.util.Map;

/** services/business/{method} (administrator) */
class AdminArea {
    private final Store store;

    AdminArea(Store store) {
        this.store = store;
    }

    void register(Map<String, Handler> handlers) {
        handlers.put("findPhoneById", this::findPhoneById);
        handlers.put("changeSuperAdmin", this::changeSuperAdmin);
    }

    /** The phone of the account userId (e.g. a business's admin), asked by any logged-in user. */
    private Object findPhoneById(Params p) {
        String token = p.str("token");
        if (token == null || !store.userIdByToken.containsKey(token)) {
            throw ApiError.badToken();
        }
        Store.User u = store.users.get(p.required("userId"));
        if (u == null) {
            throw ApiError.refused("用户不存在");
        }
        return u.phone;
    }

    /**
     * The business's admin (userId) hands its rights to the account with the phone. Body true when
     * the business now has that admin; false when no account has the phone or it is the admin
     * already (nothing changes).
     */
    private Object changeSuperAdmin(Params p) {
        Store.User caller = store.authenticate(p.str("userId"), p.str("token"));
        String businessId = p.required("businessId");
        String phone = p.required("phone");
        Store.Business business = null;
        for (Store.Business b : store.businesses) {
            if (businessId.equals(b.id)) {
                business = b;
            }
        }
        if (business == null) {
            throw ApiError.refused("商家不存在");
        }
        if (!caller.id.equals(business.userId)) {
            throw ApiError.refused("您不是该商家的管理员");
        }
        Store.User admin = store.userByPhone(phone);
        if (admin == null || admin.id.equals(business.userId)) {
            return Boolean.FALSE;
        }
        business.userId = admin.id;
        return Boolean.TRUE;
    }
}
