package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao.OracaoAddActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.InfoAPOPlanoActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.Notification_APOPlano_Receiver;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.PlanosApoActivityAnimation;
import org.robolectric.shadows.ShadowAlarmManager;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingStandIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.pelnevio.bibleoffline_pt_ra.AppHost;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.auth.LoginApoActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.capitulo.IntroCapituloAPOActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.capitulo.IntroCapituloAPOMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.dicionario.DicionarioInsideActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.dicionario.DicionarioMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos.EstudosInsideActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos.EstudosMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.introducao.IntroducaoAPOActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas.OfertasInsideActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas.OfertasMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao.OracaoAPOActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens.PersonagensInsideActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens.PersonagensMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.ApostolicaMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class ApostolicaTest {

    private static final String APOSTOLICA = "com.pelnevio.bibleoffline_pt_ra.paid.item.apostolica";

    @Before
    @After
    public void reset() {
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().removeValue();
        BillingStandIn.clear();
    }

    @Test
    public void signingInFromADrawerItemOpensItsScreen() throws Exception {
        // Nobody is signed in, so the drawer item routes to the login screen instead of the
        // studies list.
        YourAppMainActivity main = startMain();
        main.onNavigationItemSelected(drawer(main, R.id.apo_estudos_menu));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginApoActivity.class.getName(), next.getComponent().getClassName());

        Activity login = AppHost.start(next);
        ((EditText) login.findViewById(R.id.apo_login_email)).setText("leitor@example.com");
        ((EditText) login.findViewById(R.id.apo_login_senha)).setText("segredo1");
        login.findViewById(R.id.apo_login_button).performClick();
        AppHost.settle();
        assertEquals("leitor@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // A successful sign-in closes the login screen.
        assertTrue(login.isFinishing());
        // not a subscriber: the section home is not opened
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        // With a user signed in, the same drawer item now opens the studies list directly,
        // although nothing was bought.
        main.onNavigationItemSelected(drawer(main, R.id.apo_estudos_menu));
        assertEquals(EstudosMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRestoredSubscriptionBringsTheContentTheDrawerScreensRead() throws Exception {
        // The store already holds a subscription purchase, so the restore from the settings has
        // something to find.
        BillingStandIn.addPurchase("subs", APOSTOLICA, json());
        YourAppMainActivity main = startMain();
        main.onNavigationItemSelected(drawer(main, R.id.settings_menu));
        Activity settings = AppHost.start(shadowOf(main).getNextStartedActivity());
        AppHost.settle();
        // Only the restore sets compra_apostolica; nothing earlier in this test writes the flag.
        restore(settings);
        assertTrue(AppHost.options().getBoolean("compra_apostolica", false));
        // With the flag set and a user signed in, each drawer item below opens its own section
        // screen.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("leitor@example.com", "segredo1");
        AppHost.settle();

        main.onNavigationItemSelected(drawer(main, R.id.apo_introducao_menu));
        Activity intro = AppHost.start(shadowOf(main).getNextStartedActivity());
        assertEquals(IntroducaoAPOActivity.class, intro.getClass());
        assertTrue(page(intro).contains("Esta seção reúne materiais de apoio"));

        main.onNavigationItemSelected(drawer(main, R.id.apo_estudos_menu));
        Activity estudos = AppHost.start(shadowOf(main).getNextStartedActivity());
        assertEquals(EstudosMainActivity.class, estudos.getClass());
        // "EST" has no short code (fewer than 3 fields): the search passes it by the title
        ((EstudosMainActivity) estudos).onQueryTextChange("ESTUDAR");
        // The search leaves one match, so row 0 opened below is the study found by its title.
        assertEquals(1, list(estudos).getAdapter().getItemCount());
        Activity estudo = open(list(estudos), 0, EstudosInsideActivity.class);
        assertTrue(page(estudo).contains("Leia o texto inteiro"));

        main.onNavigationItemSelected(drawer(main, R.id.apo_ofertas_menu));
        Activity ofertas = AppHost.start(shadowOf(main).getNextStartedActivity());
        assertEquals(OfertasMainActivity.class, ofertas.getClass());
        ((OfertasMainActivity) ofertas).onQueryTextChange("magos");
        assertTrue(page(open(list(ofertas), 0, OfertasInsideActivity.class)).contains("ouro, incenso e mirra"));

        main.onNavigationItemSelected(drawer(main, R.id.apo_personagens_menu));
        Activity personagens = AppHost.start(shadowOf(main).getNextStartedActivity());
        assertEquals(PersonagensMainActivity.class, personagens.getClass());
        ((PersonagensMainActivity) personagens).onQueryTextChange("joão");
        assertTrue(page(open(list(personagens), 0, PersonagensInsideActivity.class)).contains("ilha de Patmos"));

        main.onNavigationItemSelected(drawer(main, R.id.apo_dicionario_menu));
        Activity dicionario = AppHost.start(shadowOf(main).getNextStartedActivity());
        assertEquals(DicionarioMainActivity.class, dicionario.getClass());
        ((DicionarioMainActivity) dicionario).onQueryTextChange("belém");
        // Dictionary entries are checked through the texts on screen rather than through a WebView
        // page.
        assertEquals(1, list(dicionario).getAdapter().getItemCount());
        Activity entrada = open(list(dicionario), 0, DicionarioInsideActivity.class);
        assertTrue(AppHost.texts(entrada.getWindow().getDecorView()).toString(),
                AppHost.texts(entrada.getWindow().getDecorView()).contains("Cidade de Davi, onde Jesus nasceu."));

        // the book introductions: section menu, position 2
        Activity home = AppHost.start(new Intent(AppHost.app(), ApostolicaMainActivity.class));
        Activity livros = open((RecyclerView) home.findViewById(R.id.cardList), 2, IntroCapituloAPOMainActivity.class);
        ((IntroCapituloAPOMainActivity) livros).onQueryTextChange("mala");
        assertTrue(page(open(list(livros), 0, IntroCapituloAPOActivity.class)).contains("último livro do Antigo Testamento"));
    }

    @Test
    public void darkModeOneKeepsTheStudyPagesOwnStyleRules() throws Exception {
        // modo 1 is the dark setting under test. installContent is called directly, so the study
        // page has content without the section home being opened first.
        AppHost.options().edit().putInt("modo", 1).commit();
        SubApostolicaActivity.installContent(AppHost.app());
        // The item extra selects which study the page shows.
        Activity estudo = AppHost.start(new Intent(AppHost.app(), EstudosInsideActivity.class).putExtra("item", "1"));
        // the white-text rule is closed before the page's own body rule
        assertTrue(page(estudo).contains("background-color: #00000000;}body{"));
    }

    @Test
    public void theSectionMenuOpensEachPart() throws Exception {
        Activity home = AppHost.start(new Intent(AppHost.app(), ApostolicaMainActivity.class));
        // opening the section home unpacks the section content
        assertTrue(new File(AppHost.app().getFilesDir(), "unzipFolder/files/introducao/introducao.html").isFile());
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.cardList);
        // The grid's cards in order. Positions 0 and 7 both open the reader, and only position 7
        // adds classw newplanoapo, the same value the plan notification carries.
        Class<?>[] parts = {YourAppMainActivity.class, IntroducaoAPOActivity.class, IntroCapituloAPOMainActivity.class,
                EstudosMainActivity.class, DicionarioMainActivity.class, OfertasMainActivity.class,
                PersonagensMainActivity.class, YourAppMainActivity.class, OracaoAPOActivity.class};
        // The count check makes an added or missing card fail before any tap.
        assertEquals(parts.length, grid.getAdapter().getItemCount());
        for (int position = 0; position < parts.length; position++) {
            Intent next = tap(grid, position);
            assertEquals("position " + position, parts[position].getName(), next.getComponent().getClassName());
            assertEquals("position " + position, position == 7 ? "newplanoapo" : null, next.getStringExtra("classw"));
        }
    }

    @Test
    public void prayersAreListedAddedAndShownReadFromTheDatabase() throws Exception {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("leitor@example.com", "segredo1");
        AppHost.settle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The controller is kept so the list can be paused and resumed later, after which it shows
        // the saved prayer.
        org.robolectric.android.controller.ActivityController<OracaoAPOActivity> controller =
                Robolectric.buildActivity(OracaoAPOActivity.class).setup();
        OracaoAPOActivity list = controller.get();
        AppHost.settle();
        // linearno is the empty-list message: visible while the user has no prayers, and gone once
        // one exists.
        assertEquals(View.VISIBLE, list.findViewById(R.id.linearno).getVisibility());

        list.findViewById(R.id.addPrayer).performClick();
        // The add screen is recorded as started on the application, so the application's shadow is
        // asked rather than the list's.
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(OracaoAddActivity.class.getName(), next.getComponent().getClassName());
        Activity add = AppHost.start(next);
        ((EditText) add.findViewById(R.id.oracao_texto)).setText("Pela saúde da família");
        // Saving goes through the options menu item, and a stored prayer finishes the add screen.
        shadowOf(add).clickMenuItem(R.id.action_salvar_oracao);
        AppHost.settle();
        assertTrue(add.isFinishing());

        controller.pause().resume();
        AppHost.settle();
        RecyclerView prayers = (RecyclerView) list.findViewById(R.id.temasList);
        // Measuring and laying out creates the view holders; without this,
        // findViewHolderForAdapterPosition returns null.
        layout(prayers);
        assertEquals(1, prayers.getAdapter().getItemCount());
        assertEquals(View.GONE, list.findViewById(R.id.linearno).getVisibility());
        View card = prayers.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Pela saúde da família", ((TextView) card.findViewById(R.id.title)).getText().toString());
        // An unread prayer shows its done icon tinted transparent_black. The filters are compared
        // by equality of color and mode.
        assertEquals(tint(list, R.color.transparent_black), ((ImageView) card.findViewById(R.id.imagedone)).getColorFilter());

        // the prayer is read on the other side: its "lida" turns true in the database
        final String[] key = new String[1];
        // Reads the user's prayers once to capture the key of the one just saved. Each prayer must
        // carry the signed-in email and a negative data value.
        FirebaseDatabase.getInstance().getReference().child("oracao").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot prayer : snapshot.getChildren()) {
                    key[0] = prayer.getKey();
                    assertEquals("leitor@example.com", prayer.child("emailfrom").getValue(String.class));
                    assertTrue(prayer.child("data").getValue(Long.class) < 0);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        AppHost.settle();
        // Setting lida on that key marks the prayer as read. The list picks the change up without
        // being resumed, and its icon turns primary_blue.
        FirebaseDatabase.getInstance().getReference().child("oracao").child(uid).child(key[0]).child("lida").setValue(true);
        AppHost.settle();
        layout(prayers);
        card = prayers.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(tint(list, R.color.primary_blue), ((ImageView) card.findViewById(R.id.imagedone)).getColorFilter());
    }

    @Test
    public void aPrayerWithNobodySignedInIsNotSaved() throws Exception {
        // the section menu reaches the prayers without a sign-in
        Activity add = AppHost.start(new Intent(AppHost.app(), OracaoAddActivity.class));
        ((EditText) add.findViewById(R.id.oracao_texto)).setText("Pela paz");
        shadowOf(add).clickMenuItem(R.id.action_salvar_oracao);
        AppHost.settle();
        // With no user signed in, saving leaves the add screen open and shows the apo_oracao_email
        // text.
        assertFalse(add.isFinishing());
        assertTrue(AppHost.texts(add.getWindow().getDecorView()).contains(add.getString(R.string.apo_oracao_email)));
        final boolean[] stored = new boolean[1];
        // The whole oracao node is read, and it must not exist at all, so even a partial write
        // fails the test.
        FirebaseDatabase.getInstance().getReference().child("oracao").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                stored[0] = snapshot.exists();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        AppHost.settle();
        assertFalse(stored[0]);
    }

    @Test
    public void aPlanFromTheDrawerRemindsThroughItsReceiver() throws Exception {
        YourAppMainActivity main = startMain();
        // The plans drawer item fills the main screen's own cardList instead of starting an
        // activity, so the first card is tapped there.
        main.onNavigationItemSelected(drawer(main, R.id.apo_planos_menu));
        AppHost.settle();
        RecyclerView plans = (RecyclerView) main.findViewById(R.id.cardList);
        Intent next = tap(plans, 0);
        assertEquals(PlanosApoActivityAnimation.class.getName(), next.getComponent().getClassName());
        Activity plan = AppHost.start(next);
        AppHost.settle();

        // Turning the reminder on sets pushplanoF to 1 and schedules an alarm that repeats once a
        // day.
        shadowOf(plan).clickMenuItem(R.id.ativa_not);
        assertEquals(1, AppHost.options().getInt("pushplanoF", 0));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // the host fires the alarm: the broadcast reaches the receiver
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(Notification_APOPlano_Receiver.class.getName(), fired.getComponent().getClassName());
        // The receiver is called directly with the alarm's intent, the way the broadcast would
        // deliver it.
        new Notification_APOPlano_Receiver().onReceive(AppHost.app(), fired);
        NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        // The reminder posts on its own plano channel, which must exist, and its tap reopens the
        // reader with classw newplanoapo.
        assertEquals("plano", shown.getChannelId());
        assertNotNull(nm.getNotificationChannel("plano"));
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(YourAppMainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("newplanoapo", opens.getStringExtra("classw"));

        // The info menu item opens a screen whose text must not be empty.
        shadowOf(plan).clickMenuItem(R.id.infoplan);
        Intent info = shadowOf(plan).getNextStartedActivity();
        assertEquals(InfoAPOPlanoActivity.class.getName(), info.getComponent().getClassName());
        Activity about = AppHost.start(info);
        assertFalse(((TextView) about.findViewById(R.id.infoplantext)).getText().toString().isEmpty());
    }

    @Test
    public void theDailyCheckTurnsAnUnpaidSubscriptionOffAndKeepsAPaidOne() throws Exception {
        // First case: the flag is on for the apostolica version, but the store holds no purchase.
        // billingHost answers the bind, and the check on start clears the flag.
        AppHost.options().edit().putString("versaob", "apostolica").putBoolean("compra_apostolica", true).commit();
        billingHost();
        startMain();
        assertFalse(AppHost.options().getBoolean("compra_apostolica", true));

        // Second case: the purchase is now in the store and lastday is set back before the next
        // start, so the check keeps the flag on.
        BillingStandIn.addPurchase("subs", APOSTOLICA, json());
        AppHost.options().edit().putString("versaob", "apostolica").putBoolean("compra_apostolica", true)
                .putString("lastday", "2016/01/01").commit();
        startMain();
        assertTrue(AppHost.options().getBoolean("compra_apostolica", false));
    }

    @Test
    public void theDailyCheckOfAnIosSubscriptionWithoutARecordTurnsItOff() throws Exception {
        // The user is signed in, but reset left no database record for them. The iOS purchase
        // cannot be confirmed, so both flags are cleared.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("leitor@example.com", "segredo1");
        AppHost.settle();
        AppHost.options().edit().putString("versaob", "apostolica").putBoolean("compra_apostolica", true)
                .putBoolean("compra_apostolica_ios", true).commit();
        startMain();
        assertFalse(AppHost.options().getBoolean("compra_apostolica", true));
        assertFalse(AppHost.options().getBoolean("compra_apostolica_ios", true));
    }

    /** Play's billing service, as the host hands it to whoever binds its action. */
    private static void billingHost() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(AppHost.app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), BillingStandIn.service().asBinder());
    }

    /**
     * Builds the filter the icon is expected to carry: the resolved color in SRC_IN mode.
     */
    private static PorterDuffColorFilter tint(Context context, int color) {
        return new PorterDuffColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Lays the list out at a fixed 480 × 1600 px so its visible rows get view holders.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    /** Taps the list's item at the position; the screen it starts. */
    private static Intent tap(RecyclerView list, int position) {
        // The list is laid out, scrolled and laid out again, because a scroll only takes effect on
        // the next layout; the second pass binds the holder at the position even when it started
        // off screen.
        layout(list);
        list.scrollToPosition(position);
        layout(list);
        // Clicks the first view that AppHost.all yields under the row with a click listener, which
        // may be the row itself or one of its children.
        clickable(list.findViewHolderForAdapterPosition(position).itemView).performClick();
        // Rows that start screens through the application context are found on the application's
        // shadow; otherwise the list's activity is checked next.
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        if (next == null) next = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertNotNull("position " + position + " opened nothing", next);
        return next;
    }

    /**
     * Returns the HTML last passed to the webView's loadDataWithBaseURL. A screen that loaded
     * nothing that way fails the assertion.
     */
    private static String page(Activity reader) {
        WebView web = (WebView) reader.findViewById(R.id.webView);
        String data = shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertNotNull(reader.getClass().getSimpleName() + " loaded nothing", data);
        return data;
    }

    /**
     * temasList is the list id shared by the section screens used here: studies, offerings,
     * characters, dictionary, book introductions and prayers.
     */
    private static RecyclerView list(Activity activity) {
        AppHost.idle();
        return (RecyclerView) activity.findViewById(R.id.temasList);
    }

    /** Taps the list's item at the position and starts the screen it opens. */
    private static Activity open(RecyclerView list, int position, Class<? extends Activity> expected) throws Exception {
        Intent next = tap(list, position);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        Activity opened = AppHost.start(next);
        AppHost.settle();
        return opened;
    }

    /**
     * Returns the first view from AppHost.all that has a click listener, or null when none has
     * one.
     */
    private static View clickable(View view) {
        for (View each : AppHost.all(view)) {
            if (each.hasOnClickListeners()) return each;
        }
        return null;
    }

    /** Taps "restore purchases" in the settings; each restore screen runs against the store and answers. */
    private static void restore(Activity settings) throws Exception {
        // If there are several preference fragments, the last one found is used.
        PreferenceFragment screen = null;
        for (android.app.Fragment f : settings.getFragmentManager().getFragments()) {
            if (f instanceof PreferenceFragment) screen = (PreferenceFragment) f;
        }
        // Drains the activities the settings screen started for a result on its own, so the loop
        // below sees only those started by the restore tap.
        while (shadowOf(settings).getNextStartedActivityForResult() != null) {
        }
        ListView prefs = (ListView) screen.getView().findViewById(android.R.id.list);
        Preference restore = screen.findPreference("NEW_restore_purchase");
        // The restore preference is found by identity in the list's adapter and clicked at its own
        // row.
        for (int i = 0; i < prefs.getAdapter().getCount(); i++) {
            if (prefs.getAdapter().getItem(i) == restore) {
                prefs.performItemClick(prefs.getAdapter().getView(i, null, prefs), i, i);
            }
        }
        ShadowActivity.IntentForResult started;
        // Each screen started for a result is built from its intent's class, set up and settled,
        // and its result code and intent are fed back to the settings screen. Receiving a result
        // may start another screen, which the next pass of the loop picks up.
        while ((started = shadowOf(settings).getNextStartedActivityForResult()) != null) {
            Activity restoring = Robolectric.buildActivity(
                    Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent).setup().get();
            AppHost.settle();
            shadowOf(settings).receiveResult(started.intent, shadowOf(restoring).getResultCode(), shadowOf(restoring).getResultIntent());
        }
        AppHost.settle();
    }

    private static String json() throws Exception {
        // A purchase record in the store's JSON form, with purchaseState 0, the app's own package
        // and the section's product id.
        return new JSONObject().put("orderId", "GPA.1111-2222-3333-44444").put("packageName", AppHost.app().getPackageName())
                .put("productId", APOSTOLICA).put("purchaseTime", 1797422071000L).put("purchaseState", 0)
                .put("purchaseToken", "token-apostolica").put("autoRenewing", true).toString();
    }

    private static android.view.MenuItem drawer(YourAppMainActivity main, int id) {
        // Looks the item up in the nav_view menu; the tests pass it straight to
        // onNavigationItemSelected instead of tapping the drawer.
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    private static YourAppMainActivity startMain() throws Exception {
        // AppHost.bindServices runs before every start of the main screen. The screen is returned
        // after settling, ready for drawer selections.
        AppHost.bindServices();
        YourAppMainActivity main = (YourAppMainActivity) AppHost.start(new Intent(AppHost.app(), YourAppMainActivity.class));
        AppHost.settle();
        return main;
    }
}
