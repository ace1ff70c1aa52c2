/*
 * Shows the saved Bluetooth tags in a swipe-menu list and drives scanning, connecting and deleting
 * them through the BaseService obtained from this activity. On start the presenter loads the
 * history and answers through showHistory, which refills the shared devices list and queues a
 * connect for each entry. The right title button checks the saved count, Bluetooth and location,
 * then starts a scan. Service events arrive in onBleEvent, and scan results are handed to the
 * presenter through scanResultHandler. The presenter reports back through showScanResult or
 * showNewDevice, which replace the list and connect the chosen device. Every screen action reads
 * its row position from devices, so that list must stay in the same order as the adapter's.
 */
package com.welmera.smalllovely2.ui.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welmera.smalllovely2.R;
import com.welmera.smalllovely2.base.BaseBleActivity;
import com.welmera.smalllovely2.base.MyApp;
import com.xx.blelibrary.BaseService;
import com.xx.blelibrary.model.MyDevice;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BasePresenter;
import unnamed.ConnectionDialogs;
import unnamed.DebugLog;
import unnamed.DeviceAdapter;
import unnamed.DeviceListPresenter;
import unnamed.DeviceListView;
import unnamed.DeviceNavigator;
import unnamed.DeviceSwipeMenuCreator;
import unnamed.ListDivider;
import unnamed.LoadingDialog;
import unnamed.DeviceStore;
import unnamed.AppContextUtil;
import unnamed.BluetoothHelper;
import unnamed.ToastUtil;
import unnamed.ViewUtil;

public class DeviceActivity extends BaseBleActivity implements DeviceListView, DeviceAdapter.OnDeviceClickListener {

    private static final String TAG = "DeviceActivity";
    /**
     * This is the instance handed to the adapter in initView. Every show callback clears and
     * refills it in place rather than replacing it, and swipe-menu positions and updateDeviceItem
     * index into it.
     */
    List<MyDevice> devices = new ArrayList<>();
    @BindView(R.id.recycler_view)
    SwipeMenuRecyclerView mRecyclerView;

    @BindView(R.id.back_text)
    TextView mBackText;

    @BindView(R.id.tv_tip)
    TextView tv_tip;

    private DeviceAdapter adapter;
    private LoadingDialog progressDialog;

    /**
     * Set when a scan result is forwarded in onBleEvent and cleared by showScanResult or
     * showNewDevice. Further com.scan.success events in between are ignored.
     */
    private boolean scanning;

    /**
     * The no-arg Handler binds to the looper of the thread that builds the activity, so scan
     * results are handled there. A message with what 1 carries the scan's ArrayList of BluetoothDevice in obj.
     */
    private Handler scanResultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {

                // obj holds exactly the params object that onBleEvent received with
                // com.scan.success, so its runtime type is whatever the service sent.
                @SuppressWarnings("unchecked")
                ArrayList<BluetoothDevice> devices = (ArrayList<BluetoothDevice>) msg.obj;

                ((DeviceListPresenter) getPresenter()).handleScanResult(DeviceActivity.this, devices);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, not only on creation, so coming back from another screen
        // marks this one as current again.
        MyApp.getInstance().currentActivity = this;    //记录当前的Activity
    }

    /**
     * initPresenter returns this presenter, and every getPresenter call in this class casts it to
     * DeviceListPresenter, so the return type must stay.
     */
    public DeviceListPresenter createPresenter() {
        return new DeviceListPresenter();
    }

    @Override
    public BasePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int flag = getIntent().getFlags();
        // A launch that only brought an existing task to the front finishes this new copy at once,
        // before any views are bound. onDestroy checks the same flag so that closing this copy
        // does not release the service.
        if ((flag & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 ) {
            finish();
            return;
        }

        ButterKnife.bind(this);
        progressDialog = new LoadingDialog(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device;
    }

    @Override
    public void initView() {

        ViewUtil.setDrawable(mBackText, R.drawable.add_nor);

        // Passes the field itself, so the adapter starts on the same list instance that later
        // callbacks refill.
        initRecyclerView(devices);
    }

    /**
     * The presenter answers through showHistory, which also starts connecting every saved device.
     */
    @Override
    public void initData() {
        ((DeviceListPresenter) getPresenter()).loadHistory(this);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.app_name);
    }

    /**
     * state goes straight to hideLoading: true after services are discovered, false after a
     * disconnect or a connection error.
     */
    private void refreshDevice(String address, boolean state) {
        updateDeviceItem(address);
        hideLoading(state);
    }

