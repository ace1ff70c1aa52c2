/*
 * Handles whatever broadcast it receives by making sure the background services are running. On
 * Android O and later it checks off the main thread whether MyJobService is running and starts it
 * as a foreground service if it is not. Below O it calls BaseService.obtain instead.
 */
package com.xx.blelibrary.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.xx.blelibrary.BaseService;

import java.util.List;

import unnamed.AsyncExecutor;

/**
 * 开机广播接收器
 */
public class BootReceiver extends BroadcastReceiver {

    private static final String TAG = "BootReceiver";
    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.e(TAG,"action = "+intent.getAction());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final PendingResult pendingResult = goAsync();
            AsyncExecutor.post(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.O)
                @Override
                public void run() {
                    if (!isServiceRunning(context,MyJobService.class.getName())){
                        Intent startIntent = new Intent(context, MyJobService.class);
                        // A service started this way has to call startForeground soon after it
                        // starts, and MyJobService does this in onCreate.
                        context.startForegroundService(startIntent);
                    }
                    pendingResult.finish();
                }
            });
        } else {
            BaseService.obtain(context);
        }
    }

    /**
     * 判断服务是否启动,context上下文对象 className服务的name
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 250 running services are checked, so a service further down the list
        // reports as not running.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(250);
        // A null or empty list counts as not running.
        if (serviceList == null || !(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }


}
