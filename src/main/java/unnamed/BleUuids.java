/*
 * Holds short GATT service and characteristic identifiers as strings, plus the full UUID of the
 * client characteristic configuration descriptor, which is used for notifications.
 */
package unnamed;

import java.util.UUID;

public class BleUuids {
    public static String serviceFff0 = "fff0";
    public static String characteristicFff2 = "fff2";
    public static String characteristicFff1 = "fff1";
    public static String serviceDeviceInfo = "180a";
    public static String characteristicHardwareRevision = "2a27";
    public static final UUID clientConfigDescriptor = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");//通知通道
}
