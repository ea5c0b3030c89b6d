package com.calrezo.tools.model;

/**
 * Facts about the phone's current Wi-Fi link, filled by AppUtils.getDeviceInfo(Context).
 * mac is the access point's BSSID (the box MAC when the phone is on a box), ipAddress is the
 * phone's dotted IPv4 address on that link ("0" when it has none), ssid is the network name
 * without quotes. mac and ssid are null when the phone is not on Wi-Fi.
 */
public class DeviceInfo2 {
    private final String mac;
    private final String ipAddress;
    private final String ssid;

    public DeviceInfo2(String mac, String ipAddress, String ssid) {
        this.mac = mac;
        this.ipAddress = ipAddress;
        this.ssid = ssid;
    }

    public String getMac() {
        return mac;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getSsid() {
        return ssid;
    }
}
