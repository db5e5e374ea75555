/*
 * Shows one church event. Its data either comes in the launching Intent's extras or, when an "id"
 * extra is present, is read once from the Firebase "eventos" node; both paths fill the same fields
 * and then call populateViews. populateViews puts those fields into the views, works out the next
 * date for events with frequency 1, starts a background image download, and wires the map, share,
 * edit and delete actions. Edit and delete are offered only when the signed-in user's uid matches
 * the event's. onStart and onStop send an analytics screen view and open and close an app-indexing
 * view action.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas;

import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nornera.android.core.util.StreamHelper;
import com.pelnevio.bibleoffline_pt_ra.android.data.ScheduledEvent;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.YourApplication;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.firebase.geofire.GeoFire;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The fields hold the event currently shown. They are written by onCreate, or by the database
 * callback, before populateViews reads them. The click handlers read them later.
 */
public class ShowEventActivity extends AppCompatActivity {
    /**
     * eventKey identifies the event in the share link, in the edit Intent and in every delete
     * path. On the database path it is set to the same value as eventId.
     */
    String churchName, address, description, eventName, imageUrl,
            eventKey, userId, eventId, placeId, bibleVersion, formattedStartDate;
    /**
     * Boxed Longs are unboxed in populateViews, so both must be set before it runs. On the extras
     * path a missing key gives 0, which formats as the epoch.
     */
    Long startMillis, endMillis;
    TextView descriptionView, startLabel, endLabel, churchView, placeView,
            endDateView, startDateView;
    ImageView eventImageView;
    LinearLayout placesLayout, placesInnerLayout;
    private DatabaseReference database, geofireRef;
    /**
     * These are only set on the extras path. After a database load they stay 0.0, which openMap
     * then puts into the geo: URI.
     */
    double latitude, longitude;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    /**
     * A frequency of 1 selects the recurring display in populateViews. Any other value, or null,
     * shows the stored start and end dates.
     */
    Integer themeMode, frequency;

    private BackupManager backupManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(this);

