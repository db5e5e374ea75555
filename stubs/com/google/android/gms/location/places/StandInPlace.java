// Not part of Google Play services: the Place that the place picker stand-ins hand back. A test or run
// builds one to set what the picker returns (see ui.StandInPickerActivity.setPickedPlace); it also
// carries a place through the picker's result Intent.
package com.google.android.gms.location.places;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class StandInPlace implements Place {

    private static final String EXTRA = "com.google.android.gms.location.places.standin.";

    private final String id;
    private final CharSequence name;
    private final CharSequence address;
    private final LatLng latLng;
    private List<Integer> placeTypes = Collections.emptyList();
    private Locale locale;
    private CharSequence phoneNumber;
    private Uri websiteUri;
    private float rating = -1f;

    public StandInPlace(String id, CharSequence name, CharSequence address, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public StandInPlace setPlaceTypes(List<Integer> placeTypes) {
        this.placeTypes = placeTypes == null ? Collections.<Integer>emptyList()
                : Collections.unmodifiableList(new ArrayList<Integer>(placeTypes));
        return this;
    }

    public StandInPlace setLocale(Locale locale) {
        this.locale = locale;
        return this;
    }

    public StandInPlace setPhoneNumber(CharSequence phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    public StandInPlace setWebsiteUri(Uri websiteUri) {
        this.websiteUri = websiteUri;
        return this;
    }

    public StandInPlace setRating(float rating) {
        this.rating = rating;
        return this;
    }

    @Override public String getId() { return id; }
    @Override public List<Integer> getPlaceTypes() { return placeTypes; }
    @Override public CharSequence getAddress() { return address; }
    @Override public Locale getLocale() { return locale; }
    @Override public CharSequence getName() { return name; }
    @Override public LatLng getLatLng() { return latLng; }
    @Override public Uri getWebsiteUri() { return websiteUri; }
    @Override public CharSequence getPhoneNumber() { return phoneNumber; }
    @Override public float getRating() { return rating; }

    /** Puts the place into a picker result Intent. */
    public static void writeTo(Intent intent, Place place) {
        intent.putExtra(EXTRA + "id", place.getId());
        intent.putExtra(EXTRA + "name", place.getName());
        intent.putExtra(EXTRA + "address", place.getAddress());
        if (place.getLatLng() != null) {
            intent.putExtra(EXTRA + "lat", place.getLatLng().latitude);
            intent.putExtra(EXTRA + "lng", place.getLatLng().longitude);
        }
        if (place.getPlaceTypes() != null) {
            intent.putIntegerArrayListExtra(EXTRA + "types", new ArrayList<Integer>(place.getPlaceTypes()));
        }
        if (place.getLocale() != null) intent.putExtra(EXTRA + "locale", place.getLocale().toString());
        intent.putExtra(EXTRA + "phone", place.getPhoneNumber());
        if (place.getWebsiteUri() != null) intent.putExtra(EXTRA + "website", place.getWebsiteUri());
        intent.putExtra(EXTRA + "rating", place.getRating());
    }

    /** Reads the place a picker put into its result Intent; null when it holds none. */
    public static Place readFrom(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA + "id")) return null;
        LatLng latLng = intent.hasExtra(EXTRA + "lat")
                ? new LatLng(intent.getDoubleExtra(EXTRA + "lat", 0), intent.getDoubleExtra(EXTRA + "lng", 0))
                : null;
        StandInPlace place = new StandInPlace(intent.getStringExtra(EXTRA + "id"),
                intent.getCharSequenceExtra(EXTRA + "name"), intent.getCharSequenceExtra(EXTRA + "address"), latLng);
        place.setPlaceTypes(intent.getIntegerArrayListExtra(EXTRA + "types"));
        String locale = intent.getStringExtra(EXTRA + "locale");
        if (locale != null) {
            String[] parts = locale.split("_", 3);
            place.setLocale(parts.length == 1 ? new Locale(parts[0])
                    : parts.length == 2 ? new Locale(parts[0], parts[1]) : new Locale(parts[0], parts[1], parts[2]));
        }
        place.setPhoneNumber(intent.getCharSequenceExtra(EXTRA + "phone"));
        place.setWebsiteUri((Uri) intent.getParcelableExtra(EXTRA + "website"));
        place.setRating(intent.getFloatExtra(EXTRA + "rating", -1f));
        return place;
    }

    @Override
    public String toString() {
        return "Place{id=" + id + ", name=" + name + ", address=" + address + ", latLng=" + latLng + "}";
    }
}
