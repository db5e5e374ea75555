/*
 * Serves as the app's main screen. onCreate reads the "Options" preferences to choose the theme,
 * layout and ad state, and subscribes to push topics the first time it runs. It then turns an
 * incoming link into a book, chapter and verse saved back into the same preferences, and fills in
 * and trims the navigation drawer. After that, onNavigationItemSelected sends each drawer entry
 * either to another activity or to a fragment stacked on R.id.container, sometimes after a
 * chance-based interstitial. One shared preferences object and its single editor carry state
 * between these steps and across launches.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.AppLinks;

import com.pelnevio.bibleoffline_pt_ra.android.resources.ImageTransform;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.auth.LoginApoActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.dicionario.DicionarioMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos.EstudosMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.introducao.IntroducaoAPOActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas.OfertasMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao.OracaoAPOActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens.PersonagensMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.PlanosFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.ApostolicaMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth.LoginActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth.LoginMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth.LoginProfileActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.BookmarkFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.contact.ContactActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devotional.DevotionalFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.dictionary.DictionaryFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.fragments.RemoveAdsFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.history.HistoryFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.hymnal.HymnFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.hymnal.HymnSearchFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas.MainIgrejasActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas.ShowEventActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.map.MapFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.PlanosNewActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes.NotesFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.progress.ProgressActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.SettingsActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.temas.TemasMainActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.nornera.android.ads.NorneRa;
import com.nornera.android.ads.NorneRaOptions;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Locale;
import java.util.Random;

/**
 * <p>
 * This example sets up a fragment drawer on the left, and update the main content frame based on the selection
 * </p>
 */
