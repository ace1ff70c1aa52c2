/*
 * Wraps a local broadcast receiver for the device-change action: register stores the listener and
 * subscribes through LocalBroadcastManager, and each broadcast then passes its "mac" extra to
 * onMacChanged. Only broadcasts sent within this app's process arrive, since the local manager
 * does not cross processes.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/*
  设备信息变化
 */
public class DeviceChangeReceiver {
    private DeviceChangeListener listener;
    private Context context;

    public interface DeviceChangeListener {
        void onMacChanged(String address);
    }

    public void register(Context context, DeviceChangeListener listener) {
        this.context = context;
        this.listener = listener;

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xx.blelibrary.ACTION_DEVICE_CHANGE");
        // Sent locally by BaseBleActivity.sendDeviceChangeBroadcast with the MAC under "mac".
        LocalBroadcastManager.getInstance(this.context).registerReceiver(deviceChangeReceiver, filter);
    }

    private BroadcastReceiver deviceChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that finds no listener is dropped.
            if (listener == null) {
                return;
            }
            // A broadcast without the extra passes null.
            listener.onMacChanged(intent.getStringExtra("mac"));
        }
    };
}
