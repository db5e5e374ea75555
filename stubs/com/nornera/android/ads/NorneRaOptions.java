// Stand-in for the NorneRa ads SDK entry: com.nornera.android.ads.NorneRaOptions. The SDK's settings (ads
// key, logging) for one app; the ads SDK itself is not in the build.
package com.nornera.android.ads;

import android.content.Context;

public final class NorneRaOptions {

    private static NorneRaOptions instance;

    private String adsKey;
    private boolean logEnabled;

    private NorneRaOptions() {
    }

    public static synchronized NorneRaOptions getInstance(Context context) {
        if (context == null) throw new NullPointerException("context must not be null");
        if (instance == null) instance = new NorneRaOptions();
        return instance;
    }

    public void setAdsKey(String adsKey) {
        this.adsKey = adsKey;
    }

    public String getAdsKey() {
        return adsKey;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }
}
