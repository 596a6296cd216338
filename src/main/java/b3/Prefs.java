package b3;

import android.content.Context;

import f3.GameSettings;

/**
 * Reads and writes long values in the app's preferences.
 */
public abstract class Prefs {

    public static long loadLong(Context context, String key, long defaultValue) {
        return GameSettings.preferences.getLong(key, defaultValue);
    }

    public static void saveLong(Context context, String key, long value) {
        GameSettings.editor.putLong(key, value);
        GameSettings.editor.commit();
    }
}
