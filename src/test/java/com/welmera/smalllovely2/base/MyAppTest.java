/*
 * Drives MyApp's alarm and lost-tag handling end to end. Each test stores a tag, connects it
 * through a real BaseService with the test playing the tag, then sends notifications or drops the
 * link. Checks read the newest showing dialog, AlarmPlayer's static MediaPlayer, posted
 * notifications, receivers and the stored device. The main clock is advanced by hand, so 15 s
 * timeouts pass at once.
 */
package com.welmera.smalllovely2.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.widget.TextView;

import com.welmera.smalllovely2.AppTestCase;
import com.welmera.smalllovely2.R;
import com.xx.blelibrary.BaseService;
import com.xx.blelibrary.model.MyDevice;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.AlarmPlayer;
import unnamed.DeviceStore;
import unnamed.StopCallReceiver;
import unnamed.TakePhotoReceiver;

public class MyAppTest extends AppTestCase {

    private MyApp app;
    private ActivityController<Activity> screen;
    private BaseService service;

    @Before
    public void setUp() {
        app = MyApp.getInstance();
        bluetoothOn();
        // The phone has its default alarm sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        screen = Robolectric.buildActivity(Activity.class).setup();
        // The plain Activity is set as MyApp's currentActivity by hand, since no app screen is
        // launched here.
        app.currentActivity = screen.get();
        // A BaseService created directly; the tests call connectDevice on it without binding.
        service = Robolectric.buildService(BaseService.class).create().get();
    }

    private static Dialog alarmDialog() {
        // Only the newest dialog counts, and only while it shows, so a dismissed or cancelled
        // alarm reads as null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static boolean soundPlaying() throws Exception {
        // Drains the worker and main queues first, so pending start or stop work is done before
        // the player's state is read.
        drainWorker();
        MediaPlayer player = (MediaPlayer) getStaticField(AlarmPlayer.class, "player");
        return player != null && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
    }

    @Test
    public void tagCallingThePhoneRaisesTheAlarmUntilTheTagStopsIt() throws Exception {
        storeTag(MAC, "Keys", "1");
        BluetoothGatt gatt = connect(service, MAC);

        // The test expects A1 01 to raise the call-phone alarm titled with the tag's name, and A2
        // 01 to close it and stop the sound.
        tagNotifies(gatt, 0xA1, 0x01);
        Dialog dialog = alarmDialog();
        assertEquals("Keys", text(dialog, R.id.dialog_title));
        assertEquals(app.getString(R.string.call_phone), text(dialog, R.id.dialog_message));
        assertTrue(soundPlaying());

        tagNotifies(gatt, 0xA2, 0x01);
        assertFalse(dialog.isShowing());
        assertFalse(soundPlaying());

        // Left alone, the alarm closes itself after 15 s.
        tagNotifies(gatt, 0xA1, 0x01);
        assertTrue(alarmDialog().isShowing());
        // Moves the clock exactly 15 s with no further notification in between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertNull(alarmDialog());
        assertFalse(soundPlaying());
    }

    @Test
    public void alarmClosedWithTheBackKeyShowsAgainOnTheTagsNextCall() throws Exception {
        storeTag(MAC, "Keys", "1");
        BluetoothGatt gatt = connect(service, MAC);
        tagNotifies(gatt, 0xA1, 0x01);
        // cancel stands in for the back key; the next A1 01 must show the dialog again with the
        // same title.
        alarmDialog().cancel();
        assertNull(alarmDialog());

        tagNotifies(gatt, 0xA1, 0x01);
        assertEquals("Keys", text(alarmDialog(), R.id.dialog_title));
    }

    @Test
    public void callAlarmInTheBackgroundAlsoPostsANotification() throws Exception {
        storeTag(MAC, "Keys", "1");
        BluetoothGatt gatt = connect(service, MAC);
        // Pausing and stopping the only activity puts the app in the background before the alarm
        // arrives.
        screen.pause().stop();

        tagNotifies(gatt, 0xA1, 0x01);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected; its text is the tag name, a space and the
        // call-phone string.
        assertEquals(1, shadowOf(manager).size());
        assertEquals("Keys " + app.getString(R.string.call_phone),
                shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText());
    }

