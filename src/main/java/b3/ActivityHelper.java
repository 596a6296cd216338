package b3;

import android.app.Activity;

/**
 * Ad settings and the hook a game calls when a level is done or the game is over.
 * The ads are stand-ins (see README): no interstitial is ever loaded, so the hook hands on at once.
 */
public abstract class ActivityHelper {

    public interface ActivityCallback {
        void onMessage(String message);
    }

    public static boolean adsEnabled;
    public static boolean interstitialEnabled;
    public static boolean bannerEnabled;
    public static boolean testMode;
    public static String interstitialAdUnitId;
    public static String bannerAdUnitId;
    public static String rewardedAdUnitId;
    public static String appId;
    public static long lastRewardedTime;
    public static long rewardInterval;
    public static long lastClickTime;

    public static boolean ready;
    public static boolean visible;
    public static boolean enabled;
    public static boolean isEngineReady;
    public static boolean isAssetsReady;

    public static long startTime;
    public static long timeoutMillis;
    public static boolean timeExpired;

    private static ActivityCallback callback;

    // There is no ad SDK to start: the ads are stand-ins.
    public static void initAds(Activity activity) {
    }

    // Registers the callback that show() hands on to.
    public static void init(Activity activity, ActivityCallback activityCallback) {
        callback = activityCallback;
    }

    // Called when a level is done or the game is over: hands on to the callback on the main thread.
    public static void show(Activity activity) {
        final ActivityCallback target = callback;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                target.onMessage("");
            }
        });
    }
}
