/*
 * Stand-in replacement for the app's backend server (test support, not part of the app).
 * The merchant's businesses: registration and edits, the business list and branches, industries
 * and location types, the similar-business check, contracts, the boxes of a business
 * and the server's HTML pages. Data it ships: business-data.json.
 */
package com.calrezo.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.codehaus.jackson.JsonNode;

/** services/business/{method}, services/box/{findPluginsByBid, findBoxManageInfo}, services/page/{page} */
public class BusinessArea {
    static final String RESOURCE = "/business-data.json";
    /** isSimilarBusiness: a business like the one sent is already registered (body: the matches). */
    static final String SIMILAR = "1021";

    /** Status of a registration: waiting for review, approved, rejected. */
    public static final int AUDITING = 5;
    public static final int APPROVED = 6;
    public static final int REJECTED = 7;

    private static final Map<CityServer, BusinessArea> AREAS =
            Collections.synchronizedMap(new WeakHashMap<CityServer, BusinessArea>());

    private final CityServer server;
    private final Store store;
    private final JsonNode data;

    BusinessArea(CityServer server, Store store) {
        this.server = server;
        this.store = store;
        data = Content.read(RESOURCE);
        AREAS.put(server, this);
    }

    void register(Map<String, Handler> business, Map<String, Handler> box, Map<String, Handler> page) {
        business.put("findBusinessList", this::findBusinessList);
        business.put("findSubShops", this::findSubShops);
        business.put("findBusinessDetailV2_1", this::findBusinessDetail);
        business.put("findBusinessDetailByLink", this::findBusinessDetailByLink);
        business.put("findAllCategories", p -> data.path("categories"));
        business.put("findAllPositionType", p -> data.path("positionTypes"));
        business.put("findHeadBusiness", this::findHeadBusiness);
        business.put("isSimilarBusiness", this::isSimilarBusiness);
        business.put("registerBusinessV2_2", this::registerBusiness);
        business.put("updateBusiness", this::updateBusiness);
        business.put("signBusinessContract", this::signBusinessContract);
        business.put("submitBussiness", this::submitBussiness);
        box.put("findPluginsByBid", this::findPluginsByBid);
        box.put("findBoxManageInfo", this::findBoxManageInfo);
        for (java.util.Iterator<String> it = data.path("pages").getFieldNames(); it.hasNext(); ) {
            final String name = it.next();
            page.put(name, p -> data.path("pages").path(name).getTextValue());
        }
    }

    // ---- what tests arrange and read, in the server's own terms ----

    /** The business area of a started server. */
    public static BusinessArea of(CityServer server) {
        return AREAS.get(server);
    }

    /**
     * A business as review would leave it: storeType 0 single, 1 head, 2 branch (of headBusinessId);
     * the user holds it in role roleId ("0" owner). Returns its id.
     */
    public String addBusiness(String userId, String name, String phone, String category, int storeType,
                              String headBusinessId, int status, int isActive, String roleId) {
        synchronized (store) {
            Store.Business b = newBusiness(userId, roleId);
            b.businessName = name;
            b.phoneNumber = phone;
            b.address = "建国路1号";
            b.status = status;
            b.isActive = isActive;
            Store.BusinessInfo info = store.businessInfos.get(b.id);
            info.category = category;
            info.storeType = storeType;
            info.headBusinessId = headBusinessId;
            info.contact = "张经理";
            info.provinceCode = "110000";
            info.cityCode = "110100";
            info.countyCode = "110105";
            info.floors = 1;
            info.rooms = 1;
            info.area = "100";
            info.positionId = 2;
            info.longitude = "116.46";
            info.latitude = "39.92";
            if (status == REJECTED) {
                info.rejectReason = "门面照片不清晰";
                info.approveDate = new java.util.Date();
            }
            return b.id;
        }
    }

