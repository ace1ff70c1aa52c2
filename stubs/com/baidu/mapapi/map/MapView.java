/*
 * Stand-in for the Baidu map SDK's map view (the SDK, a map renderer, is not served here). It
 * draws no map: it shows the markers' icons and the info window's view, so what the screen put on
 * the map can be seen and read.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * The stand-in has no zoom controls to show or hide.
     */
    public void showZoomControls(boolean show) {
    }

    /**
     * Empty here; the Baidu MapView resumes, pauses and releases its map in these calls.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
