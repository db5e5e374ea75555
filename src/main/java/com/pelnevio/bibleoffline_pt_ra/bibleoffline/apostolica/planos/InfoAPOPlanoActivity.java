/*
 * Shows the detail screen for one reading plan. The plan code from the launching intent is matched
 * against a resource list of codes to find its position, and that position indexes parallel
 * resource arrays of titles, descriptions, background images, gradients and icons. onCreate
 * applies the saved theme, resolves the index, and only then calls setupContent, which fills the
 * collapsing toolbar, images and texts. The button opens a web page for the same plan code in a
 * separate web view screen, and the Up button behaves like Back.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.resources.PlanData;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.contact.WebViewHelperActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

public class InfoAPOPlanoActivity extends AppCompatActivity{

    Toolbar toolbar;
    String planTitle;
    String planCode;
    int imageResId, planIndex;
    CollapsingToolbarLayout collapsingToolbar;
    Button moreButton;
    String[] titles, descriptions, descriptionsAlt;
    CoordinatorLayout rootLayout;
    float textSize;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    //Themes.
    Integer mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager= new BackupManager(this); //Instantiating BackupManager.
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor=prefs.edit();
        // Mode 0 keeps the manifest theme; any higher value picks a theme through ResourceHelper,
        // and it has to be set before setContentView so the layout inflates with it.
        mode = prefs.getInt("modo", 0);
        if (mode >= 1) {
            setTheme(ResourceHelper.getThemeId(mode, false));
        }
        setContentView(R.layout.activity_info_plano);
        Intent intent = getIntent();
        planCode = intent.getStringExtra("bibleoffline.newplano.PLANO");
        planTitle = intent.getStringExtra("bibleoffline.newplano.PLANO_TITULO");
        // Falls back to a placeholder drawable when the launching intent carries no image extra.
        imageResId = intent.getIntExtra("bibleoffline.newplano.PLANO_IMAGE", R.drawable.tempimage02);
        // Looks up an array resource whose name equals the plan code; getIdentifier returns 0 when
        // no resource has that name.
        int idPlano = getResources().getIdentifier(planCode, "array",
                getPackageName());
        Resources res = getResources();
        TypedArray planLenght = res.obtainTypedArray(idPlano);
        planLenght.recycle();

        TypedArray  planCod = res.obtainTypedArray(R.array.apo_string_cod);
        // Scans every code and keeps the last matching position: with codes {"a","b","c"} and plan
        // code "b" the index becomes 1, and with no match it stays 0, so the first plan's content
        // is shown.
        planIndex = 0;
        for (int i=0;i< planCod.length(); i++){
            if (planCod.getString(i).contentEquals(planCode)){
                planIndex = i;
            }
        }
        planCod.recycle();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // This must run before setupContent, which calls getSupportActionBar to enable the Up
        // arrow.
        setSupportActionBar(toolbar);

        setupContent();
        moreButton = (Button) findViewById(R.id.moreButton);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the plan code captured in onCreate, so the page always matches the plan on
                // screen.
                openWebView(ResourceHelper.getPlanUrl(planCode));
            }
        });


    }

    /**
     * Passes the address and a fixed localized title as the "url" and "title" extras of the web
     * view screen.
     */
    protected void openWebView(String URL){
        Intent intent = new Intent(this, WebViewHelperActivity.class);
        intent.putExtra("url", URL);
        intent.putExtra("title",getString(R.string.plan_editor));
        startActivity(intent);
    }

    private void setupContent() {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rootLayout = findViewById(R.id.rootLayout);
        SharedPreferences mSharedPreference = getSharedPreferences("pref",Context.MODE_PRIVATE);
        // Reads the saved reader text size from a separate "pref" store, defaulting to 18.
        textSize = mSharedPreference.getFloat("tamanhotexto", 18);

        Resources resources = getResources();
        TypedArray planTitles  = resources.obtainTypedArray(R.array.apo_string_titulo);
        TypedArray planDescriptions = resources.obtainTypedArray(R.array.apo_string_descricao);
        try {
            titles = new String[planTitles.length()];
            descriptions = new String[planDescriptions.length()];
            descriptionsAlt = new String[planDescriptions.length()];
            // The loop is bounded by the description count, so any titles beyond that count stay
            // null.
            for (int i = 0; i < planDescriptions.length(); i++) {
                PlanData planData = new PlanData();
                titles[i] = planTitles.getString(i);
                descriptions[i] = planDescriptions.getString(i);
                descriptionsAlt[i] = planDescriptions.getString(i);
            }
        } catch (Exception e) {
        }
        TypedArray ar_icon = resources.obtainTypedArray(R.array.apo_image_icon);
        TypedArray ar_back = resources.obtainTypedArray(R.array.apo_image_fundo);
        TypedArray ar_deg = resources.obtainTypedArray(R.array.apo_image_degrade);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
        // planIndex is used at the same position in every parallel array, so all of them need an
        // entry at that index.
        collapsingToolbar.setTitle(titles[planIndex]);

        ImageView backImage = (ImageView) findViewById(R.id.imagemPrincipal);
        backImage.setImageDrawable(ar_back.getDrawable(planIndex));
        ImageView backDegrade = (ImageView) findViewById(R.id.image_degrade);
        backDegrade.setImageDrawable(ar_deg.getDrawable(planIndex));
        // The icon is read as a resource id, defaulting to 0, and inflated through
        // VectorDrawableCompat against the current theme.
        int colorID = ar_icon.getResourceId(planIndex,0);
        Drawable vid = VectorDrawableCompat.create(resources,colorID,getTheme());
        ImageView backIcon = (ImageView) findViewById(R.id.image_icon);
        backIcon.setImageDrawable(vid);
        ar_icon.recycle();
        ar_back.recycle();
        ar_deg.recycle();

        TextView planTitulo = (TextView) findViewById(R.id.string_titulo);
        // These read the typed arrays directly again, so they have to run before the recycle calls
        // below.
        planTitulo.setText(planTitles.getString(planIndex));
        TextView planDescricao = (TextView) findViewById(R.id.string_descricao);
        planDescricao.setText(planDescriptions.getString(planIndex));
        planTitles.recycle();
        planDescriptions.recycle();
        // Let the window draw the system bar backgrounds on API 21+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        // hides keyboard on start
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        TextView infoPlano = (TextView) findViewById(R.id.infoplantext);
        // The plan info text comes back as HTML markup and is rendered with Html.fromHtml.
        String texto = ResourceHelper.getPlanInfoText(planCode,getApplicationContext());
        infoPlano.setText(Html.fromHtml(texto));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
