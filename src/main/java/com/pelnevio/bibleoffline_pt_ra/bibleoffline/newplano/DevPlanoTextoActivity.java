/*
 * Shows one devotional text from a reading plan, taken from a string array named after the plan
 * code in the launch intent. The text is styled with the font, theme, full-screen and
 * keep-screen-on options stored in the "Options" preferences. The floating button marks the step
 * as read under a per-plan key, then passes the same plan, tab and version extras to NewPlanoTexto
 * and closes itself. Ads load only while the stored purchase flag is false, and the ad view is
 * paused, resumed and destroyed along with the activity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/*
|--------------------------------------------------------------------------------------------------------
| class DevPlanoTextoActivity
|--------------------------------------------------------------------------------------------------------
| Esta classe representa a atividade que exibe uma mensagem devocional inserida entre os planos de leitura.
*/
public class DevPlanoTextoActivity extends AppCompatActivity {

    /**
     * Preferences and editor are opened in onCreate and reused by saveProgressAndOpen to write the
     * read flag.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    //Amostragem de dados para restauração
    private BackupManager backupManager;
    private Context context;
    //Values read from the options
    Float fontSize;
    /**
     * Options read in onCreate: a mode of 0 keeps the manifest theme, full and power act only when
     * exactly 1, and fontType indexes typefaces.
     */
    Integer spacing, fontType, mode, keepScreenOn, fullScreen;
    int planTab, planTabVersion, lastTabIndex, totalTabs;
    Boolean noAdsPurchased;
    String plano;
    //UI elements
    FloatingActionButton fab;
    /**
     * Indexed by the stored font type, so valid values are 0 to 3; any other value throws
     * ArrayIndexOutOfBoundsException in onCreate.
     */
    Typeface[] typefaces = new Typeface[]{Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF};

    // define o vizualizador de anúncios
    private AdView adView;

    private boolean adsDisabled = false;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        //Instância de voltar e salvar dados
        this.context = this;
        backupManager = new BackupManager(context);
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        //Get vars from storage
        fontSize = prefs.getFloat("fonte", 18f);
        spacing = prefs.getInt("espac", 0);
        fontType = prefs.getInt("fonte_tipo", 0);
        mode = prefs.getInt("modo", 0);
        keepScreenOn = prefs.getInt("power", 0);
        fullScreen = prefs.getInt("full", 0);
        noAdsPurchased = prefs.getBoolean("compra_noads", false);

        //Theme initialization
        if (mode >= 1) {
            // setTheme has to run before setContentView below, or the inflated views keep the
            // previous theme.
            setTheme(ResourceHelper.getThemeId(mode, true));
        }

        //FULL-SCREEN MODE
        if (fullScreen == 1) {
            // The two window flags exclude each other, so the unwanted one is cleared before the
            // wanted one is added, in both branches.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        //KEEP SCREEN ON MODE
        if (keepScreenOn == 1) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        //Ativa seta
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Inicia UI
        if (noAdsPurchased) {
            // With the no-ads layout adView is never looked up and stays null, which is why the
            // lifecycle methods check it.
            setContentView(R.layout.content_dev_plano_texto_noads);
        } else {
            setContentView(R.layout.content_dev_plano_texto);
        }
        Intent intent = getIntent();
        // Pegar dados da intent
        planTab = intent.getIntExtra("bibleoffline.newplano.PLANO_TAB", 0);
        plano = intent.getStringExtra("bibleoffline.newplano.PLANO");
        planTabVersion = intent.getIntExtra("bibleoffline.newplano.PLANO_TAB_VER", 0);
        totalTabs = intent.getIntExtra("bibleoffline.newplano.PLANO_TAB_TOTAL", 0);
        //Pegar arrays
        Resources res = getResources();
        // getIdentifier returns 0 when no array named devocional_ plus the plan code exists, and
        // obtainTypedArray then throws, so the plan extra must name an existing array.
        int arrayID = res.getIdentifier("devocional_" + plano, "array", getPackageName());
        TypedArray arrayDevo = res.obtainTypedArray(arrayID);
        String html;
        // Weekly plans have one devotional per seven tabs: tab 13 reads index 13 / 7 = 1 and is
        // titled 2, while a daily plan reads index 13 and is titled 14.
        if (ResourceHelper.isWeeklyDevotionalPlan(plano)==true) {
            html = arrayDevo.getString(planTab / 7);
            setTitle(getString(R.string.devotional_plan) + " " + (planTab / 7  + 1));
        } else {
            html = arrayDevo.getString(planTab);
            setTitle(getString(R.string.devotional_plan) + " " + (planTab + 1));
        }
        // Recycled as soon as the one string is read; the array must not be touched after this.
        arrayDevo.recycle();
        // The trailing breaks leave empty lines after the rendered text.
        html = html + "<br><br><br><br><br><br>";
        TextView tx = (TextView) findViewById(R.id.devocional);
        tx.setText(Html.fromHtml(html));
        tx.setTypeface(typefaces[fontType]);
        // The stored size, default 18, is applied in scaled pixels by setTextSize.
        tx.setTextSize(fontSize);

        fab = (FloatingActionButton) findViewById(R.id.fabava);
        fab.setBackgroundTintList(ColorStateList.valueOf(ResourceHelper.getThemeColor(context, com.facebook.R.attr.colorAccent)));
        Drawable drawableip = VectorDrawableCompat.create(getResources(), R.drawable.ic_chevron_right_black_24dp, getTheme());
        if (planTabVersion == lastTabIndex - 1) {
            drawableip = VectorDrawableCompat.create(getResources(), R.drawable.ic_check_black_24dp, getTheme());
        }
        // Tints whichever icon was chosen white, drawn over the accent-coloured button background
        // set above.
        drawableip.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_ATOP);
        fab.setImageDrawable(drawableip);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProgressAndOpen();
            }
        });
        fab.bringToFront();

        // carrega os anúncios apenas para clientes que ainda não compraram o app full
        if (!noAdsPurchased) {
            // guarda o objeto AdView na variável
            adView = (AdView) findViewById(R.id.adView);
            // define uma requisição de anúncio
            AdRequest adRequest = new AdRequest.Builder().build();
            // inicia o carregamento do anúncio
            adView.loadAd(adRequest);
        }
    }

    // métodos abaixo são chamados no ciclo de vida do app, para otimizar os anúncios
    @Override
    public void onResume() {
        super.onResume();
        // adView is assigned only when ads are shown, so every lifecycle callback checks it before
        // use.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    // Salva o progresso e abre NewPlanoTexto
    public void saveProgressAndOpen() {
        Log.v("Plano: Salvar ", plano + "_" + planTab + "_" + planTabVersion);
        // The key joins plan code, "_devotional_" and tab, e.g. plan "x" at tab 5 gives
        // "x_devotional_5", so each step of each plan has its own flag.
        prefsEditor.putBoolean(plano + "_devotional_" + planTab, true);   //Configuração para saber se essa etapa do plano ja foi marcada
        // commit, unlike apply, writes before returning, so the flag is stored before
        // NewPlanoTexto starts.
        prefsEditor.commit();            //Commit modifications
        Intent intent = new Intent(this, NewPlanoTexto.class);
        intent.putExtra("bibleoffline.newplano.PLANO", plano);
        intent.putExtra("bibleoffline.newplano.PLANO_TAB", planTab);
        intent.putExtra("bibleoffline.newplano.PLANO_TAB_VER", planTabVersion);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        // Finishing removes this screen, so going back from NewPlanoTexto does not show the
        // devotional again.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like the back key rather than opening a parent activity.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
