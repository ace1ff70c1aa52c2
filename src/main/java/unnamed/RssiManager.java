/*
 * A singleton keeps a window of the last three readings. Each updateRssi slides the window,
 * averages it and passes 2 × (average + 100) to the listener. release empties both the listener
 * and the window.
 */
package unnamed;

import java.util.LinkedList;

/**
 * Turns a tag's RSSI readings into a signal percentage for the find screen: the average of the
 * last readings, where -100 dBm is 0 % and -50 dBm is 100 %. A stronger signal goes above 100 %.
 */
public class RssiManager {

    public interface Listener {
        void onRssi(float percentage);
    }

    private static final int AVERAGED_READINGS = 3;
    private static RssiManager instance;
    private final LinkedList<Integer> readings = new LinkedList<>();
    private Listener listener;

    public static synchronized RssiManager getInstance() {
        if (instance == null) {
            instance = new RssiManager();
        }
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Takes a raw reading in dBm.
     */
    public void updateRssi(int rssi) {
        readings.add(rssi);
        // Example: with a window of -70, -60, -80, a reading of -50 arrives and -70 is dropped;
        // the average of -60, -80 and -50 is about -63.3, so the listener gets about 73.3.
        if (readings.size() > AVERAGED_READINGS) {
            readings.removeFirst();
        }
        float sum = 0;
        for (int reading : readings) {
            sum += reading;
        }
        // Readings are kept even with no listener set, so a listener set later starts from the
        // existing window.
        if (listener != null) {
            listener.onRssi(2 * (sum / readings.size() + 100));
        }
    }

    /**
     * Drops the listener and the readings, so the next screen starts afresh.
     */
    public void release() {
        listener = null;
        readings.clear();
    }
}
