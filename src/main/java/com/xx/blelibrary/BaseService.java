/*
 * Runs as a sticky Android service that keeps Bluetooth LE connections to stored devices open and
 * reconnects them. Stored devices are loaded on start, on bind and when Bluetooth turns on. Each
 * device not marked as user-disconnected becomes a ConnectRequest that flows through a FIFO queue,
 * then connectInternal, a short-delayed MessageHandler message, and finally connectGatt.
 * Per-address state lives in three maps keyed by MAC: a BleGattManager that holds the GATT and
 * reports back through the ConnectionCallback methods, a MessageHandler that triggers the connect,
 * and a ReplyHandler that fires a 15 second timeout. A successful connection cancels the timeout
 * and starts the next queued request, while scan results for stored devices and reconnect
 * callbacks add new requests to the same queue.
 */
package com.xx.blelibrary;

import android.app.Service;
import android.app.job.JobInfo;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.xx.blelibrary.Base.ActivityCollector;
import com.xx.blelibrary.keeplive.BootstrapService;
import com.xx.blelibrary.keeplive.RemoteService;
import com.xx.blelibrary.model.MyDevice;
import com.xx.blelibrary.receiver.BootReceiver;
import com.xx.blelibrary.receiver.MyJobService;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import unnamed.AppContextUtil;
import unnamed.BleCommands;
import unnamed.BleConfig;
import unnamed.BleGattHandler;
import unnamed.BleGattManager;
import unnamed.BleScanner;
import unnamed.BluetoothHelper;
import unnamed.BluetoothStateReceiver;
import unnamed.DebugLog;
import unnamed.DeviceStore;
import unnamed.MessageHandler;
import unnamed.RemoteConnection;
import unnamed.ReplyHandler;
import unnamed.ToastUtil;

