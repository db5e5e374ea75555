/*
 * Checks importing a user's SQLite Bible file, from the versions screen through the file explorer,
 * and what becomes of a good or a bad file. writeBible() makes the test files in the Bible(Book,
 * Chapter, Verse, Scripture) shape, importChosen() confirms the import dialog and waits for its
 * progress dialog to close, and countVerses() opens the compressed copy the import leaves behind.
 * A good file becomes the stored version "versaob" and the reader's text. A refused file gives the
 * import_erro dialog, no copy and no change to the stored version or the text.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.AppHost;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class ImportTest {

    @Before
    public void setUp() {
        // the device's shared storage is there, as on a phone
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void versionsScreenImportsABibleFileThatBecomesTheVersionTheReaderShows() throws Exception {
        AppHost.bindServices();
        // The file is placed in a subfolder so the test also covers browsing into a folder.
        File folder = new File(AppHost.app().getExternalFilesDir(null), "biblias");
        folder.mkdirs();
        // 7000 rows give the importer a full-size file; the refusal test uses 6999.
        writeBible(new File(folder, "nova.db"), 7000);

        // drawer -> versions -> import; the storage permission is asked for, then granted
        YourAppMainActivity main = (YourAppMainActivity) AppHost.start(new Intent(AppHost.app(), YourAppMainActivity.class));
        AppHost.settle();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.versoes_menu));
        Intent versions = shadowOf(main).getNextStartedActivity();
        assertEquals(LangNewActivity.class.getName(), versions.getComponent().getClassName());
        Activity lang = AppHost.start(versions);
        AppHost.settle();
        // The import control sits in the action view of the options menu item, so it is clicked
        // there rather than through the menu item.
        MenuItemCompat.getActionView(shadowOf(lang).getOptionsMenu().findItem(R.id.import_menu)).findViewById(R.id.import_mode).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(lang).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        // Takes the permission request's own intent off the queue, so the next started activity
        // read is the explorer.
        shadowOf(lang).getNextStartedActivity(); // the system's permission request
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Granting happens in two steps, the shadow application's permission and the activity's
        // callback, as the system would report it.
        lang.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AppHost.settle();
        Intent explore = shadowOf(lang).getNextStartedActivity();
        assertEquals(FileExploreActivity.class.getName(), explore.getComponent().getClassName());

        // browse into the folder and pick the file
        Activity explorer = AppHost.start(explore);
        AppHost.settle();
        ListView list = (ListView) explorer.findViewById(android.R.id.list);
        // Clicking the "biblias/" row enters that folder, after which the list holds a header row,
        // the parent link and the file, so the file is at index 2.
        shadowOf(list).performItemClick(rows(list).indexOf("biblias/"));
        assertEquals(Arrays.asList("/sdcard", "../", "nova.db"), rows(list));
        shadowOf(list).performItemClick(2);
        importChosen();

        // The imported file becomes the stored version under its own name with the "sqlite_"
        // prefix.
        assertEquals("sqlite_nova.db", AppHost.options().getString("versaob", ""));
        // The import keeps a gzip-compressed copy under the package's versions folder; counting
        // its rows shows the whole file was copied.
        File copy = new File(AppHost.app().getExternalFilesDir(null), AppHost.app().getPackageName() + "/versions/sqlite_nova.db.jpg");
        assertEquals(7000, countVerses(copy));
        // the reader now shows the imported text
        List<String> shown = AppHost.verses(explorer);
        // writeBible's first row, i = 0, is book 1, chapter 1, verse 1, so its text is "Texto
        // importado 1 1:1".
        assertEquals("1. Texto importado 1 1:1", shown.get(0).trim());
        // A new reader shows the same text, so the choice is kept in storage and not only on the
        // open screen.
        Activity reader = AppHost.start(new Intent(AppHost.app(), YourAppMainActivity.class));
        AppHost.settle();
        assertEquals("1. Texto importado 1 1:1", AppHost.verses(reader).get(0).trim());
    }

    @Test
    public void aFileThatFailsTheCheckIsRefusedAndTheVersionStays() throws Exception {
        AppHost.bindServices();
        File files = AppHost.app().getExternalFilesDir(null);
        // 6999 rows, one fewer than the file the first test accepts, must be refused.
        writeBible(new File(files, "curta.db"), 6999);
        Files.write(new File(files, "notas.txt").toPath(), "isto não é um banco".getBytes("UTF-8"));
        // A valid SQLite file whose only table is unrelated, so the check has to look for the
        // Bible table.
        SQLiteDatabase other = SQLiteDatabase.openOrCreateDatabase(new File(files, "outra.db"), null);
        other.execSQL("CREATE TABLE livros (nome TEXT)");
        other.close();
        AppHost.options().edit().putString("versaob", "portuguese").commit();
        // The explorer is started directly, and the test expects it to list the three files by
        // name at its start.
        Activity explorer = AppHost.start(new Intent(AppHost.app(), FileExploreActivity.class));
        AppHost.settle();
        ListView list = (ListView) explorer.findViewById(android.R.id.list);
        for (String name : new String[]{"curta.db", "notas.txt", "outra.db"}) {
            shadowOf(list).performItemClick(rows(list).indexOf(name));
            importChosen();
            AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
            // The file name is the assertion message, so a failure says which of the three files
            // was not refused.
            assertEquals(name, AppHost.app().getString(R.string.import_erro),
                    ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
            refusal.dismiss();
            assertEquals(name, "portuguese", AppHost.options().getString("versaob", ""));
        }
        // Passes when the versions folder is absent or empty, so no refused file leaves a copy
        // behind.
        assertFalse(new File(files, AppHost.app().getPackageName() + "/versions").exists()
                && new File(files, AppHost.app().getPackageName() + "/versions").list().length > 0);
        // the reader's text is untouched
        Activity reader = AppHost.start(new Intent(AppHost.app(), YourAppMainActivity.class));
        AppHost.settle();
        assertTrue(AppHost.verses(reader).get(0).startsWith("1. No começo, Deus fez o céu e a terra."));
    }

    @Test
    public void aBibleFileWithABookNameForANumberIsRefusedAndTheTextStays() throws Exception {
        AppHost.bindServices();
        File files = AppHost.app().getExternalFilesDir(null);
        File named = new File(files, "nomes.db");
        writeBible(named, 7000);
        // the last verse names its book instead of numbering it
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(named, null);
        // Rows get rowids 1 to 7000 in insert order, so rowid 7000 is the last verse; writing a
        // book name there makes the file fail only on its final row.
        db.execSQL("UPDATE Bible SET Book = 'Gênesis' WHERE rowid = 7000");
        db.close();
        AppHost.options().edit().putString("versaob", "portuguese").commit();
        Activity explorer = AppHost.start(new Intent(AppHost.app(), FileExploreActivity.class));
        AppHost.settle();
        ListView list = (ListView) explorer.findViewById(android.R.id.list);
        shadowOf(list).performItemClick(rows(list).indexOf("nomes.db"));
        importChosen();

        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(AppHost.app().getString(R.string.import_erro),
                ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        refusal.dismiss();
        assertEquals("portuguese", AppHost.options().getString("versaob", ""));
        // the verses read before the bad row do not replace the reader's text
        Activity reader = AppHost.start(new Intent(AppHost.app(), YourAppMainActivity.class));
        AppHost.settle();
        // Even with 6999 good rows read first, the reader keeps the version it had.
        assertTrue(AppHost.verses(reader).get(0).startsWith("1. No começo, Deus fez o céu e a terra."));
    }

    /** Confirms the import dialog and waits for the import to end. */
    private static void importChosen() throws Exception {
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing the positive button starts the import; the dialog is taken as the latest one
        // shown.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // the import's progress dialog closes when it ends
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing(); i++) {
            AppHost.settle();
        }
        AppHost.settle();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    /** A SQLite Bible as the importer reads it: table Bible(Book 1-based, Chapter, Verse, Scripture). */
    private static void writeBible(File file, int verses) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE Bible (Book INTEGER, Chapter INTEGER, Verse INTEGER, Scripture TEXT)");
        db.beginTransaction();
        for (int i = 0; i < verses; i++) {
            // Each book gets 107 rows in chapters of 20 verses; for example i = 106 is book 1,
            // chapter 6, verse 7, and i = 107 starts book 2 at 1:1, so 7000 rows end in book 66.
            int book = 1 + i / 107;
            int chapter = 1 + (i % 107) / 20;
            int verse = 1 + (i % 107) % 20;
            db.execSQL("INSERT INTO Bible VALUES (?,?,?,?)",
                    new Object[]{book, chapter, verse, "Texto importado " + book + " " + chapter + ":" + verse});
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Unzips the copy into a temporary file, because SQLite can only open the uncompressed
     * database.
     */
    private static int countVerses(File gzipped) throws Exception {
        File plain = File.createTempFile("imported", ".db");
        try (InputStream in = new GZIPInputStream(new FileInputStream(gzipped)); FileOutputStream out = new FileOutputStream(plain)) {
            byte[] buf = new byte[8192];
            // in.read returns -1 at the end of the stream, which ends the copy; the 8192-byte
            // buffer never gives a zero-length read.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(plain.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Table names in SQLite ignore case, so "bible" finds the Bible table that writeBible
        // made.
        android.database.Cursor c = db.rawQuery("SELECT count(*) FROM bible", null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        db.close();
        return count;
    }
}
