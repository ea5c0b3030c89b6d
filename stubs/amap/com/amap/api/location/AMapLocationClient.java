// Stand-in for the AMap SDK: a location client on the platform LocationManager. startLocation
// first takes the newest last known fix of the gps, network and passive providers (the gps one
// when gps-first is set), then listens for updates from the providers of the chosen mode until
// stopped (or until the first fix with once-location). With need-address the fix's address is
// looked up with android.location.Geocoder. Each result goes to the listener on the main thread.
// Errors: 12 when neither location permission is granted, 13 when no provider is enabled or no
// fix arrives within 30 seconds. Coordinates are the platform's, with no datum conversion.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private static final int ERROR_NO_PERMISSION = 12;
    private static final int ERROR_NO_FIX = 13;
    private static final long FIX_TIMEOUT_MS = 30000;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;
    private boolean gotFix;
    /** Bumped by stopLocation so results still on their way are dropped. */
    private int generation;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }

        // Abstract before API 30, so spelled out.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (started && !gotFix) {
                if (option.onceLocation) {
                    stopUpdates();
                }
                deliver(new AMapLocation(ERROR_NO_FIX, "no location fix within "
                        + (FIX_TIMEOUT_MS / 1000) + " s"), generation);
            }
        }
    };

    public AMapLocationClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (started) {
            return;
        }
        if (!hasPermission()) {
            deliver(new AMapLocation(ERROR_NO_PERMISSION, "location permission not granted"), generation);
            return;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            deliver(new AMapLocation(ERROR_NO_FIX, "no location service"), generation);
            return;
        }
        started = true;
        gotFix = false;
        if (option.locationCacheEnable) {
            Location last = lastKnown(lm);
            if (last != null) {
                onFix(last);
                if (!started) {
                    return; // once-location is done
                }
            }
        }
        // The real SDK also has a Device_Sensors mode that uses gps alone. This stub's enum has no
        // such value, so any mode other than Battery_Saving listens to both gps and network.
        String[] providers = option.locationMode == AMapLocationClientOption.AMapLocationMode.Battery_Saving
                ? new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}
                : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        boolean anyEnabled = false;
        List<String> present = lm.getAllProviders();
        for (String p : providers) {
            if (!present.contains(p)) {
                continue;
            }
            try {
                // The real SDK's smallest interval is 1000 ms. This stub passes any interval down
                // to 0 straight to LocationManager as the minimum time between updates.
                lm.requestLocationUpdates(p, option.interval, 0f, updates, Looper.getMainLooper());
                anyEnabled |= lm.isProviderEnabled(p);
            } catch (SecurityException | IllegalArgumentException e) {
                // provider refused: try the next one
            }
        }
        if (!gotFix) {
            if (anyEnabled) {
                mainHandler.postDelayed(timeout, FIX_TIMEOUT_MS);
            } else {
                if (option.onceLocation) {
                    stopUpdates();
                }
                deliver(new AMapLocation(ERROR_NO_FIX, "no location provider enabled"), generation);
            }
        }
    }

    public void stopLocation() {
        stopUpdates();
        generation++;
    }

    /**
     * In the real SDK a client cannot be started again after onDestroy, and a new one has to be
     * created. This stub only stops updates and drops the listener, so startLocation works again
     * afterwards.
     */
    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void stopUpdates() {
        started = false;
        mainHandler.removeCallbacks(timeout);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            lm.removeUpdates(updates);
        }
    }

    private boolean hasPermission() {
        int pid = Process.myPid();
        int uid = Process.myUid();
        return context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, pid, uid)
                == PackageManager.PERMISSION_GRANTED
                || context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, pid, uid)
                == PackageManager.PERMISSION_GRANTED;
    }

    private Location lastKnown(LocationManager lm) {
        Location best = null;
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER};
        for (String p : providers) {
            Location l;
            try {
                l = lm.getLastKnownLocation(p);
            } catch (SecurityException | IllegalArgumentException e) {
                l = null;
            }
            if (l == null || (!option.mockEnable && isMock(l))) {
                continue;
            }
            if (option.gpsFirst && LocationManager.GPS_PROVIDER.equals(p)) {
                return l;
            }
            if (best == null || l.getTime() > best.getTime()) {
                best = l;
            }
        }
        return best;
    }

    private static boolean isMock(Location l) {
        return Build.VERSION.SDK_INT >= 31 ? l.isMock() : l.isFromMockProvider();
    }

    private void onFix(Location fix) {
        if (!started || fix == null || (!option.mockEnable && isMock(fix))) {
            return;
        }
        gotFix = true;
        mainHandler.removeCallbacks(timeout);
        if (option.onceLocation) {
            stopUpdates();
        }
        AMapLocation result = new AMapLocation(fix);
        if (option.needAddress && Geocoder.isPresent()) {
            lookUpAddress(result, generation);
        } else {
            deliver(result, generation);
        }
    }

    private void lookUpAddress(final AMapLocation result, final int gen) {
        final Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        final double lat = result.getLatitude();
        final double lng = result.getLongitude();
        if (Build.VERSION.SDK_INT >= 33) {
            try {
                geocoder.getFromLocation(lat, lng, 1, new Geocoder.GeocodeListener() {
                    @Override
                    public void onGeocode(List<Address> addresses) {
                        fillAddress(result, addresses);
                        deliver(result, gen);
                    }

                    @Override
                    public void onError(String message) {
                        deliver(result, gen);
                    }
                });
            } catch (RuntimeException e) {
                deliver(result, gen);
            }
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Address> addresses = null;
                    try {
                        addresses = geocoder.getFromLocation(lat, lng, 1);
                    } catch (IOException | RuntimeException e) {
                        // delivered without an address
                    }
                    fillAddress(result, addresses);
                    deliver(result, gen);
                }
            }, "AMapLocationClient-geocode").start();
        }
    }

    private static void fillAddress(AMapLocation result, List<Address> addresses) {
        if (addresses != null && !addresses.isEmpty() && addresses.get(0) != null) {
            result.setAddress(addresses.get(0));
        }
    }

    private void deliver(final AMapLocation result, final int gen) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (gen == generation && listener != null) {
                    listener.onLocationChanged(result);
                }
            }
        });
    }
}
