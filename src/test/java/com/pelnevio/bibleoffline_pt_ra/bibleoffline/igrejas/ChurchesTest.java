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
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import hosts.HttpsTunnel;
import hosts.LocalHosts;
import hosts.PlacesHost;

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
public class ChurchesTest {

    private static final long HOUR = 60 * 60 * 1000L;

    @Before
    public void reset() {
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().removeValue();
        DeviceLocation.setLocation(null);
        StandInPickerActivity.setPickedPlace(null);
    }

    @After
    public void tearDown() {
        reset();
    }

    @Test
    public void theEventsNearTheMapCentreShowAsCardsAndMarkersAndACardOpensTheEvent() throws Exception {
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

        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DeviceLocation.setLocation(-23.5505, -46.6333);
        long t0 = System.currentTimeMillis();
        MainIgrejasActivity churches = openChurches();
        System.out.println("TIMING open " + (System.currentTimeMillis() - t0));
        ChurchMapFragment events = fragment(churches, ChurchMapFragment.class);
        RecyclerView list = (RecyclerView) events.getView().findViewById(R.id.rv);
        waitFor(list, 2);
        List<String> cards = cards(list);
        assertEquals(cards.toString(), 2, list.getAdapter().getItemCount());
        assertTrue(cards.toString(), cards.contains("Culto de jovens") && cards.contains("Estudo semanal"));
        assertFalse(cards.contains("Culto passado"));
        assertEquals(2, titles(map(events)).size());

        int jovens = cards.indexOf("Culto de jovens") < cards.indexOf("Estudo semanal") ? 0 : 1;
        card(list, jovens).itemView.performClick();
        Intent show = shadowOf(churches).getNextStartedActivity();
        assertEquals(ShowEventActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("e1", show.getStringExtra("key"));
        assertEquals("Rua A, 10", show.getStringExtra("endereco"));

        // moving the map far enough (to Rio) loads the events there
        map(events).moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(
                new com.google.android.gms.maps.model.LatLng(-22.9068, -43.1729)));
        waitFor(list, 1);
        assertEquals(titles(map(events)).toString(), 1, list.getAdapter().getItemCount());
        assertEquals("Culto no Rio", titles(map(events)).get(0));
    }

    @Test
    public void theNearbyChurchesComeFromThePlacesServiceNearestFirst() throws Exception {
        LocalHosts.start();
        HttpsTunnel.start("maps.googleapis.com");
        LocalHosts.serve("maps.googleapis.com", new PlacesHost(PlacesHost.SAMPLE));
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DeviceLocation.setLocation(-23.5505, -46.6333);
        MainIgrejasActivity churches = openChurches();
        ChurchMapFragment2 nearby = fragment(churches, ChurchMapFragment2.class);
        RecyclerView list = (RecyclerView) nearby.getView().findViewById(R.id.rv);
        waitFor(list, 4);

        assertTrue(LocalHosts.requests().toString(), LocalHosts.requests().contains("maps.googleapis.com/maps/api/place/nearbysearch/json"
                + "?location=-23.5505,-46.6333&radius=1000&type=church&sensor=true&key=YOUR_API_KEY&language=pt"));
        List<String> names = new ArrayList<>();
        List<String> cards = cards(list);
        for (int i = 0; i < cards.size(); i += 2) {
            names.add(cards.get(i));
        }
        assertEquals(java.util.Arrays.asList("Catedral da Sé", "Pátio do Colégio", "Igreja de São Francisco",
                "Mosteiro de São Bento"), names);
        assertEquals("Largo São Francisco, 133, São Paulo", cards.get(5));
        assertEquals(names, titles(map(nearby)));

        // a church of the list centres the map on its marker
        Marker patio = map(nearby).getMarkers().get(1);
        card(list, 1).itemView.performClick();
        AppHost.idle();
        assertEquals(patio.getPosition().latitude, map(nearby).getCameraPosition().target.latitude, 1e-9);
        assertTrue(patio.isInfoWindowShown());
    }

    // --- helpers ---

    /** Runs the main looper until the list has the count of cards (the database reads come back one by one). */
    private static void waitFor(RecyclerView list, int count) throws InterruptedException {
        long start = System.currentTimeMillis();
        for (int i = 0; i < 40 && (list.getAdapter() == null || list.getAdapter().getItemCount() != count); i++) {
            AppHost.settle();
        }
        System.out.println("TIMING waitFor " + (System.currentTimeMillis() - start));
        AppHost.settle();
    }

    /** The card at the position, bound as the list binds it. */
    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder card(RecyclerView list, int position) {
        // a tall list lays out every card, as scrolling would
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The texts of every card of the list, in order. */
    private static List<String> cards(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = card(list, i).itemView;
            texts.addAll(AppHost.texts(item).isEmpty() ? allTexts(item) : AppHost.texts(item));
        }
        return texts;
    }

    private static List<String> allTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof android.widget.TextView) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.addAll(allTexts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void putEvent(String key, ScheduledEvent event, double lat, double lng) throws Exception {
        FirebaseDatabase.getInstance().getReference("eventos").child(key).setValue(event);
        new GeoFire(FirebaseDatabase.getInstance().getReference("/eventos/geofire"))
                .setLocation(key, new GeoLocation(lat, lng));
        AppHost.settle();
    }

    /** The reader's drawer item for churches opens the church screen. */
    private static MainIgrejasActivity openChurches() throws Exception {
        long t = System.currentTimeMillis();
        AppHost.bindServices();
        YourAppMainActivity main = (YourAppMainActivity) AppHost.start(new Intent(AppHost.app(), YourAppMainActivity.class));
        AppHost.settle();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        System.out.println("TIMING main " + (System.currentTimeMillis() - t));
        main.onNavigationItemSelected(menu.findItem(R.id.church_menu));
        AppHost.settle();
        System.out.println("TIMING nav " + (System.currentTimeMillis() - t));
        MainIgrejasActivity churches = (MainIgrejasActivity) AppHost.start(shadowOf(main).getNextStartedActivity());
        System.out.println("TIMING churches " + (System.currentTimeMillis() - t));
        AppHost.settle();
        return churches;
    }

    private static <T extends Fragment> T fragment(MainIgrejasActivity activity, Class<T> type) {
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
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }
}
