// Stand-in for Google Mobile Ads (AdMob): com.google.android.gms.ads.AdRequest. A request for an ad; the
// stand-in ad views never get one (no ad network), so every request ends with ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
