/*
 * Process-wide registry that maps each event name to an ordered list of MainThreadCallback
 * observers. notifyObservers posts the event's data to each observer registered for that name, in
 * registration order. Registration and removal lock the map, and delivery takes its copy under the
 * same lock.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EventSubject {

    private static volatile EventSubject mInstance;

    private Map<String, ArrayList<MainThreadCallback> > observers;

    private EventSubject(){
        observers = new HashMap<>();
    }

    public static synchronized EventSubject getInstance(){
        if(mInstance == null) mInstance = new EventSubject();
        return mInstance;
    }

    /**
     * 注册观察者
     */
    public void registerObserver(String eventName, MainThreadCallback observer){
        synchronized (observers){
            ArrayList<MainThreadCallback> eventObservers = observers.get(eventName);
            if(eventObservers == null){
                eventObservers = new ArrayList<>();
                observers.put(eventName, eventObservers);
            }
            // Duplicates are skipped by equals, so registering the same callback twice still
            // delivers each event once.
            if(eventObservers.contains(observer)) return;
            eventObservers.add(observer);
        }
    }

    /**
     * 取消注册
     */
    public void unregisterObserver(String eventName, MainThreadCallback observer){
        synchronized (observers){
            //找到eventName对应的Observer list 将其中的observer移除
            ArrayList<MainThreadCallback> eventObservers = observers.get(eventName);
            // A list emptied by removal stays in the map, so a later notify for that name posts
            // nothing and skips the error log.
            if(eventObservers == null) return;
            int index = eventObservers.indexOf(observer);
            if(index >= 0)eventObservers.remove(observer);
        }
    }

    /**
     * 通知所有观察者
     */
    public void notifyObservers(String event, Object data){
        // A null event returns here, and so does any event while no name has ever been registered.
        if(observers == null || observers.size() <= 0 || event == null) return;
        ArrayList<MainThreadCallback> eventObservers;
        // Copied under the lock, so other threads may register or unregister meanwhile.
        synchronized (observers){
            eventObservers = observers.get(event);
            if(eventObservers != null) eventObservers = new ArrayList<>(eventObservers);
        }
        // The loop walks the copy: an observer added during delivery waits for the next event, and
        // one removed during delivery still gets this one.
        if(eventObservers != null)
            for(MainThreadCallback observer : eventObservers)
                observer.post(event, data);
        else
            Log.e("EventSubject","eventObservers is null," + event + " may be not register");
    }
}
