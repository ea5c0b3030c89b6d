// Stand-in for the AMap SDK: the error of a search call (here: the geocoder is missing, the
// lookup failed, or the point is out of range).
package com.amap.api.services.core;

public class AMapException extends Exception {

    public AMapException(String message) {
        super(message);
    }
}
