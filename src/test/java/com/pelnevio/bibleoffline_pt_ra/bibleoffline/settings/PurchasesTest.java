/*
 * Exercises the ad-removal and NIV audio purchases and the Apostólica subscription against
 * BillingStandIn, which holds what the store reports as bought. BillingStandIn is emptied before
 * and after each test. Each purchase or restore screen the app starts for a result is built with
 * Robolectric, answered or left to cancel, and its result is handed back to the screen that
 * started it. Tests then check the compra_* preferences, the toasts and the screen opened next.
 * The Firebase topic the subscription adds is removed after each test.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.BillingStandIn;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelnevio.bibleoffline_pt_ra.AppHost;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.ApostolicaMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveListDownload;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.fragments.RemoveAdsFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class PurchasesTest {

    /**
     * These product IDs serve both as store SKUs and as productId inside json(). APOSTOLICA is the
     * subscription, so it is added as "subs" and is the only one marked as auto-renewing.
     */
    private static final String NOADS = "com.pelnevio.bibleoffline_pt_ra.paid.item.noads";
    private static final String NIVLIVE = "com.pelnevio.bibleoffline_pt_ra.paid.item.nivlive";
    private static final String APOSTOLICA = "com.pelnevio.bibleoffline_pt_ra.paid.item.apostolica";

    @Before
    public void setUp() {
        BillingStandIn.clear();
    }

    @After
    public void tearDown() {
        BillingStandIn.clear();
        // Drops the topic the subscription test subscribes to, so later tests begin unsubscribed.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("PTapostolica");
    }

    @Test
    public void removeAdsOfferBuysTheItem() throws Exception {
        YourAppMainActivity main = startMain();
        // this paid build marks itself ad-free at each start; without that flag (a reader who has not
        // bought it) the reader screen offers the purchase
        AppHost.options().edit().putBoolean("compra_noads", false).commit();
        main.onNavigationItemSelected(drawer(main, R.id.biblia_menu));
        AppHost.settle();
        // shownText returns the visible view showing the offer text, or null when no such view is
        // on screen.
        View action = AppHost.shownText(main.getWindow().getDecorView(), main.getString(R.string.appbuy_remove_ads));
        assertNotNull("remove-ads offer", action);
        action.performClick();
        Fragment screen = shown(main);
        assertTrue(String.valueOf(screen), screen instanceof RemoveAdsFragment);

        // the store has nothing bought: the flow ends cancelled, the app stays unpaid and says so
        screen.getView().findViewById(R.id.btncompra).performClick();
        // The first attempt has no purchase in the store, so the flow ends cancelled. The second
        // attempt answers with the NOADS purchase and sets compra_noads.
        purchase(main, null);
        assertFalse(AppHost.options().getBoolean("compra_noads", false));
        assertEquals(main.getString(R.string.purchase_no_successful), ShadowToast.getTextOfLatestToast());

        screen.getView().findViewById(R.id.btncompra).performClick();
        purchase(main, json(NOADS));
        assertTrue(AppHost.options().getBoolean("compra_noads", false));
        assertEquals(main.getString(R.string.purchase_successful), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nivLiveScreenBuysTheAudio() throws Exception {
        YourAppMainActivity main = startMain();
        main.onNavigationItemSelected(drawer(main, R.id.nivlive_menu));
        Fragment screen = shown(main);

        screen.getView().findViewById(R.id.btncompra).performClick();
        purchase(main, null);
        assertFalse(AppHost.options().getBoolean("compra_niv", false));
        assertEquals(main.getString(R.string.purchase_no_successful), ShadowToast.getTextOfLatestToast());

        screen.getView().findViewById(R.id.btncompra).performClick();
        purchase(main, json(NIVLIVE));
        assertTrue(AppHost.options().getBoolean("compra_niv", false));
        assertEquals(main.getString(R.string.purchase_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(NivLiveListDownload.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void apostolicaScreenSubscribes() throws Exception {
        YourAppMainActivity main = startMain();
        main.onNavigationItemSelected(drawer(main, R.id.apo_biblia_assinar));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SubApostolicaActivity.class.getName(), opened.getComponent().getClassName());
        Activity subscribe = AppHost.start(opened);
        AppHost.settle();

        subscribe.findViewById(R.id.apo_sub_button).performClick();
        purchase(subscribe, null);
        assertFalse(AppHost.options().getBoolean("compra_apostolica", false));
        assertEquals(subscribe.getString(R.string.apo_sub_nao_assinado),
                ((TextView) subscribe.findViewById(R.id.apo_sub_status)).getText().toString());

        subscribe.findViewById(R.id.apo_sub_button).performClick();
        String bought = json(APOSTOLICA);
        purchase(subscribe, bought);
        assertTrue(AppHost.options().getBoolean("compra_apostolica", false));
        assertEquals(bought, AppHost.options().getString("purchaseData", null));
        assertTrue(FirebaseMessaging.getSubscribedTopics().contains("PTapostolica"));
        assertEquals(ApostolicaMainActivity.class.getName(), shadowOf(subscribe).getNextStartedActivity().getComponent().getClassName());
        // the reader's next start reads it: the drawer item now opens the section
        YourAppMainActivity again = startMain();
        again.onNavigationItemSelected(drawer(again, R.id.apo_biblia_assinar));
        assertEquals(ApostolicaMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsRestoreFindsNothingInAnUnpaidStore() throws Exception {
        Activity settings = openSettingsUnpaid();
        restore(settings);
        assertFalse(AppHost.options().getBoolean("compra_noads", false));
        assertFalse(AppHost.options().getBoolean("compra_niv", false));
        assertFalse(AppHost.options().getBoolean("compra_apostolica", false));
        assertNotNull(AppHost.shownText(settings.getWindow().getDecorView(), settings.getString(R.string.restore_purchase_no_config)));
    }

    @Test
    public void settingsRestoreBringsBackEachPurchaseTheStoreHolds() throws Exception {
        BillingStandIn.addPurchase("inapp", NOADS, json(NOADS));
        String subscription = json(APOSTOLICA);
        BillingStandIn.addPurchase("subs", APOSTOLICA, subscription);
        Activity settings = openSettingsUnpaid();
        restore(settings);
        assertTrue(AppHost.options().getBoolean("compra_noads", false));
        assertTrue(AppHost.options().getBoolean("compra_apostolica", false));
        assertEquals(subscription, AppHost.options().getString("purchaseData", null));
        // the NIV audio was never bought: its restore finds nothing
        assertFalse(AppHost.options().getBoolean("compra_niv", false));

        BillingStandIn.addPurchase("inapp", NIVLIVE, json(NIVLIVE));
        restore(settings);
        assertTrue(AppHost.options().getBoolean("compra_niv", false));
    }

    /** Settings from the drawer, for a reader whose earlier purchases are not on this device. */
    private static Activity openSettingsUnpaid() throws Exception {
        YourAppMainActivity main = startMain();
        AppHost.options().edit().putBoolean("compra_noads", false).commit();
        main.onNavigationItemSelected(drawer(main, R.id.settings_menu));
        Activity settings = AppHost.start(shadowOf(main).getNextStartedActivity());
        AppHost.settle();
        return settings;
    }

    /** Taps "restore purchases"; each restore screen it opens runs against the store and answers. */
    private static void restore(Activity settings) throws Exception {
        // The last PreferenceFragment found in the activity is used; finding none fails at
        // getView.
        PreferenceFragment screen = null;
        for (android.app.Fragment f : settings.getFragmentManager().getFragments()) {
            if (f instanceof PreferenceFragment) screen = (PreferenceFragment) f;
        }
        // what the app started before the tap (the settings screen itself) is not a restore
        while (shadowOf(settings).getNextStartedActivityForResult() != null) {
        }
        // The preference is clicked through the ListView row whose adapter item is that same
        // Preference object, since preference clicks are delivered through the list.
        ListView list = (ListView) screen.getView().findViewById(android.R.id.list);
        Preference restore = screen.findPreference("NEW_restore_purchase");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == restore) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        int restores = 0;
        ShadowActivity.IntentForResult started;
        // Each activity started for a result is set up, must finish on its own, and has its result
        // code and intent passed back to settings. The count has to come to exactly three for each
        // tap.
        while ((started = shadowOf(settings).getNextStartedActivityForResult()) != null) {
            Activity restoring = Robolectric.buildActivity(activityClass(started.intent), started.intent).setup().get();
            AppHost.settle();
            assertTrue(started.intent.toString(), restoring.isFinishing());
            shadowOf(settings).receiveResult(started.intent, shadowOf(restoring).getResultCode(), shadowOf(restoring).getResultIntent());
            restores++;
        }
        AppHost.settle();
        assertEquals(3, restores);
    }

    /**
     * Runs the purchase screen the app started. With a purchase, Play's purchase screen answers the
     * flow with it as soon as the flow is launched (10001 is the request code the purchase screens
     * give the flow; an answer before the launch is not taken); without one the stand-in store ends
     * the flow cancelled.
     */
    private static void purchase(Activity caller, String bought) throws Exception {
        // Fails unless the caller has started a screen for a result.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull("purchase started", started);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(started.intent), started.intent);
        Activity purchase = controller.create().get();
        if (bought != null) {
            Intent answer = new Intent().putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", bought).putExtra("INAPP_DATA_SIGNATURE", "signature");
            // After each main-looper task the answer is delivered again, so it arrives right after
            // whichever task launches the flow. If the looper empties first, the assertion below
            // still requires the screen to have finished.
            while (!purchase.isFinishing() && !shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                shadowOf(purchase).callOnActivityResult(10001, Activity.RESULT_OK, answer);
            }
        }
        AppHost.settle();
        assertTrue(purchase.isFinishing());
        // its result goes back to the screen that started it
        shadowOf(caller).receiveResult(started.intent, shadowOf(purchase).getResultCode(), shadowOf(purchase).getResultIntent());
        AppHost.settle();
    }

    /**
     * Loads the intent's component class by name. A class that is not an Activity fails in
     * asSubclass with ClassCastException.
     */
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    /**
     * Builds the purchase JSON the screens read. The token is "token-" plus the SKU, the package
     * is the app's own, and autoRenewing is true only for APOSTOLICA.
     */
    private static String json(String sku) throws Exception {
        return new JSONObject().put("orderId", "GPA.1234-5678-9012-34567").put("packageName", AppHost.app().getPackageName())
                .put("productId", sku).put("purchaseTime", 1797422071000L).put("purchaseState", 0)
                .put("purchaseToken", "token-" + sku).put("autoRenewing", sku.equals(APOSTOLICA)).toString();
    }

    /**
     * Returns the drawer's menu item by id; tests pass it straight to onNavigationItemSelected
     * instead of tapping the drawer.
     */
    private static android.view.MenuItem drawer(YourAppMainActivity main, int id) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    /**
     * Settles the looper and runs pending transactions, so the fragment the drawer asked for is
     * already in the container.
     */
    private static Fragment shown(YourAppMainActivity main) throws Exception {
        AppHost.settle();
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Binds services first, because this class's setUp does not, then starts and settles the main
     * activity.
     */
    private static YourAppMainActivity startMain() throws Exception {
        AppHost.bindServices();
        Activity activity = AppHost.start(new Intent(AppHost.app(), YourAppMainActivity.class));
        AppHost.settle();
        return (YourAppMainActivity) activity;
    }
}
