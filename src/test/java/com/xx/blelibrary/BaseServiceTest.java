/*
 * Robolectric tests for BaseService. They cover connecting stored tags and writing their alarm
 * setting, a user connect replacing a queued automatic one, repeated start and destroy, user
 * disconnect, removal, Bluetooth state broadcasts, and scanning with its 12-second run. The test
 * lives in com.xx.blelibrary, so it can reach requestQueue, historyDevices, gattCallbacks and
 * ConnectRequest directly. observe records the payload of every event sent under a given name, and
 * waitUntil waits for work that finishes on other threads.
 */
package com.xx.blelibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;
import android.os.Looper;

import com.welmera.smalllovely2.AppTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;

import unnamed.DeviceStore;

public class BaseServiceTest extends AppTestCase {

    private BaseService service;

    @Before
    public void setUp() {
        bluetoothOn();
        // The service only connects while a screen is alive.
        Robolectric.buildActivity(Activity.class).create();
        // Each test gets a fresh service, built after Bluetooth is on and a screen exists.
        service = Robolectric.buildService(BaseService.class).create().get();
    }

    @Test
    public void connectingAStoredTagEnablesNotificationsAndSendsItsAlarmSetting() throws Exception {
        storeTag(MAC, "Keys", "0");
        List<Object> connected = observe("com.connected");

        service.connectDevice(DeviceStore.getDevice(MAC), false);
        BluetoothGatt gatt = acceptConnection(service, MAC);

        // A tag stored with alarm mode "0" receives A7 01 once notifications are enabled.
        assertArrayEquals(new byte[]{(byte) 0xA7, 0x01}, shadowOf(gatt).getLatestWrittenBytes());
        assertTrue(DeviceStore.isConnected(MAC));
        assertEquals(BluetoothGatt.STATE_CONNECTED, service.getConnectionState(MAC));
        // The "com.connected" event carries the tag's address and arrives asynchronously.
        waitUntil(() -> connected.contains(MAC));
    }

    @Test
    public void alarmOffSettingSendsA8AndAnyOtherSendsNothing() throws Exception {
        storeTag(MAC, "Keys", "1");
        service.connectDevice(DeviceStore.getDevice(MAC), false);
        // Mode "1" gets A8 01. For mode "2" nothing follows the descriptor write, so that write
        // stays the last one.
        assertArrayEquals(new byte[]{(byte) 0xA8, 0x01}, shadowOf(acceptConnection(service, MAC)).getLatestWrittenBytes());

        String near = "C3:00:00:00:00:02";
        storeTag(near, "Bag", "2");
        service.connectDevice(DeviceStore.getDevice(near), false);
        // Only the notification set-up was written.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(acceptConnection(service, near)).getLatestWrittenBytes());
    }

    @Test
    public void usersConnectReplacesAPendingAutomaticOneForTheSameTag() {
        storeTag(MAC, "Keys", "1");
        // A queued automatic request (false) for the same tag is removed by the user's connect
        // (true), which leaves the queue empty.
        service.requestQueue.add(BaseService.ConnectRequest.create(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC), false));

        service.connectDevice(DeviceStore.getDevice(MAC), true);

