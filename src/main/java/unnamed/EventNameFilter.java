/*
 * Fixed whitelist of event names that EventDispatcher lets through to EventSubject.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public class EventNameFilter {

    private static volatile EventNameFilter mInstance;

    private static final Set<String> eventNames;

    static {
        // Built once at class load and never changed. Matching is exact and case-sensitive, so
        // "com.Connected" or a null name is rejected, and any new event name must be added here
        // before it can be dispatched.
        eventNames = new HashSet<>();
        eventNames.add("com.connected");
        eventNames.add("com.disconnected");
        eventNames.add("com.connecterror");
        eventNames.add("com.scan.success");
        eventNames.add("com.scan.nodevice");
        eventNames.add("com.scan.hasdevice_notconnect");
        eventNames.add("com.scan.cancel_scan");
        eventNames.add("com.device.changed");
        eventNames.add("com.mylocation");
        eventNames.add("com.servicediscovered");
        eventNames.add("com.servicediscoverfail");
        eventNames.add("com.device_connected");
    }

    private EventNameFilter(){}

    public static EventNameFilter getInstance(){
        if(mInstance == null) mInstance = new EventNameFilter();
        return mInstance;
    }

    public boolean isValidEvent(String event){
        return eventNames.contains(event);
    }

}
