// Stand-in for the AMap SDK: the address of a reverse geocoded point, taken from an
// android.location.Address: province = admin area, city = locality (else sub-admin area),
// district = sub-locality (else the sub-admin area when the locality is the city), roads = the
// thoroughfare, street number = the sub-thoroughfare, building = the premises (else the feature
// name when it is not the street or number). Township has no platform field and is null.
// Missing parts are null; there is no road or street number object when they are missing.
package com.amap.api.services.geocoder;

import android.location.Address;

import java.util.ArrayList;
import java.util.List;

public class RegeocodeAddress {
    private final String province;
    private final String city;
    private final String district;
    private final String township;
    private final List<RegeocodeRoad> roads = new ArrayList<>();
    private final StreetNumber streetNumber;
    private final String building;

    RegeocodeAddress(Address a) {
        province = a.getAdminArea();
        city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
        district = a.getSubLocality() != null ? a.getSubLocality()
                : (a.getLocality() != null ? a.getSubAdminArea() : null);
        township = null;
        if (a.getThoroughfare() != null) {
            roads.add(new RegeocodeRoad(a.getThoroughfare()));
        }
        streetNumber = a.getSubThoroughfare() != null ? new StreetNumber(a.getSubThoroughfare()) : null;
        String feature = a.getFeatureName();
        if (a.getPremises() != null) {
            building = a.getPremises();
        } else if (feature != null && !feature.equals(a.getThoroughfare())
                && !feature.equals(a.getSubThoroughfare())) {
            building = feature;
        } else {
            building = null;
        }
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

    public String getTownship() {
        return township;
    }

    public List<RegeocodeRoad> getRoads() {
        return roads;
    }

    public StreetNumber getStreetNumber() {
        return streetNumber;
    }

    public String getBuilding() {
        return building;
    }
}
