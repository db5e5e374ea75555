// Stand-in for Google Play services Places (legacy, up to 16.x): com.google.android.gms.location.places.Place.
// A place as the place pickers return it.
package com.google.android.gms.location.places;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

public interface Place {

    String getId();

    List<Integer> getPlaceTypes();

    CharSequence getAddress();

    Locale getLocale();

    CharSequence getName();

    LatLng getLatLng();

    Uri getWebsiteUri();

    CharSequence getPhoneNumber();

    /** From 1.0 to 5.0, or a negative value when the place has no rating. */
    float getRating();
}
