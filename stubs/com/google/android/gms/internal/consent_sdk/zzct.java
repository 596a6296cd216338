package com.google.android.gms.internal.consent_sdk;

/**
 * Stand-in for an internal of Google's consent SDK, which is not served: whether this is a test device.
 * No device is one here.
 */
public final class zzct {

    public static boolean zza(boolean checkEmulator) {
        return false;
    }
}
