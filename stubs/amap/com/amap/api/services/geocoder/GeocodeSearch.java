// Stand-in for the AMap SDK: reverse geocoding handed on to android.location.Geocoder.
// getFromLocation blocks (the app calls it on its own worker thread) and returns the first
// address, or null when the geocoder knows none. It throws AMapException when no geocoder is
// present, the lookup fails or the point is out of range. No datum conversion is made.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeocodeSearch {
    public static final String AMAP = "amap";

    private final Context context;

    public GeocodeSearch(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        if (query == null || query.point == null) {
            throw new AMapException("no point to look up");
        }
        if (!Geocoder.isPresent()) {
            throw new AMapException("no geocoder on this device");
        }
        LatLonPoint p = query.point;
        List<Address> addresses;
        try {
            addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(p.getLatitude(), p.getLongitude(), 1);
        } catch (IOException | IllegalArgumentException e) {
            throw new AMapException("reverse geocode failed: " + e.getMessage());
        }
        if (addresses == null || addresses.isEmpty() || addresses.get(0) == null) {
            return null;
        }
        return new RegeocodeAddress(addresses.get(0));
    }
}
