/*
 * Forwards the system's adapter on/off broadcasts to one listener. The listener is set by register
 * and removed by unregister, and unregister relies on the context that register saved. Any state
 * other than STATE_ON, including the turning-on and turning-off steps, is reported as off.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/*
  监听蓝牙开关状态
 */
public class BluetoothStateReceiver {
    private BluetoothStateListener listener;
    private Context context;
    public BluetoothStateReceiver() {
    }

    public interface BluetoothStateListener
    {
        void onBluetoothOn();
        void onBluetoothOff();
    }

    private BroadcastReceiver stateReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(listener==null) return;
            // A broadcast without the state extra defaults to STATE_OFF, so it also reaches
            // onBluetoothOff.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            if (state == BluetoothAdapter.STATE_ON ) {
                listener.onBluetoothOn();
            }else {
                listener.onBluetoothOff();
            }
        }
    };

    public void register(Context context, BluetoothStateListener listener)
    {
        this.listener = listener;
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registers on the real Context, not through LocalBroadcastManager, because the system
        // sends this broadcast.
        this.context.registerReceiver(stateReceiver, filter);
    }

    public void unregister()
    {
        context.unregisterReceiver(stateReceiver);
    }
}
