// Stand-in for the AMap SDK: a source of "my location" fixes for the map. The map calls activate
// with a listener that takes the fixes, and deactivate when the source is replaced or the map is
// destroyed.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
