/*
 * Robolectric tests under Brazilian Portuguese resources that drive the audio download tab from
 * the main activity's drawer. Each test taps a book row and inspects the requests the app handed
 * to the system DownloadManager. It then plays the system's part: finish writes each file and sets
 * its status, and complete sends the completion broadcast. The third test follows the NIV path
 * through the purchase screen and the billing activity it starts, into the NIV book list. Every
 * step that starts work is followed by AppHost.settle before its outcome is asserted.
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
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.billing.BillingStandIn;
import com.pelnevio.bibleoffline_pt_ra.AppHost;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveListDownload;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class AudioDownloadTest {

    /**
     * Adapter position of the book row the tests tap, in both the audio tab and the NIV list.
     * Tapping it yields four requests, and the last one's URL ends in _4.
     */
    private static final int RUTH = 7;

    /**
     * Runs after every test, because the NIV test adds a purchase through BillingStandIn.
     */
    @After
    public void clearPurchases() {
        BillingStandIn.clear();
    }

    @Test
    public void aBooksChaptersDownloadWithProgressAndAreErased() throws Exception {
        YourAppMainActivity main = startMain();
        AudioDownloadFragment audio = audioTab(openVersions(main));
        RecyclerView list = list(audio);
        // One row per book: 66 rows.
        assertEquals(66, list.getAdapter().getItemCount());

        // without the storage permission a tap only asks for it
        row(list, RUTH).performClick();
        // An empty list here means the tap reached no DownloadManager request at all.
        assertTrue(queued().isEmpty());
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        row(list, RUTH).performClick();
        // Lets the work started by the tap run before the queue is read.
        AppHost.settle();
        List<DownloadManager.Request> requests = queued();
        // Four requests in order; index 3 is the one whose URL ends in _4.
        assertEquals(4, requests.size());
        assertEquals("http://static.audio-host.example/audio/portuguese/16/08O_4.mp3",
                shadowOf(requests.get(3)).getUri().toString());
        // A queued book shows its progress bar at 0 in place of the download icon.
        assertProgress(list, 0);

        // the system finishes two chapters while the last one runs: the progress shows it
        finish(requests.get(0), DownloadManager.STATUS_SUCCESSFUL);
        finish(requests.get(1), DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(requests.get(3)).setStatus(DownloadManager.STATUS_RUNNING);
        // The broadcast names request 1, but the row is judged over all four requests: two
        // successful out of four gives 2 / 4 = 50, while request 3 is only running.
        complete(requests.get(1));
        assertProgress(list, 50);

        finish(requests.get(2), DownloadManager.STATUS_SUCCESSFUL);
        finish(requests.get(3), DownloadManager.STATUS_SUCCESSFUL);
        // With all four successful, the broadcast for the last request puts the row back to the
        // icon.
        complete(requests.get(3));
        View done = row(list, RUTH);
        assertEquals(View.VISIBLE, done.findViewById(R.id.download_icon).getVisibility());
        assertEquals(View.INVISIBLE, done.findViewById(R.id.progressBar).getVisibility());

        // the book is on disk: tapping it again queues nothing
        row(list, RUTH).performClick();
        // The count stays at 4: no new request for a book whose files are present.
        assertEquals(4, queued().size());

        // The erase menu item, then a settle for the deletion to run.
        audio.onOptionsItemSelected(new RoboMenuItem(R.id.erasehistory));
        AppHost.settle();
        // The folder that held the first chapter's file is left with zero entries.
        assertEquals(0, new File(shadowOf(requests.get(0)).getDestination().getPath()).getParentFile().list().length);
    }

    @Test
    public void aFailedLastChapterLetsTheBookBeQueuedAgain() throws Exception {
        // Permission is granted up front, so the first tap queues at once.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        RecyclerView list = list(audioTab(openVersions(startMain())));
        row(list, RUTH).performClick();
        AppHost.settle();
        List<DownloadManager.Request> requests = queued();
        assertEquals(4, requests.size());

        // the network drops the last chapter; the others arrive
        finish(requests.get(0), DownloadManager.STATUS_SUCCESSFUL);
        finish(requests.get(1), DownloadManager.STATUS_SUCCESSFUL);
        finish(requests.get(2), DownloadManager.STATUS_SUCCESSFUL);
        // The last request ends as FAILED; its broadcast marks the download as over while one file
        // is missing.
        shadowOf(requests.get(3)).setStatus(DownloadManager.STATUS_FAILED);
        complete(requests.get(3));

        // the download has ended: a new tap queues the missing chapter
        row(list, RUTH).performClick();
        AppHost.settle();
        // Only one request is added, making five in total. The three successful chapters are not
        // queued again.
        assertEquals(5, queued().size());
        assertEquals("http://static.audio-host.example/audio/portuguese/16/08O_4.mp3",
                shadowOf(queued().get(4)).getUri().toString());
    }

    @Test
    public void nivAudioWaitsForItsPurchaseThenListsTheNivBooks() throws Exception {
        YourAppMainActivity main = startMain();
        // The chosen version is stored before the versions screen opens, so the audio tab lists
        // only the single NIV entry.
        AppHost.options().edit().putString("versaob", "niv").commit();
        LangNewActivity lang = openVersions(main);
        RecyclerView list = list(audioTab(lang));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(lang.getString(R.string.niv_download), ((TextView) row(list, 0).findViewById(R.id.download_title)).getText().toString());
        row(list, 0).performClick();
        Intent buy = shadowOf(lang).getNextStartedActivity();
        // The tap starts the main activity with the classw extra naming the purchase screen, not a
        // download.
        assertEquals("nivlivebuy", buy.getStringExtra("classw"));

        // the reader opens the NIV purchase screen; unpaid, neither buying nor restoring gives it
        main = (YourAppMainActivity) AppHost.start(buy);
        AppHost.settle();
        NivLiveBuyFragment screen = nivBuyScreen(main);
        // A null result means nothing opened after the billing activity returned.
        assertNull(through(main, screen, R.id.btncompra));
        assertNull(through(main, screen, R.id.btnrestore));
        assertFalse(AppHost.options().getBoolean("compra_niv", false));

        // Records a purchase of the nivlive item. Restoring now has something to find.
        BillingStandIn.addPurchase("inapp", "com.pelnevio.bibleoffline_pt_ra.paid.item.nivlive",
                "{\"orderId\":\"o1\",\"productId\":\"com.pelnevio.bibleoffline_pt_ra.paid.item.nivlive\",\"purchaseState\":0}");
        // The restore flow stores compra_niv and opens the NIV book list.
        Intent opened = through(main, screen, R.id.btnrestore);
        assertTrue(AppHost.options().getBoolean("compra_niv", false));
        assertEquals(NivLiveListDownload.class.getName(), opened.getComponent().getClassName());

        NivLiveListDownload niv = (NivLiveListDownload) AppHost.start(opened);
        AppHost.settle();
        RecyclerView books = (RecyclerView) niv.findViewById(R.id.myList);
        assertEquals(66, books.getAdapter().getItemCount());
        // Permission is granted only once the NIV list is showing. The tap below reads queued()
        // without a settle in between.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        row(books, RUTH).performClick();
        List<DownloadManager.Request> requests = queued();
        assertEquals(4, requests.size());
        // The first request comes from the NIV audio path, not the Portuguese one.
        assertEquals("http://static.audio-host.example/audio/niv/16/08O_1.mp3", shadowOf(requests.get(0)).getUri().toString());
        for (DownloadManager.Request request : requests) {
            finish(request, DownloadManager.STATUS_SUCCESSFUL);
        }
        complete(requests.get(3));
        assertEquals(View.INVISIBLE, row(books, RUTH).findViewById(R.id.progressBar).getVisibility());
        // The file lands under the niv/mp3 folder.
        assertTrue(new File(shadowOf(requests.get(0)).getDestination().getPath()).getPath().contains("/niv/mp3/08O_1.mp3"));
    }

    /**
     * Binds the services, then starts the main activity and lets it settle.
     */
    private static YourAppMainActivity startMain() throws Exception {
        AppHost.bindServices();
        YourAppMainActivity main = (YourAppMainActivity) AppHost.start(new Intent(AppHost.app(), YourAppMainActivity.class));
        AppHost.settle();
        return main;
    }

    /** The drawer's "Versions" item, then the audio tab. */
    private static LangNewActivity openVersions(YourAppMainActivity main) throws Exception {
        // Selects the Versions item in the navigation drawer. This starts LangNewActivity, which
        // is then started from the recorded intent. The tab at index 2 is then selected, the tab
        // where audioTab finds the fragment.
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        main.onNavigationItemSelected(menu.findItem(R.id.versoes_menu));
        AppHost.settle();
        LangNewActivity lang = (LangNewActivity) AppHost.start(shadowOf(main).getNextStartedActivity());
        AppHost.settle();
        ((TabLayout) lang.findViewById(R.id.tabs)).getTabAt(2).select();
        // Lets the tab selection take effect before the fragments are searched.
        AppHost.settle();
        return lang;
    }

    /**
     * Returns the first AudioDownloadFragment the manager holds, or fails the test.
     */
    private static AudioDownloadFragment audioTab(LangNewActivity lang) {
        for (Fragment fragment : lang.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AudioDownloadFragment) {
                return (AudioDownloadFragment) fragment;
            }
        }
        throw new AssertionError("no audio tab");
    }

    private static NivLiveBuyFragment nivBuyScreen(YourAppMainActivity main) {
        // Commits pending transactions so that a fragment added when the activity started is in
        // the list.
        main.getSupportFragmentManager().executePendingTransactions();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NivLiveBuyFragment) {
                return (NivLiveBuyFragment) fragment;
            }
        }
        throw new AssertionError("no NIV purchase screen");
    }

    /** Taps "buy" or "restore", runs the billing screen it opens and hands its result back; what opens next. */
    private static Intent through(YourAppMainActivity main, NivLiveBuyFragment screen, int button) throws Exception {
        screen.getView().findViewById(button).performClick();
        Intent purchase = shadowOf(main).getNextStartedActivity();
        Activity passport = AppHost.start(purchase);
        AppHost.settle();
        // The billing activity must have finished on its own before its result is handed back.
        assertTrue(passport.isFinishing());
        // Delivers the billing activity's result code and intent to main as the answer to the
        // purchase intent.
        shadowOf(main).receiveResult(purchase, shadowOf(passport).getResultCode(), shadowOf(passport).getResultIntent());
        AppHost.settle();
        // Null when the result led to no new activity.
        return shadowOf(main).getNextStartedActivity();
    }

    private static RecyclerView list(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.myList);
    }

    private static View row(RecyclerView list, int position) {
        // A 1080 by 8000 layout gives the list room to create a view holder for row 7. Without it,
        // findViewHolderForAdapterPosition may return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A row in progress has its icon hidden, its bar shown and the bar at the given percent.
     */
    private static void assertProgress(RecyclerView list, int percent) {
        View row = row(list, RUTH);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.download_icon).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.progressBar).getVisibility());
        assertEquals(percent, ((ProgressBar) row.findViewById(R.id.progressBar)).getProgress());
    }

    /** What the app handed to the download manager, in order. */
    private static List<DownloadManager.Request> queued() {
        // Scans ids 0 to 999 and keeps each non-null request, stopping once it has as many as the
        // manager reports. The result is in id order.
        ShadowDownloadManager manager = shadowOf((DownloadManager) AppHost.app().getSystemService(Context.DOWNLOAD_SERVICE));
        List<DownloadManager.Request> requests = new ArrayList<>();
        for (long id = 0; id < 1000 && requests.size() < manager.getRequestCount(); id++) {
            if (manager.getRequest(id) != null) {
                requests.add(manager.getRequest(id));
            }
        }
        return requests;
    }

    /** The system writes the downloaded file and records the status. */
    private static void finish(DownloadManager.Request request, int status) throws Exception {
        // Creates the destination folders and writes a three-byte file where the request points,
        // then sets its status. No broadcast is sent; complete does that.
        File file = new File(shadowOf(request).getDestination().getPath());
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{'I', 'D', '3'});
        out.close();
        shadowOf(request).setStatus(status);
    }

    /** The system's broadcast for the request's finished download. */
    private static void complete(DownloadManager.Request request) throws Exception {
        // The completion broadcast carries the request's id, followed by a settle so the app's
        // receiver has run.
        AppHost.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId()));
        AppHost.settle();
    }
}
