/*
 * Stand-in replacement for the app's backend server (test support, not part of the app).
 * Endpoints of the "promotion" area.
 */
package com.calrezo.server;

import java.util.Map;

/** services/promotion/{method} */
class PromotionArea {
    private final Store store;

    PromotionArea(Store store) {
        this.store = store;
    }

    void register(Map<String, Handler> handlers) {
        handlers.put("findRedPointPrompt", this::findRedPointPrompt);
    }

    /** The id of the newest promotion the server holds (0 when none): the app's red point. */
    private Object findRedPointPrompt(Params p) {
        String userId = p.str("userId");
        if (userId != null) {
            store.authenticate(userId, p.str("token"));
        }
        long newest = 0;
        for (Store.Promotion promotion : store.promotions) {
            newest = Math.max(newest, promotion.id);
        }
        return newest;
    }
}
