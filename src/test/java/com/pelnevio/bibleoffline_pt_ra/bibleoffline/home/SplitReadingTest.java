/*
 * Robolectric tests that drive the app's split reading mode end to end, in the pt-rBR locale. Each
 * test seeds state first: the shared preferences through AppHost.options(), and the Bible database
 * files copied from assets or edited with SQLite. Only then does it start activities through open
 * or AppHost.start. After clicks it calls AppHost.settle and checks the MainSplitFragment's two
 * verse columns, the preference keys the reader writes, the clipboard, dialogs and queued intents.
 * Preferences and files outlive a test, so tearDown clears the preferences and every test rebuilds
 * the files it reads.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.pelnevio.bibleoffline_pt_ra.ApacheClientRunner;
import com.pelnevio.bibleoffline_pt_ra.AppHost;
import com.pelnevio.bibleoffline_pt_ra.android.firebase.MyFirebaseMessagingService;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ObservableScrollView;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.BookmarkFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangSplitDialogActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.VersionSelectFragment2;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.FontMainActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import hosts.CorrectionsHost;
import hosts.LocalHosts;

/** Side-by-side reading: the main Bible (Portuguese sample) on the left, the second version on the right. */
@RunWith(ApacheClientRunner.class)
@Config(qualifiers = "pt-rBR")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SplitReadingTest {

    /**
     * Resetting ShadowDialog makes getLatestDialog return only a dialog shown by the current test,
     * never one left behind by an earlier test.
     */
    @Before
    public void setUp() {
        ShadowDialog.reset();
    }

    @After
    public void tearDown() {
        // The preferences belong to the app and survive between tests, so the split flag,
        // livro/cap and the colour, bookmark and note keys are wiped here. commit writes
        // synchronously, so the clear is finished before the next test seeds its own values.
        AppHost.options().edit().clear().commit();
    }

    /** Job 1: versions screen, split switch, a downloaded version picked: two columns, equal rows, one scroll. */
    @Test
    public void splitOnFromVersionsScreenWithDownloadedVersion() throws Exception {
        // The version file is laid out as a finished download would leave it, before any screen
        // starts.
        placeDownloadedVersion("kjv_apocrypha");
        AppHost.options().edit().putString("livro", "01O").putInt("cap", 1).commit();
        YourAppMainActivity main = startMain();
        // Choosing the versions item from the drawer does not show that screen here; it only
        // queues an intent, which the next line reads.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.versoes_menu));
        Intent versions = shadowOf(main).getNextStartedActivity();
        assertEquals(LangNewActivity.class.getName(), versions.getComponent().getClassName());
        // Started with AppHost.start alone rather than open, so the service binding that open adds
        // is left out for this screen.
        Activity lang = AppHost.start(versions);
        ((ViewPager) lang.findViewById(R.id.container)).setCurrentItem(1, false);
        AppHost.settle();
        VersionSelectFragment2 tab = null;
        // The tab is found by type among the manager's fragments; if none matches, tab stays null
        // and the switch lookup below fails.
        for (Fragment f : ((LangNewActivity) lang).getSupportFragmentManager().getFragments()) {
            if (f instanceof VersionSelectFragment2) {
                tab = (VersionSelectFragment2) f;
            }
        }
        ((SwitchCompat) tab.getView().findViewById(R.id.switch1)).setChecked(true);
        pickItem(ShadowDialog.getLatestDialog(), "King James");
        // Before the reader reopens, the pick must already have written a non-empty
        // databases/second.split file and stored both the split flag and the version code.
        assertTrue(new File(AppHost.app().getDatabasePath("second.split").getPath()).length() > 0);
        assertTrue(AppHost.options().getBoolean("split", false));
        assertEquals("kjv_apocrypha", AppHost.options().getString("versaosplitCOD", null));
        Intent reopen = shadowOf(lang).getNextStartedActivity();
        // The versions screen hands control back to the reader with the classw extra set to
        // "splitscreen".
        assertEquals("splitscreen", reopen.getStringExtra("classw"));

        Activity split = open(reopen);
        AppHost.settle();
        MainSplitFragment fragment = shownSplit(split);
        List<TextView> left = column(fragment, R.id.linearLayout1);
        List<TextView> right = column(fragment, R.id.linearLayout2);
        // column counts only children whose text starts with a number and a dot, so 6 means six
        // verse rows on each side and ignores titles.
        assertEquals(6, left.size());
        assertEquals(6, right.size());
        assertTrue(left.get(0).getText().toString().startsWith("1. No começo, Deus fez o céu e a terra."));
        assertTrue(right.get(0).getText().toString().startsWith("1. In the beginning God created the heaven"));
        // The last row is left out of the height check; every other row is compared on both sides.
        for (int i = 0; i < left.size() - 1; i++) {
            // each row as tall as the longer of its two verses, so no verse is cut
            int row = Math.max(natural(left.get(i)), natural(right.get(i)));
            // The row number is the assertion message, so a failure names the row, e.g. "row 3".
            assertEquals("row " + (i + 1), row, left.get(i).getHeight());
            assertEquals("row " + (i + 1), row, right.get(i).getHeight());
        }
        ObservableScrollView leftScroll = (ObservableScrollView) fragment.getView().findViewById(R.id.scrollView1);
        ObservableScrollView rightScroll = (ObservableScrollView) fragment.getView().findViewById(R.id.scrollView2);
        // Scrolling is checked in both directions: 120 on the left must move the right to 120,
        // then 40 on the right must bring the left to 40.
        leftScroll.scrollTo(0, 120);
        assertEquals(120, rightScroll.getScrollY());
        rightScroll.scrollTo(0, 40);
        assertEquals(40, leftScroll.getScrollY());
    }

    /** Job 2: chapter buttons across book ends, and the chapter/verse picker, stay in split mode. */
    @Test
    public void chaptersAndPickerStayInSplitMode() throws Exception {
        // installSecond puts the English sample in place as the second version and stores its
        // code, without going through any screen.
        installSecond();
        AppHost.options().edit().putString("livro", "40N").putInt("cap", 1).commit();
        YourAppMainActivity main = splitMain();
        MainSplitFragment fragment = shownSplit(main);
        // Going back from "40N" chapter 1 crosses a book boundary; the asserts expect "39O"
        // chapter 4, with both columns reloaded.
        fragment.getView().findViewById(R.id.fabvol).performClick();
        AppHost.settle();
        // The fragment is looked up again after each chapter change, because the container may now
        // hold a new instance and the old reference would show the old chapter.
        fragment = shownSplit(main);
        assertEquals("39O", AppHost.options().getString("livro", ""));
        assertEquals(4, AppHost.options().getInt("cap", 0));
        assertTrue(firstVerse(fragment, R.id.linearLayout2).startsWith("1. For, behold, the day cometh"));
        assertTrue(firstVerse(fragment, R.id.linearLayout1).startsWith("1. \"Chega o dia que queima"));
        fragment.getView().findViewById(R.id.fabava).performClick();
        AppHost.settle();
        assertEquals("40N", AppHost.options().getString("livro", ""));
        assertEquals(1, AppHost.options().getInt("cap", 0));

        // Wrap-around: forward from "66N" 22 must land on "01O" 1, and back from there must return
        // to "66N" 22. splitMain starts a fresh activity so the new preferences are read.
        AppHost.options().edit().putString("livro", "66N").putInt("cap", 22).commit();
        main = splitMain();
        shownSplit(main).getView().findViewById(R.id.fabava).performClick();
        AppHost.settle();
        assertEquals("01O", AppHost.options().getString("livro", ""));
        assertEquals(1, AppHost.options().getInt("cap", 0));
        fragment = shownSplit(main);
        assertTrue(firstVerse(fragment, R.id.linearLayout2).startsWith("1. In the beginning"));
        fragment.getView().findViewById(R.id.fabvol).performClick();
        AppHost.settle();
        assertEquals("66N", AppHost.options().getString("livro", ""));
        assertEquals(22, AppHost.options().getInt("cap", 0));
        fragment = shownSplit(main);
        assertTrue(firstVerse(fragment, R.id.linearLayout2).startsWith("1. And he shewed me a pure river"));

        // picker: the chapter title opens the chapter tab of Matthew; chapter 3, verse 5, loaded before the reader resumes
        AppHost.options().edit().putString("livro", "40N").putInt("cap", 1).commit();
        main = splitMain();
        // The chapter title is an action view inside the toolbar item, so actionView reaches the
        // inner view to click it.
        actionView(main, R.id.bible_cap, R.id.bible_mode_cap).performClick();
        AppHost.settle();
        // The picker takes the split fragment's place in the same container.
        Fragment picker = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(BibleBookFragment.class, picker.getClass());
        // Cell positions are zero-based: position 2 on the chapter page is chapter 3.
        clickCell(page(picker, 1), 2);
        AppHost.settle();
        // While this executor override is in place, AsyncTasks run inline on the calling thread,
        // so the verse pick's load finishes inside the click. Setting it back to null afterwards
        // clears the override again.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Position 4 on the verse page is verse 5, which the "ver" key must then hold.
        clickCell(page(picker, 2), 4);
        AppHost.settle();
        ShadowPausedAsyncTask.overrideExecutor(null);
        fragment = shownSplit(main);
        assertEquals(3, AppHost.options().getInt("cap", 0));
        assertEquals(5, AppHost.options().getInt("ver", 0));
        // A positive scroll offset shows that the left column was moved toward verse 5 rather than
        // left at the top.
        assertTrue(fragment.getView().findViewById(R.id.scrollView1).getScrollY() > 0);
        assertTrue(firstVerse(fragment, R.id.linearLayout1).startsWith("1. Naqueles dias, João Batista"));
        assertTrue(firstVerse(fragment, R.id.linearLayout2).startsWith("1. In those days came John the Baptist"));

        // past the last chapter of a book of more than 127 chapters: Psalms 150 goes on to Proverbs 1
        addChapters(AppHost.app().getDatabasePath("bible_pt_ra.jpg"), "19O", 150);
        addChapters(AppHost.app().getDatabasePath("second.split"), "19O", 150);
        AppHost.options().edit().putString("livro", "19O").putInt("cap", 150).commit();
        main = splitMain();
        // This is asserted without settle, so the click handler itself must already have written
        // livro and cap.
        shownSplit(main).getView().findViewById(R.id.fabava).performClick();
        assertEquals("20O", AppHost.options().getString("livro", ""));
        assertEquals(1, AppHost.options().getInt("cap", 0));
    }

    /** Job 3: highlight, bookmark, note, copy and share from the split view, under the single reader's keys. */
    @Test
    public void verseActionsWriteTheReadersKeys() throws Exception {
        installSecond();
        AppHost.options().edit().putString("livro", "01O").putInt("cap", 1).commit();
        YourAppMainActivity main = splitMain();
        MainSplitFragment fragment = shownSplit(main);
        // Index 2 is the third verse row; the "roxo" button then stores the colour under a key
        // that ends in that verse number, 3.
        column(fragment, R.id.linearLayout1).get(2).performClick();
        fragment.getView().findViewById(R.id.roxo).performClick();
        assertEquals("roxo", AppHost.options().getString("cores_0_1_3", null));

        // Row index 1 of the right column is verse 2. The bookmark must still use the main Bible's
        // key and Portuguese text, which shows that actions picked in the second column act on the
        // reader's own verse.
        column(fragment, R.id.linearLayout2).get(1).performClick();
        AppHost.settle();
        // a tapped verse turns the toolbar into the verse actions
        assertNotNull(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.imagebookmark));
        // clickMenuItem on the activity's shadow dispatches the item as if it had been chosen from
        // the toolbar.
        shadowOf(main).clickMenuItem(R.id.imagebookmark);
        assertTrue(AppHost.options().getString("bookmark_0_1_2", "").startsWith("Gênesis 1: 2. A terra estava vazia"));

        column(fragment, R.id.linearLayout1).get(0).performClick();
        shadowOf(main).clickMenuItem(R.id.imagecopiar);
        String copied = ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.startsWith("Gênesis 1: 1. No começo, Deus fez o céu e a terra."));

        column(fragment, R.id.linearLayout1).get(3).performClick();
        shadowOf(main).clickMenuItem(R.id.imageshare);
        Dialog share = ShadowDialog.getLatestDialog();
        // The share dialog may be either the support or the framework AlertDialog, so both are
        // handled when reaching its list.
        ListView options = share instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) share).getListView() : ((android.app.AlertDialog) share).getListView();
        // Clicks the fourth option (index 3), building its row view so the adapter's item is
        // passed like a real tap.
        options.performItemClick(options.getAdapter().getView(3, null, options), 3, 3);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser wraps the real send intent in EXTRA_INTENT; its EXTRA_TEXT carries the verse
        // with its book and chapter prefix.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Gênesis 1: 4. Deus viu que a luz era boa"));

        column(fragment, R.id.linearLayout1).get(4).performClick();
        shadowOf(main).clickMenuItem(R.id.imageanotacoes);
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.txtanotacoes)).setText("A primeira tarde e manhã");
        note.findViewById(R.id.btnsave).performClick();
        // The note is saved under a key ending in verse 5, the row at index 4.
        assertEquals("A primeira tarde e manhã", AppHost.options().getString("anotacoes_0_1_5", null));

        // the single reader shows them: split off, Genesis 1 with the purple verse 3 and the note under verse 5
        Activity reader = open(shadowOf(main).getNextStartedActivity());
        AppHost.settle();
        shownSplit(reader).getView().findViewById(R.id.closesplit).performClick();
        AppHost.settle();
        Fragment home = ((YourAppMainActivity) reader).getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(HomeFragment.class, home.getClass());
        TextView third = verseView(home.getView(), "3. ");
        // The highlight must be a ColorDrawable for this cast; its colour is compared as a full
        // ARGB int.
        assertEquals(0xff8592c8, ((ColorDrawable) third.getBackground()).getColor());
        // The single reader shows the note marker text from the app's strings somewhere in its
        // view tree.
        assertTrue(AppHost.texts(home.getView()).contains(reader.getString(R.string.anotacoes_texto)));
    }

    /** A second version without the chapter's last verse: every verse of the first column is still picked, copied and let go. */
    @Test
    public void aShorterSecondColumnLeavesTheFirstColumnsVersesToTheActions() throws Exception {
        installSecond();
        // Verse 6 is deleted straight from the second database, so the right column has 5 rows
        // while the left keeps 6.
        SQLiteDatabase second = SQLiteDatabase.openDatabase(AppHost.app().getDatabasePath("second.split").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        second.delete("bible", "livro = ? and capitulo = ? and versiculo = ?", new String[]{"01O", "1", "6"});
        second.close();
        AppHost.options().edit().putString("livro", "01O").putInt("cap", 1).commit();
        YourAppMainActivity main = splitMain();
        MainSplitFragment fragment = shownSplit(main);
        assertEquals(5, column(fragment, R.id.linearLayout2).size());
        // Left index 5 is verse 6, which has no partner in the right column; copying it must still
        // work.
        column(fragment, R.id.linearLayout1).get(5).performClick();
        shadowOf(main).clickMenuItem(R.id.imagecopiar);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.startsWith("Gênesis 1: 6. Deus disse: \"Que haja um espaço"));
        column(fragment, R.id.linearLayout1).get(0).performClick();
        shadowOf(main).clickMenuItem(R.id.imagecopiar);
        // After the copy, picking verse 1 alone must not bring verse 6 along, so the earlier pick
        // does not carry over into the next selection.
        assertFalse(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("Que haja um espaço"));
        // highlighted, then picked and let go again: verse 6 keeps its colour and is no longer picked
        TextView sixth = column(fragment, R.id.linearLayout1).get(5);
        sixth.performClick();
        fragment.getView().findViewById(R.id.roxo).performClick();
        assertEquals("roxo", AppHost.options().getString("cores_0_1_6", null));
        // Two taps: the first picks verse 6 again and the second lets it go, which the copy below
        // checks.
        sixth.performClick();
        sixth.performClick();
        column(fragment, R.id.linearLayout1).get(0).performClick();
        shadowOf(main).clickMenuItem(R.id.imagecopiar);
        assertFalse(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("Que haja um espaço"));
    }

    /** A correction of one verse from the split reader reaches the corrections host over http. */
    @Test
    public void correctionOfOneVerseReachesTheCorrectionsHost() throws Exception {
        CorrectionsHost host = new CorrectionsHost();
        // LocalHosts routes the corrections host name to the in-test CorrectionsHost on port 80,
        // the plain http port, so the app's request stays inside the test.
        LocalHosts.start();
        LocalHosts.serve("www.app-host.example", host);
        LocalHosts.listen(80);
        installSecond();
        AppHost.options().edit().putString("livro", "01O").putInt("cap", 1).commit();
        YourAppMainActivity main = splitMain();
        column(shownSplit(main), R.id.linearLayout1).get(2).performClick();
        shadowOf(main).clickMenuItem(R.id.imagereport);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtanotacoes)).setText("Deus disse: \"Haja luz\" & a luz já apareceu.");
        dialog.findViewById(R.id.btnsave).performClick();
        // host.next() gives the next correction received; book, chapter and verse come from the
        // tapped third row of Genesis 1.
        CorrectionsHost.Correction sent = host.next();
        assertEquals("01O 1 3", sent.book + " " + sent.chapter + " " + sent.verse);
        assertEquals("Deus disse: \"Haja luz\" & a luz já apareceu.", sent.text);
    }

    /** Job 4: second version and font changed from split mode; split off lands in the single reader. */
    @Test
    public void changeVersionAndFontThenLeaveSplit() throws Exception {
        placeDownloadedVersion("kjv_apocrypha");
        installSecond();
        AppHost.options().edit().putString("livro", "01O").putInt("cap", 3).commit();
        YourAppMainActivity main = splitMain();
        shadowOf(main).clickMenuItem(R.id.changeVer);
        Intent changeVer = shadowOf(main).getNextStartedActivity();
        assertEquals(LangSplitDialogActivity.class.getName(), changeVer.getComponent().getClassName());
        Activity dialog = AppHost.start(changeVer);
        ListView list = (ListView) dialog.findViewById(R.id.listview);
        // The row is chosen by its text prefix, not its position; picking it stores "portuguese"
        // as the second version code.
        int row = rowStarting(list, "Almeida Revista");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertEquals("portuguese", AppHost.options().getString("versaosplitCOD", null));
        Activity split = open(shadowOf(dialog).getNextStartedActivity());
        AppHost.settle();
        // Genesis 3 now shows Portuguese in the right column as well.
        assertTrue(firstVerse(shownSplit(split), R.id.linearLayout2).startsWith("1. A serpente era o mais esperto"));

        shadowOf(split).clickMenuItem(R.id.changeFont);
        Intent font = shadowOf(split).getNextStartedActivity();
        assertEquals(FontMainActivity.class.getName(), font.getComponent().getClassName());
        Activity fonts = AppHost.start(font);
        ((SeekBar) fonts.findViewById(R.id.seekBarFonte)).setProgress(24);
        fonts.findViewById(R.id.buttonOk).performClick();
        split = open(shadowOf(fonts).getNextStartedActivity());
        AppHost.settle();
        MainSplitFragment fragment = shownSplit(split);
        // The seek bar value is expected as a size in sp: with a scaledDensity of 1.5, 24 gives 36
        // px, and both columns must match within 0.01.
        float px = 24 * split.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(px, column(fragment, R.id.linearLayout1).get(0).getTextSize(), 0.01f);
        assertEquals(px, column(fragment, R.id.linearLayout2).get(0).getTextSize(), 0.01f);

        fragment.getView().findViewById(R.id.closesplit).performClick();
        AppHost.settle();
        // closesplit clears the split flag, and the default true makes a missing key fail this
        // check.
        assertFalse(AppHost.options().getBoolean("split", true));
        assertEquals(HomeFragment.class, ((YourAppMainActivity) split).getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        assertTrue(AppHost.verses(split).get(0).startsWith("1. A serpente era o mais esperto"));
        // a new start stays in the single reader
        YourAppMainActivity again = startMain();
        assertEquals(HomeFragment.class, again.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
    }

    /** Job 5: a push naming a screen, a push naming a verse and a link, each opened while split mode is on. */
    @Test
    public void pushAndLinksRouteFromSplitMode() throws Exception {
        installSecond();
        // Split mode is on before any push arrives, so each route below starts from split mode.
        AppHost.options().edit().putString("livro", "01O").putInt("cap", 1).putBoolean("split", true).commit();
        Activity opened = open(pushIntent("classw", "bookmark"));
        AppHost.settle();
        YourAppMainActivity main = (YourAppMainActivity) opened;
        assertEquals(BookmarkFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());

        // A "lang" push opens the main activity, which then queues LangNewActivity straight away.
        Activity langMain = open(pushIntent("classw", "lang"));
        Intent next = shadowOf(langMain).getNextStartedActivity();
        assertEquals(LangNewActivity.class.getName(), next.getComponent().getClassName());

        // Push values are strings; "40N", "3" and "2" must become the book, chapter 3 and a "ver"
        // of 2, shown in split mode.
        opened = open(pushIntent("livrow", "40N", "capw", "3", "verw", "2"));
        AppHost.settle();
        assertEquals(2, AppHost.options().getInt("ver", 0));
        assertTrue(firstVerse(shownSplit(opened), R.id.linearLayout2).startsWith("1. In those days came John the Baptist"));

        // AppHost.resolve turns the view intent into the app's own activity intent; the link's
        // book and chapter then drive the split view.
        opened = open(AppHost.resolve(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-host.example/app/portuguese/39O/4"))));
        AppHost.settle();
        assertEquals("39O", AppHost.options().getString("livro", ""));
        assertTrue(firstVerse(shownSplit(opened), R.id.linearLayout1).startsWith("1. \"Chega o dia que queima"));
    }

    // ---- helpers ----

    private static YourAppMainActivity startMain() throws Exception {
        // The cast holds because the explicit intent names YourAppMainActivity.
        return (YourAppMainActivity) open(new Intent(AppHost.app(), YourAppMainActivity.class));
    }

    /** Starts the intent's activity (the audio service bound as the host does) and lets it load. */
    private static Activity open(Intent intent) throws Exception {
        AppHost.bindServices();
        Activity activity = AppHost.start(intent);
        // settle lets the work queued during start finish before the caller looks at views or
        // preferences.
        AppHost.settle();
        return activity;
    }

    private static YourAppMainActivity splitMain() throws Exception {
        // The flag is committed before the start so the activity sees it when it builds its first
        // fragment.
        AppHost.options().edit().putBoolean("split", true).commit();
        return startMain();
    }

    private static MainSplitFragment shownSplit(Activity activity) {
        ((YourAppMainActivity) activity).getSupportFragmentManager().executePendingTransactions();
        Fragment shown = ((YourAppMainActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotNull(shown);
        assertEquals(MainSplitFragment.class, shown.getClass());
        return (MainSplitFragment) shown;
    }

    private static List<TextView> column(Fragment fragment, int id) {
        ViewGroup group = (ViewGroup) fragment.getView().findViewById(id);
        List<TextView> verses = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView t = (TextView) group.getChildAt(i);
            // The pattern needs digits then a dot, and (?s) lets multi-line verse text match: "12.
            // texto" counts, "Gênesis 1" does not. Every child is cast to TextView first, so
            // another view type throws.
            if (t.getText().toString().matches("(?s)\\d+\\..*")) {
                verses.add(t);
            }
        }
        return verses;
    }

    private static String firstVerse(Fragment fragment, int id) {
        // An empty column throws IndexOutOfBoundsException here rather than returning null.
        return column(fragment, id).get(0).getText().toString();
    }

    private static TextView verseView(View root, String prefix) {
        // Returns the first match in AppHost.all order, or null. The trailing space in a prefix
        // such as "3. " keeps "30. " from matching.
        for (View each : AppHost.all(root)) {
            if (each instanceof TextView && ((TextView) each).getText().toString().startsWith(prefix)) {
                return (TextView) each;
            }
        }
        return null;
    }

    /** The height a text view needs for its whole text at its width. */
    private static int natural(TextView t) {
        // A fresh view with the same text, px size, typeface and padding, measured at the exact
        // width with unbounded height, gives the height the whole text needs, whereas the original
        // may be stretched to its row.
        TextView copy = new TextView(t.getContext());
        copy.setText(t.getText());
        copy.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, t.getTextSize());
        copy.setTypeface(t.getTypeface());
        copy.setPadding(t.getPaddingLeft(), t.getPaddingTop(), t.getPaddingRight(), t.getPaddingBottom());
        copy.measure(View.MeasureSpec.makeMeasureSpec(t.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return copy.getMeasuredHeight();
    }

    private static int rowStarting(ListView list, String prefix) {
        // Matches on the item's toString; the first row with the prefix wins, and none raises
        // AssertionError with that prefix.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().startsWith(prefix)) {
                return i;
            }
        }
        throw new AssertionError("no row " + prefix);
    }

    private static void pickItem(Dialog dialog, String prefix) {
        // Only the support AlertDialog is handled here; a framework dialog would throw
        // ClassCastException.
        ListView list = ((android.support.v7.app.AlertDialog) dialog).getListView();
        int row = rowStarting(list, prefix);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static View actionView(Activity activity, int item, int text) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Fails with NullPointerException if the item has no action view.
        return toolbar.getMenu().findItem(item).getActionView().findViewById(text);
    }

    /** The list on the picker's page (0 books, 1 chapters, 2 verses). */
    private static RecyclerView page(Fragment picker, int position) throws Exception {
        ViewPager pager = (ViewPager) picker.getView().findViewById(R.id.viewpager);
        // ViewPager keeps only some pages as children, in no fixed order, so each page's position
        // is read by reflection from the private LayoutParams field, skipping decor views.
        Field field = ViewPager.LayoutParams.class.getDeclaredField("position");
        field.setAccessible(true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (!((ViewPager.LayoutParams) child.getLayoutParams()).isDecor && field.getInt(child.getLayoutParams()) == position) {
                return (RecyclerView) child.findViewById(R.id.myList);
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static void clickCell(RecyclerView list, int position) {
        // Measuring and laying out at 480 by 800 makes the RecyclerView create its view holders; a
        // cell outside that area has no holder and the lookup fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View cell = list.findViewHolderForAdapterPosition(position).itemView;
        clickText(cell);
    }

    private static boolean clickText(View view) {
        // Depth first: the first TextView with a click listener is clicked; otherwise the view
        // itself is clicked if it has one. The result says whether any click happened.
        if (view instanceof TextView && view.hasOnClickListeners()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return view.hasOnClickListeners() && view.performClick();
    }

    /** The intent a push's notification opens, from the app's messaging service. */
    private static Intent pushIntent(String... pairs) throws Exception {
        Bundle message = new Bundle();
        // The gcm.notification keys give the RemoteMessage a notification part; each pair is added
        // as a data entry, and an odd count throws on the missing value.
        message.putString("from", "/topics/all");
        message.putString("gcm.notification.title", "Bíblia");
        message.putString("gcm.notification.body", "Leia hoje");
        for (int i = 0; i < pairs.length; i += 2) {
            message.putString(pairs[i], pairs[i + 1]);
        }
        // The service posts notification id 0, its content PendingIntent is sent, and the activity
        // intent this starts is read from the application's shadow.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(message));
        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).getNotification(0).contentIntent.send();
        return shadowOf(AppHost.app()).getNextStartedActivity();
    }

    /** Puts the shipped asset where a finished download leaves a version: versions/<code>.jpg. */
    private static void placeDownloadedVersion(String code) throws Exception {
        // mkdirs leaves an existing directory as it is, so calling this twice is harmless.
        File dir = new File(AppHost.app().getExternalFilesDir(null), AppHost.app().getPackageName() + "/versions");
        dir.mkdirs();
        // The asset is copied as is, unlike installSecond, which unpacks the same asset through
        // GZIPInputStream.
        copy(AppHost.app().getAssets().open("kjv_apocrypha.jpg"), new File(dir, code + ".jpg"));
    }

    /** The second version as LangSplitDialogActivity leaves it: the English sample unpacked to databases/second.split. */
    private static void installSecond() throws Exception {
        // The parent databases directory may not exist yet in a fresh test, so it is created
        // first.
        File out = AppHost.app().getDatabasePath("second.split");
        out.getParentFile().mkdirs();
        copy(new GZIPInputStream(AppHost.app().getAssets().open("kjv_apocrypha.jpg")), out);
        AppHost.options().edit().putString("versaosplitCOD", "kjv_apocrypha").commit();
    }

    /** Gives a book one verse in each of its chapters, in a Bible database file (ReaderAudioTest's long book too). */
    static void addChapters(File file, String book, int chapters) throws Exception {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // One row per chapter, from 1 up to chapters: "19O" with 150 adds 150 rows, each holding
        // verse 1. Existing rows are left untouched.
        for (int chapter = 1; chapter <= chapters; chapter++) {
            db.execSQL("insert into bible (livro, capitulo, versiculo, texto) values (?, ?, 1, 'Aleluia!')", new Object[]{book, chapter});
        }
        db.close();
    }

    private static void copy(InputStream in, File file) throws Exception {
        // Both streams are closed when copying ends, including the one passed in; read returns -1
        // at the end, which stops the loop.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
