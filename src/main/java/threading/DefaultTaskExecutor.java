/*
 * Provides the executors that callers use to run work on the Android main thread or one task at a
 * time on a supplied executor.
 */
package threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import executors.SerialExecutor;

/**
 * Basic java based task executor.
 */
public class DefaultTaskExecutor implements TaskExecutor {
    /**
     * Bound to the main looper, so every posted runnable runs on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SerialExecutor serialExecutor;
    private final Executor mainThreadExecutor;

    public DefaultTaskExecutor(Executor executor) {
        // Wraps the given executor, which does the actual running of tasks.
        serialExecutor = new SerialExecutor(executor);
        mainThreadExecutor = new Executor() {
            @Override
            public void execute(Runnable command) {
                // Tasks given to this executor go through the same handler as postToMainThread, so
                // both routes run in posting order on the main thread.
                postToMainThread(command);
            }
        };
    }

    @Override
    public Executor getMainThreadExecutor() {
        return mainThreadExecutor;
    }

    @Override
    public void executeSerial(Runnable runnable) {
        serialExecutor.execute(runnable);
    }

    @Override
    public SerialExecutor getSerialExecutor() {
        return serialExecutor;
    }

    public void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
