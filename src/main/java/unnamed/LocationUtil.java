/*
 * Reports whether GPS or network location is enabled, using the application context so no Activity
 * is needed.
 */
package unnamed;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtil {

    /**
     * True when the phone's GPS or network location is switched on.
     */
    public static boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) AppContextUtil.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        // The passive provider is not counted.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
