/*
 * Lists the books of the current Bible version and lets the user download one book's chapter audio
 * files at a time. Downloads go through the system DownloadManager into the app's external files
 * folder under niv/mp3. onCreate scans that folder to mark books whose chapters are all stored,
 * builds the list items and adapter, and registers a receiver for finished downloads. A row tap
 * checks storage permission, queues every missing chapter and switches the row to a progress bar.
 * The receiver then recounts the book's stored chapters on each completion and updates that row
 * until no download remains active. The fields downloading, bookCode, chapterCount and
 * selectedIndex carry the chosen book from the tap to the receiver.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioListAdapter;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ListItem;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.AudioDownloadFragment;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Classe resposavel por criar a lista niv audio de livros
 */

public class NivLiveListDownload extends AppCompatActivity {
    /**
     * One ListItem per book, in the same order as bookNames. Rows are replaced by index when a
     * download starts, progresses or ends.
     */
    private static List<ListItem> items;
    int sortMode;
    boolean downloading;
    /**
     * Per-book marker, where 1 means every chapter file was found during the onCreate scan. It is
     * not updated after downloads.
     */
    Integer[] downloadedFlags;
    String[] bookNames;
    String[] localizedBookNames;
    /**
     * Maps a list position to a book index. It is filled with i at position i, so position and
     * book index are the same here.
     */
    Integer[] bookOrder;
    int themeMode;
    RecyclerView recyclerView;
    String bookCode;
    String bibleVersion;
    int chapterCount;
    /**
     * List position of the book being downloaded. The receiver uses it to find which row to
     * update.
     */
    int selectedIndex;
    BroadcastReceiver downloadReceiver;
    AudioListAdapter adapter;
    /**
     * Holds only the id of the last request enqueued by a tap. The receiver queries this single id
     * before it updates anything.
     */
    private long downloadId;
    private DownloadManager downloadManager;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private BackupManager backupManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(this);
        int chapFrag = 0;
        preferences = getSharedPreferences("Options", MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        themeMode = preferences.getInt("modo", 0);

        // Mode 0 keeps the manifest theme. Higher modes switch to the theme ResourceHelper
        // returns, which must happen before setContentView to take effect.
        if (themeMode >= 1) {
            setTheme(ResourceHelper.getThemeId(themeMode, true));
        }
        setContentView(R.layout.livrolistanofab);


        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ex) {
        }

        setTitle(getString(R.string.nivtextmenu));

        // The saved book code only positions the initial scroll. The default "01O" is used when
        // nothing is stored.
        bookCode = preferences.getString("livro", "01O");
        bibleVersion = preferences.getString("versaob", getString(R.string.versaob));
        bookNames = ResourceHelper.getBookNames(bibleVersion, this);
        bookOrder = new Integer[bookNames.length];
        downloadedFlags = new Integer[bookNames.length];

        sortMode = preferences.getInt("sort", 0);

        chapterCount = 0;
        selectedIndex = 0;

        downloading = false;

        chapFrag = preferences.getInt("tabcapo", 0);

