/*
 * Built through Builder with a MAC and a callback. start posts one delayed task on the main looper
 * that hands the MAC to the callback after CONNECT_TIMEOUT. The callback itself must then check
 * whether the tag is connected again.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Waits one connect timeout after a drop, then reports the MAC on the main looper so the caller
 * can see whether the tag came back in the meantime.
 */
public class ReconnectChecker {

    /**
     * BaseService gives a connect attempt 15 s before it times out.
     */
    private static final long CONNECT_TIMEOUT = 15 * 1000;

    public interface Callback {
        void onResult(String mac);
    }

    private final String mac;
    private final Callback callback;

    private ReconnectChecker(Builder builder) {
        mac = builder.mac;
        callback = builder.callback;
    }

    /**
     * Each call posts its own task and none is ever removed, so two calls give two callbacks, each
     * 15000 ms after its own call.
     */
    public void start() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mac);
            }
        }, CONNECT_TIMEOUT);
    }

    public static class Builder {
        private String mac;
        private Callback callback;

        /**
         * The context is accepted but not used; mac and callback stay null unless their setters
         * are called before build.
         */
        public Builder(Context context) {
        }

        public Builder mac(String mac) {
            this.mac = mac;
            return this;
        }

        public Builder listener(Callback callback) {
            this.callback = callback;
            return this;
        }

        public ReconnectChecker build() {
            return new ReconnectChecker(this);
        }
    }
}
