/*
 * Checks the church screens against the Firebase database, storage and auth classes and against a
 * Places host. Events are written under "eventos" with GeoFire positions under "eventos/geofire".
 * The device location and the picked place are set through static setters. Each test opens
 * MainIgrejasActivity from the reader's drawer and reads cards, map markers and database paths
 * back. reset runs before and after every test, signing out and clearing the database root and
 * both static values, so no test sees another's data. Database reads return asynchronously, so
 * read and waitFor spin the main looper a bounded number of times before asserting.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.android.gms.location.DeviceLocation;
import com.google.android.gms.location.places.ui.StandInPickerActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.pelnevio.bibleoffline_pt_ra.AppHost;
import com.pelnevio.bibleoffline_pt_ra.android.data.ScheduledEvent;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth.LoginEventActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import hosts.HttpsTunnel;
import hosts.LocalHosts;
import hosts.PlacesHost;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.google.android.gms.location.places.StandInPlace;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.pelnevio.bibleoffline_pt_ra.android.services.MyUploadService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Map;

import com.google.firebase.storage.FirebaseStorage;

import java.text.DateFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
@SuppressWarnings("unchecked")
public class ChurchesTest {

    /**
     * One hour in milliseconds. Event start and end times are placed relative to now with it, e.g.
     * now + 24 * HOUR is the same time tomorrow.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    /**
     * Set by each openChurches call. The permission test reads the activity back through this
     * controller after delivering the permission result.
     */
    private static ActivityController<MainIgrejasActivity> churchScreen;

    @Before
    public void reset() {
        // Sign-out comes first so that removing the root, which clears events, users, churches and
        // GeoFire entries alike, is not followed by anything tied to the previous user.
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().removeValue();
        // The location and the picked place are static, so they would otherwise carry over into
        // the next test.
        DeviceLocation.setLocation(null);
        StandInPickerActivity.setPickedPlace(null);
    }

    @After
    public void tearDown() {
        reset();
    }

    @Test
    public void theEventsNearTheMapCentreShowAsCardsAndMarkersAndACardOpensTheEvent() throws Exception {
        // e1 starts in a day. e2 started thirty days ago but is still expected on the list, and
        // its last argument is 1, the freq that a later test reads back for a weekly event.
        long now = System.currentTimeMillis();
        putEvent("e1", new ScheduledEvent("Culto de jovens", "Louvor", "u1", "Rua A, 10", now + 24 * HOUR,
                now + 26 * HOUR, "Igreja Central", null, "p1", 0), -23.5505, -46.6333);
        putEvent("e2", new ScheduledEvent("Estudo semanal", "Romanos", "u1", "Rua B, 20", now - 30 * 24 * HOUR,
                now - 30 * 24 * HOUR + HOUR, "Igreja Central", null, "p1", 1), -23.5520, -46.6350);
        // past and not weekly: not listed; freq missing is a single date
        putEvent("e3", new ScheduledEvent("Culto passado", "", "u1", "Rua C", now - 48 * HOUR, now - 47 * HOUR,
                "Igreja Velha", null, "p2", null), -23.5510, -46.6340);
        // far away (Rio): outside the radius
        putEvent("e4", new ScheduledEvent("Culto no Rio", "", "u1", "Rua D", now + 24 * HOUR, now + 25 * HOUR,
                "Igreja do Rio", null, "p3", 0), -22.9068, -43.1729);

        // The permission is granted and the location set before the screen opens, so the map
        // fragment loads events without asking.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DeviceLocation.setLocation(-23.5505, -46.6333);
        MainIgrejasActivity churches = openChurches();
        ChurchMapFragment events = fragment(churches, ChurchMapFragment.class);
        RecyclerView list = (RecyclerView) events.getView().findViewById(R.id.rv);
        // waitFor expects exactly two cards. cards() then flattens every card's texts, so the
        // contains checks look for the titles among all texts.
        waitFor(list, 2);
        List<String> cards = cards(list);
        assertEquals(cards.toString(), 2, list.getAdapter().getItemCount());
        assertTrue(cards.toString(), cards.contains("Culto de jovens") && cards.contains("Estudo semanal"));
        assertFalse(cards.contains("Culto passado"));
        // The map must hold two markers, matching the two cards rather than the four stored
        // events.
        assertEquals(2, titles(map(events)).size());

        // Card order is not fixed, so e1's position is worked out: 0 if "Culto de jovens" comes
        // before "Estudo semanal" in the flattened texts, otherwise 1.
        int jovens = cards.indexOf("Culto de jovens") < cards.indexOf("Estudo semanal") ? 0 : 1;
        card(list, jovens).itemView.performClick();
        // A card click starts ShowEventActivity with the event key in "key" and the address in
        // "endereco".
        Intent show = shadowOf(churches).getNextStartedActivity();
        assertEquals(ShowEventActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("e1", show.getStringExtra("key"));
        assertEquals("Rua A, 10", show.getStringExtra("endereco"));

        // moving the map far enough (to Rio) loads the events there
        map(events).moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(
                new com.google.android.gms.maps.model.LatLng(-22.9068, -43.1729)));
        // After the camera moves to e4's position the list is expected to shrink to one card.
        waitFor(list, 1);
        // One card and one marker for the Rio query shows that the São Paulo markers were removed,
        // not kept alongside the new one.
        assertEquals(titles(map(events)).toString(), 1, list.getAdapter().getItemCount());
        assertEquals("Culto no Rio", titles(map(events)).get(0));
    }

    @Test
    public void withoutTheLocationPermissionTheScreenAsksAndLoadsOnceGranted() throws Exception {
        long now = System.currentTimeMillis();
        putEvent("e1", new ScheduledEvent("Culto de jovens", "Louvor", "u1", "Rua A, 10", now + 24 * HOUR,
                now + 26 * HOUR, "Igreja Central", null, "p1", 0), -23.5505, -46.6333);
        // The permission is not granted here, so opening the screen requests ACCESS_FINE_LOCATION
        // and the map stays without markers.
        DeviceLocation.setLocation(-23.5505, -46.6333);
        MainIgrejasActivity churches = openChurches();
        ShadowActivity.PermissionsRequest asked = shadowOf(churches).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        assertEquals(0, map(fragment(churches, ChurchMapFragment.class)).getMarkers().size());

        // The grant is recorded on the app first, so any check the screen makes agrees with the
        // result delivered by hand just after.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        churches.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        AppHost.settle();
        // The activity is read back from the controller that openChurches stored, rather than
        // reusing the earlier reference.
        churches = churchScreen.get();
        ChurchMapFragment events = fragment(churches, ChurchMapFragment.class);
        RecyclerView list = (RecyclerView) events.getView().findViewById(R.id.rv);
        waitFor(list, 1);
        assertEquals(java.util.Collections.singletonList("Culto de jovens"), titles(map(events)));
    }

    @Test
    public void theNearbyChurchesComeFromThePlacesServiceNearestFirst() throws Exception {
        // The maps host is started and served with PlacesHost.SAMPLE before the screen opens, so
        // the first nearby search is answered with that sample.
        LocalHosts.start();
        HttpsTunnel.start("maps.googleapis.com");
        LocalHosts.serve("maps.googleapis.com", new PlacesHost(PlacesHost.SAMPLE));
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DeviceLocation.setLocation(-23.5505, -46.6333);
        MainIgrejasActivity churches = openChurches();
        ChurchMapFragment2 nearby = fragment(churches, ChurchMapFragment2.class);
        RecyclerView list = (RecyclerView) nearby.getView().findViewById(R.id.rv);
        // Four churches are expected. Each card gives its name then its address, so the loop below
        // takes every even index as a name.
        waitFor(list, 4);

        // The recorded request must carry the device location, a 1000 radius and type church.
        assertTrue(LocalHosts.requests().toString(), LocalHosts.requests().contains("maps.googleapis.com/maps/api/place/nearbysearch/json"
                + "?location=-23.5505,-46.6333&radius=1000&type=church&sensor=true&key=YOUR_API_KEY&language=pt"));
        List<String> names = new ArrayList<>();
        List<String> cards = cards(list);
        for (int i = 0; i < cards.size(); i += 2) {
            names.add(cards.get(i));
        }
        assertEquals(java.util.Arrays.asList("Catedral da Sé", "Pátio do Colégio", "Igreja de São Francisco",
                "Mosteiro de São Bento"), names);
        // Index 5 is the third card's address: indexes 4 and 5 are the name and address of Igreja
        // de São Francisco.
        assertEquals("Largo São Francisco, 133, São Paulo", cards.get(5));
        // The markers must come in the same nearest-first order as the cards.
        assertEquals(names, titles(map(nearby)));

        // a church of the list centres the map on its marker
        Marker patio = map(nearby).getMarkers().get(1);
        card(list, 1).itemView.performClick();
        AppHost.idle();
        assertEquals(patio.getPosition().latitude, map(nearby).getCameraPosition().target.latitude, 1e-9);
        assertTrue(patio.isInfoWindowShown());
    }

    @Test
    public void aSignedInUserAddsAWeeklyEventWithAnImageAndItShowsOnTheMap() throws Exception {
        // The user is signed in first so the fab opens the add form directly. settle lets the
        // sign-in finish before the uid is read.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ana@example.com", "segredo");
        AppHost.settle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DeviceLocation.setLocation(-23.5505, -46.6333);
        MainIgrejasActivity churches = openChurches();
        churches.findViewById(R.id.fab).performClick();
        // The started intent is built into a controller so the form can be paused, stopped and
        // destroyed before the database is read.
        ActivityController<AddEventActivity> adding = Robolectric.buildActivity(AddEventActivity.class,
                shadowOf(churches).getNextStartedActivity()).setup();
        AddEventActivity add = adding.get();

        // saving with nothing filled in writes nothing
        add.findViewById(R.id.salvarButton).performClick();
        AppHost.settle();
        // read returns null when nothing is stored, so the empty save must not have written any
        // "eventos" node.
        assertNull(read("eventos"));

        ((EditText) add.findViewById(R.id.nome)).setText("Estudo de Romanos");
        ((EditText) add.findViewById(R.id.desc)).setText("Capítulo 8");
        ((Spinner) add.findViewById(R.id.spinnerFrequency)).setSelection(1);
        // Spinner position 1 is expected to be saved as freq 1. The start is two days ahead,
        // running from 19:30 to 21:00 on that day.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 2);
        pickDate(add, R.id.dateIntent, start, 19, 30);
        pickDate(add, R.id.dateIntent2, start, 21, 0);

        // The picked place is set before the picker runs. returnFromPicker then hands the picker's
        // result to the form, which must fill local with the place's address.
        StandInPickerActivity.setPickedPlace(new StandInPlace("ChIJ-se", "Catedral da Sé", "Praça da Sé, São Paulo",
                new LatLng(-23.5510, -46.6340)).setPhoneNumber("+55 11 3107-6832"));
        add.findViewById(R.id.igreja).performClick();
        returnFromPicker(add);
        assertEquals("Praça da Sé, São Paulo", ((EditText) add.findViewById(R.id.local)).getText().toString());

        // the image comes from the content picker and is uploaded before the event is saved
        add.findViewById(R.id.imagem_edit).performClick();
        // The image button starts ACTION_GET_CONTENT for a result. A file URI of a small PNG comes
        // back as its data.
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File image = imageFile();
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        add.findViewById(R.id.salvarButton).performClick();
        // Started services are drained until MyUploadService's intent turns up, skipping any
        // others. null means it was never started.
        Intent upload = shadowOf(AppHost.app()).getNextStartedService();
        while (upload != null && (upload.getComponent() == null
                || !MyUploadService.class.getName().equals(upload.getComponent().getClassName()))) {
            upload = shadowOf(AppHost.app()).getNextStartedService();
        }
        assertNotNull("the upload service is started", upload);
        // The service is built and given one start command so the upload actually runs before the
        // form goes on.
        Robolectric.buildService(MyUploadService.class, upload).create().startCommand(0, 1);

        // The form must start the church screen and finish. It is then destroyed before the
        // database is read.
        Intent list = AppHost.nextStarted(add);
        assertNotNull("back to the church screen", list);
        assertEquals(MainIgrejasActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(add.isFinishing());
        adding.pause().stop().destroy();
        // reset cleared the database, so the only key under "eventos" other than "geofire" is the
        // new event's, and the loop keeps it.
        Map<String, Object> events = (Map<String, Object>) read("eventos");
        String key = null;
        for (String k : events.keySet()) {
            if (!k.equals("geofire")) key = k;
        }
        Map<String, Object> event = (Map<String, Object>) events.get(key);
        assertEquals("Estudo de Romanos", event.get("nome"));
        assertEquals("Catedral da Sé", event.get("place_name"));
        assertEquals(uid, event.get("uid"));
        // freq is read as a Number and compared as a long, since the database returns whole
        // numbers as Long.
        assertEquals(1L, ((Number) event.get("freq")).longValue());
        assertTrue(String.valueOf(event.get("url_image")), ((String) event.get("url_image")).length() > 0);
        // Saving must also write users/uid/eventos/key, the church under its place id with its
        // name and event link, and GeoFire entries for both the event and the church.
        assertEquals(Boolean.TRUE, read("users/" + uid + "/eventos/" + key));
        assertEquals("Catedral da Sé", read("igrejas/ChIJ-se/place_name"));
        assertEquals(String.valueOf(read("igrejas")) + " " + key, Boolean.TRUE, read("igrejas/ChIJ-se/eventos/" + key));
        assertNotNull(read("eventos/geofire/" + key));
        assertNotNull(read("igrejas/geofire/ChIJ-se"));
        // url_image must equal the download URL of the file stored at eventos/key, so the image is
        // stored under the event's own key.
        assertEquals(event.get("url_image"), String.valueOf(stored("eventos/" + key)));

        // the church screen shows it
        churches = (MainIgrejasActivity) AppHost.start(list);
        RecyclerView cards = (RecyclerView) fragment(churches, ChurchMapFragment.class).getView().findViewById(R.id.rv);
        waitFor(cards, 1);
        assertTrue(cards(cards).contains("Estudo de Romanos"));
    }

    @Test
    public void aSignedOutUserSignsInBeforeTheNewEventForm() throws Exception {
        // reset left no one signed in, so the fab must go to LoginEventActivity instead of the
        // form.
        MainIgrejasActivity churches = openChurches();
        churches.findViewById(R.id.fab).performClick();
        Intent next = shadowOf(churches).getNextStartedActivity();
        assertEquals(LoginEventActivity.class.getName(), next.getComponent().getClassName());

        Activity login = AppHost.start(next);
        ((EditText) login.findViewById(R.id.login_email)).setText("ana@example.com");
        ((EditText) login.findViewById(R.id.login_password)).setText("segredo");
        // After signing in, the login screen must start AddEventActivity and finish itself.
        login.findViewById(R.id.login_button).performClick();
        AppHost.settle();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(AddEventActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void anEventLinkShowsTheEventAndItsOwnerEditsAndDeletesIt() throws Exception {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ana@example.com", "segredo");
        AppHost.settle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The start is ten days ago at 19:30 and the end two hours later. With freq 1 the screen
        // should show the next weekly date, not this past one.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -10);
        start.set(Calendar.HOUR_OF_DAY, 19);
        start.set(Calendar.MINUTE, 30);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.HOUR_OF_DAY, 2);
        // Bytes are stored at eventos/e9 first so the event can carry their download URL, and so
        // the delete can be checked to remove them.
        FirebaseStorage.getInstance().getReference().child("eventos").child("e9").putBytes(new byte[]{1, 2, 3});
        AppHost.settle();
        Uri stored = stored("eventos/e9");
        assertNotNull(stored);
        putEvent("e9", new ScheduledEvent("Estudo semanal", "Romanos 8", uid, "Praça da Sé, São Paulo",
                start.getTimeInMillis(), end.getTimeInMillis(), "Catedral da Sé", stored.toString(),
                "ChIJ-se", 1), -23.5510, -46.6340);
        // These two links match what the add form writes, so the delete is checked to remove them
        // as well.
        FirebaseDatabase.getInstance().getReference("users").child(uid).child("eventos").child("e9").setValue(true);
        FirebaseDatabase.getInstance().getReference("igrejas").child("ChIJ-se").child("eventos").child("e9").setValue(true);

        // the shared link opens the reader, which opens the event
        AppHost.bindServices();
        // The VIEW intent with the share link is aimed at the main activity. The id e9 in its
        // query must lead it to start ShowEventActivity.
        Activity main = AppHost.start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://share.example/app/eventos.php?versao=portuguese&nome=Estudo%20semanal&id=e9&url=x"))
                .setClass(AppHost.app(), YourAppMainActivity.class));
        Intent open = AppHost.nextStarted(main);
        assertEquals(ShowEventActivity.class.getName(), open.getComponent().getClassName());
        ShowEventActivity show = (ShowEventActivity) AppHost.start(open);
        AppHost.settle();
        assertEquals("Romanos 8", text(show, R.id.desc));
        assertEquals("Praça da Sé, São Paulo", text(show, R.id.local));
        // a weekly event shows its next date: the next day on the start's weekday, at its time
        assertEquals(show.getString(R.string.event_next), text(show, R.id.dataiTextView));
        assertEquals(show.getString(R.string.event_weekly), text(show, R.id.datafTextView));
        // The expected date steps forward from today one day at a time until the weekday matches
        // the start's, then sets 19:30. Today counts when it already has that weekday, e.g. a
        // Tuesday start seen on a Friday gives next Tuesday, and seen on a Tuesday gives today.
        Calendar next = Calendar.getInstance();
        while (next.get(Calendar.DAY_OF_WEEK) != start.get(Calendar.DAY_OF_WEEK)) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        next.set(Calendar.HOUR_OF_DAY, 19);
        next.set(Calendar.MINUTE, 30);
        // The date is formatted as a long date with a short time in the default locale.
        assertEquals(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(next.getTime()),
                text(show, R.id.dataLabel));

        // its address opens in a maps app, and the share link carries its id
        show.findViewById(R.id.local).performClick();
        // A click on the address must start a geo URI whose query is the address text.
        Intent geo = shadowOf(show).getNextStartedActivity();
        assertEquals("geo", geo.getData().getScheme());
        assertTrue(geo.getData().toString().endsWith("?q=Praça da Sé, São Paulo"));
        show.findViewById(R.id.fab).performClick();
        // The share intent is carried inside EXTRA_INTENT, so its text is read from that inner
        // intent.
        Intent share = shadowOf(show).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("http://share.example/app/eventos.php?") && share.getStringExtra(Intent.EXTRA_TEXT).contains("&id=e9&url="));

        // the owner edits it: the form is filled from the database and saved under the same key
        assertEquals(View.VISIBLE, show.findViewById(R.id.editButton).getVisibility());
        show.findViewById(R.id.editButton).performClick();
        Intent edit = shadowOf(show).getNextStartedActivity();
        assertEquals(EditEventActivity.class.getName(), edit.getComponent().getClassName());
        // The edit form is built through a controller and then settled so it can load the stored
        // event before its name is checked.
        ActivityController<EditEventActivity> editing = Robolectric.buildActivity(EditEventActivity.class, edit).setup();
        EditEventActivity editor = editing.get();
        AppHost.settle();
        assertEquals("Estudo semanal", ((EditText) editor.findViewById(R.id.nome)).getText().toString());
        ((EditText) editor.findViewById(R.id.nome)).setText("Estudo de Romanos");
        editor.findViewById(R.id.salvarButton).performClick();
        AppHost.settle();
        assertTrue(editor.isFinishing());
        editing.pause().stop().destroy();
        // Only the name changes. freq and the church link must survive, so the edit writes under
        // e9 without losing fields.
        assertEquals("Estudo de Romanos", read("eventos/e9/nome"));
        assertEquals(1L, ((Number) read("eventos/e9/freq")).longValue());
        assertEquals(Boolean.TRUE, read("igrejas/ChIJ-se/eventos/e9"));

        // and deletes it: the event, its links, its GeoFire entry and its image
        show.findViewById(R.id.deleButton).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm dialog's positive button triggers the delete, and settle lets every removal
        // finish.
        AppHost.settle();
        assertNull(read("eventos/e9"));
        assertNull(read("eventos/geofire/e9"));
        assertNull(read("users/" + uid + "/eventos/e9"));
        assertNull(read("igrejas/ChIJ-se/eventos/e9"));
        assertNull(stored("eventos/e9"));
        // After deleting, the screen must go back to MainIgrejasActivity.
        assertEquals(MainIgrejasActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLinkToAnEventThatWasDeletedOpensAnEmptyScreen() throws Exception {
        // No event e404 exists since reset cleared the database. The screen must stay open with an
        // empty description rather than finish.
        ShowEventActivity show = (ShowEventActivity) AppHost.start(new Intent(AppHost.app(), ShowEventActivity.class)
                .putExtra("id", "e404"));
        AppHost.settle();
        assertFalse(show.isFinishing());
        assertEquals("", text(show, R.id.desc));
    }

    // --- helpers ---

    private static String text(Activity activity, int id) {
        // The view at the id is cast to TextView, so the id must name a text view.
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the date dialog of the row, sets the day, then the time, pressing OK after each. */
    private static void pickDate(Activity activity, int row, Calendar day, int hour, int minute) {
        // One dialog shows the date picker and, after the first OK, the time picker, so OK is
        // pressed twice.
        activity.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker1)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH));
        dialog.findViewById(R.id.okButton).performClick();
        TimePicker time = (TimePicker) dialog.findViewById(R.id.timePicker1);
        time.setHour(hour);
        time.setMinute(minute);
        dialog.findViewById(R.id.okButton).performClick();
    }

    /** Runs the place picker the activity started and hands its answer back. */
    private static void returnFromPicker(Activity activity) throws Exception {
        // The activity started for a result is built through setup so it runs and sets its result.
        // That code and data are then passed back to the caller through receiveResult.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(StandInPickerActivity.class, asked.intent).setup().get();
        shadowOf(activity).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static File imageFile() throws Exception {
        // An 8x8 ARGB bitmap is written as a PNG at quality 100 into the cache dir, giving a real
        // file to return from the content picker.
        File file = new File(AppHost.app().getCacheDir(), "culto.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The download URL of the file at the storage path (null if there is none). */
    private static Uri stored(String path) {
        // Only a task that has already succeeded yields the URL. A pending or failed task gives
        // null, so callers settle first.
        com.google.android.gms.tasks.Task<Uri> url = FirebaseStorage.getInstance().getReference().child(path).getDownloadUrl();
        return url.isSuccessful() ? url.getResult() : null;
    }

    /** The value stored at the database path (null if none). */
    private static Object read(String path) throws InterruptedException {
        // One-element arrays let the anonymous listener hand back the value and the done flag.
        final Object[] value = new Object[1];
        final boolean[] done = new boolean[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                done[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
                done[0] = true;
            }
        });
        // The looper idles up to 40 times, 20 ms apart, about 0.8 s in all. A listener that never
        // runs, or a cancelled read, returns null, just like a missing value.
        for (int i = 0; i < 40 && !done[0]; i++) {
            AppHost.idle();
            Thread.sleep(20);
        }
        return value[0];
    }

    /** Runs the main looper until the list has the count of cards (the database reads come back one by one). */
    private static void waitFor(RecyclerView list, int count) throws InterruptedException {
        // Up to 40 settles run while the adapter is missing or its count differs, then one more. A
        // count that is never reached still returns, and the caller's assertion catches it.
        for (int i = 0; i < 40 && (list.getAdapter() == null || list.getAdapter().getItemCount() != count); i++) {
            AppHost.settle();
        }
        AppHost.settle();
    }

    /** The card at the position, bound as the list binds it. */
    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder card(RecyclerView list, int position) {
        // a tall list lays out every card, as scrolling would
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        // findViewHolderForAdapterPosition only finds laid-out holders, so a 1080 by 20000 layout
        // makes every card bound.
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The texts of every card of the list, in order. */
    private static List<String> cards(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = card(list, i).itemView;
            // When AppHost.texts returns nothing for a card, allTexts collects the text of every
            // TextView in it, including empty ones.
            texts.addAll(AppHost.texts(item).isEmpty() ? allTexts(item) : AppHost.texts(item));
        }
        return texts;
    }

    private static List<String> allTexts(View view) {
        List<String> texts = new ArrayList<>();
        for (View each : AppHost.all(view)) {
            if (each instanceof android.widget.TextView) {
                texts.add(((android.widget.TextView) each).getText().toString());
            }
        }
        return texts;
    }

    private static void putEvent(String key, ScheduledEvent event, double lat, double lng) throws Exception {
        // The event and its GeoFire position share the same key, which links the two.
        FirebaseDatabase.getInstance().getReference("eventos").child(key).setValue(event);
        new GeoFire(FirebaseDatabase.getInstance().getReference("/eventos/geofire"))
                .setLocation(key, new GeoLocation(lat, lng));
        AppHost.settle();
    }

    /** The reader's drawer item for churches opens the church screen. */
    private static MainIgrejasActivity openChurches() throws Exception {
        // The reader opens first and its drawer church item is selected. The activity it starts is
        // built into churchScreen.
        AppHost.bindServices();
        YourAppMainActivity main = (YourAppMainActivity) AppHost.start(new Intent(AppHost.app(), YourAppMainActivity.class));
        AppHost.settle();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        main.onNavigationItemSelected(menu.findItem(R.id.church_menu));
        AppHost.settle();
        churchScreen = Robolectric.buildActivity(MainIgrejasActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        AppHost.settle();
        return churchScreen.get();
    }

    private static <T extends Fragment> T fragment(MainIgrejasActivity activity, Class<T> type) {
        // The first fragment of the given type is returned. An AssertionError names the type when
        // none is attached.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static GoogleMap map(Fragment fragment) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        AppHost.idle();
        return map[0];
    }

    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        // Titles come in getMarkers order, which the nearest-first check relies on.
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }
}
