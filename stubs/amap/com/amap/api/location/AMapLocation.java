// Stand-in for the AMap SDK: one location result. It is a platform Location (latitude, longitude,
// accuracy, provider, time) plus an error code (0 = success, see AMapLocationClient for the
// others), an error text, a source type (1 gps, 2 network, 3 other, 0 on error) and the address
// fields, filled from android.location.Geocoder when asked for ("" when unknown). The extras
// bundle carries the address line under "desc" ("" when no address was found).
package com.amap.api.location;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

public class AMapLocation extends Location {
    private final int errorCode;
    private final String errorInfo;
    private final int locationType;
    private String address = "";
    private String province = "";
    private String city = "";
    private String district = "";
    private String street = "";
    private String streetNum = "";

    /** A successful result copied from a platform fix. */
    AMapLocation(Location fix) {
        super(fix);
        errorCode = 0;
        errorInfo = "success";
        String provider = fix.getProvider();
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            locationType = 1;
        } else if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
            locationType = 2;
        } else {
            locationType = 3;
        }
        Bundle extras = fix.getExtras() != null ? new Bundle(fix.getExtras()) : new Bundle();
        extras.putString("desc", "");
        setExtras(extras);
    }

    /** A failed result: no coordinates, no extras. */
    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.locationType = 0;
    }

    /** Fills the address fields from a Geocoder result. */
    void setAddress(Address a) {
        province = text(a.getAdminArea());
        city = text(a.getLocality() != null ? a.getLocality() : a.getSubAdminArea());
        district = text(a.getSubLocality() != null ? a.getSubLocality()
                : (a.getLocality() != null ? a.getSubAdminArea() : null));
        street = text(a.getThoroughfare());
        streetNum = text(a.getSubThoroughfare());
        if (a.getMaxAddressLineIndex() >= 0 && a.getAddressLine(0) != null) {
            address = a.getAddressLine(0);
        } else {
            address = province + (city.equals(province) ? "" : city) + district + street + streetNum;
        }
        Bundle extras = getExtras() != null ? new Bundle(getExtras()) : new Bundle();
        extras.putString("desc", address);
        setExtras(extras);
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public int getLocationType() {
        return locationType;
    }

    public String getAddress() {
        return address;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }
}
