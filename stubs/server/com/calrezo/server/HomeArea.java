/*
 * Stand-in replacement for the app's backend server (test support, not part of the app).
 * Endpoints the home screens and the list helpers call: the mall pages shown in the app's web
 * screen and the paged jokes, both from the class path resource home-content.json.
 */
package com.calrezo.server;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

/** services/app/fetchMallPage and services/news/findJokes */
class HomeArea {
    static final String RESOURCE = "/home-content.json";

    private final Map<String, String> mallPages = new LinkedHashMap<String, String>();
    /** Newest first, as the list shows them. */
    private final List<Map<String, Object>> jokes = new ArrayList<Map<String, Object>>();

    HomeArea() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
        InputStream in = HomeArea.class.getResourceAsStream(RESOURCE);
        if (in == null) {
            throw new IllegalStateException(RESOURCE + " is not on the class path");
        }
        JsonNode root;
        try {
            try {
                root = mapper.readTree(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + RESOURCE, e);
        }
        java.util.Iterator<Map.Entry<String, JsonNode>> pages = root.path("mallPages").getFields();
        while (pages.hasNext()) {
            Map.Entry<String, JsonNode> page = pages.next();
            mallPages.put(page.getKey(), page.getValue().getTextValue());
        }
        for (JsonNode j : root.path("jokes")) {
            Map<String, Object> joke = new LinkedHashMap<String, Object>();
            joke.put("id", j.path("id").getTextValue());
            joke.put("content", j.path("content").getTextValue());
            joke.put("source", j.path("source").getTextValue());
            joke.put("curDate", j.path("curDate").getTextValue());
            jokes.add(joke);
        }
    }

    void register(Map<String, Handler> app, Map<String, Handler> news) {
        app.put("fetchMallPage", this::fetchMallPage);
        news.put("findJokes", this::findJokes);
    }

    /** body: the HTML of the named mall page. */
    private Object fetchMallPage(Params p) {
        String html = mallPages.get(p.required("page"));
        if (html == null) {
            throw ApiError.refused("页面不存在");
        }
        return html;
    }

    /** body: page {page} of {pageSize} jokes, newest first; a page past the end is "1002". */
    private Object findJokes(Params p) {
        int page = p.integer("page") == null ? 1 : p.integer("page");
        int size = p.integer("pageSize") == null ? 10 : p.integer("pageSize");
        if (page < 1 || size < 1) {
            throw ApiError.refused("分页参数不正确");
        }
        int from = (page - 1) * size;
        if (from >= jokes.size()) {
            throw ApiError.noMoreData();
        }
        return new ArrayList<Map<String, Object>>(jokes.subList(from, Math.min(from + size, jokes.size())));
    }
}
