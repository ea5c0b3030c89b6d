// Stand-in for the AMap SDK: the map's on-screen controls; the stand-in draws none and only keeps
// the setting.
package com.amap.api.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
