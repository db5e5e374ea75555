/*
 * Exercises the chapter reader of the main activity under Robolectric, each test beginning from
 * preferences it writes itself: "livro" is the book code and "cap" the chapter. State kept by the
 * reader is checked through those preferences, whose keys take the book's 0-based index, chapter
 * and verse, so verse 2 of Matthew 2 gives bookmark_39_2_2. The helpers find rows in the reader
 * fragment's text column, tap verses to select them, and lay out the picker's ViewPager and
 * RecyclerViews at a fixed 1080×1920, since no view holders exist before layout. AppHost.settle is
 * called after most actions so that queued main-thread work and tasks finish before the asserts.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.ApacheClientRunner;
import com.pelnevio.bibleoffline_pt_ra.AppHost;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import hosts.CorrectionsHost;
import hosts.HttpsTunnel;
import hosts.LocalHosts;

/** The chapter reader's jobs, from the launcher or the main screen on: reading, moving, picking. */
@RunWith(ApacheClientRunner.class)
@Config(qualifiers = "pt-rBR")
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ReaderTest {

    /**
     * Run before every test so that only the preferences a test writes itself decide what the
     * reader shows.
     */
    @Before
    public void clearOptions() {
        AppHost.options().edit().clear().commit();
    }

    @After
    public void tearDown() {
        AppHost.options().edit().clear().commit();
    }

    @Test
    public void launcherShowsTheStoredChapterWithItsMarks() throws Exception {
        // Genesis 1 with an "azul" colour on verse 2 and a note on verse 3, in keys of the form
        // _<book index>_<chapter>_<verse>.
        AppHost.options().edit().putString("livro", "01O").putInt("cap", 1)
                .putString("cores_0_1_2", "azul").putString("anotacoes_0_1_3", "Luz do primeiro dia").commit();
        // Started the way the launcher does it, rather than by naming the main activity directly.
        Activity activity = AppHost.launch(AppHost.launcherIntent());
        AppHost.settle();
        List<String> verses = AppHost.verses(activity);
        assertEquals(6, verses.size());
        assertEquals("1. No começo, Deus fez o céu e a terra.", verses.get(0));
        // the note in the verse's markup is dropped from the reading text
        assertTrue(verses.get(1), verses.get(1).endsWith("O Espírito de Deus pairava sobre as águas."));
        List<TextView> rows = rows(activity);
        // rows index 1 is verse 2, which has the stored colour; verse 1, with no colour, has no
        // background at all.
        assertEquals(Color.parseColor("#6dcff6"), background(rows.get(1)));
        assertNull(rows.get(0).getBackground());
        // the note mark follows its verse
        assertEquals(activity.getString(R.string.anotacoes_texto), rows.get(3).getText().toString());
        assertTrue(rows.get(2).getText().toString().startsWith("3."));
    }

    @Test
    public void nextAndPreviousCrossBookEnds() throws Exception {
        AppHost.options().edit().putString("livro", "01O").putInt("cap", 1).commit();
        YourAppMainActivity main = startMain();
        // fabvol goes back one chapter; from Genesis 1 it wraps round to the Bible's last chapter,
        // Revelation 22 ("66N").
        main.findViewById(R.id.fabvol).performClick();
        AppHost.settle();
        assertTrue(first(main), first(main).startsWith("1. O anjo me mostrou o rio da água da vida"));
        assertEquals("66N", AppHost.options().getString("livro", ""));
        assertEquals(22, AppHost.options().getInt("cap", 0));
        // fabava goes forward, so from the last chapter it wraps back to Genesis 1.
        main.findViewById(R.id.fabava).performClick();
        AppHost.settle();
        assertEquals("1. No começo, Deus fez o céu e a terra.", first(main));
        // within the Bible: Matthew 1 goes back to Malachi's last chapter, and forward again
        AppHost.options().edit().putString("livro", "40N").putInt("cap", 1).commit();
        main = startMain();
        main.findViewById(R.id.fabvol).performClick();
        AppHost.settle();
        assertEquals("39O", AppHost.options().getString("livro", ""));
        // From Matthew 1 back to Malachi 4, the last chapter in this data for book "39O".
        assertEquals(4, AppHost.options().getInt("cap", 0));
        assertTrue(first(main), first(main).startsWith("1. \"Chega o dia que queima como um forno\""));
        main.findViewById(R.id.fabava).performClick();
        AppHost.settle();
        assertEquals("40N", AppHost.options().getString("livro", ""));
        assertEquals(1, AppHost.options().getInt("cap", 0));
    }

    @Test
    public void pickingBookChapterAndVerseOpensTheReaderThere() throws Exception {
        // read_40N_2 marks Matthew 2 as read, so its row in the chapter list must carry the mark.
        AppHost.options().edit().putString("livro", "01O").putInt("cap", 1).putBoolean("read_40N_2", true).commit();
        YourAppMainActivity main = startMain();
        clickBookButton(main);
        RecyclerView books = page(main, 0);
        assertEquals(66, books.getAdapter().getItemCount());
        // Book rows are 0-based, so position 39 is the 40th book, Matthew.
        clickRow(books, 39);   // Mateus, canonical order
        RecyclerView chapters = page(main, 1);
        // Matthew has three chapters in this data.
        assertEquals(3, chapters.getAdapter().getItemCount());
        // the read chapter carries its mark
        assertEquals(View.VISIBLE, chapters.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image).getVisibility());
        assertEquals(View.GONE, chapters.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).getVisibility());
        // Chapter row 2 opens chapter 3, which has 17 verses.
        clickRow(chapters, 2);
        RecyclerView verses = page(main, 2);
        assertEquals(17, verses.getAdapter().getItemCount());
        // the chapter is loaded before the reader resumes, and the reader still goes down to the verse
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        clickRow(verses, 4);
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertEquals("40N", AppHost.options().getString("livro", ""));
        assertEquals(3, AppHost.options().getInt("cap", 0));
        // Verse row 4 is stored as verse 5, counting from 1.
        assertEquals(5, AppHost.options().getInt("ver", 0));
        assertTrue(first(main), first(main).startsWith("1. Naqueles dias, João Batista"));
        // A scroll offset above zero shows the reader went down to the verse instead of staying at
        // the chapter's top.
        assertTrue(reader(main).getView().findViewById(R.id.scrollView1).getScrollY() > 0);

        // the grid in alphabetical order: the labels follow the sorted names
        AppHost.options().edit().putBoolean("gridon", true).putInt("sort", 1).commit();
        main = startMain();
        clickBookButton(main);
        books = page(main, 0);
        // after the numbered books: Ageu, Amós, Apocalipse, Atos
        assertEquals("Ag", label(books, 17));
        assertEquals("Ap", label(books, 19));
        // Sorted position 19 is Apocalipse, which is stored as "66N"; its 22 chapters fill the
        // next page.
        clickRow(books, 19);
        assertEquals("66N", AppHost.options().getString("livro", ""));
        assertEquals(22, page(main, 1).getAdapter().getItemCount());
    }

    @Test
    public void selectedVersesTakeEachColourAndClearAgain() throws Exception {
        AppHost.options().edit().putString("livro", "01O").putInt("cap", 2).commit();
        YourAppMainActivity main = startMain();
        // The three arrays are matched by index: button, stored name and background colour.
        int[] buttons = {R.id.amarelo, R.id.azul, R.id.verde, R.id.vermelho, R.id.laranja, R.id.rosa, R.id.roxo};
        String[] names = {"amarelo", "azul", "verde", "vermelho", "laranja", "rosa", "roxo"};
        String[] colours = {"#fef566", "#6dcff6", "#add578", "#ee6a50", "#f8af61", "#f198c0", "#8592c8"};
        for (int c = 0; c < buttons.length; c++) {
            // Taps verses 1 and 3 of Genesis 2 (rows 0 and 2); while selected, a verse is drawn
            // LTGRAY and the colour bar is shown.
            select(main, 0, 2);
            assertEquals(View.VISIBLE, main.findViewById(R.id.hscrollcores).getVisibility());
            assertEquals(Color.LTGRAY, background(rows(main).get(2)));
            main.findViewById(buttons[c]).performClick();
            AppHost.settle();
            // Only the selected verses store the colour; verse 2, never tapped, gets no key.
            assertEquals(names[c], AppHost.options().getString("cores_0_2_1", ""));
            assertEquals(names[c], AppHost.options().getString("cores_0_2_3", ""));
            assertFalse(AppHost.options().contains("cores_0_2_2"));
            assertEquals(Color.parseColor(colours[c]), background(rows(main).get(2)));
            // Picking a colour ends the selection and hides the bar.
            assertEquals(View.INVISIBLE, main.findViewById(R.id.hscrollcores).getVisibility());
        }
        // the colour comes back when the chapter is read again, and a deselected verse keeps it
        main = startMain();
        // After the loop the last colour, "roxo", is the one left on verse 1.
        assertEquals(Color.parseColor("#8592c8"), background(rows(main).get(0)));
        // A second tap deselects the verse; it goes back to its stored colour, not to no
        // background.
        select(main, 0);
        select(main, 0);
        assertEquals(Color.parseColor("#8592c8"), background(rows(main).get(0)));
        select(main, 0);
        // Cancelling a selected verse's colour deletes its key and leaves the row without a
        // background.
        main.findViewById(R.id.cancelc).performClick();
        AppHost.settle();
        assertFalse(AppHost.options().contains("cores_0_2_1"));
        assertNull(rows(main).get(0).getBackground());
    }

    @Test
    public void bookmarkWithUndo() throws Exception {
        // Matthew ("40N") is stored under book index 39 in the bookmark key.
        AppHost.options().edit().putString("livro", "40N").putInt("cap", 2).commit();
        YourAppMainActivity main = startMain();
        // Row 1 is verse 2; the stored value is the book name, chapter and the verse's numbered
        // text.
        select(main, 1);
        shadowOf(main).clickMenuItem(R.id.imagebookmark);
        AppHost.settle();
        assertEquals("Mateus 2: 2. Eles perguntavam: \"Onde está o rei dos judeus que acaba de nascer? Vimos a sua estrela e viemos adorá-lo.\"",
                AppHost.options().getString("bookmark_39_2_2", ""));
        // The undo action is found by the support library's snackbar id.
        View undo = main.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals(main.getString(R.string.undo), ((TextView) undo).getText().toString());
        undo.performClick();
        AppHost.settle();
        assertFalse(AppHost.options().contains("bookmark_39_2_2"));
    }

    @Test
    public void noteIsAddedEditedAndDeleted() throws Exception {
        AppHost.options().edit().putString("livro", "01O").putInt("cap", 3).commit();
        YourAppMainActivity main = startMain();
        // Row 3 is verse 4 of Genesis 3; the note dialog opens with the reference in its field.
        select(main, 3);
        shadowOf(main).clickMenuItem(R.id.imageanotacoes);
        AppHost.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = (EditText) dialog.findViewById(R.id.txtanotacoes);
        assertEquals("Gênesis 3: 4", field.getText().toString());
        field.setText("A serpente mente");
        dialog.findViewById(R.id.btnsave).performClick();
        // The note is saved as soon as the button is clicked, before the next screen starts.
        assertEquals("A serpente mente", AppHost.options().getString("anotacoes_0_3_4", ""));
        // saving goes back to the main screen, which shows the note mark under its verse
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(YourAppMainActivity.class.getName(), back.getComponent().getClassName());
        // The intent is started by hand, because the shadow activity only records that it was
        // asked for.
        main = (YourAppMainActivity) AppHost.start(back);
        AppHost.settle();
        // rows index 4 is the mark, directly after verse 4 at index 3.
        TextView mark = rows(main).get(4);
        assertEquals(main.getString(R.string.anotacoes_texto), mark.getText().toString());
        // the mark opens the note: edit it
        mark.performClick();
        dialog = ShadowDialog.getLatestDialog();
        field = (EditText) dialog.findViewById(R.id.txtanotacoes);
        assertEquals("A serpente mente", field.getText().toString());
        field.setText("A serpente engana");
        dialog.findViewById(R.id.btnsave).performClick();
        AppHost.settle();
        assertEquals("A serpente engana", AppHost.options().getString("anotacoes_0_3_4", ""));
        // and delete it, after the confirmation
        mark = rows(main).get(4);
        assertEquals(main.getString(R.string.anotacoes_texto), mark.getText().toString());
        mark.performClick();
        // Delete asks first; the note stays until the positive button of the confirmation is
        // pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btndelete).performClick();
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertFalse(AppHost.options().contains("anotacoes_0_3_4"));
        // No row may still show the mark once the note is gone.
        for (TextView row : rows(main)) {
            assertFalse(main.getString(R.string.anotacoes_texto).equals(row.getText().toString()));
        }
    }

    @Test
    public void copyAndShareTheSelection() throws Exception {
        AppHost.options().edit().putString("livro", "01O").putInt("cap", 1).commit();
        YourAppMainActivity main = startMain();
        select(main, 2);
        shadowOf(main).clickMenuItem(R.id.imagecopiar);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copied text is the book and chapter, the numbered verse, then " - " and the app's name.
        String copied = "Gênesis 1: 3. Deus disse: \"Que haja luz.\" E a luz apareceu. - " + main.getString(R.string.app_name);
        assertEquals(copied, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // as text, through the chooser
        Intent chooser = shareOption(main, 2, 3);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(copied, text.getStringExtra(Intent.EXTRA_TEXT));
        // on Facebook, through the SDK's share dialog (a device grants the internet permission at install)
        shadowOf(AppHost.app()).grantPermissions(android.Manifest.permission.INTERNET);
        Intent facebook = shareOption(main, 2, 0);
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        // The shared link takes the version, book code, chapter and verse as path parts.
        assertEquals("http://share.example/app/portuguese/01O/1/3",
                facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("link"));
        // as a link
        Intent link = shareOption(main, 2, 1);
        assertEquals("com.whatsapp", link.getPackage());
        assertEquals("Gênesis 1: 3. Deus disse: \"Que haja luz.\" E a luz apareceu.\n http://scripture-share.example/app/portuguese/01O/1/3",
                link.getStringExtra(Intent.EXTRA_TEXT));
        // as an image: the screen draws the verse, saves the picture and shares the file
        Intent image = shareOption(main, 2, 2);
        assertEquals("com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity", image.getComponent().getClassName());
        Activity share = AppHost.start(image);
        AppHost.settle();
        assertTrue(AppHost.texts(share.findViewById(R.id.shareImage)).toString(),
                AppHost.texts(share.findViewById(R.id.shareImage)).get(0).contains("Deus disse: \"Que haja luz.\" E a luz apareceu."));
        // The button writes toshare.png into the external cache and shares it through a content
        // Uri inside a chooser.
        share.findViewById(R.id.fab).performClick();
        Intent shared = shadowOf(share).getNextStartedActivity();
        Intent stream = shared.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", stream.getType());
        android.net.Uri uri = stream.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        java.io.File file = new java.io.File(share.getExternalCacheDir(), "toshare.png");
        android.graphics.Bitmap picture = android.graphics.BitmapFactory.decodeFile(file.getPath());
        assertNotNull(picture);
        assertTrue(picture.getWidth() > 0 && picture.getHeight() > 0);
    }

    @Test
    public void markingTheChapterReadCountsItAndShowsTheCheck() throws Exception {
        // Matthew 1 is already read, so marking chapter 2 makes the count for the book 2.
        AppHost.options().edit().putString("livro", "40N").putInt("cap", 2).putBoolean("read_40N_1", true).commit();
        YourAppMainActivity main = startMain();
        Button lido = button(main, main.getString(R.string.progress_lido));
        lido.performClick();
        assertTrue(AppHost.options().getBoolean("read_40N_2", false));
        assertEquals(2, AppHost.options().getInt("readtotal_40N", 0));
        // The same button now offers to mark the chapter unread.
        assertEquals(main.getString(R.string.progress_naolido), lido.getText().toString());
        // Marking read starts a screen whose text names the chapter.
        Intent check = shadowOf(main).getNextStartedActivity();
        Activity shown = AppHost.start(check);
        assertEquals("Mateus 2", ((TextView) shown.findViewById(R.id.frase)).getText().toString());
        // the book list shows the count and share
        main = startMain();
        clickBookButton(main);
        RecyclerView books = page(main, 0);
        // Row 39 (Matthew) is scrolled to and laid out first, so its view holder exists.
        books.scrollToPosition(39);
        layout(books);
        List<String> row = AppHost.texts(books.findViewHolderForAdapterPosition(39).itemView);
        // 2 of 28 chapters read is 2 / 28 ≈ 7.1%, shown as "7%".
        assertTrue(row.toString(), row.contains("2/28") && row.contains("7%"));
        // marking it unread again counts down, and no check is shown
        AppHost.options().edit().putString("livro", "40N").putInt("cap", 2).commit();
        main = startMain();
        button(main, main.getString(R.string.progress_naolido)).performClick();
        assertFalse(AppHost.options().getBoolean("read_40N_2", true));
        assertEquals(1, AppHost.options().getInt("readtotal_40N", 0));
        // Marking unread counts back down to 1 and starts no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void fontScreenChangesTheReadersText() throws Exception {
        // the spacing between verses is the settings screen's ("espac"); the font screen keeps it
        AppHost.options().edit().putString("livro", "01O").putInt("cap", 1).putInt("espac", 20).commit();
        YourAppMainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.changeFont);
        Activity font = AppHost.start(shadowOf(main).getNextStartedActivity());
        font.findViewById(R.id.buttonSerif).performClick();
        ((SeekBar) font.findViewById(R.id.seekBarFonte)).setProgress(26);
        font.findViewById(R.id.buttonOk).performClick();
        Intent next = shadowOf(font).getNextStartedActivity();
        assertEquals(YourAppMainActivity.class.getName(), next.getComponent().getClassName());
        main = (YourAppMainActivity) AppHost.start(next);
        AppHost.settle();
        TextView verse = rows(main).get(0);
        // Dividing by scaledDensity gives back the sp value.
        assertEquals(26f, verse.getTextSize() / main.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        assertEquals(Typeface.SERIF, verse.getTypeface());
        assertEquals(20, verse.getPaddingBottom());
    }

    @Test
    public void introductionOfTheBookOpensItsPassages() throws Exception {
        AppHost.options().edit().putString("livro", "39O").putInt("cap", 1).commit();
        YourAppMainActivity main = startMain();
        // Opens the picker on its chapter page, where each book's introduction button is shown.
        main.findViewById(R.id.bible_mode_cap).performClick();
        AppHost.settle();
        page(main, 1);
        View intro = null;
        // The last visible button with that id is kept; if none is found, intro stays null and the
        // click throws.
        for (View view : AppHost.all(main.findViewById(R.id.viewpager))) {
            if (view.getId() == R.id.btnintrolivro && view.getVisibility() == View.VISIBLE) {
                intro = view;
            }
        }
        intro.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The introduction screen receives the book code as the "livro" extra.
        assertEquals("39O", opened.getStringExtra("livro"));
        Activity activity = AppHost.start(opened);
        assertEquals("Malaquias", activity.getTitle().toString());
        assertEquals("Malaquias", ((TextView) activity.findViewById(R.id.subautor)).getText().toString());
        assertEquals("Ml 3:1", ((TextView) activity.findViewById(R.id.subpchave)).getText().toString());
        // a passage link opens the reader there
        TextView links = (TextView) ((ViewGroup) activity.findViewById(R.id.linearpontos)).getChildAt(
                ((ViewGroup) activity.findViewById(R.id.linearpontos)).getChildCount() - 1);
        android.text.Spanned text = (android.text.Spanned) links.getText();
        android.text.style.ClickableSpan[] spans = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
        assertEquals(3, spans.length);
        // The second span sets chapter 3 and starts the main screen.
        spans[1].onClick(links);
        assertEquals(3, AppHost.options().getInt("cap", 0));
        main = (YourAppMainActivity) AppHost.start(shadowOf(activity).getNextStartedActivity());
        AppHost.settle();
        assertTrue(first(main), first(main).contains("eu envio o meu mensageiro"));
        // a book the data has no introduction for still opens
        Activity exodus = AppHost.start(new Intent(AppHost.app(), com.pelnevio.bibleoffline_pt_ra.bibleoffline.introducao.IntroducaoGeralActivity.class).putExtra("livro", "02O"));
        assertEquals("Êxodo", exodus.getTitle().toString());
    }

    @Test
    public void pushExtrasOpenTheVerseAndBackWalksTheReadersHistory() throws Exception {
        AppHost.options().edit().putString("livro", "40N").putInt("cap", 1).commit();
        // The push extras are strings; the chapter and verse are stored as ints.
        Intent push = AppHost.launcherIntent().putExtra("livrow", "01O").putExtra("capw", "2").putExtra("verw", "3");
        YourAppMainActivity main = (YourAppMainActivity) AppHost.launch(push);
        AppHost.settle();
        assertEquals("01O", AppHost.options().getString("livro", ""));
        assertEquals(2, AppHost.options().getInt("cap", 0));
        assertEquals(3, AppHost.options().getInt("ver", 0));
        assertTrue(first(main), first(main).startsWith("1. Assim ficaram prontos o céu e a terra"));
        // One chapter forward, so the history holds Matthew 1, then Genesis 2, before the current
        // Genesis 3.
        main.findViewById(R.id.fabava).performClick();
        AppHost.settle();
        assertEquals(3, AppHost.options().getInt("cap", 0));
        // Back rewinds to the chapter read before, then to the one before that
        back(main);
        assertEquals("01O", AppHost.options().getString("livro", ""));
        assertEquals(2, AppHost.options().getInt("cap", 0));
        assertTrue(first(main), first(main).startsWith("1. Assim ficaram prontos o céu e a terra"));
        back(main);
        assertEquals("40N", AppHost.options().getString("livro", ""));
        assertEquals(1, AppHost.options().getInt("cap", 0));
        assertTrue(first(main), first(main).startsWith("1. Lista dos antepassados de Jesus Cristo"));

        // a push naming a screen opens it over the reader
        main = (YourAppMainActivity) AppHost.launch(AppHost.launcherIntent().putExtra("classw", "bookmark"));
        AppHost.settle();
        assertEquals("BookmarkFragment", reader(main).getClass().getSimpleName());
        // a dynamic link to the subscription page opens it, though the link brings no extras
        main = startMain(new Intent(AppHost.app(), YourAppMainActivity.class)
                .setData(android.net.Uri.parse("https://bible.page.link/?link=https://links.example/land")));
        Intent opened = shadowOf(main).getNextStartedActivity();
        // Other started screens are drained until the subscription screen turns up, or the queue
        // runs out, which fails the next assert.
        while (opened != null && !opened.getComponent().getClassName().endsWith("SubApostolicaActivity")) {
            opened = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(opened);
    }

    @Test
    public void correctionOfOneVerseReachesTheCorrectionsHost() throws Exception {
        CorrectionsHost host = new CorrectionsHost();
        // The local host answers for the corrections hostname, and the tunnel on port 443 carries
        // the app's HTTPS calls to it.
        LocalHosts.start();
        LocalHosts.serve("www.corrections.example", host);
        HttpsTunnel.start("www.corrections.example");
        HttpsTunnel.listen(443);
        AppHost.options().edit().putString("livro", "01O").putInt("cap", 1).commit();
        YourAppMainActivity main = startMain();
        // more than one verse: the reader asks for one
        select(main, 1, 2);
        shadowOf(main).clickMenuItem(R.id.imagereport);
        AppHost.settle();
        assertTrue(AppHost.texts(main.getWindow().getDecorView()).contains(main.getString(R.string.correcaomais)));
        select(main, 2);
        shadowOf(main).clickMenuItem(R.id.imagereport);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog names Genesis 1, verse 3, and prefills that verse's text without its number.
        assertEquals("Gênesis: 1.3", ((TextView) dialog.findViewById(R.id.versiculo)).getText().toString());
        EditText text = (EditText) dialog.findViewById(R.id.txtanotacoes);
        assertEquals("Deus disse: \"Que haja luz.\" E a luz apareceu.", text.getText().toString());
        // The new text holds quotes and an ampersand, and it has to arrive at the host unchanged.
        text.setText("Deus disse: \"Haja luz\" & a luz já apareceu.");
        dialog.findViewById(R.id.btnsave).performClick();
        AppHost.settle();
        assertTrue(AppHost.texts(main.getWindow().getDecorView()).contains(main.getString(R.string.correcaosend)));
        assertFalse(dialog.isShowing());
        // host.next returns the correction the host received, split into version, book, chapter,
        // verse and text.
        CorrectionsHost.Correction sent = host.next();
        assertEquals("portuguese 01O 1 3", sent.version + " " + sent.book + " " + sent.chapter + " " + sent.verse);
        assertEquals("Deus disse: \"Haja luz\" & a luz já apareceu.", sent.text);
    }

    // ---- helpers -------------------------------------------------------------------------

    private static YourAppMainActivity startMain() throws Exception {
        // Starts the main activity with no extras or data.
        return startMain(new Intent(AppHost.app(), YourAppMainActivity.class));
    }

    private static YourAppMainActivity startMain(Intent intent) throws Exception {
        // Binds the app's services before the activity starts, so its bind calls find them.
        AppHost.bindServices();
        Activity activity = AppHost.start(intent);
        AppHost.settle();
        return (YourAppMainActivity) activity;
    }

    /** Presses and releases the Back key, as the device sends it to the focused window. */
    private static void back(Activity activity) throws Exception {
        // The key is sent as both a down and an up event, so a handler on either one runs.
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        AppHost.settle();
    }

    /**
     * The first verse's text as AppHost.verses reports it.
     */
    private static String first(Activity activity) {
        return AppHost.verses(activity).get(0);
    }

    /** The rows of the reader's text column (verses, note marks, headings). */
    private static List<TextView> rows(Activity activity) {
        // Taken from the reader fragment's own view, so views of other fragments in the activity
        // are not included.
        List<TextView> rows = new ArrayList<>();
        ViewGroup column = (ViewGroup) reader(activity).getView().findViewById(R.id.linearLayout1);
        for (int i = 0; i < column.getChildCount(); i++) {
            if (column.getChildAt(i) instanceof TextView) {
                rows.add((TextView) column.getChildAt(i));
            }
        }
        return rows;
    }

    /**
     * The fragment that is in the main container at the moment, whichever screen that is.
     */
    private static Fragment reader(Activity activity) {
        return ((YourAppMainActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * 0 stands for no background or one that is not a plain colour.
     */
    private static int background(View view) {
        Drawable drawable = view.getBackground();
        return drawable instanceof ColorDrawable ? ((ColorDrawable) drawable).getColor() : 0;
    }

    /**
     * Opens the picker on its books page.
     */
    private static void clickBookButton(YourAppMainActivity main) throws Exception {
        main.findViewById(R.id.bible_mode_livro).performClick();
        AppHost.settle();
    }

    /** The picker's page (0 books, 1 chapters, 2 verses), after the pager went there. */
    private static RecyclerView page(YourAppMainActivity main, int position) throws Exception {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager);
        // Fails if the pager is not on the page asked for, rather than returning a page that was
        // kept alive offscreen.
        assertEquals(position, pager.getCurrentItem());
        // Measures and lays the pager out at a fixed size, so its pages are attached before they
        // are searched.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        // Pages kept by the pager are children in no fixed order, so each one is matched by its
        // position, not by its child index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            RecyclerView list = (RecyclerView) page.findViewById(R.id.myList);
            // A page whose list has no adapter yet is skipped.
            if (list.getAdapter() != null && pageOf(pager, page) == position) {
                layout(list);
                return list;
            }
        }
        throw new AssertionError("no page " + position);
    }

    /** The adapter position the pager gave the page (ViewPager.LayoutParams keeps it). */
    private static int pageOf(android.support.v4.view.ViewPager pager, View page) throws Exception {
        // The field is private in ViewPager.LayoutParams, so reflection is the only way to read
        // it.
        java.lang.reflect.Field field = android.support.v4.view.ViewPager.LayoutParams.class.getDeclaredField("position");
        field.setAccessible(true);
        return field.getInt(page.getLayoutParams());
    }

    /**
     * RecyclerView creates and binds view holders only after measure and layout; the same size as
     * the pager is used.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /**
     * Scrolls first, so that the row exists once laid out; a missing holder fails with the
     * position.
     */
    private static void clickRow(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        View target = holder.itemView;
        View text = target.findViewById(R.id.text);
        // When the row itself has no click listener, the click goes to its inner text view
        // instead.
        if (!target.hasOnClickListeners() && text != null) {
            target = text;
        }
        target.performClick();
        AppHost.settle();
    }

    /**
     * The row's first text, or "" when it shows none.
     */
    private static String label(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        List<String> texts = AppHost.texts(holder.itemView);
        return texts.isEmpty() ? "" : texts.get(0);
    }

    /** Taps the verses (0-based rows of the chapter's verses). */
    private static void select(Activity activity, int... verses) {
        // Only rows whose text starts with a number and a dot count, so marks and headings do not
        // shift the indices.
        List<TextView> shown = new ArrayList<>();
        for (TextView row : rows(activity)) {
            if (row.getText().toString().matches("(?s)\\d+\\..*")) {
                shown.add(row);
            }
        }
        // Each tap toggles its verse, so tapping the same index twice leaves it unselected.
        for (int verse : verses) {
            shown.get(verse).performClick();
        }
    }

    /** Shares the selected verse with the share dialog's option; the intent it starts. */
    private static Intent shareOption(YourAppMainActivity main, int verse, int option) throws Exception {
        // Selects the verse, opens the share menu and clicks the option's row in the dialog's
        // list.
        select(main, verse);
        shadowOf(main).clickMenuItem(R.id.imageshare);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.ListView list = dialog.getListView();
        // performItemClick needs a row view, so one is built from the adapter for the option's
        // position.
        list.performItemClick(list.getAdapter().getView(option, null, list), option, option);
        AppHost.settle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull("option " + option, started);
        return started;
    }

    /**
     * Searches every view in the window for a Button whose text is exactly this one, and fails if
     * there is none.
     */
    private static Button button(Activity activity, String text) {
        for (View view : AppHost.all(activity.getWindow().getDecorView())) {
            if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
                return (Button) view;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
