/*
 * Builds one low-importance notification titled with the app name and uses it to put a service in
 * the foreground; BootstrapService applies it to itself on every start, and other services can
 * call the static method to share the same notification.
 */
package com.xx.blelibrary.keeplive;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.xx.blelibrary.R;

/**
 * Keeps the BLE service's process in the foreground with one shared notification.
 */
public class BootstrapService extends Service {

    private static final int NOTIFICATION_ID = 100;
    private static final String CHANNEL_ID = "keeplive";

    /**
     * Puts the given service in the foreground. Every caller uses the same id, so there is one
     * notification however many services call this.
     */
    public static void startForegroundNotification(Service service) {
        Notification.Builder builder;
        // From Android 8 a notification needs a channel; creating it again with the same id still
        // leaves a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    service.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            builder = new Notification.Builder(service, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(service);
        }
        builder.setSmallIcon(R.mipmap.logo).setContentTitle(service.getString(R.string.app_name));
        // The shared id means each call replaces the one notification rather than adding another.
        service.startForeground(NOTIFICATION_ID, builder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification(this);
        // START_STICKY asks the system to recreate the service after it is killed; onStartCommand
        // then runs again and restores the foreground state.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
