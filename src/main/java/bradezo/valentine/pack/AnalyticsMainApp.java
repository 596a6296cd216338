/*
 * Multidex-enabled application class that, once the process starts, registers an
 * ActivityLifecycleTracker to receive lifecycle callbacks for the app's activities.
 */
package bradezo.valentine.pack;

import androidx.multidex.MultiDexApplication;

import f3.ActivityLifecycleTracker;

public class AnalyticsMainApp extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
    }
}