    @Test
    public void tagButtonsStopItsSoundAndTakePhotos() throws Exception {
        storeTag(MAC, "Keys", "1");
        BluetoothGatt gatt = connect(service, MAC);
        final List<String> stops = new ArrayList<>();
        final List<String> photos = new ArrayList<>();
        // Both receivers are registered on the application context and record the MAC each
        // broadcast carries.
        new StopCallReceiver().register(app, new StopCallReceiver.StopCallListener() {
            @Override
            public void onStopCallDevice(String address) {
                stops.add(address);
            }
        });
        new TakePhotoReceiver().register(app, new TakePhotoReceiver.TakePhotoListener() {
            @Override
            public void onTakePhoto(String address) {
                photos.add(address);
            }
        });

        tagNotifies(gatt, 0xA4, 0x01);
        tagNotifies(gatt, 0xA5, 0x01);
        tagNotifies(gatt, 0xA9, 0x01);
        tagNotifies(gatt, 0xA9, 0x02);

        // The four notifications must yield two stop events and one photo; only the photo's MAC is
        // checked.
        assertEquals(2, stops.size());
        assertEquals(1, photos.size());
        assertEquals(MAC, photos.get(0));
    }

    @Test
    public void tagLostInFarAlarmModeRingsAndStoresWhenAndWhere() throws Exception {
        // With stored alarm mode "0" the lost alarm is expected to ring, unlike mode "1" in the
        // next test.
        storeTag(MAC, "Keys", "0");
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(113.93);
        // The position is stamped now, so LocationHelper takes it as the newest last known
        // position without asking for an update.
        here.setTime(System.currentTimeMillis());
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        BluetoothGatt gatt = connect(service, MAC);

        // Drops the link from the tag's side; the app treats the tag as lost only after the 15 s
        // wait, which matches ReconnectChecker's delay.
        shadowOf(gatt).notifyDisconnection(MAC);
        // Still gone once the reconnect attempt has had its time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));

        Dialog dialog = alarmDialog();
        assertEquals("Keys", text(dialog, R.id.dialog_title));
        assertEquals(app.getString(R.string.stop_play), text(dialog, R.id.dialog_message));
        assertTrue(soundPlaying());
        MyDevice lost = DeviceStore.getDevice(MAC);
        // The lost time must differ from the "0" that storeTag wrote, and the stored coordinates
        // must equal the GPS position within 1e-9.
        assertNotEquals("0", lost.getLost_time());
        assertEquals(22.54, lost.getLost_latitude(), 1e-9);
        assertEquals(113.93, lost.getLost_longitude(), 1e-9);
        assertFalse(lost.getIsPositionFailed());
    }

    @Test
    public void tagLostWithAlarmOffAndLocationOffIsSilentAndStoredAsFailed() throws Exception {
        storeTag(MAC, "Keys", "1");
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // With both providers off, LocationHelper takes its failure path and stores 0,0 as a
        // failed position.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        BluetoothGatt gatt = connect(service, MAC);

        shadowOf(gatt).notifyDisconnection(MAC);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));

        assertEquals("Keys", text(alarmDialog(), R.id.dialog_title));
        // A dialog is still shown, but with mode "1" no sound plays.
        assertFalse(soundPlaying());
        MyDevice lost = DeviceStore.getDevice(MAC);
        assertEquals(0.0, lost.getLost_latitude(), 0);
        assertTrue(lost.getIsPositionFailed());
    }

    @Test
    public void tagBackBeforeTheCheckRaisesNoAlarm() throws Exception {
        storeTag(MAC, "Keys", "0");
        BluetoothGatt gatt = connect(service, MAC);

        shadowOf(gatt).notifyDisconnection(MAC);
        // The tag accepts a reconnect before the 15 s check runs, so the check finds it back: no
        // dialog appears and the lost time stays "0".
        acceptConnection(service, MAC);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));

        assertNull(alarmDialog());
        assertEquals("0", DeviceStore.getDevice(MAC).getLost_time());
    }
}
