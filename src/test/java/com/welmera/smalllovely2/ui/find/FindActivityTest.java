/*
 * Robolectric tests for the find screen, opened by tapping the map area in a connected tag's row
 * in DeviceActivity. setUp connects the tag with an RSSI of -70 and keeps the ActivityController
 * so a test can run pause, stop and destroy. Tests move the main looper clock forward to drive the
 * screen's RSSI polling. They also click the find button and check the written bytes, and send tag
 * notifications, a disconnection or a connection-error event to see how the wave animation and the
 * signal label react.
 */
package com.welmera.smalllovely2.ui.find;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmera.smalllovely2.AppTestCase;
import com.welmera.smalllovely2.R;
import com.welmera.smalllovely2.ui.device.DeviceActivity;
import com.xx.blelibrary.BaseService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import unnamed.EventSubject;

public class FindActivityTest extends AppTestCase {

    private BaseService service;
    private BluetoothGatt gatt;
    /**
     * Kept so a test can take the screen through to destroy and then check that polling ended.
     */
    private ActivityController<FindActivity> screen;
    private FindActivity activity;

    /** Opens the find screen from the list's map area of the connected tag. */
    @Before
    public void setUp() throws Exception {
        bluetoothOn();
        service = Robolectric.buildService(BaseService.class).create().get();
        storeTag(MAC, "Keys", "1");
        DeviceActivity list = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        gatt = acceptConnection(service, MAC);
        // An RSSI of -70 is what the first reading shows as "60.0%".
        shadowOf(gatt).setRssi(-70);
        click(((View) list.findViewById(R.id.recycler_view)).findViewById(R.id.rl_map));
        // The find screen is built from the intent that the list row started, so it gets exactly
        // the extras the row put in.
        screen = Robolectric.buildActivity(FindActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        activity = screen.get();
    }

    /**
     * Runs every main-looper task due within the given number of seconds; idle(0) runs only the
     * tasks already due.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Reads the wave view's private "running" flag by reflection.
     */
    private static boolean waving(FindActivity activity) throws Exception {
        return (Boolean) getField(activity.findViewById(R.id.wave_view), "running");
    }

    @Test
    public void signalIsPolledAndShownUntilBack() throws Exception {
        assertEquals("Keys", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        TextView label = (TextView) activity.findViewById(R.id.center_ll_text);
        View bar = activity.findViewById(R.id.center_ll);

        // The first reading came 1 s after opening (the screen's radar animation ran the clock on).
        idle(1);
        assertEquals("60.0%", label.getText().toString());
        int margin = ((LinearLayout.LayoutParams) bar.getLayoutParams()).bottomMargin;
        // A stronger signal of -60, read within the next 3 s, changes the label and lowers the
        // bar's bottom margin, so the bar moves with the signal.
        shadowOf(gatt).setRssi(-60);
        idle(3);
        assertNotEquals("60.0%", label.getText().toString());
        assertTrue(((LinearLayout.LayoutParams) bar.getLayoutParams()).bottomMargin < margin);
        String shown = label.getText().toString();

        // After back, the RSSI is set to -90 and 10 s pass but the label stays the same, which
        // shows that polling stopped when the screen closed.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        shadowOf(gatt).setRssi(-90);
        idle(10);
        assertEquals(shown, label.getText().toString());
    }

    @Test
    public void findButtonRingsTheTagAndTheWavesStopWhenTheTagStopsOrDrops() throws Exception {
        View find = activity.findViewById(R.id.activity_search_find_tag_btn);
        // The first click writes A3 01 and starts the waves. A second click while waving writes A4
        // 01 instead.
        click(find);
        assertArrayEquals(new byte[]{(byte) 0xA3, 0x01}, shadowOf(gatt).getLatestWrittenBytes());
        assertTrue(waving(activity));
        click(find);
        assertArrayEquals(new byte[]{(byte) 0xA4, 0x01}, shadowOf(gatt).getLatestWrittenBytes());
        // A tag notification of either A5 01 or A4 01 stops the waves.
        tagNotifies(gatt, 0xA5, 0x01);
        assertFalse(waving(activity));

        click(find);
        assertTrue(waving(activity));
        tagNotifies(gatt, 0xA4, 0x01);
        assertFalse(waving(activity));

        click(find);
        shadowOf(gatt).notifyDisconnection(MAC);
        // The disconnection reaches the screen through posted tasks, so the looper must run before
        // the waves stop and the label is reset to "0".
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(waving(activity));
        assertEquals("0", ((TextView) activity.findViewById(R.id.center_ll_text)).getText().toString());
    }

    @Test
    public void aDropUnderAnEqualEventNameResetsTheSignalAndClosingEndsPolling() throws Exception {
        TextView label = (TextView) activity.findViewById(R.id.center_ll_text);
        idle(1);
        assertEquals("60.0%", label.getText().toString());
        // The event's name may come as any string of the same text.
        EventSubject.getInstance().notifyObservers(new String("com.connecterror"), MAC);
        idle(0);
        assertEquals("0", label.getText().toString());

        screen.pause().stop().destroy();
        // After destroy, rssiPollTask must no longer be queued on the screen's pollHandler.
        assertFalse(((Handler) getField(activity, "pollHandler")).hasCallbacks(activity.rssiPollTask));
    }

    @Test
    public void mapButtonOpensThePhonesOwnPosition() throws Exception {
        click(activity.findViewById(R.id.btn_map));

        // The map button opens GoogleMapsActivity in find-page mode for this tag's address.
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.welmera.smalllovely2.ui.googlemap.GoogleMapsActivity", map.getComponent().getClassName());
        assertTrue(map.getBooleanExtra("isFindPage", false));
        assertEquals(MAC, map.getStringExtra("mac"));
    }
}
