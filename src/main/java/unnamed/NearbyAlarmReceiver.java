/*
 * Maps the start and stop alarm local broadcasts to one listener. Start passes the device name and
 * address; stop passes only the address. The receiver is registered through LocalBroadcastManager
 * with the context given to register.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/*
  设备震动/停止震动
 */
public class NearbyAlarmReceiver {
    public interface NearbyAlarmListener {
        void onNearbyAlarm(String name, String address);

        void onStopNearbyAlarm(String address);
    }

    private NearbyAlarmListener listener;
    private Context context;

    public void register(Context context, NearbyAlarmListener listener) {
        this.context = context;
        this.listener = listener;

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xx.blelibrary.ACTION_NEARBYARALM");
        filter.addAction("com.xx.blelibrary.ACTION_STOPNEARBYARALM");
        LocalBroadcastManager.getInstance(this.context).registerReceiver(nearbyAlarmReceiver, filter);
    }

    private BroadcastReceiver nearbyAlarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener == null) {
                return;
            }
            // Every action other than the start action is taken as stop, because the filter admits
            // only those two.
            if (intent.getAction().equals("com.xx.blelibrary.ACTION_NEARBYARALM")) {
                String name = intent.getStringExtra("com.xx.blelibrary.EXTRA_NAME");
                String address = intent.getStringExtra("com.xx.blelibrary.EXTRA_MAC");
                listener.onNearbyAlarm(name, address);
            } else {
                String address = intent.getStringExtra("com.xx.blelibrary.EXTRA_MAC");
                listener.onStopNearbyAlarm(address);
            }
        }
    };
}
