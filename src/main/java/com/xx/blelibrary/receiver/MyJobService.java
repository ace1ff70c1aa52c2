/*
 * Keeps BaseService and itself alive. It posts a foreground notification when created and on every
 * start command. Each job run checks the running-services list, starts whichever of the two
 * services is missing as a foreground service, then finishes at once. When the system stops a job,
 * onStopJob schedules a replacement through buildJobInfo and scheduleJob with a 10-second minimum
 * delay. The static nextJobId gives each job it builds a new id.
 */
package com.xx.blelibrary.receiver;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.xx.blelibrary.BaseService;

import java.util.List;

import unnamed.AppContextUtil;

/**
 * job 任务调度 service
 *
 * @详情 最小延迟时长为： minimumLatency(miniMs: Long)
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MyJobService extends JobService {
    /**
     * Shared by every buildJobInfo call and reset to 0 when the process restarts. Because jobs are
     * persisted, a new job can reuse an old id, and scheduling a job with an existing id replaces
     * the pending job that has that id.
     */
    public static int nextJobId;
    private String tag = "MyJobService";

    @Override
    public void onCreate() {
        Log.e(tag, "onCreate");
        super.onCreate();
        // Going to the foreground here satisfies the startForegroundService contract for starts
        // coming from BootReceiver and from onStartJob.
        startForegroundNotification();
    }

    /**
     * 开启前台 Notification 适配 8.0
     */
    private void startForegroundNotification() {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later a notification needs an existing channel. Creating a channel whose id
            // already exists is allowed, so calling this repeatedly is harmless.
            NotificationChannel channel = new NotificationChannel("smalllovly2.id", "smalllovly2.name", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(false);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            notification = new Notification.Builder(AppContextUtil.getAppContext(), "smalllovly2.id").build();
        } else {
            notification = new NotificationCompat.Builder(this).build();
        }
        // The fixed id 101 means the calls from onCreate and onStartCommand update one
        // notification instead of adding a second.
        startForeground(101, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(tag, "onStartCommand");
        startForegroundNotification();
        // The system does not recreate this service after killing it, so restarting depends on
        // jobs and the receiver.
        return START_NOT_STICKY;
    }

    //当系统接收到一个任务的时候就会回调onStartJob方法
    //需要在该方法中接收事件来处理任务了，参数中有JobParameters类
    //可以获取到我们创建的任务的信息，如任务id等
    @Override
    public boolean onStartJob(JobParameters params) {
        Log.e(tag, "onStartJob");
        Log.i("jobtrace","执行了onStartJob方法");
        //如果service销毁了，就再启动service
        boolean isServiceRunning = isServiceRunning(MyJobService.this, BaseService.class.getName());
        boolean isJobRunning = isServiceRunning(MyJobService.this, MyJobService.class.getName());

        if (!isServiceRunning) {
            Intent intentService = new Intent(MyJobService.this, BaseService.class);
            startForegroundService(intentService);
        }
        if (!isJobRunning) {
            Intent intentMyJobService = new Intent(MyJobService.this, MyJobService.class);
            startForegroundService(intentMyJobService);
        }

        isServiceForeground(MyJobService.this, MyJobService.class.getName());
        // needsReschedule is false, and returning false tells the system the work is already done,
        // so the job is neither retried nor kept running.
        jobFinished(params, false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.e(tag, "onStopJob");
        // 10 * 1000 gives 10,000 ms, the earliest point at which the replacement job may run.
        JobInfo jobInfo = buildJobInfo(this, 10 * 1000);
        scheduleJob(this, jobInfo);
        // Returning false stops the system from rescheduling the stopped job itself, so the job
        // built above takes its place.
        return false;
    }


    /**
     * 安排一个任务，使每次要运行是一个JobInfo对象
     */
    public static void scheduleJob(Context context, JobInfo jobInfo) {
        Log.i("jobtrace","调度job");
        JobScheduler mJobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        mJobScheduler.schedule(jobInfo);
    }

    /**
     * 实例化每个执行的构建JobInfo对象。这个Builder了服务的标识符，指定至少在这次任务的结果。
     *
     * @param miniMs  毫秒
     */
    public static JobInfo buildJobInfo(Context context, long miniMs) {
        // The post-increment uses the current value and then advances it, so the first job gets id
        // 0 and the next gets 1.
        JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(nextJobId++, new ComponentName(context, MyJobService.class));
        // No network, charging or idle requirement is set, so the minimum latency is the only
        // constraint.
        jobInfoBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
        // Persisting a job across reboots requires the RECEIVE_BOOT_COMPLETED permission, and
        // scheduling fails without it.
        jobInfoBuilder.setPersisted(true);
        jobInfoBuilder.setRequiresCharging(false);
        jobInfoBuilder.setRequiresDeviceIdle(false);
        jobInfoBuilder.setMinimumLatency(miniMs);
        return jobInfoBuilder.build();
    }

    public static boolean isServiceForeground(Context context, String className) {
        boolean isForeground = false;
        // 获取Activity管理者
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // 获得正在运行的所有服务
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfos) {
            // Returns true only when the class name matches and that entry is flagged as running
            // in the foreground.
            if (className.equals(runningServiceInfo.service.getClassName()) && runningServiceInfo.foreground) {
                isForeground = true;
                break;
            }
        }
        return isForeground;
    }

    /**
     * 判断服务是否启动,context上下文对象 ，className服务的name
     *
     * @return true 在运行 false 不在运行
     */
    public boolean isServiceRunning(Context mContext, String className) {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
        // An empty list counts as not running. Otherwise the loop stops at the first matching
        // class name.
        if (!(serviceList.size() > 0)) {
            return false;
        }
        boolean isRunning = false;
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
