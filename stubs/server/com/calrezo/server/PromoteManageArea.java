/*
 * Stand-in replacement for the app's backend server (test support, not part of the app).
 * Merchant promotion management: promotions and card coupons (save, submit, edit, delete, list
 * by state), their shops and customer groups, conversion codes (verify, records).
 */
package com.calrezo.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * services/promotion/{method}. The list requests name their parameters by position, not by what the app puts in them:
 * findMerchantPromotionList gets the business in "keyword", the date range in "status"/"type"
 * and the review states in "promotionTypes"; findConversionCodeList gets the business in
 * "codeType", the card title in "status" and the date range in "date"/"keyword".
 */
public class PromoteManageArea {
    /** Reply bodies of the add/save/update requests, as the release screen reads them. */
    static final int DONE = 2;
    static final int NOT_ALLOWED = 4;
    static final int BAD_INPUT = 5;
    /** A conversion code that was already used: the body is the time it was used. */
    static final String CODE_USED = "1025";

    private static final String[] CUSTOMER_TYPES = {null, "新客户", "老客户", "潜在客户"};

    private final CityServer server;
    private final Store store;

    PromoteManageArea(CityServer server, Store store) {
        this.server = server;
        this.store = store;
    }

    void register(Map<String, Handler> promotion, Map<String, Handler> business, Map<String, Handler> app) {
        promotion.put("findMerchantPromotionList", this::findMerchantPromotionList);
        promotion.put("findPromotionInfo", this::findPromotionInfo);
        promotion.put("findTagsByPromotionId", this::findTagsByPromotionId);
        promotion.put("findPromotionSubBusiness", this::findPromotionSubBusiness);
        promotion.put("findBusinessPromotionDetail", this::findBusinessPromotionDetail);
        promotion.put("savePromotion", p -> write(p, 1, 5));
        promotion.put("addPromotion", p -> write(p, 1, 1));
        promotion.put("updatePromotion", p -> write(p, 1, 1));
        promotion.put("saveTicket", p -> write(p, 2, 5));
        promotion.put("addTicket", p -> write(p, 2, 1));
        promotion.put("updateTicket", p -> write(p, 2, 1));
        promotion.put("deletePromotion", this::deletePromotion);
        promotion.put("verifyBCouponCode", this::verifyBCouponCode);
        promotion.put("findConversionCodeList", this::findConversionCodeList);
    }

    // ---- what the platform does outside the app (tests arrange it through these) ----

    /** The platform's review: publishes the campaign, or refuses it with an opinion. */
    public static void review(Store store, long id, boolean publish, String suggestion) {
        Store.Campaign c = campaign(store, id);
        c.status = publish ? 4 : 3;
        c.suggestion = publish ? null : suggestion;
        c.publishTime = publish ? new Date() : null;
    }

    /** A customer collects a card of a published card campaign; returns the conversion code. */
    public static String issueCode(Store store, long id, String userId) {
        Store.Campaign c = campaign(store, id);
        if (c.category != 2 || c.status != 4 || c.issueCount >= c.totalCount) {
            throw ApiError.refused("卡券已领完");
        }
        Store.ConversionCode code = new Store.ConversionCode();
        code.code = store.newConversionCode();
        code.campaignId = id;
        code.userId = userId;
        store.conversionCodes.put(code.code, code);
        c.issueCount++;
        return code.code;
    }

    // ---- promotions ----

    /** save: status 5 (not submitted); add and update: status 1 (waiting for review). */
    private Object write(Params p, int category, int status) {
        String userId = p.required("userId");
        String businessId = p.required("businessId");
        Store.Business own = store.business(businessId);
        if (own == null || !userId.equals(own.userId)) {
            return NOT_ALLOWED;
        }
        Long id = p.lng("promotionId");
        Store.Campaign c = null;
        if (id != null) {
            c = findCampaign(id);
            // only the owner's campaigns, and a published one is no longer edited
            if (c == null || !businessId.equals(c.businessId) || c.category != category || c.status == 4) {
                return NOT_ALLOWED;
            }
        }
        Date begin = day(p.str("beginDate"));
        Date end = day(p.str("endDate"));
        String title = p.str("title");
        String content = p.str("content");
        Integer cardType = p.integer("cardType");
        Integer totalCount = p.integer("totalCount");
        if (title == null || content == null || begin == null || end == null || begin.after(end)
                || (category == 2 && (cardType == null || cardType < 1 || cardType > 3
                        || totalCount == null || totalCount < 1 || totalCount > 100000))
                || (category == 1 && p.str("image") == null)) {
            return BAD_INPUT;
        }
        List<String> shops = strings(p.raw("businessIds"));
        int fatherFlag = p.integer("fatherFlag") == null ? 0 : p.integer("fatherFlag");
        for (String shop : shops) {
            if (!businessId.equals(store.headOf(shop))) {
                return NOT_ALLOWED;
            }
        }
        if (fatherFlag != 1 && shops.isEmpty()) {
            return BAD_INPUT;
        }
        if (c == null) {
            c = new Store.Campaign();
            c.id = store.nextId();
            c.userId = userId;
            c.businessId = businessId;
            c.category = category;
            store.campaigns.add(c);
        }
        c.status = status;
        c.title = title;
        c.content = content;
        c.beginDate = begin;
        c.endDate = end;
        c.channel = p.integer("channel") == null ? 0 : p.integer("channel");
        c.fatherFlag = fatherFlag;
        c.businessIds = shops;
        c.customerTypeIds = new ArrayList<Long>();
        Object types = p.raw("customerTypeIds");
        if (types instanceof List) {
            for (Object t : (List<?>) types) {
                c.customerTypeIds.add(Long.valueOf(String.valueOf(t)));
            }
        }
        if (category == 2) {
            c.type = cardType;
            c.totalCount = totalCount;
        }
        if (p.str("image") != null) {
            c.image = p.str("image");
        }
        return DONE;
    }

