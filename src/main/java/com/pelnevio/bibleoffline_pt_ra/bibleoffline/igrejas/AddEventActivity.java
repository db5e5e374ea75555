/*
 * Collects an event's title, description, location, start and end times, repeat frequency, church
 * and optional image, then writes the event to the Firebase Realtime Database and indexes its
 * location with GeoFire. The place pickers fill the address, coordinates and church details
 * through onActivityResult, and two-step dialogs fill startDate and endDate. If an image was
 * picked, the save button first sends it through MyUploadService. The local broadcast receiver,
 * registered only between onStart and onStop, passes the resulting download URL to
 * handleDownloadIntent and handleUser, which then call saveEvent; without an image the save button
 * calls saveEvent directly. One eventKey, made in onCreate, names the event node, the upload, the
 * user and church links, and the event's GeoFire entry.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.media.ExifInterface;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pelnevio.bibleoffline_pt_ra.android.data.PlaceDetails;
import com.pelnevio.bibleoffline_pt_ra.android.data.ScheduledEvent;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.android.services.MyDownloadService;
import com.pelnevio.bibleoffline_pt_ra.android.services.MyUploadService;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AddEventActivity extends AppCompatActivity {
    private static final String TAG = "Storage#AddEvent";
    /**
     * Bundle keys under which onSaveInstanceState stores fileUri and downloadUrl, so both survive
     * recreation; onCreate reads them back.
     */
    private static final String KEY_FILE_URI = "key_file_uri";
    private static final String KEY_DOWNLOAD_URL = "key_download_url";
    /**
     * Request code for the image picker result; it differs from placesRequestCode (1) and
     * autocompleteRequestCode (10), so onActivityResult can tell the three results apart.
     */
    private static final int RC_TAKE_SPECIAL = 101;

    /**
     * okButton is reassigned each time a date dialog opens, so the OK listener always relabels the
     * button of the dialog that is showing.
     */
    Button okButton, saveButton;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private BackupManager backupManager;
    /**
     * Theme index read from the "Options" preferences under "modo"; 0, the default, keeps the
     * layout's own theme.
     */
    Integer themeMode;
    private FirebaseAuth auth;
    private DatabaseReference database;
    LinearLayout placesLayout, startDateLayout, endDateLayout,autocompleteLayout, imageLayout;
    RelativeLayout timeLayout;
    EditText nameEdit, descriptionEdit,addressEdit, churchEdit, imageEdit;
    Spinner frequencySpinner;
    /**
     * Church details copied from the autocomplete result and passed into PlaceDetails on save:
     * city holds the whole address text and state the place's locale. churchId is the place id and
     * keys both the church node and its GeoFire entry.
     */
    String city, state,phone, website, churchName, eventKey,churchId;
    /**
     * These dialog views are fields so the OK listener can read the pickers of the open dialog;
     * each new dialog replaces them.
     */
    DatePicker datePicker;
    TextView startDateLabel,dateLabel, endDateLabel;
    TimePicker timePicker;
    /**
     * Rotated preview of the picked image, used only for display; the upload sends the file at
     * fileUri, not this bitmap.
     */
    Bitmap bitmap=null;
    /**
     * churchLatLng feeds PlaceDetails and the church's GeoFire entry; placeLatLng is the event
     * position written to the event's GeoFire entry.
     */
    LatLng churchLatLng,placeLatLng;
    /**
     * Set only by the second OK press of the matching dialog; null means not chosen and blocks
     * saving.
     */
    Calendar startDate, endDate;
    ImageView imageView;
    private DatabaseReference eventGeoFire;
    private DatabaseReference churchGeoFire;
    /**
     * A non-null downloadUrl is what makes handleUser save the event; a non-null fileUri makes the
     * save button upload before saving.
     */
    private Uri downloadUrl = null;
    private Uri fileUri = null;
    /**
     * Place type codes from the autocomplete result, passed unchanged to PlaceDetails; stays null
     * if the place reports none.
     */
    List<Integer> placeTypes;
    private BroadcastReceiver downloadReceiver;
    private ProgressDialog progressDialog;
    float rating;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Spinner position, 0 until the user picks an item; it is stored in ScheduledEvent as a bare
     * index.
     */
    Integer frequency;
    /**
     * Image value saved when no upload has produced a download URL; saveEvent replaces it with
     * downloadUrl when one is set.
     */
    String imageUrl = "";
    int placesRequestCode = 1;
    int autocompleteRequestCode = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(this);
        int modo;
        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        themeMode = preferences.getInt("modo", 0);
        modo = themeMode;
        // The theme must be applied before setContentView, because views take their styling from
        // the theme when they are inflated.
        if (modo >= 1) {
            int theme = ResourceHelper.getThemeId(modo,false);
            setTheme(theme);
        }
        setContentView(R.layout.activity_add_event);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        auth = FirebaseAuth.getInstance();
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        // Any exception here is swallowed, so a missing action bar only costs the up arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }
        database = FirebaseDatabase.getInstance().getReference();
        // Separate GeoFire index roots for events and churches; saveEvent wraps each one in a
        // GeoFire instance.
        eventGeoFire = FirebaseDatabase.getInstance().getReference("/eventos/geofire");
        churchGeoFire = FirebaseDatabase.getInstance().getReference("/igrejas/geofire");
        // push() makes the key on the client without a network round trip. It is made once per
        // activity instance, so a recreated activity gets a new key even though fileUri and
        // downloadUrl are restored.
        eventKey =
                database.child("eventos").push().getKey();


        saveButton = (Button) findViewById(R.id.salvarButton);
        nameEdit = (EditText) findViewById(R.id.nome);
        descriptionEdit = (EditText) findViewById(R.id.desc);
        placesLayout = (LinearLayout) findViewById(R.id.placesIntent);
        autocompleteLayout = (LinearLayout) findViewById(R.id.placeAutocompleteIntent);
        imageLayout = (LinearLayout) findViewById(R.id.imagemIntent);
        startDateLayout = (LinearLayout) findViewById(R.id.dateIntent);
        endDateLayout = (LinearLayout) findViewById(R.id.dateIntent2);
        addressEdit = (EditText) findViewById(R.id.local);
        churchEdit = (EditText) findViewById(R.id.igreja);
        imageEdit = (EditText) findViewById(R.id.imagem_edit);
        startDateLabel = (TextView) findViewById(R.id.dataLabel);
        endDateLabel = (TextView) findViewById(R.id.dataLabel2);
        imageView = (ImageView) findViewById(R.id.image_view);
        frequencySpinner = (Spinner) findViewById(R.id.spinnerFrequency);
        frequency = 0;
        // Stores only the position; the meaning of each position comes from the spinner's entries.
        frequencySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                             int pos, long id) {
                frequency = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        startDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartDatePicker();
            }
        });

        // The end picker refuses to open until a start date exists, because it uses startDate as
        // its minimum.
        endDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndDatePicker();
            }
        });

        // The address row and the address field both open PlacePicker, which sets the address text
        // and placeLatLng.
        placesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPlacePicker();

            }
        });
        addressEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPlacePicker();

            }
        });
        // The church row and the church field both open the full-screen autocomplete, which fills
        // the church fields.
        autocompleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPlaceAutocomplete();
            }
        });
        churchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPlaceAutocomplete();
            }
        });
        // Both image views open the content picker, whose result comes back under RC_TAKE_SPECIAL.
        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCamera();
            }
        });
        imageEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCamera();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The user is read at click time; on the upload path handleUser reads the current
                // user again when the broadcast arrives.
                final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                // The same check that saveEvent repeats before writing; it runs here so an invalid
                // form never starts an upload.
                if (nameEdit.getText().toString().length() == 0 ||
                        descriptionEdit.getText().toString().length() == 0 ||
                        addressEdit.getText().toString().length() == 0 ||
                        startDate == null ||
                        endDate == null ||
                        churchName == null||
                        placeLatLng == null) {

                    // Each missing item is put in front of the text so far, followed by ", ", so
                    // labels appear in reverse check order: a missing title and description give
                    // the description label, then the title label, then a trailing ", ". A null
                    // placeLatLng fails the check but adds no label.
                    String snackbarText = "";

                    if (nameEdit.getText().toString().length() == 0) {
                        snackbarText = getString(R.string.event_titulo) + ", " + snackbarText;
                    }
                    if (descriptionEdit.getText().toString().length() == 0) {
                        snackbarText = getString(R.string.event_descricao) + ", " + snackbarText;
                    }
                    if (addressEdit.getText().toString().length() == 0) {
                        snackbarText = getString(R.string.event_address) + ", " + snackbarText;
                    }
                    if (startDate == null) {
                        snackbarText = getString(R.string.event_inicio) + ", " + snackbarText;
                    }
                    if (endDate == null) {
                        snackbarText = getString(R.string.event_datend) + ", " + snackbarText;
                    }
                    if (churchName == null) {
                        snackbarText = getString(R.string.event_church) + ", " + snackbarText;
                    }
                    Snackbar.make(coordinatorLayout, getString(R.string.check_login) + " " + snackbarText, Snackbar.LENGTH_LONG).show();

                } else if (endDate.before(startDate)) {
                    Snackbar.make(coordinatorLayout, "A data final não pode ser anterior à data inicial.", Snackbar.LENGTH_LONG).show();
                } else {

                    if (fileUri != null) {
                        // Upload the chosen image first
                        uploadFile(fileUri);
                    } else {
                        saveEvent(user.getUid());
                    }

                }

            }
        });
        // Restores only the image state; the dates, places and text fields are not put in the
        // bundle by onSaveInstanceState.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable(KEY_FILE_URI);
            downloadUrl = savedInstanceState.getParcelable(KEY_DOWNLOAD_URL);
        }

        // Process Intent
        onNewIntent(getIntent());
        // Local broadcast receiver
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "onReceive:" + intent);
                // Every broadcast, success or error, closes the upload progress dialog before it
                // is handled.
                hideProgress();
                switch (intent.getAction()) {
                    case "download_completed":
                        // Get number of bytes downloaded
                        long numBytes = intent.getLongExtra("extra_bytes_downloaded", 0);

                        // Alert success
                        showAlert(getString(R.string.success), String.format(Locale.getDefault(),
                                "%d bytes downloaded from %s",
                                numBytes,
                                intent.getStringExtra("extra_download_path")));
                        break;
                    case "download_error":
                        // Alert failure
                        showAlert("Error", String.format(Locale.getDefault(),
                                "Failed to download from %s",
                                intent.getStringExtra("extra_download_path")));

                        break;
                    // The event is saved only if the intent carries a download URL, because
                    // handleUser checks for it. A failed upload is also reported to the user.
                    case "upload_completed":
                        handleDownloadIntent(intent);
                        break;
                    case "upload_error":
                        showAlert("Error", "Failed to upload image");
                        handleDownloadIntent(intent);
                        break;
                }
            }
        };
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only the passed intent is read; getIntent() still returns the launch intent, because
        // setIntent is not called.
        super.onNewIntent(intent);
        if (intent.hasExtra("extra_download_url")) {
            handleDownloadIntent(intent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so a downloadUrl restored from saved state, or set by the launch
        // intent, saves the event as soon as the screen becomes visible.
        handleUser(auth.getCurrentUser());
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        // One receiver is registered under both services' filters, and the single unregister in
        // onStop removes it from both; broadcasts sent while the activity is stopped do not reach
        // it.
        manager.registerReceiver(downloadReceiver, MyDownloadService.getIntentFilter());
        manager.registerReceiver(downloadReceiver, MyUploadService.getIntentFilter());

    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored even when null, so a restored activity sees exactly the state it had.
        outState.putParcelable(KEY_FILE_URI, fileUri);
        outState.putParcelable(KEY_DOWNLOAD_URL, downloadUrl);

    }

    /**
     * Starts the image upload for the current eventKey; its result arrives later as an
     * upload_completed or upload_error broadcast.
     */
    private void uploadFile(Uri src) {
        Log.d(TAG, "uploadFromUri:src:" + src.toString());

        fileUri = src;

        // handleUser runs before downloadUrl is cleared, so a URL left from an earlier upload
        // makes it call saveEvent at this point.
        handleUser(auth.getCurrentUser());
        downloadUrl = null;

        // Start MyUploadService to upload the file
        startService(new Intent(this, MyUploadService.class)
                .putExtra("extra_file_uri", src)
                .putExtra("extra_file_key", eventKey)
                .setAction("action_upload"));

        // The dialog stays up until a broadcast reaches the receiver, which hides it.
        showProgress(getString(R.string.progress_uploading));
    }

    private void handleDownloadIntent(Intent intent) {
        // Both fields are overwritten from the extras, so an intent that lacks an extra sets that
        // field to null; an error broadcast without a URL therefore saves nothing.
        downloadUrl = intent.getParcelableExtra("extra_download_url");
        fileUri = intent.getParcelableExtra("extra_file_uri");
        handleUser(auth.getCurrentUser());
    }

    /**
     * When downloadUrl is set, user must be non-null, because its uid becomes the event's owner
     * and the key of the user's event index.
     */
    private void handleUser(FirebaseUser user) {
        // Once the image has been uploaded, show it and save the event
        if (downloadUrl != null) {
            imageView.setVisibility(View.VISIBLE);
            imageEdit.setVisibility(View.GONE);
            saveEvent(user.getUid());
        }
    }

    private void showAlert(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .create()
                .show();
    }

    /**
     * A single ProgressDialog is created on first use and reused, with only its message changed.
     */
    private void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
        }

        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private void hideProgress() {
        // Safe to call when no dialog exists or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void launchCamera() {
        Log.d(TAG, "launchCamera");

        // ACTION_GET_CONTENT with an image type lets the user choose an existing image from any
        // app that serves content; nothing is captured here.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");

        startActivityForResult(intent, RC_TAKE_SPECIAL);

    }

    /**
     * Opens a two-step dialog: the first OK press fixes the day and switches to the time picker,
     * and the second builds startDate from both pickers and closes the dialog.
     */
    private void showStartDatePicker() {

        try {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.custom_dialog_date);
            // set up the custom dialog components
            Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
            okButton = (Button) dialog.findViewById(R.id.okButton);
            okButton.setText("Definir Data Inicial");
            datePicker = (DatePicker) dialog.findViewById(R.id.datePicker1);
            // The minimum is one second before now, so today stays selectable while earlier days
            // are blocked.
            datePicker.setMinDate(System.currentTimeMillis()-1000);
            timeLayout = (RelativeLayout) dialog.findViewById(R.id.horaLinear);
            dateLabel = (TextView) dialog.findViewById(R.id.dateLabel);
            timePicker = (TimePicker)dialog.findViewById(R.id.timePicker1);
            timePicker.setIs24HourView(true);
            datePicker.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.INVISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The visibility of datePicker records which step the dialog is on.
                    if (datePicker.getVisibility() == View.VISIBLE) {
                        timeLayout.setVisibility(View.VISIBLE);
                        datePicker.setVisibility(View.INVISIBLE);
                        // SimpleDateFormat built from a pattern alone uses the default locale, so
                        // day and month names follow the device language.
                        String dateValue = new SimpleDateFormat("EEE, MMM dd - yyyy").format(getDateFromPicker(datePicker));
                        dateLabel.setText(dateValue);
                        okButton.setText("Definir Hora Inicial");
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd HH:mm - yyyy");
                        // The hidden date picker still holds the chosen day, so it can be read
                        // together with the time picker.
                        startDate = getCalendarFromPickers(datePicker, timePicker);
                        String dateValue = sdf.format(startDate.getTime());
                        startDateLabel.setText(dateValue);
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Works like the start dialog but sets endDate; with no start date it shows a hint and returns
     * before building a dialog.
     */
    private void showEndDatePicker() {
        if (startDate == null) {
            Snackbar.make(coordinatorLayout, getString(R.string.check_login) + " " + getString(R.string.event_inicio), Snackbar.LENGTH_LONG).show();
            return;
        }

        try {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.custom_dialog_date);
            // set up the custom dialog components
            Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
            okButton = (Button) dialog.findViewById(R.id.okButton);
            okButton.setText("Definir Data Final");
            datePicker = (DatePicker) dialog.findViewById(R.id.datePicker1);
            // Needs a start date, which the check above ensures. The minimum is the start's day,
            // not its time.
            datePicker.setMinDate(startDate.getTimeInMillis());
            timeLayout = (RelativeLayout) dialog.findViewById(R.id.horaLinear);
            dateLabel = (TextView) dialog.findViewById(R.id.dateLabel);
            timePicker = (TimePicker)dialog.findViewById(R.id.timePicker1);
            timePicker.setIs24HourView(true);
            datePicker.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.INVISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (datePicker.getVisibility() == View.VISIBLE) {
                        timeLayout.setVisibility(View.VISIBLE);
                        datePicker.setVisibility(View.INVISIBLE);
                        String dateValue = new SimpleDateFormat("EEE, MMM dd - yyyy").format(getDateFromPicker(datePicker));
                        dateLabel.setText(dateValue);
                        okButton.setText("Definir Hora Final");
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd HH:mm - yyyy");
                        endDate = getCalendarFromPickers(datePicker, timePicker);
                        String dateValue = sdf.format(endDate.getTime());
                        endDateLabel.setText(dateValue);
                        dialog.dismiss();
                        // Logs both instants in epoch milliseconds, which makes it easy to compare
                        // the chosen range.
                        Log.v("Data inicial:", startDate.getTimeInMillis() + "");
                        Log.v("Data Final:", endDate.getTimeInMillis() + "");
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {
        }

    }

    /**
     * If Play services is missing or needs repair, the exception is swallowed and nothing opens.
     */
    private void launchPlacePicker() {
        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
        try {
            startActivityForResult(builder.build(AddEventActivity.this), placesRequestCode);
        } catch (GooglePlayServicesRepairableException
                | GooglePlayServicesNotAvailableException e) {

        }
    }

    private void launchPlaceAutocomplete(){
        try {
            // Activity.RESULT_OK is returned from the activity result callback in onActivityResult.

            Intent intent =
                    new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                            .build(AddEventActivity.this);
            // The result arrives in onActivityResult under autocompleteRequestCode, including the
            // error case.
            startActivityForResult(intent, autocompleteRequestCode);
        } catch (GooglePlayServicesRepairableException
                | GooglePlayServicesNotAvailableException e) {
            // Indicates that Google Play Services is either not installed or not up to date.

        }
    }

    /**
     * Validates the form again, then writes the event, the user's index entry, the church link and
     * both GeoFire positions under eventKey, and leaves for the church list. It is reached from
     * the save button and from handleUser, so it cannot assume the click-time check ran.
     */
    private void saveEvent(String uid){
        GeoFire eventGeoFire = new GeoFire(this.eventGeoFire);
        GeoFire churchGeoFire = new GeoFire(this.churchGeoFire);
        // The upload's download URL, when present, replaces the default image value.
        String imagem=imageUrl;
        if(downloadUrl!=null){
            imagem = downloadUrl.toString();
        }
        if (nameEdit.getText().toString().length() == 0 ||
                descriptionEdit.getText().toString().length() == 0 ||
                addressEdit.getText().toString().length() == 0 ||
                startDate == null ||
                endDate == null ||
                churchName == null||
                placeLatLng == null) {

            String snackbarText = "";

            if (nameEdit.getText().toString().length() == 0) {
                snackbarText = getString(R.string.event_titulo) + ", " + snackbarText;
            }
            if (descriptionEdit.getText().toString().length() == 0) {
                snackbarText = getString(R.string.event_descricao) + ", " + snackbarText;
            }
            if (addressEdit.getText().toString().length() == 0) {
                snackbarText = getString(R.string.event_address) + ", " + snackbarText;
            }
            if (startDate == null) {
                snackbarText = getString(R.string.event_inicio) + ", " + snackbarText;
            }
            if (endDate == null) {
                snackbarText = getString(R.string.event_datend) + ", " + snackbarText;
            }
            if (churchName == null) {
                snackbarText = getString(R.string.event_church) + ", " + snackbarText;
            }
            Snackbar.make(coordinatorLayout, getString(R.string.check_login) + " " + snackbarText, Snackbar.LENGTH_LONG).show();

        } else {
            String nome = nameEdit.getText().toString();
            String descricao = descriptionEdit.getText().toString();
            double lat = placeLatLng.latitude;
            double lng = placeLatLng.longitude;
            String address = addressEdit.getText().toString();
            // Dates are stored as epoch milliseconds, the frequency as the spinner position, and
            // the church by its name and place id.
            ScheduledEvent model = new ScheduledEvent( nome,
                                                    descricao,
                                                    uid, address,
                                                    startDate.getTimeInMillis(),
                                                    endDate.getTimeInMillis(),
                                                    churchName,
                                                    imagem,
                                                    churchId,
                                                    frequency);
            // Built before the read below but written only if the church node does not exist yet.
            final PlaceDetails placeDetails = new PlaceDetails(   churchName,
                                                                churchId,
                                                                placeTypes,
                                                                city,
                                                                state,
                                                                phone,
                                                            website,
                                                            rating,
                                                            churchLatLng.latitude,
                                                            churchLatLng.longitude);

            // These two writes do not depend on the church read and are issued at once; the users
            // entry lets a user's events be listed by key.
            database.child("eventos").child(eventKey).setValue(model);
            database.child("users").child(uid).child("eventos").child(eventKey).setValue(true);
            // A single read of the whole igrejas node decides whether the church must be created
            // first.
            database.child("igrejas").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.hasChild(churchId)){
                        database.child("igrejas").child(churchId).child("eventos").child(eventKey).setValue(true);
                    }else{
                        // setValue replaces the whole church node, so the event link must be
                        // written after it; in the other order the details would overwrite the
                        // link.
                        database.child("igrejas").child(churchId).setValue(placeDetails);

                        database.child("igrejas").child(churchId).child("eventos").child(eventKey).setValue(true);

                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // If the read is cancelled, only this event is linked, so the church node's
                    // stored details and other event links are kept.
                    database.child("igrejas").child(churchId).child("eventos").child(eventKey).setValue(true);
                }
            });
            // Positions are indexed separately: the event at its own place, the church at the
            // church's coordinates.
            eventGeoFire.setLocation(eventKey, new GeoLocation(lat, lng));
            churchGeoFire.setLocation(churchId, new GeoLocation(churchLatLng.latitude, churchLatLng.longitude));

            // Leaves right after issuing the writes; the single-value listener may run after the
            // activity has finished.
            startActivity(new Intent(this, MainIgrejasActivity.class));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);

        // The plain place picker sets only the address text and placeLatLng; a cancelled pick
        // changes nothing.
        if (requestCode == placesRequestCode && resultCode == RESULT_OK) {
            Place place = PlacePicker.getPlace(this, data);
            addressEdit.setText(place.getAddress());
            placeLatLng = place.getLatLng();
            Toast.makeText(this, String.format("Place: %s", place.getName()), Toast.LENGTH_LONG).show();
        }
        // Choosing a church also overwrites placeLatLng and the address with the church's, so the
        // choice made last decides the event location.
        if (requestCode == autocompleteRequestCode ) {

            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                churchEdit.setText(place.getName());
                churchId = place.getId();
                if(place.getLatLng()!=null){
                    churchLatLng = place.getLatLng();
                    placeLatLng = place.getLatLng();
                }
                if(place.getPlaceTypes()!=null) {
                    placeTypes = place.getPlaceTypes();
                }
                if(place.getAddress()!=null) {
                    city = place.getAddress().toString();
                    addressEdit.setText(place.getAddress());
                }
                if(place.getLocale()!=null) {
                    state = place.getLocale().toString();
                }
                if(place.getName()!=null) {
                    churchName = place.getName().toString();
                }
                if(place.getPhoneNumber()!=null) {
                    phone = place.getPhoneNumber().toString();
                }
                // Copied unconditionally, unlike the nullable fields above, because getRating
                // returns a primitive float.
                rating = place.getRating();
                if(place.getWebsiteUri()!=null) {
                    website = place.getWebsiteUri().toString();
                }

                Toast.makeText(this, String.format("Place: %s", place.getName()), Toast.LENGTH_LONG).show();
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                PlaceAutocomplete.getStatus(this, data);
            }
        }
        // Loads a screen-sized preview of the picked image and rotates it to match its EXIF
        // orientation; on any failure fileUri is cleared so saving will not try an upload.
        if (requestCode == RC_TAKE_SPECIAL) {
            if (resultCode == RESULT_OK) {
                // Set the image in ImageView for display
                fileUri =
                        data.getData();
                Log.d(TAG, "onActivityResult:" + fileUri);

                if (fileUri != null) {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4;
                        // loadBitmap closes its own streams, so the EXIF data is read from a new
                        // stream below.
                        Bitmap loadedBitmap = loadBitmap(fileUri);
                        if (loadedBitmap == null) throw new IOException("Cannot decode " + fileUri);
                        InputStream inputStream = getContentResolver().openInputStream(fileUri);
                        int orientation;
                        try {
                            orientation = new ExifInterface(inputStream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                        } finally {
                            closeQuietly(inputStream);
                        }
                        // Only the three plain rotations are handled; any other orientation,
                        // mirrored ones included, keeps the bitmap as decoded.
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                bitmap = rotateBitmap(loadedBitmap, 90);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                bitmap = rotateBitmap(loadedBitmap, 180);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                bitmap = rotateBitmap(loadedBitmap, 270);
                                break;
                            default:
                                bitmap = loadedBitmap;
                                break;
                        }

                        Log.d(TAG, "onActivityResult:2" + bitmap);
                        imageView.setVisibility(View.VISIBLE);
                        imageEdit.setVisibility(View.GONE);
                        imageView.setImageBitmap(bitmap);

                    } catch (Exception e) {
                        Log.w(TAG, "Could not load picked image", e);
                        fileUri = null;
                        imageView.setVisibility(View.GONE);
                        imageEdit.setVisibility(View.VISIBLE);
                        Toast.makeText(this, "Taking picture failed.", Toast.LENGTH_SHORT).show();
                    }



                } else {
                    Log.w(TAG, "File URI is null");
                }

            } else {
                Toast.makeText(this, "Taking picture failed.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Calendar.getInstance() starts at the current moment and set() replaces only the day, month
     * and year, so the result keeps the current time of day; it is used only for the label.
     */
    public static Date getDateFromPicker(DatePicker datePicker){
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year =  datePicker.getYear();

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        return calendar.getTime();
    }
    /**
     * Combines the picker day with the picker time. Seconds are set to 0, but set() leaves
     * MILLISECOND at the value getInstance() gave it, so two calendars built from the same picks
     * can differ by up to 999 ms.
     */
    public static Calendar getCalendarFromPickers(DatePicker datePicker, TimePicker timePicker){

        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year =  datePicker.getYear();
        int hour,minute;

        // getHour and getMinute exist only from API 23; older versions use the older accessors,
        // which give the same values.
        if (Build.VERSION.SDK_INT >= 23 ){
             hour = timePicker.getHour();
             minute = timePicker.getMinute();
        }
        else{
              hour = timePicker.getCurrentHour();
             minute = timePicker.getCurrentMinute();
        }

        Calendar calendar = Calendar.getInstance();
        // DatePicker months are 0-based like Calendar's, so the month passes through unchanged.
        calendar.set(year,month,day,hour,minute,0);
        return calendar;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Opens the church list without calling finish(), unlike saveEvent.
            startActivity(new Intent(this, MainIgrejasActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sizes the decode so the longer side fits the screen width, then decodes with a matching
     * sample size. Example: 1080 px width and a 3000x4000 portrait image give a ratio of 1080/4000
     * = 0.27 and a target of 810x1080; decodeSampledBitmap then picks a sample size of 4 and
     * returns about 750x1000.
     */
    Bitmap loadBitmap(Uri uri) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // decoded.
        BitmapFactory.decodeStream(inputStream, null, options);
        closeQuietly(inputStream);
        int bitmapWidth = options.outWidth;
        int bitmapHeight = options.outHeight;
        try {
            inputStream = getContentResolver().openInputStream(uri);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        closeQuietly(inputStream);
        float widthRatio;
        float heightRatio;
        // The screen width bounds the longer side in both branches, so portrait and landscape
        // images get the same limit.
        if (bitmapWidth < bitmapHeight) {
            // long side placed in length
            if (bitmapHeight > (width * 1.0f)) {
                heightRatio = width * 1.0f / (bitmapHeight * 1.0f);
            } else {
                // An image no larger than the width keeps ratio 1, so its target is its own size
                // and it is decoded at full size.
                heightRatio = 1.0f;
            }
            widthRatio = heightRatio;
        } else {
            // long side placed in width
            if (bitmapWidth > (width * 1.0f)) {
                widthRatio = width * 1.0f / (bitmapWidth * 1.0f);
            } else {
                widthRatio = 1.0f;
            }
            heightRatio = widthRatio;
        }
        // The cast truncates; 3000 * 0.27 gives 810.
        int decodeWidth = (int) (bitmapWidth * widthRatio);
        int decodeHeight = (int) (bitmapHeight * heightRatio);
        return decodeSampledBitmap(this, uri, decodeWidth, decodeHeight);
    }

    /**
     * Makes two passes over the content: a bounds-only pass to learn the size, then a full decode
     * with inSampleSize. A stream cannot be rewound after decoding, so it is opened again for the
     * second pass.
     */
    public static Bitmap decodeSampledBitmap(Context context,
                                             Uri uri,
                                             int reqWidth,
                                             int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        BitmapFactory.decodeStream(inputStream, null, options);
        closeQuietly(inputStream);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            inputStream = null;
        }
        // If the second open failed, the stream is null and the decode yields no bitmap;
        // onActivityResult turns a null result into an IOException.
        Bitmap result = BitmapFactory.decodeStream(inputStream, null, options);
        closeQuietly(inputStream);
        return result;
    }

    /**
     * Returns 1 when the image already fits; otherwise the smaller of the two rounded ratios, so
     * neither side is shrunk past its target by more than rounding allows.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Example: 1000x800 with a 600x500 target gives round(1.6) = 2 and round(1.67) = 2, so
            // 2; a 1.2 ratio rounds to 1 and the image is decoded unreduced.
            inSampleSize = Math.min(Math.round((float) height / (float) reqHeight),
                    Math.round((float) width / (float) reqWidth));
        }
        return inSampleSize;
    }
    /**
     * Rotates about the origin and returns a new filtered bitmap; at 90 or 270 degrees the width
     * and height are swapped.
     */
    public static Bitmap rotateBitmap(Bitmap original, float degrees) {
        int width = original.getWidth();
        int height = original.getHeight();

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        return Bitmap.createBitmap(original, 0, 0, width, height, matrix, true);
    }

    /**
     * Accepts the null stream that a failed open leaves behind, and only logs a close failure so
     * the caller carries on.
     */
    private static void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
