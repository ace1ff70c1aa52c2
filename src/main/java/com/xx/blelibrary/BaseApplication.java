/*
 * Stores the Application itself in Base.App.INSTANCE when the process starts, before activities,
 * services or receivers are created.
 */
package com.xx.blelibrary;

import android.app.Application;

/**
 * Publishes the application context for AppContextUtil.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Base.App.INSTANCE = this;
    }
}
