/*
 * Stand-in for Google Play services' marker (not served here).
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class Marker {

    private final GoogleMap map;
    final LatLng position;

    public Marker(GoogleMap map, LatLng position) {
        this.map = map;
        this.position = position;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
