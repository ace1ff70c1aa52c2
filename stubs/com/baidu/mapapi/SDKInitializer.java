/*
 * Stand-in for the Baidu map SDK's initializer (the SDK is not served here). The map stand-in
 * needs no set-up.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    /**
     * Empty here; the Baidu SDK must get this call before any of its maps is created.
     */
    public static void initialize(Context applicationContext) {
    }
}
