// Stand-in for Google Play services Places (legacy): com.google.android.gms.location.places.ui.PlaceAutocomplete.
// The Intent opens StandInPickerActivity; getPlace reads the place it returned.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.StandInPlace;

public class PlaceAutocomplete {

    public static final int MODE_FULLSCREEN = 1;
    public static final int MODE_OVERLAY = 2;
    public static final int RESULT_ERROR = 2;

    static final String EXTRA_STATUS_CODE = "com.google.android.gms.location.places.standin.STATUS_CODE";
    static final String EXTRA_STATUS_MESSAGE = "com.google.android.gms.location.places.standin.STATUS_MESSAGE";

    private PlaceAutocomplete() {
    }

    public static Place getPlace(Context context, Intent intent) {
        return StandInPlace.readFrom(intent);
    }

    /** The error status of a RESULT_ERROR result; null when the intent carries none. */
    public static Status getStatus(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_STATUS_CODE)) return null;
        return new Status(intent.getIntExtra(EXTRA_STATUS_CODE, 0), intent.getStringExtra(EXTRA_STATUS_MESSAGE));
    }

    public static class IntentBuilder {

        private final int mode;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        /**
         * Unlike the library builder, which opens Google's autocomplete screen, this opens
         * StandInPickerActivity, where the mode only changes the title.
         */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            PlacePicker.checkPlayServices(activity);
            return StandInPickerActivity.intentFor(activity, mode);
        }
    }
}
