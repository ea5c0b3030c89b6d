/*
 * A plain bean with one getter and one setter per field and no checks. The string fields stay null
 * until they are set, and the coordinates default to 0.0. LocationConverter fills an instance from
 * the location client's result.
 */
package com.calrezo.maplib;

import java.io.Serializable;

/**
 * One location result as the app keeps it: coordinates plus the address parts.
 * Passed between screens as a Serializable extra.
 */
public class HJMapLocationInfo implements Serializable {
    /**
     * Fixed at 1, so serialized instances stay readable across compatible field changes; a change
     * that breaks compatibility needs a new value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Left at 0.0 when unset, which cannot be told apart from a real fix at latitude 0, longitude
     * 0.
     */
    private double latitude;
    private double longitude;
    private String address;
    private String province;
    private String city;
    private String district;
    private String street;
    private String streetNum;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public void setStreetNum(String streetNum) {
        this.streetNum = streetNum;
    }
}
