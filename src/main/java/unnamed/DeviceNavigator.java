/*
 * Starts each screen by class name under com.welmera.smalllovely2.ui, so this class refers to no
 * screen class; a wrong name fails only when that screen is started, with
 * ActivityNotFoundException.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.util.Locale;

/**
 * Opens the screens reached from the tag list; each gets the tag's MAC under "mac".
 */
public class DeviceNavigator {

    private static final String SCREENS = "com.welmera.smalllovely2.ui.";

    public static void openDeviceDetail(Context context, String mac) {
        context.startActivity(intent(context, "deviceinfo.DeviceInfoActivity", mac));
    }

    public static void openCamera(Context context, String mac) {
        context.startActivity(intent(context, "camera.CameraActivity", mac));
    }

    public static void openHelp(Context context) {
        context.startActivity(intent(context, "help.HelpActivity", null));
    }

    public static void openFind(Context context, String mac) {
        context.startActivity(intent(context, "find.FindActivity", mac));
    }

    /**
     * The map screen, Baidu's where the phone's language is Chinese and Google's elsewhere:
     * with isFindPage the phone's own position, else where the tag was lost.
     */
    public static void openMap(Context context, boolean isFindPage, String mac) {
        // Both zh_CN and zh_TW have the language "zh" and get the Baidu screen; en_US gets the
        // Google one.
        String screen = Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage())
                ? "baidumap.BaiduMapsActivity" : "googlemap.GoogleMapsActivity";
        context.startActivity(intent(context, screen, mac).putExtra("isFindPage", isFindPage));
    }

    private static Intent intent(Context context, String screen, String mac) {
        // openHelp passes a null mac, so its extra is present but null.
        return new Intent().setClassName(context, SCREENS + screen).putExtra("mac", mac);
    }
}
