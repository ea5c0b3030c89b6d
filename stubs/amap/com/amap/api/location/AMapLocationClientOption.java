// Stand-in for the AMap SDK: the settings of an AMapLocationClient. Mode picks the platform
// providers listened to (Hight_Accuracy: gps and network, Battery_Saving: network); once-location
// stops after the first result; need-address fills the address from android.location.Geocoder;
// gps-first prefers the gps last known fix; cache-enable allows last known fixes; mock-enable
// false drops mock fixes; interval is the minimum time between updates. Wifi scan is kept only.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy,
        Battery_Saving
    }

    AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    boolean onceLocation = false;
    boolean needAddress = true;
    boolean gpsFirst = false;
    boolean locationCacheEnable = true;
    boolean mockEnable = true;
    boolean wifiScan = true;
    long interval = 2000;

    public AMapLocationClientOption() {
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        if (mode != null) {
            locationMode = mode;
        }
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean need) {
        needAddress = need;
        return this;
    }

    public AMapLocationClientOption setGpsFirst(boolean first) {
        gpsFirst = first;
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
        locationCacheEnable = enable;
        return this;
    }

    public AMapLocationClientOption setMockEnable(boolean enable) {
        mockEnable = enable;
        return this;
    }

    public AMapLocationClientOption setWifiScan(boolean scan) {
        wifiScan = scan;
        return this;
    }

    public AMapLocationClientOption setInterval(long millis) {
        interval = Math.max(0, millis);
        return this;
    }
}
