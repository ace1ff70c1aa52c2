/*
 * Shows one device, identified by the "mac" intent extra, and lets the user change its picture and
 * name and choose one of three alarm modes. initData hands the mac to the presenter, and
 * showDevice fills the picture, name and check boxes and records the original mode. Check-box taps
 * keep exactly one box checked and set selectedAralmType. The save listener sends a changed mode
 * to the device only when its connection is up, and closes the screen in every case. A
 * "com.device.changed" event refreshes the displayed name from DeviceRepository.
 */
package com.welmera.smalllovely2.ui.deviceinfo;

import android.Manifest;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welmera.smalllovely2.R;
import com.welmera.smalllovely2.base.BaseBleActivity;
import com.welmera.smalllovely2.base.MyApp;
import com.welmera.smalllovely2.dialog.SelectSetting;
import com.xx.blelibrary.BaseService;
import com.xx.blelibrary.model.MyDevice;

import java.util.List;

import unnamed.AppContextUtil;
import unnamed.BasePresenter;
import unnamed.DeviceInfoPresenter;
import unnamed.DeviceInfoView;
import unnamed.DeviceRepository;
import unnamed.EditNameLauncher;
import unnamed.ImageLoaderUtil;

public class DeviceInfoActivity extends BaseBleActivity implements DeviceInfoView {
    private static final String TAG = "DeviceInfoActivity";
    @BindView(R.id.title_save)
    TextView mTitleSave;
    @BindView(R.id.ll_edit_head)
    LinearLayout mLlEditHead;
    @BindView(R.id.ll_edit_name)
    LinearLayout mLlEditName;
    @BindView(R.id.ll_edit_long_aralm)
    LinearLayout mLlEditLongAralm;
    @BindView(R.id.ll_edit_near_aralm)
    LinearLayout mLlEditNearAralm;
    @BindView(R.id.edit_head)
    ImageView mEditHead;
    @BindView(R.id.manager_name)
    TextView mManagerName;
    @BindView(R.id.tv_long_aralm)
    TextView mTvLongAralm;
    @BindView(R.id.tv_close_aralm)
    TextView mTvCloseAralm;
    @BindView(R.id.view_long_aralm)
    View mViewLongAralm;
    @BindView(R.id.view_near_aralm)
    View mViewNearAralm;
    @BindView(R.id.checkBox1)
    CheckBox mCheckBox1;
    @BindView(R.id.checkBox2)
    CheckBox mCheckBox2;
    @BindView(R.id.checkBox3)
    CheckBox mCheckBox3;
    /**
     * Read once in initData and used as the key for every repository lookup, service call and
     * picture save; it is null if the extra was absent.
     */
    private String mac;
    private String deviceName;
    private String selectedAralmType;//选择的报警状态
    private String originalAralmType;//原来的报警状态
    /**
     * These flags mirror which check box is checked; onClick and showDevice update them together
     * with the boxes so at most one is true.
     */
    boolean checkBox1Checked = false;
    boolean checkBox2Checked = false;
    boolean checkBox3Checked = false;

    @Override
    public int getLayoutId() {//初始化布局
        return R.layout.activity_deviceinfo;
    }

    /**
     * Delegates to newPresenter so a subclass can swap the presenter; initData casts
     * getPresenter() to DeviceInfoPresenter, so any override must return that type.
     */
    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    public DeviceInfoPresenter newPresenter() {
        return new DeviceInfoPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @BindView fields and hooks the @OnClick handler; initView, showDevice and
        // onClick all dereference those fields.
        ButterKnife.bind(this);
    }

    @Override
    public void initView() {
        // The near-alarm row and its divider are hidden, so only the long-alarm row and the three
        // check boxes are visible.
        mLlEditNearAralm.setVisibility(View.GONE);
        mViewNearAralm.setVisibility(View.GONE);
        mTvLongAralm.setText(AppContextUtil.getStringRes(R.string.long_aralm_ifind));
        mTvCloseAralm.setText(AppContextUtil.getStringRes(R.string.close_long_aralm_ifind));
    }

    @Override
    public void initData() {
        mac = getIntent().getStringExtra("mac");
        ((DeviceInfoPresenter) getPresenter()).loadDevice(mac);
    }

    @Override
    public void onBleEvent(String event, Object data) {
        if ("com.device.changed" == event) {
            // A missing repository entry shows an empty name instead of throwing.
            mManagerName.setText(DeviceRepository.getDevice(mac) == null ? "" : DeviceRepository.getDevice(mac).getName());
        }
    }

    @Override
    public String[] getEventNames() {
        // Only this event name is subscribed, matching the one onBleEvent handles.
        return new String[]{"com.device.changed"};
    }

    @Override
    public String getTitleText() {
        return getString(R.string.edit);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Publishes this screen as the application's current activity each time it returns to the
        // foreground.
        MyApp.getInstance().currentActivity = this;
    }

