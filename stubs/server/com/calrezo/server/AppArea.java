/*
 * Stand-in replacement for the app's backend server (test support, not part of the app).
 * Endpoints of the "app" area: splash, banners, versions, usage records, hotspot reports.
 */
package com.calrezo.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** services/app/{method} */
class AppArea {
    private final CityServer server;
    private final Store store;
    private final Content content;

    AppArea(CityServer server, Store store, Content content) {
        this.server = server;
        this.store = store;
        this.content = content;
    }

    void register(Map<String, Handler> handlers) {
        handlers.put("findHomePage", this::findHomePage);
        handlers.put("getBannerPics", this::getBannerPics);
        handlers.put("initApp", this::initApp);
        handlers.put("getLatestVersion", this::getLatestVersion);
        handlers.put("recordUserInfo", this::recordUserInfo);
        handlers.put("reportPlugin", this::reportPlugin);
    }

    /** body {image}: the splash page image. */
    private Object findHomePage(Params p) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("image", server.fileUrl(content.splashImage));
        return body;
    }

    /** body: the banner image URLs. */
    private Object getBannerPics(Params p) {
        List<String> urls = new ArrayList<String>();
        for (String name : content.banners) {
            urls.add(server.fileUrl(name));
        }
        return urls;
    }

    /** body: the lowest version the server still supports; the app compares its own with it. */
    private Object initApp(Params p) {
        p.required("version");
        return content.lowestSupportedVersion;
    }

    /** body {version, link, size}: the newest release and where to download it. */
    private Object getLatestVersion(Params p) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("version", content.latestVersion);
        body.put("link", server.fileUrl(content.latestFile));
        body.put("size", content.latestPackage.length);
        return body;
    }

    /** Keeps an upload of page-visit records. */
    private Object recordUserInfo(Params p) {
        Map<String, Object> records = p.map("records");
        if (records == null) {
            throw ApiError.refused("没有可上传的记录");
        }
        Store.UsageRecord r = new Store.UsageRecord();
        r.userId = p.str("userId");
        r.deviceModel = p.str("deviceModel");
        r.deviceId = p.str("deviceId");
        r.records = records;
        store.usageRecords.add(r);
        return "true";
    }

    /** Keeps a reported hotspot; body "true". */
    private Object reportPlugin(Params p) {
        Store.PluginReport r = new Store.PluginReport();
        r.userId = p.str("userId");
        r.businessName = p.str("businessName");
        r.macId = p.required("macId");
        r.address = p.str("address");
        store.pluginReports.add(r);
        return "true";
    }
}
