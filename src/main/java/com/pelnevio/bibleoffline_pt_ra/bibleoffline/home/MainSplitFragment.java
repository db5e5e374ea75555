/*
 * Shows one Bible chapter in two side-by-side columns, each filled from its own database helper,
 * and handles verse selection, highlight colours, notes, bookmarks, sharing, copying, correction
 * reports and chapter audio. The reading position is kept in the "Options" shared preferences
 * under "livro", "cap" and "ver". Navigation writes new values there and replaces this fragment
 * with a fresh instance, which reads them back in onCreateView and onStart. onCreateView starts
 * LoadVersesTask, which builds the first column and only then starts LoadSplitVersesTask, which
 * builds the second column and matches each row's height to the first. Audio plays in a bound
 * AudioPlaybackService that is polled on playbackHandler to move the seek bar, highlight the verse
 * being read and go on to the next chapter at the end.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.nornera.android.core.util.StreamHelper;
import com.pelnevio.bibleoffline_pt_ra.android.data.db.BibleDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.data.db.SecondDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AlmeidaVerseLoader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AppBuy;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService;
import com.pelnevio.bibleoffline_pt_ra.android.resources.DefaultVerseLoader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.FeedbackDialog;
import com.pelnevio.bibleoffline_pt_ra.android.resources.NvIesVerseReader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.NvIptVerseReader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ObservableScrollView;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ScrollViewListener;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ShareOptionsAdapter;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.YourApplication;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.BookmarkFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devotional.DevotionalFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.dictionary.DictionaryFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.hymnal.HymnFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangSplitDialogActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.map.MapFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.PlanosNewActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes.NotesFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.plan.PlanFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.FontMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.SettingsFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.youtube.PopUPYoutubeActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

/**
 * Registers itself as the ScrollViewListener of both ObservableScrollView columns in onCreateView,
 * so every scroll of either column arrives in onScrollChanged.
 */
public class MainSplitFragment extends Fragment  implements ScrollViewListener {

    /**
     * Filled by audioServiceConnection once the bind made in onStart connects, and null before
     * that. The audio methods call it directly, so they depend on that bind having completed.
     */
    AudioPlaybackService audioService;
    /**
     * The note or correction dialog built most recently; the buttons inside it call cancel or
     * dismiss on this field.
     */
    AlertDialog dialog;
    private boolean searchActive;
    // The callback manager for facebook
    CallbackManager callbackManager;
    // The share dialog itself
    ShareDialog shareDialog;

    private boolean pendingFlag = false;
    /**
     * Indexed by fontType, the "fonte_tipo" preference, so that preference must stay within 0 to 3
     * or the verse styling throws.
     */
    Typeface[] typefaces = {Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF};
    private Context hostContext;
    private SharedPreferences prefs;
    /**
     * darkMode, keepScreenOn, fullScreen and redTitles are 0/1 preference flags. audioNavigating
     * becomes 1 just before this fragment is replaced by a chapter change, which stops onPause
     * from saving the visible verse over the new "ver". resumePending is 1 from onResume until a
     * layout pass has scrolled to the saved verse. retryCount counts the one-second waits in
     * waitForAudioPlayer.
     */
    Integer lineSpacing, inviteCount, bookIndex, fontType, darkMode, keepScreenOn, fullScreen, redTitles, audioNavigating, resumePending, retryCount, newsVersion;
    /**
     * fontSize is the verse text size in sp ("fonte", default 18). playbackSpeed ("speed_tipo",
     * default 1.0) is passed to the audio service as the "speed" extra.
     */
    Float fontSize, playbackSpeed;
    Boolean firstConfig;
    /**
     * When the "deep_link" preference is true at creation, the purchase prompt and the feedback
     * dialog are skipped and the preference is reset to false, so the skip applies to one launch
     * only.
     */
    Boolean deepLink = false;
    /**
     * versionCode is the first column's version key from "versaob". It selects the heading loader,
     * the brace handling that only "niv" gets, the audio file path and the share links. langName
     * is the display name looked up for it in onCreateView.
     */
    String versionCode, langName;
    private BackupManager backupManager;
    private SharedPreferences.Editor prefsEditor;
    private AdView bannerAd;
    private NativeExpressAdView nativeAd;
    private ViewGroup containerView;
    /**
     * Row i of the first column is verseViews[i], and its view id is also i. The second column
     * uses the same scheme in verseViewsAlt, which LoadSplitVersesTask pads to at least the same
     * length so a row index is valid in both.
     */
    TextView[] verseViews;
    TextView[] verseViewsAlt;
    TextView[] noteViews, verseNumberViews, verseExtraViews;
    /**
     * Highlight colours. Preferences store them under the Portuguese colour words that
     * colorClickListener writes, and "roxo" maps to defaultColor.
     */
    int yellowColor = Color.parseColor("#fef566");
    int blueColor = Color.parseColor("#6dcff6");
    int greenColor = Color.parseColor("#add578");
    int redColor = Color.parseColor("#ee6a50");
    int orangeColor = Color.parseColor("#f8af61");
    int pinkColor = Color.parseColor("#f198c0");
    int defaultColor = Color.parseColor("#8592c8");
    RelativeLayout audioPlayerLayout;
    /**
     * Runs the audio polling and the wait-for-player retries. onDestroy removes all of its
     * callbacks so none of them run against a destroyed fragment.
     */
    private final Handler playbackHandler = new Handler();
    private final Handler idleHandler = new Handler();
    Button yellowButton, blueButton, greenButton, redButton, clearColorButton, orangeButton,  pinkButton, purpleButton;
    String verseColor, noteText, selectedVerseKey, selectedVerseNumber, verseNumberText;
    String bookCode, history, bookName;
    /**
     * chapter and verseIndex are the current position. previousBookChapterCount is the number of
     * chapters of the book at bookIndex - 1, and lastBookChapterCount is the number of chapters of
     * the current book. LoadVersesTask fills both, and until then they are null, which leaves the
     * chapter buttons without effect.
     */
    Integer chapter, verseIndex, verseCount, previousBookChapterCount, lastBookChapterCount;
    /**
     * audioTimes holds the per-verse end times, in seconds, read from the audio file's album tag.
     * When the tag is absent it holds the single sentinel "naotem".
     */
    String[] bookNames, audioTimes;
    Cursor verseCursor, verseCursorAlt;
    /**
     * Zero-based index of the first selected row, set by shareVerses and read by ShareLinkTask to
     * build the link's verse number.
     */
    Integer firstSelectedVerse;
    LinearLayout verseContainerAlt, spacerLayout, verseContainer;
    HorizontalScrollView colorScrollView;
    /**
     * One flag per row of the first column: 1 means selected, 0 means not. The verse actions read
     * it and clearSelection resets it.
     */
    int[] selectedVerses;
    /**
     * Only for NIV rows that contain <n> notes. plainVerseTexts shows the note contents inside
     * braces and is used while a verse is selected; htmlVerseTexts shows empty braces and is the
     * normal display.
     */
    String[] plainVerseTexts, htmlVerseTexts;
    /**
     * The number of <n> markers in each row. It is only filled when versionCode is "niv", and a
     * count above 0 switches on the two-text handling.
     */
    Integer[] verseBraceCounts;
    FloatingActionButton nextChapterFab, previousChapterFab,  closeSplitFab;
    private ImageButton playStopButton;
    private ImageButton audioBackButton;
    private ImageButton audioForwardButton;
    private ImageButton closeAudioButton;
    private SeekBar audioSeekBar;
    ProgressBar progressBar;
    /**
     * noAds chooses the layout and whether ads load. nativeAdsEnabled comes from remote config and
     * picks the native ad in portrait. nivPurchased ("compra_niv") unlocks NIV audio.
     */
    Boolean noAds, menuInflated, nativeAdsEnabled, nivPurchased;
    /**
     * Opened by the loading tasks and closed in onDestroy.
     */
    BibleDatabaseHelper primaryDb;
    SecondDatabaseHelper secondaryDb;
    /**
     * The EditText of whichever note or correction dialog is open. Its save, copy and share
     * handlers read it when clicked, not when the dialog is built.
     */
    EditText txtanotacoes;
    /**
     * Headings loaded for the current chapter by the version-specific loader, with the key
     * "book@chapter@".
     */
    ArrayList<String> verseList;
    MenuItem bookMenuItem;
    MenuItem chapterMenuItem;
    MenuItem langMenuItem;
    View rootView;
    ObservableScrollView leftScrollView, rightScrollView;
    /**
     * Tag given to every replacement of this fragment, so the container's current reading screen
     * is found under one name.
     */
    final String fragmentTag = "maintag";
    /**
     * Half the display width, taken as one column's width when measuring how tall a second-column
     * verse needs to be.
     */
    int screenWidth;
    /**
     * Default base for audio downloads. downloadAudio replaces it with the remote-config value
     * "hostaudio" when that value is not empty.
     */
    String audioBaseUrl = "http://static.app-host.example/audio/";
    /**
     * Guard flag for onScrollChanged; it is only false while one column is moving the other.
     */
    boolean scrollSyncAllowed = true;
    /**
     * True between onServiceConnected and onServiceDisconnected. onDestroy only unbinds when it is
     * true.
     */
    boolean serviceBound = false;

    /**
     * Builds a separate fragment carrying the text under "TEXT_FRAGMENT". It is an instance
     * method, so it needs an existing instance to be called on.
     */
    public MainSplitFragment newInstance(String text) {
        MainSplitFragment f = new MainSplitFragment();
        Bundle b = new Bundle();
        b.putString("TEXT_FRAGMENT", text);

        f.setArguments(b);

        return f;
    }

    private void hideBannerAd(){
        bannerAd.setVisibility(View.GONE);
    }

    private void hideNativeAd(){
        nativeAd.setVisibility(View.GONE);
    }


    /**
     * Shows and loads the banner, then adds an ABOVE rule for the adView id to the layout params
     * of the chapter buttons, the colour bar, the audio player and the left column, so they sit
     * above the ad.
     */
    private void showBannerAd(){
        bannerAd.setVisibility(View.VISIBLE);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        bannerAd.loadAd(adRequest);

        RelativeLayout.LayoutParams paramsAdPrevious = (RelativeLayout.LayoutParams)previousChapterFab.getLayoutParams();
        RelativeLayout.LayoutParams paramsAdNext = (RelativeLayout.LayoutParams)nextChapterFab.getLayoutParams();
        RelativeLayout.LayoutParams paramsAdvcolor = (RelativeLayout.LayoutParams)colorScrollView.getLayoutParams();
        RelativeLayout.LayoutParams paramsAdAudio = (RelativeLayout.LayoutParams)audioPlayerLayout.getLayoutParams();
        RelativeLayout.LayoutParams paramsAdScroll = (RelativeLayout.LayoutParams)leftScrollView.getLayoutParams();

        paramsAdPrevious.addRule(RelativeLayout.ABOVE, R.id.adView);
        paramsAdNext.addRule(RelativeLayout.ABOVE, R.id.adView);
        paramsAdvcolor.addRule(RelativeLayout.ABOVE, R.id.adView);
        paramsAdAudio.addRule(RelativeLayout.ABOVE, R.id.adView);
        paramsAdScroll.addRule(RelativeLayout.ABOVE, R.id.adView);

        previousChapterFab.setLayoutParams(paramsAdPrevious);
        nextChapterFab .setLayoutParams(paramsAdNext);
    }

    /**
     * Same as showBannerAd, but the views are anchored above the native ad view (adView2).
     */
    private void showNativeAd(){
        nativeAd.setVisibility(View.VISIBLE);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        nativeAd.loadAd(adRequest);

        RelativeLayout.LayoutParams paramsAdPrevious = (RelativeLayout.LayoutParams)previousChapterFab.getLayoutParams();
        RelativeLayout.LayoutParams paramsAdNext = (RelativeLayout.LayoutParams)nextChapterFab.getLayoutParams();
        RelativeLayout.LayoutParams paramsAdvcolor = (RelativeLayout.LayoutParams)colorScrollView.getLayoutParams();
        RelativeLayout.LayoutParams paramsAdAudio = (RelativeLayout.LayoutParams)audioPlayerLayout.getLayoutParams();
        RelativeLayout.LayoutParams paramsAdScroll = (RelativeLayout.LayoutParams)leftScrollView.getLayoutParams();

        paramsAdPrevious.addRule(RelativeLayout.ABOVE, R.id.adView2);
        paramsAdNext.addRule(RelativeLayout.ABOVE, R.id.adView2);
        paramsAdvcolor.addRule(RelativeLayout.ABOVE, R.id.adView2);
        paramsAdAudio.addRule(RelativeLayout.ABOVE, R.id.adView2);
        paramsAdScroll.addRule(RelativeLayout.ABOVE, R.id.adView2);

        previousChapterFab.setLayoutParams(paramsAdPrevious);
        nextChapterFab .setLayoutParams(paramsAdNext);
    }

