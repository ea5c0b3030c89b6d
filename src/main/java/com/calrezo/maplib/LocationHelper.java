/*
 * Runs a single high-accuracy location request with address lookup and reports the result through
 * SingleLocationCallback. A client is created for each request and destroyed in its own listener,
 * so each call stands alone. LocationConverter decides between onLocation and onError.
 */
package com.calrezo.maplib;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * One-shot location fix with address. The result arrives on the main thread.
 */
public class LocationHelper {

    public interface SingleLocationCallback {
        void onLocation(HJMapLocationInfo locationInfo);

        void onError();
    }

    public static void requestLocation(Context context, final SingleLocationCallback callback) {
        final AMapLocationClient client = new AMapLocationClient(context);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        option.setNeedAddress(true);
        client.setLocationOption(option);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // Destroyed first, so the client is released whatever the callback then does; with
                // setOnceLocation only this one result is expected.
                client.onDestroy();
                HJMapLocationInfo info = LocationConverter.toLocationInfo(location);
                if (info != null) {
                    callback.onLocation(info);
                } else {
                    callback.onError();
                }
            }
        });
        client.startLocation();
    }
}
