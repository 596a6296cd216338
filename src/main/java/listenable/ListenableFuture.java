package listenable;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * Extends Future to add the ability to add a listener which will be triggered when the future has
 * been resolved. This allows to efficiently chain Futures by calling listeners instead of waiting
 * on Futures, which is an expensive operation.
 */
public interface ListenableFuture extends Future {
    /**
     * Adds a listener and executor to call it when this Future is completed. When the Future is
     * completed, the specified listener will be added to the specified executor to execute.
     *
     * @param listener The listener to notify when the future completes.
     * @param executor The executor to run the listener on.
     */
    void addListener(Runnable listener, Executor executor);
}
