/*
 * Application singleton that at startup sets up the map SDK, the image loader, the alarm player
 * and a notification builder, and registers receivers that turn BLE broadcasts into named events
 * sent through EventDispatcher. It counts started activities to tell whether the app is in the
 * foreground. It keeps reconnect state and an alarm dialog per device MAC. An unexpected drop of a
 * device that was connected starts one reconnect check. If the device is still disconnected when
 * the check reports, an alarm dialog and sound follow and the drop time and location are stored.
 * Alarms close themselves after 15 seconds through dismissHandler, and a notification is posted
 * when the app is in the background.
 */
package com.welmera.smalllovely2.base;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.ImageView;

import com.baidu.mapapi.SDKInitializer;
import com.bumptech.glide.Glide;
import com.welmera.smalllovely2.R;
import com.welmera.smalllovely2.receiver.PhoneReceiver;
import com.xx.blelibrary.Base.ActivityCollector;
import com.xx.blelibrary.BaseApplication;
import com.xx.blelibrary.BaseService;
import com.yuyh.library.imgsel.common.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.AlarmPlayer;
import unnamed.AppContextUtil;
import unnamed.AsyncExecutor;
import unnamed.CallPhoneReceiver;
import unnamed.ConnectStateReceiver;
import unnamed.DebugLog;
import unnamed.DeviceChangeReceiver;
import unnamed.DeviceConnectedReceiver;
import unnamed.DeviceStore;
import unnamed.EventDispatcher;
import unnamed.ImagePickerNavigator;
import unnamed.LocationHelper;
import unnamed.LocationUtil;
import unnamed.MessageDialog;
import unnamed.NearbyAlarmReceiver;
import unnamed.ProductInfo;
import unnamed.ReconnectChecker;
import unnamed.ScanResultReceiver;
import unnamed.TimeUtil;
import unnamed.ToastUtil;

public class MyApp extends BaseApplication {

    private static final String TAG = "MyApp";
    /**
     * Assigned at the start of onCreate, so getInstance returns null before the application has
     * been created.
     */
    private static MyApp instance;
    /**
     * Starts true, so an alarm raised before any activity has started posts no notification.
     */
    private static boolean foreground = true;
    NotificationCompat.Builder notificationBuilder;
    public Activity currentActivity;

    private NotificationManager notificationManager;

    private ConnectStateReceiver connectStateReceiver;

    private ScanResultReceiver scanResultReceiver;

    private DeviceChangeReceiver deviceChangeReceiver;

    private CallPhoneReceiver callPhoneReceiver;

    private DeviceConnectedReceiver deviceConnectedReceiver;

    private AlarmPlayer alarmPlayer;

    private NearbyAlarmReceiver nearbyAlarmReceiver;

    /**
     * Count of activities that are started but not stopped; it is 0 exactly when no screen is
     * visible.
     */
    private int activityStartCount = 0;

    /**
     * One id is used for every alarm notification, so each new one replaces the last.
     */
    int notificationId = 102;

    /**
     * Per-MAC drop state. A connect stores 2. The first unexpected drop after that stores 1 and
     * starts one reconnect check, and further drops while at 1 do nothing. A MAC seen first as
     * dropped gets 1 with no check.
     */
    Map<String, Integer> reConnectTimes = new HashMap<>();

    /**
     * Alarm dialog currently tied to each MAC; showAlarm reuses one that is still showing.
     */
    Map<String, MessageDialog> dialogMap = new HashMap<>();

