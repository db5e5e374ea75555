// Not part of Google Play services: the small picker that PlacePicker and PlaceAutocomplete intents open
// in place of Google's picker UI (declare it in the app manifest). If a test or run has set a place with
// setPickedPlace, the picker returns that place at once (RESULT_OK). Otherwise it shows a name field and
// an address field: "OK" returns a place with those texts at the device stand-in's location
// (DeviceLocation; no LatLng while it has no fix), Back or "Cancel" returns RESULT_CANCELED.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.location.DeviceLocation;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.StandInPlace;
import com.google.android.gms.maps.model.LatLng;

import java.util.UUID;

public class StandInPickerActivity extends Activity {

    static final String EXTRA_MODE = "com.google.android.gms.location.places.standin.MODE";

    private static Place pickedPlace;

    /** Stand-in input: the place the picker returns (null = let the user fill in the picker's form). */
    public static synchronized void setPickedPlace(Place place) {
        pickedPlace = place;
    }

    private static synchronized Place getPickedPlace() {
        return pickedPlace;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Place place = getPickedPlace();
        if (place != null) {
            returnPlace(place);
            return;
        }
        setTitle(getIntent().getIntExtra(EXTRA_MODE, 0) == 0 ? "Pick a place" : "Search a place");
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(pad, pad, pad, pad);
        final EditText name = new EditText(this);
        name.setHint("Name");
        name.setSingleLine(true);
        final EditText address = new EditText(this);
        address.setHint("Address");
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        form.addView(name);
        form.addView(address);
        form.addView(ok);
        form.addView(cancel);
        setContentView(form);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(name.getText()) && TextUtils.isEmpty(address.getText())) return;
                Location fix = DeviceLocation.getLocation();
                LatLng latLng = fix == null ? null : new LatLng(fix.getLatitude(), fix.getLongitude());
                returnPlace(new StandInPlace("standin-" + UUID.randomUUID(), name.getText().toString(),
                        address.getText().toString(), latLng));
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void returnPlace(Place place) {
        Intent result = new Intent();
        StandInPlace.writeTo(result, place);
        setResult(RESULT_OK, result);
        finish();
    }

    static Intent intentFor(Activity activity, int mode) {
        return new Intent(activity, StandInPickerActivity.class).putExtra(EXTRA_MODE, mode);
    }
}
