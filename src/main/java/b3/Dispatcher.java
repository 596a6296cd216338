/*
 * get() makes one main-looper Handler on its first call and returns that same handler on every
 * later call.
 */
package b3;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands work to the main thread.
 */
public abstract class Dispatcher {
    private static Handler handler;

    public static Handler get() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
