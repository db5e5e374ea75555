/*
 * Shows the information screen for one reading plan, identified by the plan code in the launch
 * intent. onCreate applies the stored theme and finds the plan's position by matching the code
 * against the string_cod array. populateViews then uses that position to pick the title,
 * description, background image and icon from separate resource arrays, so all of them must share
 * string_cod's order. The plan's info text is HTML from ResourceHelper, and the button opens the
 * plan editor page in WebViewHelperActivity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.graphics.drawable.VectorDrawableCompat;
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

/*
|--------------------------------------------------------------------------------------------------------
| class InfoPlanoActivity
|--------------------------------------------------------------------------------------------------------
| Esta classe representa a atividade de informaçao do plano.
*/
public class InfoPlanoActivity extends AppCompatActivity {

    //Variaveis globais que serao usadas
    String[] titles;
    String[] descriptions;
    String[] descriptionsCopy;
    float textSize;
    /**
     * planIndex is set in onCreate before populateViews reads it as the index into every plan
     * array.
     */
    int planImage, planIndex;
    String planCode, planTitle;
    Integer mode;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    //Amostragem de dados para restauração
    private BackupManager backupManager;
    //Toolbar
    Toolbar toolbar;
    Button moreButton;
    //Variaveis de itens da tela
    CollapsingToolbarLayout collapsingToolbar;
    CoordinatorLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(this);

        //Get de dados do armazenamento
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        mode = prefs.getInt("modo", 0);
        //Theme initialization
        if (mode >= 1) {
            // Applied before setContentView so the layout inflates with the chosen theme.
            setTheme(ResourceHelper.getThemeId(mode, false));
        }
        setContentView(R.layout.activity_info_plano);//o xml principal desta classe

        Intent intent = getIntent();
        planCode = intent.getStringExtra("bibleoffline.newplano.PLANO");
        planTitle = intent.getStringExtra("bibleoffline.newplano.PLANO_TITULO");
        planImage = intent.getIntExtra("bibleoffline.newplano.PLANO_IMAGE", R.drawable.tempimage02);
        Resources res = getResources();
        // getIdentifier returns 0 when planCode names no array, and obtainTypedArray then throws,
        // so the code must match an array resource.
        int arrayID = getResources().getIdentifier(planCode, "array", getPackageName());
        TypedArray arrayPlan = res.obtainTypedArray(arrayID);
        TypedArray arrayPlanId = res.obtainTypedArray(R.array.string_cod);
        // Stays 0 when no code matches, so the first plan's data is shown; with duplicate codes
        // the loop keeps the last match.
        planIndex = 0;
        for (int i = 0; i < arrayPlanId.length(); i++) {
            if (arrayPlanId.getString(i).contentEquals(planCode)) {
                planIndex = i;
            }
        }
        arrayPlan.recycle();
        arrayPlanId.recycle();
        //Editar ToolBar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);//Update toolbar . .
        // Must follow both setSupportActionBar, since it configures that action bar, and the code
        // lookup, since it reads planIndex.
        populateViews();//Preenche a view com elementos do layout inicial . .

        moreButton = (Button) findViewById(R.id.moreButton);

        //Abre a página do editor do plano
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(ResourceHelper.getPlanUrl(planCode));
            }
        });

    } // End of oncreate method . .

    /**
     * Opens the address inside the app's own web view activity, passing the URL and the plan
     * editor title as extras.
     */
    protected void openWebPage(String url) {
        Intent intent = new Intent(this, WebViewHelperActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", getString(R.string.plan_editor));
        startActivity(intent);
    }

    private void populateViews() {
        //Permite a seta
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rootLayout = (CoordinatorLayout) findViewById(R.id.rootLayout);

        //Carregar texto Variaveis
        SharedPreferences textPrefs = getSharedPreferences("pref", MODE_PRIVATE);
        // Read from the "pref" file, not from "Options" like the theme mode.
        textSize = textPrefs.getFloat("tamanhotexto", 18);
        //Carregar Arrays
        Resources res = getResources();
        TypedArray arrayTit = res.obtainTypedArray(R.array.string_titulo);
        TypedArray arrayDes = res.obtainTypedArray(R.array.string_descricao);
        try {
            // The loop runs over the description array's length, so every title position past that
            // length stays null.
            titles = new String[arrayTit.length()];
            descriptions = new String[arrayDes.length()];
            descriptionsCopy = new String[arrayDes.length()];

            for (int i = 0; i < arrayDes.length(); i++) {
                new PlanData();
                titles[i] = arrayTit.getString(i);
                descriptions[i] = arrayDes.getString(i);
                descriptionsCopy[i] = arrayDes.getString(i);
            }

        } catch (Exception e) {
        }

        // Each of these image arrays is read at planIndex, so each must list plans in string_cod's
        // order.
        TypedArray arrayIco = res.obtainTypedArray(R.array.image_icon);
        TypedArray arrayFun = res.obtainTypedArray(R.array.image_fundo);
        TypedArray arrayDeg = res.obtainTypedArray(R.array.image_degrade);
        //Barra recolhível
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
        //Título Settar
        collapsingToolbar.setTitle(titles[planIndex]);
        //Fundo no widget da barra Configurar
        ImageView imagemPrincipal = (ImageView) findViewById(R.id.imagemPrincipal);
        // The icon array below stores resource ids; its id, default 0, is inflated as a vector
        // drawable with the current theme.
        imagemPrincipal.setImageDrawable(arrayFun.getDrawable(planIndex));
        //Obter Degrade
        ImageView imageDegrade = (ImageView) findViewById(R.id.image_degrade);
        //Ícone camadas de Widgets Configurar
        VectorDrawableCompat drawable = VectorDrawableCompat.create(res, arrayIco.getResourceId(planIndex, 0), getTheme());
        ImageView image_icon = (ImageView) findViewById(R.id.image_icon);
        image_icon.setImageDrawable(drawable);
        //String Camadas Configurar
        TextView string_titulo = (TextView) findViewById(R.id.string_titulo);
        string_titulo.setText(arrayTit.getString(planIndex));
        TextView string_descricao = (TextView) findViewById(R.id.string_descricao);
        string_descricao.setText(arrayDes.getString(planIndex));
        // Recycled only after the last read at planIndex; any later read from these arrays would
        // fail.
        arrayTit.recycle();
        arrayDes.recycle();
        arrayIco.recycle();
        arrayFun.recycle();
        arrayDeg.recycle();

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exists from API 21, hence the check; clearing
        // translucent status lets the window paint the status bar itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        TextView infoplantext = (TextView) findViewById(R.id.infoplantext);
        // The plan-specific HTML text is rendered into styled text.
        infoplantext.setText(Html.fromHtml(ResourceHelper.getPlanInfoText(planCode, getApplicationContext())));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow acts like the back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
