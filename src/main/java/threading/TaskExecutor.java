package threading;

import java.util.concurrent.Executor;

import executors.SerialExecutor;

/**
 * Interface for an executor which knows about task threading and when things should be executed
 * on the main thread.
 */
public interface TaskExecutor {

    /**
     * An {@link Executor} that executes on main thread.
     */
    Executor getMainThreadExecutor();

    /**
     * Executes on a serial executor.
     *
     * @param runnable Runnable to run on the executor.
     */
    void executeSerial(Runnable runnable);

    /**
     * A {@link SerialExecutor} that executes all of its runnable
     * sequentially
     */
    SerialExecutor getSerialExecutor();
}
