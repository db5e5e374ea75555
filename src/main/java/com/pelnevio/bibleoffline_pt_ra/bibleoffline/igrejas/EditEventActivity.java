/*
 * Reuses AddEventActivity's form and fields for an existing event. Once the parent onCreate has
 * built the views, it fills them from Firebase reads that finish in any order. The event read
 * comes first and fills the form. Only inside its callback does the church read start, because the
 * church key (place_id) comes from the event. The GeoFire location read runs in parallel, on its
 * own. A cancelled or empty read changes nothing, so the values set by AddEventActivity stay.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas;

import android.os.Bundle;

import com.pelnevio.bibleoffline_pt_ra.android.data.PlaceDetails;
import com.pelnevio.bibleoffline_pt_ra.android.data.ScheduledEvent;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.LocationCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The event form of AddEventActivity for an event the user owns. ShowEventActivity passes its key
 * as "key". The form is filled from eventos/<key>, the church from igrejas/<place_id> and the
 * event location from its GeoFire entry, and saving writes under that key again.
 */
public class EditEventActivity extends AddEventActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent creates the views and fields that the callbacks below fill, so it must run
        // first.
        super.onCreate(savedInstanceState);
        // The key from ShowEventActivity is used both for these reads and for the later save.
        eventKey = getIntent().getStringExtra("key");
        final DatabaseReference database = FirebaseDatabase.getInstance().getReference();
        // A single-value listener reads the node once and does not follow later changes.
        database.child("eventos").child(eventKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ScheduledEvent event = dataSnapshot.getValue(ScheduledEvent.class);
                // A missing node gives null, which leaves the form as the parent set it up and
                // skips the church read.
                if (event == null) {
                    return;
                }
                nameEdit.setText(event.nome);
                descriptionEdit.setText(event.desc);
                addressEdit.setText(event.endereco);
                churchEdit.setText(event.place_name);
                churchName = event.place_name;
                churchId = event.place_id;
                // A stored image URL replaces imageUrl only when present, so a null keeps the
                // parent's value.
                if (event.url_image != null) {
                    imageUrl = event.url_image;
                }
                // Same label format as the date dialogs.
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd HH:mm - yyyy");
                startDate = Calendar.getInstance();
                // dataini and datafim are used as epoch milliseconds.
                startDate.setTimeInMillis(event.dataini);
                endDate = Calendar.getInstance();
                endDate.setTimeInMillis(event.datafim);
                startDateLabel.setText(sdf.format(startDate.getTime()));
                endDateLabel.setText(sdf.format(endDate.getTime()));
                // freq is optional. When present, it is kept and also used directly as the spinner
                // position, so freq 2 selects the third entry.
                if (event.freq != null) {
                    frequency = event.freq;
                    frequencySpinner.setSelection(event.freq);
                }

                // This read is nested because churchId is known only after the event has loaded.
                database.child("igrejas").child(churchId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        PlaceDetails church = dataSnapshot.getValue(PlaceDetails.class);
                        if (church != null) {
                            // Each church value is copied into the matching AddEventActivity field
                            // as the code names it (place_adress into city, place_locale into
                            // state).
                            churchLatLng = new LatLng(church.place_lat, church.place_lon);
                            placeTypes = church.place_types;
                            city = church.place_adress;
                            state = church.place_locale;
                            phone = church.place_phone;
                            website = church.place_web;
                            rating = church.place_rating;
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The location is stored under /eventos/geofire by event key. No entry gives a null
        // location, which leaves placeLatLng unchanged.
        new GeoFire(FirebaseDatabase.getInstance().getReference("/eventos/geofire")).getLocation(eventKey, new LocationCallback() {
            @Override
            public void onLocationResult(String key, GeoLocation location) {
                if (location != null) {
                    placeLatLng = new LatLng(location.latitude, location.longitude);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
