/*
 * Checks the reading-progress screen against chapters marked read through the reader's own keys: a
 * read_<book>_<chapter> flag for each chapter and a readtotal_<book> count. Rows show each section
 * and book with a percentage and a read/total count, and the header shows the overall figure.
 * Resetting everything clears the keys and restarts the screen, while completing one book marks
 * all of its chapters. One method carries both @Before and @After, so preferences are cleared
 * around each test.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.AppHost;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class ProgressTest {

    // rows: the 12 sections (progresso_secoes), then the 66 books in canonical order
    private static final int GENESIS = 12;
    /**
     * Mateus is the 40th book, so its row comes after the 12 section rows and the 39 books before
     * it.
     */
    private static final int MATTHEW = 12 + 39;
    private static final int GOSPELS = 7;

    @Before
    @After
    public void clearOptions() {
        AppHost.options().edit().clear().commit();
    }

    @Test
    public void readPercentagePerBookPerSectionAndInAll() throws Exception {
        readChapters("01O", 25);
        readChapters("40N", 28);
        Activity progress = openProgress();
        assertEquals("4%", text(progress, R.id.procentagem_text));
        assertEquals("53/1189 capítulos lidos", text(progress, R.id.lidos_text));
        RecyclerView list = (RecyclerView) progress.findViewById(R.id.myList);
        assertRow(list, GENESIS, "Gênesis", "50%", "25/50");
        assertRow(list, MATTHEW, "Mateus", "100%", "28/28");
        assertRow(list, GOSPELS, "Evangelhos", "31%", "28/89");
    }

    @Test
    public void resetAllAndABooksOwnResetOrComplete() throws Exception {
        readChapters("01O", 25);
        Activity progress = openProgress();
        shadowOf(progress).clickMenuItem(R.id.item_progress_reset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the reset removes every read key. The screen then starts a new
        // ProgressActivity instead of refreshing itself.
        AppHost.idle();
        assertFalse(AppHost.options().contains("readtotal_01O"));
        assertFalse(AppHost.options().contains("read_01O_1"));
        Intent again = shadowOf(progress).getNextStartedActivity();
        assertEquals(ProgressActivity.class.getName(), again.getComponent().getClassName());

        progress = AppHost.start(again);
        AppHost.settle();
        assertEquals("0%", text(progress, R.id.procentagem_text));
        RecyclerView list = (RecyclerView) progress.findViewById(R.id.myList);
        // Tapping the Genesis row opens that book's dialog.
        row(list, GENESIS).performClick();
        // the book's dialog: "complete" marks every chapter of the book read
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        // Completing Genesis stores a count of 50 and a flag for every chapter through 50.
        assertEquals(50, AppHost.options().getInt("readtotal_01O", 0));
        assertTrue(AppHost.options().getBoolean("read_01O_50", false));
        // Completing a book also restarts the screen, and the new instance shows Genesis at 50/50.
        progress = AppHost.start(shadowOf(progress).getNextStartedActivity());
        AppHost.settle();
        assertRow((RecyclerView) progress.findViewById(R.id.myList), GENESIS, "Gênesis", "100%", "50/50");
    }

    /** What the reader's read button writes for each chapter it marks. */
    private static void readChapters(String book, int chapters) {
        // All flags from 1 to chapters and the count go in one commit. A count of 0 writes only
        // readtotal as 0.
        android.content.SharedPreferences.Editor editor = AppHost.options().edit();
        for (int i = 1; i <= chapters; i++) {
            editor.putBoolean("read_" + book + "_" + i, true);
        }
        editor.putInt("readtotal_" + book, chapters).commit();
    }

    private static Activity openProgress() throws Exception {
        Activity progress = AppHost.start(new Intent(AppHost.app(), ProgressActivity.class));
        AppHost.settle();
        return progress;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // Measuring up to 100000 px high binds every section and book row, far enough down to
        // reach Mateus at row 51.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Each expected string has to match one of the row's texts exactly, not just a part of it.
     */
    private static void assertRow(RecyclerView list, int position, String title, String percent, String count) {
        List<String> texts = AppHost.texts(row(list, position));
        assertTrue(texts.toString(), texts.contains(title));
        assertTrue(texts.toString(), texts.contains(percent));
        assertTrue(texts.toString(), texts.contains(count));
    }
}
