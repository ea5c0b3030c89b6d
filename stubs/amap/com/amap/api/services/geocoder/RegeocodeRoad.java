// Stand-in for the AMap SDK: a road near a reverse geocoded point (the Geocoder thoroughfare).
package com.amap.api.services.geocoder;

public class RegeocodeRoad {
    private final String name;

    RegeocodeRoad(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
