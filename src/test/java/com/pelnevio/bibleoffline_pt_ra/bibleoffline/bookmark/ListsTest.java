/*
 * Exercises the screens opened from the main activity's drawer, in the Brazilian Portuguese
 * locale: the bookmark and colour-marker list with its mode spinner, the notes list, the reading
 * history, the topics activity with its verse cards, and the dictionary. Tests seed state by
 * writing the shared preferences that AppHost.options returns. They read results back from those
 * preferences, the clipboard, started intents and the texts of the fragment in R.id.container.
 * Most screens replace that fragment, so the helpers look it up again after each action and pop
 * the back stack to leave the reader; the topics screens are separate activities started from
 * recorded intents.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelnevio.bibleoffline_pt_ra.AppHost;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.temas.TemasMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The lists the drawer opens: bookmarks and markers, notes, history, topics and the dictionary. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class ListsTest {

    @Test
    public void bookmarksListTheMarkedVersesByModeAndTheColourLabelsRename() throws Exception {
        // The seeds put a blue mark on Revelation 22:1, as the blue list below shows, and a yellow
        // mark that the blue list must leave out.
        AppHost.options().edit()
                .putString("cores_65_22_1", "azul")
                .putString("cores_39_1_1", "amarelo")
                .commit();
        YourAppMainActivity main = startMain();
        // in the reader (Genesis 1): bookmark verse 3, colour verse 1 blue
        verseView(main, "3. ").performClick();
        // The bookmark action applies to the verse selected by the click before it; idle runs
        // after each action so its preference write is visible to the next step.
        shadowOf(main).clickMenuItem(R.id.imagebookmark);
        AppHost.idle();
        verseView(main, "1. ").performClick();
        main.findViewById(R.id.azul).performClick();
        AppHost.idle();
        // Colouring Genesis 1:1 in the reader stores "azul" under cores_0_1_1, the same key form
        // the seeds use.
        assertEquals("azul", AppHost.options().getString("cores_0_1_1", null));

        Fragment shown = open(main, R.id.bookmark_menu);
        // The list opens in its bookmark mode: each card gives reference, label and verse text, so
        // the single verse-3 bookmark yields three texts and the colour marks do not appear.
        assertEquals("[Gênesis 1:3, Marcador, Deus disse: \"Que haja luz.\" E a luz apareceu.]",
                AppHost.texts(shown.getView()).toString());

        // the blue marker list, in Bible order
        selectMode(main, 4);
        // The chosen spinner position is stored under "posicao".
        assertEquals(4, AppHost.options().getInt("posicao", 0));
        // Entries follow Bible order, so Genesis 1:1 comes before Revelation 22:1 even though the
        // Revelation mark was stored first.
        assertEquals("[Gênesis 1:1, Azul, No começo, Deus fez o céu e a terra., "
                        + "Apocalipse 22:1, Azul, O anjo me mostrou o rio da água da vida, claro como cristal, que saía do trono de Deus e do Cordeiro.]",
                AppHost.texts(shown(main).getView()).toString());

        // the last entry renames the colours; an empty field keeps its label
        selectMode(main, 8);
        // Position 8 opens the label editor dialog instead of switching the list.
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.editTextAzul)).setText("Promessas");
        editor.findViewById(R.id.buttonClose).performClick();
        AppHost.idle();
        assertEquals("Promessas", AppHost.options().getString("MarkerAzul", null));
        // Only the edited field is written, so the yellow label is never stored.
        assertFalse(AppHost.options().contains("MarkerAmarelo"));
        List<String> texts = AppHost.texts(shown(main).getView());
        // Index 1 is the label of the first blue card, which now shows the new name.
        assertEquals(texts.toString(), "Promessas", texts.get(1));
        // Opening the editor does not overwrite the saved mode; the blue list stays selected.
        assertEquals(4, AppHost.options().getInt("posicao", 0));

        // a colour with no verse says so
        selectMode(main, 6);
        assertTrue(texts(main).toString(), texts(main).contains("Nenhum versículo marcado com esta cor."));
    }

    @Test
    public void bookmarkCardsOpenCopyShareAndDelete() throws Exception {
        // The stored value is free text, yet the card copies and shares the Bible text of Genesis
        // 1:3, not that string.
        AppHost.options().edit()
                .putString("bookmark_0_1_3", "Gênesis 1: Deus disse")
                .putString("cores_65_22_1", "azul")
                .commit();
        // Registers a text/plain receiver so the share list has an app to pick at position 0.
        acceptsSharedText();
        YourAppMainActivity main = startMain();
        View card = open(main, R.id.bookmark_menu).getView();
        String shared = "Gênesis 1:3. Deus disse: \"Que haja luz.\" E a luz apareceu.";

        card.findViewById(R.id.imageCopy).performClick();
        assertEquals(shared, clipboard());

        card.findViewById(R.id.imageShare).performClick();
        // Picking the first share entry sends ACTION_SEND directly, not through a chooser, with
        // the same "reference. text" string that copy put on the clipboard.
        clickListItem(0);
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(shared, sent.getStringExtra(Intent.EXTRA_TEXT));

        // a tap opens the verse in the reader
        card.findViewById(R.id.card_view).performClick();
        settle(main);
        assertEquals(HomeFragment.class, shown(main).getClass());
        // Opening a card writes the book code and the verse number to the preferences, while the
        // reader still shows the chapter from verse 1.
        assertEquals("01O", AppHost.options().getString("livro", null));
        assertEquals(3, AppHost.options().getInt("ver", 0));
        assertTrue(firstVerse(main), firstVerse(main).startsWith("1. No começo, Deus fez o céu"));
        // Popping the reader returns to the bookmark list before the same card view is used again.
        main.getSupportFragmentManager().popBackStackImmediate();

        // erase one, after asking
        card.findViewById(R.id.imageErase).performClick();
        positive();
        settle(main);
        assertFalse(AppHost.options().contains("bookmark_0_1_3"));
        // Deleting one bookmark leaves the colour marks in place, yet the list then reports that
        // no bookmark is saved.
        assertTrue(AppHost.options().contains("cores_65_22_1"));
        assertTrue(texts(main).contains("Nenhum marcador salvo. Toque em um versículo na leitura para marcá-lo."));

        // erase all, after asking; the colour labels stay
        AppHost.options().edit().putString("MarkerAzul", "Promessas").commit();
        // Erase-all from the options menu also removes colour marks, but the MarkerAzul label
        // survives.
        shadowOf(main).clickMenuItem(R.id.erasebookmark);
        positive();
        settle(main);
        assertFalse(AppHost.options().contains("cores_65_22_1"));
        assertEquals("Promessas", AppHost.options().getString("MarkerAzul", null));
    }

    @Test
    public void notesListSortedOpenAndEditDeleteCopyShareOnLongPress() throws Exception {
        YourAppMainActivity main = startMain();
        // With no notes, the list shows a single placeholder text.
        assertEquals("[Nenhuma anotação salva.]", AppHost.texts(open(main, R.id.anotacoes_menu).getView()).toString());
        main.getSupportFragmentManager().popBackStackImmediate();

        // The notes are seeded out of order; the list sorts them by the book, chapter and verse in
        // each key.
        AppHost.options().edit()
                .putString("anotacoes_39_1_1", "Genealogia")
                .putString("anotacoes_0_3_1", "Serpente")
                .putString("anotacoes_0_1_1", "Começo")
                .commit();
        ListFragment notes = (ListFragment) open(main, R.id.anotacoes_menu);
        assertEquals("[Começo, Serpente, Genealogia]", AppHost.texts(notes.getView()).toString());

        ListView list = notes.getListView();
        // Row 2 is the Genealogia note, stored under index 39, and opening it sets the book to
        // 40N.
        list.performItemClick(list.getChildAt(2), 2, 2);
        settle(main);
        assertEquals(HomeFragment.class, shown(main).getClass());
        assertEquals("40N", AppHost.options().getString("livro", null));
        assertTrue(firstVerse(main).startsWith("1. Lista dos antepassados de Jesus Cristo"));
        main.getSupportFragmentManager().popBackStackImmediate();

        // long press: edit opens the note's editor
        longPress(list, 1);
        // In the long-press dialog the neutral button opens the editor and the positive button
        // deletes.
        neutral();
        Dialog editor = ShadowDialog.getLatestDialog();
        EditText text = (EditText) editor.findViewById(R.id.txtanotacoes);
        assertEquals("Serpente", text.getText().toString());
        text.setText("A serpente enganou a mulher");
        // Copy takes the edited text before it is saved.
        editor.findViewById(R.id.btncopy).performClick();
        assertEquals("A serpente enganou a mulher", clipboard());
        editor.findViewById(R.id.btnsave).performClick();
        settle(main);
        // Save writes the text back under the same key, and the reloaded list keeps its order.
        assertEquals("A serpente enganou a mulher", AppHost.options().getString("anotacoes_0_3_1", null));
        notes = (ListFragment) shown(main);
        assertEquals("[Começo, A serpente enganou a mulher, Genealogia]", AppHost.texts(notes.getView()).toString());

        longPress(notes.getListView(), 0);
        neutral();
        // Share from the note editor wraps the text in an ACTION_CHOOSER, unlike the bookmark
        // share, which sends directly.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnshare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Começo", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // long press: delete
        longPress(notes.getListView(), 0);
        positive();
        settle(main);
        assertFalse(AppHost.options().contains("anotacoes_0_1_1"));
        assertEquals("[A serpente enganou a mulher, Genealogia]", texts(main).toString());
    }

    @Test
    public void historyListsThePassagesReadOpensOneAndErasesWithUndo() throws Exception {
        // read earlier at noon UTC, so the dates are the same in any time zone; the reader records Matthew 2 now
        AppHost.options().edit()
                .putString("history", "[\"66N@22@3@1700049600\",\"01O@3@1@1600000000\",\"01O@1@1@1500000000\"]")
                .putString("livro", "40N").putInt("cap", 2).commit();
        YourAppMainActivity main = startMain();
        ListFragment shown = (ListFragment) open(main, R.id.history_menu);
        // The entry recorded at startup is dated by the device clock, so its expected text is
        // built with the same dd-MM-yyyy pattern; the newest entry is listed first.
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date());
        String read = "[" + today + " - Mateus 2.1, 15-11-2023 - Apocalipse 22.3, 13-09-2020 - Gênesis 3.1]";
        assertEquals(read, AppHost.texts(shown.getView()).toString());

        shadowOf(main).clickMenuItem(R.id.erasehistory);
        settle(main);
        // Erasing does not empty the adapter: it still reports rows, the first of them blank,
        // until the snackbar's undo restores the old entries.
        assertEquals(20, shown.getListAdapter().getCount());
        assertEquals("", shown.getListAdapter().getItem(0));
        main.findViewById(R.id.snackbar_action).performClick();
        settle(main);
        assertEquals(read, AppHost.texts(shown.getView()).toString());

        ListView list = shown.getListView();
        // Row 1 is the Revelation entry, so opening it sets the chapter to 22.
        list.performItemClick(list.getChildAt(1), 1, 1);
        settle(main);
        assertEquals(HomeFragment.class, shown(main).getClass());
        assertEquals(22, AppHost.options().getInt("cap", 0));
        assertTrue(firstVerse(main).startsWith("1. O anjo me mostrou o rio"));
    }

    @Test
    public void topicsBrowseJumpFilterAndATopicsVersesOpenCopyShare() throws Exception {
        YourAppMainActivity main = startMain();
        // Topics open in a separate activity, started here from the intent main recorded.
        main.onNavigationItemSelected(drawerItem(main, R.id.temas_menu));
        Activity topics = AppHost.start(shadowOf(main).getNextStartedActivity());
        assertEquals(TemasMainActivity.class, topics.getClass());
        RecyclerView list = (RecyclerView) topics.findViewById(R.id.temasList);
        assertEquals(13, list.getAdapter().getItemCount());
        // The texts interleave a capital letter with the topics filed under it.
        assertEquals("[A, Arrependimento, B, Batismo]", AppHost.texts(list).subList(0, 4).toString());

        // jump to a letter
        assertFalse(AppHost.texts(list).contains("Tentação"));
        topics.findViewById(R.id.floatButton).performClick();
        AppHost.idle();
        ListAdapter letters = latestAlert().getListView().getAdapter();
        // The jump dialog lists one entry per letter, with T last at index 11.
        assertEquals(12, letters.getCount());
        assertEquals("T", letters.getItem(11));
        clickListItem(11);
        AppHost.idle();
        assertTrue(AppHost.texts(list).contains("Tentação"));

        // filter; an empty filter gives every topic back
        SearchView search = searchView(topics);
        search.setQuery("criação", false);
        AppHost.idle();
        // The filter matches inside longer names and keeps the letter above each matching topic.
        assertEquals("[C, Criação, N, Nova criação]", AppHost.texts(list).toString());
        search.setQuery("", false);
        AppHost.idle();
        assertEquals(13, list.getAdapter().getItemCount());
        // The filter is applied again so that the first row clicked below opens Criação, whose
        // name the intent carries in "palavra".
        search.setQuery("criação", false);
        AppHost.idle();

        // a topic's verses
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(topics).getNextStartedActivity();
        assertEquals("Criação", opened.getStringExtra("palavra"));
        Activity verses = AppHost.start(opened);
        AppHost.settle();
        RecyclerView cards = (RecyclerView) verses.findViewById(R.id.cardList);
        List<String> texts = AppHost.texts(cards);
        // Each card gives a reference text and then a passage text, so four texts mean two cards.
        assertEquals(4, texts.size());
        assertEquals("Gênesis 1:1-5", texts.get(0));
        assertTrue(texts.get(1), texts.get(1).startsWith("No começo, Deus fez o céu e a terra. A terra estava vazia"));
        assertEquals("Gênesis 2:1-3", texts.get(2));

        SearchView filter = searchView(verses);
        // The verse filter ignores case: the upper-case query still finds Genesis 2:1-3.
        filter.setQuery("DESCANSOU", false);
        AppHost.idle();
        assertEquals("Gênesis 2:1-3", AppHost.texts(cards).get(0));
        assertEquals(2, AppHost.texts(cards).size());
        filter.setQuery("nada assim", false);
        AppHost.idle();
        assertEquals(0, cards.getAdapter().getItemCount());
        // "2:1" leaves the Genesis 2:1-3 card first, which the copy and share checks below depend
        // on.
        filter.setQuery("2:1", false);
        AppHost.idle();

        View card = cards.getChildAt(0);
        card.findViewById(R.id.imageCopy).performClick();
        assertTrue(clipboard(), clipboard().startsWith("Assim ficaram prontos o céu e a terra"));

        card.findViewById(R.id.imageShare).performClick();
        AppHost.idle();
        // Verse cards have their own four-entry share menu: entry 2 starts ShareImageActivity with
        // book, chapter and first verse as strings, and entry 3 sends the text through a chooser.
        assertEquals("[Facebook, WhatsApp, Imagem, Outros aplicativos]", AppHost.texts(latestAlert().getListView()).toString());
        clickListItem(2);
        Intent image = shadowOf(verses).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("01O", image.getStringExtra("livrod"));
        assertEquals("2", image.getStringExtra("capd"));
        assertEquals("1", image.getStringExtra("verd"));
        card.findViewById(R.id.imageShare).performClick();
        clickListItem(3);
        Intent chooser = shadowOf(verses).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("Assim ficaram"));

        // open the verse in the reader
        card.performClick();
        Intent reader = shadowOf(verses).getNextStartedActivity();
        assertEquals(YourAppMainActivity.class.getName(), reader.getComponent().getClassName());
        // The reader started from a topic card shows chapter 2 from verse 1.
        Activity read = AppHost.start(reader);
        AppHost.settle();
        assertEquals(2, AppHost.options().getInt("cap", 0));
        assertTrue(AppHost.verses(read).get(0).startsWith("1. Assim ficaram prontos"));
    }

    @Test
    public void dictionaryBrowsesByLetterAndAnEntryOpensItsVerse() throws Exception {
        YourAppMainActivity main = startMain();
        View dictionary = open(main, R.id.dicionario_menu).getView();
        // The dictionary opens on letter A; the layout holds a term followed by its definition, so
        // four texts are two entries.
        List<String> texts = AppHost.texts(dictionary.findViewById(R.id.linearlayoutdic));
        assertEquals(4, texts.size());
        assertEquals("Abraão", texts.get(0));
        assertEquals("Alfa e Ômega", texts.get(2));

        letterButton(dictionary, "S").performClick();
        texts = AppHost.texts(dictionary.findViewById(R.id.linearlayoutdic));
        // in SQLite's order of the terms ("e" before "á")
        assertEquals("[Serpente, O animal mais esperto do campo, que enganou a mulher no jardim. Ver Gn 3:1, "
                + "Sábado, Sétimo dia, em que Deus descansou da obra da criação. Ver Gn 2:2]", texts.toString());

        // a two-digit chapter: Jerusalém, Ap 21:2
        letterButton(dictionary, "J").performClick();
        ((ViewGroup) dictionary.findViewById(R.id.linearlayoutdic)).getChildAt(0).performClick();
        // The entry's reference "Ap 21:2" opens book 66N at chapter 21, verse 2, while the reader
        // still starts at verse 1.
        settle(main);
        assertEquals(HomeFragment.class, shown(main).getClass());
        assertEquals("66N", AppHost.options().getString("livro", null));
        assertEquals(21, AppHost.options().getInt("cap", 0));
        assertEquals(2, AppHost.options().getInt("ver", 0));
        assertTrue(firstVerse(main), firstVerse(main).startsWith("1. Vi um novo céu e uma nova terra"));

        // other versions read the packaged dictionary, whose entries open nothing
        AppHost.options().edit().putString("versaob", "kjv_apocrypha").commit();
        // Selecting the drawer item again builds a new fragment, which reads the changed version
        // preference.
        dictionary = open(main, R.id.dicionario_menu).getView();
        letterButton(dictionary, "J").performClick();
        ViewGroup entries = (ViewGroup) dictionary.findViewById(R.id.linearlayoutdic);
        assertEquals("[   Jerusalem, The holy city. The new Jerusalem comes down from heaven. See Rev 21:2, "
                + "   Jordan, River where John baptized. See Matt 3:13]", AppHost.texts(entries).toString());
        assertFalse(entries.getChildAt(0).hasOnClickListeners());
    }

    @Test
    public void dictionaryReadsTheChapterAndVerseOfAnEntrysReference() throws Exception {
        YourAppMainActivity main = startMain();
        // The dicionario table lives in the Bible database under the app's database path; two rows
        // are added before the dictionary opens, so the new fragment reads them.
        SQLiteDatabase bible = SQLiteDatabase.openDatabase(
                AppHost.app().getDatabasePath("bible_pt_ra.jpg").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        bible.execSQL("insert into dicionario values ('Lâmpada', 'A palavra de Deus. Ver Sl 119:105'), "
                + "('Lei', 'A lei do Senhor. Ver Sl 119')");
        bible.close();
        View dictionary = open(main, R.id.dicionario_menu).getView();
        letterButton(dictionary, "L").performClick();
        ViewGroup entries = (ViewGroup) dictionary.findViewById(R.id.linearlayoutdic);
        // Lei sorts before Luz, and Lâmpada comes last, following the same SQLite ordering as in
        // the earlier test.
        assertEquals("[Lei, A lei do Senhor. Ver Sl 119, Luz, A primeira obra da criação. Ver Gn 1:3, "
                + "Lâmpada, A palavra de Deus. Ver Sl 119:105]", AppHost.texts(entries).toString());

        // a three-digit chapter and verse
        entries.getChildAt(2).performClick();
        // "Sl" maps to book 19O, and both three-digit numbers are read whole: chapter 119, verse
        // 105.
        assertEquals("19O", AppHost.options().getString("livro", null));
        assertEquals(119, AppHost.options().getInt("cap", 0));
        assertEquals(105, AppHost.options().getInt("ver", 0));

        // no chapter and verse: the book's first
        entries.getChildAt(0).performClick();
        // "Sl 119" has no colon, so the chapter number is not used and the book opens at chapter
        // 1, verse 1.
        assertEquals("19O", AppHost.options().getString("livro", null));
        assertEquals(1, AppHost.options().getInt("cap", 0));
        assertEquals(1, AppHost.options().getInt("ver", 0));
    }

    private static YourAppMainActivity startMain() throws Exception {
        AppHost.bindServices();
        Activity activity = AppHost.start(new Intent(AppHost.app(), YourAppMainActivity.class));
        AppHost.settle();
        return (YourAppMainActivity) activity;
    }

    /**
     * Runs idle, then the pending fragment transactions, then settle, so a fragment that a click
     * replaced sits in the container before shown() reads it.
     */
    private static void settle(YourAppMainActivity main) throws Exception {
        AppHost.idle();
        main.getSupportFragmentManager().executePendingTransactions();
        AppHost.settle();
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) AppHost.app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the first item of the primary clip, the one the last copy placed
        // there.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** A text-sharing app on the device, as the package manager lists it. */
    private static void acceptsSharedText() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.messages";
        info.activityInfo.name = "org.example.messages.Compose";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "org.example.messages";
        info.nonLocalizedLabel = "Mensagens";
        // The entry resolves only for an ACTION_SEND intent with type text/plain, the kind the
        // share list looks up.
        shadowOf(AppHost.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void positive() {
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    private static void neutral() {
        latestAlert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppHost.idle();
    }

    private static void clickListItem(int position) {
        ListView items = latestAlert().getListView();
        // performItemClick needs the row's view as well as the position, which is also passed as
        // the id.
        items.performItemClick(items.getChildAt(position), position, position);
    }

    private static void longPress(ListView list, int position) {
        list.getChildAt(position).performLongClick();
    }

    /** The first verse line the reader shown on top shows. */
    private static String firstVerse(YourAppMainActivity main) {
        for (String text : texts(main)) {
            // (?s) lets the dot match newlines, so a multi-line verse still counts; a text is a
            // verse line when it starts with digits and a dot, as in "1. No começo".
            if (text.trim().matches("(?s)\\d+\\..*")) {
                return text.trim();
            }
        }
        // Returns null when the shown fragment has no numbered line.
        return null;
    }

    private static View verseView(Activity activity, String start) {
        return findText(activity.getWindow().getDecorView(), start);
    }

    private static View findText(View view, String start) {
        for (View each : AppHost.all(view)) {
            // isShown skips texts inside views that are not visible, and the first match in
            // AppHost.all's order is returned.
            if (each instanceof TextView && each.isShown() && ((TextView) each).getText().toString().startsWith(start)) {
                return each;
            }
        }
        return null;
    }

    private static MenuItem drawerItem(YourAppMainActivity main, int itemId) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(itemId);
    }

    /** The search field of the screen's action bar, opened. */
    private static SearchView searchView(Activity activity) {
        // The options menu the activity built is read from its Robolectric shadow, and the search
        // item is expanded before its action view is used.
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.action_search);
        item.expandActionView();
        return (SearchView) item.getActionView();
    }

    private static View letterButton(View dictionary, String letter) {
        TableLayout table = (TableLayout) dictionary.findViewById(R.id.tableLayout1);
        // Scans every row of the letter table; each child is cast to Button, and a missing letter
        // fails the test.
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int b = 0; b < row.getChildCount(); b++) {
                if (((Button) row.getChildAt(b)).getText().toString().equals(letter)) {
                    return row.getChildAt(b);
                }
            }
        }
        throw new AssertionError("no letter " + letter);
    }

    private static Fragment shown(YourAppMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static List<String> texts(YourAppMainActivity main) {
        return AppHost.texts(shown(main).getView());
    }

    /** Picks the entry of the bookmark screen's mode spinner in the action bar. */
    private static void selectMode(YourAppMainActivity main, int position) throws Exception {
        ((Spinner) main.findViewById(R.id.bookmark_mode_spinner)).setSelection(position);
        // Spinner selection callbacks run through the looper, so idle runs both before and after
        // the fragment transactions that the selection may queue.
        AppHost.idle();
        main.getSupportFragmentManager().executePendingTransactions();
        AppHost.idle();
    }

    /** Selects the drawer item and returns the fragment it shows. */
    private static Fragment open(YourAppMainActivity main, int itemId) throws Exception {
        // Calls the activity's drawer handler directly instead of clicking the drawer; settle
        // makes the new fragment current before it is returned.
        main.onNavigationItemSelected(drawerItem(main, itemId));
        settle(main);
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
