/*
 * Turns two local broadcasts, a start and a cancel, into calls on one listener. The start call
 * carries the device name and address; the cancel carries only the address. register saves the
 * context and listener before subscribing, and a null listener makes every broadcast a no-op.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/*
  开始寻找手机/停止寻找手机
 */
public class CallPhoneReceiver {
    private CallPhoneListener listener;
    private Context context;

    public interface CallPhoneListener {
        void onCallPhone(String name, String address);
        void onCancelCallPhone(String address);
    }

    public void register(Context context, CallPhoneListener listener) {
        this.context = context;
        this.listener = listener;

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xx.blelibrary.ACTION_CALLPHONE");
        filter.addAction("com.xx.blelibrary.ACTION_CANCELCALLPHONE");
        // LocalBroadcastManager delivers only broadcasts sent through it inside this app process,
        // so system or other-app broadcasts never arrive here.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(callPhoneReceiver, filter);
    }

    private BroadcastReceiver callPhoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener == null) {
                return;
            }
            // Every action other than the call action is treated as a cancel. Because the filter
            // admits only two actions, that is always the cancel broadcast.
            if (intent.getAction().equals("com.xx.blelibrary.ACTION_CALLPHONE")) {
                String name = intent.getStringExtra("com.xx.blelibrary.EXTRA_NAME");
                String address = intent.getStringExtra("com.xx.blelibrary.EXTRA_MAC");
                listener.onCallPhone(name, address);
            } else {
                //call already stop
                String address = intent.getStringExtra("com.xx.blelibrary.EXTRA_MAC");
                listener.onCancelCallPhone(address);
            }
        }
    };
}
