/*
 * Shows a reading plan's page: a collapsing header with the plan's title, description and images,
 * and one tab per plan day, each holding a PlanDaysFragment. The first time a plan is opened,
 * onCreate records its start date in the "Options" preferences, derives today's day index from it,
 * and builds the pager before the header. The floating button opens the reading screen for the
 * selected tab. The menu schedules or cancels a daily reminder alarm, shares a snapshot of the
 * header, erases the plan's saved progress or removes the plan. Ads load only when the no-ads
 * purchase flag is false.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.resources.PlanData;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.TabPagerAdapter;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.YourApplication;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class ReflexaoTextoActivityAnimation extends AppCompatActivity {

    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;
    AppBarLayout appBar;
    ViewPager viewPager;
    TabLayout tabLayout;
    CoordinatorLayout rootLayout;
    String[] titles, descriptions, subtitles;
    float textSize;
    /**
     * planIndex is the position of planCode in string_cod, and it selects the title, description,
     * background and icon in the header arrays.
     */
    int planIndex, planImage, pushEnabled;
    Integer mode;
    Boolean noAds;
    String planCode, planTitle;
    Date startDate;
    /**
     * dayIndex is the number of days since the plan started. currentTab is the tab the floating
     * button opens, kept in sync by the tab listener.
     */
    int dayIndex, currentTab;
    FloatingActionButton fab;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    private AdView adView;
    String clickLogTag = "Cliquei 4 : ";

    /**
     * The request code and the "notId" extra are both planCode.hashCode(). Scheduling again for
     * the same plan therefore replaces its alarm through FLAG_UPDATE_CURRENT, and enable=false
     * cancels the alarm set earlier for that plan. The first alarm fires 23 hours from now and
     * then repeats daily.
     */
    protected void scheduleNotification(String planCode, String planTitle, int planImage, boolean enable) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR, 23);
        Log.v("Plano Data: ", cal.getTime() + "");
        Intent intentAlarm = new Intent(getApplicationContext(), Notification_Plano_Receiver.class);
        intentAlarm.putExtra("notId", planCode.hashCode());
        intentAlarm.putExtra("titPlano", planTitle);
        intentAlarm.putExtra("imgPlano", planImage);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), planCode.hashCode(), intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager pushNotification = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (enable) {
            Log.v("planno", "Notificação salva");
            pushNotification.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        } else pushNotification.cancel(pendingIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        noAds = prefs.getBoolean("compra_noads", false);
        mode = prefs.getInt("modo", 0);
        // A pushplanoF value of 1 means reminders are on. The ativa_not menu item writes it, and
        // every later first open of a plan schedules that plan's alarm.
        pushEnabled = prefs.getInt("pushplanoF", 0);
        // The theme has to be set before setContentView for it to apply. A mode of 0 keeps the
        // manifest theme.
        if (mode >= 1) {
            setTheme(ResourceHelper.getThemeId(mode, Boolean.valueOf(false)));
        }
        if (noAds == true) setContentView(R.layout.reflexaotextoanimation_noads);
        else setContentView(R.layout.reflexaotextoanimation);

        Intent intent = getIntent();
        planCode = intent.getStringExtra("bibleoffline.newplano.PLANO");
        planTitle = intent.getStringExtra("bibleoffline.newplano.PLANO_TITULO");
        planImage = intent.getIntExtra("bibleoffline.newplano.PLANO_IMAGE", R.drawable.tempimage02);

        Date today = new Date(System.currentTimeMillis());
        // With no stored date, getLong returns today's millis, so equality marks a first open. The
        // date is saved and, if reminders are on, the alarm is started. On later opens the stored
        // value differs from now and nothing is written.
        long firstDayMillis = prefs.getLong(planCode + "_date", today.getTime());
        if (firstDayMillis == today.getTime()) {
            prefsEditor.putLong(planCode + "_date", today.getTime());
            prefsEditor.commit();
            if (pushEnabled == 1) {
                Log.v("planno", "Ativando Notificação");
                scheduleNotification(planCode, planTitle, planImage, true);
            }
        }
        startDate = new Date(firstDayMillis);
        // Both dates are truncated to the day before daysBetween, so the time of day of the first
        // open does not shift the result. The value later picks the initial tab.
        dayIndex = ResourceHelper.daysBetween(ResourceHelper.truncateToDay(startDate), ResourceHelper.truncateToDay(today));

        Resources resources = getResources();
        TypedArray planDays = resources.obtainTypedArray(getResources().getIdentifier(planCode, "array", getPackageName()));
        TypedArray strCod = resources.obtainTypedArray(R.array.string_cod);
        // planIndex stays 0 when planCode is not in string_cod. When a code appears more than
        // once, the last match wins.
        planIndex = 0;
        for (int i = 0; i < strCod.length(); i++) {
            if (strCod.getString(i).contentEquals(planCode)) planIndex = i;
        }

        // setupViews must run before bindHeader, because bindHeader calls getSupportActionBar,
        // which only returns the toolbar after setupViews installs it.
        setupViews(planDays);
        bindHeader();

        if (!noAds) {
            // adView is only looked up when ads are shown. The lifecycle methods below check it
            // for null for that reason.
            adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    private void setupViews(final TypedArray planDays) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        viewPager = (ViewPager) findViewById(R.id.tabanim_viewpager);
        setupPager(viewPager, planDays);
        tabLayout = (TabLayout) findViewById(R.id.tabanim_tabs);
        tabLayout.setupWithViewPager(viewPager);
        // currentTab is clamped to the last day. For example, a 30-day plan (indices 0 to 29)
        // opened on day 45 shows tab 29.
        int total = planDays.length() - 1;
        if (dayIndex > total) currentTab = total;
        else currentTab = dayIndex;
        try {
            viewPager.setCurrentItem(currentTab);
        } catch (Exception e) {
        }

        setSupportActionBar(toolbar);

        fab = (FloatingActionButton) findViewById(R.id.floatingActionButton);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlan();
            }
        });
        fab.bringToFront();

        // The listener keeps currentTab in step with the selected tab, so the floating button
        // opens the day the user is viewing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTab = tab.getPosition();
                Log.v("Plano: ", "" + planIndex);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Devotional plans always open DevPlanoTextoActivity, and intro plans open it only for the
     * first tab. Everything else opens NewPlanoTexto. Each branch passes the plan code, the
     * selected tab and 0 for the "PLANO_TAB_VER" extra.
     */
    private void openPlan() {
        if (ResourceHelper.isDevotionalPlan(planCode)) {
            Intent intent = new Intent(this, DevPlanoTextoActivity.class);
            intent.putExtra("bibleoffline.newplano.PLANO", planCode);
            intent.putExtra("bibleoffline.newplano.PLANO_TAB", currentTab);
            intent.putExtra("bibleoffline.newplano.PLANO_TAB_VER", 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else if (ResourceHelper.isIntroPlan(planCode) && currentTab == 0) {
            Intent intent = new Intent(this, DevPlanoTextoActivity.class);
            intent.putExtra("bibleoffline.newplano.PLANO", planCode);
            intent.putExtra("bibleoffline.newplano.PLANO_TAB", currentTab);
            intent.putExtra("bibleoffline.newplano.PLANO_TAB_VER", 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, NewPlanoTexto.class);
            intent.putExtra("bibleoffline.newplano.PLANO", planCode);
            intent.putExtra("bibleoffline.newplano.PLANO_TAB", currentTab);
            intent.putExtra("bibleoffline.newplano.PLANO_TAB_VER", 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

    /**
     * One PlanDaysFragment is added per plan day. Tab i is titled i + 1 with the start date plus i
     * days below it, formatted as abbreviated month and day in the default locale.
     */
    private void setupPager(final ViewPager pager, final TypedArray planDays) {
        final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        final int n = planDays.length();
        for (int i = 0; i < n; i++) {
            final Date day = ResourceHelper.addDays(startDate, i);
            final String date = new SimpleDateFormat("MMM dd").format(day);
            adapter.addFragment(PlanDaysFragment.newInstance(planCode, i), (i + 1) + "\n" + date);
        }
        pager.setAdapter(adapter);
    }

    /**
     * The header is filled from the parallel arrays string_titulo, string_descricao, image_icon
     * and image_fundo, all indexed by planIndex. Those arrays must therefore follow the order of
     * string_cod.
     */
    private void bindHeader() {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rootLayout = (CoordinatorLayout) findViewById(R.id.rootLayout);
        textSize = getSharedPreferences("pref", MODE_PRIVATE).getFloat("tamanhotexto", 18);

        Resources resources = getResources();
        TypedArray topicTitle = resources.obtainTypedArray(R.array.string_titulo);
        TypedArray topicDescription = resources.obtainTypedArray(R.array.string_descricao);
        // Any failure while copying the strings is ignored.
        try {
            titles = new String[topicTitle.length()];
            descriptions = new String[topicDescription.length()];
            subtitles = new String[topicDescription.length()];
            for (int i = 0; i < topicDescription.length(); i++) {
                new PlanData();
                titles[i] = topicTitle.getString(i);
                descriptions[i] = topicDescription.getString(i);
                subtitles[i] = topicDescription.getString(i);
            }
        } catch (Exception e) {
        }

        final TypedArray topicIcons = resources.obtainTypedArray(R.array.image_icon);
        final TypedArray topicBackgrounds = resources.obtainTypedArray(R.array.image_fundo);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
        collapsingToolbar.setTitle(titles[planIndex]);
        appBar = (AppBarLayout) findViewById(R.id.appBarLayout);

        final ImageView mainImage = (ImageView) findViewById(R.id.imagemPrincipal);
        mainImage.setImageDrawable(topicBackgrounds.getDrawable(planIndex));

        final ImageView headerImageView2 = (ImageView) findViewById(R.id.image_degrade);
        // The icon is loaded as a VectorDrawableCompat from the resource id at planIndex, so
        // vector icons work through the support library.
        VectorDrawableCompat drawable = VectorDrawableCompat.create(resources, topicIcons.getResourceId(planIndex, 0), getTheme());
        final ImageView headerImageView1 = (ImageView) findViewById(R.id.image_icon);
        headerImageView1.setImageDrawable(drawable);

        final TextView headerTitle = (TextView) findViewById(R.id.string_titulo);
        headerTitle.setText(topicTitle.getString(planIndex));
        final TextView headerDescription = (TextView) findViewById(R.id.string_descricao);
        headerDescription.setText(topicDescription.getString(planIndex));

        // On Lollipop and later, clearing the translucent flag and adding
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the status bar itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        Log.d(clickLogTag, "" + planIndex + " ");

        // This keeps the soft keyboard hidden when the screen opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reflexaotextoanimation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.share_plano:
                // The share item starts the background task and then still returns the
                // superclass's result.
                ShareTask shareTask = new ShareTask();
                shareTask.execute();

                return super.onOptionsItemSelected(item);
            case R.id.ativa_not:
                // This turns on the reminder for this plan and stores the setting in two places: a
                // boolean in the default preferences and pushplanoF = 1 in "Options". dataChanged
                // then asks the backup service to pick up the change.
                scheduleNotification(planCode, planTitle, planImage, true);

                SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor defaultPrefsEditor = defaultPrefs.edit();
                defaultPrefsEditor.putBoolean("NEW_pushplanoF", true);
                prefsEditor.putInt("pushplanoF", 1);
                defaultPrefsEditor.commit();
                prefsEditor.commit();
                backupManager.dataChanged();

                final Snackbar snackbar1 = Snackbar.make(rootLayout, getString(R.string.options_section_plans) + ": " + getString(R.string.ativa_not), Snackbar.LENGTH_LONG);
                snackbar1.show();
                return true;
            case R.id.deativa_not:
                // This cancels only this plan's alarm. The pushplanoF setting is left unchanged.
                scheduleNotification(planCode, planTitle, planImage, false);
                final Snackbar snackbar2 = Snackbar.make(rootLayout, getString(R.string.options_section_plans) + ": " + getString(R.string.deativa_not), Snackbar.LENGTH_LONG);
                snackbar2.show();
                return true;
            case R.id.erasehistory:
                erasePlanHistory();
                return true;
            case R.id.infoplan:
                Intent intent = new Intent(this, InfoPlanoActivity.class);
                intent.putExtra("bibleoffline.newplano.PLANO", planCode);
                intent.putExtra("bibleoffline.newplano.PLANO_TITULO", planTitle);
                intent.putExtra("bibleoffline.newplano.PLANO_IMAGE", planImage);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                return true;
            case R.id.removeplano:
                removePlan();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * The drawing cache is copied with createBitmap before it is disabled, so the returned bitmap
     * does not depend on the cache.
     */
    public Bitmap getHeaderBitmap() {
        View view = findViewById(R.id.collapsingToolbarLayout);
        view.setDrawingCacheEnabled(true);
        Bitmap headerBitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        Log.v("Tamnho da Imagem:", headerBitmap.getWidth() + " " + headerBitmap.getHeight());
        return headerBitmap;
    }

    /**
     * Each share writes the header to cache/images/image.png, replacing the previous file, and
     * then offers it through a send chooser. Every failure is only printed.
     */
    public void shareHeaderImage() {
        try {
            File file = new File(this.getCacheDir(), "images");
            file.mkdirs();
            Log.v("CachePath", file.toString());
            FileOutputStream stream = new FileOutputStream(file + "/image.png");

            try {
                getHeaderBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
            } finally {
                stream.close();
            }
            File imagePath = new File(this.getCacheDir(), "images");
            File newFile = new File(imagePath, "image.png");
            // The authority must match a FileProvider declared in the manifest whose paths cover
            // cache/images. Otherwise getUriForFile throws, and the catch below handles it.
            Uri contentUri = FileProvider.getUriForFile(this.getApplicationContext(), "com.pelnevio.bibleoffline_pt_ra.paid.provider", newFile);

            if (contentUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The read grant lets the receiving app open the content URI without storage
                // permission.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "http://www.scripture-reader.example");
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_dialog)));
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This removes every preference whose key contains the plan code, which covers reading ticks,
     * devotional ticks and the "_date" start date.
     */
    private void erasePlanHistory() {
        Map<String, ?> prefsMap = prefs.getAll();
        for (String key : prefsMap.keySet()) {
            if (key.contains(planCode)) prefsEditor.remove(key);
        }
        prefsEditor.commit();
        // The screen is relaunched with the same intent. Because the start date is gone, onCreate
        // treats this as a first open: dayIndex becomes 0 and the reminder may be scheduled again.
        finish();
        startActivity(getIntent());
    }

    /**
     * Same key deletion as erasing the history, plus a backup request and the cancelling of the
     * plan's reminder alarm, then returns to the main screen with "classw" set to "newplano".
     */
    private void removePlan() {
        Map<String, ?> prefsMap = prefs.getAll();
        for (String key : prefsMap.keySet()) {
            if (key.contains(planCode)) prefsEditor.remove(key);
        }
        prefsEditor.commit();
        backupManager.dataChanged();
        scheduleNotification(planCode, planTitle, planImage, false);
        Intent intent = new Intent(ReflexaoTextoActivityAnimation.this, YourAppMainActivity.class);
        intent.putExtra("classw", "newplano");
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The AdView is paused, resumed and destroyed along with the activity, and only when it
        // was created.
        if (adView != null) adView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) adView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) adView.destroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        YourApplication application = (YourApplication) getApplication();
        Tracker mTracker = application.getTracker(YourApplication.TrackerName.APP_TRACKER);
        // Each plan is reported to analytics as its own screen, "/Planos/" + planCode.
        mTracker.setScreenName("/Planos/" + planCode);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    // Expands the header, waits briefly, then shares a snapshot of it
    class ShareTask extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The header is expanded first so the snapshot captures the full header.
            appBar.setExpanded(true);
            progressDialog = new ProgressDialog(ReflexaoTextoActivityAnimation.this);
            progressDialog.setMessage(getString(R.string.share_dialog));
            progressDialog.setIndeterminate(false);
            // The dialog cannot be cancelled, which keeps the user from interacting during the
            // wait.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // This runs off the UI thread and only sleeps for a fixed 1000 ms, which gives the
            // header time to expand before the snapshot.
            return simulateWork(params);
        }

        protected String simulateWork(String... args) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return "Done!";
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, so the dialog can be dismissed and the header
            // view drawn into a bitmap here.
            finishShare(result);
        }

        protected void finishShare(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            shareHeaderImage();
        }
    }
}
