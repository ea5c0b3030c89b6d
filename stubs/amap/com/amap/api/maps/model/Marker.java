// Stand-in for the AMap SDK: a marker kept by the map (made by AMap.addMarker; the constructor
// is for the map only). It keeps the options it was made from and its current position.
package com.amap.api.maps.model;

public final class Marker {
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private LatLng position;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
