/*
 * Shows one marker on a Google map: either the phone's own position or the position where a stored
 * device was lost. onCreate binds views and reads the "isFindPage" and "mac" extras, then initMap
 * picks the path. A device with a stored lost position gets the map requested at once. Otherwise
 * noLocation is set and a locate request starts, and the "com.mylocation" event handled in
 * onBleEvent fills latitude/longitude before requesting the map. onMapReady and the info-window
 * adapter then read the same isFindPage, noLocation and device state to choose marker, camera and
 * title.
 */
package com.welmera.smalllovely2.ui.googlemap;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mapapi.model.LatLng;
import com.welmera.smalllovely2.R;
import com.welmera.smalllovely2.base.BaseBleActivity;
import com.welmera.smalllovely2.base.MyApp;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.xx.blelibrary.model.MyDevice;

import unnamed.AppContextUtil;
import unnamed.BasePresenter;
import unnamed.DeviceStore;
import unnamed.GoogleMapsPresenter;
import unnamed.GoogleMapsView;
import unnamed.LocationHelper;
import unnamed.LocationUtil;
import unnamed.ViewUtil;

public class GoogleMapsActivity extends BaseBleActivity implements OnMapReadyCallback,GoogleMapsView {

    public static final String TAG = "GoogleMapsActivity";
    private GoogleMap map;
    /**
     * True shows the phone's own position; false shows the device looked up by the "mac" extra.
     */
    private boolean isFindPage;
    private String mac;
    /**
     * Set when the marker goes at the phone's location (latitude/longitude) rather than the
     * device's lost position; onMapReady and fillInfoView both branch on it.
     */
    private boolean noLocation;
    private MyDevice device;
    private SupportMapFragment mapFragment;
    /**
     * Written only by onBleEvent; on the lost-position path they stay 0.0 and the marker ignores
     * them.
     */
    private double latitude,longitude;
    @BindView(R.id.back_text)
    TextView mBackText;

