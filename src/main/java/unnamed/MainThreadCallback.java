/*
 * Abstract observer whose post method moves each event onto the main thread; subclasses do their
 * handling in onEvent.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Observer of EventSubject: events posted from any thread are handed to onEvent on the main
 * looper, with the same name object they were posted with.
 */
public abstract class MainThreadCallback {

    public void post(final String eventName, final Object data) {
        // onEvent is always queued on the main looper and never run inline, even when post is
        // called from the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onEvent(eventName, data);
            }
        });
    }

    public abstract void onEvent(String eventName, Object data);
}
