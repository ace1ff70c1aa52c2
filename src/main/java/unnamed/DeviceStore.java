/*
 * Wraps greenDAO access to the MY_DEVICE table: every lookup goes through getDevice, which queries
 * the ADDRESS column, and every setter reads the row, changes fields and writes it back with
 * insertOrReplace. A MAC that is not stored makes the getters return null or false and the setters
 * do nothing. The DAO is opened lazily on the application context from AppContextUtil.
 */
package unnamed;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.xx.blelibrary.gen.MyDeviceDao;
import com.xx.blelibrary.model.MyDevice;

import java.util.List;

/**
 * The stored tags, one MyDevice row each, keyed by MAC address.
 */
public class DeviceStore {

    private static final String DB_NAME = "device.db";
    private static MyDeviceDao dao;
    private static Context openedWith;

    /**
     * Opened once on the app context, and again only if the app context is another one.
     */
    private static synchronized MyDeviceDao dao() {
        Context context = AppContextUtil.getAppContext();
        // Contexts are compared by identity; a different app context opens a new helper and
        // session on the same file.
        if (dao == null || openedWith != context) {
            DeviceDaoMaster.DeviceOpenHelper helper = new DeviceDaoMaster.DeviceOpenHelper(context, DB_NAME, null);
            dao = new DeviceDaoMaster(helper.getWritableDb()).createSession().getMyDeviceDao();
            openedWith = context;
        }
        return dao;
    }

    public static MyDevice getDevice(String mac) {
        // ADDRESS is not unique, so if two rows share a MAC only the first one the query returns
        // is seen here.
        List<MyDevice> rows = dao().queryBuilder().where(MyDeviceDao.Properties.Address.eq(mac)).limit(1).list();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static List<MyDevice> getHistoryDevices() {
        return dao().loadAll();
    }

    public static boolean containsDevice(String mac) {
        // hasConnectRecord and needLocate below answer the same way: true for any stored tag.
        return getDevice(mac) != null;
    }

    public static boolean hasConnectRecord(String mac) {
        return containsDevice(mac);
    }

    public static boolean needLocate(String mac) {
        return containsDevice(mac);
    }

    /**
     * Inserts a new tag, or writes back one read from here.
     */
    public static void saveDevice(MyDevice device) {
        // A device with a null id is inserted and gets its new id; one with an id replaces that
        // row.
        dao().insertOrReplace(device);
    }

    public static void deleteDevice(String mac) {
        // Unlike getDevice, this deletes every row with the MAC, in one transaction.
        dao().deleteInTx(dao().queryBuilder().where(MyDeviceDao.Properties.Address.eq(mac)).list());
    }

    public static String getDeviceName(String mac) {
        MyDevice device = getDevice(mac);
        return device == null ? null : device.getName();
    }

    /**
     * "0" far alarm, "2" near alarm, "1" off; null for a tag not stored.
     */
    public static String getAlarmMode(String mac) {
        MyDevice device = getDevice(mac);
        return device == null ? null : device.getIsAralm();
    }

    public static boolean isConnected(String mac) {
        MyDevice device = getDevice(mac);
        // The null check stops unboxing a missing state; STATE_CONNECTED is 2 and
        // STATE_DISCONNECTED is 0.
        return device != null && device.getConnectState() != null
                && device.getConnectState() == BluetoothProfile.STATE_CONNECTED;
    }

    public static void setConnectState(String mac, int state) {
        MyDevice device = getDevice(mac);
        if (device != null) {
            device.setConnectState((long) state);
            saveDevice(device);
        }
    }

    public static void updateConnectState(String mac, boolean connected) {
        // Goes through setConnectState, so an unknown MAC is ignored here too.
        setConnectState(mac, connected ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED);
    }

    /**
     * Records whether the last disconnect was the system's (true) rather than the user's.
     */
    public static void setUserDisconnect(String mac, boolean bySystem) {
        MyDevice device = getDevice(mac);
        if (device != null) {
            device.setIsDisConnectedBySystem(bySystem);
            saveDevice(device);
        }
    }

    public static boolean isConnectFailed(String mac) {
        MyDevice device = getDevice(mac);
        // True for a stored tag whose last recorded disconnect was the system's.
        return device != null && device.getIsDisConnectedBySystem();
    }

    public static void saveDisconnectTime(String mac, String time) {
        MyDevice device = getDevice(mac);
        if (device != null) {
            device.setLost_time(time);
            saveDevice(device);
        }
    }

    public static void saveLocation(String mac, double latitude, double longitude, String address, boolean failed) {
        MyDevice device = getDevice(mac);
        if (device != null) {
            device.setLost_latitude(latitude);
            device.setLost_longitude(longitude);
            device.setLostAddress(address);
            // failed marks that the position could not be fixed; the coordinates are still stored
            // as given.
            device.setIsPositionFailed(failed);
            saveDevice(device);
        }
    }
}