    // Keeps both columns scrolled to the same position
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // The tapped column drives and the other follows to the same x and y.
        if(scrollView == leftScrollView && scrollSyncAllowed)
        {
            // Cleared before the other column is moved, because that move raises its own
            // onScrollChanged. With the flag false, that echo matches neither branch, so the two
            // columns cannot keep triggering each other.
            scrollSyncAllowed = false;
            rightScrollView.onOverScrolled(x,y,true,true);
            scrollSyncAllowed = true;
        }
        else if(scrollView == rightScrollView && scrollSyncAllowed)
        {
            scrollSyncAllowed = false;
            leftScrollView.onOverScrolled(x,y,true,true);
            scrollSyncAllowed = true;
        }
    }

    /**
     * Reads every setting from preferences, records this screen in the history and the back
     * stacks, chooses the ad or ad-free layout, wires the buttons and then starts LoadVersesTask.
     * The view it returns has empty columns until that task finishes.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Facebook SDK logging
        FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);

        // create the callback manager and share dialog
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        containerView = container;
        hostContext = getActivity();
        backupManager = new BackupManager(hostContext);
        // All position state lives in this private "Options" file. prefsEditor is a single editor
        // shared by every write in this class, so each commit sends whatever has been put so far.
        prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor=prefs.edit();
        bookCode = prefs.getString("livro", "");
        chapter = prefs.getInt("cap", 1);
        verseIndex = prefs.getInt("ver",1);
        fontSize = prefs.getFloat("fonte", 18.00f);
        lineSpacing = prefs.getInt("espac", 0);
        Log.v("SettingsActivity",lineSpacing + " ");
        fontType = prefs.getInt("fonte_tipo", 0);
        darkMode = prefs.getInt("modo", 0);
        keepScreenOn = prefs.getInt("power", 0);
        redTitles = prefs.getInt("rtitulos", 0);
        newsVersion = prefs.getInt("news2_607", 0);
        firstConfig = prefs.getBoolean("config_first", false);
        // The default version comes from the string resource versaob when the preference was never
        // set.
        versionCode = prefs.getString("versaob", getString(R.string.versaob));
        deepLink =  prefs.getBoolean("deep_link", false);
        fullScreen =  prefs.getInt("full", 0);
        // The default is a JSON array of identical placeholder entries, each in the form
        // book@chapter@verse@seconds, the same shape the rotation below writes.
        history = prefs.getString("history","[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"]");
        bookIndex= ResourceHelper.getBookIndex(bookCode);
        retryCount=0;
        inviteCount =  prefs.getInt("rinvite", 0);
        nivPurchased = prefs.getBoolean("compra_niv", false);
        playbackSpeed = prefs.getFloat("speed_tipo", 1.00f);

        // Each entry of pref_lang_new is split on ';'. Field 0 is compared with versionCode and
        // field 2 becomes the display name. The last match wins, and with no match langName stays
        // null and the menu falls back to ResourceHelper.getLanguageName.
        List<String> languageList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.pref_lang_new)));
        String[] languages = new String[languageList.size()];
        languageList.toArray(languages);
        for(int wordIndex=0;wordIndex<languages.length; wordIndex++){
            String[] listDetail = languages[wordIndex].split(";");

            if(listDetail[0].contentEquals(versionCode)){
                langName = listDetail[2];
            }

        }

        // Two stacks kept in preferences. backstackkey_i holds "book;chapter;verse" and
        // tfragment_i holds a fragment class name, and the *_size keys give their lengths. Every
        // onCreateView pushes one entry on each, and the back-key handler set in onResume pops
        // them. Example: with backstackkey_size 2, this writes backstackkey_2 and sets the size to
        // 3.
        int arraycount = prefs.getInt("backstackkey_size", 0);
        int tcount = prefs.getInt("tfragment_size", 0);

        prefsEditor.putString("backstackkey_" + arraycount, bookCode + ";" + chapter + ";" + verseIndex);
        prefsEditor.putInt("backstackkey_size", arraycount + 1);

        prefsEditor.putString("tfragment_" + tcount, this.getClass().getSimpleName().toString());
        prefsEditor.putInt("tfragment_size", tcount + 1);

        // Moves every history entry one place toward the end and puts the current position, with
        // the current Unix time in seconds, at index 0. The oldest entry drops off and the length
        // stays the same. The loop runs from the end so each slot copies its neighbour before that
        // neighbour is overwritten. Example: [A, B, C] becomes [new, A, B]. A parse failure skips
        // the put and leaves the stored history as it was.
        try {

            // History
            long epoch = System.currentTimeMillis() / 1000;
            String timestamp = Long.valueOf(epoch).toString();
            JSONArray jsonArr = new JSONArray(history);
            String historyCsv = jsonArr.join(",");
            String[] historyEntries = historyCsv.split(",");
            for (int i = historyEntries.length - 1; i >= 0; i--) {

                Log.v("History: 1", historyEntries[i]);

                if (i > 0) {
                    historyEntries[i] = historyEntries[i - 1];
                } else {
                    historyEntries[i] = bookCode + "@" + chapter + "@" + verseIndex + "@" + timestamp;
                }
            }
            // Arrays.toString writes the form "[a, b, c]". That string is stored and parsed as a
            // JSON array the next time this runs.
            String newHistory = Arrays.toString(historyEntries);
            Log.v("History: Volta", newHistory);
            prefsEditor.putString("history", newHistory);

        }catch(Exception ex){

        }

        // A synchronous commit, so the stacks and the history are saved before any view is built.
        prefsEditor.commit();

        for(int i=0;i<arraycount;i++){
            String res = prefs.getString("backstackkey_" + i, null);
            Log.v("Array Capitulos", res);
        }

        // The first operand is false, because the empty string equals itself, so the else branch
        // always runs and noAds defaults to true when "compra_noads" was never written.
        if (!"".equals("") && !"".equals("pt_ra_paid_partner")) {
            noAds = prefs.getBoolean("compra_noads", false);
        }
        else {
            noAds = prefs.getBoolean("compra_noads", true);
        }

        // Starts at 0, so a later onPause saves the visible verse unless a chapter change sets it
        // to 1 first.
        audioNavigating = 0;
        resumePending=0;

        // Each branch sets one flag and clears its opposite, so the window follows the preference
        // even when a previous screen left the other state set.
        if (fullScreen==1) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else{
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        Log.d("RemoteConfigNative", String.valueOf(remoteConfig.getBoolean("native_ads")));
        // Reads the last activated remote-config value; it only affects which ad is shown in
        // portrait.
        if (remoteConfig.getBoolean("native_ads")){
            nativeAdsEnabled = true;
        }else{
            nativeAdsEnabled = false;
        }

        // The ad views exist only in fragment_mainsplit. With the no-ads layout, bannerAd and
        // nativeAd stay null, which is why the lifecycle methods check them for null.
        if (noAds==false) {
            rootView = inflater.inflate(R.layout.fragment_mainsplit, container, false);
        }else{
            rootView = inflater.inflate(R.layout.fragment_mainsplit_noads, container, false);

        }

        final View mainView = rootView.findViewById(R.id.linearLayout);
        getActivity().setTitle("");

        progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);

        // The flag is only added here and is never cleared by this class.
        if(keepScreenOn==1) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        verseContainer = (LinearLayout) rootView.findViewById(R.id.linearLayout1);
        verseContainerAlt = (LinearLayout) rootView.findViewById(R.id.linearLayout2);
        colorScrollView = (HorizontalScrollView) rootView.findViewById(R.id.hscrollcores);
        audioPlayerLayout = (RelativeLayout) rootView.findViewById(R.id.playeraudio);
        leftScrollView = (ObservableScrollView) rootView.findViewById(R.id.scrollView1);
        rightScrollView = (ObservableScrollView) rootView.findViewById(R.id.scrollView2);
        leftScrollView.setScrollViewListener(this);
        rightScrollView.setScrollViewListener(this);
        if(darkMode==1){
            mainView.setBackgroundColor(Color.BLACK);
            colorScrollView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.fundo_audio_trans_dark));
        } else{
            mainView.setBackgroundColor(Color.WHITE);
        }

        // Book names for the first column's version, indexed by
        // ResourceHelper.getBookIndex(bookCode) everywhere in this class.
        bookNames = ResourceHelper.getBookNames(versionCode, hostContext);

        // All eight colour buttons share colorClickListener, which tells them apart by comparing
        // view ids.
        yellowButton=(Button)rootView.findViewById(R.id.amarelo);
        yellowButton.setOnClickListener(colorClickListener);

        blueButton=(Button)rootView.findViewById(R.id.azul);
        blueButton.setOnClickListener(colorClickListener);

        redButton=(Button)rootView.findViewById(R.id.vermelho);
        redButton.setOnClickListener(colorClickListener);

        greenButton=(Button)rootView.findViewById(R.id.verde);
        greenButton.setOnClickListener(colorClickListener);

        orangeButton=(Button)rootView.findViewById(R.id.laranja);
        orangeButton.setOnClickListener(colorClickListener);

        pinkButton=(Button)rootView.findViewById(R.id.rosa);
        pinkButton.setOnClickListener(colorClickListener);

        purpleButton=(Button)rootView.findViewById(R.id.roxo);
        purpleButton.setOnClickListener(colorClickListener);

        clearColorButton=(Button)rootView.findViewById(R.id.cancelc);
        clearColorButton.setOnClickListener(colorClickListener);

        spacerLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity= Gravity.CENTER;
        int dp = (int)  (12 * getResources().getDisplayMetrics().density + 0.5f);
        layoutParams.setMargins(dp,50,dp,150);
        spacerLayout.setLayoutParams(layoutParams);

        // bringToFront keeps the chapter buttons drawn above the two scroll views they overlap.
        nextChapterFab= (FloatingActionButton)rootView.findViewById(R.id.fabava);
        nextChapterFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextChapter();
            }
        });
        nextChapterFab.bringToFront();

        previousChapterFab= (FloatingActionButton)rootView.findViewById(R.id.fabvol);
        previousChapterFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousChapter();
            }
        });
        previousChapterFab.bringToFront();

        // Leaves the split view; the button is also hidden and shown with the verse selection, but
        // only in landscape.
        closeSplitFab= (FloatingActionButton)rootView.findViewById(R.id.closesplit);
        closeSplitFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitSplitMode();
            }
        });
        closeSplitFab.bringToFront();

        // Both orientations take half of the display width. getSize is used from API 13 on, and
        // the older getWidth below that.
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point size = new Point();
                display.getSize(size);
                this.screenWidth = size.x / 2;
            } else {
                this.screenWidth = display.getWidth() / 2;
            }
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point size = new Point();
                display.getSize(size);
                this.screenWidth = size.x / 2;
            } else {
                this.screenWidth = display.getWidth() / 2;
            }
        }
        Log.v("Tempo", "onCreateView 1 Antes AD");


        // Landscape always gets the banner. Portrait gets the native ad when remote config enables
        // it, and the banner otherwise. Any exception here is swallowed, so an ad failure does not
        // stop the view from being built.
        if (noAds==false) {
            try {
                // Look up the AdView as a resource and load a request.
                bannerAd = (AdView) rootView.findViewById(R.id.adView);
                nativeAd = (NativeExpressAdView) rootView.findViewById(R.id.adView2);


                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    hideNativeAd();
                    showBannerAd();
                }else if(nativeAdsEnabled){
                    hideBannerAd();
                    showNativeAd();
                }else{
                    hideNativeAd();
                    showBannerAd();
                }
            }catch (Exception ex){

            }

            // noAds is already false inside this block, so the prompt depends only on deepLink.
            if (!deepLink && !noAds) {
                AppBuy.promptPurchase(getActivity());
            }
        }

        Log.v("Tempo","");

        if (!deepLink) {

            // The condition compares two different literals and is always true, so the rating
            // dialog is built on every launch that is not a deep link.
            if (!"".equals("pt_ra_paid_partner")) {
                // The builder gets a rating threshold of 4 and a limit of 7 attempts. Its feedback
                // callback composes an email with the feedback text as the body, and shows a
                // snackbar when no app can handle it.
                new FeedbackDialog.Builder(getActivity())
                        .setRatingThreshold(4f)
                        .setMaxAttempts(7)
                        .setFeedbackListener(new FeedbackDialog.Builder.FeedbackListener() {
                            @Override
                            public void onFeedback(String feedback) {

                                String[] recipients = {"support@bible-app.example"};

                                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                emailIntent.setData(Uri.parse("mailto:"));
                                emailIntent.setType("message/rfc822");
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - Android - Feedback");
                                emailIntent.putExtra(Intent.EXTRA_TEXT, feedback);

                                try {
                                    startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
                                } catch (ActivityNotFoundException ex) {
                                    Snackbar.make(rootView, getString(R.string.send_email_fail), Snackbar.LENGTH_LONG).show();

                                }
                            }
                        })
                        .build()
                        .show();
            }
        } else {
            // Resets the deep-link flag so it suppresses the prompts for this launch only, and
            // tells the backup service that preferences changed.
            prefsEditor.putBoolean("deep_link", false);
            prefsEditor.commit();
            backupManager.dataChanged();
        }

        // Database reads run off the main thread. Everything that depends on the rows (verseCount,
        // selectedVerses, the chapter counts) stays null until its onPostExecute.
        new LoadVersesTask().execute();

        Log.d("DENSITY", String.valueOf(getResources().getDisplayMetrics().widthPixels));

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registers the fragment for menu callbacks, which onCreateOptionsMenu and
        // onOptionsItemSelected depend on.
        super.onActivityCreated(savedInstanceState);

        // This call is required for a Fragment to receive menu callbacks
        setHasOptionsMenu(true);
    }


    @Override
    public void onStart() {
        // Re-reads the position, because this fragment can be shown again from the back stack
        // after another screen changed "livro", "cap" or "ver".
        super.onStart();
        Log.v("","START");

        bookCode = prefs.getString("livro", "");
        chapter = prefs.getInt("cap", 1);
        verseIndex = prefs.getInt("ver",1);

        try {
            // BIND_AUTO_CREATE starts the service if needed. audioService becomes usable only
            // after onServiceConnected; failures are swallowed and leave it null.
            Intent intent = new Intent(getActivity(), AudioPlaybackService.class);
            getActivity().bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }catch(Exception ex){

        }

        // Obtain the shared Tracker instance.
        YourApplication application = (YourApplication) getActivity().getApplication();
        // Reports the screen as "/Biblia/<book name>/<chapter>" to the analytics tracker.
        Tracker mTracker = application.getTracker(YourApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName("/Biblia/"+ bookNames[ResourceHelper.getBookIndex(bookCode)]+"/" + chapter);
        mTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        // The launching intent can request another screen through "classw", or a position through
        // "livrow", "capw" and "verw". Each extra is removed once read, so a later onStart on the
        // same intent does not act on it again.
        Bundle extras = getActivity().getIntent().getExtras();
        if(extras !=null)
        {

            String value = extras.getString("classw");

            if (value !=null){
                getActivity().getIntent().removeExtra("classw");

                // Fragments are added on top of this one with a back-stack entry, so back returns
                // here; the other destinations are separate activities.
                if(value.contentEquals("nivlivebuy")){

                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .add(containerView.getId(), new NivLiveBuyFragment())
                            .addToBackStack((String) null)
                            .commit();

                }else
                if(value.contentEquals("devocional")){

                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .add(containerView.getId(), new DevotionalFragment())
                            .addToBackStack((String) null)
                            .commit();

                }else
                if(value.contentEquals("mapa")){

                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .add(containerView.getId(), new MapFragment())
                            .addToBackStack((String) null)
                            .commit();

                }else
                if(value.contentEquals("plano")){

                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .add(containerView.getId(), new PlanFragment())
                            .addToBackStack((String) null)
                            .commit();

                }else
                if(value.contentEquals("newplano")){

                    Intent intent = new Intent(getActivity(), PlanosNewActivity.class);
                    startActivity(intent);

                }else
                if(value.contentEquals("lang")){

                    Intent intent = new Intent(getActivity(), LangNewActivity.class);
                    startActivity(intent);

                }else
                if(value.contentEquals("bookmark")){

                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .add(containerView.getId(), new BookmarkFragment())
                            .addToBackStack((String) null)
                            .commit();

                }else
                if(value.contentEquals("busca")){

                    Intent intent = new Intent(getActivity(), NewBuscaActivity.class);
                    startActivity(intent);

                }else
                if(value.contentEquals("dicionario")){

                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .add(containerView.getId(), new DictionaryFragment())
                            .addToBackStack((String) null)
                            .commit();

                }else
                if(value.contentEquals("hinario")){

                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .add(containerView.getId(), new HymnFragment())
                            .addToBackStack((String) null)
                            .commit();

                }else
                if(value.contentEquals("notes")){

                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .add(containerView.getId(), new NotesFragment())
                            .addToBackStack((String) null)
                            .commit();

                }else
                if(value.contentEquals("settings")){

                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .add(containerView.getId(), new SettingsFragment())
                            .addToBackStack((String) null)
                            .commit();

                }else
                if(value.contentEquals("pesquisa")){

                    Intent intent = new Intent(getActivity(), NewBuscaActivity.class);
                    startActivity(intent);

                }else
                if(value.contentEquals("crowdpop")){

                    Intent intent = new Intent(getActivity(), PopUPYoutubeActivity.class);
                    startActivity(intent);

                }


            }else{
                // When no "classw" is present, position extras apply. Only "verw" saves the
                // position and opens a fresh fragment, so a book or chapter without a verse
                // changes these fields but not the preferences. Example: livrow, capw "3" and verw
                // "5" save verse 5 of chapter 3 of that book and then replace the screen.
                value = extras.getString("livrow");
                if (value!=null){
                    bookCode = value;
                    getActivity().getIntent().removeExtra("livrow");
                }
                value = extras.getString("capw");
                if (value!=null){
                    chapter = Integer.valueOf(value);
                    getActivity().getIntent().removeExtra("capw");
                }
                value = extras.getString("verw");
                if (value!=null){
                    verseIndex = Integer.valueOf(value);
                    getActivity().getIntent().removeExtra("verw");

                    prefsEditor.putInt("ver",verseIndex);
                    prefsEditor.putInt("cap",chapter);
                    prefsEditor.putString("livro",bookCode);
                    prefsEditor.commit();
                    backupManager.dataChanged();

                    // Replace whatever is in the fragment_container view with this fragment,
                    // and add the transaction to the back stack
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(containerView.getId(), new MainSplitFragment(), "maintag")
                            .addToBackStack((String) null)
                            .commit();
                }
            }

            Log.v("WIDGET - Entrei", bookCode);
        }

    }

    @Override
    public void onResume() {
        // Requests focus so the key listener below receives the back key.
        super.onResume();

        // Set focus to the fragment so we can capture KeyEvent.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acts on the key release only and returns false, so the activity still handles
                // the back press normally after the stacks are adjusted.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Log.v("Last Frag :","Cliquei Back");

                        try {
                            int tcount = prefs.getInt("tfragment_size", 0);
                            Log.v("Last Frag:" ,String.valueOf(tcount));
                            // Pops the fragment-name stack. The position stack is only stepped
                            // back when the popped name contains "MainSplitFragment", because only
                            // this screen pushes positions.
                            if (tcount > 0) {
                                tcount = tcount - 1;
                                prefsEditor.putInt("tfragment_size", tcount);
                                prefsEditor.commit();
                                Log.v("Last Frag:", prefs.getString("tfragment_" + (tcount), "Zero"));

                                if (prefs.getString("tfragment_" + (tcount), "Zero").contains("MainSplitFragment")){

                                    int arraycount = prefs.getInt("backstackkey_size", 0);
                                    Log.v("Last Frag: 1", arraycount + "");

                                    // Example: with backstackkey_size 3, where index 2 is this
                                    // screen, arraycount becomes 1, backstackkey_1 is restored
                                    // into "livro", "cap" and "ver", and the size is set to 1.
                                    // When the uncovered screen builds its view again, its
                                    // onCreateView pushes that position back at index 1. A size
                                    // below 2 clamps to index 0.
                                    arraycount = arraycount - 2;
                                    if (arraycount <= -1) {
                                        arraycount = 0;
                                    }

                                    // "falhou" is the default for a missing key, and the restore
                                    // is skipped in that case.
                                    String res = prefs.getString("backstackkey_" + arraycount, "falhou");

                                    if (res.contains("falhou") == false && arraycount >= 0) {

                                        String[] listDetail = res.split(";");

                                        // The field order matches the push in onCreateView: book,
                                        // then chapter, then verse.
                                        prefsEditor.putInt("ver", Integer.valueOf(listDetail[2]));
                                        prefsEditor.putInt("cap", Integer.valueOf(listDetail[1]));
                                        prefsEditor.putString("livro", listDetail[0]);
                                        prefsEditor.putInt("backstackkey_size", arraycount);
                                        prefsEditor.commit();

                                        Log.v("Last Frag:", res);
                                        Log.v("Last Frag: 2", arraycount + "");

                                    }
                                }

                            }
                        }catch(Exception ex){

                        }


                    }
                }
                return false;
            }
        });



        Log.v("","RESUME");
        // Consumed by the layout listener, which scrolls to the saved verse once the rows have
        // been laid out.
        resumePending=1;
        if(bannerAd != null){
            bannerAd.resume();
        }

        if(nativeAd != null){
            nativeAd.resume();
        }


        // verseViews is still null on the first resume, because the rows come from LoadVersesTask,
        // whose own layout listener handles that case. On later resumes the rows exist and this
        // listener scrolls to the saved verse.
        if(verseViews !=null){

            final ViewTreeObserver observer = verseContainer.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (resumePending == 1) {
                        try {
                            Log.v("Entrei ------------>", "RESUME Tree");
                            verseIndex = prefs.getInt("ver", 1);
                            Log.v("Entrei ------------>", "RESUME " + verseIndex);
                            int verseCoords[] = new int[2];
                            int scrollCoords[] = new int[2];
                            if (verseIndex == null) {
                                verseIndex = 1;
                            }

                            // A saved verse beyond this chapter's rows falls back to verse 1.
                            // resumePending is cleared only once row verseIndex-1 exists, so a
                            // layout pass that runs before the rows are built leaves the request
                            // pending.
                            if (verseViews.length < verseIndex) {
                                verseIndex = 1;
                            }
                            if (verseViews.length > 0 && verseViews[verseIndex - 1] != null) {
                                resumePending = 0;
                                if (verseViews.length < verseIndex - 1) {
                                    verseIndex = verseViews.length;
                                }
                                Log.v("Entrei ------------>", "RESUME VER " + verseIndex);
                                verseViews[verseIndex - 1].getLocationOnScreen(verseCoords);
                                ScrollView scroller = (ScrollView) rootView.findViewById(R.id.scrollView1);
                                scroller.getLocationOnScreen(scrollCoords);

                                Log.d("Entrei ------------>", scrollCoords[1] + " " + verseCoords[1]);
                                // Both y values are screen coordinates, so their difference is the
                                // verse's distance below the column's top edge, which is the
                                // needed offset while the column is still at the top. Example:
                                // column top at 200 and verse at 1400 gives scrollTo(0, 1200). A
                                // verse that is not below the top is left alone.
                                if (verseCoords[1] > scrollCoords[1]) {

                                    if (verseIndex == 1) {
                                        scroller.scrollTo(0, 0);
                                    } else {
                                        scroller.scrollTo(0, verseCoords[1] - scrollCoords[1]);
                                    }

                                }
                            }

                        } catch (Exception ex) {

                        }
                    }
                }
            });
        }
    }


    @Override
    public void onPause() {
        // Ads are paused together with the fragment.
        super.onPause();

        if(bannerAd != null){
            bannerAd.pause();
        }

        if(nativeAd != null){
            nativeAd.pause();
        }

        try  {

            Rect scrollBounds = new Rect();
            ScrollView s = (ScrollView)rootView.findViewById(R.id.scrollView1);
            s.getHitRect(scrollBounds);

            // Saves the first row that has any part visible in the left column as "ver" (its id
            // plus one). Setting i to verseCount ends the loop after the first hit. The save is
            // skipped when a chapter change set audioNavigating, so the new chapter opens at verse
            // 1.
            if(verseCount!=null && audioNavigating ==0) {
                for (int i = 0; i < verseCount; i++) {
                    Log.v("Entrei ------------>", "PAUSE 2");
                    if (verseViews[i].getLocalVisibleRect(scrollBounds)) {
                        Log.v("Entrei ------------>", verseViews[i].getId() + " " + scrollBounds.toString());
                        verseIndex = verseViews[i].getId() + 1;

                        prefsEditor.putInt("ver", verseIndex);
                        prefsEditor.commit();
                        i = verseCount;

                    }
                }


            }

        }
        catch (Exception ex) {

            ex.printStackTrace();

        }

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v("","STOP");

    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Rebuilt whenever invalidateOptionsMenu is called, which happens on every change of verse
        // selection.
        super.onCreateOptionsMenu(menu, inflater);

        Log.v("","OnCreateOptionsMenu");

        if (getActivity()!=null) {
            // A visible colour bar means at least one verse is selected, so the verse-action menu
            // replaces the reading menu.
            if (colorScrollView.getVisibility()==View.VISIBLE){
                Log.v("","Vou remover o menu");
                menu.clear();
                inflater.inflate(R.menu.bible_click_verse, menu);

                // In dark mode the icons are tinted white. Each drawable is mutated first so the
                // tint does not change the same drawable used by other screens. The overflow icon
                // is re-tinted inside the loop, once per item.
                if (ResourceHelper.isDarkMode(darkMode)) {
                    for (int i = 0; i < menu.size(); i += 1) {
                        Drawable drawable = menu.getItem(i).getIcon();
                        if (drawable != null) {
                            drawable.mutate();
                            drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                        }

                        //change color of overflow menu
                        Toolbar toolbar =  ( Toolbar ) getActivity().findViewById( R.id.toolbar );
                        Drawable overflowDrawable = toolbar.getOverflowIcon();
                        if ( overflowDrawable != null ) {
                            overflowDrawable = DrawableCompat.wrap( overflowDrawable );
                            DrawableCompat.setTint( overflowDrawable.mutate(), ContextCompat.getColor(getActivity(), R.color.white) );
                            toolbar.setOverflowIcon( overflowDrawable  );
                        }
                    }
                }
            }
            else {

                menu.clear();

                // Dark mode inflates the white variant of the reading menu and also tints its
                // icons.
                if(ResourceHelper.isDarkMode(darkMode)) {
                    inflater.inflate(R.menu.menu_main_fragment_new_white, menu);

                    for (int i = 0; i < menu.size(); i += 1) {
                        Drawable drawable = menu.getItem(i).getIcon();
                        if (drawable != null) {
                            drawable.mutate();
                            drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                        }

                    }
                }else{
                    inflater.inflate(R.menu.menu_main_fragment_new, menu);

                }


                if (getActivity()!=null) {
                    // Re-reads the position, since the book or chapter may have changed while this
                    // fragment was covered by the picker.
                    backupManager = new BackupManager(getActivity());
                    prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
                    prefsEditor=prefs.edit();
                    bookCode = prefs.getString("livro", "");
                    chapter = prefs.getInt("cap", 1);
                    bookNames = ResourceHelper.getBookNames(versionCode, hostContext);
                }

                // The book, chapter and language items use custom action views. Their TextViews
                // show the current values and open the picker or the language activity when
                // clicked.
                bookMenuItem = menu.findItem(R.id.bible_livros);
                TextView  textView = (TextView) MenuItemCompat.getActionView(bookMenuItem).findViewById(R.id.bible_mode_livro);
                if (bookCode!=null) {
                    bookName=bookNames[ResourceHelper.getBookIndex(bookCode)];
                    textView.setText(bookName);
                }
                textView.setOnClickListener(bookClickListener);

                chapterMenuItem = menu.findItem(R.id.bible_cap);
                textView = (TextView) MenuItemCompat.getActionView(chapterMenuItem).findViewById(R.id.bible_mode_cap);
                if (chapter!=null) {
                    textView.setText(String.valueOf(chapter));
                }
                textView.setOnClickListener(chapterClickListener);

                langMenuItem = menu.findItem(R.id.bible_lang);
                textView = (TextView) MenuItemCompat.getActionView(langMenuItem).findViewById(R.id.bible_mode_cap);
                if (langName!=null) {
                    textView.setText(String.valueOf(langName));
                }else{
                    textView.setText(ResourceHelper.getLanguageName(versionCode));
                }
                textView.setOnClickListener(langClickListener);

                searchActive = false;
                menuInflated = false;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items

        int id = item.getItemId();
        // The first seven cases act on the current verse selection, and the last two open the
        // version and font screens.
        switch (id){

            case R.id.imageanotacoes:
                openNoteDialog();
                return true;
            case R.id.imageshare:
                shareVerses();
                return true;
            case R.id.imagebookmark:
                bookmarkVerses();
                return true;
            case R.id.imagecopiar:
                copyVerses();
                return true;
            case R.id.imageaudio:
                playAudio(true);
                return true;
            case R.id.imagereport:
                reportCorrection();
                return true;
            case R.id.imageclear:
                clearSelection();
                return true;
            case R.id.changeVer:
                final Intent intent1 = new Intent(getActivity(),
                        LangSplitDialogActivity.class);
                startActivity(intent1);
                return true;
            case R.id.changeFont:
                final Intent intent = new Intent(getActivity(),
                        FontMainActivity.class);
                startActivity(intent);
                return true;
        }

        return super.onOptionsItemSelected(item);

    }

    private void exitSplitMode() {

        // Commits split=false before replacing this screen with HomeFragment, so later starts open
        // the single-column view.
        prefsEditor.putBoolean("split", false);
        prefsEditor.commit();
        backupManager.dataChanged();

        try {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(containerView.getId(), new HomeFragment(), fragmentTag)
                    .addToBackStack((String) null)
                    .commit();
        } catch (Exception ex) {

        }
    }

    /**
     * Writes the previous position to preferences and replaces this fragment with a fresh one that
     * loads it. It does nothing while previousBookChapterCount is still null.
     */
    private void previousChapter() {

        prefsEditor.putInt("ver", 1);
        // Set so this screen's onPause does not overwrite "ver" with its own visible verse.
        audioNavigating = 1;

        if (previousBookChapterCount!=null) {
            // Chapter 1 of book index 0 wraps to the fixed code "66N", chapter 22. Chapter 1 of
            // any other book goes to the last chapter of the book before it, whose chapter count
            // LoadVersesTask queried. Any other chapter goes back one in the same book.
            if (chapter == 1) {
                if (bookIndex == 0) {
                    prefsEditor.putInt("cap", 22);
                    prefsEditor.putString("livro", "66N");
                    prefsEditor.commit();
                } else {
                    prefsEditor.putString("livro", ResourceHelper.getBookCode(bookIndex - 1));
                    prefsEditor.putInt("cap", previousBookChapterCount);
                    prefsEditor.commit();
                }
            } else {
                prefsEditor.putInt("cap", chapter - 1);
                prefsEditor.putString("livro", bookCode);
                prefsEditor.commit();
            }


            backupManager.dataChanged();


            try {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
                        .replace(containerView.getId(), new MainSplitFragment(), fragmentTag)
                        .addToBackStack((String) null)
                        .commit();
            } catch (Exception ex) {

            }
        }
    }

    /**
     * The mirror of previousChapter: it waits for lastBookChapterCount, then writes the next
     * position and replaces the fragment.
     */
    private void nextChapter() {

        audioNavigating = 1;
        prefsEditor.putInt("ver", 1);

        if (lastBookChapterCount!=null){
            // Compared with intValue, because == on two Integer objects compares references.
            // Example: chapter 50 of a 50-chapter book at index 3 moves to index 4, chapter 1.
            // Index 65 wraps to "01O", chapter 1.
            if (chapter.intValue() == lastBookChapterCount.intValue()) {
                if (bookIndex == 65) {
                    prefsEditor.putInt("cap", 1);
                    prefsEditor.putString("livro", "01O");
                    prefsEditor.commit();
                } else {

                    prefsEditor.putString("livro", ResourceHelper.getBookCode(bookIndex + 1));
                    prefsEditor.putInt("cap", 1);
                    prefsEditor.commit();

                }
            } else {
                prefsEditor.putInt("cap", chapter + 1);
                prefsEditor.putString("livro", bookCode);
                prefsEditor.commit();
            }

            backupManager.dataChanged();

            try {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left)
                        .replace(containerView.getId(), new MainSplitFragment(), fragmentTag)
                        .addToBackStack((String) null)
                        .commit();
            } catch (Exception ex) {

            }
        }
    }

    private View.OnClickListener langClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                final Intent intent = new Intent(getActivity(),
                        LangNewActivity.class);
                // Request code 500. Results come back to onActivityResult, which passes them on to
                // the Facebook callback manager.
                startActivityForResult(intent, 500);
                getActivity().overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down);
            } catch (Exception ex) {

            }
        }
    };

    private View.OnClickListener bookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // the picker sets the position: onPause must not save this chapter's visible verse over it
            audioNavigating = 1;
            try {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                        .add(containerView.getId(), new BibleBookFragment())
                        .addToBackStack((String) null)
                        .commit();
            } catch (Exception ex) {

            }

        }
    };

    private View.OnClickListener chapterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The same picker as bookClickListener; the only difference is the "tabcapo" flag
            // committed for BibleBookFragment to read.
            audioNavigating = 1;
            prefsEditor.putInt("tabcapo", 1);
            prefsEditor.commit();

            try {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                        .add(containerView.getId(), new BibleBookFragment())
                        .addToBackStack((String) null)
                        .commit();
            } catch (Exception ex) {

            }

        }
    };

    private SearchView.OnQueryTextListener searchQueryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false from both callbacks leaves query handling to the SearchView itself.
            if (searchActive) {

            }

            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }
    };

    private View.OnClickListener siteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens a fixed site in whatever app handles ACTION_VIEW.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.site-host.example/"));
            startActivity(intent);
        }
    };

    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Works only because the service is local: the binder is cast to the service's own
            // LocalBinder class to reach the instance.
            AudioPlaybackService.LocalBinder audioBinder = (AudioPlaybackService.LocalBinder) binder;
            audioService = audioBinder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        ///Facebook - callback
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Passes every activity result to the Facebook share callbacks. Exceptions are
            // swallowed, including when the result does not belong to them.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }catch (Exception ex){

        }
    }

    /**
     * Toggles the tapped verse's selection, shows or hides the colour bar and the chapter buttons
     * to match, and refreshes the menu.
     */
    private View.OnClickListener verseClickListener = new View.OnClickListener()  {

        @Override
        public void onClick(View view) {
            try {

                Log.v("", "Entrei no versiculo");
                getActivity().invalidateOptionsMenu();

                // Both loading tasks give row i the id i in both columns, so a tap on row t of
                // either column matches verseViews[t] here.
                for (int t = 0; t < verseCount; t++) {
                    if (verseViews[t].getId() == view.getId()) {

                        // Deselecting restores the saved highlight on both columns. A NIV row with
                        // notes goes back to htmlVerseTexts, which hides the note contents again.
                        if (selectedVerses[t] == 1) {
                            if (versionCode.contentEquals("niv") && verseBraceCounts[t] > 0) {
                                ((TextView) view).setText(Html.fromHtml(htmlVerseTexts[t]));
                            }
                            Log.v("Split", "Entrei 1 : " + t);
                            verseColor = prefs.getString("cores_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + (t + 1), "");
                            if (verseColor.contentEquals("amarelo")) {

                                verseViews[t].setBackgroundColor(yellowColor);
                                verseViewsAlt[t].setBackgroundColor(yellowColor);
                                if (darkMode == 1) {
                                    verseViews[t].setTextColor(Color.BLACK);
                                    verseViewsAlt[t].setTextColor(Color.BLACK);
                                }
                            } else if (verseColor.contentEquals("azul")) {
                                verseViews[t].setBackgroundColor(blueColor);
                                verseViewsAlt[t].setBackgroundColor(blueColor);
                            } else if (verseColor.contentEquals("laranja")) {
                                verseViews[t].setBackgroundColor(orangeColor);
                                verseViewsAlt[t].setBackgroundColor(orangeColor);
                            } else if (verseColor.contentEquals("rosa")) {
                                verseViews[t].setBackgroundColor(pinkColor);
                                verseViewsAlt[t].setBackgroundColor(pinkColor);
                            } else if (verseColor.contentEquals("roxo")) {
                                verseViews[t].setBackgroundColor(defaultColor);
                                verseViewsAlt[t].setBackgroundColor(defaultColor);
                            } else if (verseColor.contentEquals("verde")) {
                                verseViews[t].setBackgroundColor(greenColor);
                                verseViewsAlt[t].setBackgroundColor(greenColor);
                            } else if (verseColor.contentEquals("vermelho")) {
                                verseViews[t].setBackgroundColor(redColor);
                                verseViewsAlt[t].setBackgroundColor(redColor);
                            } else {
                                // With no saved colour, only the tapped view's background is
                                // cleared.
                                view.setBackgroundDrawable(null);
                            }

                            selectedVerses[t] = 0;
                        } else {
                            Log.v("Split", "Entrei 2 : " + t);
                            // Selecting marks the row light grey. A NIV row switches to
                            // plainVerseTexts, which shows the note contents in braces while the
                            // verse is selected.
                            selectedVerses[t] = 1;

                            view.setBackgroundColor(Color.LTGRAY);

                            if (versionCode.contentEquals("niv") && verseBraceCounts[t] > 0) {
                                ((TextView) view).setText(Html.fromHtml(plainVerseTexts[t]));
                            }
                            if (colorScrollView.getVisibility() == View.INVISIBLE) {
                                Animation animation1 = AnimationUtils.loadAnimation(
                                        getContext(), R.anim.anim_slide_in_right);
                                colorScrollView.startAnimation(animation1);
                                colorScrollView.setVisibility(View.VISIBLE);

                            }
                            // The chapter buttons are hidden and made unclickable while a
                            // selection exists. The close button is only handled in landscape.
                            if (previousChapterFab.getVisibility() == View.VISIBLE) {
                                Animation animation1 = AnimationUtils.loadAnimation(
                                        getContext(), R.anim.shrink_grow);
                                previousChapterFab.startAnimation(animation1);
                                previousChapterFab.setVisibility(View.INVISIBLE);
                                previousChapterFab.setClickable(false);
                            }

                            if (nextChapterFab.getVisibility() == View.VISIBLE) {
                                Animation animation1 = AnimationUtils.loadAnimation(
                                        getContext(), R.anim.shrink_grow);
                                nextChapterFab.startAnimation(animation1);
                                nextChapterFab.setVisibility(View.INVISIBLE);
                                nextChapterFab.setClickable(false);
                            }

                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                if (closeSplitFab.getVisibility() == View.VISIBLE) {
                                    Animation animation1 = AnimationUtils.loadAnimation(
                                            getContext(), R.anim.shrink_grow);
                                    closeSplitFab.startAnimation(animation1);
                                    closeSplitFab.setVisibility(View.INVISIBLE);
                                    closeSplitFab.setClickable(false);
                                }
                            }
                        }


                    }
                }

                // After the toggle, checks whether any row is still selected. With none left, the
                // bar slides out and clearSelection brings back the buttons and the reading menu.
                boolean selected = false;
                for (int i = 0; i < verseCount; i++) {
                    if (selectedVerses[i] == 1) {
                        selected = true;
                    }

                }

                if (selected == false) {
                    Animation animation2 = AnimationUtils.loadAnimation(
                            getContext(), R.anim.anim_slide_out_left);
                    colorScrollView.startAnimation(animation2);
                    colorScrollView.setVisibility(View.INVISIBLE);
                    clearSelection();
                }
            }catch(Exception ex){

            }

        }
    };

    /**
     * Restores the saved highlight on every selected row, clears all flags, hides the colour bar
     * and brings the chapter buttons back.
     */
    private void clearSelection() {
        int t = 0;
        // The try is inside the loop. If verseCount is still null, the comparison throws on
        // unboxing and the loop ends without any change. A failure on one row stops the loop at
        // that row.
        while (true) {
            try {
                if (t >= verseCount) {
                    break;
                }
                if (selectedVerses[t] == 1) {
                    Log.v("Split", "Entrei 1 : " + t);
                    verseColor = prefs.getString("cores_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + (t + 1), "");

                    // NIV rows get their empty-brace text back in both columns.
                    if (versionCode.contentEquals("niv") &&  verseBraceCounts[t] > 0) {
                        verseViews[t].setText(Html.fromHtml(htmlVerseTexts[t]));
                        verseViewsAlt[t].setText(Html.fromHtml(htmlVerseTexts[t]));

                    }

                    if (verseColor.contentEquals("amarelo")) {
                        verseViews[t].setBackgroundColor(yellowColor);
                        verseViewsAlt[t].setBackgroundColor(yellowColor);
                    } else if (verseColor.contentEquals("azul")) {
                        verseViews[t].setBackgroundColor(blueColor);
                        verseViewsAlt[t].setBackgroundColor(blueColor);
                    } else if (verseColor.contentEquals("verde")) {
                        verseViews[t].setBackgroundColor(greenColor);
                        verseViewsAlt[t].setBackgroundColor(greenColor);
                    } else if (verseColor.contentEquals("laranja")) {
                        verseViews[t].setBackgroundColor(orangeColor);
                        verseViewsAlt[t].setBackgroundColor(orangeColor);
                    } else if (verseColor.contentEquals("rosa")) {
                        verseViews[t].setBackgroundColor(pinkColor);
                        verseViewsAlt[t].setBackgroundColor(pinkColor);
                    } else if (verseColor.contentEquals("roxo")) {
                        verseViews[t].setBackgroundColor(defaultColor);
                        verseViewsAlt[t].setBackgroundColor(defaultColor);
                    } else if (verseColor.contentEquals("vermelho")) {
                        verseViews[t].setBackgroundColor(redColor);
                        verseViewsAlt[t].setBackgroundColor(redColor);
                    } else {
                        verseViews[t].setBackgroundDrawable(null);
                        verseViewsAlt[t].setBackgroundDrawable(null);
                    }

                    selectedVerses[t] = 0;
                }
            } catch (Exception ex) {
                break;
            }
            t++;
        }

        try {
            if (colorScrollView.getVisibility() == View.VISIBLE) {
                Animation animation2 = AnimationUtils.loadAnimation(
                        getContext(), R.anim.anim_slide_out_left);
                colorScrollView.startAnimation(animation2);
                colorScrollView.setVisibility(View.INVISIBLE);
            }

            // The buttons come back only when both the colour bar and the audio player are hidden,
            // so they stay hidden for as long as audio is showing.
            if (colorScrollView.getVisibility() == View.INVISIBLE
                    && getActivity().findViewById(R.id.playeraudio).getVisibility() == View.INVISIBLE){

                if (previousChapterFab.getVisibility() == View.INVISIBLE){
                    Animation animation = AnimationUtils.loadAnimation(
                            getContext(), R.anim.grow_shrink);
                    previousChapterFab.startAnimation(animation);
                    previousChapterFab.setVisibility(View.VISIBLE);
                    previousChapterFab.setClickable(true);
                }

                if (nextChapterFab.getVisibility() == View.INVISIBLE){
                    Animation animation = AnimationUtils.loadAnimation(
                            getContext(), R.anim.grow_shrink);
                    nextChapterFab.startAnimation(animation);
                    nextChapterFab.setVisibility(View.VISIBLE);
                    nextChapterFab.setClickable(true);
                }

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        && closeSplitFab.getVisibility() == View.INVISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(
                            getContext(), R.anim.grow_shrink);
                    closeSplitFab.startAnimation(animation);
                    closeSplitFab.setVisibility(View.VISIBLE);
                    closeSplitFab.setClickable(true);
                }

            }
            getActivity().invalidateOptionsMenu();
        }
        catch(Exception ex){

        }
    }

    /**
     * Applies the chosen colour to every selected row in both columns and stores it in
     * preferences, then clears the selection.
     */
    private View.OnClickListener colorClickListener = new View.OnClickListener()  {

        @Override
        public void onClick(View view) {
            try {
                for (int t = 0; t < verseCount; t++) {
                    if (selectedVerses[t] == 1) {

                        // The text colour is reset for the theme first, because yellow is the only
                        // background that switches dark-mode text to black.
                        if (darkMode == 1) {
                            verseViews[t].setTextColor(Color.WHITE);
                            verseViewsAlt[t].setTextColor(Color.WHITE);

                        } else {
                            verseViews[t].setTextColor(Color.BLACK);
                            verseViewsAlt[t].setTextColor(Color.BLACK);
                        }

                        if (view.getId() ==yellowButton.getId()) {
                            verseViews[t].setBackgroundColor(yellowColor);
                            verseViewsAlt[t].setBackgroundColor(yellowColor);
                            if (darkMode == 1) {
                                verseViews[t].setTextColor(Color.BLACK);
                                verseViewsAlt[t].setTextColor(Color.BLACK);
                            }

                            // The verse number is the text before the first '.', and every row
                            // starts with it. Example: "12. In the ..." gives "12". The resulting
                            // key "cores_<bookIndex>_<chapter>_12" is the one the loading tasks
                            // read with the verse column.
                            String verseParts[] = verseViews[t].getText().toString().split("\\.");

                            prefsEditor.putString("cores_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + verseParts[0], "amarelo");
                            prefsEditor.commit();
                        }
                        if (view.getId() ==blueButton.getId()) {
                            verseViews[t].setBackgroundColor(blueColor);
                            verseViewsAlt[t].setBackgroundColor(blueColor);

                            String verseParts[] = verseViews[t].getText().toString().split("\\.");

                            prefsEditor.putString("cores_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + verseParts[0], "azul");
                            prefsEditor.commit();
                        }
                        if (view.getId() ==greenButton.getId()) {
                            verseViews[t].setBackgroundColor(greenColor);
                            verseViewsAlt[t].setBackgroundColor(greenColor);

                            String verseParts[] = verseViews[t].getText().toString().split("\\.");

                            prefsEditor.putString("cores_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + verseParts[0], "verde");
                            prefsEditor.commit();
                        }
                        if (view.getId() ==redButton.getId()) {
                            verseViews[t].setBackgroundColor(redColor);
                            verseViewsAlt[t].setBackgroundColor(redColor);

                            String verseParts[] = verseViews[t].getText().toString().split("\\.");

                            prefsEditor.putString("cores_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + verseParts[0], "vermelho");
                            prefsEditor.commit();
                        }
                        if (view.getId() ==orangeButton.getId()) {
                            verseViews[t].setBackgroundColor(orangeColor);
                            verseViewsAlt[t].setBackgroundColor(orangeColor);

                            String verseParts[] = verseViews[t].getText().toString().split("\\.");

                            prefsEditor.putString("cores_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + verseParts[0], "laranja");
                            prefsEditor.commit();
                        }
                        if (view.getId() ==pinkButton.getId()) {
                            verseViews[t].setBackgroundColor(pinkColor);
                            verseViewsAlt[t].setBackgroundColor(pinkColor);

                            String verseParts[] = verseViews[t].getText().toString().split("\\.");

                            prefsEditor.putString("cores_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + verseParts[0], "rosa");
                            prefsEditor.commit();
                        }
                        if (view.getId() ==purpleButton.getId()) {
                            verseViews[t].setBackgroundColor(defaultColor);
                            verseViewsAlt[t].setBackgroundColor(defaultColor);

                            String verseParts[] = verseViews[t].getText().toString().split("\\.");

                            prefsEditor.putString("cores_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + verseParts[0], "roxo");
                            prefsEditor.commit();
                        }
                        if (view.getId() ==clearColorButton.getId()) {
                            verseViews[t].setBackgroundDrawable(null);
                            verseViewsAlt[t].setBackgroundDrawable(null);

                            String verseParts[] = verseViews[t].getText().toString().split("\\.");

                            // Writing null through the editor removes the key, so the row loads
                            // with no colour next time.
                            prefsEditor.putString("cores_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + verseParts[0], null);
                            prefsEditor.commit();
                        }

                    }
                }

                // All flags are cleared before clearSelection, so its row loop finds nothing to
                // restore. Since the bar is already hidden, it only brings back the buttons and
                // refreshes the menu.
                for (int m = 0; m < verseCount; m++) {
                    selectedVerses[m] = 0;
                }

                Animation animation2 = AnimationUtils.loadAnimation(
                        getContext(), R.anim.anim_slide_out_left);
                colorScrollView.startAnimation(animation2);
                colorScrollView.setVisibility(View.INVISIBLE);

                clearSelection();

                Log.d("Test", "Calling backup...");
                backupManager.dataChanged();
            } catch (Exception ex){

            }

        }
    };


    /**
     * Opens the note editor for the verse whose "note" marker was tapped. The marker's id is the
     * row index, so the verse number is the id plus one.
     */
    private View.OnClickListener noteClickListener = new View.OnClickListener()  {

        @Override
        public void onClick(View view) {

            Log.v("NOTAS -->", String.valueOf(view.getId()));


            // The same key as the markers built by the loading tasks:
            // "anotacoes_<bookIndex>_<chapter>_<verse>".
            String noteText =  prefs.getString("anotacoes_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + (view.getId()+1), "");

            LayoutInflater li = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v =li.inflate(R.layout.custom_dialog,(ViewGroup) getActivity().findViewById(R.id.layout_root));

            Button cancel = (Button) v.findViewById(R.id.btncancel);
            ImageView save = (ImageView) v.findViewById(R.id.btnsave);
            save.setColorFilter(ResourceHelper.getThemeColor(getContext(), com.facebook.R.attr.colorAccent));
            ImageView delete = (ImageView) v.findViewById(R.id.btndelete);
            delete.setColorFilter(ResourceHelper.getThemeColor(getContext(), com.facebook.R.attr.colorAccent));
            ImageView copy = (ImageView) v.findViewById(R.id.btncopy);
            copy.setColorFilter(ResourceHelper.getThemeColor(getContext(), com.facebook.R.attr.colorAccent));
            ImageView share = (ImageView) v.findViewById(R.id.btnshare);
            share.setColorFilter(ResourceHelper.getThemeColor(getContext(), com.facebook.R.attr.colorAccent));
            txtanotacoes = (EditText) v.findViewById(R.id.txtanotacoes);

            txtanotacoes.setText(noteText);


            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setView(v);
            dialog = alert.create();


            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            // Kept in a field that the save and delete handlers read when clicked. The loading
            // tasks also write this field, but only while building rows, before any marker can be
            // tapped.
            selectedVerseKey=String.valueOf(view.getId()+1);

            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    prefsEditor.putString("anotacoes_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + selectedVerseKey, txtanotacoes.getText().toString());
                    prefsEditor.commit();
                    backupManager.dataChanged();

                    dialog.cancel();
                    // The fragment is replaced after saving so the note markers are rebuilt from
                    // preferences.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(containerView.getId(), new MainSplitFragment(), fragmentTag)
                            .addToBackStack((String) null)
                            .commit();
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefsEditor.remove("anotacoes_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + selectedVerseKey);
                    prefsEditor.commit();
                    backupManager.dataChanged();

                    dialog.cancel();
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(containerView.getId(), new MainSplitFragment(), fragmentTag)
                            .addToBackStack((String) null)
                            .commit();
                }
            });

            copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(txtanotacoes.getText().toString());

                    Snackbar.make(getView(), getString(R.string.copiarm), Snackbar.LENGTH_LONG).show();
                    dialog.cancel();

                }
            });

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_TEXT, txtanotacoes.getText().toString());
                    try {
                        startActivity(Intent.createChooser(i, getString(R.string.share)));
                    }catch (Exception ex){

                    }
                    dialog.cancel();

                }
            });


            dialog.show();

        }
    };

    /**
     * Builds a TextView that is never attached, gives it the same side padding, bottom spacing,
     * typeface and size as a verse row, and measures it with at most deviceWidth pixels of width
     * and no height limit. The measured height is the height the text would need in a column of
     * that width.
     */
    public int measureTextHeight(Context context, CharSequence text, float textSize, int deviceWidth, Typeface typeface) {
        TextView tTV = new TextView(context);
        int dp = (int)  (12 * getResources().getDisplayMetrics().density + 0.5f);
        tTV.setPadding(dp,0,dp,lineSpacing);
        tTV.setTypeface(typeface);
        tTV.setText(text, TextView.BufferType.SPANNABLE);

        tTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tTV.measure(View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int textHeight = tTV.getMeasuredHeight();

        return textHeight;
    }

    /**
     * Starts a note for the selected verses. The dialog text starts with the reference, and the
     * note is stored under the last selected verse.
     */
    private void openNoteDialog(){

        String selectedVerses= "";
        selectedVerseNumber = "";

        // Verse numbers are joined with no separator, so selecting verses 3 and 4 gives "<book>
        // <chapter>: 34". selectedVerseNumber ends up as the number text of the last selected row.
        for (int i = 0; i < verseCount; i++) {
            if(this.selectedVerses[i] == 1){

                int vnumber= i+1;
                selectedVerses = selectedVerses + vnumber;

                selectedVerseNumber =  verseViews[i].getText().toString().split("\\.")[0];

            }

        }

        String noteText = bookNames[ResourceHelper.getBookIndex(bookCode)] + " " + chapter + ": " + selectedVerses;

        LayoutInflater li = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v =li.inflate(R.layout.custom_dialog,(ViewGroup) getActivity().findViewById(R.id.layout_root));

        Button cancel = (Button) v.findViewById(R.id.btncancel);
        ImageView save = (ImageView) v.findViewById(R.id.btnsave);
        save.setColorFilter(ResourceHelper.getThemeColor(getContext(), com.facebook.R.attr.colorAccent));
        ImageView delete = (ImageView) v.findViewById(R.id.btndelete);
        delete.setColorFilter(ResourceHelper.getThemeColor(getContext(), com.facebook.R.attr.colorAccent));
        ImageView copy = (ImageView) v.findViewById(R.id.btncopy);
        copy.setColorFilter(ResourceHelper.getThemeColor(getContext(), com.facebook.R.attr.colorAccent));
        ImageView share = (ImageView) v.findViewById(R.id.btnshare);
        share.setColorFilter(ResourceHelper.getThemeColor(getContext(), com.facebook.R.attr.colorAccent));
        txtanotacoes = (EditText) v.findViewById(R.id.txtanotacoes);

        txtanotacoes.setText(noteText);


        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setView(v);
        dialog = alert.create();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Stores the note under the last selected verse and moves "ver" there. With no
                // verse selected, Integer.valueOf("") throws, the exception is printed, and the
                // commit still runs.
                try {
                    prefsEditor.putString("anotacoes_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + selectedVerseNumber, txtanotacoes.getText().toString());
                    prefsEditor.putInt("ver", Integer.valueOf(selectedVerseNumber));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                prefsEditor.commit();
                backupManager.dataChanged();

                dialog.cancel();
                // Restarts the main activity so the new note marker is shown.
                Intent intent = new Intent(getActivity(),
                        YourAppMainActivity.class);
                startActivity(intent);

            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    prefsEditor.remove("anotacoes_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + selectedVerseNumber);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                prefsEditor.commit();
                backupManager.dataChanged();

                dialog.cancel();
                Intent intent = new Intent(getActivity(),
                        YourAppMainActivity.class);
                startActivity(intent);

            }
        });

        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(txtanotacoes.getText().toString());

                Snackbar.make(getView(), getString(R.string.copiarm), Snackbar.LENGTH_LONG).show();
                dialog.cancel();

            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, txtanotacoes.getText().toString());
                try {
                    startActivity(Intent.createChooser(i, getString(R.string.share)));
                }catch (Exception ex){

                }
                dialog.cancel();

            }
        });


        dialog.show();

        // The selection is cleared right after the dialog opens; the dialog already holds the text
        // and selectedVerseNumber.
        Animation animation2 = AnimationUtils.loadAnimation(
                getContext(), R.anim.anim_slide_out_left);
        colorScrollView.startAnimation(animation2);
        colorScrollView.setVisibility(View.INVISIBLE);

        clearSelection();


    }

    /**
     * Collects the selected rows' text into a share text, with and without the app name, and opens
     * the share chooser.
     */
    private void shareVerses(){

        String selectedVerses= "";
        firstSelectedVerse = 0;
        String selectedVersesNumbers="";
        boolean first = false;
        for (int i = 0; i < verseCount; i++) {
            if(this.selectedVerses[i] == 1){

                int vnumber= i+1;
                selectedVerses = selectedVerses + "" +" "+ verseViews[i].getText().toString();

                // The test runs after the verse text has been appended, so the string is never
                // empty and every number takes the second branch. Verses 3 and 5 give ";3;5".
                if (selectedVerses.contentEquals("")) {
                    selectedVersesNumbers = ""+vnumber;
                }else
                {
                    selectedVersesNumbers = selectedVersesNumbers + ";" +vnumber;
                }

                // The lookaround deletes what lies between braces, then "{}" and double spaces are
                // removed. Example: "a {x} b" becomes "a {} b", then "a  b", then "a b". The whole
                // accumulated string is processed each time.
                if (versionCode.contentEquals("niv") && verseBraceCounts[i]>0){
                    // Strips the content between braces
                    selectedVerses = selectedVerses.replaceAll("(?<=\\{).*?(?=\\})","").replaceAll("\\{\\}","").replaceAll("  "," ");

                }

                if(first == false){
                    firstSelectedVerse = i;
                    first=true;
                }
            }

        }



        String appName= getString(R.string.app_name);

        // The kja version shares under a fixed app name instead of the resource string.
        if (versionCode.contentEquals("kja")){
            appName = "B\u00edblia KJA Offline";
        }

        String sharetext= bookNames[ResourceHelper.getBookIndex(bookCode)] + " " + chapter + ":"+ selectedVerses;

        String sharetext2= bookNames[ResourceHelper.getBookIndex(bookCode)] + " " + chapter + ":"+ selectedVerses+ " - " + appName;


        Animation animation2 = AnimationUtils.loadAnimation(
                getContext(), R.anim.anim_slide_out_left);
        colorScrollView.startAnimation(animation2);
        colorScrollView.setVisibility(View.INVISIBLE);
        getActivity().invalidateOptionsMenu();
        showShareDialog(sharetext2,bookCode,chapter,firstSelectedVerse,selectedVersesNumbers, sharetext);

    }

    /**
     * lverseIndex is zero-based, so one is added to give the verse number used in links and
     * extras.
     */
    public void showShareDialog(final String sharetext2, final String lbookCode, final int lchapter, final int lverseIndex, final String selectedVersesNumbers, final String sharetext) {

        String cap;
        String ver;

        cap = String.valueOf(lchapter);
        ver = String.valueOf(lverseIndex + 1);

        final String finalCap = cap;
        final String finalVer = ver;

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");

        PackageManager pm = getActivity().getPackageManager();
        List<ResolveInfo> shareApps = pm.queryIntentActivities(i, 0);

        Collections.reverse(shareApps);

        String[] names = new String[]{
                "Facebook",
                "WhatsApp",
                getString(R.string.shareimagetext),
                getString(R.string.shareimageapps),
        };
        Integer[] imageResId = new Integer[]{
                R.drawable.facebook48,
                R.drawable.whatsapp48,
                R.drawable.photos,
                R.drawable.more,
        };

        ShareOptionsAdapter adapter = new ShareOptionsAdapter(getActivity(), names, imageResId);

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.share))
                .setAdapter(adapter, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The four rows of the adapter: 0 is a Facebook link share, 1 is a
                        // messaging app fixed by package name with a link appended, 2 is the image
                        // share activity, and 3 is the system chooser with plain text.
                        if (which == 0) {
                            Log.i("Facebook", "Entrei no log do Facebook");
                            if (ShareDialog.canShow(ShareLinkContent.class)) {
                                Log.i("Facebook", "Entrei no log do Facebook 2");
                                new ShareLinkTask().execute(sharetext2);
                            }
                        }
                        if (which == 1) {

                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, sharetext + "\n http://app-host.example/app/" + versionCode + "/" + lbookCode + "/" + finalCap + "/" + finalVer);
                            sendIntent.setType("text/plain");
                            sendIntent.setPackage("com.whatsapp");
                            try {
                                startActivity(sendIntent);
                            }catch (Exception ex){

                            }
                        }
                        if (which == 2) {

                            Intent intent = new Intent(getActivity(),
                                    ShareImageActivity.class);

                            intent.putExtra("livrod", lbookCode);
                            intent.putExtra("capd", finalCap);
                            intent.putExtra("verd", finalVer);
                            // selectedVersesNumbers is passed in the ";3;5" form that shareVerses
                            // builds.
                            intent.putExtra("sver", selectedVersesNumbers);
                            startActivity(intent);


                        }
                        if (which == 3) {

                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.setType("text/plain");
                            i.putExtra(Intent.EXTRA_TEXT, sharetext2);
                            try {
                                startActivity(Intent.createChooser(i, getString(R.string.share)));
                            }catch (Exception ex){

                            }

                        }

                        // The click, cancel and dismiss handlers all call clearSelection, so it
                        // can run more than once. After the first call its row loop finds no flags
                        // to reset.
                        clearSelection();
                    }
                })
                .show();

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                clearSelection();
            }
        });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                clearSelection();
            }
        });


    }

    /**
     * Shows a blocking progress dialog, builds the Facebook link content off the main thread (no
     * request is made there) and opens the share dialog on the main thread when done.
     */
    class ShareLinkTask extends AsyncTask<String, Integer, String> {

        private ProgressDialog dialog;
        private ShareLinkContent content;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.dialog = new ProgressDialog(getActivity());
            this.dialog.setMessage(getString(R.string.share_dialog));
            this.dialog.setIndeterminate(false);
            this.dialog.setCancelable(false);
            this.dialog.show();
        }

        @Override
        protected String doInBackground(String... sUrl) {

            // Uses the fields as they are when the task runs, with the first selected row's index
            // plus one as the verse number.
            int verseIndex=firstSelectedVerse + 1;

            String url = "http://share-host.example/app/" + versionCode + "/" + bookCode + "/" + chapter + "/" + verseIndex;

            content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .setQuote(sUrl[0])
                    .build();

            return "Done!";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            this.dialog.dismiss();
            shareDialog.show(content);
        }
    }

    /**
     * Copies "<book> <chapter>: <verses> - <app name>" to the clipboard, then hides the bar and
     * clears the selection.
     */
    @SuppressLint("NewApi")
    private void copyVerses(){
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        String selectedVerses= "";

        for (int i = 0; i < verseCount; i++) {
            if(this.selectedVerses[i] == 1){

                selectedVerses = selectedVerses + " "+ verseViews[i].getText().toString();

                if (versionCode.contentEquals("niv") && verseBraceCounts[i]>0){
                    selectedVerses = selectedVerses.replaceAll("(?<=\\{).*?(?=\\})","").replaceAll("\\{\\}","").replaceAll("  "," ");
                }
            }

        }

        String appName= getString(R.string.app_name);

        clipboard.setText(bookNames[ResourceHelper.getBookIndex(bookCode)] + " " + chapter + ":"+ selectedVerses + " - " + appName);

        Snackbar.make(getView(), getString(R.string.copiarm), Snackbar.LENGTH_LONG).show();
        Animation animation2 = AnimationUtils.loadAnimation(
                getContext(), R.anim.anim_slide_out_left);
        colorScrollView.startAnimation(animation2);
        colorScrollView.setVisibility(View.INVISIBLE);

        clearSelection();

    }

    /**
     * Lets the user propose corrected text for a single selected verse and sends it to a web
     * service. With more than one selection, or none, it only shows a message.
     */
    private void reportCorrection(){
        verseNumberText = "";

        String selectedText = "";
        int trim=0;

        for (int i = 0; i < verseCount; i++) {
            if(this.selectedVerses[i] == 1){
                selectedText = selectedText+"-"+(i+1);
                String verseParts[] = verseViews[i].getText().toString().split("\\. ");

                // Cuts off the "N. " prefix by length, on the assumption that row i shows verse
                // i+1. Example: row 11 holds "12. Foo", and substring(4) leaves "Foo". The prefix
                // is three characters for rows 0 to 8, four for rows 9 to 98, and five after that.
                if (i < 9) {
                    selectedText =verseViews[i].getText().toString().substring(3);
                }
                else if (i < 99) {
                    selectedText = verseViews[i].getText().toString().substring(4);
                }
                else {
                    selectedText = verseViews[i].getText().toString().substring(5);
                }
                // verseParts[0] is the number before ". ", shown in the dialog and sent as the
                // verse.
                verseNumberText = verseParts[0];
                trim++;
            }

        }

        if (trim==1) {

            LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = li.inflate(R.layout.correcao_dialog, (ViewGroup) getActivity().findViewById(R.id.layout_root));

            TextView vnum = (TextView) v.findViewById(R.id.versiculo);
            Button cancel = (Button) v.findViewById(R.id.btncancel);
            Button save = (Button) v.findViewById(R.id.btnsave);

            txtanotacoes = (EditText) v.findViewById(R.id.txtanotacoes);
            txtanotacoes.setText(selectedText);

            vnum.setText(bookNames[ResourceHelper.getBookIndex(bookCode)] + ": " + chapter + "." + verseNumberText);

            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setView(v);
            dialog = alert.create();

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isNetworkAvailable()){

                        PackageInfo pInfo = null;
                        String vapp = "1";
                        try {
                            // vapp defaults to "1" when the package info cannot be read.
                            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                            vapp = pInfo.versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        try  {
                            HttpClient httpclient = new DefaultHttpClient();
                            // Only vapp and the user's text are URL-encoded; the version, book,
                            // chapter and verse are sent as they are. The one-argument encode uses
                            // the platform's default charset.
                            String param = "token=YOUR_API_TOKEN"
                                    +"&versao="
                                    +versionCode
                                    +"&vapp="
                                    + URLEncoder.encode(vapp)
                                    +"&livro="
                                    +bookCode
                                    +"&capitulo="
                                    +chapter
                                    +"&versiculo="
                                    +verseNumberText
                                    +"&text="
                                    +URLEncoder.encode(txtanotacoes.getText().toString());

                            String URL = "http://www.app-host.example/ws/insere_correcao.php?"+param;
                            // Only the part before '?' is logged, which keeps the query, including
                            // the user's text, out of the log.
                            Log.v("URL", URL.substring(0, URL.indexOf('?')));

                            new CorrectionSendTask().execute(URL);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The confirmation shows right away; the task's response is not checked.
                        Snackbar.make(getView(), getString(R.string.correcaosend), Snackbar.LENGTH_LONG).show();
                        dialog.dismiss();

                    }else{
                        Snackbar.make(getView(), getString(R.string.correcaocone), Snackbar.LENGTH_LONG).show();
                    }
                }
            });

            dialog.show();
        }else{

            Snackbar.make(getView(), getString(R.string.correcaomais), Snackbar.LENGTH_LONG).show();

        }

        Animation animation2 = AnimationUtils.loadAnimation(
                getContext(), R.anim.anim_slide_out_left);
        colorScrollView.startAnimation(animation2);
        colorScrollView.setVisibility(View.INVISIBLE);

        clearSelection();
    }

    /**
     * Saves a bookmark for each selected verse and offers an undo on the snackbar.
     */
    private void bookmarkVerses(){

        // Sized from the row count; it records which rows this call bookmarked so the undo removes
        // exactly those.
        final int[] bookmarked = new int[selectedVerses.length];

        for (int i = 0; i < verseCount; i++) {
            bookmarked[i] = 0;
            if(selectedVerses[i] == 1){
                String verseText = verseViews[i].getText().toString();
                String verseParts[] = verseText.split("\\.");
                String bookmarkText = bookNames[ResourceHelper.getBookIndex(bookCode)] + " " + chapter + ": " + verseText;
                // Key "bookmark_<bookIndex>_<chapter>_<verse number>". The value is the reference
                // followed by the full row text.
                prefsEditor.putString("bookmark_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + verseParts[0], bookmarkText);
                prefsEditor.commit();
                backupManager.dataChanged();
                bookmarked[i] = 1;
            }
        }

        Snackbar.make(rootView, getString(R.string.bookmarkm), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.v("Entrei no click Snack", "1");
                        // Removes the bookmarks that were just added
                        for (int i = 0; i < verseCount; i++) {
                            if (bookmarked[i] == 1) {
                                String verseParts[] = verseViews[i].getText().toString().split("\\.");
                                prefsEditor.remove("bookmark_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + verseParts[0]);
                                prefsEditor.commit();
                                backupManager.dataChanged();
                                bookmarked[i] = 0;
                            }
                        }
                    }
                })
                .show();

        Animation animation2 = AnimationUtils.loadAnimation(
                getContext(), R.anim.anim_slide_out_left);
        colorScrollView.startAnimation(animation2);
        colorScrollView.setVisibility(View.INVISIBLE);

        clearSelection();
    }

    /**
     * Sends one GET request in the background.
     */
    class CorrectionSendTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... sUrl) {
            return fetchUrl(sUrl);
        }

        @Override
        protected void onPostExecute(String result) {

            handleResult(result);

        }

        /**
         * Returns the response body as a string on HTTP 200. Any other status closes the body and
         * throws an IOException, which the catch below turns into a null result, as it does for
         * transport errors.
         */
        protected String fetchUrl(String... sUrl) {

            HttpClient httpclient = new DefaultHttpClient();
            String text1 = null;
            try {

                HttpResponse response = httpclient.execute(new HttpGet(sUrl[0]));
                StatusLine statusLine = response.getStatusLine();
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    text1 = out.toString();
                } else{
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }


            } catch (ClientProtocolException e) {

            } catch (IOException e) {

            }

            return text1;

        }

        /**
         * Calls AsyncTask's own onPostExecute, which does nothing, so the response is dropped.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
        }

    }

    /**
     * Plays the current chapter's audio: it checks the storage permission and the NIV purchase,
     * then plays the local file or downloads it first. run=false comes from a screen opened by the
     * end of the previous chapter.
     */
    private void playAudio(boolean run){

        String selectedVerses= "";

        // Collects the text of every row, not only the selected ones, and hands it to
        // downloadAudio.
        if (run) {
            try {
                for (int i = 0; i < verseCount; i++) {

                    selectedVerses = selectedVerses + " " + verseViews[i].getText().toString();

                }
            } catch (Exception ex) {

            }
        }

        // Check if the READ_EXTERNAL_STORAGE permission has been granted
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            // Permission is not granted

            requestStoragePermission();
        }else{
            // READ_EXTERNAL_STORAGE permission has been granted
            Log.i("Split", "STORAGE permission has already been granted. Displaying Storage preview.");
            Log.i("Split", versionCode+" "+bookCode+" "+nivPurchased);
            // NIV audio for any book other than the two listed codes needs the purchase. Remote
            // config then decides between the video popup and a dialog that opens the purchase
            // screen.
            if (versionCode.contentEquals("niv") && !bookCode.contentEquals("01O") && !bookCode.contentEquals("40N") && !nivPurchased ){
                Log.i("Split", "Vou ver se tem que comprar o audio antes de usar");
                FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                Log.d("RemoteConfig", String.valueOf(remoteConfig.getBoolean("campanhacrowd")));
                if (remoteConfig.getBoolean("campanhacrowd")){
                    Intent intent = new Intent(getActivity(),
                            PopUPYoutubeActivity.class);
                    startActivity(intent);
                }else {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.nivbuydialogtext))
                            .setTitle(getString(R.string.nivbuydialogtitle))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.nivbuydialogviewprice), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {

                                    getActivity().getSupportFragmentManager().beginTransaction()
                                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                                            .add(containerView.getId(), new NivLiveBuyFragment())
                                            .addToBackStack((String) null)
                                            .commit();

                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                }
                            })
                            .show();
                }

            }else{
                Log.i("Split", "Audio comprado");
                // Files live under <external files
                // dir>/<package>/<version>/mp3/<book>_<chapter>.mp3. startAudioPlayback and
                // AudioDownloadTask use the same path.
                File filesDir = getActivity().getExternalFilesDir(null);
                File audio_file = new File(filesDir, "/"+getActivity().getPackageName()+"/" + versionCode + "/mp3/" + bookCode + "_" + chapter + ".mp3");
                if (audio_file.exists()) {
                    startAudioPlayback();
                } else {
                    downloadAudio(versionCode, selectedVerses);
                }
            }
        }

        // Whichever branch ran, the selection is cleared and the bar is hidden.
        if (colorScrollView.getVisibility()==View.VISIBLE){
            Animation animation2 = AnimationUtils.loadAnimation(
                    getContext(), R.anim.anim_slide_out_left);
            colorScrollView.startAnimation(animation2);
            colorScrollView.setVisibility(View.INVISIBLE);


        }
        clearSelection();


    }

    /**
     * Request code 0, which onRequestPermissionsResult matches. When the user has refused before,
     * a snackbar explains the reason and asks again from its button.
     */
    private void requestStoragePermission() {
        Log.i("Split", "STORAGE permission has NOT been granted. Requesting permission.");

        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Provide additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Log.i("Split", "Displaying Storage permission rationale to provide additional context.");

            Snackbar.make(getView(), R.string.permission_storage_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.changelog_ok_button, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try{
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                            }catch (Exception ex){

                            }
                        }
                    })
                    .show();

        } else {

            // Storage permission has not been granted yet. Request it directly.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("Split", "Entrei no onRequestPermissionsResult. "+requestCode);
        if (requestCode == 0) {
            // Request for storage permission.
            Log.i("Split", "Received response for Storage permission request.");

            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Storage permission has been granted, audio can be played
                Log.i("Split", "Storage permission has now been granted. Showing preview.");
                Snackbar.make(getView(), R.string.permision_available_storage,
                        Snackbar.LENGTH_SHORT).show();
                playAudio(true);
            } else {
                Log.i("Split", "Storage permission was NOT granted.");
                Snackbar.make(getView(), R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT).show();

            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Starts the service on the local file and then waits for the player to start. When the file
     * is missing it shows an error dialog, which is also what happens after a failed download.
     */
    private void startAudioPlayback() {

        try{

            File filesDir = getActivity().getExternalFilesDir(null);
            File audio_file = new File(filesDir, "/" + getActivity().getPackageName() + "/" + versionCode + "/mp3/" + bookCode + "_" + chapter + ".mp3");

            if (audio_file.exists()) {

                Intent intent = new Intent(hostContext, AudioPlaybackService.class);
                intent.putExtra("audio_url", "/" + getActivity().getPackageName() + "/" + versionCode + "/mp3/" + bookCode + "_" + chapter + ".mp3");
                intent.putExtra("title_url", bookNames[ResourceHelper.getBookIndex(bookCode)] + " - " + chapter);
                // The book code and chapter go to the service under the literal extra keys written
                // here.
                intent.putExtra("01O", bookCode);
                intent.putExtra("1", chapter);
                intent.putExtra("speed", playbackSpeed);
                intent.setAction(AudioPlaybackService.ACTION_PLAY);
                getActivity().startService(intent);

                // The verse timings are stored in the album tag of the audio file
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                Uri uri = Uri.fromFile(audio_file);
                mmr.setDataSource(getActivity(), uri);
                // The tag holds comma-separated times in seconds, one per verse, each marking
                // where that verse ends. It is null when the file has no album tag, and
                // showAudioPlayer then uses the "naotem" sentinel.
                String timeString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                waitForAudioPlayer(timeString);
            }else{
                Log.v("","Entrei no else");

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(hostContext);
                dialogBuilder.setMessage(getString(R.string.audio_error)).setCancelable(true).setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = dialogBuilder.create();
                alert.show();


            }
        }catch(Exception ex){

        }

    }

    /**
     * Slides in the player, hides the chapter buttons, and wires the close, seek, play/pause and
     * verse-skip controls to the service and to the parsed verse times.
     */
    private void showAudioPlayer(final String mediaTimes) {

        try {

            Animation animation1 = AnimationUtils.loadAnimation(
                    getContext(), R.anim.anim_slide_in_left);

            ViewGroup player = (ViewGroup) getActivity().findViewById(R.id.playeraudio);

            player.startAnimation(animation1);
            player.setVisibility(View.VISIBLE);

            if (nextChapterFab.getVisibility() == View.VISIBLE) {
                nextChapterFab.setVisibility(View.INVISIBLE);
            }
            if (previousChapterFab.getVisibility() == View.VISIBLE) {
                previousChapterFab.setVisibility(View.INVISIBLE);
            }

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (closeSplitFab.getVisibility() == View.VISIBLE) {
                    closeSplitFab.setVisibility(View.INVISIBLE);
                }
            }

            closeAudioButton= (ImageButton)getActivity().findViewById(R.id.buttonAFechar);
            closeAudioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing stops the service's playback, hides the player and clears the
                    // highlight, then shows the chapter buttons again.
                    audioService.stop();

                    try {
                        Animation animation2 = AnimationUtils.loadAnimation(
                                getContext(), R.anim.anim_slide_out_right);

                        ViewGroup player = (ViewGroup) getActivity().findViewById(R.id.playeraudio);
                        player.startAnimation(animation2);
                        player.setVisibility(View.INVISIBLE);

                        clearSelection();
                        nextChapterFab.setVisibility(View.VISIBLE);
                        previousChapterFab.setVisibility(View.VISIBLE);
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            closeSplitFab.setVisibility(View.VISIBLE);
                        }
                    }catch (Exception ex){

                    }
                }
            });

            audioSeekBar = (SeekBar) getActivity().findViewById(R.id.SeekBarAudio);
            // The seek bar works in milliseconds, the same unit as the service's duration and
            // position.
            audioSeekBar.setMax(audioService.getDuration());
            audioSeekBar.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Any touch seeks to the bar's current progress, but only while audio is
                    // playing.
                    seekAudioTo(v);
                    return false;
                }
            });
            // Example: the tag "4.2,9.8,15.1" becomes three entries, the ends of verses 1, 2 and
            // 3.
            if (mediaTimes!=null) {
                audioTimes = mediaTimes.split(",");
            }else{
                audioTimes = new String[1];
                audioTimes[0]="naotem";
            }

            try {

                // Starts the polling loop; each pass schedules the next one while audio plays.
                updateAudioProgress(audioTimes);
            }
            catch (IllegalStateException e)
            {

            }

            playStopButton = (ImageButton) getActivity().findViewById(R.id.ButtonPlayStop);
            playStopButton.setImageResource(R.drawable.ic_pause_black_24dp);
            playStopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleAudioPlayback(audioTimes);
                }
            });

            audioBackButton = (ImageButton) getActivity().findViewById(R.id.ButtonBackV);
            audioBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seekToPreviousVerse(audioTimes);
                }
            });
            audioForwardButton = (ImageButton)  getActivity().findViewById(R.id.ButtonForwardV);
            audioForwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seekToNextVerse(audioTimes);
                }
            });
        }catch (NullPointerException ex ){
            Log.v("score error" , ex.toString());
        }

    }

    /**
     * Polls once a second until the service reports playing, then shows the player. Starting from
     * 0, the check passes for every count up to 10, after which the player is shown even if
     * nothing is playing. retryCount goes back to 0, so the next playback starts a fresh count.
     */
    public void waitForAudioPlayer(final String mTimer) {
        Log.v("Media", "Inicei o Progresas: " +audioService.isPlaying());

        // Retries every second, up to ten times, until the player has started
        if(!audioService.isPlaying() && retryCount<=10)
        {
            final Runnable waitForSettle = new Runnable()
            {
                public void run()
                {
                    waitForAudioPlayer(mTimer);
                }
            };
            retryCount=retryCount+1;
            playbackHandler.postDelayed(waitForSettle, 1000);
        }
        else
        {
            retryCount=0;
            showAudioPlayer(mTimer);
        }

    }

    /**
     * Each pass moves the seek bar, highlights the verse being read and schedules itself again
     * after 500 ms. When playback stops, it pauses and clears. Near the end of the file it moves
     * on to the next chapter.
     */
    public void updateAudioProgress(final String[] mediaTimes) {

        try {
            int itime = audioService.getCurrentPosition();
            audioSeekBar.setProgress(itime);

            double progressTime = (double) itime * 0.001;
            Log.v("Media", "Inicei o Progresas: " +audioService.isPlaying());
            Log.v("Media", "Inicei o Progresas: " +progressTime);
            Log.v("Media", "Inicei o Progresas: " +(((double) audioService.getDuration() * 0.001) - 0.300));

            // Stops 0.3 s before the reported end, since position updates come only every half
            // second. Example: a 120000 ms file counts as finished from 119.7 s.
            if (progressTime < (((double) audioService.getDuration() * 0.001) - 0.300)) {

                if (audioService.isPlaying()) {
                    final Runnable updatePosition = new Runnable() {
                        public void run() {
                            updateAudioProgress(mediaTimes);
                        }
                    };

                    // Both this literal and the sentinel set in showAudioPlayer are the same
                    // interned string, so the reference comparison recognises the sentinel.
                    if (mediaTimes.length >= 1 && mediaTimes[0] != "naotem") {
                        highlightVerseAtTime(mediaTimes, itime);
                    }
                    // Calls the Runnable every 500 ms
                    playbackHandler.postDelayed(updatePosition, 500);
                } else {
                    audioService.pause();
                    clearSelection();
                }

            } else if (getActivity() != null) {
                // End of the chapter: moves on to the next one and keeps playing
                audioService.pause();
                audioService.stop();

                clearSelection();
                audioNavigating = 1;
                prefsEditor.putInt("ver", 1);

                if (lastBookChapterCount != null) {
                    if (chapter.intValue() == lastBookChapterCount.intValue()) {
                        if (bookIndex == 65) {
                            prefsEditor.putInt("cap", 1);
                            prefsEditor.putString("livro", "01O");
                            prefsEditor.commit();
                        } else {
                            prefsEditor.putString("livro", ResourceHelper.getBookCode(bookIndex + 1));
                            prefsEditor.putInt("cap", 1);
                            prefsEditor.commit();
                        }
                    } else {
                        prefsEditor.putInt("cap", chapter + 1);
                        prefsEditor.putString("livro", bookCode);
                        prefsEditor.commit();

                    }

                    backupManager.dataChanged();

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("audiodownload", true);
                    MainSplitFragment newFragment = new MainSplitFragment();
                    newFragment.setArguments(bundle);

                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.anim_slide_in_left, 0)
                            .replace(containerView.getId(), newFragment, fragmentTag)
                            .addToBackStack((String) null)
                            .commit();
                }
            }
        }catch (Exception ex ){

        }
    }

    /**
     * True when the view's hit rectangle, in the scroll content's coordinates, overlaps the area
     * currently scrolled into view.
     */
    private boolean isViewVisible(View v, ScrollView sView){
        Rect scrollBounds = new Rect();
        v.getHitRect(scrollBounds);
        Rect scrollRect = new Rect(sView.getScrollX(), sView.getScrollY(), sView.getScrollX() + sView.getWidth(), sView.getScrollY() + sView.getHeight());
        boolean visible = false;
        Log.v("Media", scrollBounds+" --- "+scrollRect);
        if (Rect.intersects(scrollRect, scrollBounds)) {
            visible = true;
        }
        return visible;
    }

    /**
     * Marks the verse being read. It is the first index p whose end time is later than the current
     * position. Example: times 5, 10, 15 at 7 s give p = 1, so the second row turns grey.
     */
    private void highlightVerseAtTime(final String[] mediaTimes, int itime) {

        try {
            double progressTime = (double) itime * 0.001;
            ScrollView bscrollText = (ScrollView) rootView.findViewById(R.id.scrollView1);
            for (int p = 0; p < mediaTimes.length; p++) {
                if (progressTime < Double.valueOf(mediaTimes[p])) {
                    Log.v("Media", "Vou highlight versiculo: " + p);
                    // While verse p+2 exists in the times and is not on screen, the column scrolls
                    // so that verse p is at the top.
                    if (p < mediaTimes.length - 2) {
                        if (this.isViewVisible(verseViews[(p+2)], bscrollText)) {
                            Log.v("Media", "Estou visivel");
                        } else {
                            bscrollText.smoothScrollTo(0, verseViews[p].getTop());
                        }
                    }
                    // Clears the previous highlight through clearSelection before setting this
                    // row, so only one row is marked at a time.
                    clearSelection();
                    selectedVerses[p] = 1;

                    verseViews[p].setBackgroundColor(Color.LTGRAY);

                    p = mediaTimes.length;
                }

            }
        }
        catch (Exception ex)
        {

        }

    }

    /**
     * Switches between pause and play and swaps the button icon. Resuming restarts the polling
     * loop, which stopped when it saw playback paused.
     */
    private void toggleAudioPlayback( String[] mediaTimes) {
        int t = audioService.getCurrentPosition();


        if (audioService.isPlaying())
        {
            Log.v(" ENTREI "," 2");
            playStopButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            audioService.pause();
        }
        else
        {

            Log.v(" ENTREI "," 1");
            playStopButton.setImageResource(R.drawable.ic_pause_black_24dp);
            try {

                audioService.play();
                updateAudioProgress(mediaTimes);

            }catch(IllegalStateException e){
                audioService.pause();
            }
        }
    }

    /**
     * Finds the current verse i, the first whose end time is later than now. Verse 0 stays where
     * it is, and verse 1 goes back to 0. Otherwise it seeks to times[i-2], the start of the
     * previous verse. Example: times 5, 10, 15 at 12 s give i = 2 and a seek to 5 s.
     */
    private void seekToPreviousVerse(final String[] mediaTimes) {
        double progressTime = (double) audioService.getCurrentPosition() * 0.001;

        try {
            for (int i = 0; i < mediaTimes.length; i++) {
                if (progressTime < Double.valueOf(mediaTimes[i])) {
                    if (i >= 1) {
                        if (i == 1) {
                            audioService.seekTo(0);
                            return;
                        } else {
                            i = i - 2;
                            Double item = Double.parseDouble(mediaTimes[i]) * 1000;

                            audioService.seekTo(item.intValue());
                            return;
                        }
                    } else {
                        return;
                    }
                }
            }
        }catch (Exception ex ){

        }

    }

    /**
     * Seeks to the current verse's end time, which is where the next verse starts. Example: times
     * 5, 10, 15 at 7 s seek to 10 s. During the last verse, and with the sentinel, nothing
     * happens.
     */
    private void seekToNextVerse(final String[] mediaTimes) {
        double progressTime = (double) audioService.getCurrentPosition() * 0.001;

        try {
            for (int i = 0; i < mediaTimes.length; i++) {
                if (!mediaTimes[i].contentEquals("naotem") && progressTime < Double.valueOf(mediaTimes[i])) {
                    if (i < mediaTimes.length - 1) {
                        Double item = Double.parseDouble(mediaTimes[i]) * 1000;
                        audioService.seekTo(item.intValue());
                    }
                    return;

                }

            }
        }catch (Exception ex ){

        }
    }

    /**
     * Seeking is ignored while paused, because only playing audio takes the bar's position.
     */
    private void seekAudioTo(View v) {
        if (audioService.isPlaying())
        {
            SeekBar audioseekBar = (SeekBar)v;
            audioService.seekTo(audioseekBar.getProgress());
        }
    }

    /**
     * Downloads the current chapter's mp3 when a network is up, and otherwise explains that a
     * download is needed. The remote-config host replaces the default base on each call.
     */
    private void downloadAudio(final String ver, final String text ){
        if (isNetworkAvailable()){
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

            if (!remoteConfig.getString("hostaudio").isEmpty()) {
                audioBaseUrl = remoteConfig.getString("hostaudio");
            }

            String param = versionCode +"/16/"+bookCode+"_"+chapter+".mp3";

            String URL = audioBaseUrl+param;


            new AudioDownloadTask().execute(URL);
        }else{
            // Not cancelable, so the Close button is the only way out.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(hostContext);
            dialogBuilder.setMessage(getString(R.string.isdownload)).setCancelable(false).setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = dialogBuilder.create();
            alert.show();
        }
    }

    /**
     * Async Task to download file from URL
     * */
    class AudioDownloadTask extends AsyncTask<String, String, String> {

        /**
         * pDialog shows the percentage. tooSmall records that the server reported fewer than 1000
         * bytes, in which case no file is written.
         */
        private ProgressDialog pDialog;
        private boolean tooSmall  = false;
        private int downloadProgress = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(getActivity());
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setCancelable(true);
            // Keeps the screen on while the progress dialog is open.
            pDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            pDialog.setMessage(getString(R.string.download));
            downloadProgress = 0;

            if (pDialog != null) {
                pDialog.show();
            }

            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });

        }

        @Override
        protected String doInBackground(String... param) {

            InputStream input = null;
            OutputStream output = null;
            File audioFile = null;
            try {
                URL url = new URL(param[0]);

                URLConnection connection = url.openConnection();
                connection.connect();
                // getting file length
                int lenghtOfFile = connection.getContentLength();

                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);
                // Anything under 1000 bytes by the reported length is not saved, and that includes
                // an unknown length of -1. onPostExecute still calls startAudioPlayback, which
                // then shows the missing-file dialog.
                if (lenghtOfFile >= 1000) {
                    Log.v("ANDRO_ASYNC", "Entrei no if "+lenghtOfFile);
                    // input stream to read file - with 8k buffer
                    input = new BufferedInputStream(url.openStream());

                    // Creates the version's mp3 directory before writing the file into it.
                    File file = new File(getActivity().getExternalFilesDir(null).getPath()+"/"+getActivity().getPackageName()+"/" + versionCode + "/mp3");
                    file.mkdirs();
                    // Output stream to write file
                    audioFile = new File(getActivity().getExternalFilesDir(null).getPath()+"/"+getActivity().getPackageName()+"/" + versionCode + "/mp3/"+bookCode + "_" + chapter + ".mp3");
                    output = new FileOutputStream(audioFile);

                    byte data[] = new byte[1024];

                    long total = 0;
                    int count;

                    // The percentage is computed in long arithmetic. Example: 500000 bytes read of
                    // 1000000 publishes "50".
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));


                        // writing data to file
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();

                    // closing streams
                    output.close();
                    input.close();
                    return null;
                }
                tooSmall = true;
            } catch (Exception e) {
                // On any failure both streams are closed and the partial file is deleted, so
                // startAudioPlayback cannot pick up a half-written mp3.
                StreamHelper.close(output);
                StreamHelper.close(input);
                if (audioFile != null) audioFile.delete();
            }

            return null;
        }


        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            Log.d("ANDRO_ASYNC",progress[0]);
            try {
                pDialog.setProgress(Integer.parseInt(progress[0]));
            } catch (Exception ex) {

            }
        }


        @Override
        protected void onPostExecute(String unused) {
            try {
                pDialog.dismiss();
            } catch (Exception ex) {

            }

            // Called whatever the result; startAudioPlayback checks whether the file exists before
            // playing.
            startAudioPlayback();
        }

        @Override
        protected void onCancelled(String unused) {
            Log.d("ANDRO_ASYNC","Lenght of file Canceled: " + unused);

            try {
                pDialog.dismiss();
            } catch (Exception ex) {

            }
        }
    }

    /**
     * True while any network is connected or connecting. It says nothing about whether the host
     * can be reached.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        // Both database helpers are closed here rather than in the tasks, because the tasks'
        // cursors outlive doInBackground.
        if (primaryDb != null) {
            primaryDb.close();
        }
        if (secondaryDb != null) {
            secondaryDb.close();
        }
        // Removes every pending poll and retry, so no callback runs against this fragment after it
        // is destroyed.
        playbackHandler.removeCallbacksAndMessages(null);
        // Unbind audio service when fragment is destroyed
        if(serviceBound) {
            getActivity().unbindService(audioServiceConnection);
            serviceBound = false;
        }

        Log.v("Destroy", "Entrei e Destroy o app");
        super.onDestroy();
    }

    // Loads the second column of the split view
    class LoadSplitVersesTask extends AsyncTask<Void, Void, String> {

        // The second column's own counts and rows: the first column's, which the verse actions
        // and the chapter buttons use, stay as LoadVersesTask left them
        TextView[] noteViews, verseNumberViews, verseExtraViews;
        String[] plainVerseTexts, htmlVerseTexts;
        Integer[] verseBraceCounts;
        int[] selectedVerses;
        /**
         * These counts describe the second version only. nextChapter and previousChapter keep
         * using the outer fields filled by LoadVersesTask.
         */
        Integer verseCount, previousBookChapterCount, lastBookChapterCount;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {

            try {
                Log.v("Tempo", "onCreateView 1 Antes DB");
                // Opens the second version's database. Failing to create it becomes an Error,
                // which the catch (Exception) below does not catch.
                secondaryDb = new SecondDatabaseHelper(hostContext);
                try {
                    secondaryDb.ensureDatabase();
                } catch (IOException ioe) {
                    throw new Error("Unable to create database");
                }
                try {
                    secondaryDb.openDatabase();
                } catch (SQLException sqle) {
                    throw sqle;
                }


                // make the query
                try {
                    // Loads the current chapter's rows from the second database. "group by
                    // capitulo" returns one row per chapter, so the count of that cursor is the
                    // chapter count: a 50-chapter book gives 50.
                    SQLiteDatabase checkDB = secondaryDb.getWritableDatabase();
                    verseCursorAlt = checkDB.query("bible",
                            new String[]{"livro", "capitulo", "versiculo", "texto"}, "livro = ? and capitulo = ?",
                            new String[]{String.valueOf(bookCode), String.valueOf(chapter)}, null, null,  null);

                    // make the query
                    Cursor tempCursor = checkDB.query("bible",
                            new String[]{"livro", "capitulo", "versiculo", "texto"}, "livro = ? group by " + "capitulo",
                            new String[]{String.valueOf(ResourceHelper.getBookCode(bookIndex-1))}, null, null,  null);
                    previousBookChapterCount = tempCursor.getCount();

                    // make the query
                    Cursor vCursor = checkDB.query("bible",
                            new String[]{"livro", "capitulo", "versiculo", "texto"}, "livro = ? group by " + "capitulo",
                            new String[]{String.valueOf(bookCode)}, null, null,  null);

                    lastBookChapterCount = vCursor.getCount();

                    tempCursor.close();
                    vCursor.close();

                } catch (Exception sqle) {

                }

                // Writes the outer verseIndex, clamped to this version's row count.
                if (verseIndex<1 || verseIndex>verseCursorAlt.getCount()){
                    verseIndex=1;
                }
                // verseViewsAlt is the outer field that the verse actions use. The other arrays
                // are this task's own.
                verseViewsAlt = new TextView[verseCursorAlt.getCount()];
                noteViews = new TextView[verseCursorAlt.getCount()];
                verseNumberViews = new TextView[verseCursorAlt.getCount()];
                verseExtraViews = new TextView[verseCursorAlt.getCount()];
                plainVerseTexts = new String[verseCursorAlt.getCount()];
                htmlVerseTexts = new String[verseCursorAlt.getCount()];
                verseBraceCounts = new Integer[verseCursorAlt.getCount()];
                selectedVerses = new int[verseCursorAlt.getCount()];

                // Versions whose key contains "sqlite" share the Almeida heading loader with the
                // listed Portuguese versions.
                if (versionCode.contentEquals("portuguese")|| versionCode.contentEquals("kja")|| versionCode.contentEquals("ptrecebida")|| versionCode.contentEquals("ptantiga") || versionCode.contains("sqlite")){
                    verseList= AlmeidaVerseLoader.getHeadings(hostContext, bookCode + "@" + chapter + "@");

                }

                if (versionCode.contentEquals("niv")){
                    verseList= DefaultVerseLoader.getHeadings(hostContext, bookCode+"@"+chapter+"@");

                }

                if (versionCode.contentEquals("nvipt")){
                    Log.v("Split", "ZAPA: "+versionCode);
                    verseList= NvIptVerseReader.getHeadings(hostContext, bookCode + "@" + chapter + "@");

                }

                if (versionCode.contentEquals("nvies")){
                    Log.v("Split", "ZAPA: "+versionCode);
                    verseList= NvIesVerseReader.getHeadings(hostContext, bookCode + "@" + chapter + "@");

                }
            }catch (Exception ex){

            }

            return "Done!";
        }

        @Override
        protected void onPostExecute(String ok) {
            super.onPostExecute(ok);

            try {
                int dp = (int) (12 * getResources().getDisplayMetrics().density + 0.5f);
                verseCount = verseCursorAlt.getCount();

                if (versionCode.contentEquals("niv")){

                    for (int i = 0; i < verseCursorAlt.getCount(); i++) {
                        // Get the starting position of the Cursor
                        verseCursorAlt.moveToPosition(i);
                        // Counts the <n> markers: split with limit -1 keeps trailing empty parts,
                        // so "a<n>x</n>b<n>y</n>" gives 3 parts and a count of 2.
                        String[] words = verseCursorAlt.getString(3).split("<n>", -1);
                        int nmatches = words.length - 1;
                        verseBraceCounts[i] =nmatches;

                    }
                }

                // An empty chapter gets a single message row. The message is chosen by whether the
                // book index is 38 or lower.
                if (verseCursorAlt.getCount() == 0) {
                    verseViewsAlt = new TextView[1];
                    verseViewsAlt[0] = new TextView(hostContext);
                    String emptyText = ResourceHelper.getBookIndex(bookCode) <= 38
                            ? getString(R.string.biblent)
                            : getString(R.string.biblevt);

                    verseViewsAlt[0].setText(Html.fromHtml(emptyText));
                    verseViewsAlt[0].setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    verseViewsAlt[0].setTextSize(fontSize);
                    verseViewsAlt[0].setTypeface(typefaces[fontType]);
                    if (darkMode == 1) {
                        verseViewsAlt[0].setTextColor(Color.WHITE);
                    } else {
                        verseViewsAlt[0].setTextColor(Color.BLACK);
                    }
                    verseViewsAlt[0].isFocusable();
                    if (verseCursorAlt.getCount()-1 == 0){
                        verseViewsAlt[0].setPadding(dp, 0, dp, lineSpacing);
                    }else {
                        verseViewsAlt[0].setPadding(dp, 0, dp, lineSpacing);
                    }
                    verseViewsAlt[0].setId(0);

                    verseContainerAlt.addView(verseViewsAlt[0]);
                }

                for (int i = 0; i < verseCursorAlt.getCount(); i++) {
                    // Get the starting position of the Cursor
                    verseCursorAlt.moveToPosition(i);

                    verseViewsAlt[i] = new TextView(hostContext);
                    if (versionCode.contentEquals("niv")) {
                        if (verseBraceCounts[i]>0){
                            Log.v("BANCO: 1","" + verseBraceCounts[i]);
                            // The lookaround empties each <n>…</n>: "<n>x</n>" becomes
                            // "<n><b>{}</b></n>". The plain form turns the tags into braces,
                            // giving "<b>{ x }</b>". Both prefix the bold verse number, and every
                            // row first maps U+FFFD to "à" and drops "{~}".
                            verseViewsAlt[i].setText(Html.fromHtml("<b>" + verseCursorAlt.getString(2) + ".</b> " + verseCursorAlt.getString(3).replace("\ufffd","à").replace("{~}","").replaceAll("(?<=<n>).*?(?=</n>)","<b>{}</b>")));
                            plainVerseTexts[i] = "<b>" + verseCursorAlt.getString(2) + ".</b> " + verseCursorAlt.getString(3).replace("\ufffd","à").replace("{~}","").replaceAll("<n>","<b>{ ").replaceAll("</n>"," }</b>");
                            htmlVerseTexts[i] = "<b>" + verseCursorAlt.getString(2)+ ".</b> " + verseCursorAlt.getString(3).replace("\ufffd","à").replace("{~}","").replaceAll("(?<=<n>).*?(?=</n>)","<b>{}</b>");
                        }else{
                            verseViewsAlt[i].setText(Html.fromHtml("<b>" + verseCursorAlt.getString(2) + ".</b> " + verseCursorAlt.getString(3).replace("\ufffd","à").replace("{~}","").replaceAll("(?<=<n>).*?(?=</n>)","")));

                        }
                    }else{
                        verseViewsAlt[i].setText(Html.fromHtml("<b>" + verseCursorAlt.getString(2) + ".</b> " + verseCursorAlt.getString(3).replace("\ufffd","à").replace("{~}","").replaceAll("(?<=<n>).*?(?=</n>)","")));

                    }
                    verseViewsAlt[i].setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Lets the text direction follow the content, so right-to-left text is laid
                    // out right to left.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        verseViewsAlt[i].setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                    }
                    verseViewsAlt[i].setTextSize(fontSize);
                    verseViewsAlt[i].setTypeface(typefaces[fontType]);

                    if (darkMode == 1) {
                        verseViewsAlt[i].setTextColor(Color.WHITE);
                    } else {
                        verseViewsAlt[i].setTextColor(Color.BLACK);
                    }
                    verseViewsAlt[i].isFocusable();
                    verseViewsAlt[i].setOnClickListener(verseClickListener);
                    if (i == verseCursorAlt.getCount()-1){
                        verseViewsAlt[i].setPadding(dp, 0 , dp ,lineSpacing);
                    }else{
                        verseViewsAlt[i].setPadding(dp, 0, dp, lineSpacing);
                    }
                    verseViewsAlt[i].setId(i);

                    // Restores the saved highlight with the same "cores_" key that
                    // colorClickListener writes, keyed by the verse column.
                    verseColor = prefs.getString("cores_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + verseCursorAlt.getString(2), "");
                    if (verseColor.contentEquals("amarelo")){

                        verseViewsAlt[i].setBackgroundColor(yellowColor);
                        if (darkMode == 1) {
                            verseViewsAlt[i].setTextColor(Color.BLACK);
                        }
                    }
                    if (verseColor.contentEquals("azul")){
                        verseViewsAlt[i].setBackgroundColor(blueColor);

                    }
                    if (verseColor.contentEquals("verde")){
                        verseViewsAlt[i].setBackgroundColor(greenColor);

                    }
                    if (verseColor.contentEquals("vermelho")){
                        verseViewsAlt[i].setBackgroundColor(redColor);

                    }
                    if (verseColor.contentEquals("laranja")){
                        verseViewsAlt[i].setBackgroundColor(orangeColor);

                    }
                    if (verseColor.contentEquals("rosa")){
                        verseViewsAlt[i].setBackgroundColor(pinkColor);

                    }
                    if (verseColor.contentEquals("roxo")){
                        verseViewsAlt[i].setBackgroundColor(defaultColor);

                    }

                    verseContainerAlt.addView(verseViewsAlt[i]);

                    // A marker row is added under the verse when a note exists. The marker's id is
                    // the row index, which noteClickListener turns back into a verse number.
                    noteText =  prefs.getString("anotacoes_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + verseCursorAlt.getString(2), "");
                    selectedVerseKey= verseCursorAlt.getString(2);
                    if (noteText!="") {

                        noteViews[i] = new TextView(hostContext);
                        noteViews[i].setText(getString(R.string.anotacoes_texto));
                        noteViews[i].setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        noteViews[i].setTextSize(fontSize);
                        noteViews[i].setTextColor(ResourceHelper.getThemeColor(hostContext, com.facebook.R.attr.colorAccent));
                        noteViews[i].setOnClickListener(noteClickListener);
                        noteViews[i].setId(i);
                        noteViews[i].setPadding(dp, 0, dp, 0);
                        verseContainerAlt.addView(noteViews[i]);
                    }

                    if (i == verseCursorAlt.getCount()-1) {
                        ViewGroup.LayoutParams paramsz = verseViewsAlt[i].getLayoutParams();
                        // The last row gets 750 pixels added to its current height.
                        paramsz.height = verseViewsAlt[i].getHeight()+750;
                        verseViewsAlt[i].setLayoutParams(paramsz);
                    }

                    // Gives the verse in both columns the height of the taller one
                    if (i >= verseViews.length) continue;
                    int textHeight2 = measureTextHeight(getActivity(),verseViewsAlt[i].getText(),fontSize, screenWidth,typefaces[fontType]);
                    int textHeight = i+1;
                    Log.v("Split","" + textHeight+" - " +"Radi: "+verseViews[i].getHeight()+" - "+"Radi2: "+textHeight2);
                    if (textHeight2 >= verseViews[i].getHeight()) {

                        ViewGroup.LayoutParams paramsz = verseViews[i].getLayoutParams();
                        paramsz.height = textHeight2;
                        verseViews[i].setLayoutParams(paramsz);

                    } else {
                        ViewGroup.LayoutParams paramsz = verseViewsAlt[i].getLayoutParams();
                        paramsz.height = verseViews[i].getHeight();
                        verseViewsAlt[i].setLayoutParams(paramsz);
                    }

                }

                // Rows the second version lacks get a view that isn't shown, so that the verse actions,
                // which mark row t in both columns, still reach the first column's verse t
                if (verseViewsAlt.length < verseViews.length) {
                    // Arrays.copyOf keeps the existing views and leaves nulls in the new slots,
                    // and the loop fills them with empty views that are never attached.
                    TextView[] rows = Arrays.copyOf(verseViewsAlt, verseViews.length);
                    for (int i = verseViewsAlt.length; i < rows.length; i++) {
                        rows[i] = new TextView(hostContext);
                    }
                    verseViewsAlt = rows;
                }

                Log.v("Tempo", "onCreateView 1 FIM VERSE");

                if (chapter == null) {
                    chapter = 1;
                }

                // The cursor is closed only after every row has been read from it.
                verseCursorAlt.close();
            }catch (Exception ex){

            }
        }

    }

    // Loads the first column of the split view
    class LoadVersesTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The bar stays visible until this task starts the second column.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {

            try {
                Log.v("Tempo", "onCreateView 1 Antes DB");
                primaryDb = new BibleDatabaseHelper(hostContext);
                try {
                    primaryDb.ensureDatabase();
                } catch (IOException ioe) {
                    throw new Error("Unable to create database");
                }
                try {
                    primaryDb.openDatabase();
                } catch (SQLException sqle) {
                    throw sqle;
                }

                // Re-reads the version in the background, so the rows match the preference as it
                // is at load time.
                versionCode = prefs.getString("versaob", getString(R.string.versaob));
                Log.v("Split", "lingua: " + versionCode);
                // make the query
                try {
                    SQLiteDatabase checkDB = primaryDb.getWritableDatabase();

                    verseCursor = checkDB.query("bible",
                            new String[]{"livro", "capitulo", "versiculo", "texto"}, "livro = ? and capitulo = ?",
                            new String[]{String.valueOf(bookCode), String.valueOf(chapter)}, null, null, null);

                    // make the query
                    Cursor tempCursor = checkDB.query("bible",
                            new String[]{"livro", "capitulo", "versiculo", "texto"}, "livro = ? group by " + "capitulo",
                            new String[]{String.valueOf(ResourceHelper.getBookCode(bookIndex-1))}, null, null,  null);
                    previousBookChapterCount = tempCursor.getCount();

                    // make the query
                    Cursor vCursor = checkDB.query("bible",
                            new String[]{"livro", "capitulo", "versiculo", "texto"}, "livro = ? group by " + "capitulo",
                            new String[]{String.valueOf(bookCode)}, null, null,  null);

                    lastBookChapterCount = vCursor.getCount();

                    tempCursor.close();
                    vCursor.close();

                } catch (SQLException sqle) {
                    try {
                        primaryDb.reloadDatabase();
                    } catch (IOException ioe) {
                        throw new Error("Unable to create database");
                    }

                    throw sqle;
                }

                // A saved verse outside 1 to the row count becomes 1.
                if (verseIndex<1 || verseIndex>verseCursor.getCount()){
                    verseIndex=1;
                }
                // Every per-row array is sized to the row count. verseCount itself is only set in
                // onPostExecute, so the verse actions ignore taps until then.
                verseViews = new TextView[verseCursor.getCount()];
                noteViews = new TextView[verseCursor.getCount()];
                verseNumberViews = new TextView[verseCursor.getCount()];
                verseExtraViews = new TextView[verseCursor.getCount()];
                plainVerseTexts = new String[verseCursor.getCount()];
                htmlVerseTexts = new String[verseCursor.getCount()];
                verseBraceCounts = new Integer[verseCursor.getCount()];
                selectedVerses = new int[verseCursor.getCount()];

                if (versionCode.contentEquals("portuguese")|| versionCode.contentEquals("kja")|| versionCode.contentEquals("ptrecebida")|| versionCode.contentEquals("ptantiga") || versionCode.contains("sqlite")){
                    verseList= AlmeidaVerseLoader.getHeadings(hostContext, bookCode + "@" + chapter + "@");

                }

                if (versionCode.contentEquals("niv")){
                    verseList= DefaultVerseLoader.getHeadings(hostContext, bookCode+"@"+chapter+"@");

                }

                if (versionCode.contentEquals("nvipt")){
                    Log.v("Split", "ZAPA: "+versionCode);
                    verseList= NvIptVerseReader.getHeadings(hostContext, bookCode + "@" + chapter + "@");

                }

                if (versionCode.contentEquals("nvies")){
                    Log.v("Split", "ZAPA: "+versionCode);
                    verseList= NvIesVerseReader.getHeadings(hostContext, bookCode + "@" + chapter + "@");

                }
            }catch (Exception ex){

            }

            return "Done!";
        }

        @Override
        protected void onPostExecute(String ok) {
            super.onPostExecute(ok);

            try {
                // 12 dp converted to pixels with rounding. Example: density 2.0 gives (int)(24 +
                // 0.5) = 24. This is the side padding of every row.
                int dp = (int) (12 * getResources().getDisplayMetrics().density + 0.5f);
                verseCount = verseCursor.getCount();

                if (versionCode.contentEquals("niv")){

                    for (int i = 0; i < verseCursor.getCount(); i++) {
                        // Get the starting position of the Cursor
                        verseCursor.moveToPosition(i);
                        Log.v("BANCO: ",verseCursor.getString(3));
                        String[] words = verseCursor.getString(3).split("<n>", -1);
                        int nmatches = words.length - 1;
                        verseBraceCounts[i] =nmatches;

                    }
                }

                if (verseCursor.getCount() == 0) {
                    verseViews = new TextView[1];
                    verseViews[0] = new TextView(hostContext);
                    String emptyText = ResourceHelper.getBookIndex(bookCode) <= 38
                            ? getString(R.string.biblent)
                            : getString(R.string.biblevt);

                    verseViews[0].setText(Html.fromHtml(emptyText));
                    verseViews[0].setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    verseViews[0].setTextSize(fontSize);
                    verseViews[0].setTypeface(typefaces[fontType]);
                    if (darkMode == 1) {
                        verseViews[0].setTextColor(Color.WHITE);
                    } else {
                        verseViews[0].setTextColor(Color.BLACK);
                    }
                    verseViews[0].isFocusable();
                    if (verseCursor.getCount()-1 == 0){
                        verseViews[0].setPadding(dp, 0, dp, lineSpacing);
                    }else {
                        verseViews[0].setPadding(dp, 0, dp, lineSpacing);
                    }
                    verseViews[0].setId(0);

                    verseContainer.addView(verseViews[0]);
                }

                for (int i = 0; i < verseCursor.getCount(); i++) {
                    // Get the starting position of the Cursor
                    verseCursor.moveToPosition(i);

                    verseViews[i] = new TextView(hostContext);
                    if (versionCode.contentEquals("niv")) {
                        if (verseBraceCounts[i]>0){
                            Log.v("BANCO: 1","" + verseBraceCounts[i]);
                            verseViews[i].setText(Html.fromHtml("<b>" + verseCursor.getString(2) + ".</b> " + verseCursor.getString(3).replace("\ufffd","à").replace("{~}","").replaceAll("(?<=<n>).*?(?=</n>)","<b>{}</b>")));
                            plainVerseTexts[i] = "<b>" + verseCursor.getString(2) + ".</b> " + verseCursor.getString(3).replace("\ufffd","à").replace("{~}","").replaceAll("<n>","<b>{ ").replaceAll("</n>"," }</b>");
                            htmlVerseTexts[i] = "<b>" + verseCursor.getString(2)+ ".</b> " + verseCursor.getString(3).replace("\ufffd","à").replace("{~}","").replaceAll("(?<=<n>).*?(?=</n>)","<b>{}</b>");
                        }else{
                            verseViews[i].setText(Html.fromHtml("<b>" + verseCursor.getString(2) + ".</b> " + verseCursor.getString(3).replace("\ufffd","à").replace("{~}","").replaceAll("(?<=<n>).*?(?=</n>)","")));

                        }
                    }else{
                        verseViews[i].setText(Html.fromHtml("<b>" + verseCursor.getString(2) + ".</b> " + verseCursor.getString(3).replace("\ufffd","à").replace("{~}","").replaceAll("(?<=<n>).*?(?=</n>)","")));

                    }
                    verseViews[i].setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        verseViews[i].setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                    }
                    verseViews[i].setTextSize(fontSize);
                    verseViews[i].setTypeface(typefaces[fontType]);

                    if (darkMode == 1) {
                        verseViews[i].setTextColor(Color.WHITE);
                    } else {
                        verseViews[i].setTextColor(Color.BLACK);
                    }
                    verseViews[i].isFocusable();
                    verseViews[i].setOnClickListener(verseClickListener);
                    if (i == verseCursor.getCount()-1){
                        verseViews[i].setPadding(dp, 0 , dp ,lineSpacing);
                    }else{
                        verseViews[i].setPadding(dp, 0, dp, lineSpacing);
                    }
                    verseViews[i].setId(i);

                    verseColor = prefs.getString("cores_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + verseCursor.getString(2), "");
                    if (verseColor.contentEquals("amarelo")){

                        verseViews[i].setBackgroundColor(yellowColor);
                        if (darkMode == 1) {
                            verseViews[i].setTextColor(Color.BLACK);
                        }
                    }
                    if (verseColor.contentEquals("azul")){
                        verseViews[i].setBackgroundColor(blueColor);

                    }
                    if (verseColor.contentEquals("verde")){
                        verseViews[i].setBackgroundColor(greenColor);

                    }
                    if (verseColor.contentEquals("vermelho")){
                        verseViews[i].setBackgroundColor(redColor);

                    }
                    if (verseColor.contentEquals("laranja")){
                        verseViews[i].setBackgroundColor(orangeColor);

                    }
                    if (verseColor.contentEquals("rosa")){
                        verseViews[i].setBackgroundColor(pinkColor);

                    }
                    if (verseColor.contentEquals("roxo")){
                        verseViews[i].setBackgroundColor(defaultColor);

                    }

                    verseContainer.addView(verseViews[i]);

                    noteText =  prefs.getString("anotacoes_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + verseCursor.getString(2), "");
                    selectedVerseKey= verseCursor.getString(2);
                    if (noteText!="") {

                        noteViews[i] = new TextView(hostContext);
                        noteViews[i].setText(getString(R.string.anotacoes_texto));
                        noteViews[i].setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        noteViews[i].setTextSize(fontSize);
                        noteViews[i].setTextColor(ResourceHelper.getThemeColor(hostContext, com.facebook.R.attr.colorAccent));
                        noteViews[i].setOnClickListener(noteClickListener);
                        noteViews[i].setId(i);
                        noteViews[i].setPadding(dp, 0, dp, 0);
                        verseContainer.addView(noteViews[i]);
                    }

                    if (i == verseCursor.getCount()-1) {
                        ViewGroup.LayoutParams paramsz = verseViews[i].getLayoutParams();
                        paramsz.height = verseViews[i].getHeight()+750;
                        verseViews[i].setLayoutParams(paramsz);
                    }

                }

                Log.v("Tempo", "onCreateView 1 FIM VERSE");

                if (chapter == null) {
                    chapter = 1;
                }

                verseCursor.close();

                // Scrolls to the saved verse on the first layout pass after onResume. Unlike the
                // listener in onResume, it clears resumePending at the end of every pass, whether
                // or not it scrolled.
                verseContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Scrolls to the last read verse once the layout is done
                        if (resumePending == 1) {
                            Log.v("Entrei ------------>", "RESUME Tree");
                            verseIndex = prefs.getInt("ver", 1);
                            Log.v("Entrei ------------>", "RESUME " + verseIndex);
                            int verseCoords[] = new int[2];
                            int scrollCoords[] = new int[2];
                            if (verseIndex == null) {
                                verseIndex = 1;
                            }

                            if (verseViews.length < verseIndex) {
                                verseIndex = 1;
                            }
                            if (verseViews.length > 0 && verseViews[verseIndex - 1] != null) {

                                if (verseViews.length < verseIndex - 1) {
                                    verseIndex = verseViews.length;
                                }
                                Log.v("Entrei ------------>", "RESUME VER " + verseIndex);
                                verseViews[verseIndex - 1].getLocationOnScreen(verseCoords);
                                ScrollView scroller = (ScrollView) rootView.findViewById(R.id.scrollView1);
                                scroller.getLocationOnScreen(scrollCoords);

                                Log.d("Entrei ------------>", scrollCoords[1] + " " + verseCoords[1]);
                                if (verseCoords[1] > scrollCoords[1]) {

                                    if (verseIndex==1){
                                        scroller.scrollTo(0, 0);
                                    }else {
                                        scroller.scrollTo(0, verseCoords[1] - scrollCoords[1]);
                                    }

                                }
                            }
                        }
                        resumePending = 0;
                    }
                });

                // Set by updateAudioProgress at the end of a chapter, so this chapter starts
                // playing as soon as its rows exist.
                Bundle args= getArguments();

                if(args!=null && args.getBoolean("audiodownload", false)) {
                    playAudio(false);
                }

                // Started only now, because matching the row heights reads verseViews, which this
                // method has just built. The progress bar is hidden before the second column
                // finishes.
                new LoadSplitVersesTask().execute();
                progressBar.setVisibility(View.GONE);
            }catch (Exception ex){

            }


        }

    }

}
