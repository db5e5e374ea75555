package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;
import android.app.backup.BackupManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.pelnevio.bibleoffline_pt_ra.android.data.db.ApostolicaDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.data.db.BibleDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AppBuy;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ChangeLog;
import com.pelnevio.bibleoffline_pt_ra.android.resources.FeedbackDialog;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos.EstudosInsideActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas.OfertasInsideActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens.PersonagensInsideActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

/**
 * Shows the current chapter. On each view creation it loads the reading options, records the visit
 * in the backstack and history preferences, and builds the "lido" button plus, for the apostolica
 * version, the content buttons.
 */
public class HomeFragment extends Fragment {

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private BackupManager backupManager;
    private ViewGroup container;
    private AdView adView;
    private Context appContext;

    FloatingActionButton fabPrimary;
    FloatingActionButton fabSecondary;

    String bookCode;
    String[] bookNames;
    String[] entries;
    Integer bookIndex;
    Integer chapter;
    Integer verse;
    String version;

    Boolean fontLoaded;

    // The LinearLayout holding the text
    LinearLayout verseContainer;
    // Scroll view with the area of the text
    ScrollView scrollView;
    // The TextView for the "notas"
    TextView commentaryText;

    // The audio player
    RelativeLayout audioPlayer;
    // ScrollView holding the "notas" text
    ScrollView apostolicaScroll;
    ProgressBar progressBar;
    Float lineSpacing;

    Integer nightMode;
    Integer fullScreen;
    Integer keepScreenOn;
    Integer chapterCount;
    Boolean menuVisible;
    Float textSize;
    Integer bottomPadding;
    Integer fontIndex;
    /**
     * Indexed by the "fonte_tipo" preference, so stored values must stay within 0 to 3.
     */
    Typeface[] typefaces = {Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF};

    // The Fragment's root view
    View rootView;
    /* horizontalScroll and btnYellow, blueButton, btnRed, btnGreen, btnOrange, btnPink, btnPurple */
    /* and btnClear belong to the layout of highlight buttons */
    HorizontalScrollView horizontalScroll;
    Button btnYellow, blueButton, btnRed, btnGreen, btnOrange, btnPink, btnPurple, btnClear;

    LinearLayout bottomLayout;
    LinearLayout contentLayout;
    private Button btnClose;

    String readKey;
    String readTotalKey;
    String versionLanguage;

    Boolean audioPurchased;
    String history;
    Boolean nativeAds;
    Integer highlightedVerse;
    Integer lastSelected;

    Boolean highlightSearch;


    BibleDatabaseHelper adapter;
    ApostolicaDatabaseHelper bibleIndex;
    Boolean configFirst;
    Integer navIndex;

    Integer pageIndex;
    Integer newsVersion;

    // Used for Facebook share
    CallbackManager callbackManager;
    ShareDialog shareDialog;


    boolean isRead = false;
    boolean hasPersonagem;
    boolean hasOferta;
    boolean hasEstudo;

    Boolean deepLink = false;

    // Listener of the highlight color buttons
    private View.OnClickListener colorClickListener;

