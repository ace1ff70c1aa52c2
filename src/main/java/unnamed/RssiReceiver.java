/*
 * Forwards RSSI readings from a local broadcast to one listener. unregister relies on the context
 * saved by register, so it belongs after register.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/*
  *获得连接rssi
 */

public class RssiReceiver {
    private RssiListener listener;
    private Context context;

    public interface RssiListener {
        void onRssiRead(int rssi);
    }

    public void register(Context context, RssiListener listener) {
        this.context = context;
        this.listener = listener;

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xx.blelibrary.ACTION_READ_RSSI");
        LocalBroadcastManager.getInstance(this.context).registerReceiver(rssiReceiver, filter);
    }

    private BroadcastReceiver rssiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener == null) {
                return;
            }
            if (intent.getAction().equals("com.xx.blelibrary.ACTION_READ_RSSI")) {
                // A broadcast without the RSSI extra reports -50 instead of failing.
                int rssi = intent.getIntExtra("com.xx.blelibrary.EXTRA_RSSI", -50);
                listener.onRssiRead(rssi);
            }
        }
    };

    public void unregister() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(rssiReceiver);
    }
}
