/*
 * Robolectric tests of the start-up chain: creating the app schedules a MyJobService job, that job
 * starts BaseService, and BaseService goes foreground, binds one service and reconnects only the
 * stored tags allowed to reconnect. A boot broadcast starts MyJobService, and the notification
 * action sent to PhoneReceiver opens DeviceActivity. Every check reads the intents and connections
 * that Robolectric records on the application.
 */
package com.xx.blelibrary.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.welmera.smalllovely2.AppTestCase;
import com.welmera.smalllovely2.base.MyApp;
import com.welmera.smalllovely2.receiver.PhoneReceiver;
import com.xx.blelibrary.Base;
import com.xx.blelibrary.BaseService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartUpTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appStartSchedulesTheJobThatStartsTheService() throws Exception {
        assertTrue(app instanceof MyApp);
        assertSame(app, Base.App.INSTANCE);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Waits for a pending job before reading index 0, which would throw on an empty list.
        waitUntil(() -> !scheduler.getAllPendingJobs().isEmpty());
        assertEquals(MyJobService.class.getName(), scheduler.getAllPendingJobs().get(0).getService().getClassName());

        // onStartJob gets null parameters, so the code it runs must not read them.
        Robolectric.buildService(MyJobService.class).create().get().onStartJob(null);

        // getNextStartedService removes the intent it returns from Robolectric's queue of started
        // services.
        assertEquals(BaseService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void serviceStartGoesForegroundBindsTheRemoteAndReconnectsTagsNotLeftByTheUser() throws Exception {
        bluetoothOn();
        Robolectric.buildActivity(Activity.class).create();
        storeTag(MAC, "Keys", "1");
        allowReconnect(MAC);
        String left = "C3:00:00:00:00:02";
        storeTag(left, "Bag", "1");

        BaseService service = Robolectric.buildService(BaseService.class).create().startCommand(0, 1).get();

        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        gattOf(service, MAC);
        // The second tag was stored but never passed to allowReconnect, so the service keeps no
        // gatt callback for it.
        assertFalse(service.gattCallbacks.containsKey(left));
    }

    @Test
    public void bootStartsTheJobServiceAndTheAlarmNotificationOpensTheMainScreen() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitUntil(() -> {
            // Each poll takes one started-service intent off the queue, so services started before
            // MyJobService are skipped until it turns up.
            Intent started = shadowOf(app).getNextStartedService();
            return started != null && MyJobService.class.getName().equals(started.getComponent().getClassName());
        });

        app.sendBroadcast(new Intent(app, PhoneReceiver.class).setAction("com.xx.blelibrary.NOTIFICATION_ACTION"));
        // peek leaves the intent queued, so the next line can still take it.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("com.welmera.smalllovely2.ui.device.DeviceActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
