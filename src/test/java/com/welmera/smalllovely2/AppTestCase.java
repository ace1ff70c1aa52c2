/*
 * Shared groundwork for the Robolectric tests. resetProcessState runs after every test and sets
 * the app's static singletons and flags back through reflection. The other helpers play the phone
 * and the tag: a test stores a tag, connects it through BaseService, then drives it with
 * tagNotifies or a disconnection. waitUntil and drainWorker advance the main clock and the worker
 * queue, so posted and delayed work runs before assertions.
 */
package com.welmera.smalllovely2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.welmera.smalllovely2.base.MyApp;
import com.xx.blelibrary.Base;
import com.xx.blelibrary.BaseService;
import com.xx.blelibrary.model.MyDevice;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import unnamed.AlarmPlayer;
import unnamed.AsyncExecutor;
import unnamed.BleConfig;
import unnamed.BleUuids;
import unnamed.DeviceStore;
import unnamed.EventSubject;
import unnamed.MainThreadCallback;

/**
 * Base of the Robolectric tests: the app's singletons outlive a test in Robolectric's sandbox, so
 * each test leaves them as a fresh process would find them; plus the tag's side of a connection.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * The tag address used throughout the tests; it is also the key of the stored device and of
     * service.gattCallbacks.
     */
    protected static final String MAC = "C3:00:00:00:00:01";
    protected static final byte[] C3_ADVERTISEMENT = {0x02, 0x01, 0x06, 0x0A, (byte) 0xFF, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x19, 0x19};

    @After
    public void resetProcessState() throws Exception {
        AlarmPlayer.stop();
        setStatic("unnamed.AlarmPlayer", "instance", null);
        // Each static field is named by string, so a renamed field makes every test fail here with
        // NoSuchFieldException.
        setStatic("com.xx.blelibrary.BaseService", "instance", null);
        setStatic("unnamed.BleScanner", "instance", null);
        setStatic("unnamed.BleConfig", "instance", null);
        setStatic("unnamed.EventSubject", "mInstance", null);
        setStatic("unnamed.LocationHelper", "instance", null);
        setStatic("unnamed.ToastUtil", "toast", null);
        setStatic("unnamed.ToastUtil", "lastMessage", null);
        setStatic("android.support.v4.content.LocalBroadcastManager", "mInstance", null);
        // These flags go back to their start values rather than null: MyApp in the foreground and
        // click debouncing enabled.
        setStatic("com.welmera.smalllovely2.base.MyApp", "foreground", true);
        setStatic("butterknife.internal.DebouncingOnClickListener", "enabled", true);
        MyApp.isCallBlocked = false;
        Base.ActivityCollector.activities.clear();
    }

    /** A tap, and what it posts on the main looper. */
    protected static void click(View view) {
        // performClick runs the listener at once; idle then runs anything the listener posted to
        // the main looper.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks the field up on exactly the named class, so an inherited static field is not found;
     * setAccessible lets private fields be written.
     */
    protected static void setStatic(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected static Object getField(Object target, String field) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(target);
    }

    /**
     * Lets the app's clock run in 10 ms steps (5 s of the app's time at most), and its other
     * threads work (10 s at most), until the condition holds.
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Trace: the first 500 rounds each move the main clock 10 ms, 5 s in all, and the next 500
        // only run what is already due. Every round also sleeps 10 ms of real time, about 10 s for
        // all 1000, so other threads can make progress.
        for (int i = 0; i < 1000; i++) {
            if (i < 500) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        // Fails the test with this message when the condition still does not hold after the last
        // round.
        assertTrue("condition not reached", condition.call());
    }

    /** Lets the app's worker thread finish what was posted to it. */
    protected static void drainWorker() throws Exception {
        // AsyncExecutor's private workerHandler is read by reflection. Its looper is idled first
        // and the main one second, so main-thread work posted by the worker also runs.
        Handler worker = (Handler) getStaticField(AsyncExecutor.class, "workerHandler");
        shadowOf(worker.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Object getStaticField(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    protected static void bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The phone may scan: location permission granted, BLE present and Bluetooth on. */
    protected static void allowScanning() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        bluetoothOn();
    }

    /** A tag advertising near the phone, as the scanner hears it. */
    protected static void advertise(String mac, String name, int rssi, byte[] advertisement) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement), rssi, 0);
        // The result goes to every scan callback registered with the shadow scanner at this
        // moment; with no scan running, nothing receives it.
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** A stored tag as DeviceRepository saves a newly found one, with the given alarm mode. */
    protected static MyDevice storeTag(String mac, String name, String alarmMode) {
        MyDevice device = new MyDevice();
        device.setAddress(mac);
        device.setName(name);
        device.setIsAralm(alarmMode);
        device.setUrl("icon");
        device.setIsFirst(true);
        device.setConnectState(0L);
        device.setLost_time("0");
        device.setLostAddress("");
        DeviceStore.saveDevice(device);
        return device;
    }

    protected static void allowReconnect(String mac) {
        BleConfig.getInstance(MyApp.getInstance()).setDiscByUser(false, mac);
    }

    /** The GATT the service opened for the tag, once its connect message has run. */
    protected static BluetoothGatt gattOf(BaseService service, String mac) throws Exception {
        // The gattCallbacks entry can exist before its BluetoothGatt is set, so both conditions
        // are waited for, within waitUntil's limits.
        waitUntil(() -> service.gattCallbacks.containsKey(mac) && service.gattCallbacks.get(mac).getBluetoothGatt() != null);
        return service.gattCallbacks.get(mac).getBluetoothGatt();
    }

    /**
     * Plays the tag for a connect: it accepts the link, then answers service discovery with fff0
     * holding fff1 (notify, with its client configuration descriptor) and fff2 (write).
     */
    protected static BluetoothGatt acceptConnection(BaseService service, String mac) throws Exception {
        BluetoothGatt gatt = gattOf(service, mac);
        ShadowBluetoothGatt tag = shadowOf(gatt);
        BluetoothGattService fff0 = new BluetoothGattService(uuid("fff0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic fff1 = new BluetoothGattCharacteristic(uuid("fff1"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        fff1.addDescriptor(new BluetoothGattDescriptor(BleUuids.clientConfigDescriptor, BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic fff2 = new BluetoothGattCharacteristic(uuid("fff2"),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        // fff2 first: the shadow answers the descriptor write at once, where a tag answers later.
        fff0.addCharacteristic(fff2);
        fff0.addCharacteristic(fff1);
        tag.addDiscoverableService(fff0);
        tag.notifyConnection(mac);
        // Discovery answers after the link is up, as a real tag's would.
        tag.getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
        // Runs what the connection and discovery callbacks posted to the main looper before the
        // GATT is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return gatt;
    }

    /** Connects a stored tag through the service, the test playing the tag. */
    protected static BluetoothGatt connect(BaseService service, String mac) throws Exception {
        // The device is read back from DeviceStore, so storeTag or an earlier save must have run
        // for this MAC.
        service.connectDevice(DeviceStore.getDevice(mac), false);
        return acceptConnection(service, mac);
    }

    /** The tag sends a notification on fff1; as over the air, only an open link carries it. */
    protected static void tagNotifies(BluetoothGatt gatt, int first, int second) {
        // A notification on a closed link is dropped here, so after a disconnect a test's
        // notifications have no effect.
        if (!shadowOf(gatt).isConnected()) {
            return;
        }
        // Takes fff1 from the first discovered service, which is the fff0 that acceptConnection
        // set up.
        BluetoothGattCharacteristic fff1 = gatt.getServices().get(0).getCharacteristic(uuid("fff1"));
        // Example: tagNotifies(gatt, 0xA1, 0x01) sets the value to the two bytes A1 01; an int
        // above 127 wraps to a negative byte in the cast.
        fff1.setValue(new byte[]{(byte) first, (byte) second});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, fff1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records what the app dispatches under the event name, in order. */
    protected static List<Object> observe(String eventName) {
        final List<Object> seen = new ArrayList<>();
        // The observer is never unregistered here; the reset of EventSubject's instance after the
        // test drops it.
        EventSubject.getInstance().registerObserver(eventName, new MainThreadCallback() {
            @Override
            public void onEvent(String name, Object data) {
                // Runs through MainThreadCallback.post, so the list only fills once the main
                // looper is idled.
                seen.add(data);
            }
        });
        return seen;
    }

    protected static UUID uuid(String shortUuid) {
        // Expands a short UUID with the Bluetooth base UUID: "fff1" gives
        // 0000fff1-0000-1000-8000-00805f9b34fb.
        return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
    }
}
