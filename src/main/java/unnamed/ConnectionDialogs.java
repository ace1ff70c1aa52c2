/*
 * Lazily creates one shared instance that shows a confirm dialog for disconnecting a tag: the
 * tag's stored name is the title, and on confirm the MAC the listener receives goes to
 * BaseService.disconnectByUser.
 */
package unnamed;

import android.app.Activity;

import com.welmera.smalllovely2.R;
import com.xx.blelibrary.BaseService;

public class ConnectionDialogs {

    private static ConnectionDialogs instance;

    public static synchronized ConnectionDialogs getInstance() {
        if (instance == null) {
            instance = new ConnectionDialogs();
        }
        return instance;
    }

    /**
     * Asks before disconnecting a connected tag; confirming disconnects it as the user's choice,
     * so it is not reconnected.
     */
    public void showDisconnectConfirm(final Activity activity, String mac) {
        MessageDialog dialog = new MessageDialog(activity, new MessageDialog.OnConfirmListener() {
            @Override
            public void onConfirm(String mac) {
                BaseService.obtain(activity).disconnectByUser(mac);
            }
        });
        // For a tag not in the store getDeviceName gives null, so the title is null.
        dialog.setTitle(DeviceStore.getDeviceName(mac));
        dialog.setMessage(activity.getString(R.string.disconnect_tip));
        dialog.setResult(mac);
        dialog.show();
    }
}
