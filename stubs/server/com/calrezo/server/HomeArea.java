/*
 * Stand-in replacement for the app's backend server (test support, not part of the app).
 * The mall pages shown in the app's web screen, from the class path resource home-content.json.
 */
package com.calrezo.server;

import java.util.Map;

import org.codehaus.jackson.JsonNode;

/** services/app/fetchMallPage */
class HomeArea {
    static final String RESOURCE = "/home-content.json";

    private final JsonNode mallPages = Content.read(RESOURCE).path("mallPages");

    void register(Map<String, Handler> app) {
        app.put("fetchMallPage", this::fetchMallPage);
    }

    /** body: the HTML of the named mall page. */
    private Object fetchMallPage(Params p) {
        String html = mallPages.path(p.required("page")).getTextValue();
        if (html == null) {
            throw ApiError.refused("页面不存在");
        }
        return html;
    }
}
