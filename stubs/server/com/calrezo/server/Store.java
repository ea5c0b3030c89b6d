/*
 * Stand-in replacement for the app's backend server (test support, not part of the app).
 * The in-memory tables: accounts, SMS codes, tokens, businesses, messages, promotions, reports.
 */
package com.calrezo.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** All mutable server state. Callers hold the Store's lock (CityServer dispatches under it). */
public class Store {

    public static class User {
        public String id;
        public String phone;
        /** As the app sends it (already hashed on the phone). */
        public String password;
        public String nickName;
        public String headImageUrl;
        public String sex;
        public int isReceiveMsg = 1;
        public int isReceivePromotion = 1;
        public String token;
        public String deviceId;
        public Date createTime = new Date();
    }

    public static class Business {
        public String id;
        public String userId;
        public String roleId;
        public String businessName;
        public String address;
        public String phoneNumber;
        public String storeImg;
        public String image;
        public int status;
        public int isActive;
    }

    public static class Message {
        public long id;
        /** Null: sent to every user. */
        public String userId;
        public String title;
        public String content;
        public Date createTime = new Date();
    }

    public static class Promotion {
        public long id;
        public String businessId;
        public String title;
        public Date createTime = new Date();
    }

    /** One upload of the app's page-visit records. */
    public static class UsageRecord {
        public String userId;
        public String deviceModel;
        public String deviceId;
        public Map<String, Object> records;
        public Date receivedTime = new Date();
    }

    /** A hotspot a user reported. */
    public static class PluginReport {
        public String userId;
        public String businessName;
        public String macId;
        public String address;
        public Date receivedTime = new Date();
    }

    private final SecureRandom random = new SecureRandom();
    private long nextUserId = 10001;
    private long nextId = 1;

    public final Map<String, User> users = new LinkedHashMap<String, User>();
    public final Map<String, String> userIdByPhone = new HashMap<String, String>();
    public final Map<String, String> userIdByToken = new HashMap<String, String>();
    /** phone → last code issued to it and not used yet. */
    public final Map<String, String> smsCodes = new HashMap<String, String>();
    public final List<Business> businesses = new ArrayList<Business>();
    public final List<Message> messages = new ArrayList<Message>();
    public final List<Promotion> promotions = new ArrayList<Promotion>();
    public final List<UsageRecord> usageRecords = new ArrayList<UsageRecord>();
    public final List<PluginReport> pluginReports = new ArrayList<PluginReport>();

    public long nextId() {
        return nextId++;
    }

    public User userByPhone(String phone) {
        String id = phone == null ? null : userIdByPhone.get(phone);
        return id == null ? null : users.get(id);
    }

    public User createUser(String phone, String password, String nickName) {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.phone = phone;
        u.password = password;
        u.nickName = nickName != null ? nickName : maskedPhone(phone);
        users.put(u.id, u);
        userIdByPhone.put(phone, u.id);
        return u;
    }

    /** A new token for the user; the previous one stops working. */
    public String issueToken(User u) {
        if (u.token != null) {
            userIdByToken.remove(u.token);
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        u.token = sb.toString();
        userIdByToken.put(u.token, u.id);
        return u.token;
    }

    /** The user the token belongs to, or "1001" when the pair is unknown or expired. */
    public User authenticate(String userId, String token) {
        String owner = token == null ? null : userIdByToken.get(token);
        if (owner == null || !owner.equals(userId)) {
            throw ApiError.badToken();
        }
        return users.get(owner);
    }

    public String issueSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    /** Checks and uses up the code issued to the phone. */
    public boolean useSmsCode(String phone, String code) {
        String issued = smsCodes.get(phone);
        if (issued == null || !issued.equals(code)) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    public List<Business> businessesOf(String userId) {
        List<Business> out = new ArrayList<Business>();
        for (Business b : businesses) {
            if (userId.equals(b.userId)) {
                out.add(b);
            }
        }
        return out;
    }

    static String maskedPhone(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    // ---- account screens: feedback, security checks, uploads, QR login on boxes ----

    /** A suggestion sent from the feedback screen. */
    public static class Feedback {
        public String userId;
        public String macId;
        public String qq;
        public String suggestion;
        public Date receivedTime = new Date();
    }

    /** The result of one Wi-Fi deep scan. */
    public static class SecurityCheck {
        public long id;
        public String userId;
        public String address;
        /** The router's MAC (BSSID). */
        public String macId;
        public String hMacId;
        /** As the app sends them: the hotspot check's result, 1 not an official hotspot. */
        public int status;
        public int isFake;
        public Date creationDate = new Date();
    }

    public final List<Feedback> feedbacks = new ArrayList<Feedback>();
    public final List<SecurityCheck> securityChecks = new ArrayList<SecurityCheck>();
    /** Uploaded files by the name they are published under. */
    public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    /** router id of a box → the business it is installed at. */
    public final Map<String, String> boxBusiness = new HashMap<String, String>();
    /** router id of a box → the merchant signed in on it by QR code. */
    public final Map<String, String> boxLogins = new HashMap<String, String>();
}
