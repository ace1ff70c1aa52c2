/*
 * Passes the device address from a photo-trigger local broadcast to one listener. register saves
 * the context and listener, and unregister relies on that saved context, so unregister belongs
 * after register.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/*
 *接收拍照
 */
public class TakePhotoReceiver {
    public interface TakePhotoListener {
        void onTakePhoto(String address);
    }

    private Context context;
    private TakePhotoListener listener;

    public void register(Context context, TakePhotoListener listener) {
        this.context = context;
        this.listener = listener;

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xx.blelibrary.ACTION_TAKEPHOTO");
        LocalBroadcastManager.getInstance(this.context).registerReceiver(takePhotoReceiver, filter);
    }

    private BroadcastReceiver takePhotoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener == null) {
                return;
            }
            if (intent.getAction().equals("com.xx.blelibrary.ACTION_TAKEPHOTO")) {
                // A missing MAC extra reaches the listener as a null address.
                String address = intent.getStringExtra("com.xx.blelibrary.EXTRA_MAC");
                listener.onTakePhoto(address);
            }
        }
    };

    public void unregister() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(takePhotoReceiver);
    }
}
