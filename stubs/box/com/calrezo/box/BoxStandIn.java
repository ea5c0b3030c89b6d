/*
 * Stand-in for the Wi-Fi box (a device: the merchant's router broadcasting City-WiFi /
 * City-WiFi-5G). Test support, not part of the app. Keeps its WAN settings (DHCP, static IP,
 * PPPoE), its connected clients, restart count and firmware version, and answers the app's
 * box calls over HTTP on 127.0.0.1 (the app reaches it at the Wi-Fi gateway on NetworkApi.boxPort).
 */
package com.calrezo.box;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.calrezo.server.CityServer;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * The box. Every call is a POST of a JSON object of named parameters to /{name}; every reply is
 * the envelope {errorCode, errorMsg, body}, "1" being success ("1007" + Chinese message for a
 * refused call). Calls: verify, requestTypeInfo, setIp, getNetInformation, getClients.
 */
public class BoxStandIn {

    /** The key an official box signs with (the app's AppUtils.APP_KEY). */
    static final String OFFICIAL_KEY = "calrezo-citywifi-2f7c1a9e";
    /** What a fake box signs with. */
    static final String FAKE_KEY = "not-the-city-wifi-key";

    /** WAN modes, as the app sends them to setIp ("type") and reads them in NetInformation.mode. */
    public static final String MODE_DHCP = "1";
    public static final String MODE_STATIC = "2";
    public static final String MODE_PPPOE = "3";

    /** NetInformation.wanStatus: "0" the WAN line is up (the only value the app takes as success). */
    public static final String WAN_UP = "0";
    /** The cable is unplugged / no answer from upstream. */
    public static final String WAN_DOWN = "1";
    /** PPPoE: the provider refused the account or password. */
    public static final String WAN_AUTH_FAILED = "2";

    static final String OK = "1";
    static final String REFUSED = "1007";

    /** One device connected to the box's Wi-Fi. */
    static final class Client {
        String devMac;
        String name;
        /** "2.4" or "5", as the app compares it (exactly "5" is the 5G list). */
        String freqType;
        int downrate;
        int uprate;
        long connectedAt;
    }

    private final String mac;
    private final boolean official;
    private final ObjectMapper mapper = new ObjectMapper();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;

    // ---- state (guarded by this) ----
    private String mode = MODE_DHCP;
    private String staticIp;
    private String pppoeAccount;
    private String pppoePassword;
    /** The provider's PPPoE credentials; null: any non-empty account and password log in. */
    private String ispAccount;
    private String ispPassword;
    private boolean cablePlugged = true;
    /** The address the upstream DHCP server hands out. */
    private String dhcpIp = "192.168.1.105";
    private String dhcpGateway = "192.168.1.1";
    private long wanUpSince = System.currentTimeMillis();
    private int restartCount;
    private int resetCount;
    private int firmwareBuild = 0;
    private final List<Client> clients = new ArrayList<Client>();
    private final List<String> calls = new ArrayList<String>();

    /**
     * @param mac      the box's MAC (as the server and the app know it, e.g. "a0:b1:c2:d3:e4:f5")
     * @param official true: signs verify answers with the app's key; false: a fake hotspot
     */
    public BoxStandIn(String mac, boolean official) {
        this.mac = mac;
        this.official = official;
    }

