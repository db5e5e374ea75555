// Stand-in for Google Play services Maps: com.google.android.gms.maps.MapsInitializer. Answers whether
// the maps classes can be used: the device stand-in's Play services status (GoogleApiAvailability).
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        if (context == null) throw new NullPointerException("Context is null");
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }
}
