/*
 * Maps a block's life value to a color from a string array resource.
 */
package gametile;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import f3.ArrayIds;
import b3.MenuSettings;

abstract class BlockColors {
    public static final String TAG = "d";
    public static final boolean DEBUG = MenuSettings.DEBUG;

    public static int getBlockColor(Context context, int life) {
        String[] blockColors = context.getResources().getStringArray(ArrayIds.blockColors);
        // Accepts life from 0 through the array length inclusive; with 5 colors, life 5 wraps to
        // index 0. Any other value returns 0, which is transparent black, and logs only when DEBUG
        // is set.
        if (life >= 0 && life <= blockColors.length) {
            return Color.parseColor(blockColors[life % blockColors.length]);
        }
        if (DEBUG) {
            String msg = "param error! life = " + life;
            Log.d(TAG, "getBlockColor: msg = " + msg);
        }
        return 0;
    }
}