    @Override
    public BasePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        initIntentData();
    }

    private void initIntentData() {
        isFindPage=getIntent().getBooleanExtra("isFindPage",false);
        mac=getIntent().getStringExtra("mac");
        initMap();
    }

    private void initMap() {
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        if (isFindPage){
            noLocation=true;
            if (!LocationUtil.isLocationEnabled()){
                showMessage(getString(R.string.positioning_faile));
            }
            // With no position to show yet, the map is only requested once the "com.mylocation"
            // event delivers coordinates (see onBleEvent).
            LocationHelper.getInstance(this).locate("",false);
            ViewUtil.setDrawable(mBackText,R.drawable.back_v);
        }else {
            device= DeviceStore.getDevice(mac);
            // A lost position of exactly 0.0 in both coordinates counts as no stored position, so
            // the phone is located instead.
            if (device.getLost_latitude()==0.0&&device.getLost_longitude()==0.0){
                noLocation=true;
                // The message appears only when the device's last locating attempt failed;
                // locating is still started.
                if (device.getIsPositionFailed()){
                    showMessage(getString(R.string.positioning_faile));
                }
                LocationHelper.getInstance(this).locate("",false);
            }else {
                noLocation=false;
                // The stored lost position is already known, so the map is requested now and
                // onMapReady places the lost_location marker.
                mapFragment.getMapAsync(this);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getTitleText() {
        return getString(R.string.my_location);
    }

    @Override
    public void onBleEvent(String eventName, Object object) {
        if (eventName.equals("com.mylocation")) {
            // The payload must be a Baidu LatLng; its coordinates are copied into plain doubles
            // and rebuilt as a Google LatLng in onMapReady.
            LatLng location = (LatLng) object;
            latitude = location.latitude;
            longitude = location.longitude;
            // The fields are set before getMapAsync because onMapReady reads them rather than the
            // event object.
            mapFragment.getMapAsync(this);
            Log.e(TAG,"000***mLatitude***"+latitude+"***mLongitude***"+longitude);
        }
    }

    @Override
    public String[] getEventNames() {
        // The single event name this screen handles in onBleEvent.
        return new String[]{"com.mylocation"};
    }

    @Override
    public View.OnClickListener getBackClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so it takes the same route as the back button, including the
        // find page's closing animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        finish();
        if (isFindPage) {
            // Called right after finish so the exit uses top_close with no enter animation (0).
            overridePendingTransition(0, R.anim.top_close);
        }
    }

    public GoogleMapsPresenter createPresenter() {
        return new GoogleMapsPresenter();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // 设置地图类型
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // With neither location permission the map keeps only its type: no UI settings, marker or
        // camera move.
        if (lacksLocationPermission())
            return;
        googleMap.setMyLocationEnabled(false);
        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setMapToolbarEnabled(false);


        Log.e(TAG,"111***mLatitude***"+latitude+"***mLongitude***"+longitude);
        // mylocation is always built; lostlocation only when a device was loaded, which never
        // happens on the find page.
        com.google.android.gms.maps.model.LatLng mylocation=new com.google.android.gms.maps.model.LatLng(latitude,longitude);
        com.google.android.gms.maps.model.LatLng lostlocation=null;
        if (device!=null){
            lostlocation=new com.google.android.gms.maps.model.LatLng(device.getLost_latitude(),device.getLost_longitude());
        }

        // The ternary picks the marker; the lost_location branch runs only when noLocation is
        // false, which initMap sets only after loading device, so lostlocation is not null there.
        Marker marker = googleMap.addMarker((isFindPage||noLocation) ?
                new MarkerOptions()
                        .position(mylocation)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.mylocation)) :
                new MarkerOptions()
                .position(lostlocation)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.lost_location)));
        CameraPosition cameraPosition;
        // The camera goes where the marker is. device is only dereferenced when isFindPage and
        // noLocation are both false, which implies device was loaded.
        if (isFindPage||noLocation){
            // Arguments are target, zoom 13, tilt 1 and bearing 1, as in the else branch.
            cameraPosition=new CameraPosition(mylocation,13,1,1);
        }else {
            cameraPosition=new CameraPosition(lostlocation,13,1,1);
            // As on the Baidu map, a position whose locating had failed gets no info window while
            // location is available.
            if (!(device.getIsPositionFailed()&&LocationUtil.isLocationEnabled())) {
                googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
                marker.showInfoWindow();
            }
        }
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

            }
        });
    }

    private boolean lacksLocationPermission() {
        // Returns true only when both fine and coarse are denied; either one granted lets the map
        // set up.
        if (ActivityCompat.checkSelfPermission(AppContextUtil.getAppContext(),Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(AppContextUtil.getAppContext(),Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume records this screen as the app's current activity.
        MyApp.getInstance().currentActivity=this;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_google_maps;
    }

    /**
     * Both views are inflated once and reused for every marker; fillInfoView only rewrites their
     * title.
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View windowView;
        private final View contentsView;

        CustomInfoWindowAdapter() {
            windowView = AppContextUtil.inflateView(R.layout.custom_info_window);
            contentsView = AppContextUtil.inflateView(R.layout.custom_info_contents);
        }

        // This defines the contents within the info window, based on the marker.
        @Override
        public View getInfoContents(Marker marker) {
        // Setting up the info contents.
            fillInfoView(marker, contentsView);
            return contentsView;
        }

        // This changes the frame of the info window; returning null uses the default frame.
        @Override
        public View getInfoWindow(Marker marker) {
            // Because this never returns null, the map uses windowView as the whole window and
            // does not call getInfoContents.
            fillInfoView(marker, windowView);
            return windowView;
        }

        // This individualizes the info window for each marker.
        private void fillInfoView(Marker marker, View view) {
            // Setting up the title.
            TextView titleUi = ((TextView) view.findViewById(R.id.title));
            // The title lists name, lost address and lost time on three lines, and only for the
            // lost-position case; otherwise it keeps the layout's text.
            if (!isFindPage && !noLocation) {
                titleUi.setText(device.getName()+"\n"+device.getLostAddress()+"\n"+device.getLost_time());
            }

        }
    }

}
