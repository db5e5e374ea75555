// Stand-in for Google Mobile Ads (AdMob): com.google.android.gms.ads.AdListener. Told how an ad load
// ended; with the stand-in it always fails (AdRequest.ERROR_CODE_NO_FILL).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
