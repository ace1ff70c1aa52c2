/*
 * Splits four scan-related local broadcasts into four listener callbacks: devices found, no
 * device, scan cancelled and a device present but not connected. The action is compared with each
 * name in turn rather than in an else chain. One intent has one action, so at most one callback
 * runs.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

/*
  监听扫描结果
 */
public class ScanResultReceiver {
    private ScanListener listener;
    private Context context;


    public interface ScanListener {
        void onDevicesFound(ArrayList<BluetoothDevice> deviceList);

        void onNoDevice();

        void onScanCancelled();

        void onHasDeviceNotConnected();
    }

    public void register(Context context, ScanListener listener) {
        this.context = context;
        this.listener = listener;

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xx.blelibrary.ACTION_FOUND");
        filter.addAction("com.xx.blelibrary.ACTION_NODEVICE");
        filter.addAction("com.xx.blelibrary.ACTION_CANCELSCAN");
        filter.addAction("com.xx.blelibrary.ACTION_HASDEVICE_NOTCONNECT");
        LocalBroadcastManager.getInstance(this.context).registerReceiver(scanResultReceiver, filter);
    }

    private BroadcastReceiver scanResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener == null) {
                return;
            }
            String action = intent.getAction();
            if (action.equals("com.xx.blelibrary.ACTION_FOUND")) {
                // An empty list calls nothing. A missing extra gives null, and the size check then
                // throws.
                ArrayList<BluetoothDevice> devices = intent.getParcelableArrayListExtra("com.xx.blelibrary.EXTRA_DEVICE_LIST_FOUNT");
                if (devices.size() > 0) {
                    listener.onDevicesFound(devices);
                }
            }
            if (action.equals("com.xx.blelibrary.ACTION_NODEVICE")) {
                listener.onNoDevice();
            }
            if (action.equals("com.xx.blelibrary.ACTION_CANCELSCAN")) {
                listener.onScanCancelled();
            }
            if (action.equals("com.xx.blelibrary.ACTION_HASDEVICE_NOTCONNECT")) {
                listener.onHasDeviceNotConnected();
            }
        }
    };
}
