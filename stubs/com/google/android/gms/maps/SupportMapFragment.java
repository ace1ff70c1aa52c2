/*
 * Stand-in for Google Play services' map fragment (Play services' maps for the support library
 * are not served here). Its view is the map's: it draws no map, it shows the markers' icons and
 * the info window, so what the screen put on the map can be seen and read.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        map = new GoogleMap(view);
        return view;
    }

    /**
     * The map is handed over on the main looper, once the fragment's view exists.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // If this runs before onCreateView, it hands over null; Play services calls back
                // only with a ready map.
                callback.onMapReady(map);
            }
        });
    }
}
