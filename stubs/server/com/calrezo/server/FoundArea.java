/*
 * Stand-in replacement for the app's backend server (test support, not part of the app).
 * Endpoints of the "news" and "strategy" areas: the Found tab's content, read once from the class
 * path resource found-data.json and served filtered and paged as the app asks.
 */
package com.calrezo.server;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;

/** services/news/{method} and services/strategy/{method} */
class FoundArea {
    static final String RESOURCE = "/found-data.json";

    private final CityServer server;
    /** The moment the content's "ago" minutes count back from. */
    private final long now = System.currentTimeMillis();
    private final JsonNode data;

    FoundArea(CityServer server) {
        this.server = server;
        data = Content.read(RESOURCE);
    }

    void register(Map<String, Handler> news, Map<String, Handler> strategy) {
        news.put("findNewsCategories", this::findNewsCategories);
        news.put("findNews", this::findNews);
        news.put("findNewsDetail", this::findNewsDetail);
        news.put("findVideos", this::findVideos);
        news.put("findJokes", this::findJokes);
        news.put("findFunnyAnswerList", this::findFunnyAnswerList);
        news.put("findImageNewsList", this::findImageNewsList);
        news.put("findImageDetail", this::findImageDetail);
        strategy.put("getCarousel", this::getCarousel);
        strategy.put("getStrategyList", this::getStrategyList);
        strategy.put("getStrategyDetail", this::getStrategyDetail);
    }

    // ---- news ----

    /** body: every channel {nameCn, status}; status 0 is shown by default, 1 offered. */
    private Object findNewsCategories(Params p) {
        List<Object> out = new ArrayList<Object>();
        for (JsonNode c : data.path("categories")) {
            out.add(fields("nameCn", c.path("nameCn").getTextValue(), "status", c.path("status").getIntValue()));
        }
        return out;
    }

    /** body: one page (page, pageSize) of the channel's news ("channel", else "city"), newest first. */
    private Object findNews(Params p) {
        String channel = p.str("channel") != null ? p.str("channel") : p.required("city");
        List<JsonNode> items = new ArrayList<JsonNode>();
        for (JsonNode n : data.path("news")) {
            if (channel.equals(n.path("channel").getTextValue())) {
                items.add(n);
            }
        }
        List<Object> out = new ArrayList<Object>();
        for (JsonNode n : page(items, p)) {
            out.add(newsVO(n));
        }
        return out;
    }

    /** body: the article with its related news; "1007" for an unknown id. */
    private Object findNewsDetail(Params p) {
        JsonNode n = byId(data.path("news"), p.required("newsId"));
        List<Object> related = new ArrayList<Object>();
        for (JsonNode id : n.path("related")) {
            related.add(newsVO(byId(data.path("news"), id.getTextValue())));
        }
        List<String> images = new ArrayList<String>();
        for (JsonNode image : n.path("images")) {
            images.add(server.fileUrl(image.getTextValue()));
        }
        return fields("title", n.path("title").getTextValue(), "contentTime", date(n),
                "source", n.path("source").getTextValue(), "content", n.path("content").getTextValue(),
                "relatedNews", related, "thumbImg", images.isEmpty() ? null : String.join(",", images),
                "original", server.baseUrl() + "/news/" + n.path("id").getTextValue());
    }

    /** body: one page of videos, newest first. */
    private Object findVideos(Params p) {
        List<Object> out = new ArrayList<Object>();
        for (JsonNode v : page(list(data.path("videos")), p)) {
            out.add(fields("id", v.path("id").getTextValue(), "title", v.path("title").getTextValue(),
                    "source", v.path("source").getTextValue(), "thumbImg", server.fileUrl(v.path("image").getTextValue()),
                    "url", server.fileUrl(v.path("file").getTextValue()), "curDate", date(v)));
        }
        return out;
    }

    /** body: one page of jokes, newest first. */
    private Object findJokes(Params p) {
        List<Object> out = new ArrayList<Object>();
        for (JsonNode j : page(list(data.path("jokes")), p)) {
            out.add(fields("id", j.path("id").getTextValue(), "content", j.path("content").getTextValue(),
                    "source", j.path("source").getTextValue(), "curDate", date(j)));
        }
        return out;
    }

    /** body: mode 1 the newest pageSize replies, mode 2 the next ones older than oldestId. */
    private Object findFunnyAnswerList(Params p) {
        List<Object> out = new ArrayList<Object>();
        for (JsonNode a : olderThan(data.path("answers"), p)) {
            out.add(fields("id", a.path("id").getLongValue(), "question", a.path("question").getTextValue(),
                    "answer", a.path("answer").getTextValue(), "source", a.path("source").getTextValue(),
                    "author", a.path("author").getTextValue(), "authorImg", server.fileUrl("banner.png")));
        }
        return out;
    }

    /** body: photo sets {id, title, source, imageCount, thumbImgs (at most 3)}, paged like the replies. */
    private Object findImageNewsList(Params p) {
        List<Object> out = new ArrayList<Object>();
        for (JsonNode s : olderThan(data.path("photoSets"), p)) {
            List<String> thumbs = new ArrayList<String>();
            for (JsonNode image : s.path("images")) {
                if (thumbs.size() < 3) {
                    thumbs.add(server.fileUrl(image.path("file").getTextValue()));
                }
            }
            out.add(fields("id", s.path("id").getLongValue(), "title", s.path("title").getTextValue(),
                    "source", s.path("source").getTextValue(), "imageCount", s.path("images").size(),
                    "thumbImgs", thumbs));
        }
        return out;
    }

