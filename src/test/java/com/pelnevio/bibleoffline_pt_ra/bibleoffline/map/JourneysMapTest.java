/*
 * A Robolectric test under Brazilian Portuguese resources that opens the journeys map from the
 * main activity's drawer. It reads markers and the route line off the GoogleMap the map fragment
 * delivers. It then steps to the next journey, which adds a new MapFragment; last picks the
 * newest. Clicking a stop and choosing the dialog's negative button stores the verse position, and
 * the reader shows that verse.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Menu;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.pelnevio.bibleoffline_pt_ra.AppHost;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class JourneysMapTest {

    @Test
    public void eachJourneyShowsItsRouteAndAStopJumpsToItsVerse() throws Exception {
        AppHost.bindServices();
        YourAppMainActivity main = (YourAppMainActivity) AppHost.start(new Intent(AppHost.app(), YourAppMainActivity.class));
        AppHost.settle();
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        main.onNavigationItemSelected(drawer.findItem(R.id.mapa_menu));
        AppHost.settle();

        // The most recent MapFragment the activity holds.
        MapFragment journeys = last(main, MapFragment.class);
        GoogleMap map = map(journeys);
        // The first journey has 10 markers, from Antioquia to Atália, and a single route line with
        // one point per marker.
        assertEquals(10, map.getMarkers().size());
        assertEquals("Antioquia", map.getMarkers().get(0).getTitle());
        assertEquals("Atália", map.getMarkers().get(9).getTitle());
        assertEquals(1, map.getPolylines().size());
        assertEquals(10, map.getPolylines().get(0).getPoints().size());

        // the next arrow shows the second journey
        shadowOf(main).getOptionsMenu();
        // The next arrow stores journey index 1 in the mapa option and adds a fresh MapFragment,
        // so last is read again.
        journeys.onOptionsItemSelected(new RoboMenuItem(R.id.mapa_avancar));
        AppHost.settle();
        assertEquals(1, AppHost.options().getInt("mapa", -1));
        journeys = last(main, MapFragment.class);
        map = map(journeys);
        // The second journey has 14 markers; the second of them is Tarso.
        assertEquals(14, map.getMarkers().size());
        assertEquals("Tarso", map.getMarkers().get(1).getTitle());

        // a stop's dialog goes to its verse in the reader
        Marker tarso = map.getMarkers().get(1);
        map.clickMarker(tarso);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("Cidade natal de Paulo."));
        // The negative button leads to the verse, not the dismissal.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle();
        // Acts 22:3, where Paul says he was born in Tarsus
        assertEquals("44N", AppHost.options().getString("livro", null));
        assertEquals(22, AppHost.options().getInt("cap", -1));
        assertEquals(3, AppHost.options().getInt("ver", -1));
        // The reader fragment is now on top.
        assertTrue(last(main, Fragment.class) instanceof HomeFragment);
        List<String> verses = AppHost.verses(main);
        // the reader added over the start's Genesis 1 shows Acts 22 up to verse 3
        assertTrue(verses.toString(), verses.get(verses.size() - 1).startsWith("3. \"Sou judeu, nascido em Tarso"));
    }

    /**
     * Collects every fragment of the type and returns the one added last. If there are none, get
     * throws IndexOutOfBoundsException.
     */
    private static <T extends Fragment> T last(YourAppMainActivity main, Class<T> type) {
        List<Fragment> found = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                found.add(f);
            }
        }
        return type.cast(found.get(found.size() - 1));
    }

    private static GoogleMap map(Fragment fragment) {
        // A one-slot array, because the anonymous callback can only write through a final
        // reference.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.mapview)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // Runs the looper so the callback delivers the map; map[0] stays null if it never ran.
        AppHost.idle();
        return map[0];
    }
}
