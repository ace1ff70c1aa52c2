/*
 * Decodes one local connection-change broadcast into five listener callbacks, chosen by an integer
 * state extra. Each callback gets the device address from the MAC extra. The two disconnect
 * callbacks also get a flag that says whether the user caused the disconnect.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/*
 监听设备连接状态
 */
public class ConnectStateReceiver {
    private ConnectStateListener listener;
    private Context context;

    public interface ConnectStateListener {
        void onDisconnected(String address, boolean byUser);

        void onConnected(String address);

        void onDisconnectedByError(String address, boolean byUser);

        void onConnecting(String address);

        void onDisconnecting(String address);
    }

    public void register(Context context, ConnectStateListener listener) {
        this.context = context;
        this.listener = listener;

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xx.blelibrary.ACTION_CONNECT_CHANGE");
        LocalBroadcastManager.getInstance(this.context).registerReceiver(connectStateReceiver, filter);
    }

    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener == null) {
                return;
            }
            if (intent.getAction().equals("com.xx.blelibrary.ACTION_CONNECT_CHANGE")) {
                // A missing state extra reads as 0 and goes to onDisconnected. The mapping is 2 to
                // onConnected, 0 to onDisconnected, 5 to onDisconnectedByError, 3 to onConnecting
                // and 4 to onDisconnecting; any other value, such as 1, calls nothing.
                int connectState = intent.getIntExtra("com.xx.blelibrary.EXTRA_STATE", 0);
                String address = intent.getStringExtra("com.xx.blelibrary.EXTRA_MAC");
                if (connectState == 2) {
                    listener.onConnected(address);
                } else if (connectState == 0) {
                    // A broadcast without the user flag counts as a user disconnect, because the
                    // default is true.
                    boolean byUser = intent.getBooleanExtra("com.xx.blelibrary.ACTION_DISCONNECTEDBYUSER", true);
                    listener.onDisconnected(address, byUser);
                } else if (connectState == 5) {
                    boolean byUser = intent.getBooleanExtra("com.xx.blelibrary.ACTION_DISCONNECTEDBYUSER", true);
                    listener.onDisconnectedByError(address, byUser);
                } else if (connectState == 3) {
                    listener.onConnecting(address);
                } else if (connectState == 4) {
                    listener.onDisconnecting(address);
                }
            }
        }
    };
}
