/*
 * Reacts only to the notification action: it asks the package manager for this app's own launch
 * intent and starts it, so the app comes up as if opened from the launcher.
 */
package com.welmera.smalllovely2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tapping the alarm notification brings the app's main screen up.
 */
public class PhoneReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.xx.blelibrary.NOTIFICATION_ACTION".equals(intent.getAction())) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // NEW_TASK is needed because a receiver's context is not an activity; with
            // RESET_TASK_IF_NEEDED the start behaves like a launcher tap on an existing task.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(launch);
        }
    }
}
