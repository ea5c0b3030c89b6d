// Stand-in for the AMap SDK: a change of the map camera, made by CameraUpdateFactory and applied
// by AMap to its current camera position. Zoom is kept in [3, 20], tilt in [0, 60] and bearing
// in [0, 360).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    static final int CHANGE_LAT_LNG = 1;
    static final int ZOOM_TO = 2;
    static final int CHANGE_TILT = 3;
    static final int CHANGE_BEARING = 4;
    static final int NEW_POSITION = 5;

    private final int kind;
    private final LatLng latLng;
    private final float value;
    private final CameraPosition position;

    CameraUpdate(int kind, LatLng latLng, float value, CameraPosition position) {
        this.kind = kind;
        this.latLng = latLng;
        this.value = value;
        this.position = position;
    }

    CameraPosition apply(CameraPosition c) {
        switch (kind) {
            case CHANGE_LAT_LNG:
                return make(latLng, c.zoom, c.tilt, c.bearing);
            case ZOOM_TO:
                return make(c.target, value, c.tilt, c.bearing);
            case CHANGE_TILT:
                return make(c.target, c.zoom, value, c.bearing);
            case CHANGE_BEARING:
                return make(c.target, c.zoom, c.tilt, value);
            default:
                if (position == null) {
                    return c;
                }
                return make(position.target, position.zoom, position.tilt, position.bearing);
        }
    }

    private static CameraPosition make(LatLng target, float zoom, float tilt, float bearing) {
        float b = ((bearing % 360) + 360) % 360;
        return new CameraPosition(target, Math.max(3f, Math.min(20f, zoom)),
                Math.max(0f, Math.min(60f, tilt)), b);
    }
}
