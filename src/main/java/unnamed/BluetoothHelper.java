/*
 * Wraps the default BluetoothAdapter for support and enabled checks and for device lookup by
 * address, and uses reflection to reach hidden BluetoothGatt members. isEnabled checks isSupported
 * first, so a phone without an adapter reports false instead of failing. Both reflective helpers
 * catch every exception and only log it, so callers never see an exception from them.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BluetoothHelper {

    private BluetoothHelper() {
    }

    private static BluetoothHelper instance;

    /**
     * Creates the single instance lazily and takes the lock only while the field is still null.
     */
    public static BluetoothHelper getInstance() {
        if (instance == null) {
            synchronized (BluetoothHelper.class) {
                if (instance == null) {
                    instance = new BluetoothHelper();
                }
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        if (!isSupported()) return false;
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    public boolean isSupported() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * Returns null for a null address; any other address goes straight to the default adapter.
     */
    public static BluetoothDevice getRemoteDevice(String address) {
        if(address == null){
            return null;
        }
        return  BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    /**
     * 清除系统缓存
     */
    public static boolean refreshGatt(BluetoothGatt gatt){
        boolean isSuccess = false;
        try {
            // Looks up a public no-argument method named refresh at runtime. If it is absent,
            // getMethod throws instead of returning null, and the catch makes the result false.
            Method localMethod = gatt.getClass().getMethod("refresh");
            if (localMethod != null) {
                isSuccess = (Boolean) localMethod.invoke(gatt);
                return isSuccess;
            }
        }catch (Exception e){
            Log.e("refreshServices()", "An exception occured while refreshing device");
        }
        return isSuccess;
    }

    /**
     * 通过反射清除 mDeviceBusy 标志
     */
    public static void clearDeviceBusy(BluetoothGatt gatt){
        if(gatt != null){
            try{
                Class<? extends BluetoothGatt> clazz = gatt.getClass();
                // getDeclaredField searches only the runtime class itself, not its superclasses,
                // so the field must be declared there.
                Field mDeviceBusy = clazz.getDeclaredField("mDeviceBusy");
                if(mDeviceBusy != null){
                    mDeviceBusy.setAccessible(true);
                    Boolean value = (Boolean) mDeviceBusy.get(gatt);
                    // Writes back only a true flag; a false flag is left as it is.
                    if(value){
                        mDeviceBusy.set(gatt, false);
                    }
                }
            }catch (Exception e){
                Log.e("parserGatt()", e.getMessage());
            }
        }
    }

}