        assertTrue(service.requestQueue.isEmpty());
    }

    @Test
    public void aLaterStartKeepsTheHistoryAndADestroyedServiceIsNotHandedOut() {
        storeTag(MAC, "Keys", "1");
        // Starting twice, with ids 1 and 2, keeps the tag in historyDevices. After destroy, obtain
        // returns null for that instance.
        ServiceController<BaseService> started = Robolectric.buildService(BaseService.class).create().startCommand(0, 1);
        started.startCommand(0, 2);
        assertTrue(started.get().historyDevices.containsKey(MAC));

        started.destroy();
        assertNull(BaseService.obtain(started.get()));
    }

    @Test
    public void userDisconnectSendsA0ThenDropsWithoutReconnecting() throws Exception {
        storeTag(MAC, "Keys", "1");
        service.connectDevice(DeviceStore.getDevice(MAC), false);
        BluetoothGatt gatt = acceptConnection(service, MAC);

        service.disconnectByUser(MAC);
        // disconnectByUser first writes 62 55 A0 01. The close follows on the main looper within 1
        // s, after which the GATT is closed, the store marks the tag disconnected, and its
        // callback holds no GATT.
        assertArrayEquals(new byte[]{0x62, 0x55, (byte) 0xA0, 0x01}, shadowOf(gatt).getLatestWrittenBytes());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(shadowOf(gatt).isClosed());
        assertFalse(DeviceStore.isConnected(MAC));
        assertNull(service.gattCallbacks.get(MAC).getBluetoothGatt());
    }

    @Test
    public void removeDeviceDeletesTheTagFromTheStore() throws Exception {
        storeTag(MAC, "Keys", "1");
        service.removeDevice(MAC);
        // Removal from the store happens asynchronously.
        waitUntil(() -> !DeviceStore.containsDevice(MAC));
    }

    @Test
    public void bluetoothOffDropsPendingConnectsAndOnReconnectsHistoryTags() throws Exception {
        storeTag(MAC, "Keys", "1");
        allowReconnect(MAC);
        service.connectDevice(DeviceStore.getDevice(MAC), false);
        // The STATE_OFF broadcast sent to the service drops the pending connect within 1 s.
        service.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(service.gattCallbacks.get(MAC).getBluetoothGatt());

        service.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // STATE_ON must lead to a new connection for the tag, which gattOf looks up.
        gattOf(service, MAC);
    }

    /**
     * An advertisement payload other than C3_ADVERTISEMENT; a device sending it is not reported.
     */
    private static final byte[] OTHER_ADVERTISEMENT = {0x02, 0x01, 0x06, 0x0A, (byte) 0xFF, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x19, 0x18};

    @Test
    public void scanReportsStrongNamedC3TagsConnectsKnownOnesAndTimesOutWhenNothingIsNew() throws Exception {
        allowScanning();
        storeTag(MAC, "Keys", "1");
        allowReconnect(MAC);
        service.historyDevices.put(MAC, DeviceStore.getDevice(MAC));
        List<Object> found = observe("com.scan.success");
        List<Object> nothingNew = observe("com.scan.nodevice");

        service.startScan("C3");
        // After 2 s the scan is still running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(service.isScanning());
        // Of the four devices, only MAC is reported. "Far" is too weak at -80, the unnamed device
        // is skipped even at -50, and "Other" sends the wrong payload.
        advertise(MAC, "Keys", -60, C3_ADVERTISEMENT);
        advertise("C3:00:00:00:00:02", "Far", -80, C3_ADVERTISEMENT);
        advertise("C3:00:00:00:00:03", null, -50, C3_ADVERTISEMENT);
        advertise("C3:00:00:00:00:04", "Other", -50, OTHER_ADVERTISEMENT);
        waitUntil(() -> !found.isEmpty());

        List<?> devices = (List<?>) found.get(0);
        assertEquals(1, devices.size());
        assertEquals(MAC, ((BluetoothDevice) devices.get(0)).getAddress());
        // MAC is in historyDevices, so the scan also connects it.
        gattOf(service, MAC);

        service.startScan("C3");
        // A second scan finds nothing new. After 14 s it has sent "com.scan.nodevice" exactly once
        // and has stopped scanning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        waitUntil(() -> nothingNew.size() == 1);
        assertFalse(service.isScanning());
    }

    @Test
    public void aScanStartedAgainRunsItsOwnTwelveSeconds() {
        allowScanning();
        service.startScan("C3");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // The restart at 8 s begins a new 12 s. At 15 s the first scan's time is over but the
        // second runs until 20 s, so at 23 s scanning has stopped.
        service.startScan("C3");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // The first scan's 12 s are over, the second's are not.
        assertTrue(service.isScanning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertFalse(service.isScanning());
    }
}
