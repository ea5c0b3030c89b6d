/*
 * Stand-in replacement for the app's backend server (test support, not part of the app).
 * Endpoints of the "user" area: SMS codes, phone checks, register, login, profile, messages.
 */
package com.calrezo.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/** services/user/{method} */
class UserArea {
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");

    private final Store store;

    UserArea(Store store) {
        this.store = store;
    }

    void register(Map<String, Handler> handlers) {
        handlers.put("getMsgCode", this::getMsgCode);
        handlers.put("validatePhoneNumber", this::validatePhoneNumber);
        handlers.put("register", this::registerUser);
        handlers.put("login", this::login);
        handlers.put("getPersonalInfo", this::getPersonalInfo);
        handlers.put("findMsgPrompt", this::findMsgPrompt);
    }

    static String phone(Params p) {
        String phone = p.required("phone");
        if (!PHONE.matcher(phone).matches()) {
            throw ApiError.refused("手机号格式不正确");
        }
        return phone;
    }

    /** Issues a fresh 6-digit code for the phone (sent by SMS on the real service). */
    private Object getMsgCode(Params p) {
        store.issueSmsCode(phone(p));
        return "true";
    }

    /**
     * "1" when no account has the phone, whatever the type: the register screen goes on with
     * "1", the login, reset-password and change-phone screens read "1" as "not registered".
     * A registered phone answers "1009", the code those screens test for.
     */
    private Object validatePhoneNumber(Params p) {
        String phone = phone(p);
        String type = p.required("type");
        if (!type.equals("register") && !type.equals("login")) {
            throw ApiError.refused("未知的校验类型");
        }
        if (store.userByPhone(phone) != null) {
            throw new ApiError(ApiError.PHONE_REGISTERED, "该手机号已注册");
        }
        return "true";
    }

    private Object registerUser(Params p) {
        String phone = phone(p);
        String password = p.required("password");
        String smsCode = p.required("smsCode");
        if (store.userByPhone(phone) != null) {
            throw ApiError.refused("该手机号已注册");
        }
        if (!store.useSmsCode(phone, smsCode)) {
            throw ApiError.refused("验证码错误");
        }
        Store.User u = store.createUser(phone, password, null);
        store.issueToken(u);
        return tokenBody(u);
    }

    private Object login(Params p) {
        String phone = p.required("phone");
        String password = p.required("password");
        Store.User u = store.userByPhone(phone);
        if (u == null || !u.password.equals(password)) {
            throw ApiError.refused("手机号或密码错误");
        }
        u.deviceId = p.str("deviceId");
        store.issueToken(u);
        return tokenBody(u);
    }

    private Object getPersonalInfo(Params p) {
        return userInfo(store.authenticate(p.str("userId"), p.str("token")));
    }

    /**
     * The id of the newest message the user can see (0 when none). Without a user only
     * messages sent to everyone count.
     */
    private Object findMsgPrompt(Params p) {
        String userId = p.str("userId");
        if (userId != null) {
            store.authenticate(userId, p.str("token"));
        }
        long newest = 0;
        for (Store.Message m : store.messages) {
            if (m.userId == null || m.userId.equals(userId)) {
                newest = Math.max(newest, m.id);
            }
        }
        return newest;
    }

    /** body {userTokenVo:{userId, token}, userBusinessVOs:[...]} */
    private Map<String, Object> tokenBody(Store.User u) {
        Map<String, Object> tokenVo = new LinkedHashMap<String, Object>();
        tokenVo.put("userId", u.id);
        tokenVo.put("token", u.token);
        List<Object> businesses = new ArrayList<Object>();
        for (Store.Business b : store.businessesOf(u.id)) {
            businesses.add(businessVo(b, u));
        }
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("userTokenVo", tokenVo);
        body.put("userBusinessVOs", businesses);
        return body;
    }

    static Map<String, Object> businessVo(Store.Business b, Store.User u) {
        Map<String, Object> vo = new LinkedHashMap<String, Object>();
        vo.put("id", b.id);
        vo.put("businessName", b.businessName);
        vo.put("address", b.address);
        vo.put("status", b.status);
        vo.put("isActive", b.isActive);
        vo.put("roleId", b.roleId);
        vo.put("userId", b.userId);
        vo.put("userPhone", u.phone);
        vo.put("storeImg", b.storeImg);
        vo.put("image", b.image);
        vo.put("phoneNumber", b.phoneNumber);
        return vo;
    }

    /** UserInfoVO */
    static Map<String, Object> userInfo(Store.User u) {
        Map<String, Object> vo = new LinkedHashMap<String, Object>();
        vo.put("userId", u.id);
        vo.put("token", u.token);
        vo.put("nickName", u.nickName);
        vo.put("headImageUrl", u.headImageUrl);
        vo.put("sex", u.sex);
        vo.put("isReceiveMsg", u.isReceiveMsg);
        vo.put("isReceivePromotion", u.isReceivePromotion);
        return vo;
    }
}
