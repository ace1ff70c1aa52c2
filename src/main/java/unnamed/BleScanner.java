/*
 * Runs a batched, low-latency BLE scan through the scanner compat library, filters the results,
 * and announces them through a listener and local broadcasts. startScan checks location permission
 * on Android 6.0 and later, BLE support and the adapter state, resets the per-scan caches and arms
 * a 12 s timeout. Each batch delivered to onBatchScanResults adds newly accepted devices and
 * broadcasts the whole list found so far. If the timeout fires while scanning is still true, the
 * scan stops, and a no-device broadcast is sent unless some found device is new to DeviceStore.
 * stopScan ends a scan early and broadcasts a cancel.
 */
package unnamed;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class BleScanner extends ScanCallback {

    private static final String TAG = "nc";
    /**
     * getInstance creates this once, from the application context. Later calls return it unchanged
     * and ignore their context and listener, and the public constructor builds separate instances
     * that never reach this field.
     */
    private static BleScanner instance;
    private Context context;
    private DeviceFoundListener callback;

    public interface DeviceFoundListener {
        void onDeviceFound(BluetoothDevice device, Context context);
    }

    private BleScanner() {
    }

    public BleScanner(Context context, DeviceFoundListener callback) {
        this.context = context;
        this.callback = callback;
    }

    public static BleScanner getInstance(Context context, DeviceFoundListener callback) {
        if (instance == null) {
            synchronized (BleScanner.class) {
                if (instance == null) {
                    instance = new BleScanner(context.getApplicationContext(), callback);
                }
            }
        }
        return instance;
    }

    /**
     * Passed with each scan record to ProductInfo.isValidAdvertisement; every startScan call
     * replaces it.
     */
    private String filterName;
    /**
     * The ordered, cumulative list sent with each ACTION_FOUND and checked by onScanTimeout;
     * devicesByAddress is the lookup used to reject repeats.
     */
    ArrayList<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>(); // 不过滤掉已绑定的设备，只过滤掉重复设备
    private Map<String, BluetoothDevice> devicesByAddress = new HashMap<String, BluetoothDevice>();

    // 扫描超时机制 12s
    private Handler handler = new Handler();
    /**
     * Read by the timeout runnable; stopScan clears it, which turns a pending timeout into a
     * no-op.
     */
    public boolean scanning = false;
    private Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            if (scanning) {
                onScanTimeout();
            }
        }
    };

    private void setFilterName(String filterName){
        this.filterName = filterName;
    }

    public boolean startScan(String filterName) {
        // The filter is stored before any check, so a call that returns false still replaces it.
        // Both coarse and fine location permission must be granted; if either is missing, it
        // returns false without requesting anything.
        setFilterName(filterName);
        // android 6.0后需要定位权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            DebugLog.logError(TAG, "request permission:" + Manifest.permission_group.LOCATION);
            return false;
        }
        // 设备是否支持BLE
        boolean hasBLE = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        if (!hasBLE) {
            return false;
        }
        // 判断蓝牙是否已打开
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean enabled = adapter != null && adapter.isEnabled();
        if (!enabled) {
            return false;
        }
        // 如果正在搜索，先停止
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        // Cleared before the scan restarts, so devices accepted in the previous scan are accepted
        // again.
        devicesByAddress.clear(); // 清空缓存
        BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        // A 1000 ms report delay makes the scanner deliver results in batches about once a second
        // to onBatchScanResults; onScanResult adds nothing.
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(1000L)
                .setUseHardwareBatchingIfSupported(false)
                .build();
        // An active scan is stopped first, which also broadcasts ACTION_CANCELSCAN before the new
        // scan starts.
        if (scanning) {
            stopScan();
        }
        foundDevices.clear();
        // Null filters mean every advertisement is reported; all filtering happens in
        // onBatchScanResults.
        scanner.startScan(null, settings, this);
        this.scanning = true;
        // After 12000 ms onScanTimeout runs, but only if scanning is still true. An earlier scan's
        // timeout is dropped, so it cannot end this one.
        handler.removeCallbacks(scanTimeout);
        handler.postDelayed(scanTimeout, 12000L);
        return true;
    }

    /**
     * Stops the scan and sends ACTION_NODEVICE when nothing was found or every found device is
     * already known to DeviceStore. When at least one new device was found, nothing more is
     * sent.
     */
    private void onScanTimeout() {
        final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        scanner.stopScan(this);
        this.scanning = false;
        if (foundDevices.size() <= 0) {// 没有一个搜到的设备
            DebugLog.logError("TEST_BUG", "搜索设备超时 == ACTION_NODEVICE");
            final Intent intent = new Intent("com.xx.blelibrary.ACTION_NODEVICE");
            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
            return;
        }
        // 判断搜到的设备是否有新设备
        boolean isHaveNewDeviceFlag = false;
        for (int i = 0; i < foundDevices.size(); i++) {
            BluetoothDevice device = foundDevices.get(i);
            if (!DeviceStore.containsDevice(device.getAddress())) {// 遇到新设备了(不管信号强度)
                isHaveNewDeviceFlag = true;
            }
        }
        if (!isHaveNewDeviceFlag) {// 所有搜到的设备都是旧设备，报没有新设备
            DebugLog.logError("TEST_BUG", "搜索设备超时 有老设备但没有新设备 == ACTION_NODEVICE");
            final Intent intent = new Intent("com.xx.blelibrary.ACTION_NODEVICE");
            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
            return;
        }
    }

    public void stopScan() {
        final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        scanner.stopScan(this);
        this.scanning = false;
        final Intent intent = new Intent("com.xx.blelibrary.ACTION_CANCELSCAN");
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        // A null batch is treated as empty, so ACTION_FOUND still goes out with the list found so
        // far.
        if (results == null) {
            results = new ArrayList<>();
        }
        DebugLog.logError(TAG, "onBatchScanResults size = " + results.size());
        List<ScanResult> newList = new ArrayList<>();
        for (int i = 0; i < results.size(); i++) {
            ScanResult result = results.get(i);
            BluetoothDevice device = result.getDevice();
            // 有时候拿到的设备的蓝牙名称是null
            String name = device.getName();
            DebugLog.logError(TAG, "devicename 1 = " + name);
            // A result is dropped if its address was already accepted, its RSSI is below -70,
            // the name is null, or the advertisement fails the filter for filterName.
            if (devicesByAddress.get(device.getAddress()) != null
                    || result.getRssi() < -70   // 信号强度过滤
                    || name == null
                    || !ProductInfo.isValidAdvertisement(result.getScanRecord().getBytes(), filterName))
            {
                continue;
            }
            DebugLog.logError(TAG, "devicename 2 = " + name);
            // Recording the address here means a device is accepted at most once per scan, even
            // across batches, and the listener fires once per accepted device. The RSSI test is
            // strict: a result at -71 is skipped, while one at -70 passes.
            devicesByAddress.put(device.getAddress(), device);
            newList.add(result);
            foundDevices.add(device);
            callback.onDeviceFound(device, context);
        }
        // Sent after every batch, even when nothing new was accepted, and it carries the
        // cumulative foundDevices rather than only this batch.
        final Intent intent = new Intent("com.xx.blelibrary.ACTION_FOUND");
        intent.putParcelableArrayListExtra("com.xx.blelibrary.EXTRA_DEVICE_LIST_FOUNT", foundDevices);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);

        super.onBatchScanResults(results);
    }

    @Override
    public void onScanFailed(int errorCode) {
        // Only delegates. scanning stays true, so the pending timeout still stops the scan and
        // broadcasts ACTION_NODEVICE if nothing was found.
        super.onScanFailed(errorCode);
    }
}
