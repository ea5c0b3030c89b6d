/*
 * Sets the phone's state for a Robolectric test through framework shadows: the connected network
 * and its Wi-Fi details, the top task that ActivityManager reports, and the location provider's
 * last fix. Network changes are broadcast as CONNECTIVITY_ACTION, so the app's receivers react as
 * they would on a device.
 */
package com.calrezo.service;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/** The phone's side of a test: which network it is on, which screen is on top, where it is. */
public final class WifiTestSupport {

    private WifiTestSupport() {
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The phone joins the Wi-Fi ssid of the access point bssid, whose gateway is 127.0.0.1. */
    public static void joinWifi(String ssid, String bssid) {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // The SSID, the BSSID and a network id go into the WifiInfo that WifiManager reports as
        // its connection.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setNetworkId(1);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo holds an address with the first octet in the low byte, which is why the gateway
        // reads backwards in hex.
        dhcp.gateway = 0x0100007F;
        dhcp.ipAddress = 0x1701A8C0;
        shadowOf(wifi).setDhcpInfo(dhcp);
        // The active network is set last, so receivers of the broadcast find the Wi-Fi details
        // already in place.
        setActiveNetwork(ConnectivityManager.TYPE_WIFI);
    }

    /** The phone is on the mobile network. */
    public static void useMobile() {
        setActiveNetwork(ConnectivityManager.TYPE_MOBILE);
    }

    private static void setActiveNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is set by reflection so that getTypeName() reports WIFI or MOBILE to code
        // that checks the network by name.
        ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        shadowOf(cm).setActiveNetworkInfo(info);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The screen the system reports on top (what the app's dialogs wait for). */
    public static void onTop(Class<?> activity) {
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app(), activity);
        // Replaces the task list with this single task, so each call overrides the previous top
        // screen.
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /** Location permission granted and a network fix at hand. */
    public static void locatable() {
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled and given a last fix stamped with the current time, so a
        // check for a recent fix finds one.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }
}
