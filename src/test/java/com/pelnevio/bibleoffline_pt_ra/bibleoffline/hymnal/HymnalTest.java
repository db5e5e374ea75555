/*
 * Drives the reader's hymnal screens end to end under Robolectric. Each test starts the main
 * activity, opens a hymnal through the drawer's chooser dialog, clicks rows and the floating
 * buttons, and reads back the hymn text gathered from the shown fragment's views. The helpers keep
 * no state of their own. They always look up the fragment in the support fragment manager's
 * container, and they call AppHost.settle after each click so posted work and fragment
 * transactions finish before the next assertion. Sharing is checked by resolving the share target
 * to a messenger activity registered in the shadow package manager.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.hymnal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.pelnevio.bibleoffline_pt_ra.AppHost;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * The pt-rBR qualifier makes the resources resolve to their Brazilian Portuguese values, the
 * language of the titles and verse texts compared below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class HymnalTest {

    @Test
    public void eachHymnalOfTheDrawerListsItsHymnsThatOpenStepAndShare() throws Exception {
        ComponentName messenger = addMessenger();
        YourAppMainActivity main = startMain();
        // titles[h] holds three titles of hymnal h in list order. firstLines[h][0] is how the
        // second title's hymn begins, and firstLines[h][1] is how the hymn reached from it with
        // the forward button begins.
        String[][] titles = {{"Louvor da manhã", "Rocha firme", "Noite no campo"},
                {"Caminho estreito", "Fonte de vida", "Até logo"},
                {"Terra prometida", "Vitória na fé", "Mãos que guiam"}};
        String[][] firstLines = {{"1. Sobre a rocha firme", "1. Dorme o campo"},
                {"1. Vem beber da fonte", "1. Vamos agora em paz"},
                {"1. Quando a luta for mais forte", "1. Mãos que guiam"}};
        // The three hymnals are drawer chooser rows 0, 1 and 2; row 3 is the search form. The last
        // pass leaves hymnal 2's second hymn shown for the share that follows.
        for (int hymnal = 0; hymnal < 3; hymnal++) {
            chooseInDrawer(main, hymnal);
            View list = shownFragment(main).getView();
            for (String title : titles[hymnal]) {
                assertTrue(title, AppHost.texts(list).contains(title));
            }
            // Index 1 opens the second title, e.g. "Rocha firme" in the first hymnal, whose text
            // must start with firstLines[0][0].
            click(list, titles[hymnal][1]);
            String second = hymn(main);
            assertTrue(second, second.startsWith(firstLines[hymnal][0]));
            // fabava steps forward. In every one of the three hymnals the stored "hinoid" option
            // is then expected to read 3.
            shownFragment(main).getView().findViewById(R.id.fabava).performClick();
            AppHost.settle();
            assertEquals(3, AppHost.options().getInt("hinoid", 0));
            assertTrue(hymn(main).startsWith(firstLines[hymnal][1]));
            // fabvol steps back and must give exactly the text captured before stepping forward,
            // not just the same first line.
            shownFragment(main).getView().findViewById(R.id.fabvol).performClick();
            AppHost.settle();
            assertEquals(second, hymn(main));
        }

        // share the shown hymn (Terra prometida's hymnal, hymn 2) as text
        shownFragment(main).onOptionsItemSelected(new RoboMenuItem(R.id.hinario_share));
        // Choosing share opens a target dialog. Row 0 is taken, and the started intent must name
        // the messenger from addMessenger.
        AlertDialog targets = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(targets.getListView()).performItemClick(0);
        Intent shared = shadowOf(main).getNextStartedActivity();
        assertEquals(messenger, shared.getComponent());
        // The shared text begins with the whole hymn text as hymn() joins it. It ends with the
        // hcc_menu label, " - " and the app name.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith(hymn(main)));
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith(AppHost.app().getString(R.string.hcc_menu) + " - "
                + AppHost.app().getString(R.string.app_name)));
    }

    @Test
    public void theToolbarSharesTheHymnShownAfterNextBackAndTheDrawer() throws Exception {
        // The messenger is registered first because shared() always picks row 0 of the share
        // target dialog.
        addMessenger();
        YourAppMainActivity main = startMain();
        chooseInDrawer(main, 0);
        click(shownFragment(main).getView(), "Rocha firme");
        String second = hymn(main);
        shownFragment(main).getView().findViewById(R.id.fabava).performClick();
        AppHost.settle();
        // After the forward button the toolbar share carries the next hymn. After back it carries
        // the second hymn again, so the share follows whatever hymn is shown, not the one first
        // opened.
        assertTrue(shared(main).startsWith("1. Dorme o campo"));
        main.onBackPressed();
        AppHost.settle();
        assertEquals(second, hymn(main));
        assertTrue(shared(main).startsWith(second));

        // a hymn of another hymnal opened from the drawer over it
        chooseInDrawer(main, 1);
        // Here the drawer is used again while a hymn is open, and the share must then carry the
        // hymn of the newly chosen hymnal.
        click(shownFragment(main).getView(), "Fonte de vida");
        assertTrue(shared(main).startsWith("1. Vem beber da fonte"));
    }

    @Test
    public void hymnSearchFindsWordsInTheChosenHymnalAndOpensTheHymn() throws Exception {
        YourAppMainActivity main = startMain();
        // a Bible search left its own text behind
        AppHost.options().edit().putString("textpesq", "luz").commit();
        // Drawer row 3 is the search form. The textpesq option written just before must come
        // through the hymn search unchanged, as checked after the results arrive.
        chooseInDrawer(main, 3);
        View form = shownFragment(main).getView();
        ((RadioButton) form.findViewById(R.id.option2)).performClick();
        // With option2 chosen, "Vem beber" is expected to match only "Fonte de vida".
        type(form, "Vem beber");
        form.findViewById(R.id.botaopesquisa).performClick();
        // results() waits for the list adapter, so the count is read only once the search has
        // filled it.
        ListView results = results(main);
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("Fonte de vida", results.getAdapter().getItem(0));
        assertEquals("luz", AppHost.options().getString("textpesq", ""));
        // Clicking the single row opens that hymn, whose text must begin with the searched words.
        shadowOf(results).performItemClick(0);
        AppHost.settle();
        assertTrue(hymn(main).startsWith("1. Vem beber da fonte da vida"));

        // words at the very start of a hymn's text are found too; none found gives one row that says so
        shownFragment(main).onOptionsItemSelected(new RoboMenuItem(R.id.hinario_pesquisa));
        AppHost.settle();
        form = shownFragment(main).getView();
        ((RadioButton) form.findViewById(R.id.option1)).performClick();
        // With option1, a phrase that includes the "1. " verse number at the very start of a
        // hymn's text still finds "Rocha firme" as the first row.
        type(form, "1. Sobre a rocha");
        form.findViewById(R.id.botaopesquisa).performClick();
        assertEquals("Rocha firme", results(main).getAdapter().getItem(0));
        main.getSupportFragmentManager().popBackStackImmediate(); // back to the form
        form = shownFragment(main).getView();
        // The radio choice is not clicked again, so the form that the back stack returns to is
        // searched as it stands.
        type(form, "jerusalém");
        form.findViewById(R.id.botaopesquisa).performClick();
        ListView none = results(main);
        // Exactly one row is required, so an empty list fails just as a list of matches would.
        assertEquals(1, none.getAdapter().getCount());
        assertEquals(AppHost.app().getString(R.string.resultado_hino), none.getAdapter().getItem(0));
    }

    /** A messaging app that takes shared text. */
    private static ComponentName addMessenger() throws Exception {
        ComponentName messenger = new ComponentName("org.example.mensagens", "org.example.mensagens.Enviar");
        // The activity is added to the shadow package manager, and then given a SEND filter for
        // text/plain with the default category, so text shares resolve to it.
        shadowOf(AppHost.app().getPackageManager()).addActivityIfNotPresent(messenger);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(AppHost.app().getPackageManager()).addIntentFilterForActivity(messenger, send);
        return messenger;
    }

    /** The toolbar's share, sent to the messenger: the text sent (the toolbar holds one share). */
    private static String shared(YourAppMainActivity main) {
        // The toolbar menu is scanned by id, and exactly one share item is required, so a share
        // item added twice as fragments change fails here.
        Menu toolbar = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        int shares = 0;
        for (int i = 0; i < toolbar.size(); i++) {
            shares += toolbar.getItem(i).getItemId() == R.id.hinario_share ? 1 : 0;
        }
        assertEquals(1, shares);
        // performIdentifierAction runs the item as a tap would. The latest dialog is then the
        // target list, and row 0 is the messenger.
        toolbar.performIdentifierAction(R.id.hinario_share, 0);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        // getNextStartedActivity takes the intent off the queue, so each call returns the share
        // from this tap only.
        return shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Taps the search field and types. */
    private static void type(View form, String text) {
        EditText field = (EditText) form.findViewById(R.id.textpesquisa);
        field.requestFocus();
        field.setText(text);
    }

    private static YourAppMainActivity startMain() throws Exception {
        // Services are bound before the activity starts. settle afterwards lets work posted during
        // startup finish before the first assertion.
        AppHost.bindServices();
        Activity activity = AppHost.start(new Intent(AppHost.app(), YourAppMainActivity.class));
        AppHost.settle();
        return (YourAppMainActivity) activity;
    }

    /** Drawer -> hymnals, then the dialog's item (0 cc, 1 nc, 2 hcc, 3 search). */
    private static void chooseInDrawer(YourAppMainActivity main, int item) throws Exception {
        // The drawer item is sent straight to onNavigationItemSelected. The latest dialog must
        // then be the hymnal chooser, and item picks its row as the javadoc lists.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.hinarios_menu));
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(chooser);
        shadowOf(chooser.getListView()).performItemClick(item);
        AppHost.settle();
    }

    private static Fragment shownFragment(YourAppMainActivity main) {
        // Pending transactions run first, so a fragment swapped in by the last click is the one
        // found in the container.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The text of the hymn shown. */
    private static String hymn(YourAppMainActivity main) {
        // Every text in linearLayout1 is joined with no separator, so the startsWith checks test
        // the first verse and the equals checks test the whole hymn.
        ViewGroup text = (ViewGroup) shownFragment(main).getView().findViewById(R.id.linearLayout1);
        StringBuilder all = new StringBuilder();
        for (String line : AppHost.texts(text)) {
            all.append(line);
        }
        return all.toString();
    }

    private static ListView results(YourAppMainActivity main) throws Exception {
        AppHost.settle();
        HymnResultsFragment shown = (HymnResultsFragment) shownFragment(main);
        // The adapter can be set after the fragment is shown, so up to 20 more settles run while
        // it is null. After that the list is returned even if it is still empty.
        for (int i = 0; i < 20 && shown.getListAdapter() == null; i++) {
            AppHost.settle();
        }
        return shown.getListView();
    }

    /** Clicks the row that shows the text. */
    private static void click(View root, String text) throws Exception {
        // AppHost.shownText finds the view showing the text. The loop climbs its parents to the
        // first one with a click listener, the row, so the text must sit inside a clickable row.
        View row = AppHost.shownText(root, text);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        AppHost.settle();
    }
}
