// Stand-in for the AMap SDK: the map controller of a MapView. It keeps the camera position,
// markers, map type, custom style and the listeners. moveCamera applies a change at once;
// animateCamera applies it when the duration has passed on the main thread, then calls the
// callback's onFinish (onCancel when another camera change or the map's end comes first).
// Camera listeners hear onCameraChange and onCameraChangeFinish once per main-thread turn for
// moves, after each animation, and while/after the view is dragged; a tap on the view calls
// onMapClick with the tapped point (Web Mercator, ignoring tilt and bearing).
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_NIGHT = 3;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.9042, 116.4074), 10, 0, 0);
    int mapType = MAP_TYPE_NORMAL;
    private String customStylePath;
    boolean customStyleEnabled;
    private LocationSource locationSource;
    private Location myLocation;
    private OnCameraChangeListener cameraListener;
    private OnMapClickListener clickListener;

    private Runnable animation;
    private CameraUpdate animationUpdate;
    private CancelableCallback animationCallback;
    private boolean frameScheduled;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            frameScheduled = false;
            notifyCamera();
        }
    };

    private final LocationSource.OnLocationChangedListener myLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                    view.invalidate();
                }
            };

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    /**
     * The real SDK draws the map with the style file named here once custom style is enabled. In
     * this stub the path is only stored and has no effect on drawing.
     */
    public void setCustomMapStylePath(String path) {
        customStylePath = path;
    }

    public void setMapCustomEnable(boolean enable) {
        customStyleEnabled = enable;
        view.invalidate();
    }

    /**
     * The real SDK calls activate on the source only after setMyLocationEnabled(true). This stub
     * activates it as soon as it is set.
     */
    public void setLocationSource(LocationSource source) {
        if (locationSource != null && locationSource != source) {
            locationSource.deactivate();
        }
        locationSource = source;
        if (source != null) {
            source.activate(myLocationListener);
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        camera = update.apply(camera);
        cameraMoved();
    }

    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        cancelAnimation();
        animationUpdate = update;
        animationCallback = callback;
        animation = new Runnable() {
            @Override
            public void run() {
                CameraUpdate u = animationUpdate;
                CancelableCallback cb = animationCallback;
                animation = null;
                animationUpdate = null;
                animationCallback = null;
                camera = u.apply(camera);
                view.invalidate();
                notifyCamera();
                if (cb != null) {
                    cb.onFinish();
                }
            }
        };
        handler.postDelayed(animation, Math.max(0, durationMs));
    }

    private void cancelAnimation() {
        if (animation == null) {
            return;
        }
        handler.removeCallbacks(animation);
        CancelableCallback cb = animationCallback;
        animation = null;
        animationUpdate = null;
        animationCallback = null;
        if (cb != null) {
            cb.onCancel();
        }
    }

    private void cameraMoved() {
        view.invalidate();
        if (!frameScheduled) {
            frameScheduled = true;
            handler.post(frame);
        }
    }

    private void notifyCamera() {
        if (cameraListener != null) {
            CameraPosition c = camera;
            cameraListener.onCameraChange(c);
            cameraListener.onCameraChangeFinish(c);
        }
    }

    /** A tap on the view at (x, y). */
    void click(float x, float y) {
        if (clickListener != null) {
            clickListener.onMapClick(fromScreen(x, y));
        }
    }

    /** A drag step of the view by (dx, dy) pixels: the map follows the finger. */
    void dragBy(float dx, float dy) {
        cancelAnimation();
        camera = new CameraPosition(fromScreen(view.getWidth() / 2f - dx, view.getHeight() / 2f - dy),
                camera.zoom, camera.tilt, camera.bearing);
        view.invalidate();
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
        }
    }

    /** The end of a drag. */
    void dragEnd() {
        cameraMoved();
    }

    /** The view is destroyed: stop animations and notifications, release the location source. */
    void destroy() {
        cancelAnimation();
        handler.removeCallbacks(frame);
        frameScheduled = false;
        if (locationSource != null) {
            LocationSource source = locationSource;
            locationSource = null;
            source.deactivate();
        }
    }

    CameraPosition getCamera() {
        return camera;
    }

    void restoreCamera(CameraPosition position) {
        camera = position;
    }

    private LatLng fromScreen(float x, float y) {
        double worldSize = 256 * Math.pow(2, camera.zoom)
                * view.getResources().getDisplayMetrics().density;
        double lat = Math.toRadians(camera.target.latitude);
        double wx = (camera.target.longitude + 180) / 360 * worldSize;
        double wy = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize;
        wx += x - view.getWidth() / 2f;
        wy += y - view.getHeight() / 2f;
        double lng = wx / worldSize * 360 - 180;
        double latOut = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize))));
        return new LatLng(latOut, lng);
    }
}
