/*
 * Tells one listener to stop ringing for a device address when the matching local broadcast
 * arrives. register saves the context and listener, and unregister relies on that saved context,
 * so unregister belongs after register.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 主动停止响铃
 */
public class StopCallReceiver {
    public interface StopCallListener {
        void onStopCallDevice(String address);
    }

    private Context context;
    private StopCallListener listener;

    public void register(Context context, StopCallListener listener) {
        this.context = context;
        this.listener = listener;

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xx.blelibrary.ACTION_STOPCALLDEVICE");
        LocalBroadcastManager.getInstance(this.context).registerReceiver(stopCallReceiver, filter);
    }

    private BroadcastReceiver stopCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener == null) {
                return;
            }
            if (intent.getAction().equals("com.xx.blelibrary.ACTION_STOPCALLDEVICE")) {
                // A missing MAC extra reaches the listener as a null address.
                String address = intent.getStringExtra("com.xx.blelibrary.EXTRA_MAC");
                listener.onStopCallDevice(address);
            }
        }
    };

    public void unregister() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(stopCallReceiver);
    }
}
