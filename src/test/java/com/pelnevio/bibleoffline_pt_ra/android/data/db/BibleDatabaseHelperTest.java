/*
 * Checks on a Portuguese device that ensureDatabase leaves a bible table that can be queried by
 * book and chapter, and that it records the chosen version in the Options preferences.
 */
package com.pelnevio.bibleoffline_pt_ra.android.data.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BibleDatabaseHelperTest {

    /** A Portuguese device gets the shipped bible_pt_ra.jpg, and a chapter reads back in verse order. */
    @Test
    @Config(qualifiers = "pt-rBR")
    public void copiesTheShippedBibleAndReadsAChapter() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BibleDatabaseHelper helper = new BibleDatabaseHelper(context);
        helper.ensureDatabase();
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"},
                "livro = ? and capitulo = ?", new String[]{"01O", "1"}, null, null, "versiculo");
        // verse counts the rows, and each row must carry the next number. With 1, 2, 4, the third
        // row compares 3 with 4 and fails.
        int verse = 0;
        while (cursor.moveToNext()) {
            assertEquals(++verse, cursor.getInt(2));
        }
        cursor.close();
        helper.close();
        // At least five rows must come back, so an empty chapter cannot pass the loop without
        // checking anything.
        assertEquals(true, verse >= 5);
        // The empty default makes a missing versaob fail instead of throwing.
        assertEquals("portuguese", context.getSharedPreferences("Options", Context.MODE_PRIVATE)
                .getString("versaob", ""));
    }
}
