/*
 * Exercises the tag list screen against a real BaseService under Robolectric. setUp turns
 * Bluetooth and location on, so the add flow passes its checks unless a test switches one off. The
 * helpers lay the RecyclerView out by hand, find a row by its title, swipe its menu open and read
 * its text. Stored tags, scanning, connection changes, swipe-menu actions, back-press exit and
 * recreation are driven through the service and DeviceStore. exitOf turns a System.exit call into
 * a returned string, so exit paths can be asserted without ending the test JVM.
 */
package com.welmera.smalllovely2.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmera.smalllovely2.AppTestCase;
import com.welmera.smalllovely2.R;
import com.welmera.smalllovely2.base.MyApp;
import com.xx.blelibrary.BaseService;
import com.xx.blelibrary.model.MyDevice;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

import unnamed.DeviceStore;

public class DeviceActivityTest extends AppTestCase {

    /**
     * A second address, next to the base class's MAC, so that two rows can be told apart.
     */
    private static final String BAG = "C3:00:00:00:00:02";

    private BaseService service;

    @Before
    public void setUp() {
        bluetoothOn();
        locationOn(true);
        // The service is created before any screen opens, so screens find it running, except where
        // a test clears its instance.
        service = Robolectric.buildService(BaseService.class).create().get();
    }