    private void updateDeviceItem(String address) {

        // The loop does not stop at the first match, so every row with that address is redrawn. An
        // address with no match changes nothing.
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getAddress().equals(address)) {
                adapter.refreshItem(i);
            }
        }
    }

    /**
     * Sets up a vertical list with a divider colour and the swipe menu. This activity implements
     * DeviceAdapter.OnDeviceClickListener and is passed to the adapter.
     */
    private void initRecyclerView(List<MyDevice> devices) {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new ListDivider(ContextCompat.getColor(this, R.color.divider_color)));
        mRecyclerView.setSwipeMenuCreator(new DeviceSwipeMenuCreator());
        mRecyclerView.setSwipeMenuItemClickListener(menuItemClickListener);

        adapter = new DeviceAdapter(devices, this, this);
        mRecyclerView.setAdapter(adapter);
    }

    private SwipeMenuItemClickListener menuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {

            // 先关闭菜单
            menuBridge.closeMenu();

            int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
            int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
            int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。

            // Only right-side menus act. Menu positions 0, 1 and 2 open detail, open the camera
            // and delete.
            if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
                // adapterPosition indexes devices directly. That holds only while devices is
                // refilled in the same order as the list given to the adapter.
                switch (menuPosition) {

                    case 0:
                        DeviceNavigator.openDeviceDetail(DeviceActivity.this, devices.get(adapterPosition).getAddress());
                        break;
                    case 1:
                        DeviceNavigator.openCamera(DeviceActivity.this, devices.get(adapterPosition).getAddress());
                        break;

                    case 2:     //点击删除设备

                        // Deleting needs the service so that the tag's connection can be closed
                        // first. Without the service, nothing is removed on this press.
                        if (BaseService.obtain(DeviceActivity.this) != null) {

                            DebugLog.logError("TEST_BUG", "BaseService.getInstance(DeviceActivity.this) != null 删除设备");

                            String removeAddress = devices.get(adapterPosition).getAddress();
                            // The connection is closed while the address can still be read at
                            // adapterPosition. After that the entry is removed, and the adapter is
                            // given the shortened field list.
                            BaseService.obtain(DeviceActivity.this).closeConnection(removeAddress);
                            devices.remove(adapterPosition);
                            adapter.setDevices(devices);


                        } else {

                            DebugLog.logError("TEST_BUG", "BaseService.getInstance(DeviceActivity.this) == null 不能删除设备");
                            // The return value is ignored here, so the user has to swipe and
                            // delete again.
                            BaseService.obtain(DeviceActivity.this);

                        }
                        break;
                }
            }
        }
    };

    @Override
    public View.OnClickListener getBackClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In this screen the title bar's back control opens help instead of leaving.
                DeviceNavigator.openHelp(DeviceActivity.this);
            }
        };
    }

    @Override
    public View.OnClickListener getRightClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the saved history holds exactly four devices, a toast is shown and no scan
                // starts. The count comes from DeviceStore, not from the list on screen.
                if (DeviceStore.getHistoryDevices().size() == 4) {
                    ToastUtil.show(AppContextUtil.getStringRes(R.string.regist_tips));
                }else {
                    if (!BluetoothHelper.getInstance().isEnabled()) {
                        showToastResId(R.string.turn_bluetooth_first);
                    } else {

                        // From API 23, BLE scan results need location services turned on. The
                        // check runs only there and looks only at the GPS provider.
                        if (Build.VERSION.SDK_INT >= 23) {
                            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                            if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                showToastResId(R.string.open_location_service_first);
                                return;
                            }
                        }

                        DebugLog.logError(TAG , "BaseService");
                        if (BaseService.obtain(DeviceActivity.this) != null) {

                            // A scan already running gets a toast instead of a second scan.
                            if (BaseService.obtain(DeviceActivity.this).isScanning()) {
                                showToastResId(R.string.adding);
                            } else {
                                DebugLog.logError(TAG , "BaseService != null");
                                BaseService.obtain(DeviceActivity.this).startScan("C3");
                                // The progress dialog stays up until showScanResult,
                                // showNewDevice, showEmptyState or a nodevice,
                                // hasdevice_notconnect or cancel_scan event dismisses it.
                                showProgress();
                            }
                        } else {
                            // With no service, the result is ignored and no scan starts on this
                            // press.
                            BaseService.obtain(DeviceActivity.this);
                            DebugLog.logError(TAG , "BaseService = null");
                        }

                    }
                }
            }
        };
    }

    private void showProgress() {
        // progressDialog is null only when onCreate returned early. The isShowing check stops a
        // second show call.
        if (null != progressDialog && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showHistory(List<MyDevice> list) {
        // Refilled in place because the adapter and swipe menu read this instance. The adapter
        // itself is handed list.
        devices.clear();
        for (int i = 0; i < list.size(); i++) {
            devices.add(list.get(i));
        }
        // hideLoading gets true here, the same value used after services are discovered.
        hideLoading(true);
        adapter.setDevices(list);

        for (int k = 0; k < list.size(); k++) {
            final int poss = k;

            // Each saved device gets its own Runnable on the handler's looper, so connecting
            // starts after this method returns. The delay k * 0 is 0 for every k. The service is
            // looked up when each Runnable runs, so a service that is still missing only produces
            // a log line for that device.
            scanResultHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (BaseService.obtain(DeviceActivity.this) != null) {
                        Log.e(TAG, "***启动应用获取历史列表去连接***" + list.get(poss).getAddress());
                        BaseService.obtain(DeviceActivity.this).connectDevice(list.get(poss), false);
                    } else {
                        Log.e(TAG, "***启动应用获取历史列表,服务为空***" + list.get(poss).getAddress());
                    }

                }
            }, k * 0);

        }

    }

    @Override
    public void showScanResult(List<MyDevice> list, boolean flag) {

        // Refilled in the same way as in showHistory, so row positions match list.
        devices.clear();
        for (int i = 0; i < list.size(); i++) {
            devices.add(list.get(i));
        }
        adapter.setDevices(list);

        // When flag is true, the last entry of list is connected, so list must not be empty then.
        // The scan dialog gives way to the loading state before the connect starts.
        if (flag) {
            if (BaseService.obtain(this) != null) {
                DebugLog.logError("scaning", "onDealSuccess");
                DebugLog.logError("TEST_BUG", "有新设备 走连接操作" );
                dismissProgress();
                showLoading();
                BaseService.obtain(this).connectDevice(list.get(list.size() -1), false);
            }

        } else {
            DebugLog.logError("TEST_BUG", "没有新设备 应该是12s超时的操作" );
        }
        // Cleared on both branches, so the next com.scan.success event is forwarded again.
        scanning = false;
    }

    @Override
    public void showNewDevice(List<MyDevice> list, boolean b, MyDevice newDevice) {

        devices.clear();
        for (int i = 0; i < list.size(); i++) {
            devices.add(list.get(i));
        }
        adapter.setDevices(list);

        // Unlike showScanResult, this connects the newDevice argument rather than the last entry
        // of list.
        if (b) {
            if (BaseService.obtain(this) != null) {
                DebugLog.logError("scaning", "onDealSuccess");
                DebugLog.logError("TEST_BUG", "有新设备 走连接操作" );
                dismissProgress();
                showLoading();
                BaseService.obtain(this).connectDevice(newDevice, false);
            }

        } else {
            DebugLog.logError("TEST_BUG", "没有新设备 应该是12s超时的操作" );
        }
        scanning = false;
    }

    @Override
    public void showEmptyState() {
        DebugLog.logError("scaning", "noDevices");
        DebugLog.logError("TEST_BUG", "没有设备，取消弹窗");
        // Closes both the scan dialog and the loading state, passing false to hideLoading.
        dismissProgress();
        hideLoading(false);
    }

    /**
     * Each branch matches one id from getEventNames. params is the device address for connection
     * and change events, and the scan result for "com.scan.success".
     */
    @Override
    public void onBleEvent(String eventId, Object params) {
        if ("com.servicediscovered" == eventId) {

            // Finishing service discovery counts as the successful end of a connect: the row is
            // redrawn and loading is hidden with true.
            refreshDevice((String) params, true);
        } else if ("com.servicediscoverfail" == eventId) {

            hideLoading(false);

        } else if ("com.disconnected" == eventId
                || "com.connecterror" == eventId) {

            refreshDevice((String) params, false);

        } else if ("com.scan.success" == eventId) {

            // Only the first success in a scan is forwarded. The list travels as a what 1 message,
            // so the presenter handles it on the handler's looper after this call returns, not
            // inside it.
            if (!scanning) {
                scanning = true;

                Message message = Message.obtain();
                message.obj = params;
                message.what = 1;
                scanResultHandler.sendMessage(message);
            }

        } else if ("com.device.changed" == eventId) {

            String address = (String) params;
            // A state change redraws the matching rows but leaves the loading state as it is.
            updateDeviceItem(address);

        } else if ("com.scan.nodevice" == eventId) {

            DebugLog.logError("TEST_BUG", "SCAN_NODEVICE" );
            // Besides the long toast, both dialogs are closed, the same as in showEmptyState.
            Toast.makeText(this, AppContextUtil.getStringRes(R.string.scan_nodevice), Toast.LENGTH_LONG).show();
            dismissProgress();
            hideLoading(false);
        } else if ("com.device_connected" == eventId) {
            // Only hides loading; the row is not redrawn here.
            hideLoading(false);
        } else if ("com.scan.hasdevice_notconnect" == eventId) {
            DebugLog.logError("TEST_BUG", "SCAN_HASDEVICE_NOTCONNECT" );
            dismissProgress();
            hideLoading(false);
        } else if ("com.scan.cancel_scan" == eventId) {
            DebugLog.logError("TEST_BUG", "CANCEL_SCAN" );
            // Only the scan dialog is closed; the loading state is left unchanged.
            dismissProgress();
        }
    }

    @Override
    public String[] getEventNames() {
        // These are the ids that onBleEvent tests for; the javadoc there gives the params each one
        // carries.
        return new String[]{
                "com.connected",
                "com.disconnected",
                "com.connecterror",
                "com.scan.success",
                "com.scan.nodevice",
                "com.scan.hasdevice_notconnect",
                "com.scan.cancel_scan",
                "com.device.changed",
                "com.servicediscovered",
                "com.servicediscoverfail",
                "com.device_connected"
        };
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is diverted; every other key goes to the base handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return handleBackKey(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 处理回退事件
     */
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        // lastBackTime starts at 0, so the first press always shows the hint. Presses at 0 and
        // 1500 ms exit the app. Presses at 0 and 2500 ms only show the hint a second time and
        // restamp the time.
        if (System.currentTimeMillis() - lastBackTime > 2000) {
            showToastResId(R.string.goto_exit);
            lastBackTime = System.currentTimeMillis();
            return true;
        }
        // On the exiting press, the service releases its connections before the app exits and the
        // key is passed on.
        if (BaseService.obtain(this) != null) {
            BaseService.obtain(this).releaseAll();
        }
        MyApp.getInstance().exitApp();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Wall-clock time of the last back press that showed the exit hint.
     */
    private long lastBackTime;
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "***onDestroy***");
        // Finishing this screen also releases the service and exits the app, the same as the
        // double back press. A configuration change, the system reclaiming the screen, or a copy
        // that finished in onCreate because the list was brought to the front does not.
        if (!isFinishing() || (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            return;
        }
        if (BaseService.obtain(this) != null) {
            BaseService.obtain(this).releaseAll();
        }
        MyApp.getInstance().exitApp();
    }

    @Override
    public void onMapClick(MyDevice device) {

        // Only a connected tag opens the find screen. Any other state, or no service yet, opens
        // the map of where it was lost.
        if (BaseService.obtain(this) != null && BaseService.obtain(this).getConnectionState(device.getAddress()) == BluetoothProfile.STATE_CONNECTED) {
            // The name goes into the shared static before the find screen opens.
            MyApp.currentDeviceName = device.getName();
            DeviceNavigator.openFind(DeviceActivity.this, device.getAddress());
        } else {
            DeviceNavigator.openMap(DeviceActivity.this, false, device.getAddress());
        }

    }

    @Override
    public void onConnectClick(MyDevice device) {

        // A connected device asks for confirmation before disconnecting. Any other state connects
        // with true as the second argument, where history and scan connects pass false.
        if (BaseService.obtain(this) != null) {

            if (BaseService.obtain(this).getConnectionState(device.getAddress()) == BluetoothProfile.STATE_CONNECTED) {
                //如果此设备已经是连接状态，那么则点击后让设备断开

                ConnectionDialogs.getInstance().showDisconnectConfirm(this, device.getAddress());

            } else {    //其他的非连接状态就是走连接操作

                if (!BluetoothHelper.getInstance().isEnabled()) {
                    ToastUtil.show(R.string.turn_bluetooth_first);
                } else {
                    // Loading is shown before the connect call; later service events such as
                    // com.servicediscovered or com.connecterror hide it.
                    showLoading();
                    BaseService.obtain(this).connectDevice(device, true);
                }
            }

        } else {

            // With no service, the return value is ignored and the tap does nothing further.
            BaseService.obtain(this);
        }

    }


}
