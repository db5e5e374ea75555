// Stand-in for the NorneRa ads SDK entry: com.nornera.android.ads.NorneRa. init() records the options
// (and logs when logging is on); there is no ad network, so no ad is ever served.
package com.nornera.android.ads;

import android.content.Context;
import android.util.Log;

public final class NorneRa {

    private static NorneRaOptions options;

    private NorneRa() {
    }

    public static synchronized void init(Context context, NorneRaOptions newOptions) {
        if (context == null || newOptions == null) throw new IllegalArgumentException("context and options are required");
        if (newOptions.getAdsKey() == null || newOptions.getAdsKey().isEmpty()) {
            throw new IllegalArgumentException("NorneRa: the ads key is not set");
        }
        options = newOptions;
        if (newOptions.isLogEnabled()) Log.i("NorneRa", "init: ads key " + newOptions.getAdsKey() + ", no ad network");
    }

    public static synchronized boolean isInitialized() {
        return options != null;
    }
}