    /** Binds 127.0.0.1 on a free port and returns the port. */
    public synchronized int start() {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind the box", e);
        }
        http.createContext("/", this::serve);
        http.start();
        return http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** "http://127.0.0.1:PORT" */
    public synchronized String baseUrl() {
        if (http == null) {
            throw new IllegalStateException("box not started");
        }
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized int port() {
        if (http == null) {
            throw new IllegalStateException("box not started");
        }
        return http.getAddress().getPort();
    }

    // ---- what tests arrange and read, in the box's own terms ----

    public String mac() {
        return mac;
    }

    public boolean isOfficial() {
        return official;
    }

    /**
     * A device joins the box's Wi-Fi. freqType "2.4G"/"2.4" or "5G"/"5"; rates in KB/s.
     * Connected from now on (onlineTime counts from here).
     */
    public void addClient(String devMac, String name, String freqType, int downrate, int uprate) {
        addClient(devMac, name, freqType, downrate, uprate, 0);
    }

    /** As {@link #addClient(String, String, String, int, int)}, connected onlineSeconds ago. */
    public synchronized void addClient(String devMac, String name, String freqType, int downrate, int uprate,
                                       long onlineSeconds) {
        removeClient(devMac);
        Client c = new Client();
        c.devMac = devMac;
        c.name = name;
        c.freqType = band(freqType);
        c.downrate = downrate;
        c.uprate = uprate;
        c.connectedAt = System.currentTimeMillis() - onlineSeconds * 1000L;
        clients.add(c);
    }

    public synchronized boolean removeClient(String devMac) {
        for (int i = 0; i < clients.size(); i++) {
            if (clients.get(i).devMac.equalsIgnoreCase(devMac)) {
                clients.remove(i);
                return true;
            }
        }
        return false;
    }

    public synchronized int clientCount() {
        return clients.size();
    }

    /** The provider's PPPoE account: only this account/password dials up (default: any non-empty). */
    public synchronized void setIspAccount(String account, String password) {
        ispAccount = account;
        ispPassword = password;
        if (MODE_PPPOE.equals(mode)) {
            wanUpSince = System.currentTimeMillis();
        }
    }

    /** Plugs or unplugs the WAN cable (unplugged: status "0", wanStatus "1"). */
    public synchronized void setCablePlugged(boolean plugged) {
        if (plugged && !cablePlugged) {
            wanUpSince = System.currentTimeMillis();
        }
        cablePlugged = plugged;
    }

    /** The address the upstream DHCP server hands the box in DHCP mode (default 192.168.1.105). */
    public synchronized void setDhcpLease(String ip, String gateway) {
        dhcpIp = ip;
        dhcpGateway = gateway;
    }

    /** Current WAN mode: {@link #MODE_DHCP} "1", {@link #MODE_STATIC} "2" or {@link #MODE_PPPOE} "3". */
    public synchronized String wanMode() {
        return mode;
    }

    /** The WAN address the box has now (null when the line is down). */
    public synchronized String wanIp() {
        return WAN_UP.equals(wanStatus()) ? ip() : null;
    }

    /** The static IP last set (kept while the mode is static), else null. */
    public synchronized String staticIp() {
        return MODE_STATIC.equals(mode) ? staticIp : null;
    }

    public synchronized String pppoeAccount() {
        return MODE_PPPOE.equals(mode) ? pppoeAccount : null;
    }

    public synchronized String pppoePassword() {
        return MODE_PPPOE.equals(mode) ? pppoePassword : null;
    }

    /** "0" up, "1" down, "2" PPPoE login refused. */
    public synchronized String wanStatus() {
        if (!cablePlugged) {
            return WAN_DOWN;
        }
        if (MODE_PPPOE.equals(mode) && !pppoeAccepted()) {
            return WAN_AUTH_FAILED;
        }
        return WAN_UP;
    }

    public synchronized int restartCount() {
        return restartCount;
    }

    public synchronized int resetCount() {
        return resetCount;
    }

    /** "1.0.0" at first; each update command bumps the last number. */
    public synchronized String firmwareVersion() {
        return "1.0." + firmwareBuild;
    }

    /** Names of the calls received so far, in order (e.g. "verify", "setIp"). */
    public synchronized List<String> calls() {
        return Collections.unmodifiableList(new ArrayList<String>(calls));
    }

    // ---- the box's calls ----

    private Object handle(String name, Map<String, Object> p) {
        switch (name) {
            case "verify":
            case "requestTypeInfo":
            case "setIp":
            case "getNetInformation":
            case "getClients":
                calls.add(name);
                break;
            default:
                return null;
        }
        switch (name) {
            case "verify":
                return verify(p);
            case "requestTypeInfo":
                requireToken(p);
                return requestTypeInfo(str(p, "type"));
            case "setIp":
                requireToken(p);
                return setIp(str(p, "type"), str(p, "ip"), str(p, "account"), str(p, "password"));
            case "getNetInformation":
                requireToken(p);
                return netInformation();
            case "getClients":
                requireToken(p);
                return clientsMessage();
            default:
                return null;
        }
    }

    /** Top-level randomString and signature = md5hex(timestamp + randomString + key). */
    private Map<String, Object> verify(Map<String, Object> p) {
        String timestamp = str(p, "timestamp");
        if (timestamp == null) {
            throw new Refused("缺少参数：timestamp");
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String randomString = hex(bytes);
        Map<String, Object> top = new LinkedHashMap<String, Object>();
        top.put("randomString", randomString);
        top.put("signature", md5Hex(timestamp + randomString + (official ? OFFICIAL_KEY : FAKE_KEY)));
        return top;
    }

    private String requestTypeInfo(String type) {
        if ("restart".equals(type)) {
            restartCount++;
            wanUpSince = System.currentTimeMillis();
            return "盒子正在重启";
        } else if ("reset".equals(type)) {
            resetCount++;
            mode = MODE_DHCP;
            staticIp = null;
            pppoeAccount = null;
            pppoePassword = null;
            wanUpSince = System.currentTimeMillis();
            return "已恢复出厂设置";
        } else if ("update".equals(type)) {
            firmwareBuild++;
            return "已升级到" + firmwareVersion();
        }
        throw new Refused("不支持的命令：" + type);
    }

    private String setIp(String type, String ip, String account, String password) {
        if (MODE_DHCP.equals(type)) {
            mode = MODE_DHCP;
            staticIp = null;
            pppoeAccount = null;
            pppoePassword = null;
        } else if (MODE_STATIC.equals(type)) {
            if (!isIpv4(ip)) {
                throw new Refused("IP地址格式不正确");
            }
            mode = MODE_STATIC;
            staticIp = ip;
            pppoeAccount = null;
            pppoePassword = null;
        } else if (MODE_PPPOE.equals(type)) {
            if (account == null || password == null) {
                throw new Refused("请输入宽带账号和密码");
            }
            // Accepted at once; whether the provider takes the login shows in wanStatus
            // (the app polls getNetInformation and only "0" counts as dialled up).
            mode = MODE_PPPOE;
            staticIp = null;
            pppoeAccount = account;
            pppoePassword = password;
        } else {
            throw new Refused("不支持的联网方式：" + type);
        }
        wanUpSince = System.currentTimeMillis();
        return "设置成功";
    }

    private Map<String, Object> netInformation() {
        String wan = wanStatus();
        boolean up = WAN_UP.equals(wan);
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("status", up ? "1" : "0");
        info.put("mode", mode);
        info.put("ip", up ? ip() : "0.0.0.0");
        info.put("mac", displayMac(mac));
        info.put("mask", up ? mask() : "0.0.0.0");
        info.put("gateway", up ? gateway() : "0.0.0.0");
        info.put("onlineTime", up ? String.valueOf(Math.max(0, (System.currentTimeMillis() - wanUpSince) / 1000)) : "0");
        info.put("wanStatus", wan);
        return info;
    }

    private Map<String, Object> clientsMessage() {
        long now = System.currentTimeMillis();
        long down = 0;
        long up = 0;
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Client c : clients) {
            down += c.downrate;
            up += c.uprate;
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("devMac", c.devMac);
            m.put("name", c.name);
            m.put("freqType", c.freqType);
            m.put("downrate", String.valueOf(c.downrate));
            m.put("uprate", String.valueOf(c.uprate));
            m.put("onlineTime", String.valueOf(Math.max(0, (now - c.connectedAt) / 1000)));
            list.add(m);
        }
        Map<String, Object> attribute = new LinkedHashMap<String, Object>();
        attribute.put("status", WAN_UP.equals(wanStatus()) ? "1" : "0");
        attribute.put("downrate", String.valueOf(down));
        attribute.put("uprate", String.valueOf(up));
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("attribute", attribute);
        body.put("clients", list);
        return body;
    }

    private boolean pppoeAccepted() {
        if (pppoeAccount == null || pppoePassword == null) {
            return false;
        }
        if (ispAccount == null) {
            return true;
        }
        return ispAccount.equals(pppoeAccount) && ispPassword != null && ispPassword.equals(pppoePassword);
    }

    private String ip() {
        if (MODE_STATIC.equals(mode)) {
            return staticIp;
        } else if (MODE_PPPOE.equals(mode)) {
            return "100.64.23.17";
        }
        return dhcpIp;
    }

    private String mask() {
        return MODE_PPPOE.equals(mode) ? "255.255.255.255" : "255.255.255.0";
    }

    private String gateway() {
        if (MODE_STATIC.equals(mode)) {
            return staticIp.substring(0, staticIp.lastIndexOf('.')) + ".1";
        } else if (MODE_PPPOE.equals(mode)) {
            return "100.64.0.1";
        }
        return dhcpGateway;
    }

    private static void requireToken(Map<String, Object> p) {
        if (str(p, "token") == null) {
            throw new Refused("缺少参数：token");
        }
    }

    /** "2.4G"/"2.4"/"2" → "2.4"; "5G"/"5" → "5" (the app puts exactly "5" in the 5G list). */
    static String band(String freqType) {
        if (freqType == null) {
            return "2.4";
        }
        String f = freqType.trim().toUpperCase(Locale.US);
        if (f.equals("5") || f.equals("5G")) {
            return "5";
        }
        return "2.4";
    }

    static boolean isIpv4(String ip) {
        if (ip == null) {
            return false;
        }
        String[] parts = ip.trim().split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (part.isEmpty() || part.length() > 3 || !part.matches("[0-9]+") || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    static String displayMac(String mac) {
        if (mac == null) {
            return null;
        }
        String hex = mac.replace(":", "").replace("-", "").trim().toUpperCase(Locale.US);
        if (hex.length() != 12) {
            return mac;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }

    static String md5Hex(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String str(Map<String, Object> p, String name) {
        Object v = p.get(name);
        if (v == null) {
            return null;
        }
        String s = String.valueOf(v).trim();
        return s.isEmpty() ? null : s;
    }

    /** A refused call: "1007" with a Chinese message. */
    static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refused(String message) {
            super(message);
        }
    }

    // ---- HTTP ----

    @SuppressWarnings("unchecked")
    private void serve(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath();
            name = name.startsWith("/") ? name.substring(1) : name;
            if (!"POST".equals(exchange.getRequestMethod())) {
                CityServer.send(exchange, 405, "text/plain; charset=UTF-8", "POST only".getBytes("UTF-8"));
                return;
            }
            Map<String, Object> params;
            try {
                byte[] raw = CityServer.readAll(exchange.getRequestBody());
                params = raw.length == 0 ? null : mapper.readValue(raw, Map.class);
            } catch (IOException e) {
                CityServer.send(exchange, 400, "text/plain; charset=UTF-8", "Bad JSON".getBytes("UTF-8"));
                return;
            }
            if (params == null) {
                params = new LinkedHashMap<String, Object>();
            }
            Map<String, Object> envelope = new LinkedHashMap<String, Object>();
            synchronized (this) {
                try {
                    Object result = handle(name, params);
                    if (result == null) {
                        CityServer.send(exchange, 404, "text/plain; charset=UTF-8", "Not Found".getBytes("UTF-8"));
                        return;
                    }
                    envelope.put("errorCode", OK);
                    envelope.put("errorMsg", "成功");
                    if ("verify".equals(name)) {
                        envelope.put("body", null);
                        envelope.putAll((Map<String, Object>) result);
                    } else {
                        envelope.put("body", result);
                    }
                } catch (Refused e) {
                    envelope.put("errorCode", REFUSED);
                    envelope.put("errorMsg", e.getMessage());
                    envelope.put("body", null);
                }
            }
            CityServer.send(exchange, 200, "application/json; charset=UTF-8", mapper.writeValueAsBytes(envelope));
        } catch (RuntimeException e) {
            CityServer.send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            exchange.close();
        }
    }
}
