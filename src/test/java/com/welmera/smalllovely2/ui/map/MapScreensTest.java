/*
 * Robolectric tests for the map screens that show a lost tag's position or the phone's own
 * position, run under both a US and a simplified Chinese default locale. Each test stores a tag,
 * sets the phone's last known GPS fix through ShadowLocationManager, and opens a screen. It opens
 * either from the list row, as for a disconnected tag, or directly in find-page mode. The markers
 * and the info text are then read from the map view's children. restoreLocale undoes the JVM-wide
 * locale change after every test.
 */
package com.welmera.smalllovely2.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmera.smalllovely2.AppTestCase;
import com.welmera.smalllovely2.R;
import com.welmera.smalllovely2.base.MyApp;
import com.welmera.smalllovely2.ui.device.DeviceActivity;
import com.xx.blelibrary.BaseService;
import com.xx.blelibrary.model.MyDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.DeviceStore;

/**
 * The lost-position and own-position map screens, Google's and (for a Chinese phone) Baidu's.
 */
public class MapScreensTest extends AppTestCase {

    /**
     * Under US the list opens GoogleMapsActivity; under SIMPLIFIED_CHINESE it opens
     * BaiduMapsActivity.
     */
    private static final Locale[] LOCALES = {Locale.US, Locale.SIMPLIFIED_CHINESE};
    /**
     * Captured when the test instance is built, before any test changes the default, so
     * restoreLocale can put it back.
     */
    private final Locale before = Locale.getDefault();
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        shadowOf(MyApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations = shadowOf((LocationManager) MyApp.getInstance().getSystemService(Context.LOCATION_SERVICE));
        Robolectric.buildService(BaseService.class).create();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    /**
     * Enables GPS and sets a last known fix stamped with the current time, so the screens read it
     * as the phone's position.
     */
    private void phoneAt(double latitude, double longitude) {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Opens the map screen the way the list does for a disconnected tag. */
    private static Activity openFromList() throws Exception {
        DeviceActivity list = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        // The list fills its rows asynchronously, so the test waits for at least one row before
        // clicking its map area.
        waitUntil(() -> ((ViewGroup) list.findViewById(R.id.recycler_view)).getChildCount() > 0);
        click(((View) list.findViewById(R.id.recycler_view)).findViewById(R.id.rl_map));
        return start(shadowOf(list).getNextStartedActivity());
    }

    private static Activity start(Intent intent) throws Exception {
        // The list chooses which map screen to open, so the class is taken from the intent.
        // asSubclass throws if that class is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs the work the screen posted while opening, so markers and toasts are in place before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The stand-in map's view: what the screen put on the map. */
    private static ViewGroup map(Activity activity) {
        View map = activity.findViewById(R.id.bmapView);
        // BaiduMapsActivity has bmapView in its layout, while GoogleMapsActivity keeps its map in
        // the fragment R.id.map, so the fragment's view is the fallback.
        if (map == null) {
            map = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.map).getView();
        }
        return (ViewGroup) map;
    }

    /** Each marker as "icon resource @ latitude,longitude". */
    private static List<String> markers(Activity activity) throws Exception {
        List<String> markers = new ArrayList<>();
        ViewGroup map = map(activity);
        for (int i = 0; i < map.getChildCount(); i++) {
            View child = map.getChildAt(i);
            // Only ImageView children carrying a tag count as markers. Each tag's "position" gives
            // the coordinates, producing entries such as the lost_location id followed by " @
            // 22.54,113.93".
            if (child instanceof ImageView && child.getTag() != null) {
                Object position = getField(child.getTag(), "position");
                markers.add(shadowOf(((ImageView) child).getDrawable()).getCreatedFromResId()
                        + " @ " + getField(position, "latitude") + "," + getField(position, "longitude"));
            }
        }
        return markers;
    }

    private static String infoText(Activity activity) {
        ViewGroup map = map(activity);
        for (int i = 0; i < map.getChildCount(); i++) {
            View child = map.getChildAt(i);
            // The first child that is not an ImageView is taken as the info window. It is either a
            // TextView itself or a layout holding R.id.title. null means no info window was shown.
            if (!(child instanceof ImageView)) {
                TextView text = child instanceof TextView ? (TextView) child : (TextView) child.findViewById(R.id.title);
                return text.getText().toString();
            }
        }
        return null;
    }

    @Test
    public void lostTagIsMarkedWhereItWasLostWithItsNameAddressAndTime() throws Exception {
        MyDevice keys = storeTag(MAC, "Keys", "0");
        keys.setLost_latitude(22.54);
        keys.setLost_longitude(113.93);
        keys.setLostAddress("1 Harbour Road");
        keys.setLost_time("2026-12-01 10:00:00");
        // The lost-position fields are set on the object storeTag returned and then written back
        // with saveDevice.
        DeviceStore.saveDevice(keys);

        for (Locale locale : LOCALES) {
            Locale.setDefault(locale);
            Activity screen = openFromList();
            assertEquals(locale == Locale.US ? "GoogleMapsActivity" : "BaiduMapsActivity", screen.getClass().getSimpleName());
            // Exactly one marker is shown, with the lost_location icon at the lost coordinates.
            // The info text joins the name, address and time with newlines.
            assertEquals("[" + R.drawable.lost_location + " @ 22.54,113.93]", markers(screen).toString());
            assertEquals("Keys\n1 Harbour Road\n2026-12-01 10:00:00", infoText(screen));

            // Back must close the screen; the next locale then starts from a new list.
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void googleMapLooksAtTheLostPositionAlsoWhenLocatingItHadFailed() throws Exception {
        MyDevice keys = storeTag(MAC, "Keys", "0");
        keys.setLost_latitude(22.54);
        keys.setLost_longitude(113.93);
        // The lost position and the failed flag are both set, and the phone sits at 31.23,121.47.
        // The camera target must still be the lost coordinates, not the phone's.
        keys.setIsPositionFailed(true);
        DeviceStore.saveDevice(keys);
        phoneAt(31.23, 121.47);

        Locale.setDefault(Locale.US);
        // The screen's "map" field is followed through "camera" to "target", all by reflection.
        Object target = getField(getField(getField(openFromList(), "map"), "camera"), "target");
        assertEquals(22.54, (double) getField(target, "latitude"), 0);
        assertEquals(113.93, (double) getField(target, "longitude"), 0);
    }

    @Test
    public void tagWithoutLostPositionShowsThePhoneAndWarnsWhenPositioningHadFailed() throws Exception {
        // This tag has no lost coordinates but the failed flag is set. Both screens show the
        // positioning_faile toast, a single mylocation marker at the phone, and no info window.
        MyDevice keys = storeTag(MAC, "Keys", "0");
        keys.setIsPositionFailed(true);
        DeviceStore.saveDevice(keys);
        phoneAt(31.23, 121.47);

        for (Locale locale : LOCALES) {
            Locale.setDefault(locale);
            // The toast record is cleared per locale so the assertion sees only this screen's
            // toast.
            ShadowToast.reset();
            Activity screen = openFromList();
            assertEquals(screen.getString(R.string.positioning_faile), ShadowToast.getTextOfLatestToast());
            assertEquals("[" + R.drawable.mylocation + " @ 31.23,121.47]", markers(screen).toString());
            assertNull(infoText(screen));
        }
    }

    @Test
    public void ownPositionShowsThePhoneOrWarnsWhenLocationIsOff() throws Exception {
        storeTag(MAC, "Keys", "0");
        phoneAt(31.23, 121.47);
        for (Locale locale : LOCALES) {
            Locale.setDefault(locale);
            // The screen is opened directly, the way the find screen's map button does it, with
            // isFindPage and the tag's address.
            Activity screen = start(new Intent().setClassName(MyApp.getInstance(), locale == Locale.US
                    ? "com.welmera.smalllovely2.ui.googlemap.GoogleMapsActivity"
                    : "com.welmera.smalllovely2.ui.baidumap.BaiduMapsActivity")
                    .putExtra("isFindPage", true).putExtra("mac", MAC));
            assertEquals("[" + R.drawable.mylocation + " @ 31.23,121.47]", markers(screen).toString());
            // Tapping R.id.ripple closes the own-position screen.
            click(screen.findViewById(R.id.ripple));
            assertTrue(screen.isFinishing());
        }

        // With both GPS and network providers off, both screens show the positioning_faile toast.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        for (Locale locale : LOCALES) {
            Locale.setDefault(locale);
            ShadowToast.reset();
            Activity screen = start(new Intent().setClassName(MyApp.getInstance(), locale == Locale.US
                    ? "com.welmera.smalllovely2.ui.googlemap.GoogleMapsActivity"
                    : "com.welmera.smalllovely2.ui.baidumap.BaiduMapsActivity")
                    .putExtra("isFindPage", true).putExtra("mac", MAC));
            assertEquals(screen.getString(R.string.positioning_faile), ShadowToast.getTextOfLatestToast());
        }
    }
}