    /** A box installed at the business. */
    public void installBox(String businessId, String macId, String name) {
        synchronized (store) {
            Store.Box box = new Store.Box();
            box.businessId = businessId;
            box.macId = macId;
            box.name = name;
            store.boxes.add(box);
        }
    }

    /** The id of the business with this name, else null. */
    public String businessIdByName(String name) {
        synchronized (store) {
            for (Store.Business b : store.businesses) {
                if (b.businessName.equals(name)) {
                    return b.id;
                }
            }
            return null;
        }
    }

    public Store.Business business(String id) {
        synchronized (store) {
            return store.business(id);
        }
    }

    public Store.BusinessInfo info(String id) {
        synchronized (store) {
            return store.businessInfos.get(id);
        }
    }

    /** The router id the business signed its contract with, else null. */
    public String contractRouter(String businessId) {
        synchronized (store) {
            for (Store.Contract c : store.contracts) {
                if (c.businessId.equals(businessId)) {
                    return c.routerId;
                }
            }
            return null;
        }
    }

    // ---- endpoints ----

    /** The user's businesses whose name contains the query (all for none). */
    private Object findBusinessList(Params p) {
        Store.User u = store.authenticate(p.str("userId"), p.str("token"));
        String query = p.str("query");
        List<Object> out = new ArrayList<Object>();
        for (Store.Business b : store.businessesOf(u.id)) {
            if (query == null || b.businessName.contains(query)) {
                out.add(UserArea.businessVo(b, u));
            }
        }
        return out;
    }

    /** The branches of a headquarters; "1002" when it has none. */
    private Object findSubShops(Params p) {
        String headId = p.required("businessId");
        List<Object> out = new ArrayList<Object>();
        for (Store.Business b : store.businesses) {
            Store.BusinessInfo info = store.businessInfos.get(b.id);
            if (info != null && headId.equals(info.headBusinessId)) {
                out.add(UserArea.businessVo(b, store.users.get(b.userId)));
            }
        }
        if (out.isEmpty()) {
            throw ApiError.noMoreData();
        }
        return out;
    }

    private Object findBusinessDetail(Params p) {
        Store.Business b = ownBusiness(p);
        Store.BusinessInfo info = store.businessInfos.get(b.id);
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("type", info.storeType);
        d.put("businessName", b.businessName);
        d.put("phoneNumber", b.phoneNumber);
        d.put("address", b.address);
        d.put("storeImg", b.storeImg);
        d.put("businessLink", info.link);
        d.put("category", info.category);
        d.put("contact", info.contact);
        d.put("provinceCode", info.provinceCode);
        d.put("cityCode", info.cityCode);
        d.put("countyCode", info.countyCode);
        d.put("positionType", info.positionId);
        d.put("licenseCode", info.licenseCode);
        d.put("licenseImg", info.licenseImg);
        d.put("streetImg", info.streetImg);
        d.put("tables", info.tables);
        d.put("floors", info.floors);
        d.put("rooms", info.rooms);
        d.put("area", info.area);
        d.put("longitude", info.longitude);
        d.put("latitude", info.latitude);
        d.put("rejectReason", info.rejectReason);
        d.put("approveDate", info.approveDate == null ? null
                : new SimpleDateFormat(Params.DATE_FORMAT).format(info.approveDate));
        Store.Business head = info.headBusinessId == null ? null : store.business(info.headBusinessId);
        d.put("fatherBusinessName", head == null ? null : head.businessName);
        return d;
    }

    /** The shop a group-buying link points at, from the link records shipped. */
    private Object findBusinessDetailByLink(Params p) {
        store.authenticate(p.str("userId"), p.str("token"));
        String link = p.required("link");
        for (JsonNode record : data.path("links")) {
            if (link.equals(record.path("link").getTextValue())) {
                Map<String, Object> d = new LinkedHashMap<String, Object>();
                for (String field : Arrays.asList("category", "businessName", "phoneNumber", "address",
                        "licenseCode", "licenseImg")) {
                    d.put(field, record.path(field).getTextValue());
                }
                d.put("image", server.fileUrl(record.path("image").getTextValue()));
                return d;
            }
        }
        throw ApiError.refused("未找到该链接对应的商家");
    }