    @OnClick({R.id.edit_head, R.id.ll_edit_name, R.id.checkBox1, R.id.checkBox2, R.id.checkBox3})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_head:
                // The SelectSetting dialog opens only when all three permissions are already
                // granted; otherwise this tap only requests them.
                if (!checkPermissions()) {
                    requestCameraPermissions();
                } else {
                    new SelectSetting(this).show();
                }
                break;
            case R.id.ll_edit_name:
                // deviceName is set by showDevice, so it is null if the device has not been shown
                // yet.
                EditNameLauncher.start(this, deviceName, mac);
                break;
            case R.id.checkBox1:
                // The boxes act as radio buttons mapped to modes box1→"0", box2→"2", box3→"1".
                // Tapping the already-checked box does nothing, and the checked box is made
                // non-clickable so it cannot be cleared by a tap.
                if (checkBox1Checked == false) {
                    if (checkBox2Checked == true) {
                        mCheckBox2.setChecked(false);
                        mCheckBox2.setClickable(true);
                    }
                    if (checkBox3Checked == true) {
                        mCheckBox3.setChecked(false);
                        mCheckBox3.setClickable(true);
                    }
                    mCheckBox1.setChecked(true);
                    mCheckBox1.setClickable(false);
                    checkBox1Checked = true;
                    checkBox2Checked = false;
                    checkBox3Checked = false;
                    selectedAralmType = "0";
                }
                break;
            case R.id.checkBox2:
                if (checkBox2Checked == false) {
                    if (checkBox1Checked == true) {
                        mCheckBox1.setChecked(false);
                        mCheckBox1.setClickable(true);
                    }
                    if (checkBox3Checked == true) {
                        mCheckBox3.setChecked(false);
                        mCheckBox3.setClickable(true);
                    }
                    mCheckBox2.setChecked(true);
                    mCheckBox2.setClickable(false);
                    checkBox2Checked = true;
                    checkBox1Checked = false;
                    checkBox3Checked = false;
                    selectedAralmType = "2";
                }
                break;
            case R.id.checkBox3:
                // Example: with box1 checked, tapping box3 unchecks box1 and makes it clickable
                // again, then checks and locks box3. The flags become false, false, true and
                // selectedAralmType becomes "1".
                if (checkBox3Checked == false) {
                    if (checkBox2Checked == true) {
                        mCheckBox2.setChecked(false);
                        mCheckBox2.setClickable(true);
                    }
                    if (checkBox1Checked == true) {
                        mCheckBox1.setChecked(false);
                        mCheckBox1.setClickable(true);
                    }

                    mCheckBox3.setChecked(true);
                    mCheckBox3.setClickable(false);
                    checkBox3Checked = true;
                    checkBox1Checked = false;
                    checkBox2Checked = false;
                    selectedAralmType = "1";
                }
                break;
        }
    }

    /**
     * 检查相机，读取存储卡权限
     */
    public boolean checkPermissions() {
        // Returns true only if camera, write-storage and read-storage are all granted; one missing
        // permission makes it false.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permissions checkPermissions needs; the user taps the picture again after
     * granting them.
     */
    public void requestCameraPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) return;
        // Request code 23 returns a list of paths and only the first is used; 24 returns a single
        // string. Both show the picture, store it for this mac and send a change broadcast for it.
        if (requestCode == 23 && resultCode == RESULT_OK) {
            List<String> selectedPaths = data.getStringArrayListExtra("result");
            ImageLoaderUtil.getInstance().displayImage(this, selectedPaths.get(0), mEditHead);
            DeviceRepository.saveImageUrl(mac, selectedPaths.get(0));
            sendDeviceChangeBroadcast(mac);
        } else if (requestCode == 24 && resultCode == RESULT_OK && data != null) {
            String url = data.getStringExtra("result");
            ImageLoaderUtil.getInstance().displayImage(this, url, mEditHead);
            DeviceRepository.saveImageUrl(mac, url);
            sendDeviceChangeBroadcast(mac);
        }
    }

    @Override
    public void showDevice(MyDevice device) {
        // Kept for the name editor launched from the name row.
        deviceName = device.getName();
        ImageLoaderUtil.getInstance().displayImage(this, device.getUrl(), mEditHead);
        mManagerName.setText(device.getName());
        // Uses the same value-to-box mapping as onClick. Any other value leaves every box
        // unchecked and originalAralmType null. selectedAralmType is not set here, so an untouched
        // selection counts as unchanged on save.
        if ("0".equals(device.getIsAralm())) {
            originalAralmType = "0";
            checkBox1Checked = true;
            mCheckBox1.setChecked(true);
            mCheckBox1.setClickable(false);
        } else if ("2".equals(device.getIsAralm())) {
            originalAralmType = "2";
            checkBox2Checked = true;
            mCheckBox2.setChecked(true);
            mCheckBox2.setClickable(false);
        } else if ("1".equals(device.getIsAralm())) {
            originalAralmType = "1";
            checkBox3Checked = true;
            mCheckBox3.setChecked(true);
            mCheckBox3.setClickable(false);
        }
    }

    @Override
    public View.OnClickListener getSaveClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: original "2", user taps box3, selected "1"; the values differ, so the
                // mode is sent. If no box was tapped, selected is null and nothing is sent.
                if (selectedAralmType != null && !selectedAralmType.equals(originalAralmType)) {//选择的模式和原来的不一样，执行发命令修改模式的操作
                    Log.e(TAG, "***报警设备改变了***");
                    //判断本地service是否在运行
                    if (BaseService.obtain(DeviceInfoActivity.this) == null) {
                        // Without a running service the screen closes and the new mode is neither
                        // stored nor sent.
                        finish();
                        return;
                    }
                    // The service is obtained again for each use rather than kept in a local
                    // variable.
                    int connected = BaseService.obtain(DeviceInfoActivity.this).getConnectionState(mac);
                    // In any state but connected the new mode is neither stored nor sent, yet the
                    // screen still closes.
                    if (connected == BluetoothProfile.STATE_CONNECTED) {//当前设备是连接状态
                        //修改保存的报警类型
                        DeviceRepository.saveAlarmType(mac, selectedAralmType);
                        //发命令通知硬件设置改变
                        BaseService.obtain(DeviceInfoActivity.this).sendCommandByType(mac, selectedAralmType);
                    }
                } else {
                    Log.e(TAG, "***报警设备没有改变***");
                }
                finish();
            }
        };
    }
}
