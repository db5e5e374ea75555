// Stand-in for Google Play services Places (legacy): com.google.android.gms.location.places.ui.PlacePicker.
// The Intent opens StandInPickerActivity; getPlace reads the place it returned.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.StandInPlace;

public class PlacePicker {

    public PlacePicker() {
    }

    public static Place getPlace(Context context, Intent intent) {
        return StandInPlace.readFrom(intent);
    }

    /** Throws as the real builders do when the device stand-in lacks usable Play services. */
    static void checkPlayServices(Activity activity)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int status = availability.isGooglePlayServicesAvailable(activity);
        if (status == ConnectionResult.SUCCESS) return;
        if (availability.isUserResolvableError(status)) {
            // Unlike the library, which attaches an Intent that lets the user fix Play services,
            // this passes null, so getIntent on the thrown exception returns null.
            throw new GooglePlayServicesRepairableException(status, "Google Play Services not available", null);
        }
        throw new GooglePlayServicesNotAvailableException(status);
    }

    public static class IntentBuilder {

        public IntentBuilder() {
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            checkPlayServices(activity);
            return StandInPickerActivity.intentFor(activity, 0);
        }
    }
}
