/*
 * Robolectric tests of single rules behind the tags: the advertisement check, MAC parsing, the
 * per-tag answers of DeviceStore, unregistering from EventSubject, and BleConfig's default for a
 * tag left by the user. Tags are set up with AppTestCase's MAC and storeTag helpers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothProfile;

import com.welmera.smalllovely2.AppTestCase;
import com.welmera.smalllovely2.base.MyApp;

import org.junit.Test;

public class RulesTest extends AppTestCase {

    @Test
    public void advertisementCheckLooksForTheProductBytesAfterTheFirstFfMarker() {
        // The marker sits at index 4 and eight bytes follow it. The next two checks keep only
        // seven of them, or change the last one to 0x18, and both fail.
        byte[] c3 = {0x02, 0x01, 0x06, 0x0A, (byte) 0xFF, 1, 2, 3, 4, 5, 6, 0x19, 0x19};
        assertTrue(ProductInfo.isValidAdvertisement(c3, "C3"));
        // Too short after the marker, one byte off, or nothing at all.
        assertFalse(ProductInfo.isValidAdvertisement(new byte[]{(byte) 0xFF, 1, 2, 3, 4, 5, 6, 0x19}, "C3"));
        assertFalse(ProductInfo.isValidAdvertisement(new byte[]{(byte) 0xFF, 1, 2, 3, 4, 5, 6, 0x19, 0x18}, "C3"));
        assertFalse(ProductInfo.isValidAdvertisement(null, "C3"));
        // Older products: the two bytes after the marker are C0 and the type, 1 for C1, 0 otherwise.
        byte[] c1 = {0x05, (byte) 0xFF, (byte) 0xC0, 0x01};
        assertTrue(ProductInfo.isValidAdvertisement(c1, "C1"));
        assertFalse(ProductInfo.isValidAdvertisement(c1, "C0"));
    }

    @Test
    public void macBytesAreParsedPairByPair() {
        MacAddressUtil.setMacBytes("0A:00:FF:7F:10:05");
        assertEquals(0x0A, MacAddressUtil.macByte0);
        assertEquals(0, MacAddressUtil.macByte1);
        // FF comes out as the signed byte -1, so it is compared with (byte) 0xFF rather than with
        // 255.
        assertEquals((byte) 0xFF, MacAddressUtil.macByte2);
        assertEquals(0x7F, MacAddressUtil.macByte3);
        assertEquals(0x10, MacAddressUtil.macByte4);
        assertEquals(0x05, MacAddressUtil.macByte5);
    }

    @Test
    public void storeAnswersPerTagAndForgetsDeletedOnes() {
        storeTag(MAC, "Keys", "2");
        String other = "C3:00:00:00:00:02";
        storeTag(other, "Bag", "0");

        DeviceStore.updateConnectState(MAC, true);
        DeviceStore.setUserDisconnect(MAC, true);
        assertTrue(DeviceStore.isConnected(MAC));
        // After setUserDisconnect(MAC, true), isConnectFailed answers true even though the connect
        // state is still true.
        assertTrue(DeviceStore.isConnectFailed(MAC));
        assertFalse(DeviceStore.isConnected(other));
        assertFalse(DeviceStore.isConnectFailed(other));
        assertEquals("2", DeviceStore.getAlarmMode(MAC));
        assertEquals("Bag", DeviceStore.getDeviceName(other));

        DeviceStore.setConnectState(MAC, BluetoothProfile.STATE_DISCONNECTED);
        DeviceStore.deleteDevice(MAC);
        assertFalse(DeviceStore.containsDevice(MAC));
        assertNull(DeviceStore.getAlarmMode(MAC));
        // Only the second tag is left, so the history holds one device.
        assertEquals(1, DeviceStore.getHistoryDevices().size());
    }

    @Test
    public void unregisteringFromAnEventNobodyRegisteredIsHarmless() {
        // Passes only if unregistering a new callback from an event name nobody registered throws
        // nothing.
        EventSubject.getInstance().unregisterObserver("com.never", new MainThreadCallback() {
            @Override
            public void onEvent(String name, Object data) {
            }
        });
    }

    @Test
    public void aTagNeverConnectedCountsAsLeftByTheUser() {
        BleConfig config = BleConfig.getInstance(MyApp.getInstance());
        // A MAC with no stored flag answers true. setDiscByUser takes the flag first and the MAC
        // second, and changes only that MAC.
        assertTrue(config.isDiscByUser(MAC));
        config.setDiscByUser(false, MAC);
        assertFalse(config.isDiscByUser(MAC));
        assertTrue(config.isDiscByUser("C3:00:00:00:00:02"));
    }
}
