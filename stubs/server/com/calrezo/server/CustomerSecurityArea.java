/*
 * Stand-in replacement for the app's backend server (test support, not part of the app).
 * Endpoints of customer development and statistics ("statistics", "business/addNewCustomer") and
 * of the security plan ("security", its "page" texts). Tags, visitors and their landings come
 * from the class path resource customers-security.json; targets, sign-ups, claims and security
 * checks are kept in the Store.
 */
package com.calrezo.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonNode;

/** services/{statistics,security,page}/{method} and services/business/addNewCustomer */
class CustomerSecurityArea {
    static final String RESOURCE = "/customers-security.json";
    private static final Pattern ID_CARD = Pattern.compile(
            "[1-9]\\d{7}((0\\d)|(1[0-2]))(([012]\\d)|3[0-1])\\d{3}|[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([012]\\d)|3[0-1])\\d{3}[0-9X]");
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");

    /** One person seen at businesses' boxes: a registered user (status 2) or a device (status 1). */
    static class Visitor {
        String userId, phone, uuid, macId;
        int status;
        List<Long> tags = new ArrayList<Long>();
        /** businessId → landing times, oldest first */
        Map<String, List<Date>> landings = new LinkedHashMap<String, List<Date>>();

        boolean is(String id, String uuid, String macId) {
            return id != null ? id.equals(userId) : uuid != null ? uuid.equals(this.uuid) : macId != null && macId.equals(this.macId);
        }
    }

    private final Store store;
    /** tag id → {id, tagId, tagName, type}; type "2" area, "1" user feature, "3" system */
    private final Map<Long, Map<String, Object>> tags = new LinkedHashMap<Long, Map<String, Object>>();
    private final Map<String, List<Long>> tagsOf = new LinkedHashMap<String, List<Long>>();
    private final List<Visitor> visitors = new ArrayList<Visitor>();
    private final Map<String, String> pages = new LinkedHashMap<String, String>();

    CustomerSecurityArea(Store store) {
        this.store = store;
        JsonNode root = Content.read(RESOURCE);
        readTags(root.path("areaTag"), "2");
        readTags(root.path("userTag"), "1");
        readTags(root.path("systemTag"), "3");
        for (Iterator<Map.Entry<String, JsonNode>> it = root.path("tagsOf").getFields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            tagsOf.put(e.getKey(), longs(e.getValue()));
        }
        for (JsonNode v : root.path("visitors")) {
            Visitor visitor = new Visitor();
            visitor.userId = v.path("userId").getTextValue();
            visitor.phone = v.path("phone").getTextValue();
            visitor.uuid = v.path("uuid").getTextValue();
            visitor.macId = v.path("macId").getTextValue();
            visitor.status = v.path("status").getIntValue();
            visitor.tags = longs(v.path("tags"));
            for (Iterator<Map.Entry<String, JsonNode>> it = v.path("landings").getFields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> e = it.next();
                List<Date> dates = new ArrayList<Date>();
                for (JsonNode d : e.getValue()) {
                    dates.add(new Params(Collections.<String, Object>singletonMap("d", d.getTextValue())).date("d"));
                }
                Collections.sort(dates);
                visitor.landings.put(e.getKey(), dates);
            }
            visitors.add(visitor);
        }
        for (Iterator<Map.Entry<String, JsonNode>> it = root.path("pages").getFields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            pages.put(e.getKey(), e.getValue().getTextValue());
        }
    }

    private void readTags(JsonNode list, String type) {
        for (JsonNode t : list) {
            Map<String, Object> tag = new LinkedHashMap<String, Object>();
            long id = t.path("id").getLongValue();
            tag.put("id", id);
            tag.put("tagId", id);
            tag.put("tagName", t.path("tagName").getTextValue());
            tag.put("type", type);
            tags.put(id, tag);
        }
    }

    private static List<Long> longs(JsonNode array) {
        List<Long> out = new ArrayList<Long>();
        for (JsonNode n : array) {
            out.add(n.getLongValue());
        }
        return out;
    }

