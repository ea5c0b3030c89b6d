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

    /** Wi-Fi boxes attached by tests (CityServer.attachBox): boxKey(macId) → box base URL. */
    public final Map<String, String> boxUrls = new HashMap<String, String>();

    /** A MAC as a lookup key: lower case, without ':' or '-'. */
    public static String boxKey(String macId) {
        return macId == null ? null : macId.replace(":", "").replace("-", "").trim().toLowerCase(java.util.Locale.US);
    }

    // ---- promotions tab: what merchants publish (promotions and cards), users' claims ----

    /** A promotion as its merchant published it: text, picture, validity and the shops it holds in. */
    public static class PublishedPromotion extends Promotion {
        public String content;
        public String image;
        public Date beginDate;
        public Date endDate;
        /** The shops (business ids) the promotion holds in, the publisher's first. */
        public List<String> businessIds = new ArrayList<String>();
    }

    /** A card (coupon) a merchant published: users claim it while its stock lasts. */
    public static class Ticket {
        public long id;
        public String businessId;
        public String title;
        public String content;
        /** 1 减免, 2 折扣, 3 免费 */
        public int type;
        public int totalCount;
        /** Cards left to claim. */
        public int issueCount;
        public Date beginDate;
        public Date endDate;
        public String categoryId;
        public String categoryName;
        public List<String> businessIds = new ArrayList<String>();
        public Date createTime = new Date();
    }

    /** One user's claim of a card. */
    public static class UserTicket {
        public long id;
        public String userId;
        public long ticketId;
        public String validateCode;
        /** 0 not used yet, 1 used at the shop. */
        public int status;
        /** Removed from the user's records (the claim still counts against the stock). */
        public boolean deleted;
        public Date createTime = new Date();
    }

    /** businessId → {longitude, latitude} of the shop. */
    public final Map<String, double[]> businessLocations = new HashMap<String, double[]>();
    public final List<Ticket> tickets = new ArrayList<Ticket>();
    public final List<UserTicket> userTickets = new ArrayList<UserTicket>();
    /** userId → "business:ID" / "category:ID" the user is not interested in. */
    public final Map<String, List<String>> userBlocks = new HashMap<String, List<String>>();

    public Business business(String id) {
        for (Business b : businesses) {
            if (id.equals(b.id)) {
                return b;
            }
        }
        return null;
    }


    // ---- businesses: registration details, branches, boxes, uploads, contracts ----

    /** A registration's form values besides what {@link Business} holds. */
    public static class BusinessInfo {
        /** 0 single store, 1 headquarters, 2 branch. */
        public int storeType;
        /** A branch's headquarters. */
        public String headBusinessId;
        public String link;
        public String category;
        public String contact;
        public String provinceCode;
        public String cityCode;
        public String countyCode;
        public String licenseCode;
        public String licenseImg;
        public String streetImg;
        public Integer tables;
        public Integer floors;
        public Integer rooms;
        public String area;
        public Integer positionId;
        public String longitude;
        public String latitude;
        public String rejectReason;
        public Date approveDate;
    }

    /** A Wi-Fi box installed at a business. */
    public static class Box {
        public String macId;
        public String businessId;
        public String name;
        public Date installTime = new Date();
    }

    /** A contract signed by scanning a salesperson's code. */
    public static class Contract {
        public String businessId;
        public String routerId;
        public String userId;
        public Date signTime = new Date();
    }

    /** Business id → its registration details. */
    public final Map<String, BusinessInfo> businessInfos = new HashMap<String, BusinessInfo>();
    public final List<Box> boxes = new ArrayList<Box>();
    public final List<Contract> contracts = new ArrayList<Contract>();
    /** Uploaded file name → content. */
    public final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
    /** Requests of the older free-box flow, as sent. */
    public final List<Map<String, Object>> boxApplications = new ArrayList<Map<String, Object>>();

    public Ticket ticket(long id) {
        for (Ticket t : tickets) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    /** The user's claim of the card, deleted or not; null when never claimed. */
    public UserTicket claimOf(String userId, long ticketId) {
        for (UserTicket u : userTickets) {
            if (u.userId.equals(userId) && u.ticketId == ticketId) {
                return u;
            }
        }
        return null;
    }

    /** A fresh 12-digit code no other claim has. */
    public String newValidateCode() {
        while (true) {
            String code = String.format("%06d%06d", random.nextInt(1000000), random.nextInt(1000000));
            boolean taken = false;
            for (UserTicket u : userTickets) {
                taken |= code.equals(u.validateCode);
            }
            if (!taken) {
                return code;
            }
        }
    }

    /** The business a box (by its router id) is signed to by contract; null when none. */
    public String businessOfRouter(String routerId) {
        for (Contract c : contracts) {
            if (c.routerId.equals(routerId)) {
                return c.businessId;
            }
        }
        return null;
    }

    /** A branch's headquarters id; null for a single store or a headquarters. */
    public String headOf(String businessId) {
        BusinessInfo info = businessInfos.get(businessId);
        return info == null ? null : info.headBusinessId;
    }

    public List<Box> boxesOf(String businessId) {
        List<Box> out = new ArrayList<Box>();
        for (Box box : boxes) {
            if (box.businessId.equals(businessId)) {
                out.add(box);
            }
        }
        return out;
    }

    // ---- merchant promotions and cards (promotion management) ----

    /** A merchant's promotion (category 1) or card coupon (category 2). */
    public static class Campaign {
        public long id;
        public String userId;
        public String businessId;
        /** 1 promotion, 2 card coupon */
        public int category;
        /** 1 waiting for review, 2 in review, 3 refused, 4 published, 5 not submitted */
        public int status;
        /** card type: 1 减免券, 2 折扣券, 3 免费券 */
        public int type;
        public int totalCount;
        public int issueCount;
        public int usedCount;
        /** 0 none, 1 SMS, 2 Wi-Fi, 3 both */
        public int channel;
        public String title;
        public String content;
        public String image;
        /** The reviewer's opinion on a refusal. */
        public String suggestion;
        /** 1: the own business takes part besides the sub-shops in businessIds. */
        public int fatherFlag;
        public List<String> businessIds = new ArrayList<String>();
        /** 1 new, 2 regular, 3 potential customers */
        public List<Long> customerTypeIds = new ArrayList<Long>();
        public Date beginDate;
        public Date endDate;
        public Date creationDate = new Date();
        public Date publishTime;
    }

    /** A conversion code a customer got for a card coupon; used once at a shop taking part. */
    public static class ConversionCode {
        public String code;
        public long campaignId;
        public String userId;
        public Date issueTime = new Date();
        public Date usedTime;
        public String usedBusinessId;
    }

    public final List<Campaign> campaigns = new ArrayList<Campaign>();
    /** code → conversion code */
    public final Map<String, ConversionCode> conversionCodes = new LinkedHashMap<String, ConversionCode>();

    /** A fresh 12-character code (letters and digits, as the app's code field accepts). */
    public String newConversionCode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        String code;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 12; i++) {
                sb.append(chars.charAt(random.nextInt(chars.length())));
            }
            code = sb.toString();
        } while (conversionCodes.containsKey(code));
        return code;
    }

    // ---- customer development and the security plan ----

    /** A user's sign-up to the security (claim) plan. */
    public static class Insurance {
        public String userId;
        public String name;
        public String idCard;
        public String address;
        public String phone;
        public String deviceId;
        public Date effectiveDate = new Date();
    }

    /** A claim under the security plan; status 1 submitted, 2 accepted, 3 refused, 4 paid. */
    public static class Claim {
        public long id;
        public String userId;
        public Long amount;
        public String account;
        public String reason;
        public String idCardFront;
        public String idCardBack;
        public String attachement;
        public int status = 1;
        public Date creationDate = new Date();
        public Date acceptDate;
        public Date completeDate;
        public String answer;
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

    /** One deep security check of a Wi-Fi network the app reported. */
    public static class SecurityCheck {
        public long id;
        public String userId;
        public String address;
        public String macId;
        public String hMacId;
        public int status;
        public String remark;
        public int isFake;
        public Date creationDate = new Date();
    }

    /** businessId → the tag ids (areas and user features) of the customers it wants to develop. */
    public final Map<String, List<Long>> customerTags = new HashMap<String, List<Long>>();
    public final Map<String, Insurance> insurances = new HashMap<String, Insurance>();
    public final List<Claim> claims = new ArrayList<Claim>();
    public final List<SecurityCheck> securityChecks = new ArrayList<SecurityCheck>();
    public final List<Feedback> feedbacks = new ArrayList<Feedback>();
    /** router id of a box → the merchant signed in on it by QR code. */
    public final Map<String, String> boxLogins = new HashMap<String, String>();
}
