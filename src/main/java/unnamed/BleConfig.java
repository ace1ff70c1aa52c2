/*
 * Stores per-device flags in a private SharedPreferences file, reached through a lazily created
 * shared instance. Each key is a fixed prefix joined to a device address, so each address has its
 * own flag.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class BleConfig {
    /**
     * These fields are static, so constructing another BleConfig rebinds the preferences that
     * every instance uses.
     */
    private static SharedPreferences.Editor prefsEditor;
    private static SharedPreferences prefs;
    private static BleConfig instance;
    public static String configPathKey = "findme_ble_config_path";
    public static String discByUserKey = "findme_ble_disc_by_user";

    public BleConfig(Context context)
    {
        prefs = context.getSharedPreferences(configPathKey, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    public static BleConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (BleConfig.class) {
                if (instance == null) {
                    instance = new BleConfig(context);
                }
            }
        }
        return instance;
    }

    //用户断开连接
    public boolean isDiscByUser(String address)
    {
        // An address that was never written reads as true.
        return prefs.getBoolean(discByUserKey + address, true);
    }

    public void setDiscByUser(boolean value, String address) {
        // commit writes synchronously and returns only when the write has finished.
        prefsEditor.putBoolean(discByUserKey + address, value)
                .commit();
    }
}
