package com.google.android.gms.internal.consent_sdk;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for an internal of Google's consent SDK, which is not served: the device id that test
 * devices are listed by, here the device's ANDROID_ID.
 */
public final class zzcl {

    public static String zza(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
