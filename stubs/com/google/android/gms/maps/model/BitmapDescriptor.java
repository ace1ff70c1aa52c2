/*
 * Stand-in for Google Play services' marker icon (not served here): the drawable it was made from.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