        // These version names choose the Portuguese book-name array and all others the English
        // one. Since localizedBookNames is not read later in this class, the choice has no effect
        // on the list shown.
        if ((bibleVersion.contentEquals("portuguese")) || (bibleVersion.contentEquals("nvipt"))
                || (bibleVersion.contentEquals("kja"))
                || (bibleVersion.contentEquals("ptrecebida")) || (bibleVersion.contentEquals
                ("ptantiga")) ||
                (bibleVersion.contains("sqlite")) || (bibleVersion.contains("apostolica"))) {
            localizedBookNames = getResources().getStringArray(R.array.ablivros_pt);
        } else {
            localizedBookNames = getResources().getStringArray(R.array.ablivros_en);
        }
        // Starts every book as not downloaded, in natural order. The scan below may then mark some
        // books.
        for (int i = 0; i < bookNames.length; i = i + 1) {
            bookOrder[i] = i;
            downloadedFlags[i] = 0;
        }
        List<String> interflang;
        interflang = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array
                .pref_lang)));
        File storage = getApplicationContext().getExternalFilesDir(null);

        // listFiles returns null when the folder does not exist yet, for example before any
        // download. In that case no book is marked.
        File[] videoTemp = new File(storage, "/" + getPackageName() + "/niv/mp3/").listFiles();
        if (videoTemp != null) {
            // A book counts as downloaded when all of its chapter files are present
            for (int i = 0; i < bookNames.length; i = i + 1) {

                String book = ResourceHelper.getBookCode(i);
                Integer capit = ResourceHelper.getChapterCount(book);
                int audiototal = 0;
                for (int j = 0; j < videoTemp.length; j = j + 1) {
                    // A file is matched to a book by the first three characters of its name. For
                    // example, a book code "01O" counts files named "01O_1.mp3", "01O_2.mp3" and
                    // so on.
                    if (videoTemp[j].getName().substring(0, 3).contentEquals(book)) {
                        audiototal = audiototal + 1;
                    }
                }
                Log.v("Audios Total: ", String.valueOf(audiototal) + " - Deveria: " + String
                        .valueOf(capit));
                // Only an exact match marks the book. If the code has 50 chapters and 49 files are
                // found, the book stays marked for download.
                if (audiototal == capit) {
                    downloadedFlags[i] = 1;
                }
            }
        }

        recyclerView = (RecyclerView)
                findViewById(R.id.myList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator()); //Define a animacao padrao de um item
        LinearLayoutManager lManager = new LinearLayoutManager(this);
        lManager.setOrientation(LinearLayoutManager.VERTICAL); //Define a orientacao do RecyclerView
        // Because bookOrder maps each index to itself, the indexOf lookup for sort mode 1 returns
        // the same position. The list opens scrolled to the saved book either way.
        int arrayPos = ResourceHelper.getBookIndex(bookCode);
        if (sortMode == 1) {
            arrayPos = Arrays.asList(bookOrder).indexOf(arrayPos);
        }
        Log.v("Array :", " " + arrayPos);
        lManager.scrollToPositionWithOffset(arrayPos, 0);
        recyclerView.setLayoutManager(lManager);// Atribui ao gerenciador de layout

        items = new ArrayList<ListItem>(); //Cria a lista que ira aparecer
        for (int row = 0; row < bookNames.length; row++) {

            ListItem item = new ListItem();
            item.title = bookNames[row];
            // The item type is offset by the row number, while rows rebuilt later use the fixed
            // value 21.
            item.itemType = (byte) (20 + row);
            Drawable urlDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_cloud_download_black_24dp, getTheme());
            if (downloadedFlags[row] == 1) {
                urlDrawable= VectorDrawableCompat.create(getResources(), R.drawable.ic_save_black_24dp, getTheme());
            }
            if (themeMode == 1) {
                // Tint the icon white
                urlDrawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode
                        .SRC_ATOP);
            }
            item.icon = urlDrawable;
            // 4 is the value of View.INVISIBLE, so each row starts with its progress bar hidden.
            item.progressVisibility = 4;

            items.add(item); //A partir dos dados anteriores, vai ate a lista
        }

        // The click handler and the receiver below share the activity's fields. The tap sets which
        // book and row are in progress, and the receiver reads them.
        adapter = new AudioListAdapter(items, new AudioListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                int incrementCount = 0;
                // Below API 23 permissions are granted at install time, so the runtime check is
                // skipped there.
                if (ActivityCompat.checkSelfPermission
                        (NivLiveListDownload.this, android.Manifest
                                .permission.READ_EXTERNAL_STORAGE) == PackageManager
                        .PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Log.i("NivLiveListDownload",
                            "STORAGE permission has already been granted. Displaying Storage preview.");

                    try {
                        // Only one book downloads at a time. The flag is cleared only when the
                        // receiver finds no download still pending or running.
                        if (downloading == false) {
                            // The book is found through bookOrder, but the title and row still use
                            // the raw position. This works because the order is the identity.
                            String book = ResourceHelper.getBookCode(bookOrder[position]);
                            bookCode = book;
                            chapterCount = ResourceHelper.getChapterCount(bookCode);
                            Log.v("Toquei", "Toquei Livro: " + position + " - " + chapterCount);
                            downloadManager =
                                    (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                            // Queue every chapter file that is not stored yet
                            for (int audiocap = 1; audiocap <= chapterCount; audiocap = audiocap + 1) {
                                File storage = getApplicationContext().getExternalFilesDir(null);
                                // Only chapters without a file are queued, so tapping a partly
                                // stored book fetches just the rest. For example, with 50 chapters
                                // and 48 stored, two requests are made.
                                File file = new File(storage, "/" + getPackageName() + "/niv/mp3/" +
                                        book + "_" + audiocap + ".mp3");
                                if (!file.exists()) {
                                    Log.v("Vou baixar: ", book + "_" + audiocap + ".mp3");
                                    incrementCount = incrementCount + 1;
                                    Uri uri = Uri.parse("http://static.audio-host.example/audio/niv/16/" +
                                            book + "_" + audiocap + ".mp3");
                                    DownloadManager.Request request = new DownloadManager.Request(uri);
                                    request.setDestinationInExternalFilesDir(getApplicationContext(),
                                            getPackageName() + "/niv/mp3/", book + "_" + audiocap + ".mp3");
                                    request.setTitle(bookNames[position] + " " + audiocap);

                                    // Each enqueue overwrites downloadId, so after the loop it
                                    // holds the last chapter's request.
                                    downloadId = downloadManager.enqueue(request);
                                }
                            }
                            // When nothing was missing, no request was made, so the row stays as
                            // it is and the downloading flag stays false.
                            if (incrementCount > 0) {
                                selectedIndex = position;
                                ListItem item = new ListItem();
                                item.title = bookNames[position];
                                item.itemType = (byte) 21;
                                Drawable urlDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_save_black_24dp, getTheme());
                                if (themeMode == 1) {
                                    // Tint the icon white
                                    urlDrawable.setColorFilter(ContextCompat.getColor
                                            (getApplicationContext(), R.color.white),
                                            PorterDuff.Mode.SRC_ATOP);
                                }
                                item.icon = urlDrawable;
                                // Hides the icon (4) and shows the progress bar (0) at zero
                                // percent. The receiver then fills in real percentages.
                                item.iconVisibility = 4;
                                item.progressVisibility = 0;
                                item.progress = 0;

                                items.set(position, item);
                                adapter.notifyDataSetChanged();
                                // Set only after the requests are queued. Any tap from here on
                                // shows the snackbar until the receiver clears the flag.
                                downloading = true;
                            }
                        } else {
                            Snackbar.make(v, getString(R.string.nivaudioclick),
                                    Snackbar.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        // An exception while queueing also reaches the user as a snackbar with the
                        // exception text. Requests already enqueued before the failure stay
                        // queued.
                        Log.e("NivLiveListDownload", "Enqueue failed", ex);
                        Snackbar.make(v, ex.toString(), Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    requestStoragePermission();
                }
            }
        });

        try {
            recyclerView.setAdapter(adapter);
        } catch (Exception ex) {
        }
        // Fires for every finished download, including other apps' downloads. Whatever the
        // broadcast's own id, it checks all of this app's downloads for any still pending or running.
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String action = intent.getAction();

                    // The extra id read here is not used. What follows depends only on downloadId
                    // and on the files now on disk.
                    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                        long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,
                                0);
                        DownloadManager.Query query = new DownloadManager.Query();
                        // If the last enqueued id is unknown to DownloadManager, the cursor is
                        // empty and the row is left unchanged.
                        query.setFilterById(downloadId);
                        Cursor c = downloadManager.query(query);
                        if (c.moveToFirst()) {

                            // This check is made once per broadcast and decides which of the two
                            // branches below updates the row.
                            boolean active = AudioDownloadFragment.hasActiveDownloads(downloadManager);
                            int audioCount = 0;
                            for (int audiocap = 1; audiocap <= chapterCount; audiocap =
                                    audiocap + 1) {
                                File storage =
                                        getApplicationContext().getExternalFilesDir(null);
                                File file = new File(storage, "/" + getPackageName() +
                                        "/niv/mp3/" + bookCode + "_" + audiocap + ".mp3");
                                if (file.exists()) {
                                    Log.v("mp3 existe: ", bookCode + "_" + audiocap + ".mp3");
                                    audioCount = audioCount + 1;
                                }
                            }
                            // Chapters are still pending or running: show progress
                            if (active) {
                                // Counts stored files, not bytes. For example, 12 of 50 chapters
                                // present gives 1200 / 50 = 24 percent. The integer division
                                // rounds down.
                                int percent = (audioCount * 100) / chapterCount;

                                Log.v("mp3: ", "" + percent);
                                ListItem item = new ListItem();
                                item.title = bookNames[selectedIndex];
                                item.itemType = (byte) 21;
                                Drawable urlDrawable = VectorDrawableCompat.create(getResources(),
                                        R.drawable.ic_save_black_24dp, getTheme());
                                if (themeMode == 1) {
                                    // Tint the icon white
                                    urlDrawable.setColorFilter(ContextCompat.getColor
                                            (getApplicationContext(), R.color.white),
                                            PorterDuff.Mode.SRC_ATOP);
                                }
                                item.icon = urlDrawable;
                                item.iconVisibility = 4;
                                item.progressVisibility = 0;
                                item.progress = percent;


                                items.set(selectedIndex, item);
                                adapter.notifyDataSetChanged();

                            }
                            // No chapter is left pending or running: the book download has ended
                            if (!active) {
                                // When fewer files than chapters exist, the row goes back to the
                                // download icon so the book can be tapped again. Otherwise it
                                // shows the saved icon.
                                boolean missing = audioCount < chapterCount;
                                ListItem item = new ListItem();
                                item.title = bookNames[selectedIndex];
                                item.itemType = (byte) 21;
                                Drawable urlDrawable = VectorDrawableCompat.create(getResources(),
                                        missing ? R.drawable.ic_cloud_download_black_24dp : R.drawable.ic_save_black_24dp, getTheme());
                                if (themeMode == 1) {
                                    // Tint the icon white
                                    urlDrawable.setColorFilter(ContextCompat.getColor
                                            (getApplicationContext(), R.color.white),
                                            PorterDuff.Mode.SRC_ATOP);
                                }
                                item.icon = urlDrawable;
                                // Shows the icon again (0) and hides the progress bar (4).
                                item.iconVisibility = 0;
                                item.progressVisibility = 4;
                                items.set(selectedIndex, item);
                                adapter.notifyDataSetChanged();
                                // Clearing the flag is what lets the next tap start another book.
                                downloading = false;
                            }
                        }
                        // The cursor is closed whether or not it had a row. An exception before
                        // this point skips the close, and the catch block ignores the exception.
                        c.close();
                    }
                } catch (Exception ex) {

                }
            }
        };

        // Registered for the activity's whole life and paired with unregisterReceiver in
        // onDestroy, so broadcasts are received only while the activity exists.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager
                .ACTION_DOWNLOAD_COMPLETE));

    }

    /**
     * Requests the Storage permission.
     * If the permission has been denied previously, a SnackBar will prompt the user to grant the
     * permission, otherwise it is requested directly.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermission() {
        Log.i("NivLiveListDownload", "STORAGE permission has NOT been granted. Requesting permission.");

        // The rationale is shown only after an earlier refusal. The request itself waits until the
        // user taps the snackbar's button.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example if the user has previously denied the permission.
            Log.i("NivLiveListDownload",
                    "Displaying Storage permission rationale to provide additional context.");
            Snackbar.make(recyclerView, R.string.permission_storage_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.changelog_ok_button, new View.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onClick(View view) {
                            try {
                                requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                            } catch (Exception ex) {
                            }
                        }
                    })
                    .show();


        } else {

            // Storage permission has not been granted yet. Request it directly.
            requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("NivLiveListDownload", "Entrei no onRequestPermissionsResult. " + requestCode);
        // Request code 0 is the code both calls in requestStoragePermission use.
        if (requestCode == 0) {
            // Received permission result for Storage permission.
            Log.i("NivLiveListDownload", "Received response for Storage permission request.");

            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager
                    .PERMISSION_GRANTED) {
                // A grant only shows a message. The user has to tap the book again to start its
                // download.
                Log.i("NivLiveListDownload", "Storage permission has now been granted. Showing preview.");
                Snackbar.make(recyclerView, R.string
                        .permision_available_storage, Snackbar.LENGTH_SHORT).show();

            } else {
                Log.i("NivLiveListDownload", "Storage permission was NOT granted.");
                Snackbar.make(recyclerView, R.string
                        .permissions_not_granted, Snackbar.LENGTH_SHORT).show();

            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate, so it must stay paired with that
        // registration.
        unregisterReceiver(downloadReceiver);
    }

    public void showDownload(View view) {
        // Opens the system's list of downloads, where the queued chapter files appear under the
        // titles set for each request.
        Intent i = new Intent();
        i.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_nivdownload, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            case R.id.erasehistory:
                // Delete all downloaded audio files and reload the list
                File storage = getApplicationContext().getExternalFilesDir(null);
                // Deletes every file in the audio folder, for all books and not only finished
                // ones. When the folder does not exist, nothing happens and the screen stays as it
                // is.
                File[] videoTemp = new File(storage, "/" + getPackageName() + "/niv/mp3/").listFiles();
                if (videoTemp != null) {
                    for (int i = 0; i < videoTemp.length; i = i + 1) {
                        videoTemp[i].delete();
                    }
                    // Restarting the activity reruns onCreate, so the rescan shows every book as
                    // not downloaded again.
                    finish();
                    startActivity(getIntent());
                }
                return true;
            case android.R.id.home:
                // CLEAR_TOP brings an existing main activity to the front and closes the
                // activities above it, instead of stacking a new copy.
                Intent upIntent = new Intent(this, YourAppMainActivity.class);
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(upIntent);
                return true;

            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);

        }
    }
}
