/*
 * Opens web links and the app's own scheme as Android would deliver them and checks where the
 * reader ends up. open() finds the activity whose filter takes the link and launches it, then the
 * stored options "livro", "cap" and "ver" and the shown verses are read. The event test first
 * writes an event to the Firebase database and expects the link to lead on to the event screen
 * with its id. The database is cleared before and after each test so stored events do not carry
 * over.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.pelnevio.bibleoffline_pt_ra.AppHost;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas.ShowEventActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class LinksTest {

    @Before
    @After
    public void clearDatabase() {
        // Removing the root removes every node, including the "eventos" data one test writes.
        FirebaseDatabase.getInstance().getReference().removeValue();
    }

    @Test
    public void theAppsLinkOpensTheReaderAtItsVerse() throws Exception {
        // The path carries the version, book code, chapter and verse, which the next assertions
        // read back from the stored options.
        Activity reader = open("http://links.example/app/portuguese/40N/2/3");
        assertEquals(YourAppMainActivity.class, reader.getClass());
        assertEquals("40N", AppHost.options().getString("livro", null));
        assertEquals(2, AppHost.options().getInt("cap", 0));
        assertEquals(3, AppHost.options().getInt("ver", 0));
        String first = AppHost.verses(reader).get(0);
        assertTrue(first, first.startsWith("1. "));
        // Chapter 2 of book "40N" is expected to show 11 verses in this text.
        assertTrue(AppHost.verses(reader).toString(), AppHost.verses(reader).size() == 11);
        // the link's flag keeps the start-up prompts away once, then is cleared
        assertEquals(false, AppHost.options().getBoolean("deep_link", true));
    }

    @Test
    public void aSharedChapterLinkOpensTheReaderAtThatChapter() throws Exception {
        // A shared short link names its book by abbreviation; "Ap" is expected to give book code
        // "66N" and chapter 21.
        Activity reader = open("http://share-host.example/biblia/Ap/21");
        assertEquals("66N", AppHost.options().getString("livro", null));
        assertEquals(21, AppHost.options().getInt("cap", 0));
        String first = AppHost.verses(reader).get(0);
        assertTrue(first, first.startsWith("1. "));
        assertEquals(6, AppHost.verses(reader).size());
    }

    @Test
    public void theAppSchemeOpensTheReaderAtThatChapter() throws Exception {
        // "Gn" in the app's own scheme is expected to become book code "01O"; only the stored
        // position is checked here.
        open("bibliajfa://biblia/Gn/3");
        assertEquals("01O", AppHost.options().getString("livro", null));
        assertEquals(3, AppHost.options().getInt("cap", 0));
    }

    @Test
    public void anEventLinkOpensTheEvent() throws Exception {
        Map<String, Object> event = new HashMap<>();
        event.put("nome", "Culto de jovens");
        event.put("desc", "Louvor e palavra");
        event.put("endereco", "Rua A, 10");
        event.put("place_name", "Igreja Central");
        event.put("dataini", 1767225600000L);
        event.put("datafim", 1767232800000L);
        // The event is stored under "eventos/ev42", the same id the link passes in its id
        // parameter.
        FirebaseDatabase.getInstance().getReference().child("eventos").child("ev42").setValue(event);
        // Resolved without the BROWSABLE category that open() adds, and started rather than
        // launched, so the first activity is read before it moves on.
        Intent link = AppHost.resolve(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://share.example/app/eventos.php?versao=portuguese&nome=Culto&id=ev42&url=x")));
        AppHost.bindServices();
        Activity main = AppHost.start(link);
        // The first activity only forwards the link, so the event screen is expected as its next
        // started activity with the id as extra "id".
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowEventActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ev42", next.getStringExtra("id"));
        Activity shown = AppHost.start(next);
        AppHost.settle();
        // The description comes from the stored event, so it shows the event was loaded by id from
        // the database.
        assertEquals("Louvor e palavra", ((TextView) shown.findViewById(R.id.desc)).getText().toString());
    }

    /** Android's part: the activity whose filter takes the link, launched with it. */
    private static Activity open(String uri) throws Exception {
        // The BROWSABLE category is added so that only filters that accept links from a browser
        // match.
        Intent link = AppHost.resolve(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE));
        Activity activity = AppHost.launch(link);
        AppHost.settle();
        return activity;
    }
}
