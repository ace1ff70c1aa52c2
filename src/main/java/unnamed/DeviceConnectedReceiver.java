/*
 * Passes a single local broadcast, which carries a device address, to one listener's
 * onDeviceConnected. register saves the context and listener, then subscribes through
 * LocalBroadcastManager. A null listener turns every delivery into a no-op, and no unregister is
 * offered here.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/*
  检测是否有设备连接
 */
public class DeviceConnectedReceiver {
    private DeviceConnectedListener listener;
    private Context context;

    public interface DeviceConnectedListener {
        void onDeviceConnected(String address);
    }

    public void register(Context context, DeviceConnectedListener listener) {
        this.context = context;
        this.listener = listener;

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xx.blelibrary.ACTION_DEVICEISCONNECTED");
        LocalBroadcastManager.getInstance(this.context).registerReceiver(deviceConnectedReceiver, filter);
    }

    private BroadcastReceiver deviceConnectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener == null) {
                return;
            }
            if (intent.getAction().equals("com.xx.blelibrary.ACTION_DEVICEISCONNECTED")) {
                // If the sender left out the MAC extra, getStringExtra returns null, and that null
                // goes to the listener unchanged.
                String address = intent.getStringExtra("com.xx.blelibrary.EXTRA_MAC");
                listener.onDeviceConnected(address);
            }
        }
    };
}
