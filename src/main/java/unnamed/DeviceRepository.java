/*
 * Reads and updates stored MyDevice records through DeviceStore and reports results through
 * callbacks. loadHistoryDevices answers at once, with either the stored list or onNoHistory.
 * handleScanResult saves at most one unknown scanned device per call, reloads the stored list and
 * delivers it 300 ms later on a Handler, choosing onNewDeviceFound when a device was just added.
 * The static helpers look up a record by MAC and rewrite its icon URL or alarm type.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.xx.blelibrary.model.MyDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备数据仓库：处理本地数据库中的历史设备与扫描结果
 */
public class DeviceRepository {

    public static final String TAG = "hi";
    private Handler handler = new Handler();

    // 加载历史设备
    public void loadHistoryDevices(Context context, HistoryCallback callback) {
        List<MyDevice> list = DeviceStore.getHistoryDevices();
        // Exactly one of the two callbacks runs, on the caller's thread, before this method
        // returns.
        if (list.size() > 0) {
            DebugLog.logError(DeviceRepository.TAG, "disconnected_mac=>"+0);
            callback.onHistoryLoaded(list);
        } else {
            callback.onNoHistory();
            DebugLog.logError(DeviceRepository.TAG, "disconnected_mac=="+0);

        }
    }

    // 处理扫描结果
    public void handleScanResult(Context context, ArrayList<BluetoothDevice> devices , ScanCallback callback) {
        for (int i = 0; i < devices.size(); i++) {
            DebugLog.logError("TEST_BUG","搜索返回的设备" + devices.get(i).getAddress());
        }

        //假设找到的新设备不在数据库中,true标识,这个是新设备,则返回true,找到的device是返回的新设备
        boolean newFind = false;
        MyDevice newDevice = null;

        for (int i = 0; i <  devices.size(); i++) {
            // Membership is checked by address, so a device already stored under that MAC is not
            // saved again here.
            boolean isContain = DeviceStore.containsDevice(devices.get(i).getAddress());
            if (isContain) {
                DebugLog.logError("TEST_BUG", "搜索返回,查询数据库,包含这个设备" + devices.get(i).getAddress());
            } else {
                DebugLog.logError("TEST_BUG" , "搜索返回,查询数据库,不包含这个设备,添加到数据库" + devices.get(i).getAddress());
                newFind = true;
                // A new record gets fixed defaults: alarm flag "1", the "icon" URL, the first-use
                // flag set, lost time "0" and a zero lost position with an empty address.
                MyDevice mydevice = new MyDevice();
                mydevice.setAddress(devices.get(i).getAddress());
                mydevice.setName(devices.get(i).getName());
                mydevice.setIsAralm("1");
                mydevice.setUrl("icon");
                mydevice.setIsFirst(true);
                mydevice.setConnectState(0L);
                mydevice.setLost_time("0");
                mydevice.setLost_latitude(0.0);
                mydevice.setLost_longitude(0.0);
                mydevice.setLostAddress("");
                mydevice.setIsPositionFailed(false);
                newDevice = mydevice;
                DeviceStore.saveDevice(mydevice);
                DebugLog.logError("TEST_BUG","直接break了,解决逻辑上的问题");
                // Stops at the first unknown device. If unknown devices A and B come back in one
                // scan, only A is saved and reported, and B stays unstored until it appears in a
                // later scan.
                break;
            }
        }

        // Reloaded after the save, so the list handed to the callback already holds any device
        // just added.
        List<MyDevice> list = DeviceStore.getHistoryDevices();

        for (int i = 0; i < list.size(); i++) {
            DebugLog.logError("TEST_BUG","查询到的历史设备" + list.get(i).getAddress());
        }

        // When the stored list is empty, neither callback runs, so the caller gets no answer for
        // this scan.
        if (list.size() > 0) {
            final List<MyDevice> finalList = list;
            final boolean isAdded = newFind;
            final MyDevice finalNewDevice = newDevice;
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one; the callback then runs on that thread after 300 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // isAdded is true only when the loop set newDevice, so finalNewDevice is
                    // non-null in this branch.
                    if (isAdded) {
                        callback.onNewDeviceFound(finalList, isAdded, finalNewDevice);
                    } else {
                        callback.onDevicesFound(finalList, isAdded);
                    }
                }
            }, 300);
        }
    }

    public static MyDevice getDevice(String mac) {
        return DeviceStore.getDevice(mac);
    }

    /**
     * An unknown MAC is ignored with no error; otherwise the record is updated and saved back
     * whole.
     */
    public static void saveImageUrl(String mac, String url) {
        MyDevice device = DeviceStore.getDevice(mac);
        if (device != null) {
            device.setUrl(url);
            DeviceStore.saveDevice(device);
        }
    }

    /**
     * "0" far alarm, "2" near alarm, "1" off.
     */
    public static void saveAlarmType(String mac, String type) {
        // Follows the same pattern as saveImageUrl and does nothing when no record has this MAC.
        MyDevice device = DeviceStore.getDevice(mac);
        if (device != null) {
            device.setIsAralm(type);
            DeviceStore.saveDevice(device);
        }
    }

    // 回调接口
    interface HistoryCallback {
        void onHistoryLoaded(List<MyDevice> devices);
        void onNoHistory();
    }

    interface ScanCallback {
        void onDevicesFound(List<MyDevice> devices, boolean isNewDevice);
        void onNewDeviceFound(List<MyDevice> devices, boolean isNewDevice, MyDevice device);
    }

}