    /** Headquarters of the industry, for a branch to join. */
    private Object findHeadBusiness(Params p) {
        store.authenticate(p.str("userId"), p.str("token"));
        String category = p.required("category");
        List<Object> out = new ArrayList<Object>();
        for (Store.Business b : store.businesses) {
            Store.BusinessInfo info = store.businessInfos.get(b.id);
            if (info != null && info.storeType == 1 && category.equals(info.category)) {
                Map<String, Object> head = new LinkedHashMap<String, Object>();
                head.put("id", b.id);
                head.put("businessName", b.businessName);
                out.add(head);
            }
        }
        return out;
    }

    /**
     * "1" (no businesses) when no other business of the same industry has the same name or shares a
     * phone number; else "1021" with those businesses.
     */
    private Object isSimilarBusiness(Params p) {
        store.authenticate(p.str("userId"), p.str("token"));
        String self = p.str("businessId");
        String category = p.str("category");
        String name = p.str("businessName");
        List<String> phones = phones(p.str("phoneNumber"));
        List<Object> similar = new ArrayList<Object>();
        for (Store.Business b : store.businesses) {
            Store.BusinessInfo info = store.businessInfos.get(b.id);
            if (info == null || b.id.equals(self) || category == null || !category.equals(info.category)) {
                continue;
            }
            boolean samePhone = !Collections.disjoint(phones, phones(b.phoneNumber));
            if (samePhone || (name != null && name.equals(b.businessName))) {
                similar.add(UserArea.businessVo(b, store.users.get(b.userId)));
            }
        }
        if (similar.isEmpty()) {
            return similar;
        }
        return Reply.body(similar).with("errorCode", SIMILAR).with("errorMsg", "存在相似商家");
    }

    /** Registers a business for review; body: its id. */
    private Object registerBusiness(Params p) {
        Store.User u = store.authenticate(p.str("userId"), p.str("token"));
        Store.Business b = newBusiness(u.id, "0");
        b.status = AUDITING;
        Store.BusinessInfo info = store.businessInfos.get(b.id);
        info.storeType = p.integer("storeType") == null ? 0 : p.integer("storeType");
        info.headBusinessId = p.str("headBusinessId");
        if (info.storeType == 2 && (info.headBusinessId == null || store.business(info.headBusinessId) == null)) {
            store.businesses.remove(b);
            store.businessInfos.remove(b.id);
            throw ApiError.refused("请选择总店");
        }
        fill(b, info, p);
        info.area = p.str("area");
        b.image = p.str("linkImg");
        return b.id;
    }

    /** Saves the changes of an own business; a rejected one goes back to review. */
    private Object updateBusiness(Params p) {
        Store.Business b = ownBusiness(p);
        Store.BusinessInfo info = store.businessInfos.get(b.id);
        fill(b, info, p);
        info.area = p.str("area");
        if (b.status == REJECTED || b.status == 12) {
            b.status = AUDITING;
            info.rejectReason = null;
        }
        return "true";
    }

    /** The business signs with the salesperson whose code was scanned; body: the business name. */
    private Object signBusinessContract(Params p) {
        String token = p.required("token");
        String userId = store.userIdByToken.get(token);
        if (userId == null) {
            throw ApiError.badToken();
        }
        Store.Business b = store.business(p.required("businessId"));
        if (b == null || !userId.equals(b.userId)) {
            throw ApiError.refused("商家不存在");
        }
        Store.Contract c = new Store.Contract();
        c.businessId = b.id;
        c.routerId = p.required("routerId");
        c.userId = userId;
        store.contracts.add(c);
        return b.businessName;
    }

