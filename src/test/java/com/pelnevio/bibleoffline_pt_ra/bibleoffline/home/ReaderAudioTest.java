/*
 * Drives the reader's chapter audio under Robolectric, against local fake hosts. startMain builds
 * an AudioPlaybackService and registers its binder, so the activity binds to the same instance the
 * test keeps in service. The shadow system never delivers a started service, so each test takes
 * the play intent with startedPlay and passes it to onStartCommand itself. decode must run on the
 * downloaded file before playback, because the media shadows report only the tags and durations
 * registered for a data source. advance then moves the main looper's clock so that playback, verse
 * highlighting and the end of the track take place.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.AppHost;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import hosts.AudioHost;
import hosts.LocalHosts;

/** The chapter's audio: download from the audio host, play, pause, seek, verse highlight; NIV stays paid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class ReaderAudioTest {

    /**
     * The service instance the activity is bound to; each startMain call replaces it, so the
     * assertions always talk to the one built last.
     */
    private AudioPlaybackService service;

    @Before
    public void setUp() throws Exception {
        // Cleared before each test, so a book, chapter or version left by an earlier test cannot
        // change which chapter opens or whether the paid check runs.
        AppHost.options().edit().clear().commit();
        LocalHosts.start();
        // The audio host serves the chapter MP3s for the "portuguese" version; the file argument
        // is the shipped Bible database, handed to the host as its source.
        LocalHosts.serve("static.media-host.example", new AudioHost("portuguese", new File("src/main/assets/bible_pt_ra.jpg")));
        // Granted up front, so reading the downloaded file from external storage does not stop at
        // a permission request.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        AppHost.options().edit().clear().commit();
    }

    @Test
    public void chapterAudioDownloadsPlaysPausesSeeksAndFollowsTheVerses() throws Exception {
        // Genesis 1 ("01O", chapter 1), the chapter that the reader opens on start.
        AppHost.options().edit().putString("livro", "01O").putInt("cap", 1).commit();
        YourAppMainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.imageaudio);
        // The path the reader downloads to: the app's external files directory, then the package
        // name, the version and mp3/<book>_<chapter>.mp3.
        File mp3 = new File(main.getExternalFilesDir(null), "/" + main.getPackageName() + "/portuguese/mp3/01O_1.mp3");
        awaitDownload(mp3);
        // The download must have gone through the audio host, not a file already on disk.
        assertTrue(LocalHosts.requests().contains("static.media-host.example/audio/portuguese/16/01O_1.mp3"));
        // The ALBUM tag carries the verse end times in seconds, separated by commas; ends[i] is
        // where verse i (0-based) stops, and here there is one entry for each of the six verses.
        String album = decode(main, mp3);
        String[] ends = album.split(",");
        assertEquals(6, ends.length);
        // Lets the reader see the finished download and ask the service to play before the queue
        // of started services is read.
        AppHost.settle();

        // the reader started the service on the file; the system delivers the start
        Intent start = startedPlay();
        assertNotNull(start);
        // The extra holds the path relative to the external files directory, the same form used to
        // build mp3 above.
        assertEquals("/" + main.getPackageName() + "/portuguese/mp3/01O_1.mp3", start.getStringExtra("audio_url"));
        // Delivered by hand, because the shadow application only records started services; the
        // advance that follows lets the player prepare and start.
        service.onStartCommand(start, 0, 1);
        advance(1000);
        assertTrue(service.isPlaying());
        assertEquals(View.VISIBLE, main.findViewById(R.id.playeraudio).getVisibility());

        // the verse being read is marked as the time passes
        int second = (int) (Double.parseDouble(ends[0]) * 1000) + 300 - service.getCurrentPosition();
        // Moves the clock to 300 ms past the end of verse 0, whatever position playback has
        // already reached; for example, if ends[0] were "4.5" and the position 1000, this advances
        // 4500 + 300 − 1000 = 3800 ms.
        advance(second);
        // Past the end of verse 0 the highlight has moved on to verse 1, and verse 0 has lost it.
        assertEquals(Color.LTGRAY, background(verse(main, 1)));
        assertFalse(Color.LTGRAY == background(verse(main, 0)));

        // pause and play again
        main.findViewById(R.id.ButtonPlayStop).performClick();
        assertFalse(service.isPlaying());
        int paused = service.getCurrentPosition();
        // While paused, two more seconds of clock must leave the position where it was.
        advance(2000);
        assertEquals(paused, service.getCurrentPosition());
        main.findViewById(R.id.ButtonPlayStop).performClick();
        assertTrue(service.isPlaying());

        // seek to the next verse, and back to the one before
        main.findViewById(R.id.ButtonForwardV).performClick();
        // Runs the main thread's queue without moving the clock, so the seek is applied but
        // playback does not advance past it.
        AppHost.idle();
        // Forward seeks to the start of the next verse, which is the end time of verse 1 (ends[1])
        // in milliseconds.
        assertEquals((int) (Double.parseDouble(ends[1]) * 1000), service.getCurrentPosition());
        advance(100);
        // 100 ms after the seek the highlight is on verse 2.
        assertEquals(Color.LTGRAY, background(verse(main, 2)));
        main.findViewById(R.id.ButtonBackV).performClick();
        AppHost.idle();
        // Back returns to the start of the verse before, ends[0].
        assertEquals((int) (Double.parseDouble(ends[0]) * 1000), service.getCurrentPosition());
    }

    @Test
    public void nivAudioWaitsForItsPurchase() throws Exception {
        // Runs once only so that the installed Bible exists before the preferences choose the paid
        // version.
        startMain();   // the first start installs the shipped Bible
        // the NIV chosen as the reading version; its audio is free for Genesis and Matthew only
        AppHost.options().edit().putString("versaob", "niv").putString("livro", "02O").putInt("cap", 1).commit();
        YourAppMainActivity main = startMain();
        // The request count before the tap; an unchanged count afterwards shows no audio was
        // fetched.
        int asked = LocalHosts.requests().size();
        shadowOf(main).clickMenuItem(R.id.imageaudio);
        AppHost.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        List<String> texts = AppHost.texts(dialog.getWindow().getDecorView());
        // The dialog and its texts go into the message, so a failure shows what was on screen
        // instead.
        assertTrue(dialog + " " + texts, texts.contains(main.getString(R.string.nivbuydialogtext)));
        assertEquals(asked, LocalHosts.requests().size());
        // No play request was queued on the audio service.
        assertEquals(null, startedPlay());
    }

    /** In split mode the end of Psalms 150's audio, past the last chapter of a book of more than 127 chapters, goes on to Proverbs 1. */
    @Test
    public void splitAudioAtTheEndOfTheLastPsalmGoesOnToProverbs() throws Exception {
        // The database file the first start has installed; its Psalms get extended, and the result
        // is then served as the app host's Bible.
        File bible = startMain().getDatabasePath("bible_pt_ra.jpg");   // the first start installs the shipped Bible
        // Gives Psalms ("19O") chapters up to 150 in the installed database, so that chapter 150
        // exists to be read.
        SplitReadingTest.addChapters(bible, "19O", 150);
        File served = File.createTempFile("psalms", ".jpg");
        // The served Bible is the extended database, gzip-compressed.
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(served))) {
            Files.copy(bible.toPath(), out);
        }
        LocalHosts.serve("static.app-host.example", new AudioHost("portuguese", served));
        // Opens Psalms 150 with split mode on.
        AppHost.options().edit().putString("livro", "19O").putInt("cap", 150).putBoolean("split", true).commit();
        YourAppMainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.imageaudio);
        File mp3 = new File(main.getExternalFilesDir(null), "/" + main.getPackageName() + "/portuguese/mp3/19O_150.mp3");
        awaitDownload(mp3);
        // Registers only the duration and tags; the album's end times are not needed here.
        decode(main, mp3);
        AppHost.settle();
        // No waiting for the download to settle in between: the service starts right away on the
        // queued play request.
        service.onStartCommand(startedPlay(), 0, 1);
        // 5 s is taken as enough to play to the end of the decoded file, so the reader moves on.
        advance(5000);
        // The reader has stored its new position: Proverbs ("20O"), chapter 1.
        assertEquals("20O", AppHost.options().getString("livro", ""));
        assertEquals(1, AppHost.options().getInt("cap", 0));
    }

    // ---- helpers -------------------------------------------------------------------------

    private YourAppMainActivity startMain() throws Exception {
        // The same Intent is used to build the service and to ask it for a binder, so the binder
        // given to the shadow application belongs to the instance kept in service.
        Intent bind = new Intent(AppHost.app(), AudioPlaybackService.class);
        service = Robolectric.buildService(AudioPlaybackService.class, bind).create().get();
        // bindService calls for this component then connect to the binder of this service rather
        // than one the framework would create.
        shadowOf(AppHost.app()).setComponentNameAndServiceForBindService(
                new ComponentName(AppHost.app(), AudioPlaybackService.class), service.onBind(bind));
        // AppHost.settle runs the start-up work so the chapter is shown before the test goes on.
        Activity activity = AppHost.start(new Intent(AppHost.app(), YourAppMainActivity.class));
        AppHost.settle();
        return (YourAppMainActivity) activity;
    }

    /** The play request started on the audio service, if any (other services the app starts are passed over). */
    private static Intent startedPlay() {
        // Each call removes an intent from the shadow's queue; intents that are passed over are
        // dropped, and a second call finds only the later ones.
        for (Intent started; (started = shadowOf(AppHost.app()).getNextStartedService()) != null; ) {
            if (AudioPlaybackService.ACTION_PLAY.equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }

    /** Waits, without running the main thread, until the download task has written the whole file. */
    private static void awaitDownload(File file) throws InterruptedException {
        // Starts at -1, so the first poll can never match and the file must be seen at the same
        // length on two polls in a row.
        long last = -1;
        // At most 100 polls of 100 ms each, so the wait stops after about ten seconds.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            // A file longer than 1000 bytes whose length has not changed for 100 ms counts as
            // fully written; a file that never grows past 1000 bytes ends in the AssertionError.
            if (file.exists() && file.length() > 1000 && file.length() == last) {
                return;
            }
            last = file.length();
        }
        throw new AssertionError("not downloaded: " + file);
    }

    /**
     * The device's decoder, for Robolectric's media shadows: reads the file's ID3v2 ALBUM tag and its
     * MPEG frames and registers what the retriever and the player will report for it.
     */
    private static String decode(Activity activity, File file) throws Exception {
        // The whole file is read into memory; it must start with an ID3v2 tag, or the assertion
        // fails.
        byte[] data = Files.readAllBytes(file.toPath());
        assertEquals("ID3", new String(data, 0, 3, StandardCharsets.ISO_8859_1));
        // The tag size is stored as four syncsafe bytes of 7 bits each, and 10 is added for the
        // tag header; bytes 00 00 02 01, for example, give (2 << 7) | 1 = 257, so frames start at
        // offset 267.
        int tagEnd = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
        String album = null;
        // Walks the tag's frames, each of them a 10-byte header (a 4-character id and a 4-byte
        // big-endian size) followed by its body.
        for (int p = 10; p + 10 <= tagEnd; ) {
            String id = new String(data, p, 4, StandardCharsets.ISO_8859_1);
            int size = (data[p + 4] & 0xff) << 24 | (data[p + 5] & 0xff) << 16 | (data[p + 6] & 0xff) << 8 | (data[p + 7] & 0xff);
            // A size of zero marks the padding that follows the last frame, so the walk stops
            // there.
            if (size == 0) {
                break;
            }
            if (id.equals("TALB")) {
                // The first body byte is the text encoding, so the album text starts at p + 11 and
                // is size − 1 bytes long; if the file has no TALB frame, album stays null.
                album = new String(data, p + 11, size - 1, StandardCharsets.ISO_8859_1);
            }
            p += 10 + size;
        }
        int frames = 0;
        // Counts the audio frames from the end of the tag, stepping from one frame header to the
        // next until fewer than 4 bytes remain.
        for (int p = tagEnd; p + 4 <= data.length; frames++) {
            assertEquals("frame sync", 0xFF, data[p] & 0xff);
            // The bitrate index is the high 4 bits of the third header byte and selects the
            // bitrate in kbit/s.
            int bitrate = new int[]{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320}[(data[p + 2] & 0xf0) >> 4];
            // Frame length in bytes at a 44100 Hz sample rate, plus the padding bit; at 128
            // kbit/s, 144 × 128000 / 44100 = 417 with integer division, or 418 when padded.
            p += 144 * bitrate * 1000 / 44100 + ((data[p + 2] >> 1) & 1);
        }
        // Frame count times AudioHost.FRAME_SECONDS, rounded to milliseconds, is the duration the
        // player shadow will report.
        int duration = (int) Math.round(frames * AudioHost.FRAME_SECONDS * 1000);
        // Each shadow answers only for the data source it was registered with; the retriever entry
        // is keyed by the file's Uri and the player entry by its absolute path.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(activity, Uri.fromFile(file)),
                MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
        return album;
    }

    /**
     * Runs the main looper's tasks due within millis of clock, which is what moves playback and
     * the highlight timers forward.
     */
    private static void advance(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Only rows whose text starts with digits and a dot are verses; note marks and headings are
     * skipped, so index 0 is the chapter's first verse. (?s) lets a verse that spans several lines
     * still match.
     */
    private static TextView verse(Activity activity, int index) {
        List<TextView> verses = new ArrayList<>();
        ViewGroup column = (ViewGroup) activity.findViewById(R.id.linearLayout1);
        for (int i = 0; i < column.getChildCount(); i++) {
            View row = column.getChildAt(i);
            if (row instanceof TextView && ((TextView) row).getText().toString().matches("(?s)\\d+\\..*")) {
                verses.add((TextView) row);
            }
        }
        return verses.get(index);
    }

    /**
     * Returns 0 when the background is missing or is not a plain colour, and 0 never equals
     * Color.LTGRAY.
     */
    private static int background(View view) {
        return view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor() : 0;
    }
}
