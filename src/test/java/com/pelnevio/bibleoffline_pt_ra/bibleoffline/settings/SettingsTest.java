/*
 * Robolectric tests that drive the settings screens through the app's own UI, under the pt-rBR
 * qualifiers, and then check both the stored options and what the next screen shows. Each test
 * starts the main activity with startMain, reaches settings through the drawer with openSettings,
 * and gets the general preference fragment with preferences. The click, pick and pressRight
 * helpers act on list rows or dialog rows, and every action is followed by AppHost.settle().
 * Robolectric only records started activities, so each test pops the recorded intent and launches
 * it itself with AppHost.start. Firebase topic subscriptions are shared static state, so tearDown
 * clears them after every test.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.support.design.widget.NavigationView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.pelnevio.bibleoffline_pt_ra.android.firebase.MyFirebaseMessagingService;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.VersionsFragment;
import com.pelnevio.bibleoffline_pt_ra.AppHost;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Every test resolves resources as on a Brazilian Portuguese device, so the asserted summary text
 * "Verde" and the version name are the ones expected under that locale.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class SettingsTest {

    @After
    public void tearDown() {
        // Unsubscribes every topic listed by getSubscribedTopics, so a subscription made in one
        // test cannot satisfy the contains("PTplano") assertions of the next.
        for (String topic : FirebaseMessaging.getSubscribedTopics()) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
    }

    @Test
    public void settingsFromTheDrawerStoreWhatTheReaderReads() throws Exception {
        YourAppMainActivity main = startMain();
        Activity settings = openSettings(main);
        PreferenceFragment screen = preferences(settings);

        // Moves each seek bar one step to the right; the assertions below expect that single step
        // to store fonte as 20 and espac as 1.
        pressRight(screen, "NEW_fonte");
        pressRight(screen, "NEW_espac");
        // The click opens a list dialog, and pick(3) chooses its fourth row, which is stored as
        // fonte_tipo 3.
        click(screen, "NEW_fonte_tipo");
        pick(3);
        // The defaults passed to getFloat and getInt differ from the expected values, so a key
        // that was never written fails the assertion instead of passing by accident.
        assertEquals(20f, AppHost.options().getFloat("fonte", 0), 0f);
        assertEquals(1, AppHost.options().getInt("espac", 0));
        assertEquals(3, AppHost.options().getInt("fonte_tipo", 0));

        // Up goes back to the reader, which shows the verses in that size, face and spacing
        settings.onMenuItemSelected(0, new RoboMenuItem(android.R.id.home));
        // Pops the intent that Up recorded and checks that it targets the main activity before
        // launching it as the reader.
        Intent up = shadowOf(settings).getNextStartedActivity();
        assertEquals(YourAppMainActivity.class.getName(), up.getComponent().getClassName());
        Activity reader = AppHost.start(up);
        AppHost.settle();
        TextView verse = verseViews(reader).get(0);
        // getTextSize is in pixels, so the stored 20 sp is scaled by scaledDensity; for example,
        // at a scaledDensity of 2.0 the verse must measure 40 px.
        assertEquals(20f * reader.getResources().getDisplayMetrics().scaledDensity, verse.getTextSize(), 0.01f);
        assertEquals(android.graphics.Typeface.SERIF, verse.getTypeface());
        // A spacing value of 1 appears on the verse as a bottom padding of 1 px.
        assertEquals(1, verse.getPaddingBottom());
    }

    @Test
    public void topicSwitchesSubscribeAndUnsubscribe() throws Exception {
        PreferenceFragment screen = preferences(openSettings(startMain()));
        // the reader's first start turned the plan reminders on; the switch shows it
        assertTrue(((TwoStatePreference) screen.findPreference("NEW_pushplanoF")).isChecked());
        // The first click turns the switch off, which must drop the PTplano topic and store
        // pushplanoF as 0; the default of 1 makes a missing write fail.
        click(screen, "NEW_pushplanoF");
        assertFalse(FirebaseMessaging.getSubscribedTopics().contains("PTplano"));
        assertEquals(0, AppHost.options().getInt("pushplanoF", 1));
        // The second click turns it back on, which must add only the PT topic and not the EN one.
        click(screen, "NEW_pushplanoF");
        assertTrue(FirebaseMessaging.getSubscribedTopics().contains("PTplano"));
        assertFalse(FirebaseMessaging.getSubscribedTopics().contains("ENplano"));
        assertEquals(1, AppHost.options().getInt("pushplanoF", 0));
    }

    @Test
    public void themeModeRestartsTheSettingsInIt() throws Exception {
        Activity settings = openSettings(startMain());
        // Toggling the mode switch stores modo as 1 and makes the settings activity start itself
        // again, and the new instance must carry the theme for mode 1.
        click(preferences(settings), "NEW_modo");
        assertEquals(1, AppHost.options().getInt("modo", 0));
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());
        Activity night = AppHost.start(restart);
        // callGetThemeResId reads the theme the restarted activity set on itself, and this is
        // compared with the id ResourceHelper gives for mode 1.
        assertEquals(ResourceHelper.getThemeId(1, true), (int) shadowOf(night).callGetThemeResId());

        // the colour list: "Verde" (11) is kept as the mode and the mode to come back to
        click(preferences(night), "NEW_modo2");
        ListView colours = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Clicks the row view itself, so the choice goes through that view's own click handling
        // rather than through the list's OnItemClickListener that pick uses.
        colours.getAdapter().getView(11, null, colours).performClick();
        AppHost.settle();
        assertEquals(11, AppHost.options().getInt("modo", 0));
        assertEquals(11, AppHost.options().getInt("modo2", 0));
        // The colour choice also restarts the activity, so the recorded intent is launched to
        // check its theme, summary and switch.
        Activity green = AppHost.start(shadowOf(night).getNextStartedActivity());
        assertEquals(ResourceHelper.getThemeId(11, true), (int) shadowOf(green).callGetThemeResId());
        assertEquals("Verde", preferences(green).findPreference("NEW_modo2").getSummary().toString());
        // With modo at 11, the mode switch must read as off.
        assertFalse(((TwoStatePreference) preferences(green).findPreference("NEW_modo")).isChecked());
    }

    @Test
    public void pushOpensTheOlderSettingsAndItsVersionChooser() throws Exception {
        // Builds the data bundle that RemoteMessage wraps: the sender topic, the gcm.notification
        // title and body, and classw set to "settings", the screen the tap should reach.
        Bundle message = new Bundle();
        message.putString("from", "/topics/PTnews");
        message.putString("gcm.notification.title", "Bíblia");
        message.putString("gcm.notification.body", "Veja as novas opções");
        message.putString("classw", "settings");
        // The service is built through Robolectric so it has a context; onMessageReceived is then
        // expected to post a notification, and the first posted one is read back.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(message));
        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // getSavedIntent returns the intent that the notification's PendingIntent wraps, so
        // starting it stands in for tapping the notification.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();

        AppHost.bindServices();
        AppCompatActivity reader = (AppCompatActivity) AppHost.start(tapped);
        AppHost.settle();
        // Runs committed fragment transactions now, so the container holds the fragment the intent
        // asked for.
        reader.getSupportFragmentManager().executePendingTransactions();
        Fragment shown = reader.getSupportFragmentManager().findFragmentById(R.id.container);
        // The message is the fragment's own description, so a failure shows which fragment was
        // shown instead.
        assertTrue(String.valueOf(shown), shown instanceof SettingsFragment);

        // Tapping button2 on the settings fragment must replace it with the versions chooser,
        // which lists "Almeida Revista e Atualizada".
        shown.getView().findViewById(R.id.button2).performClick();
        AppHost.settle();
        reader.getSupportFragmentManager().executePendingTransactions();
        Fragment chooser = reader.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(String.valueOf(chooser), chooser instanceof VersionsFragment);
        assertTrue(AppHost.texts(chooser.getView()).contains("Almeida Revista e Atualizada"));
    }

    private static YourAppMainActivity startMain() throws Exception {
        AppHost.bindServices();
        Activity activity = AppHost.start(new Intent(AppHost.app(), YourAppMainActivity.class));
        AppHost.settle();
        return (YourAppMainActivity) activity;
    }

    /**
     * Picks the settings item by calling onNavigationItemSelected directly, without opening the
     * drawer, and checks that the recorded intent targets SettingsActivity before starting it.
     */
    private static Activity openSettings(YourAppMainActivity main) throws Exception {
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.settings_menu));
        AppHost.settle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        Activity settings = AppHost.start(intent);
        AppHost.settle();
        return settings;
    }

    /**
     * Scans the activity's framework fragments, where the last GeneralPreferenceFragment found
     * wins, and fails the test if none is shown.
     */
    private static PreferenceFragment preferences(Activity settings) {
        PreferenceFragment fragment = null;
        for (android.app.Fragment f : settings.getFragmentManager().getFragments()) {
            if (f instanceof SettingsActivity.GeneralPreferenceFragment) fragment = (PreferenceFragment) f;
        }
        assertNotNull("general preferences shown", fragment);
        return fragment;
    }

    /** The row of the preference in the settings list, as the list shows it. */
    private static int position(PreferenceFragment screen, String key) {
        ListView list = (ListView) screen.getView().findViewById(android.R.id.list);
        Preference preference = screen.findPreference(key);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) return i;
        }
        throw new AssertionError("no row for " + key);
    }

    private static void click(PreferenceFragment screen, String key) throws Exception {
        ListView list = (ListView) screen.getView().findViewById(android.R.id.list);
        int i = position(screen, key);
        // Builds a fresh row view and passes its position and id to performItemClick, the same
        // path a tap on the list takes to reach the preference.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        AppHost.settle();
    }

    /** Chooses the item of the list dialog the last click opened. */
    private static void pick(int item) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(item, null, list), item, list.getAdapter().getItemId(item));
        AppHost.settle();
    }

    /** One step right on the preference's seek bar, as the keyboard or D-pad moves it. */
    private static void pressRight(PreferenceFragment screen, String key) throws Exception {
        ListView list = (ListView) screen.getView().findViewById(android.R.id.list);
        // The row view is built fresh from the adapter, and the key is sent straight to its seek
        // bar, so no view needs focus.
        View row = list.getAdapter().getView(position(screen, key), null, list);
        SeekBar bar = (SeekBar) row.findViewById(R.id.seekbar_preference);
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        AppHost.settle();
    }

    /**
     * Walks every view under the decor view and keeps the shown TextViews whose trimmed text
     * starts with digits and a dot: "1. No princípio" is kept and "Gênesis" is not. The (?s) flag
     * lets the dot match line breaks, so verses that span several lines still match.
     */
    private static List<TextView> verseViews(Activity activity) {
        List<TextView> views = new ArrayList<>();
        for (View view : AppHost.all(activity.getWindow().getDecorView())) {
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().trim().matches("(?s)\\d+\\..*")) {
                views.add((TextView) view);
            }
        }
        return views;
    }
}
