/*
 * Shows a radar-style find screen for one device whose mac comes from the launching intent. On
 * create it binds views, styles the wave animation and makes itself the RssiManager listener. It
 * then registers an RSSI receiver and a stop-call receiver and starts polling: after 1 s, and then
 * every 3 s, it asks BaseService to read that device's RSSI. The receiver hands readings to
 * RssiManager, and onRssi draws them by moving the signal bar and printing a percentage. The find
 * button toggles calling the device, and the map button opens navigation. Both back paths stop
 * polling, release the manager and finish.
 */
package com.welmera.smalllovely2.ui.find;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welmera.smalllovely2.R;
import com.welmera.smalllovely2.base.BaseBleActivity;
import com.welmera.smalllovely2.base.MyApp;
import com.welmera.smalllovely2.view.WaveView;
import com.xx.blelibrary.BaseService;

import java.text.DecimalFormat;

import unnamed.AppContextUtil;
import unnamed.BasePresenter;
import unnamed.DebugLog;
import unnamed.DeviceNavigator;
import unnamed.FindPresenter;
import unnamed.FindView;
import unnamed.RssiManager;
import unnamed.RssiReceiver;
import unnamed.ScreenUtil;
import unnamed.StopCallReceiver;
import unnamed.SystemBarUtil;

