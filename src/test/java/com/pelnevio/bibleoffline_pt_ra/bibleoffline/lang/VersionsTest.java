/*
 * Robolectric tests of the versions screen, run under Brazilian Portuguese resources. Before each
 * test, a local host serves a folder holding a copy of the bundled kjv_apocrypha database. The
 * tests open the screen from the reader's drawer, tap entries and check four things: the host's
 * request log, the stored versaob option, the file under the app's external versions folder, and
 * the first verse the reader then shows. Storage permission is granted up front, except in the
 * first test, which checks the request-and-replay path.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;

import com.pelnevio.bibleoffline_pt_ra.AppHost;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import hosts.LocalHosts;
import hosts.VersionsHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class VersionsTest {

    /**
     * A fresh folder for each test, removed by JUnit afterwards.
     */
    @Rule
    public TemporaryFolder hostFolder = new TemporaryFolder();

    @Before
    public void serveVersions() throws Exception {
        // the host holds the sample databases under the codes of the downloadable entries
        Files.copy(Paths.get("src/main/assets/kjv_apocrypha.jpg"), hostFolder.getRoot().toPath().resolve("kjv_apocrypha.jpg"));
        // The folder holds only kjv_apocrypha.jpg, so a request for any other code fails.
        LocalHosts.start();
        LocalHosts.serve("static.versions.example", new VersionsHost(hostFolder.getRoot()));
    }

    @Test
    public void choosingADownloadableVersionFetchesItAndTheReaderShowsIt() throws Exception {
        LangNewActivity lang = openVersions();
        VersionsFragment versions = fragment(lang, VersionsFragment.class);
        // Three entries, one of them the King James text.
        assertEquals(3, list(versions).getAdapter().getItemCount());
        assertTrue(AppHost.texts(list(versions)).contains("King James Version (with Apocrypha)"));

        // the search filters the list; closing it would give the whole list back
        SearchView search = (SearchView) MenuItemCompat.getActionView(shadowOf(lang).getOptionsMenu().findItem(R.id.action_search));
        // Filtering by "antiga" leaves a single entry; the empty query then restores all entries.
        search.setQuery("antiga", false);
        AppHost.settle();
        assertEquals(1, list(versions).getAdapter().getItemCount());
        search.setQuery("", false);
        AppHost.settle();

        // a tap asks for the storage permission first; once granted, the tap is replayed
        tap(versions, 0);
        // The tap requested READ_EXTERNAL_STORAGE, and the only started activity is the permission
        // request.
        ShadowActivity.PermissionsRequest asked = shadowOf(lang).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(lang).getNextStartedActivity().getAction());
        assertNull(shadowOf(lang).getNextStartedActivity());
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Granting and reporting the result replays the tap on entry 0, which fetches the file.
        lang.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // The fetch may take several settles, so the reader's intent is polled for.
        Intent reader = nextStarted(lang);
        assertNotNull("back to the reader", reader);
        assertEquals(YourAppMainActivity.class.getName(), reader.getComponent().getClassName());
        assertTrue(LocalHosts.requests().contains("static.versions.example/versions/kjv_apocrypha.jpg"));
        // The stored version switches to the downloaded code, and its file is on disk.
        assertEquals("kjv_apocrypha", AppHost.options().getString("versaob", null));
        assertTrue(versionFile("kjv_apocrypha").exists());
        Activity main = AppHost.start(reader);
        AppHost.settle();
        // The reader opens on the English text of the downloaded database.
        assertTrue(AppHost.verses(main).toString(), AppHost.verses(main).get(0).startsWith("1. In the beginning God created the heaven and the earth."));
    }

    @Test
    public void theBundledVersionComesFromTheAppAndAMissingOneChangesNothing() throws Exception {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        LangNewActivity lang = openVersions();
        // Stored after opening, so the screen starts with kjv_apocrypha already chosen.
        AppHost.options().edit().putString("versaob", "kjv_apocrypha").commit();
        VersionsFragment versions = fragment(lang, VersionsFragment.class);

        // the host has no "ptantiga": an error, no file kept, the version stays
        tap(versions, 2);
        // Entry 2 asks the host for ptantiga, which it does not hold.
        AppHost.settle();
        // No reader is started, no file is kept and versaob is unchanged.
        assertNull(shadowOf(lang).getNextStartedActivity());
        assertTrue(LocalHosts.requests().contains("static.versions.example/versions/ptantiga.jpg"));
        assertFalse(versionFile("ptantiga").exists());
        assertEquals("kjv_apocrypha", AppHost.options().getString("versaob", null));

        // the bundled entry needs no host
        int before = LocalHosts.requests().size();
        // Entry 1 is the bundled version: the host's request count stays the same.
        tap(versions, 1);
        Intent reader = nextStarted(lang);
        assertNotNull(reader);
        assertEquals(before, LocalHosts.requests().size());
        assertEquals("portuguese", AppHost.options().getString("versaob", null));
        Activity main = AppHost.start(reader);
        AppHost.settle();
        assertTrue(AppHost.verses(main).get(0).startsWith("1. No começo, Deus fez o céu e a terra."));
    }

    @Test
    public void eraseDeletesTheDownloadedVersionsAndTheSplitTabListsWhatIsDownloaded() throws Exception {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        LangNewActivity lang = openVersions();
        // Downloads entry 0 first, so one downloaded version exists.
        tap(fragment(lang, VersionsFragment.class), 0);
        assertNotNull(nextStarted(lang));
        assertTrue(versionFile("kjv_apocrypha").exists());

        // the split tab lists the downloaded versions and the bundled one
        lang = openVersions();
        // A freshly opened screen lists two entries in the split tab: the downloaded version and
        // the bundled one.
        VersionSelectFragment2 split = fragment(lang, VersionSelectFragment2.class);
        assertEquals(2, list(split).getAdapter().getItemCount());

        VersionsFragment versions = fragment(lang, VersionsFragment.class);
        // Erasing is done from the versions tab's menu and removes the downloaded file.
        versions.onOptionsItemSelected(new RoboMenuItem(R.id.erasehistory));
        AppHost.settle();
        assertFalse(versionFile("kjv_apocrypha").exists());
        // Reopened, the split tab lists only the bundled entry.
        lang = openVersions();
        assertEquals(1, list(fragment(lang, VersionSelectFragment2.class)).getAdapter().getItemCount());
    }

    /** The reader's drawer item "Versions" opens the versions screen. */
    private static LangNewActivity openVersions() throws Exception {
        // Starts a new main activity each call. Its drawer item then starts a new LangNewActivity,
        // which the caller gets back.
        AppHost.bindServices();
        YourAppMainActivity main = (YourAppMainActivity) AppHost.start(new Intent(AppHost.app(), YourAppMainActivity.class));
        AppHost.settle();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        main.onNavigationItemSelected(menu.findItem(R.id.versoes_menu));
        AppHost.settle();
        LangNewActivity lang = (LangNewActivity) AppHost.start(shadowOf(main).getNextStartedActivity());
        AppHost.settle();
        return lang;
    }

    /**
     * First fragment of the given type, or an assertion error naming it.
     */
    private static <T extends Fragment> T fragment(LangNewActivity lang, Class<T> type) {
        for (Fragment fragment : lang.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView list(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.myList);
    }

    /**
     * Lays the list out at 1080 by 4000 so the row's view holder exists, clicks it, and settles.
     */
    private static void tap(Fragment fragment, int position) throws Exception {
        RecyclerView list = list(fragment);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppHost.settle();
    }

    /**
     * Up to ten settle rounds; null if no activity was started by then.
     */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            AppHost.settle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    /**
     * The version's file path: external files dir, then package name, then versions/code.jpg.
     */
    private static File versionFile(String code) {
        return new File(AppHost.app().getExternalFilesDir(null), AppHost.app().getPackageName() + "/versions/" + code + ".jpg");
    }
}