        // The "Options" preferences give the theme index ("modo") and the Bible version
        // ("versaob") that goes into the share link. The version falls back to the string
        // resource.
        preferences = getSharedPreferences("Options", MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        themeMode = preferences.getInt("modo", 0);
        bibleVersion = preferences.getString("versaob", getString(R.string.versaob));

        // The theme is applied before setContentView so the layout inflates with it. With index 0
        // the manifest theme is kept.
        if (themeMode >= 1) {
            setTheme(ResourceHelper.getThemeId(themeMode, false));
        }

        setContentView(R.layout.activity_show_event);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Any exception while reading the extras or starting the query is caught and ignored. In
        // that case populateViews is never called, and the screen keeps its unfilled layout.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // An "id" extra takes priority over the individual extras. With an id, every other
                // value is taken from the database record.
                if (extras.getString("id") != null) {
                    eventId = extras.getString("id");
                    Log.v("App Links N", eventId);
                    database = FirebaseDatabase.getInstance().getReference();
                    // This reads the record once and does not keep listening, so later changes to
                    // the event do not refresh the screen. The callback arrives after onCreate has
                    // returned.
                    database.child("eventos").child(eventId).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            ScheduledEvent event = dataSnapshot.getValue(ScheduledEvent.class);
                            // A missing record leaves the screen unfilled and shows no message.
                            // Only a cancelled read shows its error in a toast.
                            if (event == null) {
                                return;
                            }
                            eventName = event.nome;
                            description = event.desc;
                            eventKey = eventId;
                            address = event.endereco;
                            startMillis = event.dataini;
                            endMillis = event.datafim;
                            churchName = event.place_name;
                            imageUrl = event.url_image;
                            userId = event.uid;
                            placeId = event.place_id;
                            frequency = event.freq;
                            populateViews();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Toast.makeText(ShowEventActivity.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });

                } else {
                    // The keys here are the extras that the launching screen puts in, one per
                    // field. Note that the church name comes from "igreja" rather than
                    // "place_name".
                    eventName = extras.getString("nome");
                    description = extras.getString("desc");
                    eventKey = extras.getString("key");
                    address = extras.getString("endereco");
                    startMillis = extras.getLong("dataini");
                    endMillis = extras.getLong("datafim");
                    churchName = extras.getString("igreja");
                    imageUrl = extras.getString("url_image");
                    userId = extras.getString("uid");
                    placeId = extras.getString("place_id");
                    // A missing "freq" defaults to 0, so the stored dates are shown as they are.
                    frequency = extras.getInt("freq", 0);
                    latitude = extras.getDouble("latitude", 0.0);
                    longitude = extras.getDouble("longitude", 0.0);
                    populateViews();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The caller must have set startMillis and endMillis first. The views are looked up here
     * rather than in onCreate because this runs only once data exists, either in onCreate or in
     * the database callback.
     */
    public void populateViews() {
        Date startDate = new Date(startMillis);
        Date endDate = new Date(endMillis);

        // This formats a long date with a short time in the device locale. The same formatter is
        // reused for the next occurrence of a weekly event below.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Locale.getDefault());

        formattedStartDate = df.format(startDate);
        String fomattedEndDate = df.format(endDate);

        descriptionView = (TextView) findViewById(R.id.desc);
        startLabel = (TextView) findViewById(R.id.dataLabel);
        endLabel = (TextView) findViewById(R.id.dataLabel2);
        churchView = (TextView) findViewById(R.id.igreja);
        placeView = (TextView) findViewById(R.id.local);
        eventImageView = (ImageView) findViewById(R.id.event_image);
        endDateView = (TextView) findViewById(R.id.datafTextView);
        startDateView = (TextView) findViewById(R.id.dataiTextView);
        placesLayout = (LinearLayout) findViewById(R.id.placesIntent);
        placesInnerLayout = (LinearLayout) findViewById(R.id.placesIntentIn);

        descriptionView.setText(description);
        startLabel.setText(formattedStartDate);
        endLabel.setText(fomattedEndDate);
        churchView.setText(churchName);
        placeView.setText(address);

        CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        toolbarLayout.setTitle(eventName);

        // The outer row, the inner row and the address text all open the map, so a tap anywhere on
        // the place area works.
        placesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap();
            }
        });

        placesInnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap();
            }
        });

        placeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap();
            }
        });

        // For a weekly event the stored start only fixes a weekday and a time of day. The labels
        // are rewritten to show the next coming occurrence instead.
        if (frequency != null && frequency == 1) {
            startDateView.setText(getString(R.string.event_next));
            Calendar nextEventCal = Calendar.getInstance();
            // nowDay is taken from the current time. The event's weekday and time are taken from a
            // second Calendar set to the stored start.
            int nowDay = nextEventCal.get(Calendar.DAY_OF_WEEK);

            Calendar newEventCal = Calendar.getInstance();
            newEventCal.setTime(startDate);
            int newEventDay = newEventCal.get(Calendar.DAY_OF_WEEK);

            // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Now Wednesday (4) with an event on
            // Friday (6) adds 2 days. Now Wednesday with an event on Monday (2) wraps to 7-(4-2)=5
            // days ahead. The same weekday adds 0, so today's date is kept unless that time has
            // already passed.
            if (nowDay <= newEventDay) {
                nextEventCal.add(Calendar.DAY_OF_MONTH, newEventDay - nowDay);
            } else {
                nextEventCal.add(Calendar.DAY_OF_MONTH, 7 - (nowDay - newEventDay));
            }

            // Only the hour and minute are copied from the stored start, and seconds keep their
            // current value. For example, an event on Sunday at 19:30 viewed on Sunday at 20:00
            // first lands on today at 19:30. That is before now, so the check below moves it to
            // next Sunday.
            nextEventCal.set(Calendar.MINUTE, newEventCal.get(Calendar.MINUTE));
            nextEventCal.set(Calendar.HOUR_OF_DAY, newEventCal.get(Calendar.HOUR_OF_DAY));
            if (nextEventCal.before(Calendar.getInstance())) {
                nextEventCal.add(Calendar.DAY_OF_MONTH, 7);
            }
            nextEventCal.setTimeZone(newEventCal.getTimeZone());

            formattedStartDate = df.format(nextEventCal.getTime());
            startLabel.setText(formattedStartDate);

            // These formats build a label such as "Sun, 19h30 - 21h00". The day and start time
            // come from the next occurrence, while the end time comes from the stored end date.
            SimpleDateFormat sdf2 = new SimpleDateFormat("EEE, HH'h'mm", Locale.getDefault());
            SimpleDateFormat sdf3 = new SimpleDateFormat(" - HH'h'mm", Locale.getDefault());
            String f1 = sdf2.format(nextEventCal.getTime());
            String f2 = sdf3.format(endDate);

            endLabel.setText(f1 + f2);
            endDateView.setText(getString(R.string.event_weekly));
        }

        // The image is fetched off the main thread by ImageLoadTask. When there is no URL the view
        // keeps its layout default.
        if (imageUrl != null) {
            new ShowEventActivity.ImageLoadTask(eventImageView).execute(imageUrl);
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The share link is a query string carrying the version, name, address,
                    // formatted start, church, key and image URL. For a weekly event the date is
                    // the computed next occurrence, because formattedStartDate was overwritten
                    // above.
                    String link = "http://share.example/app/eventos.php?";
                    // encodeParam turns a null value into the literal text "null". bibleVersion
                    // and eventKey are appended without encoding.
                    String sub = "versao=" + bibleVersion + "&nome=" + encodeParam(eventName) + "&endereco=" + encodeParam(address)
                            + "&data=" + encodeParam(formattedStartDate) + "&place=" + encodeParam(churchName) + "&id="
                            + eventKey + "&url=" + encodeParam(imageUrl);

                    // The values are percent-encoded in UTF-8, with spaces written as %20.
                    sub = sub.replace(" ", "%20");
                    link = link + sub;

                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
                    share.putExtra(Intent.EXTRA_TEXT, link);

                    startActivity(Intent.createChooser(share, getString(R.string.share_dialog)));
                } catch (Exception e) {
                }
            }
        });

        // If userId is null, contentEquals throws. The exception is caught here, so the edit and
        // delete buttons are not made visible.
        try {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            FirebaseUser fireUser = auth.getCurrentUser();

            if (fireUser != null) {
                // Ownership is a plain string comparison between the event's uid and the signed-in
                // Firebase user's uid.
                if (userId.contentEquals(fireUser.getUid())) {
                    Button editbutton = (Button) findViewById(R.id.editButton);
                    editbutton.setVisibility(View.VISIBLE);
                    editbutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(ShowEventActivity.this, EditEventActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("key", eventKey);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });

                    Button delebutton = (Button) findViewById(R.id.deleButton);
                    delebutton.setVisibility(View.VISIBLE);
                    delebutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(ShowEventActivity.this);
                            alert.setMessage(getString(R.string.event_del_dialog))
                                    .setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Deleting removes the event from the user's index, the
                                    // church's index, the GeoFire index under /eventos/geofire,
                                    // the event node itself, and the stored image. None of these
                                    // calls waits for the others to finish.
                                    database = FirebaseDatabase.getInstance().getReference();
                                    geofireRef = FirebaseDatabase.getInstance().getReference("/eventos/geofire");// reference to the geofire index
                                    GeoFire geoFire = new GeoFire(geofireRef);// initializes geofire for the current Firebase database reference
                                    final DatabaseReference ref = database.child("eventos").child(eventKey);

                                    // Each index removal has its own try, so a null userId or
                                    // placeId skips only that path and the other removals still
                                    // run.
                                    try {
                                        DatabaseReference refDel1 = database.child("users").child(userId).child("eventos").child(eventKey);
                                        refDel1.removeValue();
                                    } catch (Exception e) {
                                    }

                                    try {
                                        DatabaseReference refDel2 = database.child("igrejas").child(placeId).child("eventos").child(eventKey);
                                        refDel2.removeValue();
                                    } catch (Exception e) {
                                    }

                                    // The GeoFire entry and the event node are removed using the
                                    // same key that was used under "eventos".
                                    geoFire.removeLocation(eventKey);// removes geofire entry by key
                                    ref.removeValue(); //deletes evento
                                    Log.v("Evento", String.valueOf(imageUrl));
                                    // The image is deleted from storage at "eventos/<key>", not
                                    // from the URL that was shown. The success and failure
                                    // listeners ignore the result.
                                    if (imageUrl != null && imageUrl.length() > 0) {
                                        FirebaseStorage storage = FirebaseStorage.getInstance();

                                        storage.getReference().child("eventos/" + eventKey).delete()
                                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void aVoid) {

                                                    }
                                                })
                                                .addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(Exception exception) {

                                                    }
                                                });
                                    }

                                    // Navigation to the church list starts right away, while the
                                    // removals may still be running. This activity is not finished
                                    // here.
                                    Intent intent = new Intent(ShowEventActivity.this, MainIgrejasActivity.class);
                                    startActivity(intent);
                                }
                            })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                            alert.create().show();
                        }
                    });
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * This builds the view action that onStart and onStop report. Each call creates a new Action
     * with the same name and URL.
     */
    public Action getIndexable() {
        return Actions.newView(
                "ShowEvent",
                "http://[ENTER-YOUR-URL-HERE]"
        );
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // The screen name is built from eventName and eventKey. When the event is loaded from
            // the database, the callback usually has not run yet, so both appear as "null". Any
            // failure to get the tracker is ignored.
            Tracker tracker = ((YourApplication) getApplication()).getTracker(YourApplication.TrackerName.APP_TRACKER);
            tracker.setScreenName("/Eventos/" + eventName + "/" + eventKey);

            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
        }

        // The indexing session opened here is closed in onStop with an equal action.
        FirebaseUserActions.getInstance().start(getIndexable());
    }

    @Override
    public void onStop() {
        // end runs before super.onStop so the session opened in onStart is closed while the
        // activity is still stopping.
        FirebaseUserActions.getInstance().end(getIndexable());
        super.onStop();
    }

    private void openMap() {
        // Coordinates and address go into a geo: URI, with the address's "%", "#" and "&" escaped
        // so that they stay in the q= value. With the 0,0 defaults the map app has only the q=
        // address to go on.
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:" + latitude + "," + longitude + "?q=" + String.valueOf(address).replace("%", "%25").replace("#", "%23").replace("&", "%26")));
        startActivity(intent);
    }

    /**
     * URLEncoder writes spaces as "+". Replacing them with "%20" keeps spaces consistent with the
     * rest of the link. For example, "Igreja Nova" becomes "Igreja%20Nova".
     */
    private static String encodeParam(String value) throws UnsupportedEncodingException {
        return value == null ? "null" : URLEncoder.encode(value, "UTF-8").replace("+", "%20");
    }

    /**
     * Downloads one image URL on a background thread and puts the decoded bitmap into the
     * ImageView it was given.
     */
    private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        /**
         * Only the first URL is used. A failed download or decode returns null, and a stream the
         * decoder cannot read also gives null.
         */
        @Override
        protected Bitmap doInBackground(String... urls) {
            String url = urls[0];
            Bitmap bm = null;
            InputStream is = null;
            try {
                is = new URL(url).openStream();
                bm = BitmapFactory.decodeStream(is);
            } catch (Exception e) { // Catch the download exception
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
                return null;
            } finally {
                // The stream is closed on both the success and the failure path. When openStream
                // failed, the stream is still null at this point.
                StreamHelper.close(is);
            }

            return bm;
        }

        /**
         * This runs on the main thread. A null bitmap clears the image view.
         */
        protected void onPostExecute(Bitmap result) {
            showBitmap(result);
        }

        protected void showBitmap(Bitmap b) {
            imageView.setImageBitmap(b);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's up arrow finishes this screen and returns to whatever launched it,
            // instead of starting a new activity.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