public class FindActivity extends BaseBleActivity
        implements FindView, RssiManager.Listener {

    private final static String TAG = "FindActivity";

    private RssiReceiver rssiMonitor; //rssi 广播监听器
    private StopCallReceiver stopCallReceiver;

    private RotateAnimation scanAnimation; //扫描的动画
    /**
     * Shared by all instances; the pattern prints one decimal and drops a leading zero, e.g. 0.5
     * becomes ".5", 87.25 becomes "87.2" under the default half-even rounding, and 100 becomes
     * "100.0".
     */
    static DecimalFormat decimalFormat = new DecimalFormat(".0"); //保留一位小数的变换器

    @BindView(R.id.wave_view)
    WaveView mWaveView;

    @BindView(R.id.center_ll_text) //信号百分比数值显示
            TextView mCenterLlText;
    @BindView(R.id.center_ll) //信号加载条
            LinearLayout mCenterLl;
    @BindView(R.id.activity_search_scan_iv)//雷达扫描图像
            ImageView mActivitySearchScanIv;
    int screenWidth = 0;

    @BindView(R.id.activity_search_find_tag_btn)
    ImageButton mFindBtn; //触发按钮

    @BindView(R.id.ll_rssi)
    LinearLayout mLlRssi;

    @BindView(R.id.imageView1)
    ImageView imageView1;
    @BindView(R.id.view_line)
    View viewLine;
    //标识是否点击了寻找按钮
    boolean scanning = false;

    private String mac; //当前要寻找的设备mac地址


    /**
     * Main-thread handler that runs the polling. stopAndExit and onDestroy clear every callback on
     * it.
     */
    private Handler pollHandler = new Handler();

    @Override
    public BasePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注解
        ButterKnife.bind(this);
        //获取屏幕宽度
        screenWidth = ScreenUtil.getScreenWidth();
        initState();
        //初始化音波布局
        setupWaveView();

        //获取导航栏和当前活动信息
        initIntentAndBars();
        /**
         * 使用单例管理Rssi展示效果对象
         */
        RssiManager.getInstance().setListener(this);
        //初始化监听器
        initMonitors();
        //用定时器循环获取Rssi
        startRssiPolling();
    }

    /**
     * 定时器循环读取 rssi
     */
    private int originalBottomMargin;
    private void startRssiPolling() {
        // Posting to the view defers the read until after layout, so the recorded margin is the
        // layout's own value, not one set by showRssi.
        mCenterLl.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCenterLl.getLayoutParams();
                originalBottomMargin = params.bottomMargin;
            }
        });

        // Only the first poll is scheduled here; each later one is scheduled by the task itself.
        pollHandler.postDelayed(rssiPollTask, 1000);
    }

    Runnable rssiPollTask = new Runnable() {
        @Override
        public void run() {
            // The task reschedules itself 3 s later only while the service is available; once
            // obtain returns null the loop stops and nothing here restarts it.
            if (BaseService.obtain(FindActivity.this) != null) {
                BaseService.obtain(FindActivity.this).readRssi(mac);
                pollHandler.postDelayed(this, 3000);
            }
        }
    };
    /**
     * 拿到rssi值后给自定义的View，向自定义View设值
     */
    @Override
    public void onRssi(float rssi) {

        Log.e(TAG, "***onRssi***" + rssi);
        showRssi(rssi);
    }

    /**
     * 展示Rssi的方法
     * @param rssi 信号百分比
     */
    public void showRssi(float rssi) {
        //线性布局参数
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // bottomMargin = 400dp*((100-rssi+1)/100)
        int bottomMargin = (int) (ScreenUtil.dp2px(this, 400) * ((100F - rssi + 1F) / 100F));

        params.gravity = Gravity.BOTTOM; // 设置子View的对齐方式为底部
        params.bottomMargin = bottomMargin; // 设置子View在底部的边距

        // A fresh LayoutParams replaces whatever the view had, so only wrap-content size, bottom
        // gravity and this margin remain.
        mCenterLl.setLayoutParams(params);

        float shownRssi;
        // Only the printed text is capped at 100; the margin above uses the raw value.
        if (rssi >= 100) {
            shownRssi = 100;
        } else {
            shownRssi = rssi;
        }
        mCenterLlText.setVisibility(View.VISIBLE);
        mCenterLlText.setText(decimalFormat.format(shownRssi) + "%");
    }


    /**
     * 退出时解绑所有广播与监听
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rssiMonitor != null)
            rssiMonitor.unregister();
        if (stopCallReceiver != null)
            stopCallReceiver.unregister();
        // Polling and the signal listener end with the screen, however it was closed.
        pollHandler.removeCallbacksAndMessages(null);
        RssiManager.getInstance().release();
    }

    /**
     * 初始化监听器
     */
    private void initMonitors() {
        //监听返回Rssi
        if (rssiMonitor == null) {
            // The null checks keep each receiver from being registered twice if this method runs
            // again.
            rssiMonitor = new RssiReceiver();
            rssiMonitor.register(this, new RssiReceiver.RssiListener() {
                @Override
                public void onRssiRead(int rssi) {
                    Log.e(TAG, "***rssi***" + rssi);
                    RssiManager.getInstance().updateRssi(rssi);

                }
            });
        }

        if (stopCallReceiver == null) {
            stopCallReceiver = new StopCallReceiver();
            stopCallReceiver.register(this, new StopCallReceiver.StopCallListener() {
                @Override
                public void onStopCallDevice(String mac) { //停止当前设备的音波动画

                    // Stop broadcasts for other devices are ignored; for this device the waves
                    // stop and the next find press starts a new call.
                    if (mac.equals(FindActivity.this.mac))
                    {
                        scanning = false;
                        mWaveView.stop();
                    }
                }
            });
        }
    }


    //设置左上返回键
    @Override
    public View.OnClickListener getBackClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title-bar back button takes the same exit path as the hardware back key.
                stopAndExit();
            }
        };
    }

    @Override
    public String getTitleText() {
        // The title is the tag's name, set by the list before it opens this screen.
        return MyApp.currentDeviceName;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the screen closes through stopAndExit instead of the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopAndExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //退出前取消广播注册
    private void stopAndExit() {
        if (rssiMonitor != null)
            rssiMonitor.unregister();
        // Removes the pending rssiPollTask so no readRssi request is made after finish.
        pollHandler.removeCallbacksAndMessages(null);
        RssiManager.getInstance().release();

        finish();
    }

    //设备断开及连接失败回调
    @Override
    public void onBleEvent(String action, Object data) {

        if ("com.disconnected".equals(action) || "com.connecterror".equals(action)) {

            // The event data is the mac of the device that dropped; for this device the find state
            // resets and the text shows "0" with no percent sign, leaving the bar where it was.
            String mac = (String) data;
            //如果是当前页面的设备，让音波动画停止，信号归零
            if (this.mac.equals(mac)) {
                scanning = false;
                mWaveView.stop();
                mCenterLlText.setVisibility(View.VISIBLE);
                mCenterLlText.setText("0");
            }
        }
    }

    //当前页要监听的断开连接及连接失败广播
    @Override
    public String[] getEventNames() {
        return new String[]{"com.disconnected", "com.connecterror"};
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this screen as the app's current activity on every resume.
        MyApp.getInstance().currentActivity = this;
        //雷达扫描的动画
        startScanAnimation();
    }

    private void setupWaveView(){
        // Each wave lasts 5 s and begins at a 20 dp radius, filled in the base blue colour.
        mWaveView.setDuration(5000);
        mWaveView.setStyle(Paint.Style.FILL);
        mWaveView.setInitialRadius(ScreenUtil.dp2px(this, 20));
        mWaveView.setColor(AppContextUtil.getColorRes(R.color.base_blue));
        mWaveView.setInterpolator(new LinearOutSlowInInterpolator());
    }
    //获取navigationBar和statusBar的高度，获取要寻找设备的mac地址
    private void initIntentAndBars()
    {
        int navigationBarHeight = SystemBarUtil.getNavigationBarHeight(FindActivity.this);
        int statusBarHeight = SystemBarUtil.getStatusBarHeight(FindActivity.this);
        Log.e(TAG, "***navigationBarHeight***" + navigationBarHeight + "***statusBarHeight***" + statusBarHeight);
        // This mac is used by polling, the find and map buttons, and the stop-call and disconnect
        // filters.
        mac = getIntent().getStringExtra("mac");
    }

    //雷达扫描动画
    private void startScanAnimation() {
        if (scanAnimation == null)
        {
            // Sweeps from -40 to 25 degrees around the image's horizontal centre and bottom edge.
            // Each sweep takes 2.5 s, and it repeats forever. It is created once and restarted
            // on every resume.
            scanAnimation = new RotateAnimation(-40, 25, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
            scanAnimation.setDuration(2500);
            scanAnimation.setRepeatCount(Animation.INFINITE);
        }
        //扫描的图像调用动画
        mActivitySearchScanIv.startAnimation(scanAnimation);
    }

    //扫描动画停止
    private void stopScanAnimation() {
        // scanAnimation is created in onResume, which runs before the map button can be pressed.
        scanAnimation.cancel();
    }

    private void initState() {
    }

    @OnClick({R.id.activity_search_find_tag_btn, R.id.btn_map})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_search_find_tag_btn:
                DebugLog.logError(TAG,"BaseService");
                // One button toggles. The first press rings the tag and starts the waves. The
                // next press stops the ringing but leaves the waves running. Nothing changes if
                // the service is unavailable.
                if (!scanning)
                {
                    if (BaseService.obtain(this) != null)
                    {
                        scanning = true;
                        DebugLog.logError(TAG, "***start***");
                        BaseService.obtain(this).callDevice(mac);
                        mWaveView.start();
                    }
                } else {
                    if (BaseService.obtain(this) != null)
                    {
                        scanning = false;
                        BaseService.obtain(this).stopCallDevice(mac);
                    }
                }
                break;
            case R.id.btn_map:
                // The sweep is cancelled before leaving for the map and started again by onResume
                // on return.
                stopScanAnimation();
                DeviceNavigator.openMap(this, true, mac);
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_find;
    }

    public FindPresenter createPresenter() {
        return new FindPresenter();
    }


    @Override
    public void initView() {


    }

    @Override
    public void initData() {

    }
}