    private static void locationOn(boolean on) {
        LocationManager manager = (LocationManager) MyApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    private static DeviceActivity open() {
        return Robolectric.buildActivity(DeviceActivity.class).setup().get();
    }

    /** The list's row for the tag, laid out as on screen. */
    private static View row(DeviceActivity activity, String name) throws Exception {
        waitUntil(() -> findRow(activity, name) != null);
        return findRow(activity, name);
    }

    private static View findRow(DeviceActivity activity, String name) {
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.recycler_view);
        // RecyclerView adds row views only while laying out, so the list is measured and laid out
        // by hand each time before its children are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows are matched by title text; null is returned when no row has that title, as
            // after a deletion.
            if (name.equals(text(row, R.id.tv_title))) {
                return row;
            }
        }
        return null;
    }

    /** Swipes the tag's row fully open and returns its menu. */
    private static ViewGroup openMenu(DeviceActivity activity, String name) throws Exception {
        View row = row(activity, name);
        ViewGroup menu = (ViewGroup) row.findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_right);
        // Scrolling the row by the menu's width exposes the right menu completely. Its children 0,
        // 1 and 2 open device info, open the camera and delete, as the swipe-menu test shows.
        row.scrollTo(menu.getWidth(), 0);
        return menu;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String state(DeviceActivity activity, String name) throws Exception {
        return text(row(activity, name), R.id.tv_connect_state);
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so only one still showing counts.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static String startedScreen(DeviceActivity activity) {
        // getNextStartedActivity removes the intent it returns, so repeated calls read successive
        // screens in the order they were started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void openingListsStoredTagsWithStateAndLostTimeAndConnectsThem() throws Exception {
        MyDevice keys = storeTag(MAC, "Keys", "0");
        keys.setLost_time("2026-12-01 10:00:00");
        DeviceStore.saveDevice(keys);
        storeTag(BAG, "Bag", "1");

        DeviceActivity activity = open();

        assertEquals(activity.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.title_text)).getText());
        assertEquals("Disconnected", state(activity, "Keys"));
        // A disconnected tag with a stored lost time shows it; Bag has none set, so its field is
        // hidden.
        assertEquals(View.VISIBLE, row(activity, "Keys").findViewById(R.id.tv_losttime).getVisibility());
        assertEquals("2026-12-01 10:00:00", text(row(activity, "Keys"), R.id.tv_losttime));
        assertEquals(View.GONE, row(activity, "Bag").findViewById(R.id.tv_losttime).getVisibility());

        acceptConnection(service, MAC);
        gattOf(service, BAG);
        waitUntil(() -> "Connected".equals(state(activity, "Keys")));
        // Once connected, the lost time is hidden even though it stays stored.
        assertEquals(View.GONE, row(activity, "Keys").findViewById(R.id.tv_losttime).getVisibility());
    }

    @Test
    public void addingScansSavesTheFirstNewTagShowsAndConnectsIt() throws Exception {
        allowScanning();
        DeviceActivity activity = open();

        activity.findViewById(R.id.ll_title_right).performClick();
        assertNotNull(shownDialog());
        // The scan starts only after a 2-second delay following the click, while the dialog shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(service.isScanning());
        advertise(MAC, "Wallet", -50, C3_ADVERTISEMENT);

        assertEquals("Disconnected", state(activity, "Wallet"));
        MyDevice saved = DeviceStore.getDevice(MAC);
        // A tag found by scanning is saved with these defaults.
        assertEquals("1", saved.getIsAralm());
        assertEquals("icon", saved.getUrl());
        assertEquals("0", saved.getLost_time());
        acceptConnection(service, MAC);
        waitUntil(() -> "Connected".equals(state(activity, "Wallet")));
    }

    @Test
    public void addingIsRefusedWithBluetoothOffLocationOffAScanRunningOrFourTags() throws Exception {
        allowScanning();
        DeviceActivity activity = open();
        View add = activity.findViewById(R.id.ll_title_right);

        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // The checks run in order: Bluetooth, then location, then an add already running, then the
        // count of stored tags.
        add.performClick();
        assertEquals(activity.getString(R.string.turn_bluetooth_first), ShadowToast.getTextOfLatestToast());
        bluetoothOn();

        locationOn(false);
        add.performClick();
        assertEquals(activity.getString(R.string.open_location_service_first), ShadowToast.getTextOfLatestToast());
        assertFalse(service.isScanning());
        locationOn(true);

        add.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A second click while the first add is scanning only shows the adding toast.
        add.performClick();
        assertEquals(activity.getString(R.string.adding), ShadowToast.getTextOfLatestToast());

        // Nothing new within 12 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(activity.getString(R.string.scan_nodevice), ShadowToast.getTextOfLatestToast());
        assertFalse(service.isScanning());

        for (int i = 1; i <= 4; i++) {
            storeTag("C3:00:00:00:00:0" + i, "Tag" + i, "1");
        }
        // With four stored tags the add is refused, and no scan starts even after the usual
        // 2-second delay has passed.
        add.performClick();
        assertEquals(activity.getString(R.string.regist_tips), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(service.isScanning());
    }

    @Test
    public void tappingTheConnectAreaDisconnectsAfterConfirmingAndConnectsAgain() throws Exception {
        storeTag(MAC, "Keys", "1");
        DeviceActivity activity = open();
        BluetoothGatt gatt = acceptConnection(service, MAC);
        waitUntil(() -> "Connected".equals(state(activity, "Keys")));

        row(activity, "Keys").findViewById(R.id.ll_connect).performClick();
        Dialog confirm = shownDialog();
        // The confirm dialog is titled with the tag's name.
        assertEquals("Keys", ((TextView) confirm.findViewById(R.id.dialog_title)).getText().toString());
        confirm.findViewById(R.id.dialog_confirm).performClick();

        // The same bytes are written when a connected tag is deleted, before the link is dropped.
        assertEquals("62 55 A0 01 ", unnamed.BleCommands.byteToString(shadowOf(gatt).getLatestWrittenBytes()));
        waitUntil(() -> "Disconnected".equals(state(activity, "Keys")));

        row(activity, "Keys").findViewById(R.id.ll_connect).performClick();
        // A tap on a disconnected tag opens a new GATT connection instead of reusing the old one.
        assertNotSame(gatt, gattOf(service, MAC));
    }

    @Test
    public void swipeMenuMapAreaAndLeftButtonOpenTheirScreensAndDeleteRemovesTheTag() throws Exception {
        storeTag(MAC, "Keys", "1");
        storeTag(BAG, "Bag", "1");
        DeviceActivity activity = open();
        BluetoothGatt gatt = acceptConnection(service, MAC);

        ViewGroup menu = openMenu(activity, "Keys");
        menu.getChildAt(0).performClick();
        assertEquals("com.welmera.smalllovely2.ui.deviceinfo.DeviceInfoActivity", startedScreen(activity));
        menu.getChildAt(1).performClick();
        assertEquals("com.welmera.smalllovely2.ui.camera.CameraActivity", startedScreen(activity));

        row(activity, "Keys").findViewById(R.id.rl_map).performClick();
        // A connected tag opens FindActivity and records its name in MyApp.currentDeviceName,
        // while Bag, which is not connected, opens the map screen.
        assertEquals("com.welmera.smalllovely2.ui.find.FindActivity", startedScreen(activity));
        assertEquals("Keys", MyApp.currentDeviceName);
        row(activity, "Bag").findViewById(R.id.rl_map).performClick();
        assertEquals("com.welmera.smalllovely2.ui.googlemap.GoogleMapsActivity", startedScreen(activity));

        activity.findViewById(R.id.ripple).performClick();
        assertEquals("com.welmera.smalllovely2.ui.help.HelpActivity", startedScreen(activity));

        ViewGroup bagMenu = openMenu(activity, "Bag");
        bagMenu.getChildAt(2).performClick();
        // Deleting a tag that is not connected removes it from DeviceStore and then from the list;
        // the Keys row stays.
        waitUntil(() -> !DeviceStore.containsDevice(BAG));
        assertNull(findRow(activity, "Bag"));
        assertNotNull(findRow(activity, "Keys"));

        // A connected tag is told to stop, let go, and can no longer call the phone.
        openMenu(activity, "Keys").getChildAt(2).performClick();
        assertEquals("62 55 A0 01 ", unnamed.BleCommands.byteToString(shadowOf(gatt).getLatestWrittenBytes()));
        waitUntil(() -> !DeviceStore.containsDevice(MAC));
        assertFalse(shadowOf(gatt).isConnected());
        tagNotifies(gatt, 0xA1, 0x01);
        // After deletion the tag's call notification no longer shows a dialog.
        assertNull(shownDialog());
    }

    @Test
    public void backOnceHintsAndTwiceWithinTwoSecondsReleasesTagsAndExits() throws Exception {
        storeTag(MAC, "Keys", "1");
        DeviceActivity activity = open();
        BluetoothGatt gatt = acceptConnection(service, MAC);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The first back press is consumed and only shows the hint.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(activity.getString(R.string.goto_exit), ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second press 1 second later falls within the 2-second window, so the app disconnects
        // its tags and calls System.exit(0).
        assertEquals("exit 0", exitOf(() -> activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)));
        assertFalse(shadowOf(gatt).isConnected());
    }

    @Test
    public void recreatingTheListOrACopyBroughtToTheFrontKeepsTheAppAndDropsPendingLoading() throws Exception {
        storeTag(MAC, "Keys", "1");
        ActivityController<DeviceActivity> list = Robolectric.buildActivity(DeviceActivity.class).setup();
        DeviceActivity first = list.get();
        // Tapping the unconnected row starts a connection, which leaves something pending on the
        // first instance.
        row(first, "Keys").findViewById(R.id.ll_connect).performClick();

        // Recreating must not exit the app.
        assertNull(exitOf(() -> list.recreate()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        java.lang.reflect.Field loading = com.welmera.smalllovely2.base.BaseLoadingActivity.class.getDeclaredField("loadingDialog");
        loading.setAccessible(true);
        // A second later the first instance's loading dialog, read through reflection from
        // BaseLoadingActivity, is no longer showing.
        assertFalse(((Dialog) loading.get(first)).isShowing());

        // A copy started with FLAG_ACTIVITY_BROUGHT_TO_FRONT is created and destroyed without
        // exiting the app.
        assertNull(exitOf(() -> Robolectric.buildActivity(DeviceActivity.class,
                new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)).create().destroy()));
    }

    @Test
    public void mapAreaBeforeTheServiceRunsOpensTheMap() throws Exception {
        storeTag(MAC, "Keys", "1");
        DeviceActivity activity = open();
        // With no service instance, the map area still opens the map screen for the tag.
        setStatic("com.xx.blelibrary.BaseService", "instance", null);
        row(activity, "Keys").findViewById(R.id.rl_map).performClick();
        assertEquals("com.welmera.smalllovely2.ui.googlemap.GoogleMapsActivity", startedScreen(activity));
    }

    /** How the app exits while the action runs ("exit N"), or null if it goes on. */
    private static String exitOf(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        // Every permission check except exit passes, so the test can install this manager and
        // later restore the previous one.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The exit status goes into the message; the exception unwinds out of action.run
                // before the JVM stops.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            return null;
        } catch (SecurityException exit) {
            return exit.getMessage();
        } finally {
            // The previous manager is restored even when the action throws, so later tests are not
            // affected by the check.
            System.setSecurityManager(before);
        }
    }
}