    /**
     * Messages with what 1 carry the MAC to close. Because showAlarm and dismissAlarmDialog remove
     * all of them, at most one is ever pending.
     */
    Handler dismissHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                dismissAlarmDialog((String) msg.obj);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Registered before anything else, so activities opened during startup are counted and
        // collected.
        registerActivityCallbacks();
        SDKInitializer.initialize(getApplicationContext());
        ImagePickerNavigator.getInstance().setImageLoader(new ImageLoader() {

            @Override
            public void displayImage(Context context, String path, ImageView imageView) {
                Glide.with(context).load(path).into(imageView);
            }
        });
        alarmPlayer = AlarmPlayer.getInstance(AppContextUtil.getAppContext().getApplicationContext());
        initHooks();
        // Must run before initBleManagers: receivers can raise alarms whose notifications use
        // notificationManager and notificationBuilder.
        initNotification();
        initBleManagers();
        ProductInfo.getInstance().setProduct("C3");
        BaseService.obtain(this);
        DebugLog.logError(TAG, "getPackageName == " + getPackageName());
    }

    public static MyApp getInstance() {
        return instance;
    }

    private void initHooks() {
    }

    public void releaseResources() {
    }

    public static boolean isAppForeground() {
        return foreground;
    }

    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStarted(Activity activity) {
                // Foreground turns on when the count goes from 0 to 1. When switching screens the
                // new one starts before the old one stops (1→2→1), so the flag stays true.
                activityStartCount++;
                Log.e("onActivityStarted", activityStartCount + "");
                if (activityStartCount == 1) {
                    foreground = true;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityStartCount--;
                Log.e("onActivityStopped", activityStartCount + "");
                if (activityStartCount == 0) {
                    foreground = false;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Keeps ActivityCollector in step with living screens, which showAlarm checks
                // before opening a dialog.
                ActivityCollector.activities.remove(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityCollector.activities.add(activity);
            }
        });
    }

    /**
     * 获取位置
     */
    private void requestLocation(String mac) {
        DebugLog.logError(TAG, "***getLoaction***" + mac);
        // Locates only when DeviceStore reports that this MAC needs it.
        if (DeviceStore.needLocate(mac)) {
            LocationHelper.getInstance(getApplicationContext()).locate(mac, true);
        }
    }

    private void initBleManagers() {
        // Each receiver is created only once, so a second call registers nothing new.
        if (connectStateReceiver == null) {
            connectStateReceiver = new ConnectStateReceiver();
            connectStateReceiver.register(getApplicationContext(), new ConnectStateReceiver.ConnectStateListener() {
                @Override
                public void onConnected(String mac) {
                    DebugLog.logError(TAG, "connected_mac==" + mac);
                    // Re-arms the MAC for one reconnect check on its next unexpected drop and
                    // closes any alarm shown for it.
                    reConnectTimes.put(mac, 2);
                    dismissAlarmDialog(mac);
                    EventDispatcher.getInstance().dispatch("com.connected", mac);
                }

                @Override
                public void onDisconnected(String mac, boolean manual) {
                    DebugLog.logError(TAG, "disconnected_mac==" + mac);
                    // An unexpected drop is dispatched at once; the alarm comes only later, from
                    // the reconnect check.
                    if (!manual) {
                        EventDispatcher.getInstance().dispatch("com.disconnected", mac);
                        if (reConnectTimes.containsKey(mac)) {
                            DebugLog.logError(TAG, "onDisConnected containsKey==" + mac);
                            if (reConnectTimes.get(mac) == 2) {
                                DebugLog.logError(TAG, "onDisConnected reConnectTimesMap==2");
                                reConnectTimes.put(mac, 1);
                                scheduleReconnect(mac, false);
                            }
                        } else {
                            DebugLog.logError(TAG, "onDisConnected reConnectTimesMap==put1");
                            reConnectTimes.put(mac, 1);
                        }
                    } else {
                        DebugLog.logError(TAG, "onDisConnected 主动断开" + mac);
                        // A manual disconnect clears the state unless it is 2, so a device dropped
                        // by hand while connected keeps its 2.
                        if (reConnectTimes.containsKey(mac) && reConnectTimes.get(mac) != 2) {
                            reConnectTimes.remove(mac);
                        }
                        EventDispatcher.getInstance().dispatch("com.disconnected", mac);
                    }
                }

                @Override
                public void onDisconnectedByError(String mac, boolean manual) {

                    DebugLog.logError(TAG, "connected_error_mac==" + mac);
                    // Same rules as onDisconnected, but the event is "com.connecterror" and the
                    // check is told the drop was an error.
                    if (!manual) {
                        EventDispatcher.getInstance().dispatch("com.connecterror", mac);
                        if (reConnectTimes.containsKey(mac)) {
                            DebugLog.logError(TAG, "onConnectError containsKey==" + mac);
                            if (reConnectTimes.get(mac) == 2) {
                                DebugLog.logError(TAG, "onConnectError reConnectTimesMap==2");
                                reConnectTimes.put(mac, 1);
                                scheduleReconnect(mac, true);
                            }
                        } else {
                            DebugLog.logError(TAG, "onConnectError reConnectTimesMap==put1");
                            reConnectTimes.put(mac, 1);
                        }
                    } else {
                        DebugLog.logError(TAG, "onConnectError 主动断开" + mac);
                        if (reConnectTimes.containsKey(mac) && reConnectTimes.get(mac) != 2) {
                            reConnectTimes.remove(mac);
                        }
                        EventDispatcher.getInstance().dispatch("com.connecterror", mac);
                    }
                }

                @Override
                public void onConnecting(String mac) {
                    EventDispatcher.getInstance().dispatch("com.servicediscovered", mac);
                }

                @Override
                public void onDisconnecting(String mac) {
                    EventDispatcher.getInstance().dispatch("com.servicediscoverfail", mac);
                    // A toast is shown besides the event, whichever screen is open.
                    ToastUtil.show(AppContextUtil.getStringRes(R.string.servicediscoverfail_tip));
                }
            });
        }

        if (scanResultReceiver == null) {
            scanResultReceiver = new ScanResultReceiver();
            scanResultReceiver.register(getApplicationContext(), new ScanResultReceiver.ScanListener() {
                @Override
                public void onDevicesFound(ArrayList<BluetoothDevice> bluetoothDevices) {
                    EventDispatcher.getInstance().dispatch("com.scan.success", bluetoothDevices);
                }

                @Override
                public void onNoDevice() {
                    // Events with no data carry an empty string as their object.
                    EventDispatcher.getInstance().dispatch("com.scan.nodevice", "");
                }

                @Override
                public void onScanCancelled() {
                    EventDispatcher.getInstance().dispatch("com.scan.cancel_scan", "");
                }

                @Override
                public void onHasDeviceNotConnected() {
                    DebugLog.logError("scaning", "onHasDevicesNotConnect");
                    EventDispatcher.getInstance().dispatch("com.scan.hasdevice_notconnect", "");
                }
            });
        }

        if (deviceConnectedReceiver == null) {
            deviceConnectedReceiver = new DeviceConnectedReceiver();
            deviceConnectedReceiver.register(getApplicationContext(), new DeviceConnectedReceiver.DeviceConnectedListener() {
                @Override
                public void onDeviceConnected(String mac) {
                    EventDispatcher.getInstance().dispatch("com.device_connected", mac);
                }
            });
        }

        if (deviceChangeReceiver == null) {
            deviceChangeReceiver = new DeviceChangeReceiver();
            deviceChangeReceiver.register(getApplicationContext(), new DeviceChangeReceiver.DeviceChangeListener() {
                @Override
                public void onMacChanged(String mac) {
                    EventDispatcher.getInstance().dispatch("com.device.changed", mac);
                }
            });
        }
        if (callPhoneReceiver == null) {
            callPhoneReceiver = new CallPhoneReceiver();
            callPhoneReceiver.register(getApplicationContext(), new CallPhoneReceiver.CallPhoneListener() {

                @Override
                public void onCallPhone(String action, String mac) {
                    //判断是否屏蔽来电
                    if (!isCallBlocked) {
                        showAlarm(mac, action, R.string.call_phone, "0");
                    }
                }

                @Override
                public void onCancelCallPhone(String mac) {
                    dismissAlarmDialog(mac);
                }
            });
        }
        if (nearbyAlarmReceiver == null) {
            nearbyAlarmReceiver = new NearbyAlarmReceiver();
            nearbyAlarmReceiver.register(getApplicationContext(), new NearbyAlarmReceiver.NearbyAlarmListener() {
                @Override
                public void onNearbyAlarm(String name, String mac) {
                    // Type "1" sounds only if the MAC's alarm mode is "2"; see showAlarm.
                    showAlarm(mac, name, R.string.near_aralm, "1");
                }

                @Override
                public void onStopNearbyAlarm(String mac) {
                    dismissAlarmDialog(mac);
                }
            });
        }
    }

    /**
     * The checker's callback acts only if DeviceStore still shows the MAC as disconnected; a
     * device that came back in time raises nothing.
     */
    private void scheduleReconnect(final String mac, final boolean isDisconnectedError) {
        ReconnectChecker.Builder task = new ReconnectChecker.Builder(this);
        task.mac(mac).listener(new ReconnectChecker.Callback() {
            @Override
            public void onResult(String mac) {
                if (!DeviceStore.isConnected(mac)) {
                    String deviceName = DeviceStore.getDeviceName(mac);
                    // Uses the stored device name as the title and type "2", which sounds only for
                    // alarm mode "0".
                    showAlarm(mac, deviceName, R.string.stop_play, "2");
                    DeviceStore.saveDisconnectTime(mac, TimeUtil.getCurrentTime());
                    // Sends again the same kind of event that started the check, so screens learn
                    // that the drop has lasted.
                    if (isDisconnectedError)
                        EventDispatcher.getInstance().dispatch("com.connecterror", mac);
                    else
                        EventDispatcher.getInstance().dispatch("com.disconnected", mac);
                    if (!LocationUtil.isLocationEnabled()) {
                        // With location services off, coordinates 0.0, 0.0 and an empty address
                        // are stored instead of locating.
                        DeviceStore.saveLocation(mac, 0.0, 0.0, "", true);
                    } else
                        requestLocation(mac);
                }
            }
        }).build().start();
    }

    public static boolean isCallBlocked;

    public static String currentDeviceName;

    public void dismissAlarmDialog(String mac) {
        // Removes every pending auto-close, whatever MAC it carries.
        if (dismissHandler.hasMessages(1)) {
            dismissHandler.removeMessages(1);
        }
        try {
            if (dialogMap.containsKey(mac) && dialogMap.get(mac).isShowing()) {
                // Unmapped first, so a dialog that fails to close is not reused.
                dialogMap.remove(mac).dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stops playback on AsyncExecutor no matter which MAC raised it, so closing one alarm
        // silences all sound.
        AsyncExecutor.post(new Runnable() {
            @Override
            public void run() {
                if (alarmPlayer != null) {
                    AlarmPlayer.stop();
                }
            }
        });

        // In the background the notification is left in place, so the user can still see it.
        if (isAppForeground()) {
            cancelNotification(notificationId);
        }
    }

    private void showAlarm(final String mac, final String nickName, int strId, final String type) {
        // A dialog still showing for this MAC is kept. One closed some other way (the back key) is
        // replaced by a new dialog on the current screen, since its own screen may be gone.
        if (dialogMap.containsKey(mac) && dialogMap.get(mac).isShowing()) {
            Log.e(TAG, "***mDialogMap中有弹窗 mac == ***" + mac);
            Log.e(TAG, "***弹窗有showing***");
        } else {
            // Without a current activity it returns before any sound, timer or notification.
            if (ActivityCollector.getCurrentActivity() == null)
                return;
            MessageDialog messageDialog = new MessageDialog(currentActivity, new MessageDialog.OnConfirmListener() {
                @Override
                public void onConfirm(String mac) {
                    // Unmapping before dismissAlarmDialog makes that call skip the map and only
                    // clear the timer, sound and notification.
                    dialogMap.remove(mac);
                    dismissAlarmDialog(mac);
                }
            });
            messageDialog.setTitle(nickName);
            messageDialog.setResult(mac);

            messageDialog.setMessage(AppContextUtil.getStringRes(strId));
            messageDialog.show();
            dialogMap.put(mac, messageDialog);
            Log.e(TAG, "***mDialogMap中没有弹窗存储MAC***" + mac);
        }
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // 获取当前媒体音量
        int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Only a muted media stream is raised, to half of the maximum by integer division (maximum
        // 15 gives 7); any other volume is left as it is.
        if (currentVolume == 0) {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2, 0);
        }

        AsyncExecutor.post(new Runnable() {
            @Override
            public void run() {
                // Type "0" (incoming call) always plays. Type "1" plays only in alarm mode "2",
                // and type "2" only in alarm mode "0".
                if ("0".equals(type)) {
                    Log.e(TAG, "***呼叫手机报警***");
                    AlarmPlayer.play(-1);
                } else if ("1".equals(type)) {
                    if ("2".equals(DeviceStore.getAlarmMode(mac))) {
                        Log.e(TAG, "***近距离报警***");
                        AlarmPlayer.play(-1);
                    }
                } else if ("2".equals(type)) {
                    if ("0".equals(DeviceStore.getAlarmMode(mac))) {
                        Log.e(TAG, "***远距离报警***");
                        AlarmPlayer.play(-1);
                    }
                }
            }
        });
        // Restarts the single 15000 ms auto-close for this MAC. An earlier alarm for another MAC
        // loses its timer.
        if (dismissHandler.hasMessages(1)) {
            dismissHandler.removeMessages(1);
        }
        Message message = new Message();
        message.obj = mac;
        message.what = 1;
        dismissHandler.sendMessageDelayed(message, 1000 * 15);
        // The notification is posted only while no screen is started.
        if (!foreground) {
            Log.e(TAG, "***显示通知***");
            showNotification(nickName + " " + AppContextUtil.getStringRes(strId));
        }
    }

    public void exitApp() {
        Log.e(TAG, "***onDestroy***");
        releaseResources();
        // Ends the whole process after releaseResources, so lifecycle callbacks such as onDestroy
        // do not run.
        System.exit(0);
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, so this log never appears on real
        // devices.
        super.onTerminate();
        Log.e(TAG, "***onTerminate***");
    }

    private void initNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Shared builder; showNotification overwrites its text, ticker and content intent on each
        // call, so these first values are replaced there.
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
        notificationBuilder.setContentTitle(getResources().getString(R.string.app_name)).
                setContentText("测试内容").
                setContentIntent(createContentIntent(0)).
                setTicker("测试通知来啦").
                setWhen(System.currentTimeMillis()).//设置该通知发生的时间
                        setPriority(Notification.PRIORITY_DEFAULT).//设置该通知优先级
                        setOngoing(false).
                        setDefaults(Notification.DEFAULT_VIBRATE).
                        setSmallIcon(R.mipmap.logo);
    }

    public PendingIntent createContentIntent(int flags) {
        Intent intent = new Intent();
        return PendingIntent.getActivity(this, 1, intent, flags);
    }

    public void cancelNotification(int id) {
        notificationManager.cancel(id);
    }

    public void showNotification(String ticker) {
        notificationBuilder.setAutoCancel(true).//设置自动取消，一旦点击以后
                setContentTitle(getResources().getString(R.string.app_name)).
                setContentText(ticker).
                setTicker(getResources().getString(R.string.click_jump));

        Intent intent = new Intent(this, PhoneReceiver.class);
        // Tapping the notification sends this action as a broadcast to PhoneReceiver rather than
        // opening a screen.
        intent.setAction("com.xx.blelibrary.NOTIFICATION_ACTION");
        // FLAG_UPDATE_CURRENT with request code 0 reuses an existing matching PendingIntent and
        // replaces its extras.
        PendingIntent pendingIntentToMain = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentIntent(pendingIntentToMain);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}
