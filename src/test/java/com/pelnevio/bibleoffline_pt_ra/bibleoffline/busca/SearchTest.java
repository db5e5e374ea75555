package com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.support.design.widget.NavigationView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;

import com.pelnevio.bibleoffline_pt_ra.AppHost;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hosts.LocalHosts;
import hosts.SearchHost;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class SearchTest {

    /**
     * Host name that each test binds its own handler to through LocalHosts.serve, and the prefix
     * of the recorded request strings that are checked.
     */
    private static final String HOST = "search-service.example";

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test's serve(...) call has a running LocalHosts to
        // register with.
        LocalHosts.start();
    }

    @Test
    public void drawerSearchFindsAWordOnTheHostInTheChosenOrderAndOpensTheVerse() throws Exception {
        LocalHosts.serve(HOST, new SearchHost("portuguese", new File("src/main/assets/bible_pt_ra.jpg"),
                ResourceHelper.getBookNames("portuguese", AppHost.app())));
        YourAppMainActivity main = startMain();
        // Selects the drawer's search item as a tap would; main then only records the intent for
        // the form, which the next line starts by hand.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.search_menu));
        Activity form = AppHost.start(shadowOf(main).getNextStartedActivity());
        ((AutoCompleteTextView) form.findViewById(R.id.busca_texto)).setText("Luz");
        ((Switch) form.findViewById(R.id.busca_switch_ordem)).setChecked(true);
        // With the order switch on, rows come sorted by book name, which is why Apocalipse comes
        // first below.
        Activity results = AppHost.start(submit(form));

        // A to Z by book name: Apocalipse before Gênesis
        assertEquals(Arrays.asList(
                "Apocalipse 22.5 - Ali não haverá mais noite, nem precisarão de lâmpada ou de sol, porque o Senhor Deus será a sua luz. E eles reinarão para sempre.",
                "Gênesis 1.3 - Deus disse: \"Que haja luz.\" E a luz apareceu.",
                "Gênesis 1.4 - Deus viu que a luz era boa e separou a luz da escuridão.",
                "Gênesis 1.5 - Deus chamou a luz de dia e a escuridão de noite. Veio a tarde e veio a manhã, e esse foi o primeiro dia."),
                rows(results));
        // The recorded request must carry the typed text unchanged, the version "portuguese" and
        // orderAZ=1 from the switch.
        assertTrue(LocalHosts.requests().contains(HOST + "/ws/busca_api.php?s=Luz&tipo=&trad=portuguese&fixed=1&orderAZ=1"));

        // the tapped result opens the reader at its chapter and verse
        ListView list = (ListView) results.findViewById(R.id.list);
        // Row 0 is Apocalipse 22.5, so the reader should be positioned at verse 5 of that chapter.
        shadowOf(list).performItemClick(0);
        Intent reader = shadowOf(results).getNextStartedActivity();
        assertEquals(YourAppMainActivity.class.getName(), reader.getComponent().getClassName());
        // The chosen verse is handed over through the stored option "ver" rather than only in the
        // intent.
        assertEquals(5, AppHost.options().getInt("ver", 0));
        Activity opened = AppHost.start(reader);
        AppHost.settle();
        // The reader lists the whole chapter from verse 1, so its first row is that chapter's
        // first verse, not the tapped one.
        assertTrue(AppHost.verses(opened).get(0).startsWith("1. O anjo me mostrou o rio da água da vida"));

        // the query comes back as a suggestion while typing in a new form, and a picked suggestion searches
        Activity again = AppHost.start(new Intent(AppHost.app(), NewBuscaActivity.class));
        AutoCompleteTextView field = (AutoCompleteTextView) again.findViewById(R.id.busca_texto);
        // "lu" is a prefix of the earlier query "Luz", so the form should offer exactly that one
        // saved query.
        field.setText("lu");
        AppHost.settle();
        // Settling first lets the suggestion filter finish before the adapter count is read.
        assertEquals(1, field.getAdapter().getCount());
        CursorAdapter suggestions = (CursorAdapter) field.getAdapter();
        // Fills the field with the suggestion's text the way picking it would, because the
        // listener below is called by hand.
        field.setText(suggestions.convertToString((Cursor) suggestions.getItem(0)));
        // The listener gets null views and position 0, so this test expects it to search from the
        // field's text alone.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals(BuscaResultActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // The picked suggestion becomes the stored search text "textpesq" and starts the results
        // screen.
        assertEquals("Luz", AppHost.options().getString("textpesq", ""));
    }

    @Test
    public void theHostSearchesOneTestamentOrOneBookAndPartsOfWords() throws Exception {
        LocalHosts.serve(HOST, new SearchHost("portuguese", new File("src/main/assets/bible_pt_ra.jpg"),
                ResourceHelper.getBookNames("portuguese", AppHost.app())));
        // Scope index 2 expects only the Apocalipse verse and index 1 only the Gênesis verses,
        // with the host's default order.
        assertEquals(Arrays.asList("Apocalipse 22.5"), references(search("luz", 2, null, false)));
        assertEquals(Arrays.asList("Gênesis 1.3", "Gênesis 1.4", "Gênesis 1.5"), references(search("luz", 1, null, false)));
        // "agua" without accent, only in Mateus; parts of words
        assertEquals(Arrays.asList("Mateus 3.16"), references(search("agua", 3, "40N", false)));
        // With partial words on, the stem "escurid" matches "escuridão" and returns three Gênesis
        // verses.
        assertEquals(Arrays.asList("Gênesis 1.2", "Gênesis 1.4", "Gênesis 1.5"), references(search("escurid", 0, null, true)));
    }

    @Test
    public void withTheHostFailingTheSearchRunsOnTheLocalBible() throws Exception {
        // Every request to HOST gets an HTTP 500, so the results must come from the app's own
        // search.
        LocalHosts.serve(HOST, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                LocalHosts.send(exchange, 500, "text/plain", "down".getBytes("UTF-8"));
            }
        });
        // whole words, Bible order; accents and case ignored
        assertEquals(Arrays.asList("Gênesis 1.3", "Gênesis 1.4", "Gênesis 1.5", "Apocalipse 22.5"), references(search("LUZ", 0, null, false)));
        assertEquals(Arrays.asList("Apocalipse 22.5"), references(search("luz", 2, null, false)));
        assertEquals(Arrays.asList("Mateus 3.16"), references(search("agua", 3, "40N", false)));
        assertEquals(Arrays.asList("Gênesis 1.2", "Gênesis 1.4", "Gênesis 1.5"), references(search("escurid", 0, null, true)));
        // With partial words off, "escurid" is no whole word, so the list holds only the
        // empty-result message; rows() is used because that row has no " - " for references() to
        // cut at.
        assertEquals(Arrays.asList("Nenhum resultado encontrado."), rows(search("escurid", 0, null, false)));
    }

    /**
     * Services are bound before the activity starts, and settling afterwards lets its start-up
     * work finish before the drawer is used.
     */
    private static YourAppMainActivity startMain() throws Exception {
        AppHost.bindServices();
        Activity activity = AppHost.start(new Intent(AppHost.app(), YourAppMainActivity.class));
        AppHost.settle();
        return (YourAppMainActivity) activity;
    }

    /** Fills the search form and returns the results screen after its search ran. */
    private static Activity search(String text, int scope, String book, boolean partial) throws Exception {
        Activity form = AppHost.start(new Intent(AppHost.app(), NewBuscaActivity.class));
        ((AutoCompleteTextView) form.findViewById(R.id.busca_texto)).setText(text);
        // Maps the scope argument 0 to 3 onto the form's four radio buttons in this order; any
        // other value throws ArrayIndexOutOfBoundsException.
        int[] scopes = {R.id.busca_todos, R.id.busca_at, R.id.busca_nt, R.id.busca_livro};
        ((RadioButton) form.findViewById(scopes[scope])).setChecked(true);
        // The spinner is only touched when a book code is given; otherwise it keeps its default.
        if (book != null) {
            ((Spinner) form.findViewById(R.id.busca_spinner_livro)).setSelection(ResourceHelper.getBookIndex(book));
        }
        ((Switch) form.findViewById(R.id.busca_switch_incompletos)).setChecked(partial);
        return AppHost.start(submit(form));
    }

    /**
     * Clicking the button only records the started intent; the assertion makes every caller fail
     * at once if the form starts anything but the results screen.
     */
    private static Intent submit(Activity form) throws Exception {
        form.findViewById(R.id.busca_botao).performClick();
        Intent started = shadowOf(form).getNextStartedActivity();
        assertEquals(BuscaResultActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** The result rows once the search has finished. */
    private static List<String> rows(Activity results) throws Exception {
        ListView list = (ListView) results.findViewById(R.id.list);
        // The list has no adapter until the search finishes, so this settles up to 60 times while
        // it is missing; if it is still missing afterwards, the count below throws
        // NullPointerException.
        for (int i = 0; i < 60 && list.getAdapter() == null; i++) {
            AppHost.settle();
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    private static List<String> references(Activity results) throws Exception {
        List<String> refs = new ArrayList<>();
        for (String row : rows(results)) {
            // Keeps the "Book chapter.verse" part before " - "; a row without that separator gives
            // index -1 and makes substring throw.
            refs.add(row.substring(0, row.indexOf(" - ")));
        }
        return refs;
    }
}