    /** Not submitted (5) and refused (3) campaigns of the business can be deleted. */
    private Object deletePromotion(Params p) {
        Store.Campaign c = findCampaign(p.lng("promotionId", -1));
        String businessId = p.required("businessId");
        if (c == null || !businessId.equals(c.businessId) || !c.userId.equals(p.required("userId"))) {
            throw ApiError.refused("促销不存在");
        }
        if (c.status != 3 && c.status != 5) {
            throw ApiError.refused("只有未提交和审核驳回状态可以删除");
        }
        store.campaigns.remove(c);
        return "true";
    }

    /** One page (pageIndex from 1), newest first, of the business's campaigns in the states and created in the range asked. */
    private Object findMerchantPromotionList(Params p) {
        String businessId = p.required("keyword");
        Date from = day(p.str("status"));
        Date to = day(p.str("type"));
        List<Integer> states = new ArrayList<Integer>();
        for (String s : strings(p.raw("promotionTypes"))) {
            states.add(Integer.valueOf(s));
        }
        List<Object> found = new ArrayList<Object>();
        for (int i = store.campaigns.size() - 1; i >= 0; i--) {
            Store.Campaign c = store.campaigns.get(i);
            if (businessId.equals(c.businessId) && (states.isEmpty() || states.contains(c.status))
                    && (from == null || !c.creationDate.before(from))
                    && (to == null || c.creationDate.before(nextDay(to)))) {
                found.add(vo(c));
            }
        }
        return page(found, p);
    }

    private Object findPromotionInfo(Params p) {
        return vo(campaign(store, p.lng("promotionId", -1)));
    }

    /** The customer groups of the campaign as tags of type 3. */
    private Object findTagsByPromotionId(Params p) {
        List<Object> tags = new ArrayList<Object>();
        for (Long t : campaign(store, p.lng("promotionId", -1)).customerTypeIds) {
            Map<String, Object> tag = new LinkedHashMap<String, Object>();
            tag.put("type", 3);
            tag.put("tagName", t >= 1 && t <= 3 ? CUSTOMER_TYPES[t.intValue()] : String.valueOf(t));
            tags.add(tag);
        }
        return tags;
    }

    /** body: the sub-shops taking part; fatherBusiness*: the own business when it takes part. */
    private Object findPromotionSubBusiness(Params p) {
        Store.Campaign c = campaign(store, p.lng("promotionId", -1));
        List<Object> shops = new ArrayList<Object>();
        for (String id : c.businessIds) {
            Store.Business b = store.business(id);
            Map<String, Object> shop = new LinkedHashMap<String, Object>();
            shop.put("id", id);
            shop.put("businessName", b == null ? null : b.businessName);
            shops.add(shop);
        }
        Store.Business own = store.business(c.businessId);
        return Reply.body(shops).with("fatherBusiness", c.fatherFlag == 1)
                .with("fatherBusinessId", c.businessId)
                .with("fatherBusinessName", own == null ? null : own.businessName);
    }

    /** The older detail: type 0 for a promotion, else the card type; tags are the customer groups. */
    private Object findBusinessPromotionDetail(Params p) {
        store.authenticate(p.required("userId"), p.str("token"));
        Store.Campaign c = campaign(store, p.lng("promotionId", -1));
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("title", c.title);
        body.put("type", c.category == 1 ? 0 : c.type);
        body.put("content", c.content);
        body.put("beginDate", c.beginDate);
        body.put("endDate", c.endDate);
        List<String> tags = new ArrayList<String>();
        for (Long t : c.customerTypeIds) {
            tags.add(t >= 1 && t <= 3 ? CUSTOMER_TYPES[t.intValue()] : String.valueOf(t));
        }
        body.put("tags", tags);
        return body;
    }

    // ---- conversion codes ----

