package b3;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * The display's metrics.
 */
public abstract class DisplayHelper {
    private static DisplayMetrics metrics;

    public static DisplayMetrics getDisplayMetrics(WindowManager windowManager) {
        metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    // The metrics last read from a window manager, or the system's before that.
    public static DisplayMetrics getDisplayMetrics() {
        return metrics != null ? metrics : Resources.getSystem().getDisplayMetrics();
    }
}
