/*
 * Stand-in replacement for the app's backend server (test support, not part of the app).
 * Endpoints of the account screens: profile, passwords, phone change, messages, feedback, QR
 * login on a box, avatar upload, the help and about pages, and the Wi-Fi security check.
 */
package com.calrezo.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;

/** services/user, services/app, services/page and services/security: the account screens' calls. */
class AccountArea {
    static final String PAGES = "/account-pages.json";
    /** editPersonalInfo: the nickname is taken (the profile screen puts the old one back). */
    static final String NICKNAME_TAKEN = "1028";

    private final CityServer server;
    private final Store store;
    private final JsonNode pages;

    AccountArea(CityServer server, Store store) {
        this.server = server;
        this.store = store;
        pages = Content.read(PAGES);
    }

    void register(Map<String, Handler> user, Map<String, Handler> app, Map<String, Handler> page,
                  Map<String, Handler> security) {
        user.put("editPersonalInfo", this::editPersonalInfo);
        user.put("changePassword", this::changePassword);
        user.put("validateUserPassword", this::validateUserPassword);
        user.put("changeUserPhoneV1_0_2", this::changeUserPhone);
        user.put("resetPasswordV1_0_2", this::resetPassword);
        user.put("findMessages", this::findMessages);
        user.put("sendFeedback", this::sendFeedback);
        user.put("bindUidWithUser", this::bindUidWithUser);
        app.put("uploadFile", this::uploadFile);
        page.put("getContactUs", p -> page("contactUs"));
        page.put("getUserGuide", p -> page("userGuide"));
        page.put("getCommonProblems", p -> page("commonProblems"));
    }

    private Object page(String name) {
        return pages.path(name).getTextValue();
    }

    /**
     * Changes the fields the request carries: a null text or a 0 switch is left as it was.
     * A nickname another account uses is refused with "1028".
     */
    private Object editPersonalInfo(Params p) {
        Params r = new Params(p.map("request"));
        Store.User u = store.authenticate(r.str("userId"), r.str("token"));
        String nickName = r.str("nickName");
        if (nickName != null) {
            for (Store.User other : store.users.values()) {
                if (other != u && nickName.equals(other.nickName)) {
                    throw new ApiError(NICKNAME_TAKEN, "该昵称已被使用");
                }
            }
            u.nickName = nickName;
        }
        if (r.str("headImageUrl") != null) {
            u.headImageUrl = r.str("headImageUrl");
        }
        if (r.str("sex") != null) {
            u.sex = r.str("sex");
        }
        int receiveMsg = switchValue(r, "isReceiveMsg");
        if (receiveMsg != 0) {
            u.isReceiveMsg = receiveMsg;
        }
        int receivePromotion = switchValue(r, "isReceivePromotion");
        if (receivePromotion != 0) {
            u.isReceivePromotion = receivePromotion;
        }
        return Boolean.TRUE;
    }

    /** 1 = receive, 2 = don't, 0 = not sent. */
    private static int switchValue(Params r, String name) {
        Integer v = r.integer(name);
        if (v == null || v == 0) {
            return 0;
        }
        if (v != 1 && v != 2) {
            throw ApiError.refused("参数格式不正确：" + name);
        }
        return v;
    }

    private Object changePassword(Params p) {
        Store.User u = store.authenticate(p.str("userId"), p.str("token"));
        String oldPassword = p.required("oldPassword");
        String newPassword = p.required("newPassword");
        if (!u.password.equals(oldPassword)) {
            throw ApiError.refused("原密码错误");
        }
        u.password = newPassword;
        return Boolean.TRUE;
    }

    /** body: whether the password (as the app sends it) is the account's. */
    private Object validateUserPassword(Params p) {
        Store.User u = store.authenticate(p.str("userId"), p.str("token"));
        return u.password.equals(p.required("password"));
    }

    /** Binds the account to a new phone with the code issued to that phone. */
    private Object changeUserPhone(Params p) {
        Store.User u = store.authenticate(p.str("userId"), p.str("token"));
        String phone = UserArea.phone(p);
        if (store.userByPhone(phone) != null) {
            throw new ApiError(ApiError.PHONE_REGISTERED, "该手机号已注册");
        }
        if (!store.useSmsCode(phone, p.required("smsCode"))) {
            throw ApiError.refused("验证码错误");
        }
        store.userIdByPhone.remove(u.phone);
        u.phone = phone;
        store.userIdByPhone.put(phone, u.id);
        return "true";
    }