    // Opens the subscription screen
    public class SubscribeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(view.getContext(), SubApostolicaActivity.class);
            view.getContext().startActivity(intent);
        }
    }

    // Downloads the content of the given URL, null when it fails
    class DownloadTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchUrl((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }

        /**
         * Only the first URL is fetched. Any status other than 200, and any IOException, makes
         * this return null.
         */
        protected String fetchUrl(String... urls) {
            HttpClient client = new DefaultHttpClient();
            String content = null;
            try {
                HttpResponse response = client.execute(new HttpGet(urls[0]));
                StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() != 200) {
                    // The entity stream is closed before throwing so the connection is released.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                response.getEntity().writeTo(stream);
                stream.close();
                // ByteArrayOutputStream.toString decodes the bytes with the platform default
                // charset.
                content = stream.toString();
            } catch (IOException ignored) {
            }
            return content;
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
        }
    }

    // Inflate the Fragment's root view
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Initialize the facebook share callback manager
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        // save the container
        this.container = container;

        // Keep the Activity, to be used by many activity related methods
        appContext = getActivity();

        // Instantiate backup
        backupManager = new BackupManager(appContext);

        // Load preferences
        prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // On a first run these defaults open book "01O" at chapter 1, verse 1, with text size 18.
        bookCode = prefs.getString("livro", "01O");
        chapter = prefs.getInt("cap", 1);
        verse = prefs.getInt("ver", 1);
        textSize = prefs.getFloat("fonte", 18f);
        bottomPadding = prefs.getInt("espac", 0);
        fontIndex = prefs.getInt("fonte_tipo", 0);
        nightMode = prefs.getInt("modo", 0);
        keepScreenOn = prefs.getInt("power", 0);
        chapterCount = prefs.getInt("rtitulos", 0);
        newsVersion = prefs.getInt("news2_650", 0);
        configFirst = prefs.getBoolean("config_first", false);
        version = prefs.getString("versaob", getString(R.string.versaob));
        deepLink = prefs.getBoolean("deep_link", false);
        fullScreen = prefs.getInt("full", 0);

        // Stores the last accessed Book, Chapter and verse
        history = prefs.getString("history", "[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"]");

        // Identifies the book index of bookCode
        bookIndex = ResourceHelper.getBookIndex(bookCode);

        lastSelected = 0;
        highlightedVerse = prefs.getInt("rinvite", 0);
        audioPurchased = prefs.getBoolean("compra_niv", false);
        lineSpacing = prefs.getFloat("speed_tipo", 1.0f);
        // Read flags are kept per book and chapter, e.g. "read_01O_1". The per-book count lives
        // under "readtotal_01O".
        readKey = "read_" + bookCode + "_" + chapter;
        readTotalKey = "readtotal_" + bookCode;
        isRead = prefs.getBoolean(readKey, false);
        highlightSearch = prefs.getBoolean("jesus_red", true);


        List<String> myLocales = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.pref_lang_new)));
        String[] mAppLanguageValues = new String[myLocales.size()];
        myLocales.toArray(mAppLanguageValues);
        for (int i = 0; i < mAppLanguageValues.length; i ++){
            // Each pref_lang_new entry is split on ";". Field 0 is matched against the version and
            // field 2 is taken as its language. If several entries match, the last one wins. If
            // none matches, versionLanguage stays null.
            String[] singleLang = mAppLanguageValues[i].split(";");
            if (singleLang[0].contentEquals(version)){
                versionLanguage = singleLang[2];
            }
        }

        int backstackSize = prefs.getInt("backstackkey_size", 0);
        int fragmentSize = prefs.getInt("tfragment_size", 0);
        String currentSelection = bookCode + ";" + chapter + ";" + verse;
        // Each view creation appends one entry at index "backstackkey_size" and then bumps the
        // size, so keys run from 0 to size-1. The same holds for the "tfragment_" keys. Nothing
        // here removes entries. A selection is stored as "book;chapter;verse", e.g. "01O;1;1".
        prefsEditor.putString("backstackkey_"+backstackSize, currentSelection);
        prefsEditor.putInt("backstackkey_size", backstackSize + 1);
        prefsEditor.putString("tfragment_"+fragmentSize, this.getClass().getSimpleName().toString());
        prefsEditor.putInt("tfragment_size", fragmentSize + 1);

        // Puts the current chapter first in the history, shifting the older entries
        try {
            // These are seconds since the epoch, not milliseconds, matching the last field of each
            // history entry.
            long unixTime = System.currentTimeMillis() / 1000L;
            String lol = Long.valueOf(unixTime).toString();
            // The history is a JSON array of "book@chapter@verse@seconds" entries, twenty in the
            // default value. Any parse failure falls into the empty catch and leaves the stored
            // history as it was.
            JSONArray jsonArray = new JSONArray(history);
            // Joining and then splitting on "," keeps one element per entry only while no entry
            // contains a comma.
            String[] array = (jsonArray.join(",").split(","));
            // Walking from the end copies each entry one slot to the right, so the oldest entry is
            // dropped and the length never changes. For example [A, B, C] with the current chapter
            // N becomes [N, A, B].
            for (int i = array.length - 1; i >= 0; i--) {
                if (i > 0) array[i] = array[i - 1];
                else array[i] = bookCode + "@" + chapter + "@" + verse + "@" + lol;
            }
            String capsHistory = Arrays.toString(array);
            prefsEditor.putString("history", capsHistory);
        }
        catch (Exception ignored) {
        }

        // A single synchronous commit writes the backstack, fragment and history entries before
        // the layout is built.
        prefsEditor.commit();

        if (!"pt_ra_paid".equals("pt_ra_paid") && !"pt_ra_paid".equals("pt_ra_paid_bemobi")) {
            fontLoaded = prefs.getBoolean("compra_noads", false);
        } else {
            fontLoaded = prefs.getBoolean("compra_noads", true);
        }
        pageIndex = 0;
        navIndex = 0;

        // Both window flags are always set as a pair in opposite states, so the setting from an
        // earlier launch is overridden.
        if (fullScreen == 1) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        FirebaseRemoteConfig mFirebaseRemoteConfig;

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        Log.d("RemoteConfigNative", String.valueOf( mFirebaseRemoteConfig.getBoolean("native_ads")));

        // nativeAds mirrors the remote config flag as fetched at this point.
        if (mFirebaseRemoteConfig.getBoolean("native_ads")) {
            nativeAds = true;
        } else nativeAds = false;

        // Set the root view, and related components
        if (!fontLoaded) {
            rootView = inflater.inflate(R.layout.main_fragment_new, container, false);
        } else {
            rootView = inflater.inflate(R.layout.main_fragment_new_noads, container, false);
        }
        View layoutv = rootView.findViewById(R.id.linearLayout);

        // Clean up the title of the Activity
        getActivity().setTitle("");
        // Set the progress bar
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // If "screen control" setting is on, keep the screen on
        if (keepScreenOn == 1) getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Find the LinearLayout containing the text
        // Find the HorizontalScrollView, for the highlight colors
        // Find the ScrollView and the TextView for the "notas"
        verseContainer = (LinearLayout) rootView.findViewById(R.id.linearLayout1);
        horizontalScroll = (HorizontalScrollView) rootView.findViewById(R.id.hscrollcores);
        apostolicaScroll = (ScrollView) rootView.findViewById(R.id.scrollnotas);
        commentaryText = (TextView) rootView.findViewById(R.id.textnotas);
        // Notes are drawn two units smaller than the verse text, so the default size of 18 gives
        // 16.
        commentaryText.setTextSize(textSize - 2);
        // fontIndex outside 0 to 3 throws ArrayIndexOutOfBoundsException here.
        commentaryText.setTypeface(typefaces[fontIndex]);

        // Set button explanation copy
        FloatingActionButton fabCopy = (FloatingActionButton) rootView.findViewById(R.id.fabcopiarnota);
        fabCopy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                copyExplanation();
            }
        });

        // Set button explanation share
        FloatingActionButton fabShare = (FloatingActionButton) rootView.findViewById(R.id.fabsharenota);
        fabShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareExplanation();
            }
        });

        // "Notas" text color depends on night mode
        if (nightMode == 1) commentaryText.setTextColor(Color.WHITE);
        else commentaryText.setTextColor(Color.BLACK);
        audioPlayer = (RelativeLayout) rootView.findViewById(R.id.playeraudio);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView1);

        // Only nightMode 1 is dark. Any other stored value is treated as light.
        if (nightMode == 1) {
            layoutv.setBackgroundColor(Color.BLACK);
            horizontalScroll.setBackgroundColor(ContextCompat.getColor(this.getActivity(),R.color.fundo_audio_trans_dark));
        } else {
            layoutv.setBackgroundColor(Color.WHITE);
        }
        if (version.contentEquals("apostolica")) {
            String todaysDay = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
            String storedDay = prefs.getString("lastday", "2016/01/01");
            // The date string uses the device's local time with Locale.US digits. "lastday" is
            // committed before checkSubscription runs, so the check runs at most once per stored
            // calendar day.
            if (!todaysDay.contentEquals(storedDay)) {
                prefsEditor.putString("lastday", todaysDay);
                prefsEditor.commit();
                checkSubscription();
            }
            // Set background according to night mode
            if (nightMode == 1) {
                horizontalScroll.setBackgroundColor(getResources().getColor(R.color.black));
                apostolicaScroll.setBackgroundResource(R.drawable.scrollstrokeblack);
            } else {
                horizontalScroll.setBackgroundColor(getResources().getColor(R.color.white));
                apostolicaScroll.setBackgroundResource(R.drawable.scrollstrokewhite);
            }

        }


        // Get names of all books depends on language
        bookNames = ResourceHelper.getBookNames(version, appContext);

        // Highlight color buttons
        btnYellow = (Button) rootView.findViewById(R.id.amarelo);
        btnYellow.setOnClickListener(colorClickListener);
        blueButton = (Button) rootView.findViewById(R.id.azul);
        blueButton.setOnClickListener(colorClickListener);
        btnRed = (Button) rootView.findViewById(R.id.vermelho);
        btnRed.setOnClickListener(colorClickListener);
        btnGreen = (Button) rootView.findViewById(R.id.verde);
        btnGreen.setOnClickListener(colorClickListener);
        btnOrange = (Button) rootView.findViewById(R.id.laranja);
        btnOrange.setOnClickListener(colorClickListener);
        btnPink = (Button) rootView.findViewById(R.id.rosa);
        btnPink.setOnClickListener(colorClickListener);
        btnPurple = (Button) rootView.findViewById(R.id.roxo);
        btnPurple.setOnClickListener(colorClickListener);
        btnClear = (Button) rootView.findViewById(R.id.cancelc);
        btnClear.setOnClickListener(colorClickListener);

        // Define style for the buttons
        Context wrapper = new ContextThemeWrapper(getActivity(), R.style.AppCompatButtonStyle);
        // The theme must be chosen before the buttons below are created, because each button takes
        // the wrapper's style when it is constructed.
        if (nightMode == 1) wrapper = new ContextThemeWrapper(getActivity(), R.style.AppCompatButtonStyle2);

        // Create bottom layout
        bottomLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams paramsBottomLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramsBottomLayout.gravity = Gravity.CENTER;
        // Converts 70dp to pixels, rounded to nearest. At density 2.0, 70*2+0.5 = 140.5 gives 140.
        // The top and bottom margins of 50 and 150 are raw pixels, not dp.
        int dpAsPixels = (int) (70*getResources().getDisplayMetrics().density + 0.5f);
        paramsBottomLayout.setMargins(dpAsPixels, 50, dpAsPixels, 150);
        bottomLayout.setLayoutParams(paramsBottomLayout);

        // Create "lido" button
        btnClose = new Button(wrapper);
        // The label names the action, not the state: a chapter that is already read offers
        // "progress_naolido".
        if (isRead) btnClose.setText(getString(R.string.progress_naolido));
        else btnClose.setText(getString(R.string.progress_lido));
        LinearLayout.LayoutParams paramsClose = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        paramsClose.gravity = Gravity.CENTER;
        paramsClose.weight = 1;
        btnClose.setTextSize(12);
        btnClose.setLayoutParams(paramsClose);
        if (nightMode == 1) btnClose.setTextColor(Color.WHITE);
        else btnClose.setTextColor(ResourceHelper.resolveColor(appContext, com.facebook.R.attr.colorPrimary));
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int flagTotal = 0;
                if (isRead){
                    isRead = false;
                    prefsEditor.putBoolean(readKey, false);
                    Log.v("Read", readKey);
                    btnClose.setText(getString(R.string.progress_lido));
                }
                else {
                    Log.v("Read", readKey);
                    isRead = true;
                    prefsEditor.putBoolean(readKey, true);
                    btnClose.setText(getString(R.string.progress_naolido));
                }
                // This commit must come before the scan below. The SharedPreferences used by the
                // scan only see the toggled flag once it is committed, so without it the current
                // chapter would be counted in its old state.
                prefsEditor.commit();
                // The total is recounted from the per-chapter flags rather than adjusted by one,
                // so it always equals the number of read flags set for this book. For a book of 5
                // chapters with chapters 1 and 3 marked, the total is 2.
                for (int j = 1; j <= ResourceHelper.getChapterCount(bookCode); j++) {
                    Log.v("Read - ", "read_" + bookCode + "_" + j);
                    if (prefs.getBoolean("read_" + bookCode + "_" + j, false)) flagTotal++;
                }
                prefsEditor.putInt(readTotalKey, flagTotal);
                prefsEditor.commit();
                // The check screen opens only when a chapter is marked read, never when it is
                // unmarked.
                if (isRead){
                    Intent intent = new Intent(appContext, CheckViewActivity.class);
                    // Pass book name, chapter and "total read" into the intent
                    intent.putExtra("livro", bookNames[ResourceHelper.getBookIndex(bookCode)]);
                    intent.putExtra("cap", chapter);
                    intent.putExtra("readtotal", flagTotal);
                    startActivity(intent);
                }
                // Tells the backup service that the preferences changed, so the new read flags are
                // included in the next backup.
                backupManager.dataChanged();
            }
        });


        // Add buttons to bottom layout
        bottomLayout.addView(btnClose);


        if (version.contentEquals("apostolica")) {

            String[] arraysig = getResources().getStringArray(R.array.apo_personagens_sig);
            String[] arrayname = getResources().getStringArray(R.array.apo_personagens);
            String[] arraysig2 = getResources().getStringArray(R.array.apo_ofertas_sig);
            String[] arrayname2 = getResources().getStringArray(R.array.apo_ofertas);
            String[] arraysig3 = getResources().getStringArray(R.array.estudos_apostolicos_sigla);
            String[] arrayname3 = getResources().getStringArray(R.array.estudos_apostolicos);
            int position = 0;
            // Create buttons for Personagens
            contentLayout = new LinearLayout(getActivity());
            LinearLayout.LayoutParams paramsContentLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            paramsContentLayout.gravity = Gravity.CENTER;
            // Converts 10dp to pixels. At density 1.5, 10*1.5+0.5 = 15.5 truncates to 15. The top
            // and bottom margins stay at 7 raw pixels.
            int dpAsPixels2 = (int) (10*getResources().getDisplayMetrics().density + 0.5f);
            paramsContentLayout.setMargins(dpAsPixels2, 7, dpAsPixels2, 7);
            contentLayout.setLayoutParams(paramsContentLayout);
            LinearLayout.LayoutParams paramsContent = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            paramsContent.gravity = Gravity.CENTER;
            paramsContent.weight = 1;
            for (int i = 0; i < arraysig.length; i++) {
                // The pipe is escaped because split takes a regex. Only entries with at least
                // three fields count: field 1 is a book code and field 2 a chapter number. A
                // non-numeric field 2 throws NumberFormatException.
                String[] arraysigug = arraysig[i].split("\\|");
                if (arraysigug.length >= 3){
                    String livro1 = arraysigug[1];
                    int cap2 = Integer.valueOf(arraysigug[2]);
                    // When several entries match this chapter, the last one is used.
                    if (livro1.contentEquals(bookCode) && cap2 == chapter){
                        hasPersonagem = true;
                        position = i;
                    }
                }
            }
            if (hasPersonagem){
                Button buttonContent = new Button(wrapper);
                // arrayname must line up, index for index, with arraysig.
                buttonContent.setText(arrayname[position]);
                // The tag is one-based, so the first entry is passed to the detail screen as "1".
                buttonContent.setTag(R.string.versiculo, position + 1);
                buttonContent.setTextSize(12);
                buttonContent.setLayoutParams(paramsContent);
                if (nightMode == 1) buttonContent.setTextColor(Color.WHITE);
                else buttonContent.setTextColor(ResourceHelper.resolveColor(appContext, com.facebook.R.attr.colorPrimary));
                buttonContent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), PersonagensInsideActivity.class);
                        intent.putExtra("item", String.valueOf(v.getTag(R.string.versiculo)));
                        // NEW_TASK allows starting the activity from whatever context the view
                        // carries.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        (v.getContext()).startActivity(intent);
                    }
                });

                // Add buttons to content layout
                contentLayout.addView(buttonContent);
            }


            // Create buttons for Ofertas
            position = 0;
            // Same entry format and last-match rule as the Personagens entries. The names in
            // arrayname2 must line up with arraysig2.
            for (int i = 0; i < arraysig2.length; i++) {
                String[] arraysigug = arraysig2[i].split("\\|");
                if (arraysigug.length >= 3){
                    String livro1 = arraysigug[1];
                    int cap2 = Integer.valueOf(arraysigug[2]);
                    if (livro1.contentEquals(bookCode) && cap2 == chapter){
                        hasOferta = true;
                        position = i;
                    }
                }
            }
            if (hasOferta){
                Button buttonContent = new Button(wrapper);
                buttonContent.setText(arrayname2[position]);
                buttonContent.setTag(R.string.versiculo, position + 1);
                buttonContent.setTextSize(12);
                buttonContent.setLayoutParams(paramsContent);
                if (nightMode == 1) buttonContent.setTextColor(Color.WHITE);
                else buttonContent.setTextColor(ResourceHelper.resolveColor(appContext, com.facebook.R.attr.colorPrimary));
                buttonContent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), OfertasInsideActivity.class);
                        intent.putExtra("item", String.valueOf(v.getTag(R.string.versiculo)));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  //Starting an activity from a context that is not an Activity.
                        (v.getContext()).startActivity(intent);
                    }
                });

                // Add buttons to content layout
                contentLayout.addView(buttonContent);
            }

            // Create buttons for Estudos
            for (int i = 0; i < arraysig3.length; i++) {
                // Same entry format and last-match rule. The names in arrayname3 must line up with
                // arraysig3.
                String[] arraysigug = arraysig3[i].split("\\|");
                if (arraysigug.length >= 3){
                    String livro1 = arraysigug[1];
                    int cap2 = Integer.valueOf(arraysigug[2]);
                    if (livro1.contentEquals(bookCode) && cap2 == chapter){
                        hasEstudo = true;
                        position = i;
                    }
                }
            }
            if (hasEstudo){
                Button buttonContent = new Button(wrapper);
                buttonContent.setText(arrayname3[position]);
                buttonContent.setTag(R.string.versiculo, position + 1);
                buttonContent.setTextSize(12);
                buttonContent.setLayoutParams(paramsContent);
                if (nightMode == 1) buttonContent.setTextColor(Color.WHITE);
                else buttonContent.setTextColor(ResourceHelper.resolveColor(appContext, com.facebook.R.attr.colorPrimary));
                buttonContent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), EstudosInsideActivity.class);
                        intent.putExtra("item", String.valueOf(v.getTag(R.string.versiculo)));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  //Starting an activity from a context that is not an Activity.
                        (v.getContext()).startActivity(intent);
                    }
                });

                // Add buttons to content layout
                contentLayout.addView(buttonContent);
            }



        }

        fabPrimary = (FloatingActionButton) rootView.findViewById(R.id.fabava);
        fabPrimary.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openNextChapter();
            }
        });
        // Brings the button in front of sibling views so it stays on top of the text.
        fabPrimary.bringToFront();
        fabSecondary = (FloatingActionButton) rootView.findViewById(R.id.fabvol);
        fabSecondary.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPreviousChapter();
            }
        });
        fabSecondary.bringToFront();


        Log.v("MyActivity", "onCreateView 1 Antes AD");
        if (!fontLoaded) {
            try {
                // Set ads
                adView = (AdView) rootView.findViewById(R.id.adView);
                // In landscape the banner always shows. In portrait it is hidden when remote
                // config turns native ads on. Exceptions are swallowed so that an ad failure does
                // not stop the view from being built.
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) showAd();
                else if (nativeAds) hideAd(); else showAd();
            } catch (Exception ignored) {
            }
            // Launches through a deep link never show the purchase prompt.
            if (!deepLink) {
                if (!fontLoaded)
                    AppBuy.promptPurchase(getActivity());
            }
        }
        Log.v("MyActivity", "onCreateView 1 Fim AD");

        if (newsVersion == 0) {
            if (!deepLink) {
                try {
                    menuVisible = prefs.getBoolean("split", false);
                    if (!menuVisible) {
                        ChangeLog cl = new ChangeLog(getActivity());
                        cl.buildDialog().show();
                    }
                } catch (Exception ignored) {
                }
            }
            // The flag is set even when the change log was skipped for a deep link or the "split"
            // setting. So the change log shows on at most one launch.
            prefsEditor.putInt("news2_650", 1);
            prefsEditor.commit();
            backupManager.dataChanged();
        }

        if (!deepLink) {
            if (!"pt_ra_paid".equals("pt_ra_paid_bemobi")) {
                FeedbackDialog.Builder builder = new FeedbackDialog.Builder(getActivity())
                        .setRatingThreshold(4f)
                        .setMaxItems(7)
                        .setListener(new FeedbackDialog.Builder.FeedbackListener() {
                            @Override
                            public void onFeedback(String message) {

                                String[] TO = {"support@bible-app.example"};
                                Intent emailIntent = new Intent(Intent.ACTION_SEND);

                                emailIntent.setData(Uri.parse("mailto:"));
                                emailIntent.setType("message/rfc822");
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - Android - Feedback");
                                emailIntent.putExtra(Intent.EXTRA_TEXT, message);

                                // Without an app that handles the email intent, starting the
                                // chooser throws ActivityNotFoundException, which is reported with
                                // a snackbar.
                                try {
                                    startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
                                } catch (ActivityNotFoundException ex) {
                                    Snackbar.make(rootView.findViewById(android.R.id.content), getString(R.string.send_email_fail), Snackbar.LENGTH_LONG).show();
                                }

                            }

                        });
                builder.build().show();
            }

        } else {
            // A deep link suppresses the prompts for this launch only, because the flag is cleared
            // here.
            prefsEditor.putBoolean("deep_link", false);
            prefsEditor.commit();
            backupManager.dataChanged();
        }
        // The apostolica version loads through LoadBibleTask. Every other version uses
        // DatabaseLoadTask.
        if (version.contentEquals("apostolica")) {
            new LoadBibleTask().execute(new Void[0]);
        } else {
            new HomeFragment.DatabaseLoadTask().execute(new Void[0]);
        }

        Log.d("DENSITY", String.valueOf(getResources().getDisplayMetrics().widthPixels));

        return rootView;
    }

}
