package com.xx.blelibrary;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.xx.blelibrary.Base.ActivityCollector;

/**
 * Publishes the application context and keeps ActivityCollector in step with the activities'
 * lives.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Base.App.INSTANCE = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityCollector.activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityCollector.activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}
