/*
 * Stand-in replacement for the app's backend server (test support, not part of the app).
 * The user side of the "promotion" area: nearby promotions, cards to claim, claims and their
 * records. The promotions and cards merchants have published come from promotions-data.json.
 */
package com.calrezo.server;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;

/** services/promotion/{method}: what the promotions tab calls. */
class CardArea {
    static final String RESOURCE = "/promotions-data.json";
    /** "Nearby": the shop lies within this many degrees of longitude of the user (about 50 km). */
    static final double NEARBY_DEGREES = 0.5;

    private final CityServer server;
    private final Store store;

    CardArea(CityServer server, Store store) {
        this.server = server;
        this.store = store;
        load();
    }

    void register(Map<String, Handler> handlers) {
        handlers.put("findUPromotionList", this::findUPromotionList);
        handlers.put("findUTicketList", this::findUTicketList);
        handlers.put("findUTicketDetail", this::findUTicketDetail);
        handlers.put("getCoupon", this::getCoupon);
        handlers.put("deleteUserTicket", this::deleteUserTicket);
        handlers.put("insertUserBlock", this::insertUserBlock);
    }

    // ---- the published data ----

    private void load() {
        JsonNode root = Content.read(RESOURCE);
        for (JsonNode s : root.path("shops")) {
            Store.Business b = new Store.Business();
            b.id = s.path("id").getTextValue();
            b.businessName = s.path("name").getTextValue();
            b.address = s.path("address").getTextValue();
            b.phoneNumber = s.path("phone").getTextValue();
            b.storeImg = s.path("image").getTextValue();
            b.status = 1;
            b.isActive = 1;
            store.businesses.add(b);
            store.businessLocations.put(b.id, new double[] {s.path("longitude").getDoubleValue(),
                    s.path("latitude").getDoubleValue()});
        }
        for (JsonNode n : root.path("promotions")) {
            Store.PublishedPromotion p = new Store.PublishedPromotion();
            p.id = store.nextId();
            p.businessIds = texts(n.path("businessIds"));
            p.businessId = p.businessIds.get(0);
            p.title = n.path("title").getTextValue();
            p.content = n.path("content").getTextValue();
            p.image = n.path("image").getTextValue();
            p.beginDate = date(n, "beginDate");
            p.endDate = date(n, "endDate");
            store.promotions.add(p);
        }
        for (JsonNode n : root.path("tickets")) {
            Store.Ticket t = new Store.Ticket();
            t.id = store.nextId();
            t.businessIds = texts(n.path("businessIds"));
            t.businessId = t.businessIds.get(0);
            t.title = n.path("title").getTextValue();
            t.content = n.path("content").getTextValue();
            t.type = n.path("type").getIntValue();
            t.totalCount = n.path("totalCount").getIntValue();
            t.issueCount = t.totalCount - n.path("claimed").getIntValue();
            t.categoryId = n.path("categoryId").getTextValue();
            t.categoryName = n.path("categoryName").getTextValue();
            t.beginDate = date(n, "beginDate");
            t.endDate = date(n, "endDate");
            store.tickets.add(t);
        }
    }

    private static List<String> texts(JsonNode array) {
        List<String> out = new ArrayList<String>();
        for (JsonNode v : array) {
            out.add(v.getTextValue());
        }
        return out;
    }

    private static Date date(JsonNode n, String name) {
        Map<String, Object> one = new LinkedHashMap<String, Object>();
        one.put(name, n.path(name).getTextValue());
        return new Params(one).date(name);
    }

    // ---- endpoints ----