    /** Keeps a request of the older free-box flow. */
    private Object submitBussiness(Params p) {
        store.authenticate(p.str("userId"), p.str("token"));
        Map<String, Object> request = new LinkedHashMap<String, Object>();
        for (String field : Arrays.asList("userId", "deviceId", "name", "category", "businessName",
                "phoneNumber", "leaveMsg", "licenseCode")) {
            request.put(field, p.str(field));
        }
        store.boxApplications.add(request);
        return "true";
    }

    /** The boxes of a business the user holds; "1002" when none is installed. */
    private Object findPluginsByBid(Params p) {
        Store.User u = store.authenticate(p.str("userId"), p.str("token"));
        Store.Business b = store.business(p.required("businessId"));
        if (b == null || !u.id.equals(b.userId)) {
            throw ApiError.refused("商家不存在");
        }
        List<Object> out = new ArrayList<Object>();
        for (Store.Box box : store.boxesOf(b.id)) {
            Map<String, Object> vo = new LinkedHashMap<String, Object>();
            vo.put("hMacId", box.macId);
            vo.put("name", box.name);
            out.add(vo);
        }
        if (out.isEmpty()) {
            throw ApiError.noMoreData();
        }
        return out;
    }

    /** The detail text of a box of the user's. */
    private Object findBoxManageInfo(Params p) {
        Store.User u = store.authenticate(p.str("userId"), p.str("token"));
        String key = Store.boxKey(p.required("macId"));
        for (Store.Box box : store.boxes) {
            Store.Business b = store.business(box.businessId);
            if (Store.boxKey(box.macId).equals(key) && u.id.equals(b.userId)) {
                return "盒子名称：" + (box.name == null ? "" : box.name)
                        + "\nMAC：" + box.macId
                        + "\n所属商家：" + b.businessName
                        + "\n安装时间：" + new SimpleDateFormat(Params.DATE_FORMAT).format(box.installTime)
                        + "\n状态：" + (store.boxUrls.containsKey(key) ? "在线" : "离线");
            }
        }
        throw ApiError.refused("未找到该盒子");
    }

    // ---- helpers ----

    private Store.Business newBusiness(String userId, String roleId) {
        Store.Business b = new Store.Business();
        b.id = String.valueOf(store.nextId());
        b.userId = userId;
        b.roleId = roleId;
        store.businesses.add(b);
        store.businessInfos.put(b.id, new Store.BusinessInfo());
        return b;
    }

    private Store.Business ownBusiness(Params p) {
        Store.User u = store.authenticate(p.str("userId"), p.str("token"));
        Store.Business b = store.business(p.required("businessId"));
        if (b == null || !u.id.equals(b.userId)) {
            throw ApiError.refused("商家不存在");
        }
        return b;
    }

    private static void fill(Store.Business b, Store.BusinessInfo info, Params p) {
        b.businessName = p.required("businessName");
        b.phoneNumber = p.required("phoneNumber");
        b.address = p.str("address");
        b.storeImg = p.str("storeImg");
        info.link = p.str("link");
        info.category = p.required("category");
        info.contact = p.str("contact");
        info.provinceCode = p.str("provinceCode");
        info.cityCode = p.str("cityCode");
        info.countyCode = p.str("countyCode");
        info.licenseCode = p.str("licenseCode");
        info.licenseImg = p.str("licenseImg");
        info.streetImg = p.str("streetImg");
        info.tables = p.integer("tables");
        info.floors = p.integer("floors");
        info.rooms = p.integer("rooms");
        info.positionId = p.integer("positionId");
        info.longitude = p.str("longitude");
        info.latitude = p.str("latitude");
    }

    /** The numbers of a "/"-joined phone field. */
    private static List<String> phones(String field) {
        List<String> out = new ArrayList<String>();
        if (field != null) {
            for (String phone : field.split("/")) {
                if (!phone.trim().isEmpty()) {
                    out.add(phone.trim());
                }
            }
        }
        return out;
    }
}
