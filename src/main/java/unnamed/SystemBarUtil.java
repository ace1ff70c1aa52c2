/*
 * Both heights come from one lookup that resolves a dimension resource by name in the android
 * package at run time.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

/**
 * Heights of the system's bars, as the system's own dimensions give them; 0 where there is none.
 */
public class SystemBarUtil {

    public static int getStatusBarHeight(Context context) {
        return systemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return systemDimension(context, "navigation_bar_height");
    }

    private static int systemDimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 for an unknown name, hence the check; a found size is converted
        // to whole pixels.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
