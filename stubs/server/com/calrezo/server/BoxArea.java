/*
 * Stand-in replacement for the app's backend server (test support, not part of the app).
 * Endpoints of the "box" area: redirectCommand relays a box command to the Wi-Fi box attached
 * for the MAC (the box stand-in, or anything answering the box protocol).
 */
package com.calrezo.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/** services/box/{method} */
class BoxArea {
    /** The box is not attached (unknown MAC) or does not answer. Shown by the app with errorMsg. */
    static final String BOX_OFFLINE = "1012";

    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 10000;

    private final Store store;
    private final ObjectMapper mapper = new ObjectMapper();

    BoxArea(Store store) {
        this.store = store;
    }

    void register(Map<String, Handler> handlers) {
        handlers.put("redirectCommand", this::redirectCommand);
    }

    /** Test API (via CityServer.attachBox): the box with this MAC answers at boxBaseUrl. */
    static void attach(Store store, String macId, String boxBaseUrl) {
        if (macId == null || boxBaseUrl == null) {
            throw new IllegalArgumentException("macId and boxBaseUrl are required");
        }
        String base = boxBaseUrl.endsWith("/") ? boxBaseUrl.substring(0, boxBaseUrl.length() - 1) : boxBaseUrl;
        store.boxUrls.put(Store.boxKey(macId), base);
    }

    /**
     * redirectCommand(userId, businessId, token, macId, command, timestamp, deviceId): command is
     * {method, token, ...params}; forwarded as a POST of the other params to {box}/{method}; the
     * box's envelope is the reply (its errorCode/errorMsg, body and any top-level fields).
     */
    @SuppressWarnings("unchecked")
    private Object redirectCommand(Params p) {
        store.authenticate(p.str("userId"), p.str("token"));
        String macId = p.required("macId");
        Map<String, Object> command = p.map("command");
        if (command == null) {
            throw ApiError.refused("缺少参数：command");
        }
        Object method = command.get("method");
        if (method == null || String.valueOf(method).trim().isEmpty()
                || !String.valueOf(method).matches("[A-Za-z0-9_]+")) {
            throw ApiError.refused("命令格式不正确");
        }
        String base = store.boxUrls.get(Store.boxKey(macId));
        if (base == null) {
            throw new ApiError(BOX_OFFLINE, "未找到该盒子，请确认盒子已安装并在线");
        }
        Map<String, Object> forwarded = new LinkedHashMap<String, Object>(command);
        forwarded.remove("method");

        Map<String, Object> reply;
        try {
            byte[] answer = post(base + "/" + method, mapper.writeValueAsBytes(forwarded));
            reply = answer == null ? null : mapper.readValue(answer, Map.class);
        } catch (IOException e) {
            reply = null;
        }
        if (reply == null || reply.get("errorCode") == null) {
            throw new ApiError(BOX_OFFLINE, "盒子离线，请稍后再试");
        }
        String code = String.valueOf(reply.get("errorCode"));
        if (!"1".equals(code)) {
            Object msg = reply.get("errorMsg");
            throw new ApiError(code, msg == null ? "盒子执行命令失败" : String.valueOf(msg));
        }
        Reply out = Reply.body(reply.get("body"));
        for (Map.Entry<String, Object> e : reply.entrySet()) {
            String k = e.getKey();
            if (!k.equals("errorCode") && !k.equals("errorMsg") && !k.equals("body")) {
                out.with(k, e.getValue());
            }
        }
        return out;
    }

    /** The reply bytes of a 200 answer, else null. */
    private static byte[] post(String url, byte[] json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(CONNECT_TIMEOUT_MS);
            c.setReadTimeout(READ_TIMEOUT_MS);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = c.getOutputStream();
            out.write(json);
            out.close();
            int status = c.getResponseCode();
            if (status == 404) {
                throw ApiError.refused("盒子不支持该命令");
            }
            if (status != 200) {
                return null;
            }
            InputStream in = c.getInputStream();
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buf.write(chunk, 0, n);
                }
                return buf.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            c.disconnect();
        }
    }
}
