/*
 * Stand-in replacement for the app's backend server (test support, not part of the app).
 * Started in-process by tests and the start example: JSON over HTTP POST at
 * /hj.server/services/{area}/{method}, the content's images at /files/{name}.
 */
package com.calrezo.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * The replacement server. Every request is a POST of a JSON object of named parameters; every
 * reply is the envelope {errorCode, errorMsg, body}, "1" being success.
 */
public class CityServer {
    static final String SERVICES = "/hj.server/services/";
    static final String FILES = "/files/";

    private final ObjectMapper mapper = new ObjectMapper();
    private final Store store = new Store();
    private final Content content = new Content();
    /** area → method → handler */
    private final Map<String, Map<String, Handler>> areas = new HashMap<String, Map<String, Handler>>();
    private HttpServer http;

    public CityServer() {
        mapper.setDateFormat(new SimpleDateFormat(Params.DATE_FORMAT));
        new AppArea(this, store, content).register(area("app"));
        new UserArea(store).register(area("user"));
        new PromotionArea(store).register(area("promotion"));
        new BoxArea(store).register(area("box"));
        new CardArea(this, store).register(area("promotion"));
        new BusinessArea(this, store).register(area("business"), area("box"), area("page"));
        new PromoteManageArea(this, store).register(area("promotion"), area("business"), area("app"));
        new FoundArea(this).register(area("news"), area("strategy"));
        new CustomerSecurityArea(store).register(this::area);
        new AccountArea(this, store).register(area("user"), area("app"), area("page"), area("security"));
        new AdminArea(store).register(area("business"));
        new HomeArea().register(area("app"));
    }

    private Map<String, Handler> area(String name) {
        Map<String, Handler> handlers = areas.get(name);
        if (handlers == null) {
            handlers = new HashMap<String, Handler>();
            areas.put(name, handlers);
        }
        return handlers;
    }

    /** Binds 127.0.0.1 on a free port and returns the port. */
    public int start() {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind the server", e);
        }
        http.createContext("/", this::serve);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** The server's tables, for tests that arrange what merchants and the platform did before. */
    public Store store() {
        return store;
    }

    /** "http://127.0.0.1:PORT" */
    public String baseUrl() {
        if (http == null) {
            throw new IllegalStateException("server not started");
        }
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The URL this server serves a /files resource at. */
    public String fileUrl(String name) {
        return name == null ? null : baseUrl() + FILES + name;
    }

    // ---- what tests arrange, in the server's own terms ----

    /** The code last issued to the phone by user/getMsgCode and not used yet, else null. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.smsCodes.get(phone);
        }
    }

    /** Creates an account as register would (password as the app sends it); returns its userId. */
    public String addUser(String phone, String passwordHash, String nickName) {
        synchronized (store) {
            if (store.userByPhone(phone) != null) {
                throw new IllegalArgumentException("phone taken: " + phone);
            }
            return store.createUser(phone, passwordHash, nickName).id;
        }
    }

    /** Logs the user in as user/login would: a fresh token (the previous one expires). */
    public String issueToken(String userId) {
        synchronized (store) {
            Store.User u = store.users.get(userId);
            if (u == null) {
                throw new IllegalArgumentException("no user " + userId);
            }
            return store.issueToken(u);
        }
    }

    /** Sends a message to the user (null: to everyone); returns its id. */
    public long addMessage(String userId, String title, String content) {
        synchronized (store) {
            Store.Message m = new Store.Message();
            m.id = store.nextId();
            m.userId = userId;
            m.title = title;
            m.content = content;
            store.messages.add(m);
            return m.id;
        }
    }

    /** The Wi-Fi box with this MAC answers box/redirectCommand relays at boxBaseUrl (e.g. a BoxStandIn's baseUrl()). */
    public void attachBox(String macId, String boxBaseUrl) {
        synchronized (store) {
            BoxArea.attach(store, macId, boxBaseUrl);
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(SERVICES)) {
                serveService(exchange, path.substring(SERVICES.length()));
            } else if (path.startsWith(FILES) && "GET".equals(exchange.getRequestMethod())) {
                serveFile(exchange, path.substring(FILES.length()));
            } else {
                send(exchange, 404, "text/plain; charset=UTF-8", "Not Found".getBytes("UTF-8"));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            exchange.close();
        }
    }

    @SuppressWarnings("unchecked")
    private void serveService(HttpExchange exchange, String rest) throws IOException {
        String[] parts = rest.split("/");
        Map<String, Handler> handlers = parts.length == 2 ? areas.get(parts[0]) : null;
        Handler handler = handlers == null ? null : handlers.get(parts[1]);
        if (handler == null) {
            send(exchange, 404, "text/plain; charset=UTF-8", "Not Found".getBytes("UTF-8"));
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain; charset=UTF-8", "POST only".getBytes("UTF-8"));
            return;
        }
        Map<String, Object> params;
        try {
            byte[] raw = readAll(exchange.getRequestBody());
            params = raw.length == 0 ? null : mapper.readValue(raw, Map.class);
        } catch (IOException e) {
            send(exchange, 400, "text/plain; charset=UTF-8", "Bad JSON".getBytes("UTF-8"));
            return;
        }
        Map<String, Object> envelope = new LinkedHashMap<String, Object>();
        synchronized (store) {
            try {
                Object result = handler.handle(new Params(params));
                envelope.put("errorCode", "1");
                envelope.put("errorMsg", "成功");
                if (result instanceof Reply) {
                    Reply reply = (Reply) result;
                    envelope.put("body", reply.body);
                    envelope.putAll(reply.fields);
                } else {
                    envelope.put("body", result);
                }
            } catch (ApiError e) {
                envelope.put("errorCode", e.code());
                envelope.put("errorMsg", e.getMessage());
                envelope.put("body", null);
            }
        }
        send(exchange, 200, "application/json; charset=UTF-8", mapper.writeValueAsBytes(envelope));
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        byte[] data = null;
        String type = "application/octet-stream";
        if (name.equals(content.latestFile)) {
            data = content.latestPackage;
            type = "application/vnd.android.package-archive";
        } else if (store.uploads.containsKey(name)) {
            data = store.uploads.get(name);
        } else if (name.matches("[A-Za-z0-9_.-]+\\.png")) {
            InputStream in = CityServer.class.getResourceAsStream("/" + name);
            if (in != null) {
                try {
                    data = readAll(in);
                } finally {
                    in.close();
                }
                type = "image/png";
            }
        }
        if (data == null) {
            send(exchange, 404, "text/plain; charset=UTF-8", "Not Found".getBytes("UTF-8"));
        } else {
            send(exchange, 200, type, data);
        }
    }

    /** Writes one HTTP reply; the Wi-Fi box stand-in answers the same way. */
    public static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
