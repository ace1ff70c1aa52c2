/*
 * A GATT callback base that owns one connection at a time: the gatt handle, the write and notify
 * characteristics, and two state ints. On connect it starts service discovery, then picks the fff2
 * and fff1 characteristics of service fff0 and enables notification; the subclass then sets
 * gattState so that writeBytes starts sending. On disconnect it either clears state and reports
 * removal, when BleConfig marks the address as user-disconnected, or closes the gatt and asks the
 * callback to reconnect. Requested disconnects write a command first and drop the link after a
 * delay. A failed write is retried once after 150 ms.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.xx.blelibrary.model.MyDevice;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BleGattManager extends BluetoothGattCallback {
    public static String TAG = "nd";

    /**
     * Assigned from outside through setBluetoothGatt; clearDeviceState nulls it on every
     * disconnect, so writes, RSSI reads and notification setup need it set again after a
     * reconnect.
     */
    public BluetoothGatt bluetoothGatt;
    // 为2时表示通知已开启，才会向设备写数据
    public int gattState;
    // onConnectionStateChange 回调的最新连接状态
    public int connectionState;
    public BluetoothGattCharacteristic writeCharacteristic;
    public BluetoothGattCharacteristic notifyCharacteristic;
    private Context context;
    /**
     * Set by onCharacteristicWrite on a failed write and resent by retryHandler.
     */
    private byte[] repeatByte = null;  // 写失败后待重发的数据
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructed this object; the delayed disconnects and the reconnect callback run there.
     */
    private Handler toDelayHandler = new Handler();

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        this.bluetoothGatt = bluetoothGatt;
    }

    public int getGattState() {
        return gattState;
    }

    /**
     * Unlike clearDeviceState, it closes the gatt before dropping it and empties the whole
     * per-address map rather than removing one entry.
     */
    public void clearState(){
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        writeCharacteristic = null;
        notifyCharacteristic = null;
        gattState = 0;
        connectionState = 0;
        connectStatusByAddress.clear();
    }

    /**
     * Marks every history device as disconnected in DeviceStore and as user-disconnected in
     * BleConfig, so the resulting onConnectionStateChange takes the no-reconnect branch. The
     * single stored gatt is asked to disconnect inside the loop, once per device.
     */
    public void disconnectAllDevices(){
        List<MyDevice> list = DeviceStore.getHistoryDevices();
        for (int i=0; i<list.size();i++){
            String address = list.get(i).getAddress();
            DeviceStore.setConnectState(address, BluetoothProfile.STATE_DISCONNECTED);
            DeviceStore.setUserDisconnect(address, false);
            BleConfig.getInstance(context).setDiscByUser(true, address);
            if (bluetoothGatt != null) {
                bluetoothGatt.disconnect();
            }
        }

    }
    /**
     * onServicesDiscovered adds an entry with value 0 once both characteristics are found.
     * handleConnectFailure reads it, while clearDeviceState, disconnectBySystem and clearState
     * remove entries.
     */
    public Map<String, Integer> connectStatusByAddress = new HashMap<String, Integer>(); // 直接在gattManager中监视设备链接状态

    protected BleGattManager(Context context, ConnectionCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    private ConnectionCallback callback;

    /**
     * onConnectStateChanged receives every state change before any local handling;
     * handleDisconnect calls onRemoved or onReconnect depending on the user-disconnect flag.
     */
    public interface ConnectionCallback {
        void onConnectStateChanged(int newState, String mac);
        void onReconnect(BluetoothDevice device, boolean isDiscByUser);
        void onRemoved(String address);
    }

    // 写失败后延时重发
    private Handler retryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // What 1 is the only message sent, by onCharacteristicWrite after a failed write. It
            // resends repeatByte through writeBytes, which drops it unless gattState is still
            // connected.
            if (msg.what == 1) {
                writeBytes(repeatByte);
            }
        }
    };

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        Log.e("find", "***onReadRemoteRssi***" + rssi);

        // Broadcast whatever the status, so a failed read still sends the rssi value the stack
        // supplied.
        Intent rssiIntent = new Intent("com.xx.blelibrary.ACTION_READ_RSSI");
        rssiIntent.putExtra("com.xx.blelibrary.EXTRA_RSSI", rssi);
        LocalBroadcastManager.getInstance(context).sendBroadcast(rssiIntent);

        super.onReadRemoteRssi(gatt, rssi, status);
    }

    /**
     * 连接状态发生变化通知
     */
    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {

        // The callback hears the new state before gattState is reset and before any cleanup, so it
        // sees the fields as they were.
        callback.onConnectStateChanged(newState, gatt.getDevice().getAddress());

        gattState = 0;
        connectionState = newState;
        Intent intent = new Intent("com.xx.blelibrary.ACTION_CONNECT_CHANGE");
        // A non-success status counts as a failure whatever newState is, and the broadcast carries
        // state value 5. A success with an intermediate state, such as connecting, still
        // broadcasts ACTION_CONNECT_CHANGE but with no extras.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED: {    //连接成功
                    BleConfig.getInstance(context).setDiscByUser(false, gatt.getDevice().getAddress());
                    intent.putExtra("com.xx.blelibrary.EXTRA_STATE", BluetoothProfile.STATE_CONNECTED);
                    intent.putExtra("com.xx.blelibrary.EXTRA_MAC", gatt.getDevice().getAddress());
                    Log.e(TAG,"***连接成功***"+ gatt.getDevice().getAddress());
                    //发现服务
                    gatt.discoverServices();
                    break;
                }
                case BluetoothProfile.STATE_DISCONNECTED: {   //断开连接
                    BluetoothDevice device = gatt.getDevice();
                    String address = device.getAddress();
                    boolean isDiscByUser = BleConfig.getInstance(context).isDiscByUser(address);
                    intent.putExtra("com.xx.blelibrary.EXTRA_STATE", BluetoothProfile.STATE_DISCONNECTED);
                    intent.putExtra("com.xx.blelibrary.EXTRA_MAC", address);
                    intent.putExtra("com.xx.blelibrary.ACTION_DISCONNECTEDBYUSER", isDiscByUser);

                    Log.e(TAG, "***连接断开***" + gatt.getDevice().getAddress());
                    handleDisconnect(gatt, device, address, "连接断开");
                }
                break;
            }
        } else {// 连接失败
            Log.e(TAG, "***连接失败***" + newState + " *** " + gatt.getDevice().getAddress());
            BluetoothDevice device = gatt.getDevice();
            String address = device.getAddress();
            boolean isDiscByUser = BleConfig.getInstance(context).isDiscByUser(address);
            intent.putExtra("com.xx.blelibrary.EXTRA_STATE", 5);
            intent.putExtra("com.xx.blelibrary.EXTRA_MAC", address);
            intent.putExtra("com.xx.blelibrary.ACTION_DISCONNECTEDBYUSER", isDiscByUser);
            handleDisconnect(gatt, device, address, "连接失败");
        }

        // DeviceStore records only CONNECTED and DISCONNECTED; intermediate states leave it
        // unchanged.
        if (newState == BluetoothProfile.STATE_CONNECTED){
            DeviceStore.setConnectState(gatt.getDevice().getAddress(),BluetoothProfile.STATE_CONNECTED);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED){
            DeviceStore.setConnectState(gatt.getDevice().getAddress(),BluetoothProfile.STATE_DISCONNECTED);
        }

        // Sent after handleDisconnect has run, so on a disconnect receivers get it after the gatt
        // was closed and the reconnect was posted.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        super.onConnectionStateChange(gatt, status, newState);
    }

    // 用户主动断开则不重连；否则关闭gatt后通过回调重连
    private void handleDisconnect(final BluetoothGatt gatt, BluetoothDevice device, String address, String logPrefix) {
        // Read from BleConfig at call time. disconnectInternal, disconnectAndRemove and
        // disconnectAllDevices set it to true before dropping the link, and a successful connect
        // sets it back to false.
        final boolean isDiscByUser = BleConfig.getInstance(context).isDiscByUser(address);
        if (isDiscByUser) {
            Log.e(TAG, "***" + logPrefix + " 不重连,移除状态值等等***");
            clearDeviceState(address);
            gatt.close();
            callback.onRemoved(address);
        } else {
            // The lock only orders callers of this branch against each other; the 200 ms sleep
            // runs while holding it, on the thread that delivered the callback.
            synchronized (lock) {
                Log.e(TAG, "***" + logPrefix + " 重连操作,移除状态值等等***");
                clearDeviceState(address);
                gatt.close();
                try {
                    Thread.sleep(200); // 等待gatt关闭
                } catch (InterruptedException e) {
                }
                Log.e(TAG, "***重连操作--是否是用户主动断开***" + isDiscByUser);
                final BluetoothDevice finalDevice = device;
                // A zero delay still moves onReconnect onto toDelayHandler's looper, so it runs
                // after the current callback returns. In this branch isDiscByUser is always false.
                toDelayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.onReconnect(finalDevice, isDiscByUser);
                    }
                }, 0);
            }
        }

    }

    private Object lock = new Object();

    /**
     * Unlike clearState, this does not close the gatt; both callers close it right after.
     */
    private void clearDeviceState(final String address) {
        bluetoothGatt = null;
        writeCharacteristic = null;
        notifyCharacteristic = null;
        gattState = 0;
        connectionState = 0;
        if (connectStatusByAddress.containsKey(address)) {
            connectStatusByAddress.remove(address);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        String address = gatt.getDevice().getAddress();
        if (status == BluetoothGatt.GATT_SUCCESS) {// 必须要在发现成功之后才能getService&Characteristic
            // Results are used only while DeviceStore still marks the address as connected;
            // otherwise a successful discovery is ignored.
            if (DeviceStore.isConnected(address)) {
                List<BluetoothGattService> services = gatt.getServices();
                for (BluetoothGattService service : services) {
                    // Long.toHexString drops leading zeros, which is what puts the 16-bit short id
                    // first: most significant bits 0x0000FFF000001000 give "fff000001000", and the
                    // first four characters give "fff0".
                    String shortUuid = Long.toHexString(service.getUuid().getMostSignificantBits()).substring(0, 4);
                    if (BleUuids.serviceFff0.equals(shortUuid)) {// 这里只拿到service fff0
                        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                        for (BluetoothGattCharacteristic c : characteristics) {
                            shortUuid = Long.toHexString(c.getUuid().getMostSignificantBits()).substring(0, 4);
                            if (BleUuids.characteristicFff2.equals(shortUuid)) {   // fff2
                                Log.e(TAG, "***onServicesDiscovered fff2***");
                                writeCharacteristic = c;

                            } else if (BleUuids.characteristicFff1.equals(shortUuid)) {// fff1
                                Log.e(TAG, "***onServicesDiscovered fff1***");
                                notifyCharacteristic = c;
                                // Notification is enabled through the stored bluetoothGatt, not
                                // the callback's gatt, and only while connectionState is still
                                // connected.
                                if(connectionState == BluetoothProfile.STATE_CONNECTED) {
                                    Log.e(TAG, "***setCharacteristicNotification fff1***");
                                    enableNotification(bluetoothGatt, c, true);
                                }
                            }
                        }
                    }
                }
                // Both characteristics must be present. The entry with value 0 marks the address
                // as set up; if either is missing, the link is torn down.
                if (notifyCharacteristic != null && writeCharacteristic != null) {
                    connectStatusByAddress.put(address, 0);
                    Log.e(TAG,"***onServicesDiscovered成功***");
                } else {
                    Log.e(TAG,"***onServicesDiscovered失败***");
                    handleConnectFailure(gatt, address);
                }
            }
        } else {
            // The cached service list is cleared before any teardown, whether or not DeviceStore
            // still marks the address as connected.
            refreshDeviceCache(gatt);
            if (DeviceStore.isConnected(address)) {
                Log.e(TAG, "***onServicesDiscovered失败***");
                handleConnectFailure(gatt, address);
            }
        }
    }

    // 通过反射调用隐藏的 BluetoothGatt.refresh() 清除服务缓存
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        boolean result = false;
        try {
            if (gatt != null) {
                // A missing method throws, and the catch below logs it and returns false;
                // otherwise the result is whatever refresh returns.
                Method refresh = BluetoothGatt.class.getMethod("refresh");
                if (refresh != null) {
                    refresh.setAccessible(true);
                    result = (Boolean) refresh.invoke(gatt);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        Log.v(TAG, String.format("refreshDeviceCache return %b", result));
        return result;
    }

    public void broadcastDisconnecting(String address) {
        Intent iStatus = new Intent("com.xx.blelibrary.ACTION_CONNECT_CHANGE");
        // Sends state value 4 on the same action used for connection changes; broadcastConnecting
        // below sends value 3, and onNotifyReady uses it.
        iStatus.putExtra("com.xx.blelibrary.EXTRA_STATE", 4);
        iStatus.putExtra("com.xx.blelibrary.EXTRA_MAC", address);
        LocalBroadcastManager.getInstance(context).sendBroadcast(iStatus);
    }

    public void broadcastConnecting(String address) {
        Intent iStatus = new Intent("com.xx.blelibrary.ACTION_CONNECT_CHANGE");
        iStatus.putExtra("com.xx.blelibrary.EXTRA_STATE", 3);
        iStatus.putExtra("com.xx.blelibrary.EXTRA_MAC", address);
        LocalBroadcastManager.getInstance(context).sendBroadcast(iStatus);
    }

    /**
     * Tears down when the address has no entry or its entry is 0; an entry holding any other value
     * leaves the link alone. disconnectBySystem removes the entry, so a later failure finds none
     * and tears down again.
     */
    private void handleConnectFailure(BluetoothGatt gatt, String address) {
        if (connectStatusByAddress.containsKey(address)) {
            if (connectStatusByAddress.get(address) == 0) {
                broadcastDisconnecting(address);
                disconnectBySystem(gatt.getDevice(), BleCommands.cmdA0());
            }
        } else {
            broadcastDisconnecting(address);
            disconnectBySystem(gatt.getDevice(), BleCommands.cmdA0());
        }
    }

    /**
     * 接收到硬件返回的数据，具体处理在子类里
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
    }

    /**
     * 向特征值写字节流完成，失败时重发一次，再失败则断开
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        byte[] data = characteristic.getValue();
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.e(TAG, "***onCharacteristicWrite failure***" + BleCommands.byteToString(data));
            // Arrays are compared by reference, not content. A failing value array different from
            // the one held is stored and resent after 150 ms; a failure on the very array already
            // held drops the link instead.
            if (repeatByte != data) {
                this.repeatByte = data;
                retryHandler.sendEmptyMessageDelayed(1, 150);
            } else {
                disconnect();
            }
        }
    }

    /**
     * 向描述符写字节流完成，具体处理在子类里
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        Log.e(TAG, "***onDescriptorWrite  11111  ***");
    }

    /**
     * 设置启动描述通知
     */
    public boolean enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enable) {
        // Returns false when there is no gatt or the characteristic lacks the client configuration
        // descriptor; otherwise it returns writeDescriptor's result.
        if (gatt == null) {
            Log.w(TAG, "***bluetoothGatt not initialized***" + "0");
            return false;
        }
        //写描述符后会触发onDescriptorWrite的回调
        gatt.setCharacteristicNotification(characteristic, enable);
        try {
            BluetoothGattDescriptor clientConfig =
                    characteristic.getDescriptor(BleUuids.clientConfigDescriptor);
            if (clientConfig != null) {
                clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                return gatt.writeDescriptor(clientConfig);
            } else {
                Log.e(TAG, "***descriptor is null***");
                return false;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return true;
    }

    public synchronized void writeBytes(byte[] data) {
        // Drops data silently unless notification setup has set gattState to connected; it is
        // synchronized on this object, as writeData is.
        if(gattState == BluetoothProfile.STATE_CONNECTED) {
            writeData(bluetoothGatt, writeCharacteristic, data);
        }
    }

    /**
     * 向写特征值写字节流
     */
    public synchronized boolean writeData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] data) {
        if (gatt == null) {
            Log.e(TAG, "***bluetoothGatt not initialized***" + "1");
            return false;
        }
        // No-response writes are not acknowledged by the device; onCharacteristicWrite then
        // reports only the local result of the write.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        characteristic.setValue(data);
        BluetoothHelper.clearDeviceBusy(gatt);
        return gatt.writeCharacteristic(characteristic);
    }

    public void disconnect() {
        if(bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }

    /**
     * Passes false, while disconnectBySystem passes true; that flag reaches only DeviceStore,
     * since BleConfig is set to user-disconnected in both cases.
     */
    public void disconnectByUser(BluetoothDevice device,byte[]cmdBytes){
        Log.e(TAG,"***用户主动断开***");
        disconnectInternal(device.getAddress(),false,cmdBytes);
    }
    public void disconnectAndForget(BluetoothDevice device,byte[]cmdBytes){
        Log.e(TAG,"***用户主动断开***");
        disconnectAndRemove(device.getAddress(),false,cmdBytes);
    }


    /**
     * 系统主动断开
     *
     * @param device 设备
     */
    public void disconnectBySystem(BluetoothDevice device,byte[]cmdBytes) {
        Log.e(TAG, "***系统主动断开***");
        String address = device.getAddress();
        // The entry is removed first, so a later handleConnectFailure for this address finds no
        // entry and tears down again.
        connectStatusByAddress.remove(address);
        disconnectInternal(address,true,cmdBytes);
    }

    /**
     * BleConfig is always marked user-disconnected, so no reconnect follows. The isDiscByUser
     * argument reaches only DeviceStore. The command is written first and the link is dropped
     * 100 ms later, giving the command time to go out.
     */
    private void disconnectInternal(final String address, final boolean isDiscByUser, final byte [] cmdBytes){
        BleConfig.getInstance(context).setDiscByUser(true, address);
        //先写断开指令，再断开连接
        writeBytes(cmdBytes);
        toDelayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceStore.setUserDisconnect(address,isDiscByUser);
                disconnect();
            }
        }, 100);
    }

    /**
     * Same order as disconnectInternal: command, then disconnect at 100 ms. The device is removed
     * from DeviceStore at 300 ms, after the disconnect.
     */
    private void disconnectAndRemove(final String address,final boolean isDiscByUser,final byte[] cmdBytes){
        BleConfig.getInstance(context).setDiscByUser(true, address);
        //先写断开指令，再断开连接
        writeBytes(cmdBytes);

        DebugLog.logError("TEST_BUG","连接状态给设备发断开指令");

        toDelayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DebugLog.logError("TEST_BUG","连接状态给设备发断开指令,100ms后执行断开连接操作");
                disconnect();
            }
        }, 100);
        // DeviceStore deletion runs about 200 ms after the disconnect request, with the
        // user-disconnect flag written just before it for the same address.
        toDelayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DebugLog.logError("TEST_BUG","100ms后执行断开连接操作 然后从数据库删除设备");
                DeviceStore.setUserDisconnect(address,isDiscByUser);
                DeviceStore.deleteDevice(address);
            }
        }, 300);
    }

    /**
     * 读取设备RSSI
     */
    public void readRssi() {
        // Guarded by gattState, so RSSI can only be read after notification setup; the value
        // arrives in onReadRemoteRssi and is broadcast there.
        if (gattState == BluetoothProfile.STATE_CONNECTED) {
            bluetoothGatt.readRemoteRssi();
        }
    }
}
