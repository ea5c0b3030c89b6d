// Stand-in for the AMap SDK: the street number of a reverse geocoded point (the Geocoder
// sub-thoroughfare).
package com.amap.api.services.geocoder;

public class StreetNumber {
    private final String number;

    StreetNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
