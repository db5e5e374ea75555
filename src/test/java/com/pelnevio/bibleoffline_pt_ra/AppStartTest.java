/*
 * Robolectric tests, run with Brazilian Portuguese resources, that start the app through AppHost
 * and check what a reader first meets. The first test starts from the launcher and looks at the
 * verses shown. The others select drawer items and use opened() to learn the activity started or
 * the fragment shown. startMain binds the audio service before it starts YourAppMainActivity
 * directly, then settles so loaders have filled the screen. The "Options" preferences and the
 * Firebase sign-in state are set before the activity is created, because the menu and the reader
 * read them.
 */
package com.pelnevio.bibleoffline_pt_ra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.google.firebase.auth.FirebaseAuth;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class AppStartTest {

    @Test
    public void launcherOpensTheReaderAtTheStoredChapter() throws Exception {
        // The stored book "66N" and chapter 22 are committed before launch, so the reader starts
        // at that chapter; the assertion below expects its first verse.
        AppHost.options().edit().putString("livro", "66N").putInt("cap", 22).commit();
        // launch follows each activity that the previous one starts, so the class checked is the
        // one the chain ends at.
        Activity activity = AppHost.launch(AppHost.launcherIntent());
        assertEquals(YourAppMainActivity.class, activity.getClass());
        // Without settling, the chapter's verses may not have reached the views yet.
        AppHost.settle();
        // verses keeps only "n. text" lines, so the first entry is verse 1.
        String first = AppHost.verses(activity).get(0);
        assertTrue(first, first.startsWith("1. O anjo me mostrou o rio da água da vida"));
    }

    @Test
    public void drawerOpensEachOfItsScreens() throws Exception {
        // A LinkedHashMap keeps insertion order, so the items are selected in this order and
        // biblia_menu comes last. Each value is the class name after the "bibleoffline." package
        // prefix.
        Map<Integer, String> screens = new LinkedHashMap<>();
        screens.put(R.id.search_menu, "busca.NewBuscaActivity");
        screens.put(R.id.versoes_menu, "lang.LangNewActivity");
        screens.put(R.id.devotionals_menu, "devotional.DevotionalFragment");
        screens.put(R.id.plano_menu, "newplano.PlanosNewActivity");
        screens.put(R.id.bookmark_menu, "bookmark.BookmarkFragment");
        screens.put(R.id.anotacoes_menu, "notes.NotesFragment");
        screens.put(R.id.history_menu, "history.HistoryFragment");
        screens.put(R.id.progress_menu, "progress.ProgressActivity");
        screens.put(R.id.temas_menu, "temas.TemasMainActivity");
        screens.put(R.id.dicionario_menu, "dictionary.DictionaryFragment");
        screens.put(R.id.mapa_menu, "map.MapFragment");
        screens.put(R.id.church_menu, "igrejas.MainIgrejasActivity");
        screens.put(R.id.nivlive_menu, "nivlivebuy.NivLiveBuyFragment");
        screens.put(R.id.ic_menu_cloud_up_menu, "auth.LoginActivity");
        screens.put(R.id.settings_menu, "settings.SettingsActivity");
        screens.put(R.id.about_menu, "contact.ContactActivity");
        screens.put(R.id.biblia_menu, "home.HomeFragment");
        YourAppMainActivity main = startMain();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        for (Map.Entry<Integer, String> screen : screens.entrySet()) {
            MenuItem item = menu.findItem(screen.getKey());
            assertTrue(screen.getValue(), item.isVisible());
            assertEquals(screen.getValue(), "com.pelnevio.bibleoffline_pt_ra.bibleoffline." + screen.getValue(), opened(main, item));
        }
        // The hymnal item starts neither an activity nor a fragment; it only shows a chooser
        // dialog.
        main.onNavigationItemSelected(menu.findItem(R.id.hinarios_menu));
        assertNotNull("hymnal chooser", ShadowDialog.getLatestDialog());
        // the items this build hides stay hidden; the apostolica section waits for its subscription
        assertFalse(menu.findItem(R.id.ads_menu).isVisible());
        assertFalse(menu.findItem(R.id.mulheres_menu).isVisible());
        assertFalse(menu.findItem(R.id.apostolo_geral).isVisible());
    }

    @Test
    public void apostolicaItemsAskForSignInThenOpen() throws Exception {
        // The purchase flag must be stored before startMain, since it decides whether the
        // apostolica group is visible.
        AppHost.options().edit().putBoolean("compra_apostolica", true).commit();
        YourAppMainActivity main = startMain();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.apostolo_geral).isVisible());
        MenuItem estudos = menu.findItem(R.id.apo_estudos_menu);
        // With no signed-in user, the studies item leads to the login screen instead of the
        // studies.
        assertEquals("com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.auth.LoginApoActivity", opened(main, estudos));
        // The next assertion expects this sign-in to have finished during settle.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("leitor@example.com", "segredo1");
        AppHost.settle();
        assertEquals("com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos.EstudosMainActivity", opened(main, estudos));
        assertEquals("com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.ApostolicaMainActivity",
                opened(main, menu.findItem(R.id.apo_biblia_assinar)));
        // FirebaseAuth.getInstance() is shared by the whole process, so signing out keeps the user
        // from carrying into other tests.
        FirebaseAuth.getInstance().signOut();
    }

    private static YourAppMainActivity startMain() throws Exception {
        // Registers AudioPlaybackService's binder so that the main activity's bind call connects.
        AppHost.bindServices();
        Activity activity = AppHost.start(new Intent(AppHost.app(), YourAppMainActivity.class));
        AppHost.settle();
        return (YourAppMainActivity) activity;
    }

    /** Selects the drawer item; the class of the activity it starts or the fragment it shows. */
    private static String opened(YourAppMainActivity main, MenuItem item) throws Exception {
        main.onNavigationItemSelected(item);
        AppHost.settle();
        // getNextStartedActivity removes the intent it returns, so each call sees only what this
        // item started.
        Intent started = shadowOf(main).getNextStartedActivity();
        if (started != null) {
            return started.getComponent().getClassName();
        }
        // Commits the fragment transaction the item queued, so findFragmentById sees the new
        // fragment.
        main.getSupportFragmentManager().executePendingTransactions();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        return shown == null ? null : shown.getClass().getName();
    }
}
