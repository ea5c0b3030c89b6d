package com.calrezo.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calrezo.tools.model.AppInfo;
import com.calrezo.tools.model.DeviceInfo;
import com.calrezo.tools.model.DeviceInfo2;
import com.calrezo.tools.model.HJUploadFileModel;
import com.calrezo.tools.model.RangeInfo;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the whole app: device and network facts, dates, text, bitmaps,
 * signatures and small view utilities.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";

    /** Key shared with the server; it is the secret part of computeSignature. */
    public static final String APP_KEY = "calrezo-citywifi-2f7c1a9e";

    /** The app's date and time pattern, used for stored times. */
    public static final String DATE_PATTERN = "yyyy/MM/dd HH:mm:ss";

    // the day "Y/M/D" that formatDate(Date) gives and the date filters read
    private static final String DAY_PATTERN = "yyyy/MM/dd";

    // the date fields of the promotion form use this form
    private static final String DISPLAY_DATE_PATTERN = "yyyy-MM-dd";

    // uploads larger than this are refused (the callers toast "图片大小不能大于8M")
    private static final long MAX_UPLOAD_BYTES = 8L * 1024 * 1024;

    // thumbnail edge for picked photos, in dp
    private static final int THUMBNAIL_DP = 120;

    // color of the count in formatString
    private static final int COUNT_COLOR = 0xFFFF6600;

    private static final String PREFS_NAME = "app_utils";
    private static final String PREF_DEVICE_ID = "device_id";

    // 6-16 letters and digits, with at least one of each
    private static final Pattern PASSWORD_PATTERN =
            Pattern.compile("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,16}$");

    // letters, digits and the space the coupon code field inserts every 4 characters
    private static final char[] CODE_CHARS =
            "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ ".toCharArray();

    private static Context appContext;
    private static String deviceId;
    private static Context receiverContext;
    private static final List<NetworkStateListener> networkListeners =
            new CopyOnWriteArrayList<NetworkStateListener>();

    private AppUtils() {
    }

    /**
     * Told when the phone gains or loses its active network.
     */
    public interface NetworkStateListener {
        void onNetworkConnected();

        void onNetworkDisconnected();
    }

    /**
     * Address of the phone's Wi-Fi gateway, which is where the box answers.
     */
    public static class Gateway {
        private final String address;

        Gateway(String address) {
            this.address = address;
        }

        /** Dotted IPv4 address, or null when the phone has no Wi-Fi gateway. */
        public String getAddress() {
            return address;
        }
    }

    // keeps the latest application context for the helpers that take no Context
    private static void remember(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        if (!networkListeners.isEmpty()) {
            startNetworkReceiver();
        }
    }

    /* ---------------- device ---------------- */

    /**
     * The device id: Settings.Secure.ANDROID_ID, or a random id kept in preferences when the
     * platform gives none.
     */
    public static String getDeviceId(Context context) {
        remember(context);
        if (deviceId != null) {
            return deviceId;
        }
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Logger.debug(TAG, "ANDROID_ID unavailable: " + e);
        }
        // 9774d56d682e549c is the id shared by many old emulators and devices
        if (id == null || id.length() == 0 || "9774d56d682e549c".equals(id)) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            id = prefs.getString(PREF_DEVICE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(PREF_DEVICE_ID, id).apply();
            }
        }
        deviceId = id;
        return id;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Maker, model and OS release, e.g. "Xiaomi MI 6; Android 8.0.0".
     */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE;
    }

    /**
     * Client platform and OS release, e.g. "android 8.0.0".
     */
    public static String getClientInfo() {
        return "android " + Build.VERSION.RELEASE;
    }

    /**
     * Screen size in pixels, e.g. "1080x1920".
     */
    public static String getScreenInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * The phone's Wi-Fi MAC, e.g. "a4:50:46:12:34:56", or "" when it can't be read.
     */
    public static String getMacId() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] hw = wlan == null ? null : wlan.getHardwareAddress();
            if (hw != null && hw.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (byte b : hw) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format(Locale.US, "%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            Logger.debug(TAG, "wlan0 unavailable: " + e);
        }
        WifiInfo info = wifiInfo(appContext);
        if (info != null && info.getMacAddress() != null) {
            return info.getMacAddress();
        }
        return "";
    }

    /**
     * The phone's first non-loopback IPv4 address, or "" when it has none.
     */
    public static String getIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug(TAG, "no network interfaces: " + e);
        }
        return "";
    }

    /**
     * Longitude of the platform's last known location, or "" when none is known.
     */
    public static String getLongitude() {
        Location location = lastLocation(appContext);
        return location == null ? "" : String.valueOf(location.getLongitude());
    }

    /**
     * Latitude of the platform's last known location, or "" when none is known.
     */
    public static String getLatitude(Context context) {
        remember(context);
        Location location = lastLocation(context);
        return location == null ? "" : String.valueOf(location.getLatitude());
    }

    // newest last known fix over the enabled providers; null without permission or fix
    private static Location lastLocation(Context context) {
        if (context == null) {
            return null;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            Logger.debug(TAG, "no location permission");
        }
        return best;
    }

    /* ---------------- app ---------------- */

    /**
     * versionName of this app, or null when the package can't be read.
     */
    public static String getVersionName(Context context) {
        remember(context);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Package and version of this app, e.g. "com.calrezo.main/2.6.0".
     */
    public static String getAppInfo(Context context) {
        return context.getPackageName() + "/" + getVersionName(context);
    }

    public static String getAppKey() {
        return APP_KEY;
    }

    /**
     * True when version is older than other, comparing dotted numbers ("2.5.9" < "2.6.0").
     * A null version counts as older than any other one.
     */
    public static boolean isOlderVersion(String version, String other) {
        if (other == null) {
            return false;
        }
        if (version == null) {
            return true;
        }
        String[] a = version.trim().split("\\.");
        String[] b = other.trim().split("\\.");
        int n = Math.max(a.length, b.length);
        for (int i = 0; i < n; i++) {
            int x = i < a.length ? leadingNumber(a[i]) : 0;
            int y = i < b.length ? leadingNumber(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    // "12beta" -> 12, "" -> 0
    private static int leadingNumber(String s) {
        int value = 0;
        for (int i = 0; i < s.length() && Character.isDigit(s.charAt(i)); i++) {
            value = value * 10 + (s.charAt(i) - '0');
        }
        return value;
    }

    /**
     * The installed markets among packageNames, in the given order.
     */
    public static ArrayList<AppInfo> checkInstalledMarkets(Context context, String[] packageNames) {
        ArrayList<AppInfo> installed = new ArrayList<AppInfo>();
        PackageManager pm = context.getPackageManager();
        for (String name : packageNames) {
            try {
                PackageInfo info = pm.getPackageInfo(name, 0);
                AppInfo app = new AppInfo();
                app.setPackageName(name);
                if (info.applicationInfo != null) {
                    app.setAppName(String.valueOf(info.applicationInfo.loadLabel(pm)));
                    app.setIcon(info.applicationInfo.loadIcon(pm));
                }
                installed.add(app);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return installed;
    }

    /**
     * Opens the system settings page of the given app.
     */
    public static void openAppSettings(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        startActivity(context, intent);
    }

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public static void callPhone(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (phone == null ? "" : phone.trim())));
        startActivity(context, intent);
    }

    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.debug(TAG, "no activity for " + intent);
        }
    }

    /* ---------------- network ---------------- */

    /**
     * The active network when it is connected, otherwise null.
     */
    public static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    /**
     * The Wi-Fi SSID without quotes when the active network is Wi-Fi, the lower-case type name
     * ("mobile") for other networks, or null without a connection.
     */
    public static String getNetworkType(Context context) {
        remember(context);
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return null;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiInfo wifi = wifiInfo(context);
            return wifi == null ? null : unquote(wifi.getSSID());
        }
        return info.getTypeName().toLowerCase(Locale.US);
    }

    /**
     * The SSID without quotes when the active network is Wi-Fi, otherwise null.
     */
    public static String getWifiSsid(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
            return null;
        }
        WifiInfo wifi = wifiInfo(context);
        return wifi == null ? null : unquote(wifi.getSSID());
    }

    /**
     * BSSID, phone IP and SSID of the current Wi-Fi link.
     */
    public static DeviceInfo2 getDeviceInfo(Context context) {
        remember(context);
        WifiInfo info = wifiInfo(context);
        if (info == null) {
            return new DeviceInfo2(null, "0", null);
        }
        int ip = info.getIpAddress();
        String ipAddress = ip == 0 ? "0" : dotted(ip);
        if (info.getNetworkId() == -1 && ip == 0) {
            // not associated with any access point
            return new DeviceInfo2(null, ipAddress, null);
        }
        return new DeviceInfo2(info.getBSSID(), ipAddress, unquote(info.getSSID()));
    }

    /**
     * The Wi-Fi link as the scan screen reads it: deviceName is the gateway address, deviceId
     * the BSSID and deviceType "wifi".
     */
    public static DeviceInfo getWifiInfo(Context context) {
        DeviceInfo device = new DeviceInfo();
        device.setDeviceName(gatewayAddress(context));
        WifiInfo info = wifiInfo(context);
        device.setDeviceId(info == null ? null : info.getBSSID());
        device.setDeviceType("wifi");
        return device;
    }

    /**
     * The phone's Wi-Fi gateway, i.e. the box when the phone is on it.
     */
    public static Gateway getWifiGateway(Context context) {
        return new Gateway(gatewayAddress(context));
    }

    /**
     * True when the phone's Wi-Fi is the box with this MAC: the current BSSID equals macId
     * (case and separators ignored), or the phone is on the box's own set-up network
     * "City-WiFi-" + the last five characters of macId in upper case.
     */
    public static boolean isDirectConnected(Context context, String macId) {
        if (context == null || macId == null || macId.length() == 0) {
            return false;
        }
        WifiInfo info = wifiInfo(context);
        if (info == null) {
            return false;
        }
        String bssid = normalizeMac(info.getBSSID());
        if (bssid != null && bssid.equals(normalizeMac(macId))) {
            return true;
        }
        String ssid = unquote(info.getSSID());
        return ssid != null && macId.length() >= 5
                && ssid.equals("City-WiFi-" + macId.substring(macId.length() - 5).toUpperCase(Locale.US));
    }

    /**
     * Adds a listener for network changes. It is called on the main thread for every
     * connectivity broadcast, once the app context is known.
     */
    public static void registerNetworkStateListener(NetworkStateListener listener) {
        if (listener == null) {
            return;
        }
        networkListeners.add(listener);
        startNetworkReceiver();
    }

    // one receiver per application context
    private static synchronized void startNetworkReceiver() {
        if (appContext == null || appContext == receiverContext) {
            return;
        }
        receiverContext = appContext;
        BroadcastReceiver networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean connected = getActiveNetwork(context) != null;
                for (NetworkStateListener l : networkListeners) {
                    if (connected) {
                        l.onNetworkConnected();
                    } else {
                        l.onNetworkDisconnected();
                    }
                }
            }
        };
        appContext.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static WifiInfo wifiInfo(Context context) {
        if (context == null) {
            return null;
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    // gateway from the Wi-Fi DHCP lease, null when there is none
    private static String gatewayAddress(Context context) {
        if (context == null) {
            return null;
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wm == null ? null : wm.getDhcpInfo();
        if (dhcp == null || dhcp.gateway == 0) {
            return null;
        }
        return dotted(dhcp.gateway);
    }

    // Android keeps IPv4 addresses as little-endian ints
    private static String dotted(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    // "\"City-WiFi\"" -> "City-WiFi"
    private static String unquote(String ssid) {
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    // "F0:AC:D7:73:F9:A2" -> "f0acd773f9a2"
    private static String normalizeMac(String mac) {
        if (mac == null) {
            return null;
        }
        return mac.replace(":", "").replace("-", "").trim().toLowerCase(Locale.US);
    }

    /* ---------------- request values and hashes ---------------- */

    /**
     * Current Unix time in seconds, as sent with requests.
     */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * A random 32-character hex string, new on every call.
     */
    public static String getNonce() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Lower-case hex MD5 of timestamp + randomString + APP_KEY. The server signs the same way,
     * so equal values prove the hotspot talked to the real server.
     */
    public static String computeSignature(String timestamp, String randomString) {
        return md5Hex((timestamp == null ? "" : timestamp) + (randomString == null ? "" : randomString) + APP_KEY);
    }

    /**
     * The form of a password that is sent to the server: lower-case hex MD5 of the text.
     */
    public static String encodePassword(String password) {
        return password == null ? null : md5Hex(password);
    }

    /**
     * A file-system safe name for a URL or path (lower-case hex MD5).
     */
    public static String encodeName(String name) {
        return md5Hex(name == null ? "" : name);
    }

    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD_PATTERN.matcher(password).matches();
    }

    private static String md5Hex(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /* ---------------- dates ---------------- */

    /**
     * The day of date, "yyyy/MM/dd"; "" for null.
     */
    public static String formatDate(Date date) {
        return formatDate(date, DAY_PATTERN);
    }

    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * Parses the app's pattern; null when text is null or not in that pattern.
     */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * "2024/03/05 10:20:30" -> "2024-03-05", the form of the date fields; "" for null.
     */
    public static String formatDisplayDate(String text) {
        Date date = parseDate(text);
        if (date != null) {
            return formatDate(date, DISPLAY_DATE_PATTERN);
        }
        if (text == null) {
            return "";
        }
        String day = text.trim();
        int space = day.indexOf(' ');
        return (space > 0 ? day.substring(0, space) : day).replace('/', '-');
    }

    /**
     * How long before now the time then was: "1分钟内", "N分钟前", "N小时前", "N天前", or the
     * date "yyyy/MM/dd" after 30 days. A null then counts as now.
     */
    public static String formatRefreshTime(Date now, Date then) {
        if (now == null) {
            now = new Date();
        }
        long seconds = then == null ? 0 : (now.getTime() - then.getTime()) / 1000;
        if (seconds < 60) {
            return "1分钟内";
        }
        long minutes = seconds / 60;
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return hours + "小时前";
        }
        long days = hours / 24;
        if (days <= 30) {
            return days + "天前";
        }
        return formatDate(then);
    }

    public static boolean isToday(Date date) {
        if (date == null) {
            return false;
        }
        Calendar a = Calendar.getInstance();
        Calendar b = Calendar.getInstance();
        b.setTime(date);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True when first is strictly later than second. A date is later than null; null is never
     * later.
     */
    public static boolean isAfter(Date first, Date second) {
        if (first == null) {
            return false;
        }
        return second == null || first.after(second);
    }

    /**
     * Today as year (endValue), month 1-12 (stepValue) and day of month (startValue), the way
     * the promotion date picker reads it.
     */
    public static RangeInfo getCurrentDate() {
        Calendar c = Calendar.getInstance();
        RangeInfo today = new RangeInfo();
        today.setEndValue(c.get(Calendar.YEAR));
        today.setStepValue(c.get(Calendar.MONTH) + 1);
        today.setStartValue(c.get(Calendar.DAY_OF_MONTH));
        return today;
    }

    /**
     * Online seconds as "N天N小时N分", e.g. "3725" -> "1小时2分"; under a minute "N秒". Text that
     * is not a number is returned as it is ("" for null).
     */
    public static String formatOnlineTime(String seconds) {
        if (seconds == null) {
            return "";
        }
        long total;
        try {
            total = (long) Double.parseDouble(seconds.trim());
        } catch (NumberFormatException e) {
            return seconds;
        }
        if (total < 60) {
            return Math.max(total, 0) + "秒";
        }
        long days = total / 86400;
        long hours = total % 86400 / 3600;
        long minutes = total % 3600 / 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append("天");
        }
        if (days > 0 || hours > 0) {
            sb.append(hours).append("小时");
        }
        sb.append(minutes).append("分");
        return sb.toString();
    }

    /* ---------------- text ---------------- */

    /**
     * Text for a TextView: "" for null.
     */
    public static String toDisplayText(String text) {
        return text == null ? "" : text;
    }

    /**
     * "f0acd773f9a2" or "f0-ac-d7-73-f9-a2" -> "F0:AC:D7:73:F9:A2"; other text is upper-cased.
     */
    public static String formatMac(String mac) {
        if (mac == null) {
            return "";
        }
        String hex = normalizeMac(mac);
        if (hex.length() != 12) {
            return mac.toUpperCase(Locale.US);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(hex.substring(i, i + 2));
        }
        return sb.toString().toUpperCase(Locale.US);
    }

    /**
     * How a customer is named to the merchant: the phone number when known, else the MAC of the
     * customer's phone, else the uuid.
     */
    public static String formatUserName(String phone, String uuid, String macId) {
        if (phone != null && phone.trim().length() > 0) {
            return phone.trim();
        }
        if (macId != null && macId.trim().length() > 0) {
            return formatMac(macId.trim());
        }
        return uuid == null ? "" : uuid;
    }

    /**
     * text with every occurrence of keyword (ignoring case) in the color resource colorRes.
     */
    public static CharSequence highlightText(String text, String keyword, int colorRes, Context context) {
        if (text == null) {
            return "";
        }
        SpannableString span = new SpannableString(text);
        if (keyword == null || keyword.length() == 0) {
            return span;
        }
        int color = ContextCompat.getColor(context, colorRes);
        String lowerText = text.toLowerCase(Locale.US);
        String lowerKey = keyword.toLowerCase(Locale.US);
        int from = lowerText.indexOf(lowerKey);
        while (from >= 0) {
            span.setSpan(new ForegroundColorSpan(color), from, from + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = lowerText.indexOf(lowerKey, from + keyword.length());
        }
        return span;
    }

    /**
     * "12个可领取卡券" with the leading count colored.
     */
    public static CharSequence formatString(String text, Context context) {
        if (text == null) {
            return "";
        }
        SpannableString span = new SpannableString(text);
        int end = 0;
        while (end < text.length() && Character.isDigit(text.charAt(end))) {
            end++;
        }
        if (end > 0) {
            span.setSpan(new ForegroundColorSpan(COUNT_COLOR), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * Characters the coupon code field lets through.
     */
    public static char[] getAcceptedCodeChars() {
        return CODE_CHARS;
    }

    /**
     * Row type of a business in the business list: 0 approved (status 6), 3 approved in the
     * branch-manager list, 1 not yet approved (4), in review (5, 9) or rejected (7, 12),
     * 2 any other state (the "contact support" row).
     */
    public static int getBussViewType(int status, boolean isManagerView) {
        switch (status) {
            case 6:
                return isManagerView ? 3 : 0;
            case 4:
            case 5:
            case 7:
            case 9:
            case 12:
                return 1;
            default:
                return 2;
        }
    }

    /* ---------------- views and dialogs ---------------- */

    /**
     * Dismisses a loading dialog if it is showing and its activity is still alive.
     */
    public static void dismissLoadingDialog(Activity activity, Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        if (activity != null && Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (Exception e) {
            Logger.debug(TAG, "dismiss failed: " + e);
        }
    }

    /**
     * Limits the text length; max <= 0 removes the limit. Other filters are kept.
     */
    public static void setMaxLength(EditText editText, int max) {
        List<InputFilter> filters = new ArrayList<InputFilter>();
        InputFilter[] current = editText.getFilters();
        if (current != null) {
            for (InputFilter f : current) {
                if (!(f instanceof InputFilter.LengthFilter)) {
                    filters.add(f);
                }
            }
        }
        if (max > 0) {
            filters.add(new InputFilter.LengthFilter(max));
        }
        editText.setFilters(filters.toArray(new InputFilter[filters.size()]));
    }

    /**
     * Sets the list's height to the sum of its rows, for a list inside a ScrollView.
     */
    public static void adjustListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            return;
        }
        params.height = height + listView.getDividerHeight() * Math.max(count - 1, 0);
        listView.setLayoutParams(params);
    }

    public static int dpToPx(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * An xUtils image loader for the given context.
     */
    public static BitmapUtils getBitmapUtils(Context context) {
        remember(context);
        return new BitmapUtils(context);
    }

    /* ---------------- bitmaps and files ---------------- */

    /**
     * Decodes a drawable resource at 1/sampleSize of its size.
     */
    public static Bitmap loadBitmap(Context context, int resId, int sampleSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = Math.max(sampleSize, 1);
        try {
            return BitmapFactory.decodeResource(context.getResources(), resId, opts);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Decodes a local image file, sampled down by powers of two while it stays at least
     * reqWidth x reqHeight. A size <= 0 decodes at full size. Null when the file can't be read.
     */
    public static Bitmap decodeBitmap(Context context, String path, int reqWidth, int reqHeight) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        if (reqWidth > 0 && reqHeight > 0 && opts.outWidth > 0 && opts.outHeight > 0) {
            while (opts.outWidth / (sample * 2) >= reqWidth && opts.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Clockwise rotation recorded in the file's EXIF orientation: 0, 90, 180 or 270.
     */
    public static int getExifDegree(String path) {
        if (path == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * bitmap turned clockwise by degree (negative turns back); the same bitmap for 0 or null.
     */
    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            return bitmap;
        }
    }

    /**
     * Saves a downloaded image as JPEG in the app's cache folder, named after its URL.
     * Returns the file path (decodeBitmap reads it back), or null when nothing was saved.
     */
    public static String saveBitmap(Context context, String url, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(new HJFileUtils(context).getFilePath(url));
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return null;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return file.getPath();
        } catch (IOException e) {
            Logger.debug(TAG, "save failed: " + e);
            return null;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Reads a picked photo for upload: name = local path, data = the file's bytes, thumbnail =
     * a small upright preview; path stays null until the upload returns the URL. Null when the
     * file is over 8 MB or can't be read.
     */
    public static HJUploadFileModel createUploadModel(String path, Activity activity) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile() || file.length() > MAX_UPLOAD_BYTES) {
            return null;
        }
        byte[] data = readFile(file);
        if (data == null) {
            return null;
        }
        int edge = dpToPx(THUMBNAIL_DP, activity);
        Bitmap thumbnail = rotateBitmap(getExifDegree(path), decodeBitmap(activity, path, edge, edge));
        HJUploadFileModel model = new HJUploadFileModel();
        model.setName(path);
        model.setData(data);
        model.setThumbnail(thumbnail);
        return model;
    }

    private static byte[] readFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return read == data.length ? data : null;
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }
}
