package com.calrezo.maplib;

import com.amap.api.location.AMapLocation;

/**
 * Turns a location client result into the app's HJMapLocationInfo.
 */
public class LocationConverter {

    /**
     * @return the converted result, or null when there is no result or the client reported an error
     */
    public static HJMapLocationInfo toLocationInfo(AMapLocation location) {
        if (location == null || location.getErrorCode() != 0) {
            return null;
        }
        HJMapLocationInfo info = new HJMapLocationInfo();
        info.setLatitude(location.getLatitude());
        info.setLongitude(location.getLongitude());
        info.setAddress(location.getAddress());
        info.setProvince(location.getProvince());
        info.setCity(location.getCity());
        info.setDistrict(location.getDistrict());
        info.setStreet(location.getStreet());
        info.setStreetNum(location.getStreetNum());
        return info;
    }
}
