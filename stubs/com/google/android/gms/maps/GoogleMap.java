/*
 * Stand-in for Google Play services' map (not served here): keeps what the screen sets (type,
 * camera, markers, info window adapter and listener) and shows the markers and the open info
 * window in the map fragment's view.
 */
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final ViewGroup view;
    private final UiSettings uiSettings = new UiSettings();
    int mapType;
    boolean myLocationEnabled;
    CameraPosition camera;
    final List<Marker> markers = new ArrayList<>();
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private View infoWindow;

    GoogleMap(ViewGroup view) {
        this.view = view;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stored here; Play services throws SecurityException when location permission has
        // not been granted.
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options.getPosition());
        markers.add(marker);
        ImageView icon = new ImageView(view.getContext());
        // A MarkerOptions without an icon throws NullPointerException here, where Play services
        // draws its default marker.
        icon.setImageResource(options.getIcon().resourceId);
        icon.setTag(marker);
        // The icon gets no click listener, so a tap opens no info window, unlike Play services,
        // which opens the marker's window on a tap by default.
        view.addView(icon, centred(0));
        return marker;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /**
     * Moves at once: the stand-in has nothing to animate.
     */
    public void animateCamera(CameraUpdate update) {
        camera = update.position;
    }

    /**
     * The adapter's own frame, else its contents; without either the stand-in has no default
     * window to draw, so none opens.
     */
    public void showInfoWindow(final Marker marker) {
        if (infoWindow != null) {
            view.removeView(infoWindow);
            infoWindow = null;
        }
        if (infoWindowAdapter == null) {
            return;
        }
        View window = infoWindowAdapter.getInfoWindow(marker);
        infoWindow = window != null ? window : infoWindowAdapter.getInfoContents(marker);
        if (infoWindow != null) {
            infoWindow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (infoWindowClickListener != null) {
                        infoWindowClickListener.onInfoWindowClick(marker);
                    }
                }
            });
            infoWindow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            view.addView(infoWindow, centred(infoWindow.getMeasuredHeight() / 2));
        }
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
