/*
 * Static holders shared by the whole process: the application context and a stack of live
 * activities whose top is the current screen.
 */
package com.xx.blelibrary;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide state of the app: its context and the activities that are alive.
 */
public class Base {

    public static class App {
        /**
         * Set by BaseApplication.onCreate; AppContextUtil reads it.
         */
        public static Context INSTANCE;
    }

    public static class ActivityCollector {
        /**
         * Live activities, oldest first. The app's activity callbacks add each one on create and
         * remove it on destroy.
         */
        public static List<Activity> activities = new ArrayList<>();

        /**
         * The newest live activity, or null when none is alive.
         */
        public static Activity getCurrentActivity() {
            // With activities A then B alive this returns B; after B is removed it returns A, and
            // with none alive it returns null rather than throwing.
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }
}