    /** body: the promotions still valid, newest first, older than the cursor oldestId (0: from the newest). */
    private Object findUPromotionList(Params p) {
        String userId = p.str("userId");
        if (userId != null) {
            store.authenticate(userId, p.str("token"));
        }
        long oldestId = p.lng("oldestId", 0);
        int pageSize = pageSize(p);
        Date now = new Date();
        List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
        for (Store.Promotion promotion : newestFirst(store.promotions)) {
            if (!(promotion instanceof Store.PublishedPromotion) || (oldestId > 0 && promotion.id >= oldestId)) {
                continue;
            }
            Store.PublishedPromotion pp = (Store.PublishedPromotion) promotion;
            if (pp.endDate != null && pp.endDate.before(now)) {
                continue;
            }
            if (page.size() == pageSize) {
                break;
            }
            Store.Business owner = store.business(pp.businessId);
            Map<String, Object> vo = new LinkedHashMap<String, Object>();
            vo.put("id", pp.id);
            vo.put("businessName", owner == null ? null : owner.businessName);
            vo.put("title", pp.title);
            vo.put("content", pp.content);
            vo.put("image", server.fileUrl(pp.image));
            vo.put("storeImage", owner == null ? null : server.fileUrl(owner.storeImg));
            vo.put("beginDate", pp.beginDate);
            vo.put("endDate", pp.endDate);
            vo.put("businessList", shops(pp.businessIds));
            page.add(vo);
        }
        if (page.isEmpty()) {
            throw ApiError.noMoreData();
        }
        return page;
    }

    /**
     * type 2: the cards the user may still claim (not claimed yet, not blocked, still valid, from
     * shops near the longitude sent), newest first, paged by card id below oldestId; totalNumber
     * counts those with stock left. type 1: the user's claims, newest first, paged by claim id.
     */
    private Object findUTicketList(Params p) {
        String userId = p.str("userId");
        int type = p.integer("type") == null ? 2 : p.integer("type");
        if (userId != null || type == 1) {
            store.authenticate(userId, p.str("token"));
        }
        long oldestId = p.lng("oldestId", 0);
        int pageSize = pageSize(p);
        Date now = new Date();
        List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
        int total = 0;
        if (type == 1) {
            List<Store.UserTicket> claims = new ArrayList<Store.UserTicket>(store.userTickets);
            for (int i = claims.size() - 1; i >= 0; i--) {
                Store.UserTicket claim = claims.get(i);
                if (!claim.userId.equals(userId) || claim.deleted) {
                    continue;
                }
                total++;
                if ((oldestId > 0 && claim.id >= oldestId) || page.size() == pageSize) {
                    continue;
                }
                Store.Ticket t = store.ticket(claim.ticketId);
                Map<String, Object> vo = ticketVo(t);
                vo.put("userTicketId", claim.id);
                vo.put("validateCode", claim.validateCode);
                vo.put("status", claim.status == 0 && t.endDate != null && t.endDate.before(now) ? 3 : claim.status);
                page.add(vo);
            }
        } else {
            Double longitude = longitude(p.str("longitude"));
            List<String> blocks = userId == null ? null : store.userBlocks.get(userId);
            List<Store.Ticket> cards = new ArrayList<Store.Ticket>(store.tickets);
            for (int i = cards.size() - 1; i >= 0; i--) {
                Store.Ticket t = cards.get(i);
                if ((userId != null && store.claimOf(userId, t.id) != null)
                        || (t.endDate != null && t.endDate.before(now))
                        || (blocks != null && (blocks.contains("business:" + t.businessId)
                                || blocks.contains("category:" + t.categoryId)))
                        || !near(t.businessIds, longitude)) {
                    continue;
                }
                if (t.issueCount > 0) {
                    total++;
                }
                if ((oldestId > 0 && t.id >= oldestId) || page.size() == pageSize) {
                    continue;
                }
                Map<String, Object> vo = ticketVo(t);
                vo.put("status", 0);
                page.add(vo);
            }
        }
        if (page.isEmpty()) {
            throw ApiError.noMoreData();
        }
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("totalNumber", total);
        body.put("ticketVos", page);
        return body;
    }

    /** body {businessList}: the shops where the card can be used. */
    private Object findUTicketDetail(Params p) {
        String userId = p.str("userId");
        if (userId != null) {
            store.authenticate(userId, p.str("token"));
        }
        Store.Ticket t = store.ticket(p.lng("ticketId", -1));
        if (t == null) {
            throw ApiError.refused("卡券不存在");
        }
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("businessList", shops(t.businessIds));
        return body;
    }

