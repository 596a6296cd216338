package b3;

import android.content.res.Resources;

/**
 * Screen size checks.
 */
public abstract class ScreenSizes {

    // Whether the screen is at least dp density-independent pixels wide.
    public static boolean isScreenAtLeast(int dp, Resources resources) {
        return resources.getConfiguration().screenWidthDp >= dp;
    }
}