    /** Uses the code at the business: it must be a code of a running card the shop takes part in. */
    private Object verifyBCouponCode(Params p) {
        String userId = p.required("userId");
        store.authenticate(userId, p.str("token"));
        String businessId = p.required("businessId");
        Store.Business shop = store.business(businessId);
        String head = store.headOf(businessId);
        Store.Business headShop = head == null ? null : store.business(head);
        if (shop == null || !(userId.equals(shop.userId) || (headShop != null && userId.equals(headShop.userId)))) {
            throw ApiError.refused("无权验证该商家的兑换码");
        }
        Store.ConversionCode code = store.conversionCodes.get(p.required("code").toUpperCase());
        Store.Campaign c = code == null ? null : findCampaign(code.campaignId);
        if (c == null || !((c.fatherFlag == 1 && businessId.equals(c.businessId)) || c.businessIds.contains(businessId))) {
            throw ApiError.refused("兑换码不存在");
        }
        if (code.usedTime != null) {
            return Reply.body(new SimpleDateFormat(Params.DATE_FORMAT).format(code.usedTime))
                    .with("errorCode", CODE_USED).with("errorMsg", "兑换码已被使用");
        }
        Date now = new Date();
        if (now.before(c.beginDate) || !now.before(nextDay(c.endDate))) {
            throw ApiError.refused("兑换码不在有效期内");
        }
        code.usedTime = now;
        code.usedBusinessId = businessId;
        c.usedCount++;
        return "true";
    }

    /** One page, newest first, of the codes used at the business, by card title and day range. */
    private Object findConversionCodeList(Params p) {
        String businessId = p.required("codeType");
        String title = p.str("status");
        Date from = day(p.str("date"));
        Date to = day(p.str("keyword"));
        List<Object> found = new ArrayList<Object>();
        List<Store.ConversionCode> codes = new ArrayList<Store.ConversionCode>(store.conversionCodes.values());
        codes.sort((a, b) -> b.usedTime == null || a.usedTime == null ? 0 : b.usedTime.compareTo(a.usedTime));
        for (Store.ConversionCode code : codes) {
            Store.Campaign c = findCampaign(code.campaignId);
            if (code.usedTime != null && businessId.equals(code.usedBusinessId) && c != null
                    && (title == null || title.equals(c.title))
                    && (from == null || !code.usedTime.before(from))
                    && (to == null || code.usedTime.before(nextDay(to)))) {
                Map<String, Object> ticket = new LinkedHashMap<String, Object>();
                ticket.put("title", c.title);
                ticket.put("validateCode", code.code);
                ticket.put("lastUpdateDate", code.usedTime);
                found.add(ticket);
            }
        }
        return page(found, p);
    }

    // ---- shops, files ----

    /** The sub-shops of a head business. */


    // ---- helpers ----


    private Store.Campaign findCampaign(long id) {
        for (Store.Campaign c : store.campaigns) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    private static Store.Campaign campaign(Store store, long id) {
        for (Store.Campaign c : store.campaigns) {
            if (c.id == id) {
                return c;
            }
        }
        throw ApiError.refused("促销不存在");
    }

    /** promotionStatus of a published campaign: 1 not started, 2 running, 3 ended. */
    private static Map<String, Object> vo(Store.Campaign c) {
        Date now = new Date();
        Map<String, Object> vo = new LinkedHashMap<String, Object>();
        vo.put("id", c.id);
        vo.put("category", c.category);
        vo.put("status", c.status);
        vo.put("promotionStatus", c.status != 4 ? 0 : now.before(c.beginDate) ? 1 : now.before(nextDay(c.endDate)) ? 2 : 3);
        vo.put("channel", c.channel);
        vo.put("type", c.type);
        vo.put("totalCount", c.totalCount);
        vo.put("issueCount", c.issueCount);
        vo.put("usedCount", c.usedCount);
        vo.put("title", c.title);
        vo.put("content", c.content);
        vo.put("image", c.image);
        vo.put("suggestion", c.suggestion);
        vo.put("publishTime", c.publishTime);
        vo.put("creationDate", c.creationDate);
        vo.put("beginDate", c.beginDate);
        vo.put("endDate", c.endDate);
        return vo;
    }

    private static Map<String, Object> page(List<Object> all, Params p) {
        int size = (int) Math.max(1, p.lng("pageSize", 10));
        int index = (int) Math.max(1, p.lng("pageIndex", 1));
        int from = Math.min(all.size(), (index - 1) * size);
        Map<String, Object> pageInfo = new LinkedHashMap<String, Object>();
        pageInfo.put("pageIndex", index);
        pageInfo.put("pageSize", size);
        pageInfo.put("totalCount", all.size());
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("page", pageInfo);
        body.put("resultList", new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + size))));
        return body;
    }

    private static List<String> strings(Object list) {
        List<String> out = new ArrayList<String>();
        if (list instanceof List) {
            for (Object o : (List<?>) list) {
                if (o != null) {
                    out.add(String.valueOf(o));
                }
            }
        }
        return out;
    }

    /** The day a date text names ("2024-03-05", "2024/03/05", "2024/03/05 10:00:00"), else null. */
    private static Date day(String text) {
        if (text == null || text.length() < 10) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setLenient(false);
            return format.parse(text.substring(0, 10).replace('/', '-'));
        } catch (ParseException e) {
            throw ApiError.refused("日期格式不正确");
        }
    }

    private static Date nextDay(Date day) {
        return new Date(day.getTime() + 24L * 3600 * 1000);
    }
}