    /** Claims the card for the user: once per user, while the card is valid and stock is left. */
    private Object getCoupon(Params p) {
        Store.User user = store.authenticate(p.str("userId"), p.str("token"));
        Store.Ticket t = store.ticket(p.lng("ticketId", -1));
        if (t == null) {
            throw ApiError.refused("卡券不存在");
        }
        if (store.claimOf(user.id, t.id) != null) {
            throw ApiError.refused("您已领取过该卡券");
        }
        if (t.endDate != null && t.endDate.before(new Date())) {
            throw ApiError.refused("卡券已过期");
        }
        if (t.issueCount <= 0) {
            throw ApiError.refused("卡券已领完");
        }
        t.issueCount--;
        Store.UserTicket claim = new Store.UserTicket();
        claim.id = store.nextId();
        claim.userId = user.id;
        claim.ticketId = t.id;
        claim.validateCode = store.newValidateCode();
        store.userTickets.add(claim);
        return "true";
    }

    /** Removes a used or expired claim from the user's records; an unused one stays. */
    private Object deleteUserTicket(Params p) {
        Store.User user = store.authenticate(p.str("userId"), p.str("token"));
        Store.UserTicket claim = store.claimOf(user.id, p.lng("ticketId", -1));
        if (claim == null || claim.deleted) {
            throw ApiError.refused("领取记录不存在");
        }
        Store.Ticket t = store.ticket(claim.ticketId);
        boolean expired = t.endDate != null && t.endDate.before(new Date());
        if (claim.status == 0 && !expired) {
            throw ApiError.refused("未兑换的卡券不能删除");
        }
        claim.deleted = true;
        return null;
    }

    /** The user no longer wants cards of the shop or of the category. */
    private Object insertUserBlock(Params p) {
        Store.User user = store.authenticate(p.str("userId"), p.str("token"));
        String businessId = p.str("businessId");
        String categoryId = p.str("categoryId");
        if (businessId == null && categoryId == null) {
            throw ApiError.refused("缺少参数：businessId");
        }
        List<String> blocks = store.userBlocks.get(user.id);
        if (blocks == null) {
            blocks = new ArrayList<String>();
            store.userBlocks.put(user.id, blocks);
        }
        if (businessId != null) {
            blocks.add("business:" + businessId);
        }
        if (categoryId != null) {
            blocks.add("category:" + categoryId);
        }
        return "true";
    }

    // ---- helpers ----

    private static int pageSize(Params p) {
        Integer size = p.integer("pageSize");
        return size == null || size < 1 ? 10 : size;
    }

    private static List<Store.Promotion> newestFirst(List<Store.Promotion> promotions) {
        List<Store.Promotion> out = new ArrayList<Store.Promotion>(promotions);
        out.sort((a, b) -> Long.compare(b.id, a.id));
        return out;
    }

    private static Double longitude(String text) {
        try {
            return text == null ? null : Double.valueOf(text);
        } catch (NumberFormatException e) {
            throw ApiError.refused("参数格式不正确：longitude");
        }
    }

    /** True without a position, or when one of the shops lies near it. */
    private boolean near(List<String> businessIds, Double longitude) {
        if (longitude == null) {
            return true;
        }
        for (String id : businessIds) {
            double[] at = store.businessLocations.get(id);
            if (at != null && Math.abs(at[0] - longitude) <= NEARBY_DEGREES) {
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> ticketVo(Store.Ticket t) {
        Store.Business owner = store.business(t.businessId);
        Map<String, Object> vo = new LinkedHashMap<String, Object>();
        vo.put("id", t.id);
        vo.put("businessId", t.businessId);
        vo.put("businessName", owner == null ? null : owner.businessName);
        vo.put("title", t.title);
        vo.put("content", t.content);
        vo.put("type", t.type);
        vo.put("issueCount", t.issueCount);
        vo.put("storeImage", owner == null ? null : server.fileUrl(owner.storeImg));
        vo.put("beginDate", t.beginDate);
        vo.put("endDate", t.endDate);
        vo.put("categoryId", t.categoryId);
        vo.put("categoryName", t.categoryName);
        return vo;
    }

    /** [{address, phone}] of the shops, in the order given. */
    private List<Map<String, Object>> shops(List<String> businessIds) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (String id : businessIds) {
            Store.Business b = store.business(id);
            if (b != null) {
                Map<String, Object> shop = new LinkedHashMap<String, Object>();
                shop.put("address", b.address);
                shop.put("phone", b.phoneNumber);
                out.add(shop);
            }
        }
        return out;
    }
}
