package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad request, which is not served: it requests nothing.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        /**
         * Builds an empty request. The real builder also accepts keywords and extras.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