public class YourAppMainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Used both as the log tag and as the tag given to the home or split fragment in the
     * container, so that fragment can be found again by this value.
     */
    final String logTag = "maintag";

    //Banners
    private InterstitialAd interstitialAd;
    private boolean stateFlag = false;
    FirebaseAnalytics analytics;
    /**
     * Every setting this activity reads or writes lives in the "Options" file. The editor below is
     * one instance reused for all writes, so values put in one step stay pending until the next
     * commit, wherever it happens.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private BackupManager backupManager;

    /**
     * Read in onCreate and read again in the hymnal branch. It decides whether the hymnal entry is
     * shown or usable.
     */
    String bibleVersion;
    Boolean adsRemoved, splitLayout;
    /**
     * Set to true only when a link reaches the parsing branches without throwing. The catch resets
     * it to false.
     */
    Boolean deepLinkHandled = false;

    /**
     * Chance out of ten that an ad-eligible drawer action tries an interstitial. The default 6
     * means six draws in ten, and the remote config value can replace it in onCreate.
     */
    Integer adFrequency = 6;
    /**
     * Loaded from preferences in onCreate. The first-run subscription step writes its push flags
     * as 1.
     */
    int pushDay = 0, pushDayFlag = 0, pushGlobal = 0;
    /**
     * True until the first-run topic subscription has run. It is then stored as false, so later
     * launches skip that step.
     */
    Boolean newPush = true;
    int themeMode = 0;

    Boolean newProgress = true;
    /**
     * Controls the "new" badge on the subscription drawer entry. It is cleared in preferences when
     * that entry is opened.
     */
    Boolean newApo = true;
    /**
     * Read once in onCreate. It decides whether the apostolica group is visible and which screen
     * the subscription entry opens.
     */
    Boolean apostolicaPurchased = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(this);
        this.preferences = getSharedPreferences("Options", MODE_PRIVATE);

        themeMode = preferences.getInt("modo", 0);
        splitLayout = preferences.getBoolean("split", false);

        apostolicaPurchased = preferences.getBoolean("compra_apostolica", false);

        // The theme must be set before setContentView so that inflated views take its attributes.
        // Mode 0 keeps the theme declared for the activity.
        if (themeMode >= 1) {
            this.setTheme(ResourceHelper.getThemeId(themeMode, false));
        }
        setContentView(R.layout.activity_your_app_main);
        this.setTitle("");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Dark themes get white toolbar title text so the title stays readable against the bar.
        if (ResourceHelper.isDarkMode(themeMode)) {
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        }

        setSupportActionBar(toolbar);

        this.analytics = FirebaseAnalytics.getInstance(this);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Converts pixels to dp for the log. For example, 1080 x 1920 px at density 3.0 logs 640
        // dp of height and 360 dp of width.
        float h = displayMetrics.heightPixels / displayMetrics.density;
        float w = displayMetrics.widthPixels / displayMetrics.density;
        Log.v("density :", h + " dp  - Width:" + w + " dp");

        Log.v(logTag, "onCreate: 2 " + System.currentTimeMillis());



        this.editor = this.preferences.edit();
        // Falls back to the version bundled in resources when no version has been stored yet.
        this.bibleVersion = this.preferences.getString("versaob", getString(R.string.versaob));
        this.pushDay = this.preferences.getInt("pushday", 0);
        this.pushDayFlag = this.preferences.getInt("pushdayF", 0);
        this.pushGlobal = this.preferences.getInt("pushGlobal", 0);
        this.newPush = this.preferences.getBoolean("newPush", true);

        this.newProgress = this.preferences.getBoolean("newprogress", true);
        this.newApo = this.preferences.getBoolean("newapo", true);

        // Only put here. It is written together with the flavor values when the switch below
        // commits.
        this.editor.putBoolean("backstack", true);

        // build flavor
        String flavor = "pt_ra_paid";

        switch (flavor) {
            case "pt_ra_paid":
                this.editor.putBoolean("compra_noads", true);
                this.adsRemoved = Boolean.valueOf(this.preferences.getBoolean("compra_noads", true));
                this.editor.commit();
                break;
            case "pt_ra_paid_bemobi":
                this.editor.putBoolean("compra_noads", true);
                this.adsRemoved = Boolean.valueOf(this.preferences.getBoolean("compra_noads", true));
                this.editor.commit();
                break;

            default:
                // Reached only for other flavor strings. It reads the stored purchase flag and
                // treats a missing flag as ads not removed.
                this.adsRemoved = Boolean.valueOf(this.preferences.getBoolean("compra_noads", false));
                break;
        }

        // Runs once per install. It subscribes to one language's topic set plus the shared topics,
        // then stores newPush as false.
        if (this.newPush.booleanValue()) {
            String language = "pt";
            try {
                // Any language code containing "pt" selects the Portuguese topics, and every other
                // language falls back to English, so "es" gives "en". If the lookup throws, the
                // initial "pt" stays.
                if (Locale.getDefault().getLanguage() != null) {
                    Log.d(this.logTag, "Idioma: " + Locale.getDefault().getLanguage());
                    if (Locale.getDefault().getLanguage().contains("pt")) {
                        language = "pt";
                    } else {
                        language = "en";
                    }
                }
            } catch (Exception e) {

            }
            if (language.contentEquals("pt")) {
                FirebaseMessaging.getInstance().subscribeToTopic("PTplano");
                FirebaseMessaging.getInstance().subscribeToTopic("PTdata");
                FirebaseMessaging.getInstance().subscribeToTopic("PTdomingo");
                FirebaseMessaging.getInstance().subscribeToTopic("PTnews");
            } else {
                FirebaseMessaging.getInstance().subscribeToTopic("ENplano");
                FirebaseMessaging.getInstance().subscribeToTopic("ENdata");
                FirebaseMessaging.getInstance().subscribeToTopic("ENdomingo");
                FirebaseMessaging.getInstance().subscribeToTopic("ENnews");
            }
            FirebaseMessaging.getInstance().subscribeToTopic("global");
            FirebaseMessaging.getInstance().subscribeToTopic("verseday");
            // Also subscribes to a topic named after the chosen language itself, either "pt" or
            // "en".
            FirebaseMessaging.getInstance().subscribeToTopic(language);
            // Stores 1 for each push category flag alongside the subscriptions, then commits them
            // with newPush in one write.
            this.editor.putInt("pushdayF", 1);
            this.editor.putInt("pushplanoF", 1);
            this.editor.putInt("pushdataF", 1);
            this.editor.putInt("pushdomingoF", 1);
            this.editor.putInt("pushnewsF", 1);
            this.editor.putBoolean("newPush", false);
            this.editor.commit();
            Log.v(this.logTag, language);
        }

        // Custom drawer load

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation icon to the drawer. syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        // display the first navigation drawer view on app launch
        if (savedInstanceState == null) {
            navigationView.setCheckedItem(R.id.biblia_menu);
            // The "split" preference chooses between the single-pane home and the split fragment.
            // Neither goes on the back stack, so Back from it is handled by the activity.
            if (!this.splitLayout.booleanValue()) {
                HomeFragment newFragment = new HomeFragment().newInstance(this.logTag);
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (newFragment != null) {
                    fragmentManager.beginTransaction().replace(R.id.container, newFragment, this.logTag).commit();
                }
            }else{
                MainSplitFragment newFragment = new MainSplitFragment().newInstance(this.logTag);
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (newFragment != null) {
                    fragmentManager.beginTransaction().replace(R.id.container, newFragment, this.logTag).commit();
                }

            }


        }

        Log.v(logTag, "onCreate: 3 " + System.currentTimeMillis());