    /** Sets a new password for a registered phone with the code issued to it. */
    private Object resetPassword(Params p) {
        String phone = UserArea.phone(p);
        Store.User u = store.userByPhone(phone);
        if (u == null) {
            throw ApiError.refused("该手机号尚未注册");
        }
        String password = p.required("password");
        if (!store.useSmsCode(phone, p.required("code"))) {
            throw ApiError.refused("验证码错误");
        }
        u.password = password;
        return Boolean.TRUE;
    }

    /**
     * One page of messages, newest first: those sent to everyone (type 1, older than
     * systemCursor) and those sent to the user (type 2, older than userCursor); a cursor of 0
     * starts from the newest, and Long.MAX_VALUE (the app's mark of a group that ran out) gives
     * nothing more of that group. Each group gives at most pageSize.
     */
    private Object findMessages(Params p) {
        String userId = p.str("userId");
        if (userId != null) {
            store.authenticate(userId, p.str("token"));
        }
        long systemCursor = p.lng("systemCursor", 0);
        long userCursor = p.lng("userCursor", 0);
        Integer size = p.integer("pageSize");
        int pageSize = size == null || size <= 0 ? 10 : size;
        List<Store.Message> newest = new ArrayList<Store.Message>(store.messages);
        Collections.sort(newest, new Comparator<Store.Message>() {
            @Override
            public int compare(Store.Message a, Store.Message b) {
                return Long.compare(b.id, a.id);
            }
        });
        List<Object> page = new ArrayList<Object>();
        int system = 0;
        int own = 0;
        for (Store.Message m : newest) {
            if (m.userId == null && systemCursor != Long.MAX_VALUE && (systemCursor == 0 || m.id < systemCursor)
                    && system < pageSize) {
                system++;
                page.add(messageVo(m, 1));
            } else if (m.userId != null && m.userId.equals(userId) && userCursor != Long.MAX_VALUE
                    && (userCursor == 0 || m.id < userCursor) && own < pageSize) {
                own++;
                page.add(messageVo(m, 2));
            }
        }
        return page;
    }

    private static Map<String, Object> messageVo(Store.Message m, int type) {
        Map<String, Object> vo = new LinkedHashMap<String, Object>();
        vo.put("id", m.id);
        vo.put("type", type);
        vo.put("title", m.title);
        vo.put("content", m.content);
        vo.put("creationDate", m.createTime);
        return vo;
    }

    /** Keeps a suggestion; a user id must come with its token. */
    private Object sendFeedback(Params p) {
        String userId = p.str("userId");
        if (userId != null) {
            store.authenticate(userId, p.str("token"));
        }
        Store.Feedback f = new Store.Feedback();
        f.userId = userId;
        f.macId = p.str("macId");
        f.qq = p.str("qq");
        f.suggestion = p.required("suggestion");
        store.feedbacks.add(f);
        return Boolean.TRUE;
    }

    /**
     * A merchant confirms on the phone the login a box's QR code asked for (the QR code carries
     * the box's router id). body {loginStatus}: 1 unknown account or wrong password, 2 not a
     * merchant, 8 the router id names no box of the merchant's businesses, 3 business in review
     * (status 5, 9), 4 business not approved (any other status but 6), 7 approved but not
     * active, 5 done: the box keeps the merchant as its signed-in user.
     */
    private Object bindUidWithUser(Params p) {
        String routerId = p.required("routerId");
        Store.User u = store.userByPhone(p.str("userName"));
        int status = 8;
        if (u == null || !u.password.equals(p.str("password"))) {
            status = 1;
        } else if (store.businessesOf(u.id).isEmpty()) {
            status = 2;
        } else {
            for (Store.Business b : store.businessesOf(u.id)) {
                if (b.id.equals(store.businessOfRouter(routerId))) {
                    status = b.status == 5 || b.status == 9 ? 3 : b.status != 6 ? 4 : b.isActive != 1 ? 7 : 5;
                }
            }
            if (status == 5) {
                store.boxLogins.put(routerId, u.id);
            }
        }
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("loginStatus", status);
        return body;
    }

    /** Keeps an uploaded image of a signed-in user; body: the URL it is published at. */
    private Object uploadFile(Params p) {
        Params r = new Params(p.map("request"));
        String token = r.required("token");
        String userId = store.userIdByToken.get(token);
        if (userId == null) {
            throw ApiError.badToken();
        }
        String content = r.required("content");
        byte[] data;
        try {
            data = java.util.Base64.getMimeDecoder().decode(content);
        } catch (IllegalArgumentException e) {
            throw ApiError.refused("文件内容不正确");
        }
        String type = r.str("fileType") == null ? "png" : r.str("fileType").toLowerCase();
        String name = "upload-" + store.nextId() + "." + type;
        store.uploads.put(name, data);
        return server.fileUrl(name);
    }

}
