/*
 * Starts the app in Robolectric with native graphics and shows what a user would first see. It
 * waits for MyApp's scheduled job and runs it, then creates and starts each service that was asked
 * for. Next it launches the activity named by the launch intent and lays its window out at 1080 ×
 * 1920. Finally it prints the title and one line per visible tag row, and draws the window into a
 * PNG.
 */
package com.welmera.smalllovely2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The README's start command: runs the app in Robolectric as Android would. Robolectric creates
 * MyApp from the manifest; this does the system's part for the services MyApp asks for, launches
 * the MAIN/LAUNCHER screen, prints its title and list and saves a picture of it under target/.
 * Surefire's own run leaves it out (its name is no test's); run it with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // The job MyApp scheduled runs, and the services it starts are created and started.
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Polls up to 500 times at 10 ms, about 5 s; if no job appears by then, get(0) below
        // throws IndexOutOfBoundsException.
        for (int i = 0; i < 500 && scheduler.getAllPendingJobs().isEmpty(); i++) {
            Thread.sleep(10);
        }
        // Only the first pending job is run, through a service built from the class name in its
        // JobInfo and given null job parameters.
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        ((JobService) Robolectric.buildService((Class<Service>) Class.forName(job.getService().getClassName()))
                .create().get()).onStartJob(null);
        // Reads the started-service queue until it is empty, so services started from another
        // service's onStartCommand inside this loop are created too.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            System.out.println("service started: " + started.getComponent().getClassName());
            // startCommand passes flags 0 and start id 1 to each service.
            Robolectric.buildService((Class<Service>) Class.forName(started.getComponent().getClassName()), started)
                    .create().startCommand(0, 1);
        }

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch)
                .setup().get();
        // Runs whatever setup left queued on the main looper before the window is measured.
        shadowOf(Looper.getMainLooper()).idle();

        View root = screen.getWindow().getDecorView();
        // Measuring and laying out by hand gives every view its size; the row count and the
        // picture below both depend on it.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("screen: " + screen.getClass().getName());
        System.out.println("title: " + ((TextView) screen.findViewById(R.id.title_text)).getText());
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.recycler_view);
        // The child count is the rows laid out within 1920 px, not the adapter's item count.
        System.out.println("tags: " + list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + text(row, R.id.tv_title) + " | " + text(row, R.id.tv_connect_state) + " | " + text(row, R.id.tv_losttime));
        }

        Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // Resolved against the working directory; the write fails if target/ does not exist.
        File file = new File(System.getProperty("user.dir"), "target/start-screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