/**
 * App Links
 */
        try {
            Intent appLinkIntent = getIntent();
            // Push-open logging runs before the link parsing, so it does not depend on a data URI.
            Bundle applinkData = appLinkIntent.getBundleExtra("push");
            if (applinkData != null) {
                AppEventsLogger.newLogger(this).logPushNotificationOpen(applinkData, appLinkIntent.getAction());
            }
            // For an ordinary launch the intent has no data URI, so getData() returns null. The
            // NullPointerException lands in the catch at the end, and the rest of this block
            // does not run.
            String[] split = appLinkIntent.getData().toString().split("/");

            // Reset to false before parsing. The recognised-link branches below set it back to
            // true.
            editor.putBoolean("deep_link", false);
            Log.v("App Links", appLinkIntent.getData().toString());
            if (appLinkIntent.getData().toString().contains("eventos.php")) {
                // Example: "...eventos.php?x=1&id=42&url=abc" gives "42&url=abc" after the "&id="
                // split, then "42" after the "&url=" split, and that id opens the event screen. An
                // empty id opens nothing, and a link without "&id=" throws on [1] and lands in the
                // catch.
                String appID = appLinkIntent.getData().toString().split("&id=")[1];

                String[] codDefinicao = appID.split("&url=");
                Log.v("App Links", codDefinicao[0]);
                if (!codDefinicao[0].isEmpty()) {
                    Intent evento = new Intent(this, ShowEventActivity.class);
                    Bundle dados2 = new Bundle();
                    dados2.putString("id", codDefinicao[0]);
                    evento.putExtras(dados2);
                    startActivity(evento);
                }
            } else {
                // The index checks run once per iteration, so the deepest segment present wins.
                // With six parts, i == 4 first sets chapter 1, then i == 5 overwrites it with the
                // parsed chapter. Links with fewer than four parts throw on split[3], and a
                // non-numeric chapter or verse throws NumberFormatException. Either way the catch
                // below skips the commit and discards the pending link values.
                for (int i = 0; i < split.length; i++) {
                    if (split[0].contentEquals("http:")) {
                        if (!split[3].contentEquals("appkja") && !split[3].contentEquals("app")) {
                            Log.v("App Links", "Entrei Biblia");

                            if (i == 4) {
                                editor.putInt("ver", 1);
                                editor.putInt("cap", 1);
                                editor.putString("livro", ResourceHelper.getBookFromLink(split[4]));
                            }

                            if (i == 5) {
                                editor.putInt("ver", 1);
                                editor.putInt("cap", Integer.valueOf(split[5]));
                                editor.putString("livro", ResourceHelper.getBookFromLink(split[4]));
                            }

                            editor.putBoolean("deep_link", true);
                            deepLinkHandled = true;



                        } else {
                            Log.v("App Links", "Entrei APP");
                            if (i == 5) {
                                editor.putInt("ver", 1);
                                editor.putInt("cap", 1);
                                editor.putString("livro", ResourceHelper.getBookFromAppLink(split[5]));
                            }

                            if (i == 6) {
                                editor.putInt("ver", 1);
                                editor.putInt("cap", Integer.valueOf(split[6]));
                            }

                            if (i == 7) {
                                editor.putInt("ver", Integer.valueOf(split[7]));
                            }

                            editor.putBoolean("deep_link", true);
                            deepLinkHandled = true;
                        }
                    }
                    // Esquema dos DEeplinks when deeplin scheme.
                    if (split[0].contentEquals("bibliajfa:")) {
                        if (i == 3) {
                            editor.putInt("ver", 1);
                            editor.putInt("cap", 1);
                            editor.putString("livro", ResourceHelper.getBookFromLink(split[3]));
                        }

                        if (i == 4) {
                            editor.putInt("ver", 1);
                            editor.putInt("cap", Integer.valueOf(split[4]));
                            editor.putString("livro", ResourceHelper.getBookFromLink(split[3]));
                        }

                        editor.putBoolean("deep_link", true);
                        deepLinkHandled = true;
                    }
                    // Logs every segment with its index, which shows how a given link was split.
                    Log.v("App Links", i + ": " + split[i]);

                }
            }

            // One commit stores all the link values together. It is reached only when nothing
            // above threw.
            editor.commit();
        } catch (Exception e) {
            this.editor = this.preferences.edit();
            deepLinkHandled = false;
            Log.v("App Links", e.toString());
        }

        Log.v(logTag, "onCreate: 4 " + System.currentTimeMillis());

