/*
 * Shows one reading plan as a collapsing header above a row of day tabs, and opens the reading for
 * the selected day when the floating button is pressed. onCreate reads options and the plan key
 * from the launching intent, then stores or recovers the plan's start date and derives the current
 * day from it. It builds one tab per entry of the plan's array resource and selects the current
 * day's tab. The header is then filled from parallel arrays indexed by the plan's position in the
 * plan-code array. The menu schedules or cancels a daily reminder, shares a snapshot of the
 * header, and clears or removes the plan's stored progress.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos;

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
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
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

import com.pelnevio.bibleoffline_pt_ra.android.resources.TabPagerAdapter;
import com.pelnevio.bibleoffline_pt_ra.android.resources.PlanData;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.YourApplication;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.DevPlanoTextoActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.PlanDaysFragment;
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

public class PlanosApoActivityAnimation extends AppCompatActivity {

    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;
    AppBarLayout appBar;
    ViewPager viewPager;
    TabLayout tabLayout;
    CoordinatorLayout coordinatorLayout;
    /**
     * Filled by populateHeader from the title and description arrays, in the same order as the
     * plan-code array, so position index selects this plan's entry.
     */
    String[] titles, descriptions, descriptionCopy;
    float textSize;
    /**
     * index is the position of planKey in the plan-code array and stays 0 when no entry matches;
     * imageRes is the plan image id from the intent, passed on to notifications and the info
     * screen.
     */
    int index, imageRes;
    FloatingActionButton fab;
    Integer themeMode;
    Boolean adFree;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    /**
     * Read from the "pushplanoF" option; only the value 1 makes a first opening schedule the daily
     * reminder.
     */
    int pushEnabled;
    String planKey, planTitle, logTag = "Cliquei 4 : ";
    private AdView adView;
    /**
     * dayNumber counts whole days from the start date to today; selectedTab is the tab shown now
     * and is what the floating button opens.
     */
    int dayNumber, selectedTab;
    Date startDate;

    /**
     * Passing true sets a repeating alarm whose first run is 24 hours from now; passing false
     * cancels it. The same planKey always gives the same request code, so a later cancel matches
     * the PendingIntent made here.
     */
    protected void scheduleNotification(String planKey, String titPlano, int imgPlano, boolean enableNotification) {

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR, 24);

        Log.v("Plano Data: ", calendar.getTime() + "");
        Intent myService = new Intent(getApplicationContext(),
                Notification_APOPlano_Receiver.class);

        // The key's hash serves as both the notification id and the PendingIntent request code,
        // which ties one alarm to each plan.
        myService.putExtra("notId", planKey.hashCode());
        myService.putExtra("titPlano", titPlano);
        myService.putExtra("imgPlano", imgPlano);

        // FLAG_UPDATE_CURRENT keeps the existing PendingIntent for this plan but replaces its
        // extras, so re-enabling refreshes the title and image.
        PendingIntent recurrent = PendingIntent.getBroadcast(getApplicationContext(), planKey.hashCode(),
                myService, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager triggerMediaService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        if (enableNotification == true)
            triggerMediaService.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 86400000, recurrent);
        else
            triggerMediaService.cancel(recurrent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        adFree = prefs.getBoolean("compra_noads", false);
        themeMode = prefs.getInt("modo", 0);
        pushEnabled = prefs.getInt("pushplanoF", 0);

        // The theme has to be applied before setContentView, or the inflated views keep the
        // default theme; mode 0 keeps it.
        if (themeMode >= 1) setTheme(ResourceHelper.getThemeId(themeMode, false));

        // The ad-free layout is chosen when the no-ads purchase flag is set; only the other layout
        // is expected to hold the AdView looked up at the end of onCreate.
        if (adFree) {
            setContentView(R.layout.reflexaotextoanimation_noads);
        } else {
            setContentView(R.layout.reflexaotextoanimation);
        }

        Intent intent = getIntent();
        planKey = intent.getStringExtra("bibleoffline.newplano.PLANO");
        planTitle = intent.getStringExtra("bibleoffline.newplano.PLANO_TITULO");
        imageRes = intent.getIntExtra("bibleoffline.newplano.PLANO_IMAGE", R.drawable.tempimage02);

        Date mDate = new Date(System.currentTimeMillis());
        // When no start date is stored, the default is the current time, so equality with mDate
        // marks a first opening. Any stored earlier time differs, which makes the branch below run
        // only once per plan until its keys are erased.
        long dateFirst = prefs.getLong(planKey + "_date", mDate.getTime());

        // First opening of this plan: remember the start date
        if (dateFirst == mDate.getTime()) {
            prefsEditor.putLong(planKey + "_date", mDate.getTime());
            prefsEditor.commit();
            if (pushEnabled == 1) {
                scheduleNotification(planKey, planTitle, imageRes, true);
            }
        }
        startDate = new Date(dateFirst);
        // Both dates are cut to the start of their day, so the count is in whole calendar days.
        // Opening the plan on the day after it started gives dayNumber 1, which selects the second
        // tab.
        dayNumber = ResourceHelper.daysBetween(ResourceHelper.truncateToDay(startDate), ResourceHelper.truncateToDay(mDate));

        Resources resources = getResources();
        // The plan key must be the name of an array resource; its length sets the number of day
        // tabs.
        TypedArray tabSummaryID = resources.obtainTypedArray(resources.getIdentifier(planKey,
                "array", getPackageName()));
        TypedArray string_apo_cod = resources.obtainTypedArray(R.array.apo_string_cod);

        index = 0;
        // Every entry is compared, so if the key occurs more than once the last match wins;
        // without any match index stays 0 and the header shows the first plan.
        for (int loadOrigem = 0; loadOrigem < string_apo_cod.length(); loadOrigem++) {
            String nomePlano = string_apo_cod.getString(loadOrigem);
            if (nomePlano.contentEquals(planKey)) {index = loadOrigem;}
        }

        // setupViews needs startDate and dayNumber set above, and the arrays are recycled only
        // once it has read them.
        setupViews(tabSummaryID);
        tabSummaryID.recycle();
        string_apo_cod.recycle();

        // Runs after setupViews because it configures the action bar that setupViews installs with
        // setSupportActionBar.
        populateHeader();

        if (!(adFree)) {
            adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Builds the pager, links the tabs to it, picks the starting tab and wires the floating button
     * that opens the chosen day.
     */
    private void setupViews(TypedArray summaryID) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        viewPager = (ViewPager) findViewById(R.id.tabanim_viewpager);

        setupPager(viewPager, summaryID);

        tabLayout = (TabLayout) findViewById(R.id.tabanim_tabs);

        tabLayout.setupWithViewPager(viewPager);

        // The last valid tab position is the entry count minus one. With 21 entries and dayNumber
        // 30, summaryLength is 20 and the pager opens on the last day rather than past the end.
        int summaryLength = summaryID.length() - 1;
        if (dayNumber > summaryLength) {
            selectedTab = summaryLength;
        } else {
            selectedTab = dayNumber;
        }
        try { viewPager.setCurrentItem(selectedTab); } catch (Exception ex) {}

        setSupportActionBar(toolbar);

        fab = (FloatingActionButton) findViewById(R.id.floatingActionButton);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { openTextActivity(); }
        });
        // Keeps the button drawn above the pager and header views it overlaps.
        fab.bringToFront();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tracks the visible day so openTextActivity opens the tab the user last chose,
                // not the day computed at start.
                selectedTab = tab.getPosition();
                Log.v("Plano: ", "" + (index));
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
     * Chooses the reading screen for the current tab. Every branch sends the plan key, the tab
     * position and a version of 0, and starts the screen without a transition animation.
     */
    private void openTextActivity() {

            // Devotional plans always open the devotional screen, whichever tab is selected.
            if (ResourceHelper.isDevotionalPlan(planKey)) {
                Intent intent = new Intent(PlanosApoActivityAnimation.this, DevPlanoTextoActivity.class);
                intent.putExtra("bibleoffline.newplano.PLANO", planKey);
                intent.putExtra("bibleoffline.newplano.PLANO_TAB", selectedTab);
                intent.putExtra("bibleoffline.newplano.PLANO_TAB_VER", 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
            else if (ResourceHelper.isIntroPlan(planKey) && (selectedTab == 0)) {
                Intent intent = new Intent(PlanosApoActivityAnimation.this, DevPlanoTextoActivity.class);
                intent.putExtra("bibleoffline.newplano.PLANO", planKey);
                intent.putExtra("bibleoffline.newplano.PLANO_TAB", selectedTab);
                intent.putExtra("bibleoffline.newplano.PLANO_TAB_VER", 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
            else if (ResourceHelper.isWeeklyDevotionalPlan(planKey) && (selectedTab == 0 || selectedTab == 7 || selectedTab == 14
                    || selectedTab == 21 || selectedTab == 28 || selectedTab == 35
                    || selectedTab == 42 || selectedTab == 49 || selectedTab == 56
                    || selectedTab == 63 || selectedTab == 70 || selectedTab == 77
                    || selectedTab == 84)) {

                Intent intent = new Intent(PlanosApoActivityAnimation.this, DevPlanoTextoActivity.class);
                intent.putExtra("bibleoffline.newplano.PLANO", planKey);
                intent.putExtra("bibleoffline.newplano.PLANO_TAB", selectedTab);
                intent.putExtra("bibleoffline.newplano.PLANO_TAB_VER", 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
            else {

                Intent intent = new Intent(PlanosApoActivityAnimation.this, NewPlanoTexto.class);
                intent.putExtra("bibleoffline.newplano.PLANO", planKey);
                intent.putExtra("bibleoffline.newplano.PLANO_TAB", selectedTab);
                intent.putExtra("bibleoffline.newplano.PLANO_TAB_VER", 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
    }

    /**
     * Adds one fragment per array entry, labelled with the day number counted from 1 and the date
     * that day falls on.
     */
    private void setupPager(ViewPager viewPager, TypedArray summaryID) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        int summaryLenght = summaryID.length();
        for (int i = 0; i < summaryLenght; i++){
            // Day i falls i days after the start date, so the third tab (i = 2) is labelled 3 over
            // the date two days after the plan began.
            Date sumDate = ResourceHelper.addDays(startDate, i);
            String dateStr = new SimpleDateFormat("MMM dd").format(sumDate);
            adapter.addFragment(PlanDaysFragment.newInstance(planKey, i), (i +1) + "\n" + (dateStr));
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * Fills the collapsing header from the parallel title, description and image arrays at
     * position index, and makes the status bar show the app's colours.
     */
    private void populateHeader() {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.rootLayout);

        // Text size comes from a separate "pref" store, not the "Options" store used elsewhere,
        // and defaults to 18.
        SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
        textSize = pref.getFloat("tamanhotexto", 18);

        Resources res = getResources();

        TypedArray string_titulo = res.obtainTypedArray(R.array.apo_string_titulo);
        TypedArray string_descricao = res.obtainTypedArray(R.array.apo_string_descricao);

        // Titles are filled in a loop bounded by the description count, so both arrays need the
        // same length; any exception here is swallowed and leaves later entries null.
        try {
            titles = new String[string_titulo.length()];
            descriptions = new String[string_descricao.length()];
            descriptionCopy = new String[string_descricao.length()];
            for (int loadOrigem = 0; loadOrigem < string_descricao.length(); loadOrigem++) {
                PlanData data = new PlanData();
                titles[loadOrigem] = string_titulo.getString(loadOrigem);
                descriptions[loadOrigem] = string_descricao.getString(loadOrigem);
                descriptionCopy[loadOrigem] = string_descricao.getString(loadOrigem);
            }
        } catch (Exception e) {}

        TypedArray image_icon = res.obtainTypedArray(R.array.apo_image_icon);
        TypedArray image_fundo = res.obtainTypedArray(R.array.apo_image_fundo);
        TypedArray image_degrade = res.obtainTypedArray(R.array.apo_image_degrade);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);


        collapsingToolbar.setTitle(titles[index]);

        appBar = (AppBarLayout) findViewById(R.id.appBarLayout);

        ImageView imgPrincipal = (ImageView) findViewById(R.id.imagemPrincipal);
        imgPrincipal.setImageDrawable(image_fundo.getDrawable(index));

        ImageView imgDegrade = (ImageView) findViewById(R.id.image_degrade);
        imgDegrade.setImageDrawable(image_degrade.getDrawable(index));

            VectorDrawableCompat draw;
            // A missing icon gives resource id 0; the icon is loaded through VectorDrawableCompat
            // so the vector resource is inflated with the activity theme.
            int iconeID = image_icon.getResourceId(index, 0);

            draw = VectorDrawableCompat.create(res, iconeID, getTheme());

            ImageView image = (ImageView) findViewById(R.id.image_icon);
            image.setImageDrawable(draw);

        TextView textoTitulo = (TextView) findViewById(R.id.string_titulo);
        textoTitulo.setText(string_titulo.getString(index));

        TextView textoDescricao = (TextView) findViewById(R.id.string_descricao);
        textoDescricao.setText(string_descricao.getString(index));

        string_titulo.recycle();
        string_descricao.recycle();
        image_icon.recycle();
        image_fundo.recycle();
        image_degrade.recycle();

        // From API 21 on, clearing the translucent flag and allowing the window to draw the system
        // bar backgrounds lets the theme's status bar colour show.
        if (Build.VERSION.SDK_INT >= 21) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        Log.d(logTag, index + " ");

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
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
            case R.id.ativa_not:
                // Enabling writes the flag to two stores: a boolean in the default preferences and
                // the int read by onCreate in "Options"; the backup service is then told that data
                // changed.
                scheduleNotification(planKey, planTitle, imageRes, true);
                SharedPreferences.Editor prefsEditPush = PreferenceManager.getDefaultSharedPreferences(PlanosApoActivityAnimation.this).edit();
                prefsEditPush.putBoolean("NEW_pushplanoF", true);
                prefsEditor.putInt("pushplanoF", 1);
                prefsEditPush.commit();
                prefsEditor.commit();
                backupManager.dataChanged();
                Snackbar.make(coordinatorLayout, getString(R.string.options_section_plans) + ": " +
                        getString(R.string.ativa_not), Snackbar.LENGTH_LONG).show();
                return true;
            case R.id.deativa_not:
                // Cancels only the alarm; neither stored push flag is changed.
                scheduleNotification(planKey, planTitle, imageRes, false);
                Snackbar.make(coordinatorLayout, getString(R.string.options_section_plans) + ": " +
                        getString(R.string.deativa_not), Snackbar.LENGTH_LONG).show();
                return true;
            case R.id.share_plano:
                ShareImageTask task = new ShareImageTask();
                task.execute();
                // Uses break rather than return, so this case ends by returning the superclass
                // handler's result.
                break;
            case R.id.infoplan:
                Intent intent = new Intent(PlanosApoActivityAnimation.this, InfoAPOPlanoActivity.class);
                intent.putExtra("bibleoffline.newplano.PLANO", planKey);
                intent.putExtra("bibleoffline.newplano.PLANO_TITULO", planTitle);
                intent.putExtra("bibleoffline.newplano.PLANO_IMAGE", imageRes);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                return true;
            case R.id.erasehistory:
                eraseHistory();
                return true;
            case R.id.removeplano:
                removePlano();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the header's drawing cache into a new bitmap before turning the cache off, since
     * disabling the cache releases the bitmap it held.
     */
    public Bitmap getToolbarBitmap() {
        View v = findViewById(R.id.collapsingToolbarLayout);
        v.setDrawingCacheEnabled(true);
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        Log.v("Tamnho da Imagem:", b.getWidth() + " " + b.getHeight());
        return b;
    }

    /**
     * Writes the header snapshot to images/image.png under the cache directory, overwriting any
     * earlier one, then offers it through a share chooser. Any failure is printed and nothing is
     * shared.
     */
    public void shareToolbarImage() {

        Uri bmpUri;
        Intent share;

        File cachePath;
        File newFile;
        FileOutputStream out;

        try {

            cachePath = new File(getCacheDir(), "images");
            cachePath.mkdirs();

            Log.v("CachePath", cachePath.toString());

            out = new FileOutputStream(cachePath + "/image.png");
            try {
                getToolbarBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }

            File im = new File(getCacheDir(), "images");

            newFile = new File(im, "image.png");

            // FileProvider turns the cache file into a content URI, and the read-permission grant
            // below lets the receiving app open it.
            bmpUri = FileProvider.getUriForFile(getApplicationContext(), "com.pelnevio.bibleoffline_pt_ra.paid.provider", newFile);

            if (bmpUri != null) {
                share = new Intent();
                share.setAction(Intent.ACTION_SEND);

                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.setDataAndType(bmpUri, getContentResolver().getType(bmpUri));

                share.putExtra(Intent.EXTRA_STREAM, bmpUri);
                share.putExtra(Intent.EXTRA_TEXT, "http://www.scripture-reader.example");
                startActivity(Intent.createChooser(share, getString(R.string.share_dialog)));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace(); } catch (IOException e) { e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expands the header, shows a modal progress dialog, waits one second off the UI thread, then
     * captures and shares on the UI thread.
     */
    class ShareImageTask extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Expanding first means the snapshot taken after the wait shows the full header, not a
            // collapsed bar.
            appBar.setExpanded(true);
            progressDialog = new ProgressDialog(PlanosApoActivityAnimation.this);
            progressDialog.setMessage(getString(R.string.share_dialog));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return waitAndReturnResult(params);
        }

        @Override
        protected void onPostExecute(String result) {
            dismissAndShare(result);
        }

        /**
         * Only delays; the returned text is passed along to dismissAndShare and does not change
         * what happens.
         */
        protected String waitAndReturnResult(String... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return "Done!";
        }

        /**
         * Runs from onPostExecute on the UI thread, which the view capture in shareToolbarImage
         * relies on.
         */
        protected void dismissAndShare(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            shareToolbarImage();
        }
    }

    /**
     * Removes every "Options" key that contains the plan key anywhere, including its start date,
     * then restarts this screen with the same intent. The restart then counts as a first opening:
     * the start date becomes today, day 1 is selected, and the reminder is scheduled again when
     * push is enabled.
     */
    private void eraseHistory() {
        Map<String,?> keys = prefs.getAll();

        for(Map.Entry<String,?> entry : keys.entrySet()) {
            if (entry.getKey().contains(planKey)){
                prefsEditor.remove(entry.getKey());
            }
        }
        prefsEditor.commit();

        finish();
        startActivity(getIntent());
    }

    /**
     * Clears the plan's keys in the same way as eraseHistory, tells the backup service that data
     * changed, and opens the main screen with an extra naming the apostolic plan list.
     */
    private void removePlano() {
        Map<String,?> keys = prefs.getAll();

        for(Map.Entry<String,?> entry : keys.entrySet()) {
            if (entry.getKey().contains(planKey)){
                prefsEditor.remove(entry.getKey());
            }
        }
        prefsEditor.commit();
        backupManager.dataChanged();

        Intent intent = new Intent(PlanosApoActivityAnimation.this, YourAppMainActivity.class);
        intent.putExtra("classw", "newplanoapo");
        startActivity(intent);

    }

    /**
     * adView stays null in the ad-free layout, so each ad lifecycle call is guarded.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resume ads
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause ads
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy ads
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Sends one screen view per start, with a path that ends in the plan key so each plan is
     * counted apart.
     */
    @Override
    public void onStart() {
        super.onStart();
        YourApplication application = (YourApplication) getApplication();

        Tracker mTracker = application.getTracker(YourApplication.TrackerName.APP_TRACKER);

        mTracker.setScreenName("/Apostolica/Planos/" + (planKey));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
