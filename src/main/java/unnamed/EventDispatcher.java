/*
 * Gate in front of EventSubject: dispatch passes a named event and its data on only when
 * EventNameFilter knows the name, and drops any other name silently.
 */
package unnamed;

public class EventDispatcher {

    private static volatile EventDispatcher mInstance;

    private EventDispatcher(){}

    public static EventDispatcher getInstance(){
        if (mInstance == null) mInstance = new EventDispatcher();
        return mInstance;
    }

    public void dispatch(String eventName, Object data){
        EventSubject eventSubject = EventSubject.getInstance();
        if(EventNameFilter.getInstance().isValidEvent(eventName))
            eventSubject.notifyObservers(eventName, data);
    }
}
