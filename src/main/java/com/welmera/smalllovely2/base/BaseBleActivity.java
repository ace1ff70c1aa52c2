/*
 * Connects a screen to the shared EventSubject: a listener that holds the screen weakly is
 * registered under each name from getEventNames when the screen is created and removed at destroy.
 * Each event it receives is passed on to the subclass through onBleEvent. After onPostCreate the
 * subclass builds its views with initView and then loads data with initData. A local broadcast
 * carrying a device MAC can also be sent from any screen.
 */
package com.welmera.smalllovely2.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

import unnamed.BasePresenterHolder;
import unnamed.EventSubject;
import unnamed.MainThreadCallback;
import unnamed.PresenterView;

/**
 * Base for screens that receive BLE events. One listener is observed under every event name returned
 * by getEventNames.
 */
public abstract class BaseBleActivity<V extends PresenterView, P extends BasePresenterHolder<V>>
        extends BaseLoadingActivity<V, P> implements PresenterView {

    private static final String TAG = "BaseBleActivity";

    /**
     * Holds the screen through a WeakReference, so a registration still held by the shared subject
     * does not keep a destroyed screen in memory.
     */
    static class ActivityBleListener extends MainThreadCallback {

        private final WeakReference<BaseBleActivity> activityRef;

        public ActivityBleListener(BaseBleActivity activity) {
            activityRef = new WeakReference<BaseBleActivity>(activity);
        }

        @Override
        public void onEvent(String eventName, Object object) {
            // Returns null once the screen has been collected, and the event is then dropped
            // without error.
            BaseBleActivity activity = activityRef.get();
            if (activity != null) {
                activity.onBleEvent(eventName, object);
            }
        }
    }

    private ActivityBleListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs right after super.onCreate, so getEventNames is called before the rest of any
        // subclass's onCreate body.
        listener = new ActivityBleListener(this);
        registerListener(listener);
    }

    protected abstract void onBleEvent(String eventName, Object object);

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        // Runs after onCreate and onStart have finished, so views set up there, including the
        // title bar, exist when initView runs.
        super.onPostCreate(savedInstanceState);
        // initView always runs before initData, so data loading can assume its views are in place.
        initView();
        initData();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    protected abstract void initView();

    protected abstract void initData();

    /**
     * 返回监听的事件名数组
     */
    protected abstract String[] getEventNames();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // getEventNames must return the same names here as in onCreate. A name missing now
        // leaves the listener registered under it.
        unregisterListener(listener);
    }

    public void registerListener(MainThreadCallback listener) {
        // A null or empty array registers nothing, and no error is raised.
        String[] eventNames = getEventNames();
        if (eventNames != null && eventNames.length > 0) {
            EventSubject subject = EventSubject.getInstance();
            for (int i = 0; i < eventNames.length; i++) {
                subject.registerObserver(eventNames[i], listener);
            }
        }
    }

    public void unregisterListener(MainThreadCallback listener) {
        // Uses a fresh call to getEventNames rather than a saved copy, so it relies on the
        // subclass returning the same names as at registration.
        String[] eventNames = getEventNames();
        if (eventNames != null && eventNames.length > 0) {
            EventSubject subject = EventSubject.getInstance();
            for (int i = 0; i < eventNames.length; i++) {
                subject.unregisterObserver(eventNames[i], listener);
            }
        }
    }

    /**
     * 发送设备信息变化通知
     */
    public void sendDeviceChangeBroadcast(String mac) {
        // Sent through LocalBroadcastManager, so only receivers registered with it in this process
        // get the intent; the MAC is under the extra key "mac".
        Intent intent = new Intent("com.xx.blelibrary.ACTION_DEVICE_CHANGE");
        intent.putExtra("mac", mac);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
