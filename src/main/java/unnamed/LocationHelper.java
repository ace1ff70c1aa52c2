/*
 * Gets one position and passes it on. locate prefers the newest last known position of the enabled
 * providers; failing that, it asks GPS, or else network, for a single update on the main looper.
 * Either way onLocated dispatches the position as a LatLng event. When save is set, it then looks
 * up the address on AsyncExecutor and writes position and address to DeviceStore under the MAC.
 * With no usable provider or a refused permission, a save request stores 0,0 marked as failed.
 */
package unnamed;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Finds the phone's position, dispatches it as "com.mylocation" and, when asked, stores it as the
 * place where a tag was lost.
 */
public class LocationHelper {

    private static final String TAG = "LocationHelper";
    /**
     * Created on the first getInstance and kept for the process; nothing in this class clears it.
     */
    private static LocationHelper instance;
    private final Context context;

    private LocationHelper(Context context) {
        // Holds the application context, so the singleton keeps no Activity alive whichever
        // context first created it.
        this.context = context.getApplicationContext();
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    /**
     * Uses the newest last known position of the enabled providers, or else waits for one fix.
     * With save and no position to be had, 0,0 and no address are stored as failed.
     */
    public void locate(final String mac, final boolean save) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location newest = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // Chosen by time alone: a GPS position stamped 1000 ms and a network one stamped
                // 5000 ms give the network one, whatever their accuracy.
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            if (newest != null) {
                onLocated(newest, mac, save);
                return;
            }
            // GPS wins when both are enabled; with neither, provider is null and control falls
            // through to the failure store below.
            String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                    : manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
            if (provider != null) {
                manager.requestSingleUpdate(provider, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        onLocated(location, mac, save);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                }, Looper.getMainLooper());
                // Returns without storing anything now; the store happens only if the single
                // update is delivered.
                return;
            }
        } catch (SecurityException e) {
            DebugLog.logError(TAG, "no location permission: " + e);
        }
        // Reached only when no provider is enabled or a SecurityException was caught.
        if (save) {
            DeviceStore.saveLocation(mac, 0.0, 0.0, "", true);
        }
    }

    private void onLocated(final Location location, final String mac, boolean save) {
        EventDispatcher.getInstance().dispatch("com.mylocation", new LatLng(location.getLatitude(), location.getLongitude()));
        if (save) {
            // The Geocoder may go to the network, so the address is looked up off the main thread.
            AsyncExecutor.post(new Runnable() {
                @Override
                public void run() {
                    DeviceStore.saveLocation(mac, location.getLatitude(), location.getLongitude(), getAddress(location), false);
                }
            });
        }
    }

    private String getAddress(Location location) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // getMaxAddressLineIndex is -1 for an address without lines, so such a result is
            // skipped and also ends in the empty string.
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            DebugLog.logError(TAG, "no address: " + e);
        }
        // The empty string stands for no result, no address line and a failed lookup alike.
        return "";
    }
}
