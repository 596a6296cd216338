/*
 * A Ticker posts its tick runnable to the main looper. Each tick first schedules the next one and
 * then runs the task, so the repeats continue until stop() clears running and removes the pending
 * tick.
 */
package b3;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task again and again on the main thread, every delay milliseconds.
 */
public class Ticker {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private long delay;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (running) {
                // The next tick is posted before the task runs, so a delay changed by setDelay
                // applies from the next post onward. A task that throws has already queued its
                // successor.
                handler.postDelayed(this, delay);
                task.run();
            }
        }
    };

    public Ticker(long delay, Runnable task) {
        this.delay = delay;
        this.task = task;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void start() {
        // This guard keeps a second start() from beginning a second chain of ticks.
        if (!running) {
            running = true;
            handler.postDelayed(tick, delay);
        }
    }

    public void stop() {
        running = false;
        // Removing the pending tick ends the chain at once. The running flag also stops a tick
        // that is already dequeued.
        handler.removeCallbacks(tick);
    }
}