    /** body: the images of one photo set {content, imageUrl, original}. */
    private Object findImageDetail(Params p) {
        JsonNode s = byId(data.path("photoSets"), p.required("photoId"));
        List<Object> out = new ArrayList<Object>();
        for (JsonNode image : s.path("images")) {
            String url = server.fileUrl(image.path("file").getTextValue());
            out.add(fields("content", image.path("content").getTextValue(), "imageUrl", url, "original", url));
        }
        return out;
    }

    // ---- strategy ----

    /** body: the strategies marked for the carousel {id, name, imgUrl, source}. */
    private Object getCarousel(Params p) {
        List<Object> out = new ArrayList<Object>();
        for (JsonNode s : data.path("strategies")) {
            if (s.path("carousel").getBooleanValue()) {
                out.add(strategyVO(s));
            }
        }
        return out;
    }

    /**
     * body: the category's strategies (all when categoryId is null), newest first, pageSize of
     * them older than oldestId (0: from the newest).
     */
    private Object getStrategyList(Params p) {
        String category = p.str("categoryId");
        long oldest = p.lng("oldestId", 0);
        int size = p.integer("pageSize") == null ? 10 : p.integer("pageSize");
        List<JsonNode> items = new ArrayList<JsonNode>();
        for (JsonNode s : data.path("strategies")) {
            if ((category == null || category.equals(s.path("categoryId").getTextValue()))
                    && (oldest == 0 || s.path("id").getLongValue() < oldest)) {
                items.add(s);
            }
        }
        items.sort((a, b) -> Long.compare(b.path("id").getLongValue(), a.path("id").getLongValue()));
        List<Object> out = new ArrayList<Object>();
        for (JsonNode s : items.subList(0, Math.min(size, items.size()))) {
            out.add(strategyVO(s));
        }
        return out;
    }

    /** body: one strategy article; "1007" for an unknown id. */
    private Object getStrategyDetail(Params p) {
        JsonNode s = byId(data.path("strategies"), p.required("strategyId"));
        return fields("name", s.path("name").getTextValue(), "source", s.path("source").getTextValue(),
                "imgUrl", server.fileUrl(s.path("image").getTextValue()),
                "contentTime", s.path("contentTime").getTextValue(), "content", s.path("content").getTextValue(),
                "originUrl", server.baseUrl() + "/strategy/" + s.path("id").getValueAsText());
    }

    // ---- helpers ----

    private Map<String, Object> newsVO(JsonNode n) {
        List<String> thumbs = new ArrayList<String>();
        for (JsonNode image : n.path("images")) {
            thumbs.add(server.fileUrl(image.getTextValue()));
        }
        return fields("id", n.path("id").getTextValue(), "title", n.path("title").getTextValue(),
                "source", n.path("source").getTextValue(), "curDate", date(n), "thumbImgs", thumbs);
    }

    private Map<String, Object> strategyVO(JsonNode s) {
        return fields("id", s.path("id").getLongValue(), "name", s.path("name").getTextValue(),
                "imgUrl", server.fileUrl(s.path("image").getTextValue()), "source", s.path("source").getTextValue());
    }

    private Date date(JsonNode item) {
        return new Date(now - item.path("ago").getLongValue() * 60000L);
    }

    /** Page "page" (from 1) of "pageSize" items, newest first; past the end "1002" (no more data). */
    private static List<JsonNode> page(List<JsonNode> items, Params p) {
        int page = (int) p.lng("page", 1);
        int size = (int) p.lng("pageSize", 10);
        if (page < 1 || size < 1) {
            throw ApiError.refused("分页参数不正确");
        }
        items = new ArrayList<JsonNode>(items);
        items.sort((a, b) -> Long.compare(a.path("ago").getLongValue(), b.path("ago").getLongValue()));
        int from = (page - 1) * size;
        if (from >= items.size()) {
            throw ApiError.noMoreData();
        }
        return items.subList(from, Math.min(from + size, items.size()));
    }

    /**
     * Items (newest, i.e. highest id, first): mode 1 the first pageSize of all, mode 2 the first
     * pageSize of those with an id below oldestId.
     */
    private static List<JsonNode> olderThan(JsonNode array, Params p) {
        long mode = p.lng("mode", 1);
        long oldest = p.lng("oldestId", Long.MAX_VALUE);
        int size = (int) p.lng("pageSize", 10);
        List<JsonNode> items = new ArrayList<JsonNode>();
        for (JsonNode item : array) {
            if (mode == 1 || item.path("id").getLongValue() < oldest) {
                items.add(item);
            }
        }
        items.sort((a, b) -> Long.compare(b.path("id").getLongValue(), a.path("id").getLongValue()));
        return items.subList(0, Math.min(size, items.size()));
    }

    private static List<JsonNode> list(JsonNode array) {
        List<JsonNode> items = new ArrayList<JsonNode>();
        for (JsonNode item : array) {
            items.add(item);
        }
        return items;
    }

    private static JsonNode byId(JsonNode array, String id) {
        for (JsonNode item : array) {
            if (id.equals(item.path("id").getValueAsText())) {
                return item;
            }
        }
        throw ApiError.refused("内容不存在");
    }

    private static Map<String, Object> fields(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
