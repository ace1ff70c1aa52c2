/*
 * Turns notification payloads from the device into local broadcasts, and finishes connection setup
 * once notifications are on. During setup, the parent's service discovery calls
 * enableNotification, and the resulting descriptor write completes in onDescriptorWrite here. On
 * success it records the MAC bytes, and onNotifyReady sets gattState to connected, which is what
 * lets the parent's writeBytes send anything; it then writes the alarm-mode command. A failed
 * descriptor write for the notify characteristic requests notification again while the link is
 * still connected. Every override calls the parent first, so the parent's write-retry logic still
 * runs.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class BleGattHandler extends BleGattManager {

    /**
     * Kept to get the LocalBroadcastManager for each broadcast; the parent holds its own private
     * copy, which is not reachable from here.
     */
    private final Context appContext;
    public BleGattHandler(Context context, BleGattManager.ConnectionCallback callback) {
        super(context, callback);
        appContext = context;
    }

    /**
     * 接收到硬件返回的数据
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        byte[] data = characteristic.getValue();
        Log.e(TAG, "***onCharacteristicChanged success***" + BleCommands.byteToString(data));

        // Java bytes are signed, so the 0xA1 in the comment is tested as -95 (0xA1 - 256 = -95),
        // and 0xA4 as -92 in the same way. Only the first two bytes are examined, and a payload
        // matching none of the five pairs is only logged.
        if (data[0] == -95 && data[1] == 1) {// a1 01 设备呼叫手机
            Log.e(TAG, "***呼叫手机***");
            final Intent intent =
                    new Intent("com.xx.blelibrary.ACTION_CALLPHONE");
            // The call broadcast carries both the stored device name, looked up by address, and
            // the address itself; the other broadcasts carry only the address.
            intent.putExtra("com.xx.blelibrary.EXTRA_NAME", DeviceStore.getDeviceName(gatt.getDevice().getAddress()));
            intent.putExtra("com.xx.blelibrary.EXTRA_MAC", gatt.getDevice().getAddress());
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        } else if (data[0] == -94 && data[1] == 1)// a2 01 停止呼叫手机
        {
            Log.e(TAG, "***长按停止呼叫手机***");
            final Intent intent =
                    new Intent("com.xx.blelibrary.ACTION_CANCELCALLPHONE");
            intent.putExtra("com.xx.blelibrary.EXTRA_MAC", gatt.getDevice().getAddress());
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        } else if (data[0] == -92 && data[1] == 1)// a4 01 设备声音停止反馈
        {
            Log.e(TAG, "***呼叫时,再次点击手机呼叫按钮或20下后自动停止,设备声音停止反馈***");
            final Intent intent =
                    new Intent("com.xx.blelibrary.ACTION_STOPCALLDEVICE");
            intent.putExtra("com.xx.blelibrary.EXTRA_MAC", gatt.getDevice().getAddress());
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        } else if (data[0] == -91 && data[1] == 1) // a5 01 设备声音停止反馈
        {
            // A4 and A5 both map to the same ACTION_STOPCALLDEVICE, so a receiver cannot tell from
            // the action alone which of the two payloads arrived.
            Log.e(TAG, "***呼叫时,再次短点击设备,设备声音停止反馈***");
            final Intent intent =
                    new Intent("com.xx.blelibrary.ACTION_STOPCALLDEVICE");
            intent.putExtra("com.xx.blelibrary.EXTRA_MAC", gatt.getDevice().getAddress());
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        } else if (data[0] == -87 && data[1] == 1) // a9 01 设备请求手机拍照
        {
            Log.e(TAG, "***设备呼叫手机拍照,反馈***");
            final Intent intent =
                    new Intent("com.xx.blelibrary.ACTION_TAKEPHOTO");
            intent.putExtra("com.xx.blelibrary.EXTRA_MAC", gatt.getDevice().getAddress());
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        }
    }

    /**
     * 向特征值写字节流完成
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        byte[] data = characteristic.getValue();
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Failures are handled only by the parent's retry logic called above; this override
            // just logs successful writes.
            Log.e(TAG, "***onCharacteristicWrite success***" + BleCommands.byteToString(data));
        }
    }

    // 通知开启后标记可写数据，并按设置下发防丢提醒开关
    private void onNotifyReady(BluetoothGatt gatt) {
        String address = gatt.getDevice().getAddress();
        // Must come before the write below: writeBytes drops data unless gattState equals
        // STATE_CONNECTED, so reordering these lines would silently lose the alarm command.
        gattState = BluetoothProfile.STATE_CONNECTED;
        broadcastConnecting(address);
        // Stored mode "0" sends cmdA7 and "1" sends cmdA8; any other value, including null, sends
        // nothing.
        if ("0".equals(DeviceStore.getAlarmMode(address))) {
            Log.e(TAG, "***开启近防丢提醒***");
            writeBytes(BleCommands.cmdA7());
        } else if ("1".equals(DeviceStore.getAlarmMode(address))) {
            Log.e(TAG, "***关闭防丢提醒***");
            writeBytes(BleCommands.cmdA8());
        }

    }

    /**
     * 向描述符写字节流完成
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        Log.e(TAG, "***onDescriptorWrite***");
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Only a descriptor of the notify characteristic found during discovery completes
            // setup; descriptor writes on other characteristics are ignored.
            if (descriptor.getCharacteristic().equals(notifyCharacteristic)) {
                MacAddressUtil.setMacBytes(gatt.getDevice().getAddress());
                Log.e(TAG, "***设置NOTIFI成功***不用验证设备***");
                onNotifyReady(gatt);
            }
        } else {
            // 通知没设置成功就再请求一次
            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            if (characteristic.equals(notifyCharacteristic)) {
                Log.e(TAG, "***设置NOTIFI失败，重新设置***");
                // The retry goes through the stored bluetoothGatt rather than the callback's gatt,
                // and only while the latest reported state is connected, so a dropped link ends
                // the retry loop.
                if (connectionState == BluetoothProfile.STATE_CONNECTED){
                    enableNotification(bluetoothGatt, characteristic, true);
                }
            }
        }
    }
}
