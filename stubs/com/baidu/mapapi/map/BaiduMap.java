/*
 * Stand-in for the Baidu map SDK's map (the SDK, a map renderer, is not served here): keeps what
 * the screen sets (type, centre and zoom, markers, info window, marker listener) and shows the
 * markers and the info window in its MapView.
 */
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    int mapType;
    MapStatus status = new MapStatus.Builder().build();
    final List<Marker> markers = new ArrayList<>();
    private InfoWindow infoWindow;
    private OnMarkerClickListener markerClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    /**
     * Moves at once: the stand-in has nothing to animate.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.applyTo(status);
    }

    public Marker addOverlay(MarkerOptions options) {
        final Marker marker = new Marker(options.position, options.icon);
        markers.add(marker);
        ImageView icon = new ImageView(view.getContext());
        icon.setImageResource(options.icon.resourceId);
        icon.setTag(marker);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
            }
        });
        view.addView(icon, centred(0));
        return marker;
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        window.view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Ignores the window's position and yOffset and lifts it by half its height; the Baidu SDK
        // places the window at its LatLng, yOffset pixels up.
        view.addView(window.view, centred(window.view.getMeasuredHeight() / 2));
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * Wrap-content at the map's centre, raised by lift pixels: the stand-in draws no positions.
     */
    private static FrameLayout.LayoutParams centred(int lift) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        params.bottomMargin = lift;
        return params;
    }
}
