/*
 * Drives the reading-plan screens end to end under Robolectric and checks each outcome through the
 * preferences that AppHost.options() exposes. Each test starts a screen and taps a view or menu
 * item. It then takes the intent the shadow activity recorded, starts it through AppHost and
 * settles the looper before reading any views. Preferences are cleared before and after every
 * test, so plan start dates, day checks and read marks never carry from one test to the next. The
 * helpers at the end lay out RecyclerViews so their rows exist, find buttons and verses by their
 * text, and list the scheduled alarms.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.AppHost;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The pt-BR qualifier loads the Portuguese resources, so every title, verse and percentage
 * asserted below is the Portuguese text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class PlansTest {

    /**
     * Every test begins with empty preferences and with the content provider and bound services
     * the app creates when it launches.
     */
    @Before
    public void startLikeTheHost() {
        AppHost.options().edit().clear().commit();
        // the facebook-core library's manifest adds this provider, which the host creates at start
        org.robolectric.Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class);
        AppHost.bindServices();
    }

    @After
    public void clearOptions() {
        AppHost.options().edit().clear().commit();
    }

    /**
     * Category card 1 fills recCategoriasSel with the two "Devocionais" plans while recTodos still
     * lists all four. Position 1 of recTodos is "Conhecendo Jesus", so its start date and its
     * reminder are what get checked.
     */
    @Test
    public void browseByCategoryReadInfoAndStartWithReminder() throws Exception {
        Activity plans = openPlansFromDrawer();
        RecyclerView categories = (RecyclerView) plans.findViewById(R.id.recCategorias);
        click(categories, 1);
        assertEquals("Devocionais", ((TextView) plans.findViewById(R.id.section_label3)).getText().toString());
        assertEquals(titles("Gênesis: o princípio", "Profecias"),
                titles((RecyclerView) plans.findViewById(R.id.recCategoriasSel)));
        assertEquals(titles("Bíblia toda", "Conhecendo Jesus", "Gênesis: o princípio", "Profecias"),
                titles((RecyclerView) plans.findViewById(R.id.recTodos)));

        // Position 1 is "Conhecendo Jesus" in the order asserted just above, so the description
        // and the conhecendojesus_date key both belong to this plan.
        Activity plan = openCard(plans, (RecyclerView) plans.findViewById(R.id.recTodos), 1);
        assertEquals(ReflexaoTextoActivityAnimation.class, plan.getClass());
        assertTrue(AppHost.texts(plan.getWindow().getDecorView()).contains("Os primeiros capítulos de Mateus em 3 dias"));
        // Opening a plan stores its start date as a long; the default of 0 fails the check when no
        // date was written.
        assertTrue("started", AppHost.options().getLong("conhecendojesus_date", 0) > 0);

        // the plan's info page
        shadowOf(plan).clickMenuItem(R.id.infoplan);
        // The menu item only records an intent, so the test starts the info screen itself.
        Intent info = shadowOf(plan).getNextStartedActivity();
        Activity infoPage = AppHost.start(info);
        AppHost.settle();
        String infoText = ((TextView) infoPage.findViewById(R.id.infoplantext)).getText().toString();
        assertTrue(infoText, infoText.startsWith("Três dias com os primeiros capítulos de Mateus"));

        // the daily reminder: one alarm a day for this plan
        shadowOf(plan).clickMenuItem(R.id.ativa_not);
        // ativa_not schedules exactly one repeating alarm with a one-day interval and stores
        // pushplanoF as 1.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.get(0).interval);
        assertEquals(1, AppHost.options().getInt("pushplanoF", 0));
    }

    /**
     * Checking the first reading of day 1 stores conhecendojesus_0_0, built from the plan code,
     * the day index and the reading index. The plan then appears under "my plans" at 33%, which is
     * one of its three days done.
     */
    @Test
    public void myPlansShowTheirPercentageAndEachDaysReadingsWithChecks() throws Exception {
        Activity plans = openPlans();
        Activity plan = openCard(plans, (RecyclerView) plans.findViewById(R.id.recTodos), 1);
        View day1 = dayList(plan, 0);
        assertEquals("Mateus 1", ((TextView) row((RecyclerView) day1, 0).findViewById(R.id.plan_item_title)).getText().toString());
        CheckBox check = (CheckBox) row((RecyclerView) day1, 0).findViewById(R.id.plan_item_check);
        assertFalse(check.isChecked());
        check.performClick();
        assertTrue(AppHost.options().getBoolean("conhecendojesus_0_0", false));

        // The plans screen is started again so that the "my plans" list is rebuilt from the
        // preference just written.
        plans = openPlans();
        RecyclerView mine = (RecyclerView) plans.findViewById(R.id.recMyPlanos);
        assertEquals(1, mine.getAdapter().getItemCount());
        View card = row(mine, 0);
        assertEquals("Conhecendo Jesus", ((TextView) card.findViewById(R.id.string_titulo)).getText().toString());
        assertEquals("33%", ((TextView) card.findViewById(R.id.string_descricao)).getText().toString());

        // Card 0 of recMyPlanos opens the same plan, where the day-1 check is restored and day
        // index 1 starts with Mateus 2.
        plan = openCard(plans, mine, 0);
        assertTrue(((CheckBox) row((RecyclerView) dayList(plan, 0), 0).findViewById(R.id.plan_item_check)).isChecked());
        assertEquals("Mateus 2", ((TextView) row((RecyclerView) dayList(plan, 1), 0).findViewById(R.id.plan_item_title)).getText().toString());
    }

    /**
     * Marking a reading as read writes the reader's keys for book 40N, chapter 1, along with the
     * plan's day key. The day has only that reading, so the screen finishes. Unmarking resets the
     * reader keys but keeps the screen open and starts nothing.
     */
    @Test
    public void readingADayMarksItReadAndUnmarkingUndoesOnlyTheMark() throws Exception {
        NewPlanoTexto reading = openReading("conhecendojesus");
        List<String> verses = AppHost.verses(reading);
        assertTrue(verses.get(0), verses.get(0).startsWith("1. Lista dos antepassados de Jesus Cristo"));

        readButton(reading, R.string.progress_lido).performClick();
        assertTrue(AppHost.options().getBoolean("read_40N_1", false));
        assertEquals(1, AppHost.options().getInt("readtotal_40N", 0));
        assertTrue("day done", AppHost.options().getBoolean("conhecendojesus_0_0", false));
        assertTrue("the day's only reading: back to the plan", reading.isFinishing());

        reading = openReading("conhecendojesus");
        readButton(reading, R.string.progress_naolido).performClick();
        // With a default of true, this passes only if the key is stored as false; a removed key
        // would fail it.
        assertFalse(AppHost.options().getBoolean("read_40N_1", true));
        // With a default of -1, the count has to be stored as 0 rather than removed.
        assertEquals(0, AppHost.options().getInt("readtotal_40N", -1));
        assertFalse("un-marking stays on the reading", reading.isFinishing());
        assertNull(shadowOf(reading).getNextStartedActivity());

        // a day of two readings: marking the first goes on to the second
        Activity plans = openPlans();
        // Position 3 of recTodos is "Profecias", and its day index 1 holds two readings, the first
        // being Malaquias 3.
        Activity plan = openCard(plans, (RecyclerView) plans.findViewById(R.id.recTodos), 3);
        View first = row((RecyclerView) dayList(plan, 1), 0);
        assertEquals("Malaquias 3", ((TextView) first.findViewById(R.id.plan_item_title)).getText().toString());
        first.findViewById(R.id.plan_item_title).performClick();
        reading = (NewPlanoTexto) AppHost.start(shadowOf(plan).getNextStartedActivity());
        AppHost.settle();
        readButton(reading, R.string.progress_lido).performClick();
        // The day-1, reading-0 check of this plan is stored under intro_profecias_1_0.
        assertTrue(AppHost.options().getBoolean("intro_profecias_1_0", false));
        // Marking the first of two readings starts the next reading, Malaquias 4, instead of
        // finishing the day.
        Activity second = AppHost.start(shadowOf(reading).getNextStartedActivity());
        AppHost.settle();
        String malachi4 = AppHost.verses(second).get(0);
        assertTrue(malachi4, malachi4.startsWith("1. \"Chega o dia que queima como um forno\""));
    }

    /**
     * Verse actions in a plan reading are stored under keys made of the ResourceHelper book index,
     * the chapter and the verse. For example, verse 2 of Mateus 1 is highlighted under "cores_" +
     * book + "_1_2". The main reader reads these same keys.
     */
    @Test
    public void highlightNoteBookmarkAndShareUseTheReadersKeys() throws Exception {
        NewPlanoTexto reading = openReading("conhecendojesus");
        int book = ResourceHelper.getBookIndex("40N");

        // Tapping a verse selects it, so the colour button or the menu item that follows acts on
        // that verse.
        verse(reading, "2.").performClick();
        reading.findViewById(R.id.amarelo).performClick();
        assertEquals("amarelo", AppHost.options().getString("cores_" + book + "_1_2", ""));

        verse(reading, "1.").performClick();
        shadowOf(reading).clickMenuItem(R.id.imagebookmark);
        String bookmark = AppHost.options().getString("bookmark_" + book + "_1_1", "");
        assertTrue(bookmark, bookmark.startsWith("Mateus 1: 1. Lista dos antepassados"));

        verse(reading, "1.").performClick();
        shadowOf(reading).clickMenuItem(R.id.imageshare);
        android.support.v7.app.AlertDialog share = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Position 3 of the share dialog leads to a chooser whose wrapped EXTRA_INTENT carries the
        // verse text.
        share.getListView().performItemClick(null, 3, 3);
        Intent chooser = shadowOf(reading).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Mateus 1: 1. Lista dos antepassados"));

        verse(reading, "18.").performClick();
        shadowOf(reading).clickMenuItem(R.id.imageanotacoes);
        android.support.v7.app.AlertDialog note = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) note.findViewById(R.id.txtanotacoes)).setText("Mateus 1:18 o nascimento");
        note.findViewById(R.id.btnsave).performClick();
        assertEquals("Mateus 1:18 o nascimento", AppHost.options().getString("anotacoes_" + book + "_1_18", ""));

        // the reader shows the highlight made in the plan
        AppHost.options().edit().putString("livro", "40N").putInt("cap", 1).commit();
        Activity reader = AppHost.launch(AppHost.launcherIntent());
        AppHost.settle();
        TextView second = verse(reader, "2.");
        // The expected colour is the reading activity's yellowColor field, so the reader has to
        // paint the highlight with exactly that value.
        assertEquals(reading.yellowColor, ((android.graphics.drawable.ColorDrawable) second.getBackground()).getColor());
    }

    /**
     * Plan position 2 is "Gênesis: o princípio". Its FAB opens DevPlanoTextoActivity, and fabava
     * stores dev_genesis_devotional_0 before starting the Genesis 1 reading. On return, day 1's
     * "Devocional 1" row shows as checked.
     */
    @Test
    public void devotionalDayIsCheckedThenItsReadingOpens() throws Exception {
        Activity plans = openPlans();
        Activity plan = openCard(plans, (RecyclerView) plans.findViewById(R.id.recTodos), 2);
        plan.findViewById(R.id.floatingActionButton).performClick();
        Activity devotional = AppHost.start(shadowOf(plan).getNextStartedActivity());
        assertEquals(DevPlanoTextoActivity.class, devotional.getClass());
        String text = ((TextView) devotional.findViewById(R.id.devocional)).getText().toString();
        assertTrue(text, text.startsWith("No princípio"));

        devotional.findViewById(R.id.fabava).performClick();
        assertTrue(AppHost.options().getBoolean("dev_genesis_devotional_0", false));
        Activity reading = AppHost.start(shadowOf(devotional).getNextStartedActivity());
        AppHost.settle();
        assertTrue(AppHost.verses(reading).get(0).startsWith("1. No começo, Deus fez o céu e a terra."));

        plans = openPlans();
        plan = openCard(plans, (RecyclerView) plans.findViewById(R.id.recTodos), 2);
        View devotionalRow = row((RecyclerView) dayList(plan, 0), 0);
        assertEquals("Devocional 1", ((TextView) devotionalRow.findViewById(R.id.plan_item_title)).getText().toString());
        assertTrue(((CheckBox) devotionalRow.findViewById(R.id.plan_item_check)).isChecked());
    }

    /**
     * Sending the alarm's PendingIntent runs what the reminder would run at its time. The idle
     * lets it post exactly one notification on the "plano" channel, and that channel has to exist.
     * Tapping the notification starts the main activity, which goes on to PlanosNewActivity.
     */
    @Test
    public void reminderAlarmPostsOnThePlanoChannelAndItsTapOpensThePlans() throws Exception {
        Activity plans = openPlans();
        Activity plan = openCard(plans, (RecyclerView) plans.findViewById(R.id.recTodos), 1);
        shadowOf(plan).clickMenuItem(R.id.ativa_not);

        alarms().get(0).operation.send();
        AppHost.idle();
        NotificationManager notifications = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("plano", posted.get(0).getChannelId());
        assertNotNull(notifications.getNotificationChannel("plano"));

        // getSavedIntent returns the intent inside the PendingIntent, so the tap is reproduced by
        // starting that intent.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        Activity main = AppHost.start(tap);
        AppHost.settle();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(PlanosNewActivity.class.getName(), opened.getComponent().getClassName());
    }

    /**
     * erasehistory removes only this plan's keys, then finishes and restarts the plan screen,
     * which records a new start date. removeplano then deletes the date, cancels the reminder and
     * goes to a screen with classw "newplano".
     */
    @Test
    public void erasingRestartsThePlanAndRemovingCancelsItsReminder() throws Exception {
        Activity plans = openPlans();
        Activity plan = openCard(plans, (RecyclerView) plans.findViewById(R.id.recTodos), 1);
        shadowOf(plan).clickMenuItem(R.id.ativa_not);
        // One check for this plan and one for another plan are seeded, to show which keys the
        // erase removes.
        AppHost.options().edit().putBoolean("conhecendojesus_0_0", true).putBoolean("dev_genesis_0_0", true).commit();

        shadowOf(plan).clickMenuItem(R.id.erasehistory);
        assertFalse(AppHost.options().contains("conhecendojesus_0_0"));
        assertTrue("other plans kept", AppHost.options().getBoolean("dev_genesis_0_0", false));
        assertTrue(plan.isFinishing());
        plan = AppHost.start(shadowOf(plan).getNextStartedActivity());
        assertTrue("started again", AppHost.options().getLong("conhecendojesus_date", 0) > 0);

        shadowOf(plan).clickMenuItem(R.id.removeplano);
        assertFalse(AppHost.options().contains("conhecendojesus_date"));
        assertTrue("alarm cancelled", alarms().isEmpty());
        Intent back = shadowOf(plan).getNextStartedActivity();
        assertEquals("newplano", back.getStringExtra("classw"));
    }

    // ---- helpers ----

    /** Drawer -> plans -> the plan's card -> its FAB: the day's first reading. */
    private static NewPlanoTexto openReading(String code) throws Exception {
        // The plan's position in recTodos is the index of its code in the string_cod array, so
        // that array has to follow the list order. An unknown code gives -1, and the card lookup
        // then fails on a null view holder.
        Activity plans = openPlans();
        int position = java.util.Arrays.asList(AppHost.app().getResources().getStringArray(R.array.string_cod)).indexOf(code);
        Activity plan = openCard(plans, (RecyclerView) plans.findViewById(R.id.recTodos), position);
        plan.findViewById(R.id.floatingActionButton).performClick();
        NewPlanoTexto reading = (NewPlanoTexto) AppHost.start(shadowOf(plan).getNextStartedActivity());
        AppHost.settle();
        return reading;
    }

    /**
     * The pager is moved to the day and idled before the page's fragment is fetched. The view
     * returned is that day's myList RecyclerView.
     */
    private static View dayList(Activity plan, int day) {
        ViewPager pager = (ViewPager) plan.findViewById(R.id.tabanim_viewpager);
        pager.setCurrentItem(day);
        AppHost.idle();
        android.support.v4.app.Fragment fragment = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(day);
        return fragment.getView().findViewById(R.id.myList);
    }

    /**
     * Returns the first Button in the window whose text equals the string resource exactly, and
     * throws AssertionError when there is none.
     */
    private static TextView readButton(Activity reading, int label) {
        String text = reading.getString(label);
        for (View view : AppHost.all(reading.getWindow().getDecorView())) {
            if (view instanceof android.widget.Button && ((TextView) view).getText().toString().equals(text)) {
                return (TextView) view;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * A verse matches when it is a shown TextView starting with the number plus a space. So "1."
     * matches "1. Lista..." but not "18. ...", because "18." does not begin with "1. "; hidden
     * copies are skipped.
     */
    private static TextView verse(Activity activity, String number) {
        for (View view : AppHost.all(activity.getWindow().getDecorView())) {
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().startsWith(number + " ")) {
                return (TextView) view;
            }
        }
        throw new AssertionError("no verse " + number);
    }

    /**
     * The drawer item is passed straight to onNavigationItemSelected, and the intent that call
     * records is started as the plans screen.
     */
    private static Activity openPlansFromDrawer() throws Exception {
        AppHost.bindServices();
        YourAppMainActivity main = (YourAppMainActivity) AppHost.start(new Intent(AppHost.app(), YourAppMainActivity.class));
        AppHost.settle();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.plano_menu));
        Intent started = shadowOf(main).getNextStartedActivity();
        Activity plans = AppHost.start(started);
        AppHost.settle();
        return plans;
    }

    /** The screen the drawer's plans item opens (AppStartTest follows the drawer to it). */
    private static Activity openPlans() throws Exception {
        // Starts the plans screen directly, without going through the drawer.
        Activity plans = AppHost.start(new Intent(AppHost.app(), PlanosNewActivity.class));
        AppHost.settle();
        return plans;
    }

    /** Taps the card and starts the screen it asks for. */
    private static Activity openCard(Activity from, RecyclerView list, int position) throws Exception {
        // The click helper idles the looper, so the card's intent is already recorded when it is
        // read here.
        click(list, position);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("card opens a screen", next);
        Activity opened = AppHost.start(next);
        AppHost.settle();
        return opened;
    }

    /**
     * Rows are bound only after layout. When the list is empty or the row is unbound, the list is
     * measured 1080 px wide and at most 4000 px high and then laid out. Rows that still fall below
     * that height stay unbound and end in a null view holder.
     */
    private static View row(RecyclerView list, int position) {
        if (list.getChildCount() == 0 || list.findViewHolderForAdapterPosition(position) == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Some rows handle taps on their inner card_view and others on the row itself. The card is
     * used only when it has a click listener.
     */
    private static void click(RecyclerView list, int position) {
        View item = row(list, position);
        View card = item.findViewById(R.id.card_view);
        if (card != null && card.hasOnClickListeners()) {
            card.performClick();
        } else {
            item.performClick();
        }
        AppHost.idle();
    }

    /**
     * The count comes from the adapter rather than from the laid-out children, so every item is
     * bound through row and its string_titulo is read in order.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.string_titulo)).getText().toString());
        }
        return titles;
    }

    /**
     * Collects the expected titles into a list so that assertEquals compares them in order with
     * the titles read from the screen.
     */
    private static List<String> titles(String... titles) {
        List<String> list = new ArrayList<>();
        for (String title : titles) {
            list.add(title);
        }
        return list;
    }

    /**
     * Returns every alarm the shadow AlarmManager holds, so a cancelled reminder leaves this list
     * empty.
     */
    private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        AlarmManager alarmManager = (AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(alarmManager).getScheduledAlarms();
    }
}
