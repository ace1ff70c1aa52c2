/*
 * Stand-in for Google Play services' map controls settings (not served here); the stand-in map
 * draws none of these controls, it only keeps the settings.
 */
package com.google.android.gms.maps;

public class UiSettings {

    boolean zoomControlsEnabled = true;
    boolean compassEnabled = true;
    boolean mapToolbarEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
