package com.calrezo.module.merchant.bussmanage;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The platform geocoder for tests: every Geocoder answers with the address held here (the AMap
 * stand-in makes a new Geocoder for each lookup, so the address can't be set on one instance).
 */
@Implements(Geocoder.class)
public class HeldGeocoder {
    private static volatile Address held;

    /**
     * Every later lookup answers with this address (province, city, district, road, number); its
     * address line is only the road and number.
     */
    public static void hold(String province, String city, String district, String road, String number) {
        Address a = new Address(Locale.CHINA);
        a.setAdminArea(province);
        a.setLocality(city);
        a.setSubLocality(district);
        a.setThoroughfare(road);
        a.setSubThoroughfare(number);
        a.setAddressLine(0, road + number);
        held = a;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> out = new ArrayList<Address>();
        if (held != null) {
            out.add(held);
        }
        return out;
    }

    @Implementation
    protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(getFromLocation(latitude, longitude, maxResults));
    }
}
