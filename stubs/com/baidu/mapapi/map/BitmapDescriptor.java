/*
 * Stand-in for the Baidu map SDK's marker icon (the SDK is not served here): the drawable it
 * was made from.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
