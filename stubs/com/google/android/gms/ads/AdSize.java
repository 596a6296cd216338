package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' banner size, which is not served.
 */
public final class AdSize {
    /**
     * Carries no dimensions, unlike the real BANNER of 320 by 50 dp.
     */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
