/*
 * Queues Runnables onto one background HandlerThread, which starts when the class loads. Tasks run
 * one at a time, in the order they were posted, and never on the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs tasks on a background handler thread
 */
public final class AsyncExecutor {

    private static final HandlerThread workerThread;
    private static final Handler workerHandler;

    static {
        workerThread = new HandlerThread("AsyncHandler");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    public static void post(Runnable task){
        workerHandler.post(task);
    }

}