/**
 * Banners
 */

        if (!this.adsRemoved.booleanValue()) {
            // Ad setup runs only when ads are not removed. Any exception from the ad SDKs is
            // swallowed so the screen still opens without ads.
            try {
                NorneRaOptions options = NorneRaOptions.getInstance(this);
                options.setAdsKey("YOUR_INLOCO_ADS_KEY");
                options.setLogEnabled(true);

                NorneRa.init(this, options);

                // The interstitial exists only if this block ran. showInterstitial depends on
                // adsRemoved being tested before the ad object is touched.
                this.interstitialAd = new InterstitialAd(this);
                this.interstitialAd.setAdUnitId(getString(R.string.bannersinterstitial));
                AdRequest ar = new AdRequest.Builder().build();
                this.interstitialAd.loadAd(ar);
            } catch (Exception e) {
            }

        }

        Log.v(logTag, "onCreate: 5 " + System.currentTimeMillis());
        // FREQUENCIA DOS ADS get
        try {
            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // Uses whatever value remote config currently holds. An empty string keeps 6, and a
            // non-numeric value throws into the catch, which also keeps 6.
            if (!mFirebaseRemoteConfig.getString("ninterstitial").isEmpty()) {
                this.adFrequency = Integer.valueOf(Integer.parseInt(mFirebaseRemoteConfig.getString("ninterstitial")));
            }
        } catch (Exception e) {

        }

        // add itens on navigationView Menu
        int anotacoes = 0;
        int bookmark = 0;
        // Counts keys by substring, not prefix. For example, keys "anotacoes_1", "anotacoes_2",
        // "bookmark_5" and "cores_9" show 2 notes and 2 bookmarks. A key matching both bookmark
        // patterns is counted once.
        for (String key : this.preferences.getAll().keySet()) {
            if (key.contains("anotacoes_")) {
                anotacoes++;
            }
            if (key.contains("bookmark_") || key.contains("cores_")) {
                bookmark++;
            }
        }

        Log.v(logTag, "onCreate: 6 " + System.currentTimeMillis());

        // Each count is shown in the item's action view. A zero count leaves the layout's default
        // text in place.
        TextView bookmarkMenuView = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.bookmark_menu)).findViewById(R.id.navdrawer_item);
        if (bookmark > 0) {
            bookmarkMenuView.setText(String.valueOf(bookmark));
        }
        TextView anotacoesMenuView = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.anotacoes_menu)).findViewById(R.id.navdrawer_item);
        if (anotacoes > 0) {
            anotacoesMenuView.setText(String.valueOf(anotacoes));
        }
        // BANDEIRA DE NOVIDADES
        ImageView bandeiraApo = (ImageView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.apo_biblia_assinar)).findViewById(R.id.navdrawer_new);
        // The badge stays visible until the subscription entry is opened, which stores "newapo" as
        // false for the next launch.
        if (newApo) {
            bandeiraApo.setVisibility(View.VISIBLE);
        } else {
            bandeiraApo.setVisibility(View.GONE);
        }
        // With the fixed flavor, the subscription entry and the mulheres entry are both hidden
        // here. The apostolica group depends only on the stored purchase flag.
        if (!flavor.equals("pt_ra") && !flavor.equals("apostolica")) {
            navigationView.getMenu().findItem(R.id.apo_biblia_assinar).setVisible(false);
        }

        if (!flavor.equals("mulher")) {
            navigationView.getMenu().findItem(R.id.mulheres_menu).setVisible(false);
        }

        if (apostolicaPurchased) {
            navigationView.getMenu().findItem(R.id.apostolo_geral).setVisible(true);
        } else {
            navigationView.getMenu().findItem(R.id.apostolo_geral).setVisible(false);
        }

        // Hymnals are kept only for Portuguese versions: the exact names listed, or any name
        // containing "sqlite" or "apostolica". Under "pt_ra_paid" the middle branch runs and
        // always hides the remove-ads entry. The final pair of branches applies only to
        // "pt_ra_paid_bemobi".
        if (!flavor.equals("pt_ra_paid") && !flavor.equals("pt_ra_paid_bemobi")) {
            if (!this.bibleVersion.contentEquals("portuguese") && !this.bibleVersion.contentEquals("nvipt") && !this.bibleVersion.contentEquals("kja") && !this.bibleVersion.contentEquals("ptrecebida") && !this.bibleVersion.contentEquals("ptantiga") && !this.bibleVersion.contains("sqlite") && !this.bibleVersion.contains("apostolica")) {
                navigationView.getMenu().findItem(R.id.hinarios_menu).setVisible(false);
            }
        } else if (flavor.equals("pt_ra_paid")) {
            if (!this.bibleVersion.contentEquals("portuguese") && !this.bibleVersion.contentEquals("nvipt") && !this.bibleVersion.contentEquals("kja") && !this.bibleVersion.contentEquals("ptrecebida") && !this.bibleVersion.contentEquals("ptantiga") && !this.bibleVersion.contains("sqlite") && !this.bibleVersion.contains("apostolica")) {
                navigationView.getMenu().findItem(R.id.hinarios_menu).setVisible(false);
                navigationView.getMenu().findItem(R.id.ads_menu).setVisible(false);
            } else {
                navigationView.getMenu().findItem(R.id.ads_menu).setVisible(false);
            }
        } else if (!this.bibleVersion.contentEquals("portuguese") && !this.bibleVersion.contentEquals("nvipt") && !this.bibleVersion.contentEquals("kja") && !this.bibleVersion.contentEquals("ptrecebida") && !this.bibleVersion.contentEquals("ptantiga") && !this.bibleVersion.contains("sqlite") && !this.bibleVersion.contains("apostolica")) {
            navigationView.getMenu().findItem(R.id.hinarios_menu).setVisible(false);
            navigationView.getMenu().findItem(R.id.ads_menu).setVisible(false);
            navigationView.getMenu().findItem(R.id.nivlive_menu).setVisible(false);
        } else {
            navigationView.getMenu().findItem(R.id.ads_menu).setVisible(false);
            navigationView.getMenu().findItem(R.id.nivlive_menu).setVisible(false);
        }


        // LOGIN

        try {
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            FirebaseUser user = mAuth.getCurrentUser();

            // Fills the drawer header only when a Firebase user is signed in. Otherwise the header
            // keeps its layout defaults, and any exception here is swallowed.
            if (user != null) {
                Uri photoUrl = user.getPhotoUrl();

                // A provider id containing "facebook.com" replaces the account photo with that
                // provider's photo. If several providers match, the last one in the list wins.
                for (UserInfo profile : user.getProviderData()) {
                    String providerId = profile.getProviderId();
                    if (providerId.contains("facebook.com")) {
                        photoUrl = profile.getPhotoUrl();
                    }

                }

                String name = user.getDisplayName();
                String email = user.getEmail();
                TextView nomeSignIn = (TextView) navigationView.getHeaderView(0).findViewById(R.id.nomeSignIn);
                TextView emailSignIn = (TextView) navigationView.getHeaderView(0).findViewById(R.id.emailSignIn);
                final ImageView imgSignIn = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.imgSignIn);
                // Empty or null name and email fall back to the app name and the generic email
                // string, so the header never shows blank text.
                if (!TextUtils.isEmpty(name)) {
                    nomeSignIn.setText(name);
                } else {
                    nomeSignIn.setText(getString(R.string.app_name));
                }

                if (!TextUtils.isEmpty(email)) {
                    emailSignIn.setText(email);
                } else {
                    emailSignIn.setText(getString(R.string.email));
                }


                if (photoUrl != null) {
                    // Picasso loads the photo asynchronously through the shared transform. On
                    // failure the launcher icon is set instead, which is why imgSignIn is final.
                    Picasso.with(this).load(photoUrl).transform(new ImageTransform()).into(imgSignIn, new Callback() {
                        @Override
                        public void onSuccess() {
                            Log.v("maintag", "Carreguei a imagem");

                        }

                        @Override
                        public void onError() {
                            Log.v("maintag", "Deu pau na imagem :");
                            imgSignIn.setImageResource(R.mipmap.ic_launcher);
                        }
                    });
                }
            }

        } catch (Exception e) {
        }


        LinearLayout headerSignIn = (LinearLayout) navigationView.getHeaderView(0).findViewById(R.id.headerSignIn);


        // Sign-in state is checked at click time, not reused from onCreate, so signing in or out
        // after launch still routes to the right screen.
        headerSignIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FirebaseAuth mAuth = FirebaseAuth.getInstance();
                FirebaseUser user = mAuth.getCurrentUser();
                if (user != null) {
                    startActivity(new Intent(YourAppMainActivity.this, LoginProfileActivity.class));
                } else {
                    startActivity(new Intent(YourAppMainActivity.this, LoginMainActivity.class));
                }
            }
        });

        // When the launch intent carries an App Link target, only that target is logged. Otherwise
        // the deferred link is requested, and its callback takes no action.
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        if (targetUrl != null) {
            Log.i("deep", "App Link Target URL: " + targetUrl.toString());
            // This is an App Link for the app.
        } else {
            AppLinkData.fetchDeferredAppLinkData(
                    this,
                    new AppLinkData.CompletionHandler() {
                        @Override
                        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                            // This code will be executed once we know whether there is a deferred App Link,
                            // and if so, it has already been retrieved.
                        }
                    }
            );
        }


        Log.v(logTag, "onCreate: 7 " + System.currentTimeMillis());


    }// End do OnCreate

    /**
     * Banners
     */
    public void showInterstitial() {
        // The adsRemoved test must stay first: interstitialAd is created only when ads were not
        // removed, so the short-circuit keeps isLoaded from being called on null. An ad that is
        // still loading is simply not shown.
        if (!this.adsRemoved.booleanValue() && this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
    }


    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer consumes Back first. Otherwise the default handling runs, and any
        // exception it throws is swallowed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            try {
                super.onBackPressed();
            } catch (Exception e) {

            }
        }
    }


    /**
     * No options menu of its own. Both menu callbacks defer to the default handling.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();
        FragmentManager fragmentManager = getSupportFragmentManager();
        String appLanguage = Locale.getDefault().getLanguage().toString();

        // The Bible entry replaces the container content and records the swap on the back stack.
        // Every other fragment entry below uses add, which leaves the previous fragment
        // underneath.
        if (id == R.id.biblia_menu) {
            if (!this.splitLayout.booleanValue()) {
                HomeFragment newFragment = new HomeFragment().newInstance(item.getTitle().toString());
                if (newFragment != null) {
                    fragmentManager.beginTransaction().replace(R.id.container, newFragment, this.logTag).addToBackStack(null).commit();
                }
            }else{
                MainSplitFragment newFragment = new MainSplitFragment().newInstance(item.getTitle().toString());
                if (newFragment != null) {
                    fragmentManager.beginTransaction().replace(R.id.container, newFragment, this.logTag).addToBackStack(null).commit();
                }
            }

        } else if (id == R.id.search_menu) {
            // nextInt(10) + 1 draws 1 to 10, so with adFrequency 6 the draws 1 through 6 try an
            // interstitial, a 60 percent chance. The same check guards the other ad-eligible
            // entries.
            if ((!this.adsRemoved.booleanValue()) && (new Random().nextInt(10) + 1) <= this.adFrequency) {
                showInterstitial();
            }
            startActivity(new Intent(this, NewBuscaActivity.class));
        } else if (id == R.id.devotionals_menu) {
            if ((!this.adsRemoved.booleanValue()) && (new Random().nextInt(10) + 1) <= this.adFrequency) {
                showInterstitial();
            }
            DevotionalFragment devotionalFragment = new DevotionalFragment().newInstance(item.getTitle().toString());
            if (devotionalFragment != null) {
                try {
                    fragmentManager.beginTransaction().add(R.id.container, devotionalFragment).addToBackStack(null).commit();
                } catch (Exception e) {

                }


            }
        } else if (id == R.id.hinarios_menu) {
            // Non-Portuguese device languages only get a notice, and the hymnal flow below still
            // runs.
            if (!appLanguage.contentEquals("pt")) {
                Snackbar.make(findViewById(android.R.id.content),
                        "For now this is only available in Portuguese, if you want a Hym in another language please send us a e-mail",
                        Snackbar.LENGTH_LONG).show();
            }

            // Re-read because the chosen version may have changed since onCreate. The check
            // mirrors the visibility rule used when the drawer was built.
            this.bibleVersion = this.preferences.getString("versaob", getString(R.string.versaob));
            if (bibleVersion.contentEquals("portuguese") || bibleVersion.contentEquals("nvipt") || bibleVersion.contentEquals("kja") || bibleVersion.contentEquals("ptrecebida") || bibleVersion.contentEquals("ptantiga") || bibleVersion.contains("sqlite") || bibleVersion.contains("apostolica")) {
                final Fragment hymFragment = new HymnFragment().newInstance(item.getTitle().toString());

                if (hymFragment != null) {
                    // Dialog positions map 0 to "cc", 1 to "nc" and 2 to "hcc". Each is committed
                    // as "hino" before the same hymn fragment is added. Position 3 opens the hymn
                    // search instead.
                    CharSequence items[] = new CharSequence[]{getString(R.string.cc_menu), getString(R.string.nc_menu), getString(R.string.hcc_menu), getString(R.string.pesquisa_hino_menu)};
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.hinarios_menu));
                    builder.setItems(items, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                editor.putString("hino", "cc");
                                editor.commit();
                                FragmentManager fragmentManager = getSupportFragmentManager();
                                fragmentManager.beginTransaction().add(R.id.container, hymFragment).addToBackStack(null).commit();

                            }
                            if (which == 1) {
                                editor.putString("hino", "nc");
                                editor.commit();
                                FragmentManager fragmentManager = getSupportFragmentManager();
                                fragmentManager.beginTransaction().add(R.id.container, hymFragment).addToBackStack(null).commit();
                            }
                            if (which == 2) {
                                editor.putString("hino", "hcc");
                                editor.commit();
                                FragmentManager fragmentManager = getSupportFragmentManager();
                                fragmentManager.beginTransaction().add(R.id.container, hymFragment).addToBackStack(null).commit();
                            }
                            if (which == 3) {
                                FragmentManager fragmentManager = getSupportFragmentManager();
                                HymnSearchFragment newFragment = new HymnSearchFragment().newInstance("HINARIOBUSCA_FRAGMENT");
                                if (newFragment != null) {
                                    fragmentManager.beginTransaction().add(R.id.container, newFragment).addToBackStack(null).commit();
                                }
                            }
                        }
                    });
                    AlertDialog ad = builder.create();
                    ad.show();

                }
            }
        } else if (id == R.id.ads_menu) {
            RemoveAdsFragment removeAdsFragment = new RemoveAdsFragment().newInstance(item.getTitle().toString());
            if (removeAdsFragment != null) {
                fragmentManager.beginTransaction().add(R.id.container, removeAdsFragment).addToBackStack(null).commit();
            }

        } else if (id == R.id.anotacoes_menu) {
            if ((!this.adsRemoved.booleanValue()) && (new Random().nextInt(10) + 1) <= this.adFrequency) {
                showInterstitial();
            }

            // The separately constructed instance is discarded. The static factory on the next
            // line provides the fragment that is added.
            new NotesFragment();
            NotesFragment anotacoesFragment = NotesFragment.newInstance(item.getTitle().toString());
            if (anotacoesFragment != null) {
                fragmentManager.beginTransaction().add(R.id.container, anotacoesFragment).addToBackStack(null).commit();
            }
        } else if (id == R.id.bookmark_menu) {
            if ((!this.adsRemoved.booleanValue()) && (new Random().nextInt(10) + 1) <= this.adFrequency) {
                showInterstitial();
            }

            new BookmarkFragment();
            BookmarkFragment bookmarkFragment = BookmarkFragment.newInstance(item.getTitle().toString());
            if (bookmarkFragment != null) {
                fragmentManager.beginTransaction().add(R.id.container, bookmarkFragment).addToBackStack(null).commit();
            }
        } else if (id == R.id.versoes_menu) {
            startActivity(new Intent(this, LangNewActivity.class));
        } else if (id == R.id.progress_menu) {
            startActivity(new Intent(this, ProgressActivity.class));
        } else if (id == R.id.temas_menu) {
            startActivity(new Intent(this, TemasMainActivity.class));
        } else if (id == R.id.mulheres_menu) {
            Intent topicsIntent = new Intent(this, TemasMainActivity.class);
            Bundle dadostemas = new Bundle();
            dadostemas.putBoolean("mulheres", true);
            topicsIntent.putExtras(dadostemas);
            startActivity(topicsIntent);
        } else if (id == R.id.church_menu) {
            startActivity(new Intent(this, MainIgrejasActivity.class));
        } else if (id == R.id.dicionario_menu) {
            DictionaryFragment dictionaryFragment = new DictionaryFragment().newInstance(item.getTitle().toString());
            if (dictionaryFragment != null) {
                fragmentManager.beginTransaction().add(R.id.container, dictionaryFragment).addToBackStack(null).commit();
            }
        } else if (id == R.id.plano_menu) {
            startActivity(new Intent(this, PlanosNewActivity.class));


        } else if (id == R.id.mapa_menu) {
            MapFragment mapFragment = new MapFragment().newInstance(item.getTitle().toString());
            if (mapFragment != null) {
                fragmentManager.beginTransaction().add(R.id.container, mapFragment).addToBackStack(null).commit();
            }
        } else if (id == R.id.history_menu) {
            if ((!this.adsRemoved.booleanValue()) && (new Random().nextInt(10) + 1) <= this.adFrequency) {
                showInterstitial();
            }

            HistoryFragment historyFragment = new HistoryFragment().newInstance(item.getTitle().toString());
            if (historyFragment != null) {
                fragmentManager.beginTransaction().add(R.id.container, historyFragment).addToBackStack(null).commit();
            }

        } else if (id == R.id.ic_menu_cloud_up_menu) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (id == R.id.about_menu) {
            startActivity(new Intent(this, ContactActivity.class));
        } else if (id == R.id.fechar_menu) {
            // Quitting tries an interstitial on every use when ads are not removed, with no random
            // draw.
            if (!this.adsRemoved.booleanValue()) {
                showInterstitial();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final Activity activity = this;
            // Yes closes this activity and those beneath it in the same task, through
            // ActivityCompat on versions before Jelly Bean. No only dismisses the dialog.
            builder.setMessage(getString(R.string.confirm_quit)).setCancelable(true).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        activity.finishAffinity();
                    } else {
                        ActivityCompat.finishAffinity(YourAppMainActivity.this);
                    }
                }
            }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else if (id == R.id.settings_menu) {
            Intent i = new Intent(this, SettingsActivity.class);
            // These extras open the general preferences page directly and hide the header list.
            i.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.GeneralPreferenceFragment.class.getName());
            i.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
            startActivity(i);
        } else if (id == R.id.nivlive_menu) {
            NivLiveBuyFragment nivFragment = new NivLiveBuyFragment().newInstance(item.getTitle().toString());
            if (nivFragment != null) {
                fragmentManager.beginTransaction().add(R.id.container, nivFragment).addToBackStack(null).commit();
            }
        } else if (id == R.id.apo_dicionario_menu) {
            startActivity(new Intent(this, DicionarioMainActivity.class));
        } else if (id == R.id.apo_introducao_menu) {
            // Apostolica content requires a signed-in Firebase user. Without one, this entry and
            // the ones like it open the apostolica login screen instead.
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            FirebaseUser user = mAuth.getCurrentUser();
            if (user != null) {
                startActivity(new Intent(this, IntroducaoAPOActivity.class));

            } else {
                startActivity(new Intent(this, LoginApoActivity.class));
            }
        } else if (id == R.id.apo_estudos_menu) {
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            FirebaseUser user = mAuth.getCurrentUser();
            if (user != null) {
                startActivity(new Intent(this, EstudosMainActivity.class));
            } else {
                startActivity(new Intent(this, LoginApoActivity.class));
            }
        } else if (id == R.id.apo_ofertas_menu) {
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            FirebaseUser user = mAuth.getCurrentUser();
            if (user != null) {
                startActivity(new Intent(this, OfertasMainActivity.class));

            } else {
                startActivity(new Intent(this, LoginApoActivity.class));
            }
        } else if (id == R.id.apo_personagens_menu) {
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            FirebaseUser user = mAuth.getCurrentUser();
            if (user != null) {
                startActivity(new Intent(this, PersonagensMainActivity.class));
            } else {
                startActivity(new Intent(this, LoginApoActivity.class));
            }
        } else if (id == R.id.apo_biblia_assinar) {
            // salvando flag de novidade
            if (this.newApo) {
                this.editor.putBoolean("newapo", false);
                this.editor.commit();
            }

            // Uses the purchase flag read in onCreate, so a purchase made after launch is
            // reflected only once the activity is recreated.
            if (apostolicaPurchased) {
                startActivity(new Intent(this, ApostolicaMainActivity.class));
            } else {
                startActivity(new Intent(this, SubApostolicaActivity.class));
            }
        } else if (id == R.id.apo_planos_menu) {
            PlanosFragment planosFragment = new PlanosFragment().newInstance(item.getTitle().toString());
            if (planosFragment != null) {

                fragmentManager.beginTransaction().add(R.id.container, planosFragment).addToBackStack(null).commit();
            }
        } else if (id == R.id.apo_oracao_menu) {
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            FirebaseUser user = mAuth.getCurrentUser();
            if (user != null) {
                startActivity(new Intent(this, OracaoAPOActivity.class));
            } else {
                startActivity(new Intent(this, LoginApoActivity.class));
            }
        }

        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);

        return true;
    }


    /**
     * The lifecycle callbacks from here down only log the event after calling super.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.v(this.logTag, "Inciei o APP");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(this.logTag, "Destroy o APP");

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v(this.logTag, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v(this.logTag, "onPause");
    }


}