public class BaseService extends Service implements BleScanner.DeviceFoundListener,BleGattManager.ConnectionCallback, MessageHandler.MessageListener
        , ReplyHandler.ReplyListener {
    private static String TAG="BaseService";
    /**
     * Set in onCreate and onStartCommand and cleared in onDestroy; obtain hands it out, so callers
     * get null until the system has actually created the service.
     */
    private static BaseService instance = null;
    private BleScanner scanner;
    public Map<String, MyDevice> historyDevices=new HashMap<>();//存放多个数据库中连接过的设备
    // 蓝牙开关状态监听
    private BluetoothStateReceiver bluetoothStateListener;
    /**
     * Holds the GATT from the most recent connectGatt call, whichever device that was; each
     * device's own GATT is also stored in its BleGattManager through attachGatt.
     */
    private BluetoothGatt gatt;
    public Map<String, Handler> connectHandlers=new HashMap<>();//连接handler跟deviceMac绑定
    public Map<String, Handler> timeoutHandlers=new HashMap<>();//连接超时handler跟deviceMac绑定
    public Map<String, BleGattManager> gattCallbacks=new HashMap<>();//连接了多个设备所以跟deviceMac绑定
    /**
     * Guards only the close-and-wait of an old GATT in connectInternal.
     */
    private Object lock = new Object();
    /**
     * Makes history loading happen once per service instance, whichever of onStartCommand or
     * onBind runs first.
     */
    private boolean dbInitialized = false;
    /**
     * Assigned only on the background thread started by obtain, which then runs Looper.loop to
     * serve it; static so removeDevice can post to it.
     */
    private static Handler workHandler;
    /**
     * Built with the no-argument constructor while the service object is constructed, so it posts
     * to the main thread's looper.
     */
    private Handler delayHandler = new Handler();
    /**
     * Turns the what == 1 message sent by onRemoved into a connect-failure toast on the main
     * thread.
     */
    private Handler connectFailHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                ToastUtil.show(AppContextUtil.getStringRes(R.string.connect_fail));
            }
        }
    };

    private RemoteServiceConnection connection;
    /**
     * Returned from onBind; created once in onCreate and kept for later binds.
     */
    private KeepAliveBinder binder;


    /**
     * Pairs a device with the discByUser flag that connectInternal persists for it before
     * connecting.
     */
    public static final class ConnectRequest {
        private final BluetoothDevice device;
        private final boolean autoConnect;

        public ConnectRequest(BluetoothDevice device, boolean autoConnect) {
            this.device = device;
            this.autoConnect = autoConnect;
        }

        public static ConnectRequest create(BluetoothDevice device, boolean autoConnect) {
            return new ConnectRequest(device, autoConnect);
        }

        // Requests for the same device with the same flag are equal, so the queue can find them.
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ConnectRequest)) return false;
            ConnectRequest other = (ConnectRequest) o;
            return autoConnect == other.autoConnect && device.equals(other.device);
        }

        /**
         * Combines the same two fields that equals compares, so equal requests hash alike.
         */
        @Override
        public int hashCode() {
            return device.hashCode() * 31 + (autoConnect ? 1 : 0);
        }
    }
    /**
     * Pending requests in arrival order; handleRequest appends and connectNext polls the head, so
     * the oldest request is served first, one per connectNext call.
     */
    Queue<ConnectRequest> requestQueue = new LinkedList<>();


    /**
     * Queues a request only while the device is still stored and at least one Activity is alive,
     * then immediately serves the queue head. Example: with an empty queue the new request is
     * polled straight back out and connected; with two older requests waiting, the oldest is
     * connected and this one waits. A removed device still advances the queue, while with no
     * Activity nothing is queued or served.
     */
    public void handleRequest(ConnectRequest request) {
        if (!DeviceStore.containsDevice(request.device.getAddress())) {
            Log.e(TAG, "***设备已移除，不用再重连***" + request.autoConnect);
            connectNext();
            return;
        }
        if (ActivityCollector.activities.size() > 0) {
            Log.e(TAG, "***有还在运行的Activity,设备未移除，继续重连***" + request.autoConnect);
            requestQueue.add(request);
            connectNext();
        } else {
            Log.e(TAG, "***Activity已死,不再重连***");
        }
    }

    /**
     * Starts at most one queued connection; onConnectStateChanged calls it again after each
     * successful connect, which chains through the queue.
     */
    private void connectNext() {
        ConnectRequest nextRequest = requestQueue.poll();
        if (nextRequest == null) {
            return;
        }
        Log.e(TAG, "***nextRequest--是否是用户主动断开***" + nextRequest.autoConnect);
        connectInternal(nextRequest.device, nextRequest.autoConnect);
    }



    /**
     * Returns the current instance, or null if the service does not exist yet, in which case it
     * starts the service asynchronously and the caller must call again later.
     */
    public static BaseService obtain(final Context context){
        if(instance == null){

            if(!BootReceiver.isServiceRunning(context,BaseService.class.getName()))//如果service没有启动
            {
                // Below Android O a plain startService is used; from O on, a dedicated looper
                // thread schedules a job to start it instead, and that thread's handler becomes
                // workHandler.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(new Intent(context , BaseService.class));
                } else {
                    //避免后台无法启动服务
                    new Thread(new Runnable() {
                        public void run() {
                            Looper.prepare();
                            workHandler = new Handler(Looper.myLooper());
                            workHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        // Rechecked on the worker thread, so the job is scheduled
                                        // only if the service has not come up in the meantime.
                                        if(!BootReceiver.isServiceRunning(context,BaseService.class.getName()))
                                        {
                                            JobInfo jobInfo = MyJobService.buildJobInfo(context, 10L);
                                            MyJobService.scheduleJob(context, jobInfo);
                                        }
                                    }
                                }
                            });
                            Looper.loop();
                        }
                    }).start();
                }

            }
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Resets the scan counter for each service instance, so the throttling in startScan counts
        // from zero again.
        scanTimes = 0 ;
        instance=this;
        if(binder==null)
            binder=new KeepAliveBinder();
        connection=new RemoteServiceConnection();
        initScanner();
        initBluetoothListener();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        instance=this;
        // 绑定保活服务，进程互相唤醒
        BootstrapService.startForegroundNotification(BaseService.this);
        this.startService(new Intent(this, BootstrapService.class));
        // Binds the remote keep-alive service; RemoteServiceConnection rebinds with the same
        // connection object whenever it drops.
        this.bindService(new Intent(this, com.xx.blelibrary.keeplive.RemoteService.class), connection, Context.BIND_AUTO_CREATE);

        // The maps are reset and the history loaded only once per service instance, so a later
        // start command keeps them; dbInitialized is shared with onBind.
        if (!dbInitialized) {
            clearMaps();
            Log.e(TAG, "***initDb--000***");
            loadHistory();
            dbInitialized = true;
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and onStartCommand again and reloads history with a fresh dbInitialized.
        return Service.START_STICKY;
    }

    /**
     * 关于蓝牙状态的监听（开和关）
     */
    private void initBluetoothListener() {
        bluetoothStateListener = new BluetoothStateReceiver();
        bluetoothStateListener.register(this, new BluetoothStateReceiver.BluetoothStateListener() {

            @Override
            public void onBluetoothOn() {
                // Reloads stored devices and queues reconnects for every one not disconnected by
                // the user.
                loadHistory();
            }

            @Override
            public void onBluetoothOff() {
                DebugLog.logError(TAG,"蓝牙关闭");
                // Cancels every pending connect trigger and connect timeout, both posted as what
                // == 1, and empties the queue, since no connection can succeed while the adapter
                // is off.
                if (connectHandlers.size() > 0) {
                    for (Handler handler : connectHandlers.values()) {
                        if (handler.hasMessages(1))
                            handler.removeMessages(1);
                    }
                }
                if (timeoutHandlers.size() > 0) {
                    for (Handler handler : timeoutHandlers.values()) {
                        if (handler.hasMessages(1)) {
                            handler.removeMessages(1);
                        }
                    }
                }
                requestQueue.clear();
            }
        });
    }

    // 开启Scanner
    private void initScanner() {
        // Passes this service as the DeviceFoundListener, so scan results arrive in onDeviceFound.
        scanner = BleScanner.getInstance(this, this);
    }

    //复位各个Map和回调状态
    private void clearMaps() {
        connectHandlers.clear();//handleMap
        timeoutHandlers.clear();//连接超时handleMap
        historyDevices.clear();//设备Map
        // Managers stay in gattCallbacks but have their state reset, so later connects reuse them.
        if (gattCallbacks.size() > 0) {
            for (BleGattManager callback : gattCallbacks.values()) {
                callback.clearState();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        // Disconnects each device through its manager before foreground state and the Bluetooth
        // receiver are released.
        releaseAll();
        this.stopForeground(true);
        bluetoothStateListener.unregister();
    }

    /**
     * Leaves the managers in gattCallbacks; only their connections are dropped.
     */
    public void releaseAll() {
        if (gattCallbacks.size() > 0) {
            for (BleGattManager callback : gattCallbacks.values()) {
                callback.disconnectAllDevices();
            }
        }

    }


    @Override
    public IBinder onBind(Intent intent) {
        // Unlike onStartCommand, this path does not clear the handler maps first; loadHistory
        // still clears historyDevices itself.
        if (!dbInitialized) {
            Log.e(TAG, "***initDb--111***");
            loadHistory();
            dbInitialized = true;
        }
        return binder;
    }

    @Override
    public void onMessage(Message msg) {
        Log.e(TAG, "***handler执行连接***");
        // Runs on a connect MessageHandler after the 10 ms delay set in connectInternal; msg.obj
        // is the BluetoothDevice placed there.
        BluetoothDevice device = (BluetoothDevice) msg.obj;
        boolean discByUser = BleConfig.getInstance(BaseService.this).isDiscByUser(device.getAddress());
        connectGatt(discByUser, (BluetoothDevice) msg.obj);
    }

    private void loadHistory() {
        // Rebuilds historyDevices from DeviceStore and schedules one reconnect per stored device;
        // the map is keyed by address, so a later entry with the same address replaces the earlier
        // one.
        historyDevices.clear();
        // 从数据库中查询历史设备
        List<MyDevice> list = DeviceStore.getHistoryDevices();
        DebugLog.logError(TAG,"historyDevice size=="+list.size());
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                historyDevices.put(list.get(i).getAddress(), list.get(i));
                reconnectHistory(list.get(i), i);
            }
        }

    }

    /**
     * 遍历历史设备，并进行重连
     */
    private void reconnectHistory(final MyDevice device, final int i){
        // Devices marked as disconnected by the user are skipped. For the others, the work is
        // posted to delayHandler with zero delay, so the queue is touched on that handler's thread
        // rather than on the new thread.
        boolean discByUser = BleConfig.getInstance(this).isDiscByUser(device.getAddress());
        if (device == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (discByUser == false) {
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, "***initDB后，状态是自动断开，执行连接操作，加入队列***");
                            // The request carries discByUser as false here; if an equal request is
                            // already queued, only the queue head is served and no duplicate is
                            // added.
                            if (requestQueue.contains(ConnectRequest.create(BluetoothHelper.getRemoteDevice(device.getAddress()), discByUser))) {
                                Log.e(TAG, "***蓝牙关闭时，已存在此连接任务，请求下一个***");
                                connectNext();
                            } else {
                                Log.e(TAG, "***蓝牙关闭时，不存在此连接任务，添加请求***");
                                handleRequest(ConnectRequest.create(BluetoothHelper.getRemoteDevice(device.getAddress()), discByUser));
                            }
                        }
                    }, 0);
                } else {
                    Log.e(TAG, "***initDB后，状态是主动断开，不连接***");
                }
            }
        }).start();
    }

    /**
     * Counts startScan calls since onCreate; scanTimestamps maps each count to the time of that
     * call.
     */
    private int scanTimes;
    private HashMap<Integer,Long> scanTimestamps = new HashMap<>();

    /**
     * Delays a what == 1 message to searchHandler to throttle scan starts. From Android N the
     * first four calls wait 2000 ms; after that, the gap to the call four earlier decides. For
     * example, if call 7 comes 12000 ms after call 3, five calls fall within 12 s, so it waits
     * 30000 − 12000 = 18000 ms; a gap of 30000 ms or more waits 2000 ms. Older versions wait 300
     * ms. Always returns true.
     */
    public boolean startScan(String mac) {
        Log.e(TAG,"***开始搜索***");
        scanTimes++;
        scanTimestamps.put(scanTimes,System.currentTimeMillis());
        Message msg = new Message();
        msg.obj = mac;
        msg.what = 1;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            DebugLog.logError("TEST_BUG","7.0以及以上扫描");
            //7.0及以上30秒内只能扫描5次
            if(scanTimes<5){
                DebugLog.logError("TEST_BUG", " scanTimes <5  == " + scanTimes);
                searchHandler.sendMessageDelayed(msg,2000);
            }else {
                long longInterval = scanTimestamps.get(scanTimes) - scanTimestamps.get(scanTimes-4);
                DebugLog.logError("TEST_BUG", " scanTimes >=5  == " + scanTimes);
                if(longInterval<30000){
                    long delay = 30000 - longInterval;
                    DebugLog.logError("TEST_BUG", "longInterval == " + longInterval + " longInterval -- " + delay);
                    searchHandler.sendMessageDelayed(msg,delay);
                }else {
                    searchHandler.sendMessageDelayed(msg,2000);
                }
            }
        }else {
            DebugLog.logError("TEST_BUG","7.0以下扫描");
            searchHandler.sendMessageDelayed(msg,300);
        }
        return true;

    }
    /**
     * Created during construction, so it runs on the main thread and starts a scan for the MAC
     * carried in msg.obj.
     */
    private Handler searchHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String mac = (String) msg.obj;
                scanner.startScan(mac);
            }
        }
    };

    /**
     * 停止搜索
     */
    public void stopScan() {
        Log.e(TAG,"***取消搜索***");
        scanner.stopScan();
    }

    /**
     * 是否扫描
     */
    public boolean isScanning(){
        Log.e(TAG,"***取消搜索***");
        // Reports the scanner's own scanning flag.
        return scanner.scanning;
    }

    /**
     * 搜索回调
     * @param device 搜索到的设备
     */
    @Override
    public void onDeviceFound(BluetoothDevice device, Context context) {
        // 搜索到校验设备是否存在于历史设备中
        if (historyDevices.containsKey(device.getAddress())&&historyDevices.get(device.getAddress())!=null ) {
            // Only stored devices not disconnected by the user are queued; user-disconnected ones
            // are just logged.
            boolean discByUser = BleConfig.getInstance(this).isDiscByUser(device.getAddress());
            if (discByUser == true) {
                DebugLog.logError("scaning", " onBatchScanResults SCAN_HASDEVICE_NOTCONNECT");
                DebugLog.logError("TEST_BUG","ACTION_HASDEVICE_NOTCONNECT 用户主动断连的,又在设备列表内,发送没有设备的消息");
            } else {

                if(historyDevices.get(device.getAddress()).getName().isEmpty()){
                    DebugLog.logError(TAG,"当前设备名为空");
                }
                Log.e(TAG, "***搜索到历史设备中的设备，执行连接操作，加入队列***");
                // The flag is read again here and is false on this branch, so the request is an
                // automatic one.
                handleRequest(ConnectRequest.create(device, BleConfig.getInstance(this).isDiscByUser(device.getAddress())));
            }
        }
    }


    /**
     * With discByUser true, a queued automatic request (flag false) for the same device is removed
     * first, because equals treats the two flags as different requests and both would otherwise be
     * served.
     */
    public void connectDevice(final MyDevice device, boolean discByUser) {
        Log.e(TAG, "***用户主动执行连接操作，加入队列***");
        // 加入等待队列
        if (discByUser) {
            ConnectRequest target = ConnectRequest.create(BluetoothHelper.getRemoteDevice(device.getAddress()), false);
            if (requestQueue.contains(target)) {
                Log.e(TAG, "***蓝牙关闭时，已存在此连接任务，请求下一个***");
                requestQueue.remove(target);
            }
            handleRequest(ConnectRequest.create(BluetoothHelper.getRemoteDevice(device.getAddress()), discByUser));
        } else {
            handleRequest(ConnectRequest.create(BluetoothHelper.getRemoteDevice(device.getAddress()), discByUser));
        }
    }

    /**
     * 链接设备
     */
    private void connectInternal(BluetoothDevice device, boolean discByUser) {
        // 连接时候清空搜索
        stopScan();
        // 连接状态直接返回
        if (getConnectionState(device.getAddress()) == BluetoothProfile.STATE_CONNECTED) {
            // Already connected: reports this through a local ACTION_DEVICEISCONNECTED broadcast
            // carrying the MAC and returns without persisting the flag.
            Log.e(TAG, "***连接状态不用再连接***");
            Intent intent = new Intent("com.xx.blelibrary.ACTION_DEVICEISCONNECTED");
            intent.putExtra("com.xx.blelibrary.EXTRA_MAC", device.getAddress());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            return;
        }
        Log.e(TAG, "***主动连接时--是否是用户主动断开***" + discByUser);
        // The flag is persisted before the adapter check, so it is saved even when Bluetooth is
        // off and no connection is attempted.
        BleConfig.getInstance(this).setDiscByUser(discByUser, device.getAddress());
        if (!BluetoothHelper.getInstance().isEnabled()) {
            Log.e(TAG, "***" + getString(R.string.turn_bluetooth_first) + "***");
            return;
        }

        // 未取到BaseGattCallback时initCallback
        if (!gattCallbacks.containsKey(device.getAddress())) {
            // One manager per address, created on the first connect and reused after that.
            gattCallbacks.put(device.getAddress(), createGattCallback());
        }

        // Any earlier GATT for this address has its cache refreshed and is closed before a new one
        // is opened; the calling thread then sleeps 200 ms while holding lock.
        synchronized (lock) {
            if (getGatt(device.getAddress()) != null) {
                BluetoothHelper.refreshGatt(getGatt(device.getAddress()));// 将这个设备上蓝牙设备信息全部清空
                getGatt(device.getAddress()).close();// 释放这个GATT
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
        }
        Log.e(TAG, "***主动连接时加入HandlerMap***");
        // New handlers replace any earlier ones for the address; the connect handler has this
        // service as its listener, so its message lands in onMessage.
        connectHandlers.put(device.getAddress(), new MessageHandler(this));
        timeoutHandlers.put(device.getAddress(), new ReplyHandler(this));
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = device;
        // what must stay 1, because onBluetoothOff removes exactly that code.
        connectHandlers.get(device.getAddress()).sendMessageDelayed(msg, 10);


    }
    //创建监听手环操作回调的对象
    private BleGattManager createGattCallback() {
        // Each address gets its own BleGattHandler instance.
        return new BleGattHandler(BaseService.this,BaseService.this);
    }

    /**
     * ReplyListener回调
     * 连接超时后的处理：曾连接成功过且当前未连接时断开连接，否则移除handler
     */
    @Override
    public void onReply(Message msg) {
        // msg.obj is the device that connectGatt posted 15 seconds earlier.
        BluetoothDevice device = (BluetoothDevice) msg.obj;
        // 超时后检测是否曾经连接成功过，有数据就认为执行过次连接
        if (DeviceStore.hasConnectRecord(device.getAddress())) {
            // 当前是未连接状态时，连接超时
            if (getConnectionState(device.getAddress()) != BluetoothProfile.STATE_CONNECTED) {
                // Goes through the manager's disconnectByUser with the cmdA0 command.
                disconnect(device);
            }
        } else {
            // Without a connect record, the handlers for the address are simply dropped and
            // nothing is disconnected.
            String address = device.getAddress();
            if (connectHandlers.containsKey(address))
                connectHandlers.remove(address);
            removeTimeoutHandler(address);
        }
    }

    private void connectGatt(boolean discByUser, BluetoothDevice device) {
        if (device == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = device;
        // A timeout handler can be missing here after onReply or removeTimeoutHandler has removed
        // it.
        if (timeoutHandlers.get(device.getAddress()) == null) {
            timeoutHandlers.put(device.getAddress(), new ReplyHandler(this));
        }
        // Arms the 15 second connect timeout on this address's ReplyHandler, which was built with
        // this service as its listener. removeTimeoutHandler drops the message once the device
        // reports connected.
        timeoutHandlers.get(device.getAddress()).sendMessageDelayed(msg, 15 * 1000);
        try {
            // The four-argument connectGatt taking a transport is looked up by reflection so LE
            // transport can be requested. If it is absent or the call throws, gatt stays null and
            // the fallback below connects.
            gatt = null;
            Method m = device.getClass().getMethod("connectGatt", new Class[]{Context.class
                    , Boolean.TYPE, BluetoothGattCallback.class, Integer.TYPE});
            try {
                m.setAccessible(true);
                gatt = (BluetoothGatt) m.invoke(device, this, false, gattCallbacks.get(device.getAddress()), BluetoothDevice.TRANSPORT_LE);
            } catch (Exception e1) {
                // 反射调用失败时由下面的方式连接
            }
        } catch (NoSuchMethodException e) {
            // 没有此方法时由下面的方式连接
        }
        if (gatt == null) {
            // Android M added the public connectGatt with a transport argument; earlier versions
            // use the three-argument form, which takes no transport.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                gatt = device.connectGatt(this, false, gattCallbacks.get(device.getAddress()), BluetoothDevice.TRANSPORT_LE);
            } else {
                gatt = device.connectGatt(this, false, gattCallbacks.get(device.getAddress()));
            }
        }
        // Stores the new GATT in the device's manager, where getGatt and the next connectInternal
        // find it.
        attachGatt(device.getAddress(), gatt);
    }

    //把gatt实体类赋值给手环对于的集合里
    private void attachGatt(String mac, BluetoothGatt gatt) {
        // Does nothing if no manager exists for the address.
        if (gattCallbacks.containsKey(mac))
            gattCallbacks.get(mac).setBluetoothGatt(gatt);
    }

    /**
     * Returns null both for unknown addresses and for managers that hold no GATT.
     */
    private BluetoothGatt getGatt(String mac) {
        if (gattCallbacks.containsKey(mac))
            return gattCallbacks.get(mac).getBluetoothGatt();
        else
            return null;
    }

    /**
     * 连接超时时主动断开设备
     *
     * @param device
     */
    public void disconnect(BluetoothDevice device) {
        Log.e(TAG, "***主动连接断开设备的操作***");
        // Only devices with a manager can be disconnected here; others are ignored.
        if (gattCallbacks.containsKey(device.getAddress()))
            gattCallbacks.get(device.getAddress()).disconnectByUser( device, BleCommands.cmdA0());
    }


    /**
     * Close connection previous created by device's mac address
     *
     * @param mac address of device
     */
    public void disconnectByUser(String mac) {
        Log.e(TAG, "***用户主动断开设备的操作***");
        // Same path as disconnect, but builds the device from the MAC; an unknown address does
        // nothing.
        if (gattCallbacks.containsKey(mac))
            gattCallbacks.get(mac).disconnectByUser( BluetoothHelper.getRemoteDevice(mac),BleCommands.cmdA0());
    }

    //关闭连接,断连前send数据
    public void closeConnection(String mac) {
        Log.e(TAG, "***用户主动断开设备的操作***");
        // With a manager, disconnectAndForget receives the device and the cmdA0 command; otherwise
        // this service has no connection to the device, so removeDevice deletes its record
        // directly.
        if (gattCallbacks.containsKey(mac)) {

            DebugLog.logError("TEST_BUG", "mBaseGattCallbackMap.containsKey(mac) == true");
            gattCallbacks.get(mac).disconnectAndForget(BluetoothHelper.getRemoteDevice(mac),BleCommands.cmdA0());

        } else {
            DebugLog.logError("TEST_BUG", "mBaseGattCallbackMap.containsKey(mac) == false");
            //直接删表和从map里操作
            removeDevice(mac);
        }

    }

    //删除设备
    public void removeDevice(final String mac) {
        // Marking it user-disconnected first stops reconnectHistory and onDeviceFound from queuing
        // it again.
        BleConfig.getInstance(this).setDiscByUser(true,mac);
        DebugLog.logError("TEST_BUG", "连接状态给设备发断开指令");
        // workHandler只在8.0及以上经obtain创建
        Handler handler = workHandler != null ? workHandler : delayHandler;
        // After 100 ms the device is marked not connected and deleted from DeviceStore, after
        // which handleRequest skips it because containsDevice fails.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DebugLog.logError("TEST_BUG", "100ms后执行断开连接操作 然后从数据库删除设备");
                DeviceStore.updateConnectState(mac, false);
                DeviceStore.deleteDevice(mac);
            }
        }, 100);

    }


    /**
     * ConnectListener回调
     * 手环连接成功 或者主动断开连接 会触发这个回调
     */
    @Override
    public void onConnectStateChanged(int state, String macAddress) {
        // Only STATE_CONNECTED is acted on; other states pass through unchanged.
        if (state == BluetoothProfile.STATE_CONNECTED) {
            Log.e(TAG, "***连接成功，移除超时监听,执行队列下一个连接任务***");
            removeTimeoutHandler(macAddress);
            // This is what advances the queue after a success.
            connectNext();
        }
    }


    /**
     * Cancels the pending what == 1 timeout before dropping the handler, so onReply does not fire
     * for an address that has already connected.
     */
    private void removeTimeoutHandler(String macAddress) {
        if (timeoutHandlers.containsKey(macAddress)) {
            if (timeoutHandlers.get(macAddress).hasMessages(1)) {
                timeoutHandlers.get(macAddress).removeMessages(1);
            }
        }
        timeoutHandlers.remove(macAddress);
    }

    /**
     * ConnectListener回调
     * 连接断开且不再重连时触发
     */
    @Override
    public void onRemoved(String mac) {
        Log.e(TAG, "***连接断开，不再重连，移除handler***");
        connectHandlers.remove(mac);
        // Clears the connect and timeout handlers, so no late trigger or timeout reaches this
        // device.
        removeTimeoutHandler(mac);
        //提示用户连接失败
        if (DeviceStore.containsDevice(mac) && DeviceStore.isConnectFailed(mac)) {
            // The toast appears only when the device is still stored and DeviceStore records a
            // failed connect.
            connectFailHandler.sendEmptyMessage(1);
        }
    }

    /**
     * ConnectListener回调
     */
    @Override
    public void onReconnect(BluetoothDevice device, boolean disconnectedByUser) {
        Log.e(TAG, "***连接断开，重连操作，连接操作加入到队列中***");
        // Clears the old handlers before queuing again; handleRequest then checks whether the
        // device is still stored and an Activity is alive.
        connectHandlers.remove(device.getAddress());
        removeTimeoutHandler(device.getAddress());
        handleRequest(ConnectRequest.create(device, disconnectedByUser));
    }


    class RemoteServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e(TAG, "RemoteService onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e(TAG, "keeplive.RemoteService onServiceDisconnected");
            // Rebinding with the same connection object restores the binding with RemoteService
            // after it goes away.
            BaseService.this.bindService(new Intent(BaseService.this, RemoteService.class), connection, Context.BIND_AUTO_CREATE);
        }

    }


    /**
     * Binder returned from onBind; sendData does nothing and getConnectionName returns a fixed
     * name.
     */
    class KeepAliveBinder extends RemoteConnection.Stub {
        @Override
        public void sendData(int socketKey, long port, boolean SYN, float ACK, double SEQ, String filePath) throws RemoteException {
        }

        @Override
        public String getConnectionName() throws RemoteException {
            return "com.sys.keepliveprocess.RemoteService";
        }

    }

    public void callDevice(String mac) {
        // Each of these helpers writes a fixed BleCommands command through writeData, which drops
        // it silently when the MAC has no manager.
        writeData(mac, BleCommands.cmdA3());
    }

    public void stopCallDevice(String mac) {
        writeData(mac, BleCommands.cmdA4());
    }

    public void readRssi(String mac) {
        // No manager for the MAC means no RSSI read is started.
        if (gattCallbacks.containsKey(mac))
            gattCallbacks.get(mac).readRssi();
    }

    public void sendCommandByType(String mac, String type) {
        // Types other than "0" and "1" send nothing.
        if ("0".equals(type)) {
            writeData(mac, BleCommands.cmdA7());
        } else if ("1".equals(type)) {
            writeData(mac, BleCommands.cmdA8());
        }
    }


    public int getConnectionState(String mac) {
        // Delegates to getConnectionStateInternal.
        return getConnectionStateInternal(mac);
    }

    public void writeData(String mac, byte[] msg) {
        if (gattCallbacks.containsKey(mac))
            gattCallbacks.get(mac).writeBytes(msg);
    }

    public int getConnectionStateInternal(String mac) {
        // Unknown addresses report STATE_DISCONNECTED, which connectInternal treats as needing a
        // connection.
        if (gattCallbacks.containsKey(mac))
            return gattCallbacks.get(mac).getGattState();
        else
            return BluetoothProfile.STATE_DISCONNECTED;
    }

}
