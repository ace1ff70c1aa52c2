/*
 * Shows a point on a Baidu map: where a device was marked lost, or the phone's current location
 * when opened from the find page or when no lost point is stored. The isFindPage and mac extras
 * pick the mode in onCreate. initView looks the device up by mac and either draws its stored point
 * or asks LocationHelper for a fix, and onBleEvent draws the first com.mylocation position.
 * showLocation centres the map, adds a marker and, in device mode, an info window with name,
 * address and time.
 */
package com.welmera.smalllovely2.ui.baidumap;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.welmera.smalllovely2.R;
import com.welmera.smalllovely2.base.BaseBleActivity;
import com.welmera.smalllovely2.base.MyApp;
import com.xx.blelibrary.model.MyDevice;

import unnamed.AppContextUtil;
import unnamed.BasePresenter;
import unnamed.DeviceStore;
import unnamed.LocationHelper;
import unnamed.LocationUtil;
import unnamed.MainPresenter;
import unnamed.MainView;
import unnamed.ScreenUtil;
import unnamed.ViewUtil;

public class BaiduMapsActivity extends BaseBleActivity implements MainView {
    private static final String logTag = BaiduMapsActivity.class.getSimpleName();

    @BindView(R.id.back_text)
    TextView mBackText;

    private MapView mapView;
    private BaiduMap baiduMap;
    /**
     * locationReceived lets onBleEvent draw only the first fix. positionFailed is true when the
     * point drawn is a live fix rather than a stored lost point; it picks the marker icon and
     * suppresses the info window.
     */
    private boolean locationReceived,positionFailed;
    private boolean findPage; // 是否从查找页面跳转过来
    private String mac;
    private MyDevice device;

    @Override
    public BasePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound before initIntentData, which sets a drawable on mBackText.
        ButterKnife.bind(this);

        initIntentData();
        initMap();
    }

    private void initIntentData() {
        // Falls back to device mode when the extra is absent.
        findPage = getIntent().getBooleanExtra("isFindPage",false);
        mac = getIntent().getStringExtra("mac");

        if (findPage) {
            if (!LocationUtil.isLocationEnabled()) {
                showToast(getString(R.string.positioning_faile));
            }
            // Find mode never reads a stored point, so the map waits for a live fix and uses the
            // current-location icon.
            positionFailed = true;
            LocationHelper.getInstance(this).locate("",false);

            // 设置返回箭头
            ViewUtil.setDrawable(mBackText, R.drawable.back_v);
        }
    }

    @Override
    public void initView() {

        if (!findPage) {
            device = DeviceStore.getDevice(mac);
            Log.e(logTag,"***mac***"+mac);
            Log.e(logTag,"***latitude***"+ device.getLost_latitude()+"***longitude()***"+ device.getLost_longitude());
            // Latitude and longitude both 0 are read as no stored lost point; a stored point at
            // exactly 0,0 is treated the same way.
            if (device.getLost_latitude()==0 && device.getLost_longitude()==0) {
                // The toast shows only when the device record is flagged as failed positioning;
                // the live fix is requested either way.
                if (device.getIsPositionFailed()) {
                    showToast(getString(R.string.positioning_faile));
                }
                positionFailed = true;
                LocationHelper.getInstance(this).locate("",false);
            }else {
                positionFailed = false;
                showLocation(device.getLost_latitude(), device.getLost_longitude());
            }
        }
    }

    @Override
    public View.OnClickListener getBackClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        };
    }

    /**
     * The top_close exit animation applies only in find mode, and the back key takes this same
     * path.
     */
    private void closeActivity() {
        finish();
        if (findPage) {
            overridePendingTransition(0, R.anim.top_close);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
            // Returning true consumes the key so the superclass handling does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initMap() {
        mapView = (MapView) findViewById(R.id.bmapView);
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        // 普通地图
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
    }

    private void showLocation(double latitude, double longitude) {
        //定义地理位置点坐标
        LatLng lngLat = new LatLng(latitude,longitude);
        //定义地图状态
        MapStatus mapStatus = new MapStatus.Builder()
                .target(lngLat)
                .zoom(14f)
                .build();
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        //改变地图状态
        baiduMap.animateMapStatus(mapStatusUpdate);

        BitmapDescriptor bitmap;
        // The lost-location icon marks only a stored lost point in device mode; every live fix, in
        // either mode, gets the current-location icon.
        if (!findPage && !positionFailed) {
            bitmap  = BitmapDescriptorFactory.fromResource(R.drawable.lost_location);
        }else {
            bitmap  = BitmapDescriptorFactory.fromResource(R.drawable.mylocation);
        }
        //定义marker坐标点
        MarkerOptions option = new MarkerOptions().position(lngLat).icon(bitmap);
        //在地图上添加marker，并显示
        baiduMap.addOverlay(option);

        // Clears any earlier info window before this call decides whether to show a new one.
        baiduMap.hideInfoWindow();

        if (!findPage) {
            //创建InfoWindow属性的TextView
            TextView textView = new TextView(getApplicationContext());
            textView.setBackground(AppContextUtil.getDrawableRes(R.drawable.shape_lostlocation));
            textView.setGravity(Gravity.CENTER);
            textView.setText(device.getName() + "\n" + device.getLostAddress() + "\n" + device.getLost_time());
            textView.setTextColor(AppContextUtil.getColorRes(R.color.black_333));
            textView.setPadding(ScreenUtil.dp2px(AppContextUtil.getAppContext(), 8), ScreenUtil.dp2px(AppContextUtil.getAppContext(), 6),
                    ScreenUtil.dp2px(AppContextUtil.getAppContext(), 8), ScreenUtil.dp2px(AppContextUtil.getAppContext(), 6));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            //通过view去创建InfoWindow属性
            InfoWindow infoWindow = new InfoWindow(textView, lngLat, -205);
            //创建一个InfoWindow属性在地图上
            if (!findPage && !positionFailed) {
                // Shown only for a stored lost point, and then only if the device is not flagged
                // as failed positioning or location services are off.
                if (!device.getIsPositionFailed() || !LocationUtil.isLocationEnabled()) {
                    baiduMap.showInfoWindow(infoWindow);
                }
            }
            //设置创建在地图上的marker的监听
            baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Tapping a marker recentres the map on it without animation; returning true
                    // stops the default marker handling.
                    MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(marker.getPosition());
                    baiduMap.setMapStatus(update);
                    return true;
                }
            });
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void initData() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_baidu_maps;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.my_location);
    }

    @Override
    public void onBleEvent(String eventName, Object obj) {
        if (eventName.equals("com.mylocation")) {
            // Later fixes are ignored, so events add at most one marker. obj is cast to LatLng
            // unchecked, so events under this name must carry one.
            if (!locationReceived) {
                locationReceived = true;
                LatLng point = (LatLng) obj;
                Log.e("BGLocationManager","***收到定位信息***"+point.latitude+"***"+point.longitude);
                showLocation(point.latitude,point.longitude);
            }
        }
    }

    @Override
    public String[] getEventNames() {
        return new String[]{"com.mylocation"};
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this activity as the app's current one each time it returns to the foreground.
        MyApp.getInstance().currentActivity = this;
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }
}