    void register(Function<String, Map<String, Handler>> area) {
        Map<String, Handler> statistics = area.apply("statistics");
        statistics.put("findAllTags", this::findAllTags);
        statistics.put("findAreaTagByArea", this::findAreaTagByArea);
        statistics.put("findTagGroupByBusiness", this::findTagGroupByBusiness);
        statistics.put("findPagedByTag", this::findPagedByTag);
        statistics.put("findPagedBusinessStatistics", this::findPagedBusinessStatistics);
        statistics.put("findPagedStatisticsDetail", this::findPagedStatisticsDetail);
        area.apply("business").put("addNewCustomer", this::addNewCustomer);
        Map<String, Handler> security = area.apply("security");
        security.put("uploadInsuranceInfo", this::uploadInsuranceInfo);
        security.put("findEffectiveDate", this::findEffectiveDate);
        security.put("submitClaim", this::submitClaim);
        security.put("findClaim", this::findClaim);
        security.put("securityCheck", this::securityCheck);
        security.put("findCheckHistory", this::findCheckHistory);
        Map<String, Handler> page = area.apply("page");
        for (final String name : pages.keySet()) {
            page.put(name, p -> pages.get(name));
        }
    }

    // ---- tags and customer development ----

    private List<Object> tagsOfType(String type) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> tag : tags.values()) {
            if (type.equals(tag.get("type"))) {
                out.add(tag);
            }
        }
        return out;
    }

    /** body {systemTag, userTag, areaTag} */
    private Object findAllTags(Params p) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("systemTag", tagsOfType("3"));
        body.put("userTag", tagsOfType("1"));
        body.put("areaTag", tagsOfType("2"));
        return body;
    }

    /** body: the tags of an area (or of a business category); empty for one the data doesn't know. */
    private Object findAreaTagByArea(Params p) {
        List<Object> out = new ArrayList<Object>();
        List<Long> ids = tagsOf.get(p.str("areaId"));
        if (ids != null) {
            for (Long id : ids) {
                out.add(tags.get(id));
            }
        }
        return out;
    }

    /** body: the tags the business picked for the customers it develops. */
    private Object findTagGroupByBusiness(Params p) {
        List<Object> out = new ArrayList<Object>();
        List<Long> ids = store.customerTags.get(p.required("businessId"));
        if (ids != null) {
            for (Long id : ids) {
                out.add(tags.get(id));
            }
        }
        return out;
    }

    /**
     * body 2 stored; 4 the business belongs to another user; 5 no area or no user feature, or an
     * unknown tag.
     */
    private Object addNewCustomer(Params p) {
        String userId = p.required("userId");
        String businessId = p.required("businessId");
        for (Store.Business b : store.businesses) {
            if (b.id.equals(businessId) && !userId.equals(b.userId)) {
                return 4;
            }
        }
        List<Long> ids = new ArrayList<Long>();
        boolean area = false, feature = false;
        Object raw = p.raw("tagIds");
        if (raw instanceof List) {
            for (Object o : (List<?>) raw) {
                Map<String, Object> tag = o instanceof Number ? tags.get(((Number) o).longValue()) : null;
                if (tag == null) {
                    return 5;
                }
                area |= "2".equals(tag.get("type"));
                feature |= "1".equals(tag.get("type"));
                ids.add(((Number) o).longValue());
            }
        }
        if (!area || !feature) {
            return 5;
        }
        store.customerTags.put(businessId, ids);
        return 2;
    }

    // ---- statistics ----

    private static Map<String, Object> page(List<?> all, int pageSize, int pageIndex, Function<Object, Object> row) {
        int size = pageSize <= 0 ? 10 : pageSize;
        int from = Math.max(0, (pageIndex <= 0 ? 1 : pageIndex) - 1) * size;
        List<Object> rows = new ArrayList<Object>();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            rows.add(row.apply(all.get(i)));
        }
        Map<String, Object> pageVo = new LinkedHashMap<String, Object>();
        pageVo.put("pageIndex", pageIndex);
        pageVo.put("pageSize", size);
        pageVo.put("totalCount", all.size());
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("page", pageVo);
        body.put("resultList", rows);
        return body;
    }

    private static Map<String, Object> person(Visitor v) {
        Map<String, Object> vo = new LinkedHashMap<String, Object>();
        vo.put("status", v.status);
        vo.put("uuid", v.uuid);
        vo.put("macId", v.macId);
        vo.put("phone", v.phone);
        vo.put("userId", v.userId);
        return vo;
    }

    /**
     * Potential customers of a business (tag = its id): people who never landed there whose tags
     * hold one of its picked areas and one of its picked user features.
     */
    private Object findPagedByTag(Params p) {
        String businessId = p.required("tag");
        List<Long> picked = store.customerTags.get(businessId);
        List<Visitor> out = new ArrayList<Visitor>();
        for (Visitor v : visitors) {
            if (picked == null || v.landings.containsKey(businessId)) {
                continue;
            }
            boolean area = false, feature = false;
            for (Long id : v.tags) {
                if (picked.contains(id)) {
                    area |= "2".equals(tags.get(id).get("type"));
                    feature |= "1".equals(tags.get(id).get("type"));
                }
            }
            if (area && feature) {
                out.add(v);
            }
        }
        return page(out, (int) p.lng("pageSize", 10), (int) p.lng("pageIndex", 1), v -> person((Visitor) v));
    }

    private static List<Date> within(List<Date> dates, Date start, Date end) {
        List<Date> out = new ArrayList<Date>();
        for (Date d : dates) {
            if ((start == null || !d.before(start)) && (end == null || !d.after(end))) {
                out.add(d);
            }
        }
        return out;
    }

    /**
     * Customers of a business (keyword = its id) in the time range: period 1 new (one landing),
     * 2 old (more than one), newest landing first.
     */
    private Object findPagedBusinessStatistics(Params p) {
        final String businessId = p.required("keyword");
        int period = p.integer("period") == null ? 0 : p.integer("period");
        Date start = p.date("startTime"), end = p.date("endTime");
        final List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Visitor v : visitors) {
            List<Date> dates = within(v.landings.getOrDefault(businessId, Collections.<Date>emptyList()), start, end);
            if (dates.isEmpty() || (period == 1) != (dates.size() == 1)) {
                continue;
            }
            Map<String, Object> vo = person(v);
            vo.put("lastLandingDate", dates.get(dates.size() - 1));
            vo.put("landingCount", dates.size());
            out.add(vo);
        }
        Collections.sort(out, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return ((Date) b.get("lastLandingDate")).compareTo((Date) a.get("lastLandingDate"));
            }
        });
        return page(out, (int) p.lng("pageSize", 10), (int) p.lng("pageIndex", 1), row -> row);
    }

    /** One customer's landings at a business (keyword), by userId or else by uuid (city) / macId (channel). */
    private Object findPagedStatisticsDetail(Params p) {
        String businessId = p.required("keyword");
        List<Date> dates = new ArrayList<Date>();
        for (Visitor v : visitors) {
            if (v.is(p.str("userId"), p.str("city"), p.str("channel"))) {
                dates = within(v.landings.getOrDefault(businessId, Collections.<Date>emptyList()), p.date("startTime"), p.date("endTime"));
                break;
            }
        }
        List<Date> newestFirst = new ArrayList<Date>(dates);
        Collections.reverse(newestFirst);
        return page(newestFirst, (int) p.lng("pageSize", 10), (int) p.lng("pageIndex", 1), d -> Collections.singletonMap("landingDate", d));
    }

    // ---- security plan ----

    /** Joins the user to the plan. */
    private Object uploadInsuranceInfo(Params p) {
        Store.User u = store.authenticate(p.str("userId"), p.str("token"));
        if (store.insurances.containsKey(u.id)) {
            throw ApiError.refused("您已加入理赔计划");
        }
        Store.Insurance i = new Store.Insurance();
        i.userId = u.id;
        i.name = p.required("name");
        i.idCard = p.required("idCard");
        i.address = p.required("address");
        i.phone = p.required("phone");
        i.deviceId = p.str("deviceId");
        if (!ID_CARD.matcher(i.idCard).matches()) {
            throw ApiError.refused("身份证号不正确");
        }
        if (!PHONE.matcher(i.phone).matches()) {
            throw ApiError.refused("手机号格式不正确");
        }
        store.insurances.put(u.id, i);
        return "加入成功";
    }

    /** body: the date the user's plan took effect; "1002" when the user hasn't joined. */
    private Object findEffectiveDate(Params p) {
        Store.User u = store.authenticate(p.str("userId"), p.str("token"));
        Store.Insurance i = store.insurances.get(u.id);
        if (i == null) {
            throw new ApiError(ApiError.NO_MORE_DATA, "尚未加入理赔计划");
        }
        return i.effectiveDate;
    }

    /** Files a claim for a user who joined the plan and has no claim still open. */
    private Object submitClaim(Params p) {
        Store.User u = store.authenticate(p.str("userId"), p.str("token"));
        if (!store.insurances.containsKey(u.id)) {
            throw ApiError.refused("请先加入理赔计划");
        }
        Store.Claim last = latestClaim(u.id);
        if (last != null && last.status < 3) {
            throw ApiError.refused("您的理赔申请正在处理中");
        }
        Store.Claim c = new Store.Claim();
        c.id = store.nextId();
        c.userId = u.id;
        c.amount = p.lng("amount");
        c.account = p.required("account");
        c.reason = p.required("reason");
        c.idCardFront = p.required("idCardFront");
        c.idCardBack = p.required("idCardBack");
        c.attachement = p.str("attachement");
        if (c.amount == null || c.amount <= 0) {
            throw ApiError.refused("请输入正确的金额");
        }
        store.claims.add(c);
        return true;
    }

    private Store.Claim latestClaim(String userId) {
        Store.Claim found = null;
        for (Store.Claim c : store.claims) {
            if (c.userId.equals(userId)) {
                found = c;
            }
        }
        return found;
    }

    /** body ClaimVO: the user's latest claim; "1002" when there is none. */
    private Object findClaim(Params p) {
        Store.User u = store.authenticate(p.str("userId"), p.str("token"));
        Store.Claim c = latestClaim(u.id);
        if (c == null) {
            throw ApiError.noMoreData();
        }
        Map<String, Object> vo = new LinkedHashMap<String, Object>();
        vo.put("userId", c.userId);
        vo.put("amount", c.amount);
        vo.put("account", c.account);
        vo.put("reason", c.reason);
        vo.put("idCardFront", c.idCardFront);
        vo.put("idCardBack", c.idCardBack);
        vo.put("attachement", c.attachement);
        vo.put("status", c.status);
        vo.put("creationDate", c.creationDate);
        vo.put("acceptDate", c.acceptDate);
        vo.put("completeDate", c.completeDate);
        vo.put("answer", c.answer);
        return vo;
    }

    /** Keeps the result of a deep security check the app ran. */
    private Object securityCheck(Params p) {
        Store.SecurityCheck c = new Store.SecurityCheck();
        c.id = store.nextId();
        c.userId = p.str("userId");
        c.address = p.str("address");
        c.macId = p.str("macId");
        c.hMacId = p.str("hMacId");
        c.status = p.integer("status") == null ? 0 : p.integer("status");
        c.remark = p.str("remark");
        c.isFake = p.integer("isFake") == null ? 0 : p.integer("isFake");
        store.securityChecks.add(c);
        return true;
    }

    /** body [UserMonitorVO]: the user's checks older than oldestId (0: from the newest), newest first. */
    private Object findCheckHistory(Params p) {
        String userId = p.required("userId");
        long oldestId = p.lng("oldestId", 0);
        int pageSize = p.integer("pageSize") == null ? 12 : p.integer("pageSize");
        List<Object> out = new ArrayList<Object>();
        for (int i = store.securityChecks.size() - 1; i >= 0 && out.size() < pageSize; i--) {
            Store.SecurityCheck c = store.securityChecks.get(i);
            if (userId.equals(c.userId) && (oldestId <= 0 || c.id < oldestId)) {
                Map<String, Object> vo = new LinkedHashMap<String, Object>();
                vo.put("id", c.id);
                vo.put("address", c.address);
                vo.put("status", c.status);
                vo.put("creationDate", c.creationDate);
                out.add(vo);
            }
        }
        return out;
    }
}
