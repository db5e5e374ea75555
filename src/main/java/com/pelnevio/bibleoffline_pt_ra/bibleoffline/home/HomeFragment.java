package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import android.app.backup.BackupManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.nornera.android.core.util.StreamHelper;
import com.pelnevio.bibleoffline_pt_ra.android.data.db.ApostolicaDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.data.db.BibleDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.BibleBookFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdView;
import java.util.ArrayList;
import android.os.AsyncTask;
import android.os.Bundle;
import com.google.android.gms.ads.AdRequest;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import android.content.ActivityNotFoundException;
import android.content.res.Configuration;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AppBuy;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ChangeLog;
import com.pelnevio.bibleoffline_pt_ra.android.resources.FeedbackDialog;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos.EstudosInsideActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas.OfertasInsideActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens.PersonagensInsideActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewTreeObserver;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.YourApplication;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao.OracaoAPOActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.PlanosFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.BookmarkFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devotional.DevotionalFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.dictionary.DictionaryFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.hymnal.HymnFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.map.MapFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.PlanosNewActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes.NotesFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.plan.PlanFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.SettingsFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.youtube.PopUPYoutubeActivity;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import java.io.InputStream;
import org.apache.http.HttpEntity;
import android.annotation.SuppressLint;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ShareOptionsAdapter;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangSplitDialogActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.FontMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity;
import com.facebook.share.model.ShareLinkContent;
import java.util.Collections;
import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import java.io.File;
import java.net.URLEncoder;
import android.graphics.drawable.ColorDrawable;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.view.Display;
import android.view.MotionEvent;
import com.pelnevio.bibleoffline_pt_ra.android.apostolicabill.logging.AppLog;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolica;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolicaIOS;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import org.json.JSONObject;
import android.app.ProgressDialog;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AlmeidaVerseLoader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.DefaultVerseLoader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.NvIesVerseReader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.NvIptVerseReader;
import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import android.widget.TableRow;
import java.io.FileInputStream;
import android.support.v4.app.ActivityCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.MenuItemCompat;
import com.google.android.gms.analytics.HitBuilders;

public class HomeFragment extends Fragment {

    /**
     * Tag given to the replacement HomeFragment when a note is saved or deleted from a marker.
     * Other replacements in this class pass the literal "maintag" instead, so the two spellings
     * must stay equal for every replaced page to carry the same tag.
     */
    final String fragmentTag = "maintag";
    private Context appContext;
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    IInAppBillingService billingService;
    ServiceConnection billingConnection;
    View rootView;
    ProgressBar progressBar;
    ArrayList<String> commentary;
    /**
     * Runs the delayed runnables posted by waitForAudioThenPlay and trackProgress. onDestroy calls
     * removeCallbacksAndMessages(null) on it, which drops any pending poll so none of them touches
     * views or the service after the page is gone.
     */
    private final Handler handler = new Handler();
    private final Handler secondaryHandler = new Handler();
    /**
     * Read from "compra_niv". playSelectedVerses lets "niv" audio play outside the books "01O" and
     * "40N" only when this is true; otherwise it opens the video popup or the purchase dialog
     * instead of playing.
     */
    Boolean audioPurchased;
    Boolean configFirst;
    private boolean menuPending;
    private boolean optionFlag = false;
    MenuItem languageMenuItem;
    MenuItem bookMenuItem;
    MenuItem chapterMenuItem;
    LinearLayout contentLayout;
    LinearLayout bottomLayout;
    private ViewGroup container;
    BibleDatabaseHelper database;
    ApostolicaDatabaseHelper apostolicaDatabase;
    Cursor cursor;
    String languageCode;
    String version;
    String bookName;
    String bookCode;
    String chapterTitle;
    /**
     * Boxed Integer read from "cap". Comparing it with an int literal unboxes it, but comparing
     * two Integer objects with == checks identity, which is why openNextChapter and trackProgress
     * call intValue() on both sides.
     */
    Integer chapter;
    /**
     * Row count of the chapter cursor, set in the load tasks' onPostExecute and null until then.
     * Loops over selectedVerses, verseViews and the other per-verse arrays use it as their bound;
     * for an empty chapter it is 0 while verseViews holds one placeholder view.
     */
    Integer verseCount;
    Integer verse;
    String[] bookNames;
    String[] bookCodes;
    Integer bookIndex;
    Integer fullScreen;
    ScrollView scrollView;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * fontIndex, read from "fonte_tipo", indexes this array, so the stored value must be between 0
     * and 3; a larger one makes typefaces[fontIndex] throw wherever a view is styled.
     */
    Typeface[] typefaces = {Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF};
    Integer fontIndex;
    Integer nightMode;
    /**
     * One-shot flag for the scroll-to-saved-verse layout listeners: onCreateView sets 0, onResume
     * sets 1, and a listener that acts on 1 sets it back to 0 so later layout passes leave the
     * reader's scroll position alone.
     */
    Integer navIndex;
    Float textSize;
    Float playbackSpeed;
    Integer bottomPadding;
    Integer hideHeadings;
    Integer chapterCount;
    TextView commentaryText;
    TextView[] commentViews;
    TextView[] noteViews;
    TextView[] headingViews;
    ScrollView apostolicaScroll;
    String[] commentaries;
    Integer currentVerse;
    Boolean configFirst2;
    Button btnYellow;
    Button blueButton;
    Button btnGreen;
    Button btnRed;
    Button btnOrange;
    Button btnPink;
    Button btnPurple;
    Button btnClear;
    HorizontalScrollView horizontalScroll;
    TextView[] verseViews;
    /**
     * One int per cursor row, 1 when that verse is selected and 0 otherwise. The row index is also
     * the id given to verseViews[i] and noteViews[i], which is how the click handlers map a tapped
     * view back to its slot here.
     */
    int[] selectedVerses;
    Boolean fontLoaded;
    /**
     * Scratch holder for the colour name last read from a "cores_<bookIndex>_<chapter>_<verse>"
     * key. The stored names are "amarelo", "azul", "verde", "vermelho", "laranja", "rosa" and
     * "roxo", matched by contentEquals in several places that must agree on the same seven words.
     */
    String highlightColor;
    EditText correctionInput;
    LinearLayout verseContainer;
    Boolean menuVisible;
    /**
     * NIV-only HTML per verse with note bodies written out as "{ note }", shown while the verse is
     * selected. boldNoteTexts holds the same verse with each note reduced to a bold "{}" and is
     * what deselection and resetSelection put back.
     */
    String[] annotatedTexts;
    /**
     * Shared scratch string with two writers: noteClickListener stores the verse number there for
     * its save and delete buttons, and the load tasks store each verse's note text there while
     * building the views, so each overwrites the other's value.
     */
    String annotationText;
    /**
     * Holds whichever note or correction dialog was created last. The cancel, save, delete, copy
     * and share buttons close their dialog through this field rather than a local, so it must
     * still point at the dialog they belong to.
     */
    AlertDialog correctionDialog;
    String[] boldNoteTexts;
    String audioUrl;
    Integer highlightedVerse;
    Boolean highlightSearch;
    RelativeLayout audioPlayer;
    private SeekBar audioSeekBar;
    private Button btnClose;
    private ImageButton btnBack, btnNote, btnCopy, btnPlay;
    FloatingActionButton fabPrimary;
    FloatingActionButton fabSecondary;
    AudioPlaybackService audioService;
    private BackupManager backupManager;
    String productId;
    String productPrice;
    String verseText;
    String shareText;
    Integer newsVersion;
    /**
     * Count of "<n>" note tags per verse, filled only when the version is "niv". Every read here
     * sits behind the same version check, so for other versions the array can keep its null
     * entries without harm to the loops.
     */
    Integer[] htmlFlags;

    private AdView adView;
    Boolean deepLink = false;
    /**
     * 0 while the chapter is on screen, so onPause saves the first visible verse as "ver". The
     * chapter moves, the end-of-audio advance and the picker buttons set it to 1 first, so onPause
     * leaves the value those paths rely on.
     */
    Integer pageIndex;
    boolean audioBound = false;
    boolean audioStarted = false;
    /**
     * Default prefix for chapter audio downloads. downloadAudio replaces it with the remote config
     * value "hostaudio" whenever that value is non-empty, and the replacement lasts for the rest
     * of this fragment instance.
     */
    String audioBaseUrl = "http://static.media-host.example/audio/";
    /**
     * Used as the retry counter in waitForAudioThenPlay: it counts one-second waits for the
     * service to start playing and is set back to 0 when the player is shown.
     */
    Integer lastSelected;
    Boolean firstOpen;
    Boolean settingsChanged;
    boolean purchaseChecked = false;
    boolean adsRemoved = false;
    boolean premiumActive = false;
    Integer keepScreenOn;
    /**
     * Highlight colours chosen by the colour names stored in preferences. The name-to-field
     * mapping is repeated in verseClickListener, colorClickListener, resetSelection and both load
     * tasks, so a new colour needs a branch in each of them.
     */
    int yellowColor = Color.parseColor("#fef566");
    int blueColor = Color.parseColor("#6dcff6");
    int greenColor = Color.parseColor("#add578");
    int redColor = Color.parseColor("#ee6a50");
    int orangeColor = Color.parseColor("#f8af61");
    int pinkColor = Color.parseColor("#f198c0");
    int purpleColor = Color.parseColor("#8592c8");

    private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
    BibleDatabaseHelper bibleDatabase;
    String[] entries;
    String readKey;
    String readTotalKey;
    String versionLanguage;
    String history;
    Boolean nativeAds;
    /**
     * Whether this chapter is marked as read, loaded from the key held in readKey; the read button
     * flips it, writes it back and changes its own label to match.
     */
    boolean isRead = false;
    /**
     * Set by onCreateView when one of the apostolica resource lists has an entry for the current
     * book and chapter; the load task then adds contentLayout with the matching buttons above the
     * verses.
     */
    boolean hasPersonagem;
    boolean hasOferta;
    boolean hasEstudo;
	Button actionButton;
	Boolean flagY;
	String languageName;
    Button button;
    Integer bookChapterCount;
    // Verse number the note is attached to
    String noteVerse;
    Button btnplaypause;
    String selectedVerse;
    String vcapitulo;
    Integer maiuscula;
    String bookTitle;
    private ImageButton backButton;
    Button nextButton;
	String selectedText;
	String titleText;
	TextView[] copyrightViews;
	Button subscribeButton;


    /**
     * Fragments are recreated by the framework through this public no-argument constructor, so
     * this class takes its state from preferences and arguments rather than from constructor
     * parameters.
     */
    public HomeFragment() {
    }


    /**
     * Opens the version picker from the language action view with request code 500.
     * onActivityResult here only forwards results to the Facebook callback manager, and the catch
     * covers a null activity when the fragment is detached.
     */
    private View.OnClickListener langClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(getActivity(), LangNewActivity.class);
                startActivityForResult(intent, 500);
                getActivity().overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down);
            } catch (Exception e) {
            }
        }
    };

    private View.OnClickListener bookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker stores the place it opens, so this page must not store its own over it
            // when the picker replaces it (as the chapter buttons do).
            pageIndex = 1;
            // add rather than replace keeps this fragment and its views under the picker, and
            // addToBackStack lets the back key remove the picker and show the same page again.
            try {
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down).add(container.getId(), new BibleBookFragment()).addToBackStack((String) null).commit();
            } catch (Exception e) {

            }
        }
    };

    private View.OnClickListener chapterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The chapter action view differs from the book one only by storing "tabcapo" as 1
            // before the same picker opens; commit writes it synchronously, so the value is on
            // disk before the picker starts.
            prefsEditor.putInt("tabcapo", 1);
            prefsEditor.commit();
            // The picker stores the place it opens, so this page must not store its own over it
            // when the picker replaces it (as the chapter buttons do).
            pageIndex = 1;
            try {
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down).add(container.getId(), new BibleBookFragment()).addToBackStack((String) null).commit();
            } catch (Exception e) {

            }
        }
    };

    /**
     * Both callbacks return false, which tells the SearchView to apply its own default handling
     * for typing and for submit.
     */
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            boolean didFind = menuPending;
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }
    };

    /**
     * Toggles selection of the tapped verse, found by view id because each verse view's id is its
     * row index. Selecting paints the row light grey, and deselecting repaints the stored
     * highlight. When the last selection goes away, the colour bar and commentary panel are hidden
     * and resetSelection brings back the chapter buttons and the normal menu.
     */
    private View.OnClickListener verseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.v("MyActivity", "Entrei no versiculo");
            // Requests a rebuild of the options menu; onCreateOptionsMenu shows the verse action
            // menu while horizontalScroll is visible and the normal book, chapter and language
            // menu otherwise.
            getActivity().invalidateOptionsMenu();
            Boolean sSelect = false;
            for (int i = 0; i < verseCount; i++) {
                if (verseViews[i].getId() == v.getId()) {
                    if (selectedVerses[i] == 1) {
                        // if deselected - revert to highlight color
                        if (version.contentEquals("niv")) {
                            if (htmlFlags[i] > 0) {
                                ((TextView) v).setText(Html.fromHtml(boldNoteTexts[i]));
                            }
                        }
                        Log.v("MyActivity", "Entrei 1 : " + i);
                        // The key uses row index plus one as the verse number, while
                        // colorClickListener saves under the number parsed from the verse text, so
                        // the two agree only when verse numbers run 1, 2, 3 with no gaps. Example:
                        // book index 0, chapter 3, row 2 reads "cores_0_3_3".
                        highlightColor = prefs.getString("cores" + "_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + (i + 1), "");
                        if (highlightColor.contentEquals("amarelo")) {
                            verseViews[i].setBackgroundColor(yellowColor);
                            if (nightMode == 1) {
                                verseViews[i].setTextColor(Color.BLACK);
                            }
                        } else if (highlightColor.contentEquals("azul")) {
                            verseViews[i].setBackgroundColor(blueColor);
                        } else if (highlightColor.contentEquals("laranja")) {
                            verseViews[i].setBackgroundColor(orangeColor);
                        } else if (highlightColor.contentEquals("rosa")) {
                            verseViews[i].setBackgroundColor(pinkColor);
                        } else if (highlightColor.contentEquals("roxo")) {
                            verseViews[i].setBackgroundColor(purpleColor);
                        } else if (highlightColor.contentEquals("verde")) {
                            verseViews[i].setBackgroundColor(greenColor);
                        } else if (highlightColor.contentEquals("vermelho")) {
                            verseViews[i].setBackgroundColor(redColor);
                        } else {
                            // An empty stored value means the verse has no highlight, so the grey
                            // selection background is simply removed.
                            v.setBackgroundDrawable(null);
                        }
                        selectedVerses[i] = 0;
                    } else {
                        Log.v("MyActivity", "Entrei 2 : " + i);
                        // if selected - change color to gray
                        selectedVerses[i] = 1;
                        // Light grey is the selection mark; highlightVerse tests for this exact
                        // colour during playback to tell whether a verse is already marked.
                        v.setBackgroundColor(Color.LTGRAY);
                        if (version.contentEquals("niv")) {
                            if (htmlFlags[i] > 0) {
                                ((TextView) v).setText(Html.fromHtml(annotatedTexts[i]));
                            }
                        }
                        // Apostolica shows the tapped verse's commentary in the panel and scrolls
                        // it to the top; a verse without commentary hides the panel, which is why
                        // the panel is shown below only when commentaries[i] is set.
                        if (version.contentEquals("apostolica")) {
                            commentaryText.setText(commentaries[i]);
                            apostolicaScroll.scrollTo(0, 0);
                            if (commentaries[i] == null) {
                                apostolicaScroll.setVisibility(View.INVISIBLE);
                            }
                        }
                        // The bar slides in only on the first selection; later selections find it
                        // already visible and skip the animation.
                        if (horizontalScroll.getVisibility() == View.INVISIBLE) {
                            Animation myAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_in_right);
                            horizontalScroll.startAnimation(myAnim);
                            horizontalScroll.setVisibility(View.VISIBLE);
                            if (version.contentEquals("apostolica")) {
                                if (commentaries[i] != null) {
                                    apostolicaScroll.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        // The chapter buttons are hidden and made unclickable while verses are
                        // selected, so a tap cannot change chapter with a selection open;
                        // resetSelection restores them.
                        if (fabSecondary.getVisibility() == View.VISIBLE) {
                            Animation myAnim = AnimationUtils.loadAnimation(getContext(), R.anim.shrink_grow);
                            fabSecondary.startAnimation(myAnim);
                            fabSecondary.setVisibility(View.INVISIBLE);
                            fabSecondary.setClickable(false);
                        }
                        if (fabPrimary.getVisibility() == View.VISIBLE) {
                            Animation myAnim = AnimationUtils.loadAnimation(getContext(), R.anim.shrink_grow);
                            fabPrimary.startAnimation(myAnim);
                            fabPrimary.setVisibility(View.INVISIBLE);
                            fabPrimary.setClickable(false);
                        }
                    }
                }
            }
            // Rescans the flags after the toggle; with none left, the bar and panel slide out and
            // resetSelection restores the buttons and rebuilds the menu.
            for (int j = 0; j < verseCount; j++) {
                if (selectedVerses[j] == 1) {
                    sSelect = true;
                }
            }
            if (sSelect == false) {
                Animation myAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
                horizontalScroll.startAnimation(myAnim);
                horizontalScroll.setVisibility(View.INVISIBLE);
                if (version.contentEquals("apostolica")) {
                    apostolicaScroll.setVisibility(View.INVISIBLE);
                }
                resetSelection();
            }
        }
    };

    /**
     * Applies the tapped colour to every selected verse and saves it under
     * "cores_<bookIndex>_<chapter>_<verse>", taking the verse number from the text before the
     * first dot. Example: a selected verse showing "12. ..." in chapter 5 of book index 1 writes
     * "cores_1_5_12". Then all flags are cleared and the bar is hidden.
     */
    private View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                for (int i = 0; i < verseCount; i++) {
                    if (selectedVerses[i] == 1) {
                        // Text colour is reset first because a verse that was yellow in night mode
                        // carries black text; choosing yellow again sets black below so the text
                        // stays readable on the light background.
                        if (nightMode == 1) {
                            verseViews[i].setTextColor(Color.WHITE);
                        } else {
                            verseViews[i].setTextColor(Color.BLACK);
                        }
                        // Buttons are told apart by comparing view ids. Each branch paints and
                        // commits straight away, so there is one disk write per selected verse.
                        if (v.getId() == btnYellow.getId()) {
                            verseViews[i].setBackgroundColor(yellowColor);
                            String[] idSplit = verseViews[i].getText().toString().split("\\.");
                            prefsEditor.putString("cores" + "_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + idSplit[0], "amarelo");
                            prefsEditor.commit();
                            if (nightMode == 1) {
                                verseViews[i].setTextColor(Color.BLACK);
                            }
                        }
                        if (v.getId() == blueButton.getId()) {
                            verseViews[i].setBackgroundColor(blueColor);
                            String[] idSplit = verseViews[i].getText().toString().split("\\.");
                            prefsEditor.putString("cores" + "_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + idSplit[0], "azul");
                            prefsEditor.commit();
                        }
                        if (v.getId() == btnGreen.getId()) {
                            verseViews[i].setBackgroundColor(greenColor);
                            String[] idSplit = verseViews[i].getText().toString().split("\\.");
                            prefsEditor.putString("cores" + "_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + idSplit[0], "verde");
                            prefsEditor.commit();
                        }
                        if (v.getId() == btnRed.getId()) {
                            verseViews[i].setBackgroundColor(redColor);
                            String[] idSplit = verseViews[i].getText().toString().split("\\.");
                            prefsEditor.putString("cores" + "_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + idSplit[0], "vermelho");
                            prefsEditor.commit();
                        }
                        if (v.getId() == btnOrange.getId()) {
                            verseViews[i].setBackgroundColor(orangeColor);
                            String[] idSplit = verseViews[i].getText().toString().split("\\.");
                            prefsEditor.putString("cores" + "_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + idSplit[0], "laranja");
                            prefsEditor.commit();
                        }
                        if (v.getId() == btnPink.getId()) {
                            verseViews[i].setBackgroundColor(pinkColor);
                            String[] idSplit = verseViews[i].getText().toString().split("\\.");
                            prefsEditor.putString("cores" + "_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + idSplit[0], "rosa");
                            prefsEditor.commit();
                        }
                        if (v.getId() == btnPurple.getId()) {
                            verseViews[i].setBackgroundColor(purpleColor);
                            String[] idSplit = verseViews[i].getText().toString().split("\\.");
                            prefsEditor.putString("cores" + "_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + idSplit[0], "roxo");
                            prefsEditor.commit();
                        }
                        if (v.getId() == btnClear.getId()) {
                            verseViews[i].setBackgroundDrawable(null);
                            String[] idSplit = verseViews[i].getText().toString().split("\\.");
                            // SharedPreferences treats a null value in putString as removing the
                            // key, so a cleared verse reads as the empty default later.
                            prefsEditor.putString("cores" + "_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + idSplit[0], null);
                            prefsEditor.commit();
                        }
                    }
                }
                // With the flags cleared first, resetSelection finds no selected verse, so it does
                // not repaint the new colours; it only hides the bar, restores the buttons and
                // rebuilds the menu.
                for (int i = 0; i < verseCount; i++) {
                    selectedVerses[i] = 0;
                }
                Animation myAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
                horizontalScroll.startAnimation(myAnim);
                horizontalScroll.setVisibility(View.INVISIBLE);
                if (version.contentEquals("apostolica")) {
                    apostolicaScroll.setVisibility(View.INVISIBLE);
                }
                resetSelection();
                Log.d("Test", "Calling backup...");
                // Tells the Android backup service that app data changed so a backup gets
                // scheduled, after the colour writes above.
                backupManager.dataChanged();
            } catch (Exception e) {

            }
        }
    };

    /**
     * Opens the note dialog for a tapped note marker. Marker views take their row index as id, so
     * v.getId() + 1 is the verse number in "anotacoes_<bookIndex>_<chapter>_<n>"; example row 4 in
     * chapter 2 of book index 0 reads "anotacoes_0_2_5". Save and delete rebuild the page by
     * replacing it with a new HomeFragment.
     */
    private View.OnClickListener noteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.v("MyActivity", String.valueOf(v.getId()));
            String annotation = prefs.getString("anotacoes" + "_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + (v.getId() + 1), "");
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View theView = inflater.inflate(R.layout.custom_dialog, (ViewGroup) getActivity().findViewById(R.id.layout_root));
            Button btnCancel = (Button) theView.findViewById(R.id.btncancel);
            ImageView btnEdit = (ImageView) theView.findViewById(R.id.btnsave);
            // The four icons are tinted with the theme's accent colour, looked up through
            // ResourceHelper.getThemeColor.
            btnEdit.setColorFilter(ResourceHelper.getThemeColor(getContext(), com.facebook.R.attr.colorAccent));
            ImageView btnDelete = (ImageView) theView.findViewById(R.id.btndelete);
            btnDelete.setColorFilter(ResourceHelper.getThemeColor(getContext(), com.facebook.R.attr.colorAccent));
            ImageView btnCopy = (ImageView) theView.findViewById(R.id.btncopy);
            btnCopy.setColorFilter(ResourceHelper.getThemeColor(getContext(), com.facebook.R.attr.colorAccent));
            ImageView btnShare = (ImageView) theView.findViewById(R.id.btnshare);
            btnShare.setColorFilter(ResourceHelper.getThemeColor(getContext(), com.facebook.R.attr.colorAccent));
            // The field, not a local, holds the edit box, so the save, copy and share handlers
            // read whatever text is in it at tap time.
            correctionInput = (EditText) theView.findViewById(R.id.txtanotacoes);
            correctionInput.setText(annotation);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(theView);
            correctionDialog = builder.create();
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    correctionDialog.cancel();
                }
            });
            // Kept in a field for the save and delete handlers; opening another note dialog before
            // they run changes the verse they write.
            annotationText = String.valueOf(v.getId() + 1);
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefsEditor.putString("anotacoes" + "_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + annotationText, correctionInput.getText().toString());
                    prefsEditor.commit();
                    backupManager.dataChanged();
                    correctionDialog.cancel();
                    // Replacing the fragment with a new instance rebuilds the chapter so the
                    // marker appears or disappears at once; addToBackStack lets back return to the
                    // page as it was before the edit.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(container.getId(), new HomeFragment(), fragmentTag).addToBackStack((String) null).commit();
                }
            });
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion asks for confirmation first; the negative button does nothing and
                    // leaves the note dialog open.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.eanotacoes_apagar))
                            .setMessage(getString(R.string.removenote))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    prefsEditor.remove("anotacoes" + "_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + annotationText);
                                    prefsEditor.commit();
                                    backupManager.dataChanged();
                                    correctionDialog.cancel();
                                    getActivity().getSupportFragmentManager().beginTransaction().replace(container.getId(), new HomeFragment(), fragmentTag).addToBackStack((String) null).commit();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
            });
            // Copies the current text of the edit box, not the stored note, with the notes label
            // as clip description, then closes the dialog.
            btnCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(getString(R.string.anotacoes), correctionInput.getText().toString());
                    clipManager.setPrimaryClip(clip);
                    Snackbar.make(getView(), getString(R.string.copiarm), Snackbar.LENGTH_LONG).show();
                    correctionDialog.cancel();
                }
            });
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, correctionInput.getText().toString());
                    try {
                        startActivity(Intent.createChooser(intent, getString(R.string.share)));
                    } catch (Exception e) {

                    }
                    correctionDialog.cancel();
                }
            });
            correctionDialog.show();
        }
    };

    private View.OnClickListener copyrightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (version.contentEquals("kja")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.bibliakingjames.com.br/"));
                startActivity(intent);
            }
            if (version.contentEquals("ptrecebida") || version.contentEquals("ptantiga")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.almeidarecebida.org/"));
                startActivity(intent);
            }
        }
    };


    /**
     * Receives the local binder from AudioPlaybackService. audioService stays null until
     * onServiceConnected runs, and playAudioFile, showPlayer and trackProgress call into it, so
     * they depend on the bind started in onStart having completed. audioBound tells onDestroy
     * whether to unbind.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AudioPlaybackService.LocalBinder binder = (AudioPlaybackService.LocalBinder) service;
            audioService = binder.getService();
            audioBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioBound = false;
        }
    };


    /**
     * Instance method, so it needs an existing HomeFragment to call; it returns a new fragment
     * whose arguments hold the given text under TEXT_FRAGMENT.
     */
    public HomeFragment newInstance(String text) {

        HomeFragment f = new HomeFragment();
        Bundle b = new Bundle();
        b.putString(TEXT_FRAGMENT, text);

        f.setArguments(b);

        return f;
    }

    /**
     * GONE rather than INVISIBLE, so the banner gives up its space in the layout as well as
     * disappearing.
     */
    private void hideAd() {
        adView.setVisibility(View.GONE);
    }

    /**
     * Shows and loads the banner, then anchors the chapter buttons, colour bar, audio player and
     * verse scroll above it so none is drawn under the ad. Only the two buttons get
     * setLayoutParams; the other three param objects are the views' own and are changed in place.
     */
    private void showAd() {
        adView.setVisibility(View.VISIBLE);
// Request for Ads
        AdRequest adRequest = new AdRequest.Builder().build();
// Load ads into Banner Ads
        adView.loadAd(adRequest);
// Place the views above the banner
        RelativeLayout.LayoutParams fabLeftLayoutParams = (RelativeLayout.LayoutParams) fabSecondary.getLayoutParams();
        RelativeLayout.LayoutParams fabRightLayoutParams = (RelativeLayout.LayoutParams) fabPrimary.getLayoutParams();
        RelativeLayout.LayoutParams horizontalScrollLayoutParams = (RelativeLayout.LayoutParams) horizontalScroll.getLayoutParams();
        RelativeLayout.LayoutParams audioPlayerLayoutParams = (RelativeLayout.LayoutParams) audioPlayer.getLayoutParams();
        RelativeLayout.LayoutParams scrollViewLayoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
// Assign attribute values
        fabLeftLayoutParams.addRule(RelativeLayout.ABOVE, R.id.adView);
        fabRightLayoutParams.addRule(RelativeLayout.ABOVE, R.id.adView);
        horizontalScrollLayoutParams.addRule(RelativeLayout.ABOVE, R.id.adView);
        audioPlayerLayoutParams.addRule(RelativeLayout.ABOVE, R.id.adView);
        scrollViewLayoutParams.addRule(RelativeLayout.ABOVE, R.id.adView);
// Add changes to the Layout
        fabSecondary.setLayoutParams(fabLeftLayoutParams);
        fabPrimary.setLayoutParams(fabRightLayoutParams);
    }


    // Inflate the Fragment's root view
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Initialize the facebook share callback manager
        callbackManager = CallbackManager.Factory.create();
        // onCreateView runs the setup in a fixed order: preferences are read, history and
        // back-stack entries are written, the layout and its controls are built, and the chapter
        // load task starts last, because its onPostExecute fills verseContainer and uses the
        // fields set here.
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
        // Defaults give book "01O", chapter 1, verse 1, text size 18 and typeface slot 0 when
        // nothing has been saved yet.
        bookCode = prefs.getString("livro", "01O");
        chapter = prefs.getInt("cap", 1);
        verse = prefs.getInt("ver", 1);
        textSize = prefs.getFloat("fonte", 18f);
        bottomPadding = prefs.getInt("espac", 0);
        fontIndex = prefs.getInt("fonte_tipo", 0);
        nightMode = prefs.getInt("modo", 0);
        keepScreenOn = prefs.getInt("power", 0);
        hideHeadings = prefs.getInt("rtitulos", 0);
        // "news2_650" is 0 until the changelog step near the end of this method runs once and sets
        // it to 1.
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
        playbackSpeed = prefs.getFloat("speed_tipo", 1.0f);
        // Keys for this chapter's read flag and the book's read count; example book "01O" and
        // chapter 3 give "read_01O_3" and "readtotal_01O".
        readKey = "read_" + bookCode + "_" + chapter;
        readTotalKey = "readtotal_" + bookCode;
        isRead = prefs.getBoolean(readKey, false);
        highlightSearch = prefs.getBoolean("jesus_red", true);


        // Each entry of pref_lang_new is split on ";": field 0 is compared with the version and
        // field 2 becomes versionLanguage. If several entries match, the last one wins; if none
        // does, versionLanguage stays null.
        List<String> myLocales = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.pref_lang_new)));
        String[] mAppLanguageValues = new String[myLocales.size()];
        myLocales.toArray(mAppLanguageValues);
        for (int i = 0; i < mAppLanguageValues.length; i ++){
            String[] singleLang = mAppLanguageValues[i].split(";");
            if (singleLang[0].contentEquals(version)){
                versionLanguage = singleLang[2];
            }
        }

        // Pushes this page onto two stacks kept in preferences: "backstackkey_<n>" stores
        // "book;chapter;verse" and "tfragment_<n>" the class name, each with its own size key.
        // Example: with "backstackkey_size" at 3 the entry goes to "backstackkey_3" and the size
        // becomes 4. The back-key handler in onResume pops them.
        int backstackSize = prefs.getInt("backstackkey_size", 0);
        int fragmentSize = prefs.getInt("tfragment_size", 0);
        String currentSelection = bookCode + ";" + chapter + ";" + verse;
        prefsEditor.putString("backstackkey_"+backstackSize, currentSelection);
        prefsEditor.putInt("backstackkey_size", backstackSize + 1);
        prefsEditor.putString("tfragment_"+fragmentSize, this.getClass().getSimpleName().toString());
        prefsEditor.putInt("tfragment_size", fragmentSize + 1);

        // Puts the current chapter first in the history, shifting the older entries
        try {
            // history is a JSON array of "book@chapter@verse@seconds" strings, newest first. The
            // loop moves every entry one slot later and writes the current position with the time
            // in seconds at slot 0, so the oldest entry drops off and the length stays as stored.
            // Example: [A, B, C] becomes [new, A, B]. A parse failure leaves the stored history
            // unchanged.
            long unixTime = System.currentTimeMillis() / 1000L;
            String timestamp = Long.valueOf(unixTime).toString();
            JSONArray jsonArray = new JSONArray(history);
            String[] array = (jsonArray.join(",").split(","));
            for (int i = array.length - 1; i >= 0; i--) {
                if (i > 0) array[i] = array[i - 1];
                else array[i] = bookCode + "@" + chapter + "@" + verse + "@" + timestamp;
            }
            String capsHistory = Arrays.toString(array);
            prefsEditor.putString("history", capsHistory);
        }
        catch (Exception ignored) {
        }

        // One commit writes the back-stack pushes and the new history together.
        prefsEditor.commit();

        // Both tests compare constant strings, so the first condition is false and the else branch
        // runs: fontLoaded is read with a default of true. True selects the layout without ads and
        // skips the ad code below, unless "compra_noads" is stored as false.
        if (!"pt_ra_paid".equals("pt_ra_paid") && !"pt_ra_paid".equals("pt_ra_paid_bemobi")) {
            fontLoaded = prefs.getBoolean("compra_noads", false);
        } else {
            fontLoaded = prefs.getBoolean("compra_noads", true);
        }
        pageIndex = 0;
        navIndex = 0;

        // The two window flags move as a pair, one cleared and the other added, so only the mode
        // saved in "full" is requested.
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

        // Reads the currently active remote config value; when true and the screen is in portrait,
        // the banner is hidden instead of shown.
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
        // Commentary text is drawn 2 units smaller than the verse text, in the same typeface.
        commentaryText.setTextSize(textSize - 2);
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

        if (nightMode == 1) {
            layoutv.setBackgroundColor(Color.BLACK);
            horizontalScroll.setBackgroundColor(ContextCompat.getColor(this.getActivity(),R.color.fundo_audio_trans_dark));
        } else {
            layoutv.setBackgroundColor(Color.WHITE);
        }
        // For apostolica the subscription is checked at most once per calendar day: today's date
        // string is compared with "lastday", and only a different day stores the new date and
        // calls checkSubscription.
        if (version.contentEquals("apostolica")) {
            String todaysDay = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
            String storedDay = prefs.getString("lastday", "2016/01/01");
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
        // All eight colour buttons share colorClickListener, which tells them apart by id.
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
        // Night mode swaps in a second button style; the wrapper context is what gives the buttons
        // created in code that style.
        if (nightMode == 1) wrapper = new ContextThemeWrapper(getActivity(), R.style.AppCompatButtonStyle2);

        // Create bottom layout
        bottomLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams paramsBottomLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramsBottomLayout.gravity = Gravity.CENTER;
        // 70 dp to pixels, rounded: density 2.0 gives 70 * 2.0 + 0.5 = 140.5, cast to 140. The top
        // and bottom margins of 50 and 150 are raw pixels and do not scale with density.
        int dpAsPixels = (int) (70*getResources().getDisplayMetrics().density + 0.5f);
        paramsBottomLayout.setMargins(dpAsPixels, 50, dpAsPixels, 150);
        bottomLayout.setLayoutParams(paramsBottomLayout);

        // Create "lido" button
        btnClose = new Button(wrapper);
        // The label names the next action: a chapter already read shows the "not read" text, an
        // unread one the "read" text.
        if (isRead) btnClose.setText(getString(R.string.progress_naolido));
        else btnClose.setText(getString(R.string.progress_lido));
        LinearLayout.LayoutParams paramsClose = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        paramsClose.gravity = Gravity.CENTER;
        paramsClose.weight = 1;
        btnClose.setTextSize(12);
        btnClose.setLayoutParams(paramsClose);
        if (nightMode == 1) btnClose.setTextColor(Color.WHITE);
        else btnClose.setTextColor(ResourceHelper.getThemeColor(appContext, com.facebook.R.attr.colorPrimary));
        // Flips the read flag, then recounts the book by checking "read_<book>_<j>" for chapters 1
        // to getChapterCount(bookCode) and storing the total in the readtotal key. Example: a
        // three-chapter book with chapters 1 and 3 marked gives 2. Marking as read also opens
        // CheckViewActivity with the book name, chapter and total.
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
                prefsEditor.commit();
                for (int j = 1; j <= ResourceHelper.getChapterCount(bookCode); j++) {
                    Log.v("Read - ", "read_" + bookCode + "_" + j);
                    if (prefs.getBoolean("read_" + bookCode + "_" + j, false)) flagTotal++;
                }
                prefsEditor.putInt(readTotalKey, flagTotal);
                prefsEditor.commit();
                if (isRead){
                    Intent intent = new Intent(appContext, CheckViewActivity.class);
                    // Pass book name, chapter and "total read" into the intent
                    intent.putExtra("livro", bookNames[ResourceHelper.getBookIndex(bookCode)]);
                    intent.putExtra("cap", chapter);
                    intent.putExtra("readtotal", flagTotal);
                    startActivity(intent);
                }
                backupManager.dataChanged();
            }
        });


        // Add buttons to bottom layout
        bottomLayout.addView(btnClose);


        if (version.contentEquals("apostolica")) {

            // Each *_sig entry is split on "|", with field 1 a book code and field 2 a chapter
            // number; entries with fewer than three fields are skipped, and field 2 must parse as
            // an integer. The name arrays must line up with these index for index.
            String[] characterRefs = getResources().getStringArray(R.array.apo_personagens_sig);
            String[] characterNames = getResources().getStringArray(R.array.apo_personagens);
            String[] offerRefs = getResources().getStringArray(R.array.apo_ofertas_sig);
            String[] offerNames = getResources().getStringArray(R.array.apo_ofertas);
            String[] studyRefs = getResources().getStringArray(R.array.estudos_apostolicos_sigla);
            String[] studyNames = getResources().getStringArray(R.array.estudos_apostolicos);
            int position = 0;
            // Create buttons for Personagens
            contentLayout = new LinearLayout(getActivity());
            LinearLayout.LayoutParams paramsContentLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            paramsContentLayout.gravity = Gravity.CENTER;
            int dpAsPixels2 = (int) (10*getResources().getDisplayMetrics().density + 0.5f);
            paramsContentLayout.setMargins(dpAsPixels2, 7, dpAsPixels2, 7);
            contentLayout.setLayoutParams(paramsContentLayout);
            LinearLayout.LayoutParams paramsContent = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            paramsContent.gravity = Gravity.CENTER;
            paramsContent.weight = 1;
            // position is overwritten on every match, so when several entries name this chapter
            // the last one wins.
            for (int i = 0; i < characterRefs.length; i++) {
                String[] refParts = characterRefs[i].split("\\|");
                if (refParts.length >= 3){
                    String refBook = refParts[1];
                    int refChapter = Integer.valueOf(refParts[2]);
                    if (refBook.contentEquals(bookCode) && refChapter == chapter){
                        hasPersonagem = true;
                        position = i;
                    }
                }
            }
            if (hasPersonagem){
                Button buttonContent = new Button(wrapper);
                // characterNames must line up, index for index, with characterRefs.
                buttonContent.setText(characterNames[position]);
                // The tag stores the matched index plus one, and the click sends it as the string
                // extra "item"; example a match at index 4 sends "5".
                buttonContent.setTag(R.string.versiculo, position + 1);
                buttonContent.setTextSize(12);
                buttonContent.setLayoutParams(paramsContent);
                if (nightMode == 1) buttonContent.setTextColor(Color.WHITE);
                else buttonContent.setTextColor(ResourceHelper.getThemeColor(appContext, com.facebook.R.attr.colorPrimary));
                buttonContent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), PersonagensInsideActivity.class);
                        intent.putExtra("item", String.valueOf(v.getTag(R.string.versiculo)));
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
            // offerNames must line up with offerRefs.
            for (int i = 0; i < offerRefs.length; i++) {
                String[] refParts = offerRefs[i].split("\\|");
                if (refParts.length >= 3){
                    String refBook = refParts[1];
                    int refChapter = Integer.valueOf(refParts[2]);
                    if (refBook.contentEquals(bookCode) && refChapter == chapter){
                        hasOferta = true;
                        position = i;
                    }
                }
            }
            if (hasOferta){
                Button buttonContent = new Button(wrapper);
                buttonContent.setText(offerNames[position]);
                buttonContent.setTag(R.string.versiculo, position + 1);
                buttonContent.setTextSize(12);
                buttonContent.setLayoutParams(paramsContent);
                if (nightMode == 1) buttonContent.setTextColor(Color.WHITE);
                else buttonContent.setTextColor(ResourceHelper.getThemeColor(appContext, com.facebook.R.attr.colorPrimary));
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
            for (int i = 0; i < studyRefs.length; i++) {
                // Same entry format and last-match rule. The names in studyNames must line up with
                // studyRefs.
                String[] refParts = studyRefs[i].split("\\|");
                if (refParts.length >= 3){
                    String refBook = refParts[1];
                    int refChapter = Integer.valueOf(refParts[2]);
                    if (refBook.contentEquals(bookCode) && refChapter == chapter){
                        hasEstudo = true;
                        position = i;
                    }
                }
            }
            if (hasEstudo){
                Button buttonContent = new Button(wrapper);
                buttonContent.setText(studyNames[position]);
                buttonContent.setTag(R.string.versiculo, position + 1);
                buttonContent.setTextSize(12);
                buttonContent.setLayoutParams(paramsContent);
                if (nightMode == 1) buttonContent.setTextColor(Color.WHITE);
                else buttonContent.setTextColor(ResourceHelper.getThemeColor(appContext, com.facebook.R.attr.colorPrimary));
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

        // The right button moves one chapter forward and the left one back; both are hidden while
        // verses are selected or audio is playing.
        fabPrimary = (FloatingActionButton) rootView.findViewById(R.id.fabava);
        fabPrimary.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openNextChapter();
            }
        });
        // bringToFront moves the buttons to the end of the parent's drawing order so they stay
        // above the scroll view.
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
        // Ads run only when fontLoaded is false. In landscape the banner always shows; in portrait
        // it shows unless remote config asked for native ads. The purchase prompt is skipped when
        // the page was opened from a deep link.
        if (!fontLoaded) {
            try {
                // Set ads
                adView = (AdView) rootView.findViewById(R.id.adView);
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) showAd();
                else if (nativeAds) hideAd(); else showAd();
            } catch (Exception ignored) {
            }
            if (!deepLink) {
                if (!fontLoaded)
                    AppBuy.promptPurchase(getActivity());
            }
        }
        Log.v("MyActivity", "onCreateView 1 Fim AD");

        // The changelog step runs once: the dialog is shown unless split mode is on or the page
        // came from a deep link, and "news2_650" is set to 1 either way, so a skipped dialog is
        // not offered later.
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
            prefsEditor.putInt("news2_650", 1);
            prefsEditor.commit();
            backupManager.dataChanged();
        }

        // The two constants differ, so the negated test is true and the feedback dialog is built
        // on every creation not coming from a deep link; whether it appears is left to
        // FeedbackDialog with its rating threshold of 4 and 7 attempts.
        if (!deepLink) {
            if (!"pt_ra_paid".equals("pt_ra_paid_bemobi")) {
                FeedbackDialog.Builder builder = new FeedbackDialog.Builder(getActivity())
                        .setRatingThreshold(4f)
                        .setMaxAttempts(7)
                        .setFeedbackListener(new FeedbackDialog.Builder.FeedbackListener() {
                            @Override
                            public void onFeedback(String message) {

                                String[] TO = {"support@bible-app.example"};
                                Intent emailIntent = new Intent(Intent.ACTION_SEND);

                                emailIntent.setData(Uri.parse("mailto:"));
                                emailIntent.setType("message/rfc822");
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - Android - Feedback");
                                emailIntent.putExtra(Intent.EXTRA_TEXT, message);

                                // The chooser is wrapped in a catch so a device with no mail app
                                // gets a snackbar instead of a crash.
                                try {
                                    startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
                                } catch (ActivityNotFoundException ex) {
                                    Snackbar.make(rootView, getString(R.string.send_email_fail), Snackbar.LENGTH_LONG).show();
                                }

                            }

                        });
                builder.build().show();
            }

        } else {
            // deep_link is a one-shot flag: creating the page after a deep link clears it, so the
            // next page shows the prompts again.
            prefsEditor.putBoolean("deep_link", false);
            prefsEditor.commit();
            backupManager.dataChanged();
        }
        if (version.contentEquals("apostolica")) {
            // apostolica is read through its own database helper; every other version goes through
            // BibleDatabaseHelper. Both tasks end by building the same kind of verse views.
            new LoadBibleTask().execute(new Void[0]);
        } else {
            new HomeFragment.DatabaseLoadTask().execute(new Void[0]);
        }

        Log.d("DENSITY", String.valueOf(getResources().getDisplayMetrics().widthPixels));

        return rootView;
    }


	/**
	 * Fetches a URL with an HTTP GET off the UI thread. A 200 reply returns the body as a string;
	 * any other status closes the body and throws an IOException, which the catch swallows, so the
	 * result is null. showResult hands the string to AsyncTask's empty default onPostExecute, so
	 * the reply is not used.
	 */
	class DownloadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			String result;

			// params comes from the execute() call: params[0] is the url.
			result = fetchUrl(urls);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}

		protected String fetchUrl(String... urls) {
			String result = null;
			HttpClient client = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(urls[0]);
			try {
				HttpResponse httpResponse = client.execute(httpget);
				StatusLine statusLine = httpResponse.getStatusLine();
				if (statusLine.getStatusCode() == 200) {
					HttpEntity response = httpResponse.getEntity();
					// writeTo copies the whole body into memory, and toString decodes it with the
					// platform default charset.
					ByteArrayOutputStream ostream = new ByteArrayOutputStream();
					response.writeTo(ostream);
					ostream.close();
					result = ostream.toString();
				} else {
					HttpEntity entity = httpResponse.getEntity();
					InputStream content = entity.getContent();
					content.close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}


			return result;
		}

		protected void showResult(String result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Registers for options-menu callbacks; without it onCreateOptionsMenu and
	 * onOptionsItemSelected here are not called.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.v("MyActivity", "START");
		// The position is read again because other screens may have changed "livro", "cap" or
		// "ver" while this page was stopped.
		bookCode = prefs.getString("livro", "01O");
		chapter = prefs.getInt("cap", 1);
		verse = prefs.getInt("ver", 1);
		menuVisible = prefs.getBoolean("split", false);

		try {

			// BIND_AUTO_CREATE creates the service if it is not running, and the connection
			// arrives later through audioConnection.
			Intent bindIntent = new Intent(getActivity(),
					AudioPlaybackService.class);
			getActivity().bindService(bindIntent, audioConnection,
					Context.BIND_AUTO_CREATE);

		} catch (Exception e) {

		}


		// bookNames was filled in onCreateView, which runs before onStart, so the screen name
		// "/Biblia/<book name>/<chapter>" can be built here.
		Tracker t = ((YourApplication) getActivity().getApplication()).getTracker(
				YourApplication.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName("/Biblia" + "/" + bookNames[ResourceHelper.getBookIndex(bookCode)]
				+ "/" + chapter);

		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder().build());

		// Activity intent extras carry a one-time request. "classw" names a screen to open on top
		// of this page and is removed after reading, so a later onStart does not repeat it.
		// Without it, "livrow", "capw" and "verw" give a position, and only when "verw" is present
		// is the position saved and the page replaced.
		Bundle upBundle = getActivity().getIntent().getExtras();
		if (upBundle != null) {

			String classw = upBundle.getString("classw");
			if (classw != null) {
				getActivity().getIntent().removeExtra("classw");
				if (classw.contentEquals("nivlivebuy")) {
					// Screens that are fragments are added over this page with a back-stack entry;
					// the others start their own activity.
					getActivity().getSupportFragmentManager()
							.beginTransaction()
							.setCustomAnimations(R.anim.bottom_up,
									R.anim.bottom_down)
							.add(container.getId(),new NivLiveBuyFragment())
							.addToBackStack((String) null).commit();
				} else if (classw.contentEquals("devocional")) {
					getActivity().getSupportFragmentManager()
							.beginTransaction()
							.setCustomAnimations(R.anim.bottom_up,
									R.anim.bottom_down)
							.add(container.getId(),
									new DevotionalFragment())
							.addToBackStack((String) null).commit();
				} else if (classw.contentEquals("mapa")) {
					getActivity().getSupportFragmentManager()
							.beginTransaction()
							.setCustomAnimations(R.anim.bottom_up,
									R.anim.bottom_down)
							.add(container.getId(),
									new MapFragment())
							.addToBackStack((String) null).commit();
				} else if (classw.contentEquals("plano")) {
					getActivity().getSupportFragmentManager()
							.beginTransaction()
							.setCustomAnimations(R.anim.bottom_up,
									R.anim.bottom_down)
							.add(container.getId(),
									new PlanFragment())
							.addToBackStack((String) null).commit();
				} else if (classw.contentEquals("newplano")) {
					Intent updateIntent2 = new Intent(getActivity(),
							PlanosNewActivity.class);
					startActivity(updateIntent2);
				} else if (classw.contentEquals("newplanoapo")) {
					getActivity().getSupportFragmentManager()
							.beginTransaction()
							.setCustomAnimations(R.anim.bottom_up,
									R.anim.bottom_down)
							.add(container.getId(),
									new PlanosFragment())
							.addToBackStack((String) null).commit();
				} else if (classw.contentEquals("lang")) {
					Intent updateIntent2 = new Intent(getActivity(),
							LangNewActivity.class);
					startActivity(updateIntent2);
				} else if (classw.contentEquals("bookmark")) {
					getActivity().getSupportFragmentManager()
							.beginTransaction()
							.setCustomAnimations(R.anim.bottom_up,
									R.anim.bottom_down)
							.add(container.getId(),
									new BookmarkFragment())
							.addToBackStack((String) null).commit();
				} else if (classw.contentEquals("busca")) {
					Intent updateIntent2 = new Intent(getActivity(),
							NewBuscaActivity.class);
					startActivity(updateIntent2);
				} else if (classw.contentEquals("dicionario")) {
					getActivity().getSupportFragmentManager()
							.beginTransaction()
							.setCustomAnimations(R.anim.bottom_up,
									R.anim.bottom_down)
							.add(container.getId(),
									new DictionaryFragment())
							.addToBackStack((String) null).commit();
				} else if (classw.contentEquals("hinario")) {
					getActivity().getSupportFragmentManager()
							.beginTransaction()
							.setCustomAnimations(R.anim.bottom_up,
									R.anim.bottom_down)
							.add(container.getId(), new HymnFragment())
							.addToBackStack((String) null).commit();
				} else if (classw.contentEquals("notes")) {
					getActivity().getSupportFragmentManager()
							.beginTransaction()
							.setCustomAnimations(R.anim.bottom_up,
									R.anim.bottom_down)
							.add(container.getId(),
									new NotesFragment())
							.addToBackStack((String) null).commit();
				} else if (classw.contentEquals("settings")) {
					getActivity().getSupportFragmentManager()
							.beginTransaction()
							.setCustomAnimations(R.anim.bottom_up,
									R.anim.bottom_down)
							.add(container.getId(),
									new SettingsFragment())
							.addToBackStack((String) null).commit();
				} else if (classw.contentEquals("pesquisa")) {
					Intent updateIntent2 = new Intent(getActivity(),
							NewBuscaActivity.class);
					startActivity(updateIntent2);
				} else if (classw.contentEquals("splitscreen")) {
					getActivity().getSupportFragmentManager()
							.beginTransaction()
							.setCustomAnimations(R.anim.bottom_up,
									R.anim.bottom_down)
							.add(container.getId(),
									new MainSplitFragment())
							.addToBackStack((String) null).commit();

				}else if (classw.contentEquals("crowdpop")) {
					Intent updateIntent2 = new Intent(getActivity(),
							PopUPYoutubeActivity.class);
					startActivity(updateIntent2);
				}else if (classw.contentEquals("land")) {
					Intent updateIntentu = new Intent(getActivity(),
							SubApostolicaActivity.class);
					startActivity(updateIntentu);
				}else if (classw.contentEquals("oracaoapostolica")) {
					Intent updateIntentu = new Intent(getActivity(),
							OracaoAPOActivity.class);
					startActivity(updateIntentu);
				}
			} else {


				String livroW = upBundle.getString("livrow");

				if (livroW != null) {
					bookCode = livroW;
					getActivity().getIntent().removeExtra("livrow");
				}

				String capW = upBundle.getString("capw");

				if (capW != null) {
					// Integer.valueOf throws on a non-numeric "capw", and nothing in this method
					// catches it.
					chapter = Integer.valueOf(capW);
					getActivity().getIntent().removeExtra("capw");
				}

				String verW = upBundle.getString("verw");

				// Example: livrow "01O", capw "3" and verw "16" save book "01O", chapter 3 and
				// verse 16, then replace this page with a new HomeFragment that opens there.
				if (verW != null) {
					verse = Integer.valueOf(verW);
					getActivity().getIntent().removeExtra("verw");
					prefsEditor.putInt("ver", verse);
					prefsEditor.putInt("cap", chapter);
					prefsEditor.putString("livro", bookCode);
					prefsEditor.commit();
					backupManager.dataChanged();

					getActivity()
							.getSupportFragmentManager()
							.beginTransaction()
							.replace(container.getId(),
									(new HomeFragment()), "maintag").addToBackStack((String) null)
							.commit();
				}

			}

		}

		// Checks whether the launch intent carries a dynamic link. Listeners registered with the
		// activity are dropped when the activity stops, so a late result does not reach a stopped
		// screen.
		FirebaseDynamicLinks.getInstance().getDynamicLink(getActivity().getIntent())
				.addOnSuccessListener(getActivity(), new OnSuccessListener<PendingDynamicLinkData>() {
					@Override
					public void onSuccess(PendingDynamicLinkData data) {
						if (data != null) {
							Uri deepLink = data.getLink();
							if (deepLink != null){
								Log.v("Dynamic", deepLink.toString());
								// contains is a substring test, so any link whose text includes
								// "land" anywhere clears the intent extras and opens
								// SubApostolicaActivity.
								if (deepLink.toString().contains("land")){
									Log.v("Dynamic", String.valueOf(getActivity().getIntent().getExtras()));
									getActivity().getIntent().replaceExtras(new Bundle());

									Intent updateIntentu = new Intent(getActivity(),
											SubApostolicaActivity.class);
									startActivity(updateIntentu);
								}
							}
						}
					}
				})
				.addOnFailureListener(getActivity(), new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						Log.w("Dynamic", "getDynamicLink:onFailure", e);
					}
				});

		// While split mode is stored on, MainSplitFragment is added over this page in onStart, so
		// it is added again after each stop and restart.
		if (menuVisible){
			getActivity().getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.bottom_up,
							R.anim.bottom_down)
					.add(container.getId(),
							new MainSplitFragment())
					.addToBackStack((String) null).commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v("Media", "Entrei final Resume");
		// The root view takes focus so its key listener receives the back key.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		// Handles the back key on key-up by popping the preference stacks that onCreateView
		// pushed, then returns false so normal back handling still pops the fragment.
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP)
					if (keyCode == KeyEvent.KEYCODE_BACK) {

						try {

							// Pops the class-name stack first; the position stack is popped only
							// when the removed name is a HomeFragment.
							int nfragments = prefs.getInt("tfragment_size", 0);

							if (nfragments > 0) {
								int counter = nfragments - 1;
								prefsEditor.putInt("tfragment_size",
										counter);
								prefsEditor.commit();
								String nameFragment = prefs.getString(
										"tfragment_" + counter, "Zero");

								if (nameFragment.contains("HomeFragment")) {
									int backC = prefs.getInt("backstackkey_size", 0);
									// The top position entry, at size minus 1, belongs to the page
									// being left, so size minus 2 is the page underneath. Example:
									// size 5 restores "backstackkey_3" and sets the size to 3; the
									// revealed page pushes its own entry again when its view is
									// rebuilt, bringing it to 4. A size of 1 or 0 gives index 0.
									backC = backC - 2;
									if (backC <= -1) backC = 0;
									// A missing entry returns the "falhou" default, and then
									// nothing is changed.
									String bookBackStack = prefs.getString("backstackkey_"+backC,"falhou");
									if (bookBackStack.contains("falhou")
											|| backC < 0) {
									} else {
										// Entries are stored as "book;chapter;verse"
										String[] splitBackStack = bookBackStack.split(";");

										// Entries are parsed as "book;chapter;verse"; a bad number
										// throws into the catch, which leaves the saved position
										// as it was.
										prefsEditor.putInt("ver", Integer.valueOf(splitBackStack[2]));
										prefsEditor.putInt("cap", Integer.valueOf(splitBackStack[1]));
										prefsEditor.putString("livro", splitBackStack[0]);
										prefsEditor.putInt("backstackkey_size", backC);
										prefsEditor.commit();
									}

								}
							}
						}catch (Exception e2){

						}


					}
				// false passes the key on to the activity's own back handling.
				return false;
			}
		});
		Log.v("MyActivity", "RESUME");
		// Arms a one-shot scroll. The layout listener restores the verse on the first layout pass
		// after resume that finds the verse's view, then clears the flag so later layouts do not
		// jump the page. A new listener is added on every resume, and older ones do nothing while
		// the flag is 0.
		navIndex = 1;
		if (adView != null) adView.resume();

		// On the first resume the load task has not built the views yet, so verseViews is null and
		// the listener added in onPostExecute does the scroll instead.
		if (verseViews!=null){
		verseContainer.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								if (navIndex == 1) {

									try {
										verse = prefs.getInt("ver", 1);
										int[] loc1 = new int[2];
										int[] loc2 = new int[2];


										if (verse == null) verse = 1;
										// A saved verse beyond the chapter falls back to verse 1.
										// The scroll offset is the verse's screen y minus the
										// scroll view's screen y; example with the page at the
										// top, a verse at y 900 and the scroll view at y 200
										// scroll to 700. A verse already above the top edge leaves
										// the scroll as it is.
										if (verseViews.length < verse)
											verse = 1;


										if (verseViews.length > 0 && verseViews[verse
												- 1] != null) {
											navIndex = 0;
											if (verseViews.length < verse - 1)
												verse = verseViews.length;

											verseViews[verse - 1].getLocationOnScreen(loc1);

											ScrollView mainview = (ScrollView) rootView
													.findViewById(R.id.scrollView1);
											mainview.getLocationOnScreen(loc2);
											if (loc1[1] > loc2[1]) {
												if (verse == 1)
													mainview.scrollTo(0, 0);
												else
													mainview.scrollTo(0, loc1[1]
															- loc2[1]);
											}
										}
									} catch (Exception e) {

									}
								}

							}
						});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v("Media", "Entrei final Pause");
		// Pausing the banner stops its work while the page is hidden; onResume resumes it.
		if (adView != null) adView.pause();
		try {
			Rect scrollBounds = new Rect();
			ScrollView sc = (ScrollView) rootView.findViewById(R.id.scrollView1);
			sc.getHitRect(scrollBounds);
			// Saves the first verse with any visible part as "ver" so the page reopens there, but
			// only while pageIndex is 0; chapter moves set it to 1 first so their "ver" of 1 is
			// not overwritten.
			if (verseCount != null && pageIndex == 0) {
				// Remember the first verse that is visible on screen
				for (int i = 0; i < verseCount; i++) {
					Log.v("MyActivity", "PAUSE 2");
					// getLocalVisibleRect returns true when any part of the view is on screen.
					// Example: rows 0 to 6 scrolled off and row 7 partly visible save verse 8,
					// since ids are row indexes.
					if (verseViews[i].getLocalVisibleRect(scrollBounds)) {
						Log.v("MyActivity", verseViews[i].getId() + " "
								+ scrollBounds.toString());
						verse = verseViews[i].getId() + 1;
						prefsEditor.putInt("ver", verse);
						prefsEditor.commit();
						// Setting i to verseCount ends the loop after the first visible verse is
						// saved.
						i = verseCount;
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v("Media", "Entrei final Stop");
		Log.v("MyActivity", "STOP");
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		Log.v("MyActivity", "OnCreateOptionsMenu");
		if (getActivity() != null) {

			// A visible colour bar means verses are selected, so the verse action menu replaces
			// the normal one.
			if (horizontalScroll.getVisibility() == View.VISIBLE) {
				// Inflate the menu items for use in the action bar
				Log.v("MyActivity", "Vou remover o menu");
				menu.clear();
				inflater.inflate(R.menu.bible_click_verse, menu);
				// Dark mode tints each icon white; mutate gives the drawable its own state, so the
				// tint stays off other users of the same resource.
				if (ResourceHelper.isDarkMode(nightMode)) {

					for (int i = 0; i < menu.size(); i++) {
						Drawable drawable = menu.getItem(i).getIcon();
						if (drawable != null) {
							drawable.mutate();
							drawable.setColorFilter(
									ContextCompat.getColor(getActivity(), R.color.white),
									PorterDuff.Mode.SRC_ATOP);
						}

						// The overflow icon is wrapped and tinted too, since the toolbar draws it
						// and it is not one of the menu items.
						Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
						Drawable overflowIcon = toolbar.getOverflowIcon(); // get the overflow drawable
						if(overflowIcon != null) {
							Drawable wrapped = DrawableCompat.wrap(overflowIcon); // wrap the drawable
							DrawableCompat.setTint(wrapped.mutate(),
									ContextCompat.getColor(getActivity(),R.color.white)); // set its colour
							toolbar.setOverflowIcon(wrapped); // put it back to the toolbar
						}
					}
				}
			} else {
				menu.clear();
				if (ResourceHelper.isDarkMode(nightMode)) {
					// Inflate the menu items for use in the action bar
					inflater.inflate(
							R.menu.menu_main_fragment_new_white,menu);
					for (int i = 0; i < menu.size(); i++) {
						Drawable drawable = menu.getItem(i).getIcon();
						if (drawable != null) {
							drawable.mutate();
							drawable.setColorFilter(
									ContextCompat.getColor(getActivity(), R.color.white),
									PorterDuff.Mode.SRC_ATOP);
						}
					}
				} else {
					// Inflate the menu items for use in the action bar
					inflater.inflate(R.menu.menu_main_fragment_new, menu);
				}

				// Preferences, editor and backup manager are fetched again and book and chapter
				// re-read, so the action views show the current position.
				if (getActivity() != null) {
					backupManager = new BackupManager(getActivity());
					prefs = getActivity().getSharedPreferences(
							"Options", getActivity().MODE_PRIVATE);
					prefsEditor = prefs.edit();

					bookCode = prefs.getString("livro", "01O");
					chapter = prefs.getInt("cap", 1);
					bookNames = ResourceHelper.getBookNames(version,
							appContext);

				}

				// The book, chapter and language action views each get their text and a click
				// listener. findViewById is scoped to each action view, which is how the chapter
				// and language views can share the id bible_mode_cap.
				bookMenuItem = menu.findItem(R.id.bible_livros);

				TextView miSubTitleTextView = (TextView) MenuItemCompat.getActionView(
						bookMenuItem).findViewById(R.id.bible_mode_livro);

				if (this.bookCode != null) {
					bookName = bookNames[ResourceHelper.getBookIndex(bookCode)];
					miSubTitleTextView.setText(bookName);
				}

				miSubTitleTextView.setOnClickListener(bookClickListener);

				chapterMenuItem = menu.findItem(R.id.bible_cap);

				TextView miSubTitleTextView2 = (TextView) MenuItemCompat.getActionView(
						chapterMenuItem).findViewById(R.id.bible_mode_cap);

				if (this.chapter != null) {
					miSubTitleTextView2.setText(String.valueOf(chapter));
				}

				miSubTitleTextView2.setOnClickListener(chapterClickListener);

				languageMenuItem = menu.findItem(R.id.bible_lang);

				TextView miSubTitleTextView3 = (TextView) MenuItemCompat.getActionView(
						languageMenuItem).findViewById(R.id.bible_mode_cap);

				if (this.languageName != null) {
					miSubTitleTextView3.setText(String.valueOf(languageName));
				} else {
					miSubTitleTextView3.setText( ResourceHelper.getLanguageName(version));

				}

				miSubTitleTextView3.setOnClickListener(langClickListener);

				menuPending = false;
				flagY = false;

			}
		}
	}


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Dispatches the verse action items and the font and version items; returning true marks
        // the item handled, and unknown ids go to the superclass.
        switch (menuItem.getItemId()) {
            case com.pelnevio.bibleoffline_pt_ra.paid.R.id.changeFont:
                startActivity(new Intent(getActivity(), FontMainActivity.class));
                return true;

            case com.pelnevio.bibleoffline_pt_ra.paid.R.id.changeVer:
                startActivity(new Intent(getActivity(), LangSplitDialogActivity.class));
                return true;

            case com.pelnevio.bibleoffline_pt_ra.paid.R.id.imageshare:
                shareVerses();
                return true;
            case com.pelnevio.bibleoffline_pt_ra.paid.R.id.imagecopiar:
                copyVerses();
                return true;
            case com.pelnevio.bibleoffline_pt_ra.paid.R.id.imageaudio:
                playSelectedVerses(true);
                return true;
            case com.pelnevio.bibleoffline_pt_ra.paid.R.id.imageclear:
                resetSelection();
                return true;
            case com.pelnevio.bibleoffline_pt_ra.paid.R.id.imagereport:
                showCorrectionDialog();
                return true;
            case com.pelnevio.bibleoffline_pt_ra.paid.R.id.imageanotacoes:
                showNoteDialog();
                return true;
            case com.pelnevio.bibleoffline_pt_ra.paid.R.id.imagebookmark:
                bookmarkSelected();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    private void openPreviousChapter() {

        // Back to first verse
        prefsEditor.putInt("ver", 1);
        // pageIndex 1 stops onPause from overwriting the "ver" of 1 written just above.
        pageIndex = 1;

        // bookChapterCount is the previous book's chapter count, set by the load task. While it is
        // null the tap changes nothing on screen, and the pending "ver" stays in the shared editor
        // until the next commit from any handler writes it.
        if (bookChapterCount != null) {
            // From chapter 1 the move goes to the last chapter of the previous book; from the
            // first book it wraps to "66N" with the fixed chapter 22.
            if (chapter == 1) {

                if (bookIndex == 0) {

                    // Wrap around to the last book
                    prefsEditor.putInt("cap", 22);
                    prefsEditor.putString("livro", "66N");
                    prefsEditor.commit();

                } else {
                    // Example: book index 1, chapter 1 moves to the book code of index 0 and its
                    // last chapter, bookChapterCount.
                    prefsEditor.putString("livro", ResourceHelper.getBookCode(bookIndex - 1));
                    prefsEditor.putInt("cap", bookChapterCount);
                    prefsEditor.commit();
                }
            } else {

                prefsEditor.putInt("cap", chapter - 1);
                prefsEditor.putString("livro", bookCode);

                prefsEditor.commit();
            }

            backupManager.dataChanged();

            try {
                // The new HomeFragment reads "livro", "cap" and "ver" in onCreateView, so the
                // writes above must be committed before this; backward moves slide to the right.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(com.pelnevio.bibleoffline_pt_ra.paid.R.anim.anim_slide_in_right, com.pelnevio.bibleoffline_pt_ra.paid.R.anim.anim_slide_out_right)
                        .replace(container.getId(), new HomeFragment(), "maintag")
                        .addToBackStack((String) null)
                        .commit();
            } catch (Exception e) {

            }
        }
    }

    private void openNextChapter() {

        // Back to first verse
        pageIndex = 1;
        prefsEditor.putInt("ver", 1);

        // chapterCount is this book's chapter count from the load task; while it is null the tap
        // leaves the page where it is.
        if (chapterCount != null) {

            // intValue on both sides compares the numbers; == on two Integer objects compares
            // references, which differ for values outside the small cached range.
            if (chapter.intValue() == chapterCount.intValue()) {

                // Index 65 is the last book, matching the wrap from index 0 to "66N" in
                // openPreviousChapter; its last chapter wraps to "01O" chapter 1.
                if (bookIndex == 65) {
                    // Wrap around to the first book
                    prefsEditor.putInt("cap", 1);
                    prefsEditor.putString("livro", "01O");
                    prefsEditor.commit();

                } else {

                    // Example: the last chapter of index 4 moves to the book code of index 5,
                    // chapter 1.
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
                        .setCustomAnimations(com.pelnevio.bibleoffline_pt_ra.paid.R.anim.anim_slide_in_left, com.pelnevio.bibleoffline_pt_ra.paid.R.anim.anim_slide_out_left)
                        .replace(container.getId(), new HomeFragment(), "maintag")
                        .addToBackStack((String) null)
                        .commit();
            } catch (Exception e) {

            }
        }


    }

    /**
     * Snackbar action used by checkSubscription when a subscription is found inactive; it opens
     * the subscription screen from the tapped view's context.
     */
    public class SubscribeClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {

            Intent intent = new Intent(v.getContext(), SubApostolicaActivity.class);
            v.getContext().startActivity(intent);


        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Passes results to the Facebook callback manager so the share dialog's callbacks run;
            // any exception, such as a null manager, is ignored.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {

        }
    }

    private void showNoteDialog() {

        // Builds one note for the selection. noteVerse ends as the number of the last selected
        // verse, read from its text before the first dot, and the note is stored under that verse
        // alone.
        noteVerse = "";
        String verseNumbers = "";

        for (int i = 0; i < verseCount; i++) {

            if (selectedVerses[i] == 1) {
                // Row numbers are appended with no separator: selecting rows 2 and 3 puts "34" in
                // the title.
                verseNumbers = verseNumbers + (i + 1);

                noteVerse = verseViews[i].getText().toString().split("\\.")[0];


            }
        }
        String titulo = bookNames[ResourceHelper.getBookIndex(bookCode)] + " " + chapter + ": " + verseNumbers;

        LayoutInflater inflater = (LayoutInflater) ((android.app.Activity) getActivity())

                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(com.pelnevio.bibleoffline_pt_ra.paid.R.layout.custom_dialog,

                (ViewGroup) ((android.app.Activity) getActivity()).findViewById(com.pelnevio.bibleoffline_pt_ra.paid.R.id.layout_root));


        Button btncancel = (Button) layout.findViewById(com.pelnevio.bibleoffline_pt_ra.paid.R.id.btncancel);

        ImageView btnsave = (ImageView) layout.findViewById(com.pelnevio.bibleoffline_pt_ra.paid.R.id.btnsave);
        btnsave.setColorFilter(ResourceHelper.getThemeColor(getContext(), com.facebook.R.attr.colorAccent));

        ImageView btndelete = (ImageView) layout.findViewById(com.pelnevio.bibleoffline_pt_ra.paid.R.id.btndelete);
        btndelete.setColorFilter(ResourceHelper.getThemeColor(getContext(), com.facebook.R.attr.colorAccent));

        ImageView btncopy = (ImageView) layout.findViewById(com.pelnevio.bibleoffline_pt_ra.paid.R.id.btncopy);
        btncopy.setColorFilter(ResourceHelper.getThemeColor(getContext(), com.facebook.R.attr.colorAccent));

        ImageView btnshare = (ImageView) layout.findViewById(com.pelnevio.bibleoffline_pt_ra.paid.R.id.btnshare);
        btnshare.setColorFilter(ResourceHelper.getThemeColor(getContext(), com.facebook.R.attr.colorAccent));

        correctionInput = (EditText) layout.findViewById(com.pelnevio.bibleoffline_pt_ra.paid.R.id.txtanotacoes);
        // The edit box starts with the title "<book> <chapter>: <numbers>", not with any stored
        // note.
        correctionInput.setText(titulo);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        builder.setView(layout);


        correctionDialog = builder.create();

        btncancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                correctionDialog.cancel();


            }
        });

        btnsave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {

                    prefsEditor.putString("anotacoes_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + noteVerse, correctionInput.getText().toString());
                    // "ver" is set to the note's verse so the reopened screen scrolls to it; a
                    // non-numeric noteVerse throws here after the note text was already put, so
                    // the text is still saved.
                    prefsEditor.putInt("ver", Integer.valueOf(noteVerse));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                prefsEditor.commit();
                backupManager.dataChanged();

                correctionDialog.cancel();


                // Save and delete start the main activity instead of replacing the fragment; the
                // new page reads the saved position.
                startActivity(new Intent(getActivity(), YourAppMainActivity.class));


            }
        });

        btndelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {

                    // Unlike the marker dialog, delete here removes the note with no confirmation
                    // step.
                    prefsEditor.remove("anotacoes_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + noteVerse);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                prefsEditor.commit();
                backupManager.dataChanged();

                correctionDialog.cancel();

                startActivity(new Intent(getActivity(), YourAppMainActivity.class));


            }
        });


        btncopy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData.newPlainText(getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.anotacoes), correctionInput.getText().toString());
                clipboard.setPrimaryClip(clip);

                Snackbar.make(getView(), getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.copiarm), Snackbar.LENGTH_LONG).show();

                correctionDialog.cancel();


            }
        });

        btnshare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, correctionInput.getText().toString());


                try {
                    startActivity(Intent.createChooser(share, getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.share)));

                } catch (Exception e) {


                }


                correctionDialog.cancel();


            }
        });
        correctionDialog.show();


        // The selection is cleared right after the dialog opens; the handlers do not need it
        // because noteVerse was captured above.
        Animation slide = AnimationUtils.loadAnimation(getContext(), com.pelnevio.bibleoffline_pt_ra.paid.R.anim.anim_slide_out_left);
        horizontalScroll.startAnimation(slide);
        horizontalScroll.setVisibility(View.INVISIBLE);

        if (version.contentEquals("apostolica")) {
            apostolicaScroll.setVisibility(View.INVISIBLE);
        }

        resetSelection();


    }

    private void shareVerses() {

        // Compile string
        String text = "";
        // currentVerse ends as the row index of the first selected verse and is read later by
        // ShareVerseTask to build its link.
        currentVerse = 0;
        String selectedVerseList = "";
        int primeira = 0;


        for (int i = 0; i < verseCount; i++) {

            if (selectedVerses[i] == 1) {

                int verseNumber = i + 1;

                // Each selected verse's full displayed text, number included, is appended after a
                // space.
                text = text + " " + verseViews[i].getText().toString();


                // text already starts with a space here, so the test is false and the list starts
                // with ";": rows 1 and 4 give ";2;5", the form ShareImageActivity receives.
                if (text.contentEquals("")) {
                    selectedVerseList = "" + verseNumber;
                } else {

                    selectedVerseList = selectedVerseList + ";" + verseNumber;


                }

                // NIV note bodies are removed from the accumulated text: "Go {x} now" becomes "Go
                // {} now", then "Go  now", then "Go now". The replacements run over the whole text
                // each time a verse with notes is added.
                if (version.contentEquals("niv") && htmlFlags[i] > 0) {

                    text = text.replaceAll("(?<=\\{).*?(?=\\})", "");
                    text = text.replaceAll("\\{\\}", "");
                    text = text.replaceAll("  ", " ");


                }

                if (primeira == 0) {
                    currentVerse = i;
                    primeira = 1;
                }


            }
        }

        String senderApp = getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.app_name);

        if (version.contentEquals("kja")) {

            senderApp = "B\u00edblia KJA Offline";
        }
        if (version.contentEquals("apostolica")) {

            senderApp = getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.apo_biblia_menu);
        }

        // The removed character is the one the apostolica loader appends as "&#128172;" to mark
        // commentary, so it stays out of shared text. Result: "<book> <chapter>: <text>".
        String texto = bookNames[ResourceHelper.getBookIndex(bookCode)] + " " + chapter + ":" + text.replace("\uD83D\uDCAC", "");

        String caminhotexto = bookNames[ResourceHelper.getBookIndex(bookCode)] + " " + chapter + ":" + text.replace("\uD83D\uDCAC", "") + " - " + senderApp;

        Animation slide = AnimationUtils.loadAnimation(getContext(), com.pelnevio.bibleoffline_pt_ra.paid.R.anim.anim_slide_out_left);
        horizontalScroll.startAnimation(slide);
        horizontalScroll.setVisibility(View.INVISIBLE);

        if (version.contentEquals("apostolica")) {
            apostolicaScroll.setVisibility(View.INVISIBLE);
        }

        getActivity().invalidateOptionsMenu();

        // Passes both forms: caminhotexto ends with " - " and the sender name, texto has no
        // sender; the messaging option uses the shorter one plus a link.
        showShareDialog(caminhotexto, bookCode, chapter, currentVerse, selectedVerseList, texto);

    }

    public void showShareDialog(String textWithSender, String shareBookCode, int shareChapter, int verseIndex, String verseList, String textWithoutSender) {


        // The row index becomes the verse number: index 4 gives "5".
        String chapterText = String.valueOf(shareChapter);
        String verseNumberText = String.valueOf(verseIndex + 1);


        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        android.content.pm.PackageManager pm = getActivity().getPackageManager();
        List<android.content.pm.ResolveInfo> activityList = pm.queryIntentActivities(sendIntent, 0);

        java.util.Collections.reverse(activityList);


        // Assemble icons
        Integer[] activitiesIcons = {com.pelnevio.bibleoffline_pt_ra.paid.R.drawable.facebook48,
                                        com.pelnevio.bibleoffline_pt_ra.paid.R.drawable.whatsapp48,
                                        com.pelnevio.bibleoffline_pt_ra.paid.R.drawable.photos,
                com.pelnevio.bibleoffline_pt_ra.paid.R.drawable.more};

        // Assemble activity names
        int imageOption = 2;
        // These numbers match the positions in activityLabels and activitiesIcons; reordering one
        // array means changing all four numbers.
        int otherAppsOption = 3;
        int whatsappOption = 1;
        int facebookOption = 0;
        String[] activityLabels = {"Facebook", "WhatsApp", getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.shareimagetext), getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.shareimageapps)};

        // Create adapter
        ShareOptionsAdapter adapter = new ShareOptionsAdapter(getActivity(), activityLabels, activitiesIcons);

        // Prepare the dialog
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.share))
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        if (which == facebookOption) {

                            Log.i("Facebook", "Entrei no log do Facebook");
                            // ShareDialog.canShow reports whether link content can be shared on
                            // this device; when it cannot, this option does nothing.
                            if (ShareDialog.canShow(ShareLinkContent.class)) {
                                Log.i("Facebook", "Entrei no log do Facebook 2");

                                new ShareVerseTask().execute(textWithSender);
                            }
                        }

                        // If the user selected the second option (WhatsApp)
                        if (which == whatsappOption) {
                            Intent whatsappIntent = new Intent();
                            whatsappIntent.setAction(android.content.Intent.ACTION_SEND);

                            // The message is the text without sender plus a link built from
                            // version, book code, chapter and first verse number; setPackage
                            // limits the intent to one app, and the catch ignores its absence.
                            whatsappIntent.putExtra(Intent.EXTRA_TEXT, textWithoutSender + "\n http://scripture-share.example/app/" + version + "/" + shareBookCode + "/" + chapterText + "/" + verseNumberText);

                            whatsappIntent.setType("text/plain");
                            whatsappIntent.setPackage("com.whatsapp");
                            try {
                                startActivity(whatsappIntent);
                            } catch (Exception e) {

                            }
                        }

                        // The image screen gets the book code, chapter, first verse and the
                        // ";"-separated verse list.
                        if (which == imageOption) {

                            Intent intToShare = new Intent(getActivity(), ShareImageActivity.class);

                            intToShare.putExtra("livrod", shareBookCode);
                            intToShare.putExtra("capd", chapterText);
                            intToShare.putExtra("verd", verseNumberText);
                            intToShare.putExtra("sver", verseList);
                            startActivity(intToShare);


                        }

                        if (which == otherAppsOption) {
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, textWithSender);
                            try {
                                startActivity(Intent.createChooser(sendIntent, getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.share)));

                            } catch (Exception e) {
                            }


                        }

                        // resetSelection runs after any option and again from the cancel and
                        // dismiss listeners; a repeated call finds no flags set and leaves the
                        // verses as they are.
                        resetSelection();

                    }
                })
                .show();


        // Set cancel listeners
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resetSelection();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resetSelection();
            }
        });

    }

    public void shareExplanation() {

        // Shares the commentary panel text with a fixed explanation label, book and chapter, and
        // the apostolica app name; the commentary marker character is removed first.
        String text = commentaryText.getText().toString();

        String senderApp = getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.apo_biblia_menu);
        String texto = "Explica\u00e7\u00e3o da passagem " + bookNames[ResourceHelper.getBookIndex(bookCode)] + " " + chapter + ":" + text.replace("\uD83D\uDCAC", "") + " - " + senderApp;

        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        sendIntent.putExtra(Intent.EXTRA_TEXT, texto);
        try {
            startActivity(Intent.createChooser(sendIntent, getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.share)));

        } catch (Exception e) {
        }


    }

    @SuppressLint("NewApi")
    private void copyVerses() {

        // Builds the same text as shareVerses with the sender appended, and puts it on the
        // clipboard under the verse label.
        String text = "";
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Filter

        for (int i = 0; i < verseCount; i++) {

            if (selectedVerses[i] == 1) {
                text = text + " " + verseViews[i].getText().toString();
                if (version.contentEquals("niv") && htmlFlags[i] > 0) {


                    text = text.replaceAll("(?<=\\{).*?(?=\\})", "");
                    text = text.replaceAll("\\{\\}", "");
                    text = text.replaceAll("  ", " ");
                }
            }
        }

        String senderApp = getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.app_name);

        if (version.contentEquals("kja")) {

            senderApp = "B\u00edblia KJA Offline";
        }

        if (version.contentEquals("apostolica")) {

            senderApp = getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.apo_biblia_menu);
        }

        text = bookNames[ResourceHelper.getBookIndex(bookCode)] + " " + chapter + ":" + text.replace("\uD83D\uDCAC", "") + " - " + senderApp;

        // Add the clip object
        android.content.ClipData clip = android.content.ClipData.newPlainText(getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.versiculo), text);
        clipboard.setPrimaryClip(clip);

        // Inform the user
        Snackbar.make(getView(), getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.copiarm), Snackbar.LENGTH_LONG).show();

        Animation slide = AnimationUtils.loadAnimation(getContext(), com.pelnevio.bibleoffline_pt_ra.paid.R.anim.anim_slide_out_left);
        horizontalScroll.startAnimation(slide);
        horizontalScroll.setVisibility(View.INVISIBLE);

        if (version.contentEquals("apostolica")) {
            apostolicaScroll.setVisibility(View.INVISIBLE);
        }

        resetSelection();

    }

    /* Copy the explanation to the clipboard */
    @SuppressLint("NewApi")
    private void copyExplanation() {


        // Copies the panel text with the same label and sender as shareExplanation; the clip
        // description is the apostolica menu name.
        String text = commentaryText.getText().toString();

        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        String senderApp = getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.apo_biblia_menu);
        text = "Explica\u00e7\u00e3o da passagem " + bookNames[ResourceHelper.getBookIndex(bookCode)] + " " + chapter + ":" + text.replace("\uD83D\uDCAC", "") + " - " + senderApp;

        // Add the clip object
        android.content.ClipData clip = android.content.ClipData.newPlainText(getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.apo_biblia_menu), text);
        clipboard.setPrimaryClip(clip);

        // Inform the user
        Snackbar.make(getView(), getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.copiarm), Snackbar.LENGTH_LONG).show();

        Animation slide = AnimationUtils.loadAnimation(getContext(), com.pelnevio.bibleoffline_pt_ra.paid.R.anim.anim_slide_out_left);
        horizontalScroll.startAnimation(slide);
        horizontalScroll.setVisibility(View.INVISIBLE);

        if (version.contentEquals("apostolica")) {
            apostolicaScroll.setVisibility(View.INVISIBLE);
        }

        resetSelection();

    }


    private void showCorrectionDialog() {

        // A report needs exactly one selected verse: selectedCount counts them, and selectedVerse
        // keeps the number from the last one.
        selectedVerse = "";
        String Textoversiculo = "";
        String v = "";
        int selectedCount = 0;
        String[] Valores;

        // Only one selected verse can be corrected at a time; count the selection
        for (int i = 0; i < verseCount; i++) {

            if (selectedVerses[i] == 1) {
                v = v + "-" + (i + 1);
                Valores = verseViews[i].getText().toString().split("\\. ");

                // Strips the leading "N. " by length: rows 0 to 8 have a one-digit number plus ".
                // ", three characters, so "5. Text" becomes "Text"; rows 9 to 98 cut four and
                // later rows five. This relies on the number being row plus one.
                if (i < 9) {
                    Textoversiculo = verseViews[i].getText().toString().substring(3);
                } else if (i < 99) {
                    Textoversiculo = verseViews[i].getText().toString().substring(4);
                } else {
                    Textoversiculo = verseViews[i].getText().toString().substring(5);
                }

                selectedVerse = Valores[0];
                selectedCount++;
            }

        }

        if (selectedCount == 1) {

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //inflate from custom xml
            View view = inflater.inflate(R.layout.correcao_dialog, (ViewGroup) getActivity().findViewById(R.id.layout_root));

            TextView txtversiculo = (TextView) view.findViewById(R.id.versiculo);
            Button btncancel = (Button) view.findViewById(R.id.btncancel);
            Button btnsalvar = (Button) view.findViewById(R.id.btnsave);
            correctionInput = (EditText) view.findViewById(R.id.txtanotacoes);
            correctionInput.setText(Textoversiculo);

            // The label reads "<book>: <chapter>.<verse>".
            txtversiculo.setText(bookNames[ResourceHelper.getBookIndex(bookCode)] + ": " + chapter + "." + selectedVerse);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setView(view);
            correctionDialog = builder.create();


            btncancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    correctionDialog.cancel();
                }
            });

            btnsalvar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isNetworkAvailable()) {

                        // Get the version name of the current App
                        String versioncode = "1";
                        // The app's version name goes into the report; "1" stays if the package
                        // lookup fails.
                        PackageManager pm = getActivity().getPackageManager();
                        PackageInfo pi = null;
                        try {
                            pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
                            versioncode = pi.versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }


                        try {

                            // Send the correction to the server
                            HttpClient client = new DefaultHttpClient();
                            // Only the app version name and the edited text are URL-encoded.
                            // version, bookCode, chapter and selectedVerse are inserted as they
                            // stand.
                            String correctionQuery = "token=YOUR_API_TOKEN" +
                                    "&versao=" + version +
                                    "&vapp=" + URLEncoder.encode(versioncode) +
                                    "&livro=" + bookCode +
                                    "&capitulo=" + chapter +
                                    "&versiculo=" + selectedVerse +
                                    "&text=" + URLEncoder.encode(correctionInput.getText().toString());


                            String correctionUrl = "https://www.corrections.example/ws/insere_correcao.php?" + correctionQuery;
                            Log.v("MyActivity", correctionUrl);

                            // DownloadTask sends the report in the background and its reply is not
                            // read, so the snackbar below reports sending as soon as the task
                            // starts.
                            new DownloadTask().execute(correctionUrl);


                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }

                        Snackbar.make(getView(), getString(R.string.correcaosend), Snackbar.LENGTH_LONG)
                                .show();
                        correctionDialog.dismiss();

                    } else {
                        Snackbar.make(getView(), getString(R.string.correcaocone), Snackbar.LENGTH_LONG)
                                .show();
                    }

                }
            });


            correctionDialog.show();


        } else {
            // Zero or several selected verses get a snackbar instead of the dialog.
            Snackbar.make(getView(), getString(R.string.correcaomais), Snackbar.LENGTH_LONG)
                    .show();
        }

        // Both branches end by hiding the bar and clearing the selection.
        Animation animSlideOut = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
        horizontalScroll.startAnimation(animSlideOut);
        horizontalScroll.setVisibility(HorizontalScrollView.INVISIBLE);

        if (version.contentEquals("apostolica")) {
            apostolicaScroll.setVisibility(ScrollView.INVISIBLE);

        }

        resetSelection();

    }

    private void bookmarkSelected() {

        // Records which verses this call bookmarked so that undo removes only those. The loop runs
        // to verseCount, so verseCount must not exceed selectedVerses.length.
        final int[] c = new int[selectedVerses.length];

        for (int i = 0; i < verseCount; i++) {
            c[i] = 0;

            if (selectedVerses[i] == 1) {

                // Bookmark key "bookmark_<bookIndex>_<chapter>_<verse>" with value "<book>
                // <chapter>: <verse text>"; example the verse showing "3. ..." in chapter 2 of
                // book index 0 writes "bookmark_0_2_3".
                String verseText = verseViews[i].getText().toString();
                String[] verseParts = verseText.split("\\.");
                String bookmarkText = bookNames[ResourceHelper.getBookIndex(bookCode)] + " " + chapter + ": " + verseText;

                prefsEditor.putString("bookmark_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + verseParts[0], bookmarkText);
                prefsEditor.commit();
                backupManager.dataChanged();

                c[i] = 1;

            }
        }

        Snackbar.make(rootView, getString(R.string.bookmarkm), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Undo re-reads the verse number from verseViews at tap time. Clearing c[i] makes
                        // a second tap on undo do nothing.
                        for (int i = 0; i < verseCount; i++) {

                            if (c[i] == 1) {

                                String[] verseParts = verseViews[i].getText().toString().split("\\.");

                                prefsEditor.remove("bookmark_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + verseParts[0]);
                                prefsEditor.commit();
                                backupManager.dataChanged();

                                c[i] = 0;

                            }
                        }

                    }
                })

                .show();


        Animation animSlideOut = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
        horizontalScroll.startAnimation(animSlideOut);
        horizontalScroll.setVisibility(HorizontalScrollView.INVISIBLE);
        if (version.contentEquals("apostolica")) {
            apostolicaScroll.setVisibility(ScrollView.INVISIBLE);

        }

        resetSelection();


    }

    private void resetSelection() {

        // Repaints each selected verse from its stored colour, restores the NIV placeholder text
        // and clears its flag; the key uses row plus one as the verse number.
        try {

            for (int i = 0; i < verseCount; i++) {
                if (selectedVerses[i] == 1) {

                    highlightColor = prefs.getString("cores_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + (i + 1), "");

                    //NIV
                    if (version.contentEquals("niv")) {
                        if (htmlFlags[i] > 0) {
                            verseViews[i].setText(Html.fromHtml(boldNoteTexts[i]));
                        }
                    }


                    if (highlightColor.contentEquals("amarelo")) {
                        verseViews[i].setBackgroundColor(yellowColor);
                        if (nightMode == 1) {
                            verseViews[i].setTextColor(Color.BLACK);
                        }

                    } else if (highlightColor.contentEquals("azul")) {
                        verseViews[i].setBackgroundColor(blueColor);
                    } else if (highlightColor.contentEquals("verde")) {
                        verseViews[i].setBackgroundColor(greenColor);
                    } else if (highlightColor.contentEquals("laranja")) {
                        verseViews[i].setBackgroundColor(orangeColor);
                    } else if (highlightColor.contentEquals("rosa")) {
                        verseViews[i].setBackgroundColor(pinkColor);
                    } else if (highlightColor.contentEquals("roxo")) {
                        verseViews[i].setBackgroundColor(purpleColor);
                    } else if (highlightColor.contentEquals("vermelho")) {
                        verseViews[i].setBackgroundColor(redColor);
                    } else {

                        // With no stored colour the grey selection background is removed.
                        verseViews[i].setBackgroundDrawable(null);


                    }

                    selectedVerses[i] = 0;

                }
            }

        } catch (Exception e) {

        }

        try {
            // Callers usually hide horizontalScroll before calling this, so this branch is often skipped
            // while the button restore below still runs.
            if (horizontalScroll.getVisibility() == (HorizontalScrollView.VISIBLE)) {
                Animation animSlideOut = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
                horizontalScroll.startAnimation(animSlideOut);
                horizontalScroll.setVisibility(HorizontalScrollView.INVISIBLE);
                if (version.contentEquals("apostolica")) {
                    apostolicaScroll.setVisibility(ScrollView.INVISIBLE);
                }


            }

            // The chapter buttons come back only when neither the colour bar nor the audio player
            // is showing, so they stay hidden during playback; the player is looked up in the
            // activity's view tree.
            if (horizontalScroll.getVisibility() == (HorizontalScrollView.INVISIBLE) && getActivity().findViewById(R.id.playeraudio).getVisibility() == LinearLayout.INVISIBLE) {

                if (fabSecondary.getVisibility() == (FloatingActionButton.INVISIBLE)) {
                    Animation animGrow = AnimationUtils.loadAnimation(getContext(), R.anim.grow_shrink);
                    fabSecondary.startAnimation(animGrow);
                    fabSecondary.setVisibility(FloatingActionButton.VISIBLE);
                    fabSecondary.setClickable(true);


                }

                if (fabPrimary.getVisibility() == (FloatingActionButton.INVISIBLE)) {
                    Animation animGrow = AnimationUtils.loadAnimation(getContext(), R.anim.grow_shrink);
                    fabPrimary.startAnimation(animGrow);
                    fabPrimary.setVisibility(FloatingActionButton.VISIBLE);
                    fabPrimary.setClickable(true);

                }
            }

            // The menu rebuild picks the normal menu once the bar is hidden.
            getActivity().invalidateOptionsMenu();

        } catch (Exception e) {

        }
    }

    private void playSelectedVerses(boolean text) {

        // When text is true, every verse's text, not only the selected ones, is collected and
        // passed to downloadAudio as its second argument.
        String vTexto = "";

        if (text) {
            try {

                for (int i = 0; i < verseCount; i++) {
                    vTexto = vTexto + " " + verseViews[i].getText().toString();

                }

            } catch (Exception e) {

            }
        }

        // The permission request applies only on API 23 and later, where runtime permissions
        // exist; onRequestPermissionsResult calls this method again after a grant.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            requestStoragePermission();

        } else {

            // STORAGE permission has been granted, preview Storage.
            Log.i("MyActivity", "STORAGE permission has already been granted. Displaying Storage preview.");


            Log.i("MyActivity", version + " " + bookCode + " " + audioPurchased);

            // Chapters in "niv" are free only in books "01O" and "40N"; elsewhere the purchase
            // flag is required.
            if (version.contentEquals("niv") && !bookCode.contentEquals("01O") && !bookCode.contentEquals("40N") && !audioPurchased) {

                Log.i("MyActivity", "Vou ver se tem que comprar o audio antes de usar");

                FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                Log.d("RemoteConfig", String.valueOf(remoteConfig.getBoolean("campanhacrowd")));

                // The remote flag chooses between a video popup and the purchase dialog.
                final boolean CrowdFundingCampaign = remoteConfig.getBoolean("campanhacrowd");

                if (CrowdFundingCampaign) {

                    Intent myIntent = new Intent(getActivity(), PopUPYoutubeActivity.class);
                    startActivity(myIntent);

                } else {

                    new AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.nivbuydialogtext))
                            .setTitle(getString(R.string.nivbuydialogtitle))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.nivbuydialogviewprice),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {

                                            getActivity().getSupportFragmentManager().beginTransaction()
                                                    .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                                                    .add(container.getId(), new NivLiveBuyFragment())
                                                    .addToBackStack((String) null)
                                                    .commit();
                                        }
                                    })

                            .setNegativeButton(getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    })
                            .show();
                }

            } else {

                Log.i("MyActivity", "Audio comprado");

                File SDCardRoot = getActivity().getExternalFilesDir(null);

                // Example: version "niv", bookCode "01O" and chapter 3 give <external files
                // dir>/<package>/niv/mp3/01O_3.mp3. playAudioFile builds the same path and must
                // stay in step with this one.
                File f = new File(SDCardRoot, "/" + getActivity().getPackageName() + "/" + version + "/mp3" + "/" + bookCode + "_" + chapter + ".mp3");

                // A cached file plays at once; otherwise DownloadBibleTask fetches it and plays it
                // from onPostExecute.
                if (f.exists()) {

                    playAudioFile();

                } else {

                    downloadAudio(version, vTexto);

                }

            }

        }

        if (horizontalScroll.getVisibility() == (HorizontalScrollView.VISIBLE)) {
            Animation animSlideOut = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
            horizontalScroll.startAnimation(animSlideOut);
            horizontalScroll.setVisibility(HorizontalScrollView.INVISIBLE);

            if (version.contentEquals("apostolica")) {
                apostolicaScroll.setVisibility(ScrollView.INVISIBLE);

            }

        }

        resetSelection();

    }

    private void requestStoragePermission() {
        Log.i("MyActivity", "STORAGE permission has NOT been granted. Requesting permission.");

        try {
            // A rationale snackbar is shown when the system says one is due; it stays until its
            // button asks again. Both paths use request code 0, which onRequestPermissionsResult
            // checks.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Provide an additional rationale to the user if the permission was not granted
                // and the user would benefit from additional context for the use of the permission.
                Log.i("MyActivity", "Displaying Storage permission rationale to provide additional context.");
                Snackbar.make(getView(), R.string.permission_storage_rationale,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.changelog_ok_button, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {

                                    requestPermissions(
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            0);
                                } catch (Exception e) {

                                }

                            }
                        })
                        .show();
            } else {

                // Storage permission has not been granted yet. Request it directly.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        0);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        try {
            Log.i("MyActivity", "Entrei no onRequestPermissionsResult. " + requestCode);
            // Only a single granted result counts as success; a grant retries playback with the
            // verse text collected.
            if (requestCode == 0) {
                // Received permission result for Storage permission.
                Log.i("MyActivity", "Received response for Storage permission request.");

                // Check if the only required permission has been granted
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Storage permission has been granted, preview Storage
                    Log.i("MyActivity", "Storage permission has now been granted. Showing preview.");
                    Snackbar.make(getView(), R.string.permision_available_storage,
                            Snackbar.LENGTH_SHORT)
                            .show();
                    playSelectedVerses(true);
                } else {
                    Log.i("MyActivity", "Storage permission was NOT granted.");
                    Snackbar.make(getView(), R.string.permissions_not_granted,
                            Snackbar.LENGTH_SHORT)
                            .show();
                }

            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {

        }

    }

    private void playAudioFile() {
        try {

            AlertDialog.Builder builder;

            File SDCardRoot = getActivity().getExternalFilesDir(null);

            File f = new File(SDCardRoot, "/" + getActivity().getPackageName() + "/" + version + "/mp3" + "/" + bookCode + "_" + chapter + ".mp3");

            if (f.exists()) {

                // The same relative path goes to the service as "audio_url", so the service plays
                // the file checked just above.
                Intent svc = new Intent(appContext, AudioPlaybackService.class);
                svc.putExtra("audio_url", "/" + getActivity().getPackageName() + "/" + version + "/mp3" + "/" + bookCode + "_" + chapter + ".mp3");

                svc.putExtra("title_url", bookNames[ResourceHelper.getBookIndex(bookCode)] + " - " + chapter);
                // bookCode and chapter travel under the keys "01O" and "1"; the service has to read
                // these same keys.
                svc.putExtra("01O", bookCode);
                svc.putExtra("1", chapter);
                // Speed comes from "speed_tipo", default 1.0.
                svc.putExtra("speed", playbackSpeed);

                svc.setAction(AudioPlaybackService.ACTION_PLAY);
                getActivity().startService(svc);

                // The mp3's album tag is read as the timing list: comma-separated seconds at which
                // each verse ends, used by the highlight and verse-skip code. A file without the
                // tag yields null, which showPlayer turns into the "naotem" marker.
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                Uri uri = Uri.fromFile(f);

                mmr.setDataSource(getActivity(), uri);
                String album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);

                // The service starts asynchronously, so waitForAudioThenPlay polls until it plays
                // before the player is shown.
                waitForAudioThenPlay(album);

            } else {
                // A missing file, for example after a failed download, shows the audio error
                // dialog.
                builder = new AlertDialog.Builder(appContext);
                builder.setMessage(getString(R.string.audio_error))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.close),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                builder.create().show();
            }

        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {

        if (adView != null) {
            adView.destroy();
        }
        if (bibleDatabase != null) {
            bibleDatabase.close();
        }
        if (apostolicaDatabase != null) {
            apostolicaDatabase.close();
        }
        // Removing all callbacks stops the audio polling loops, which would otherwise keep calling
        // trackProgress after the page is destroyed.
        handler.removeCallbacksAndMessages(null);
        //Destroy Audio service
        if (audioBound) {
            // Unbinding only when bound avoids the IllegalArgumentException that unbindService
            // throws for a connection that is not registered.
            getActivity().unbindService(audioConnection);
            audioBound = false;
        }
        //Destroy Billing service
        if (billingService != null) {
            // billingService is set only after checkSubscription bound the billing service and the
            // connection arrived.
            getActivity().unbindService(billingConnection);
        }

        Log.v("MyActivity","Entrei e Destroy o app");

        super.onDestroy();

    }

    private void showPlayer(final String bookCodes_final) {


        try {

            // Slides the player in, hides the chapter buttons and wires close, seek bar, play and
            // pause, and verse back and forward, all sharing the bookCodes timing array.
            Animation animationSlideInLeft = AnimationUtils.loadAnimation(this.getContext(), R.anim.anim_slide_in_left);

            ViewGroup audioPlayer = (ViewGroup) this.getActivity().findViewById(R.id.playeraudio);
            audioPlayer.startAnimation(animationSlideInLeft);
            audioPlayer.setVisibility(View.VISIBLE);

            if (fabPrimary.getVisibility() == View.VISIBLE) {
                fabPrimary.setVisibility(View.INVISIBLE);
            }
            if (fabSecondary.getVisibility() == View.VISIBLE) {
                fabSecondary.setVisibility(View.INVISIBLE);
            }


            btnCopy = (ImageButton) getActivity().findViewById(R.id.buttonAFechar);
            btnCopy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Close stops the service, slides the player out, clears the playback
                    // highlight and brings the chapter buttons back.
                    audioService.stop();


                    try {
                        Animation animationSlideOutRight = AnimationUtils.loadAnimation(HomeFragment.this.getContext(), R.anim.anim_slide_out_right);
                        ViewGroup audioPlayer = (ViewGroup) getActivity().findViewById(R.id.playeraudio);
                        audioPlayer.startAnimation(animationSlideOutRight);
                        audioPlayer.setVisibility(View.INVISIBLE);

                        resetSelection();
                        fabPrimary.setVisibility(View.VISIBLE);
                        fabSecondary.setVisibility(View.VISIBLE);

                    } catch (Exception e) {

                    }


                }
            });



            //Seek Bar
            audioSeekBar = (SeekBar) getActivity().findViewById(R.id.SeekBarAudio);

            // The bar's range is the duration in milliseconds, the same unit as
            // getCurrentPosition.
            audioSeekBar.setMax(audioService.getDuration());

            // Returning false lets the bar handle the touch itself; each event seeks to the
            // progress held at that moment, and seekToProgress does nothing while paused.
            audioSeekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    seekToProgress(v);
                    return false;
                }
            });


            // The album tag is split on commas; a missing tag leaves a one-element "naotem" array,
            // which the highlight and forward-skip code pass over.
            if (bookCodes_final != null) {
                bookCodes = bookCodes_final.split(",");
            } else {
                bookCodes = new String[1];
                bookCodes[0] = "naotem";
            }


            //Atualiza o Seekbar
            //Atualiza o versiculo
            try {
                // Starts polling; an IllegalStateException from the media calls is ignored.
                trackProgress(bookCodes);
            } catch (IllegalStateException e) {
            }


            btnBack = (ImageButton) getActivity().findViewById(R.id.ButtonPlayStop);
            btnBack.setImageResource(R.drawable.ic_pause_black_24dp);
            btnBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    togglePlayPause(bookCodes);
                }
            });


            backButton = (ImageButton) getActivity().findViewById(R.id.ButtonBackV);
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    seekBackVerse(bookCodes);

                }
            });

            btnNote = (ImageButton) getActivity().findViewById(R.id.ButtonForwardV);
            btnNote.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    seekForwardVerse(bookCodes);

                }
            });


        } catch (NullPointerException e) {

        }
    }


    public void waitForAudioThenPlay( final String bookCodes_final) {
        // Shows the player once the service plays or after more than 10 retries. Counting:
        // lastSelected goes from 0 to 11 over eleven one-second waits, and the twelfth call shows
        // the player and resets it to 0.
        if (audioService.isPlaying() || lastSelected > 10) {

                lastSelected = 0;
                showPlayer(bookCodes_final);

        } else {

            Runnable waitForAudioRunnable = new Runnable() {
                @Override
                public void run() {
                    waitForAudioThenPlay(bookCodes_final);
                }
            };

            lastSelected++;
            handler.postDelayed(waitForAudioRunnable, 1000);
        }
    }

    public boolean isScreenOn( Context context) {
        // API 20 and later check every display, and any display not in STATE_OFF counts as on;
        // older versions ask PowerManager.
        if (Build.VERSION.SDK_INT >= 20) {
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            boolean screenOn = false;

            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    screenOn = true;
                }
            }

            return screenOn;
        }
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
    }


    public void trackProgress(final String[] bookCodes_final  ) {

        try {

            // Polls every 16 ms while playing, about 60 times a second: marks the verse for the
            // current position and, in the next run, moves the bar to the position read in this
            // run. Example: duration 60000 ms puts the end point at 59.6 s, so a position of 59700
            // ms takes the end branch.
            final int position = audioService.getCurrentPosition();
            if (position * 0.001 < audioService.getDuration() * 0.001 - .4) {

                if (audioService.isPlaying()) {
                    Runnable progressUpdateRunnable = new Runnable() {
                        @Override
                        public void run() {
                            trackProgress(bookCodes_final);
                            //Atualizo Seek Bar
                            audioSeekBar.setProgress(position);
                        }
                    };


                    // The verse mark runs only with a real timing list, not with the "naotem"
                    // marker.
                    if (bookCodes_final.length >= 1 && bookCodes_final[0] !="naotem") {

                        highlightVerse(bookCodes_final,position);
                    }

                    int delay = 16;
                    handler.postDelayed(progressUpdateRunnable, delay);

                } else {
                    // A paused service ends the loop here; togglePlayPause restarts it on resume.
                    audioService.pause();
                    resetSelection();
                }

            } else {
                Log.v("Media", "Entrei final ");

                if (getActivity() != null) {
                    Log.v("Media", "Entrei final 2");
                    audioService.pause();
                    audioService.stop();
                    resetSelection();
                    // With the screen off, playback stops without moving chapters; with it on, the
                    // page advances.
                    if (!isScreenOn(this.getContext())) {


                    } else {


                        pageIndex = 1;
                        prefsEditor.putInt("ver", 1);
                        if (chapterCount != null) {

                            // Same next-chapter rule as openNextChapter, including the wrap from
                            // index 65 to "01O"; the two copies must change together.
                            if (chapter.intValue() == chapterCount.intValue()) {

                                if (bookIndex.intValue() == 65) {

                                    prefsEditor.putInt("cap", 1);
                                    prefsEditor.putString("livro", "01O");
                                    prefsEditor.commit();


                                } else {

                                    prefsEditor.putString("livro", ResourceHelper.getBookCode(bookIndex.intValue() + 1));
                                    prefsEditor.putInt("cap", 1);
                                    prefsEditor.commit();

                                }

                            } else {

                                prefsEditor.putInt("cap", chapter + 1);
                                prefsEditor.putString("livro", bookCode);
                                prefsEditor.commit();

                            }


                            backupManager.dataChanged();

                            Log.v("Media", "Entrei final 3");


                            // "audiodownload" makes the new page's load task call
                            // playSelectedVerses(false) once its views are built, so playback
                            // continues into the next chapter.
                            Bundle arguments = new Bundle();
                            arguments.putBoolean("audiodownload", true);

                            Fragment homeFragment = new HomeFragment();
                            homeFragment.setArguments(arguments);

                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.anim.anim_slide_in_left, 0)
                                    .replace(container.getId(), homeFragment, "maintag").addToBackStack((String) null).commit();
                        }

                    }

                }

            }

        } catch (Exception e) {

        }


    }

    private boolean isViewVisible(View v, ScrollView scrollViewParent) {
        // Compares the view's rectangle in the scroll content with the visible window given by the
        // scroll offset and size. Example: scrollY 1000 and height 800 give a window from 1000 to
        // 1800, and a view from 1700 to 1900 intersects it.
        Rect scrollBounds = new Rect();
        v.getHitRect(scrollBounds);
        Rect scrollArea = new Rect(scrollViewParent.getScrollX(), scrollViewParent.getScrollY(), scrollViewParent.getScrollX() + scrollViewParent.getWidth(), scrollViewParent.getScrollY() + scrollViewParent.getHeight());
        Boolean isWithinBounds = false;

        if (Rect.intersects(scrollArea, scrollBounds)) {
            isWithinBounds = true;
        }
        return isWithinBounds;
    }

    private void highlightVerse(final String[] bookCodes_final,final int position){

        // The position in seconds is compared with the timing list: the first entry greater than
        // the position picks row i, so entry i is where row i ends. Example: list "4.5,9.2,15" and
        // 6 s pick row 1.
        double position_double = position * 0.001;


        try{

            for (int i = 0; i < bookCodes_final.length; i++) {

            if (position_double < Double.valueOf(bookCodes_final[i])) {

                //Rolo a tela se seleçao estver fora
                if (i < bookCodes_final.length-2){

                    // When row i+2 is off screen the scroll puts row i at the top, so the next
                    // verses stay in view; the last two rows skip this test because i+2 would be
                    // past the list.
                    if (!isViewVisible(verseViews[i + 2], scrollView)) {

                        int y = verseViews[i].getTop();
                        scrollView.smoothScrollTo(0, y);
                    }
                }


                //Seleciono verso que está em playback
                if (verseViews[i].getBackground() == null) {
                    // The row is marked only when it is not already grey, so repeated ticks inside
                    // one verse do not reset and repaint each time.
                    resetSelection();
                    selectedVerses[i] = 1;
                    verseViews[i].setBackgroundColor(Color.LTGRAY);

                } else {
                    // Backgrounds set by setBackgroundColor are ColorDrawables; any other drawable
                    // makes the cast throw, and the catch skips this tick.
                    ColorDrawable cd = (ColorDrawable) verseViews[i].getBackground();
                    int colorCode = cd.getColor();
                    if (colorCode != Color.LTGRAY) {

                        resetSelection();
                        selectedVerses[i] = 1;
                        verseViews[i].setBackgroundColor(Color.LTGRAY);
                    }
                }

                break;

            }

        }


        }catch (Exception e){

        }



    }

    private void togglePlayPause(String[] bookCodes_final) {

        //Ajusto o botao play/pause
        int position = audioService.getCurrentPosition();

        // The icon shows the action a tap will do next.
        if (audioService.isPlaying()) {
            btnBack.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            audioService.pause();
        } else {
            btnBack.setImageResource(R.drawable.ic_pause_black_24dp);
            try {
                // trackProgress is restarted because its loop ended when the service paused.
                audioService.play();
                trackProgress(bookCodes_final);
            } catch (IllegalStateException e) {
                audioService.pause();
            }
        }

    }

    private void seekBackVerse(String[] bookCodes_final) {

        // Finds the current verse like highlightVerse and seeks to the start of the previous one.
        // Example with "4.5,9.2,15": at 10 s i is 2 and the seek goes to entry 0, 4500 ms; at 6 s
        // i is 1 and the seek goes to 0; in the first verse nothing happens.
        double position_double = audioService.getCurrentPosition() * 0.001;

        try{


            for (int i = 0; i < bookCodes_final.length; i++) {


            if (position_double < Double.valueOf(bookCodes_final[i])) {

                if (i >= 1) {
                    if (i == 1) {
                        audioService.seekTo(0);
                    } else {
                        int i_seek =i -2;
                        Double position_seek = (Double.parseDouble(bookCodes_final[i_seek]) * 1000);
                        audioService.seekTo(position_seek.intValue());
                    }
                }

                break;

            }

        }


        }catch (Exception e){

        }





    }

    private void seekForwardVerse(String[] bookCodes_final) {

        // Seeks to the end of the current verse, which is the start of the next. Example with
        // "4.5,9.2,15": at 6 s the seek goes to 9200 ms. The last entry is not used as a target,
        // so in the last verse nothing happens.
        double position_double = audioService.getCurrentPosition() * 0.001;
        try{

            for (int i = 0; i < bookCodes_final.length; i++) {

            if (bookCodes_final[i].contentEquals("naotem")) {

            } else {
                if (position_double < Double.valueOf(bookCodes_final[i])) {

                    if (i < bookCodes_final.length - 1) {
                        Double position_seek = (Double.parseDouble(bookCodes_final[i]) * 1000);
                        audioService.seekTo(position_seek.intValue());
                    }
                    break;
                }
            }

        }

        }catch (Exception e){

        }




    }

    private void seekToProgress(View v) {
        // Seeking is ignored while paused.
        if (audioService.isPlaying()) {
            SeekBar sb = (SeekBar) v;
            audioService.seekTo(sb.getProgress());
        }
    }


    private void downloadAudio(String audioUrl_String, String folder_String) {

        if (isNetworkAvailable()){

            //Update audio host from remote config
            FirebaseRemoteConfig tmpRemoteConfig = FirebaseRemoteConfig.getInstance();
            // A non-empty remote "hostaudio" replaces the default prefix before the URL is built.
            if (!tmpRemoteConfig.getString("hostaudio").isEmpty()){
                audioBaseUrl = tmpRemoteConfig.getString("hostaudio");
            }

            // URL parts: prefix, version, "/16/", book code, "_", chapter and ".mp3"; example
            // "niv", "01O" and chapter 3 give "<prefix>niv/16/01O_3.mp3". DownloadBibleTask saves
            // it under the local path that playAudioFile checks.
            String audioUrl = audioBaseUrl+version+"/16/"+bookCode+"_"+chapter+".mp3";

            HomeFragment.DownloadBibleTask downloadAudioTask = new HomeFragment.DownloadBibleTask();
            downloadAudioTask.execute(new String[]{audioUrl});



        }else {

            // Offline, a non-cancelable dialog explains that the download needs a connection.
            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);

            // Add the buttons
            builder.setMessage(getString(R.string.isdownload)).setCancelable(false).setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();
                }
            });


            builder.create().show();

        }

    }


    /**
     * Decides whether the apostolica subscription is still active. A stored iOS purchase is
     * checked against the record at "apostolica/<uid>" in the Firebase database; otherwise the
     * in-app billing service is asked for owned subscriptions. An inactive result clears
     * "compra_apostolica", empties "purchaseData", moves an apostolica reader to "portuguese" and
     * offers renewal in a snackbar.
     */
    protected void checkSubscription(){

        try{

        Boolean isSubscribedIOS = prefs.getBoolean("compra_apostolica_ios",false);

            if (isSubscribedIOS) {

                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                // With no signed-in user the stored iOS purchase cannot be checked, so it is
                // treated as ended.
                if (user == null) {

                    Log.v("Sub","Assinatura Desativada");
                    prefsEditor.putBoolean("compra_apostolica",false);
                    prefsEditor.putBoolean("compra_apostolica_ios", false);
                    prefsEditor.putString("purchaseData", "");
                    if (version.contentEquals("apostolica")) {
                        prefsEditor.putString("versaob", "portuguese");
                    }
                    prefsEditor.commit();
                    backupManager.dataChanged();


                    Snackbar snackbar = Snackbar.make(getView(), getString(R.string.apo_expired), Snackbar.LENGTH_LONG);
                    snackbar.setAction(R.string.apo_expired_renew, new HomeFragment.SubscribeClickListener());
                    snackbar.show();


                } else {
                    FirebaseDatabase.getInstance().getReference().child("apostolica").child(user.getUid())
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {

                                    Boolean isPurchased = false;

                                    // Read the stored iOS subscription of this user
                                    UserApostolicaIOS userGet = dataSnapshot.getValue(UserApostolicaIOS.class);
                                    // A record counts as active when ativado is true; for tipo
                                    // "ios" the expiry must also be less than 40 days past.
                                    // Example: an expiry 45 days ago gives 45, at least 40, so
                                    // inactive. A record with ativado true and another tipo stays
                                    // active.
                                    if (userGet != null && userGet.tipo != null) {

                                        String tipo = userGet.tipo;
                                        isPurchased = userGet.ativado;


                                        if ((isPurchased) && (tipo.contentEquals("ios"))) {

                                            long milliseconds = userGet.expirationDateMs;

                                            long expiredTimeDays;
                                            // Converting milliseconds to days
                                            Date dateCurrent = new Date();

                                            // Whole days by integer division of the elapsed
                                            // milliseconds by 86400000.
                                            expiredTimeDays = (dateCurrent.getTime() - milliseconds) / (1000 * 60 * 60 * 24);
                                            if (expiredTimeDays >= 40) {
                                                isPurchased = false;
                                            }
                                        }

                                    }

                                    if (!isPurchased) {
                                        Log.v("Sub","Assinatura Desativada");
                                        prefsEditor.putBoolean("compra_apostolica", false);
                                        prefsEditor.putBoolean("compra_apostolica_ios", false);
                                        prefsEditor.putString("purchaseData", "");
                                        if (version.contentEquals("apostolica")) {
                                            prefsEditor.putString("versaob", "portuguese");
                                        }
                                        // The current user is read again at callback time, and the
                                        // server flag is set to false to match.
                                        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                                        FirebaseDatabase.getInstance().getReference().child("apostolica").child(uid).child("ativado")
                                                .setValue(isPurchased);
                                        prefsEditor.commit();
                                        backupManager.dataChanged();

                                        try {
                                            Snackbar snackbar = Snackbar.make(getView(), getString(R.string.apo_expired), Snackbar.LENGTH_LONG);
                                            snackbar.setAction(R.string.apo_expired_renew, new HomeFragment.SubscribeClickListener());
                                            snackbar.show();
                                        } catch (Exception e) {

                                        }

                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    // Read failed, log a message
                                    AppLog.debug("No IOS Signature");
                                }
                            });

                }

            } else {
        //Verifico se está ativa no app store
        billingConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                billingService = IInAppBillingService.Stub.asInterface(service);
                try {

                    // Asks billing API version 3 for owned subscriptions ("subs"); response 0
                    // means success, and each owned SKU is paired by index with its purchase JSON.
                    Bundle ownedItems = billingService.getPurchases(3, getActivity().getPackageName(), "subs", null);
                    int response = ownedItems.getInt("RESPONSE_CODE");

                    boolean isPurchased = false;

                    Log.v("Sub", "Response: " + response);
                    if (response == 0) {
                        ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");


                        for (int i = 0; i < purchaseDataList.size(); ++i) {
                            final String purchaseData = purchaseDataList.get(i);
                            String sku = ownedSkus.get(i);
                            // This one SKU is the only one that marks the subscription active.
                            if (sku.contentEquals("com.pelnevio.bibleoffline_pt_ra.paid.item.apostolica")) {

                                isPurchased = true;
                                Log.v("Sub", "purchaseData received");
                                String purchase = prefs.getString("purchaseData",null);


                                // A new server record is written only when purchase data is
                                // already stored and its order id differs from the latest; with
                                // nothing stored, the purchase counts as active but nothing is
                                // written.
                                if (purchase != null){

                                    if (purchaseData != "") {

                                        try {
                                            final JSONObject purchaseDataJson = new JSONObject(purchase);
                                            JSONObject purchaseDataJsonLatest = new JSONObject(purchaseData);

                                            String orderId_Latest = purchaseDataJsonLatest.getString("orderId");
                                            String orderId_Existing = purchaseDataJson.getString("orderId");

                                            if (!orderId_Existing.contentEquals(orderId_Latest)) {

                                                String packageName = purchaseDataJsonLatest.getString("packageName");
                                                String productId = purchaseDataJsonLatest.getString("productId");
                                                long purchaseTime = purchaseDataJsonLatest.getLong("purchaseTime");
                                                Integer purchaseState = purchaseDataJsonLatest.getInt("purchaseState");
                                                String purchaseToken = purchaseDataJsonLatest.getString("purchaseToken");
                                                boolean autoRenewing = purchaseDataJsonLatest.getBoolean("autoRenewing");



                                                String token = FirebaseInstanceId.getInstance().getToken();
                                                // The record holds the purchase fields, platform
                                                // "android", the active flag and the instance token;
                                                // it is written only for a signed-in user, and the
                                                // new purchase JSON is stored for the next
                                                // comparison.
                                                UserApostolica user = new UserApostolica(orderId_Latest, packageName, productId, purchaseTime, purchaseState, purchaseToken, autoRenewing, "android", isPurchased,token);

                                                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                                                if (currentUser != null) {
                                                    String uid = currentUser.getUid();
                                                    FirebaseDatabase.getInstance().getReference().child("apostolica").child(uid).setValue(user);

                                                    //Save purchase data.
                                                    prefsEditor.putString("purchaseData", purchaseData.toString());
                                                    prefsEditor.commit();
                                                    backupManager.dataChanged();
                                                }
                                            }


                                        } catch (Exception e) {

                                        }
                                    }


                                }




                            }
                        }
                    }

                    // No matching SKU, or a non-zero response, ends the subscription the same way
                    // as the iOS path.
                    if (!isPurchased) {
                        Log.v("Sub", "Assinatura Desativada");
                        prefsEditor.putBoolean("compra_apostolica", false);
                        prefsEditor.putString("purchaseData", "");
                        if (version.contentEquals("apostolica")) {
                            prefsEditor.putString("versaob", "portuguese");
                        }
                        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                        if (user != null) {
                            String uid = user.getUid();
                            FirebaseDatabase.getInstance().getReference().child("apostolica").child(uid).child("ativado")
                                    .setValue(isPurchased);
                        }
                        prefsEditor.commit();
                        backupManager.dataChanged();
                        Snackbar snackbar = Snackbar.make(getView(), getString(R.string.apo_expired), Snackbar.LENGTH_LONG);
                        snackbar.setAction(R.string.apo_expired_renew, new HomeFragment.SubscribeClickListener());
                        snackbar.show();

                    } else {

                        Log.v("Sub", "Assinatura Ativa");

                    }


                } catch (Exception e) {

                }
            }


        };


        // The store's package is set on the intent so the bind targets that one service, as newer
        // Android versions require for service intents.
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        getActivity().bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);

            }

        }catch (Exception e){

        }

    }


    public boolean isNetworkAvailable() {

        ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Connected or still connecting both count as available.
        boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();

        if (isConnected) {

            return true;

        } else {

            return false;
        }

    }


	/**
	 * Downloads one chapter's mp3 with a progress dialog and then tries to play it. Progress is
	 * shown in percent; a short or unknown length saves nothing, and a failure removes the partial
	 * file. Cancelling the dialog only closes it, since the cancel listener is empty.
	 */
	class DownloadBibleTask extends AsyncTask<String, String, String> {

		private ProgressDialog progressDialog;
		private boolean cancelled = false;
		private int progress = 0;

		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(true);
			progressDialog.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			progressDialog.setMessage(getString(R.string.download));
			progress = 0;
			if (progressDialog != null) {
				progressDialog.show();
			}

			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
						}
					});

		}

		@Override
		protected String doInBackground(String... sUrl) {
			InputStream input = null;
			OutputStream output = null;
			File audioFile = null;
			try {
				URL url = new URL(sUrl[0]);

				// Create a URLConnection object for the URL
				URLConnection uConnection = url.openConnection();

				uConnection.connect();

				// getContentLength returns -1 when the length is unknown, which is below 1000, so
				// such replies are dropped along with short ones; onPostExecute still runs and
				// playAudioFile reports the missing file.
				int length = uConnection.getContentLength();

				// Responses shorter than 1000 bytes are not saved
				if (length < 1000){
					cancelled=true;
					return null;
					}

				// openStream opens a second connection for the body; the first was used only for
				// the length.
				input = new BufferedInputStream(url.openStream());

				// mkdirs creates missing folders on the path that playSelectedVerses and
				// playAudioFile test.
				new File(getActivity().getExternalFilesDir(null).getPath()+"/"+getActivity().getPackageName()+"/"+version+"/mp3").mkdirs();      
				audioFile = new File(getActivity().getExternalFilesDir(null).getPath()+"/"+getActivity().getPackageName()+"/"+version+"/mp3/"+bookCode+"_"+chapter+".mp3");
				output = new FileOutputStream(audioFile);

				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					publishProgress(""+(int) ((total * 100) / length));
					output.write(data, 0, count);
				}

				output.flush();

				output.close();

				input.close();
			}

			catch (Exception ignoredException) {
				StreamHelper.close(output);
				// A failure deletes the partial file, so the next attempt downloads again instead
				// of playing a broken file.
				if (audioFile != null) audioFile.delete();
			}
			finally {
				StreamHelper.close(input);
				StreamHelper.close(output);
			}
			return null;
		}

		protected void onProgressUpdate(String... progress) {
			try {
				progressDialog.setProgress(Integer.parseInt(progress[0]));
			} catch (Exception ignoredException) {

			}

		}

		@Override
		protected void onPostExecute(String result) {
			try {
				progressDialog.dismiss();
			} catch (Exception ignoredException) {
			}
			// playAudioFile runs after every finish, including short or failed downloads, and
			// shows the error dialog when no file exists.
			playAudioFile();
		}

		@Override
		protected void onCancelled(String result) {
			try {
				progressDialog.dismiss();
			} catch (Exception ignoredException) {
			}
		}
	}

	/**
	 * Loads the current chapter from the apostolica database. doInBackground queries the verses
	 * and the chapter counts of this and the previous book, sizes the per-verse arrays and picks
	 * the heading source; onPostExecute builds the views and needs the cursor left open. Database
	 * errors are swallowed, leaving fields as they were.
	 */
	class LoadBibleTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			Log.v("MyActivity", "CarregaBanco onPreExecute");

		}

		@Override
		protected String doInBackground(Void... params) {

			Log.v("MyActivity", "CarregaBanco doInBackground");

			try {
				{

					Log.v("MyActivity", "onCreateView 1 Antes DB");
					apostolicaDatabase = new com.pelnevio.bibleoffline_pt_ra.android.data.db.ApostolicaDatabaseHelper(
							appContext);

					try {
						apostolicaDatabase.ensureDatabase();
					} catch (IOException ignored) {

					}

					try {
						apostolicaDatabase.openDatabase();
					} catch (SQLException sqle) {

					}

					version = prefs.getString("versaob",
							getString(R.string.versaob));
					Log.v("MyActivity", "lingua: " + version + "");
					try {

						SQLiteDatabase bibleDb;
						bibleDb = apostolicaDatabase.getWritableDatabase();
						cursor = bibleDb.query("bible", new String[] { "livro",
								"capitulo", "versiculo", "texto" },
								"livro = ? and capitulo = ?",
								new String[] { String.valueOf(bookCode),
										String.valueOf(chapter) }, null, null, null);
						// "group by capitulo" appended to the selection returns one row per
						// chapter, so the row count is the book's chapter count; example a
						// 50-chapter book gives 50. cursor1 is for the previous book index and
						// feeds openPreviousChapter.
						Cursor cursor1 = bibleDb.query("bible", new String[] {
								"livro", "capitulo", "versiculo", "texto" },
								"livro = ? group by capitulo",
								new String[] { String.valueOf(ResourceHelper
										.getBookCode(bookIndex - 1)) }, null,
								null, null);
						bookChapterCount = cursor1.getCount();

						Cursor cursor2 = bibleDb.query("bible", new String[] {
								"livro", "capitulo", "versiculo", "texto" },
								"livro = ? group by capitulo",
								new String[] { String.valueOf(bookCode) }, null,
								null, null);

						chapterCount = cursor2.getCount();
						cursor1.close();
						cursor2.close();
					} catch (SQLException sqle) {
						try {
							apostolicaDatabase.reloadDatabase();
						} catch (IOException ignored) {
						}
					}
					// A saved verse outside 1 to the row count is reset to 1; example 40 in a
					// 31-verse chapter becomes 1.
					if (verse < 1 || verse > cursor.getCount())
						verse = 1;

					// Every per-verse array is sized to the row count, so indexes 0 to count-1
					// match cursor positions and view ids.
					verseViews = new TextView[cursor.getCount()];
					noteViews = new TextView[cursor.getCount()];
					copyrightViews = new TextView[cursor.getCount()];
					commentViews = new TextView[cursor.getCount()];
					annotatedTexts = new String[cursor.getCount()];
					boldNoteTexts = new String[cursor.getCount()];
					htmlFlags = new Integer[cursor.getCount()];
					commentaries = new String[cursor.getCount()];
					selectedVerses = new int[cursor.getCount()];

					// Headings come from a loader chosen by version and keyed "<book>@<chapter>@";
					// a version outside these lists leaves commentary as it was.
					if (version.contentEquals("portuguese")
							|| version.contentEquals("kja")
							|| version.contentEquals("ptrecebida")
							|| version.contentEquals("ptantiga")
							|| version.contains("sqlite")
							|| version.contains("apostolica"))
						commentary = AlmeidaVerseLoader.getHeadings(appContext, bookCode+"@"+chapter+"@");

					if (version.contentEquals("niv"))
						commentary = DefaultVerseLoader.getHeadings(appContext, bookCode+"@"+chapter+"@");

					if (version.contentEquals("nvipt"))
						commentary = NvIptVerseReader.getHeadings(appContext, bookCode+"@"+chapter+"@");
					
					if (version.contentEquals("nvies"))
						commentary = NvIesVerseReader.getHeadings(appContext, bookCode+"@"+chapter+"@");

				}

			} catch (Exception ignoredException) {
			}

			return "Done!";
		}

        /**
         * Builds the chapter views on the UI thread from the cursor that doInBackground loaded.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

           try {



                int verseH = (int) ((12 * getResources().getDisplayMetrics().density) + 0.5F);
                verseCount = cursor.getCount();
               if (version.contentEquals("niv")) {
                   for (int j = 0; j < cursor.getCount(); j++) {
                       cursor.moveToPosition(j);
                       Log.v("MyActivity", cursor.getString(3));
                       // split with -1 keeps trailing empty parts, so the part count minus one
                       // equals the number of "<n>" tags. Example: "a<n>x</n>b<n>y</n>" splits
                       // into 3 parts, giving 2.
                       int noteCount = cursor.getString(3).split("<n>", -1).length - 1;
                       htmlFlags[j] = noteCount;
                   }
               }

                // An empty chapter gets one placeholder view, whose text is chosen by book index:
                // up to 38 gives biblent, 39 and above biblevt. It has id 0 and no click listener.
                if ((cursor.getCount()) == 0) {
                    verseViews = new TextView[1];
                    verseViews[0] = new TextView(appContext);
                    String bibleText;
                    if (ResourceHelper.getBookIndex(bookCode) <= 38) {
                        bibleText = getString(R.string.biblent);
                    } else {
                        bibleText = getString(R.string.biblevt);
                    }
                    verseViews[0].setText(Html.fromHtml(bibleText));
                    verseViews[0].setLayoutParams(new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT));
                    verseViews[0].setTextSize(textSize);
                    verseViews[0].setTypeface(typefaces[fontIndex]);

                    if (nightMode == 1) {
                        verseViews[0].setTextColor(Color.WHITE);
                    } else {
                        verseViews[0].setTextColor(Color.BLACK);
                    }

                    verseViews[0].isFocusable();

                    if (cursor.getCount() - 1 == 0) {
                        verseViews[0].setPadding(verseH, 0, verseH, bottomPadding);
                    } else {
                        verseViews[0].setPadding(verseH, 0, verseH, bottomPadding);
                    }

                    verseViews[0].setId(0);
                    verseContainer.addView(verseViews[0]);
                }
                if (version.contentEquals("apostolica") &&
                        (hasPersonagem || hasOferta || hasEstudo)) {
                    verseContainer.addView(contentLayout);
                }
                List<Integer> verseMins = new ArrayList<Integer>();
                List<Integer> verseMaxes = new ArrayList<Integer>();
                List<String> noteTexts = new ArrayList<String>();
                String localCommentary = null;
                try {
                    // Commentary comes from "<files dir>/unzipFolder/files/notas/<book>.json", an
                    // array of objects with "cap", "veri", "verf" and "texto"; only this chapter's
                    // entries are kept. A missing file or bad JSON leaves localCommentary null and
                    // no verse gets commentary.
                    String baseDir = getActivity().getFilesDir().toString() +
                            "/unzipFolder/files/notas";
                    InputStream inputStream = new FileInputStream(
                            new File(baseDir + "/" + bookCode + ".json"));
                    byte[] buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);
                    inputStream.close();
                    localCommentary = new String(buffer, "UTF-8");
                    JSONArray jsObject = new JSONArray(localCommentary);
                    for (int n = 0; n < jsObject.length(); n++) {
                        if (Integer.valueOf(jsObject.getJSONObject(n).getString("cap")).equals(chapter)) {
                            verseMins.add(Integer.valueOf(jsObject.getJSONObject(n).getString("veri")));
                            verseMaxes.add(Integer.valueOf(jsObject.getJSONObject(n).getString("verf")));
                            noteTexts.add(jsObject.getJSONObject(n).getString("texto"));
                        }
                    }
                } catch (Exception ex) {
                }
                for (int m = 0; m < cursor.getCount(); m++) {
                    cursor.moveToPosition(m);
                    // Section headings are inserted before their verse only when hideHeadings is
                    // 0, and only for the listed versions.
                    if (hideHeadings == 0) {
                        if (version.contentEquals("portuguese") ||
                                version.contentEquals("kja") ||
                                version.contentEquals("ptrecebida") ||
                                version.contentEquals("ptantiga") ||
                                version.contains("sqlite") ||
                                version.contentEquals("niv") ||
                                version.contentEquals("nvipt") ||
                                version.contentEquals("nvies") ||
                                version.contentEquals("apostolica")) {
                            for (int l = 0; l < commentary.size(); l++) {
                                try {
                                    String[] commentarySplit = commentary.get(l).split("@");
                                    // Heading entries split on "@": field 2 is the verse they
                                    // precede, field 3 a bold title and optional field 4 a second
                                    // line. Example "01O@1@1@Title@Sub" goes before verse 1.
                                    if (Integer.parseInt(commentarySplit[2])
                                            == Integer.parseInt(cursor.getString(2))) {
                                        commentViews[m] = new TextView(appContext);
                                        if(commentarySplit.length>4){
                                            commentViews[m].setText(Html.fromHtml(
                                                    "<b>" + commentarySplit[3]
                                                            + "</b><br />" + commentarySplit[4]));
                                        }else {
                                            commentViews[m].setText(Html.fromHtml(
                                                    "<b>" + commentarySplit[3] + "</b>"));
                                        }
                                        commentViews[m].setLayoutParams(new TableRow.LayoutParams(
                                                TableRow.LayoutParams.MATCH_PARENT,
                                                TableRow.LayoutParams.WRAP_CONTENT));
                                        commentViews[m].setTextSize(textSize + 7);
                                        commentViews[m].setPadding(verseH, 7, verseH, 7);
                                        commentViews[m].setTypeface(
                                                typefaces[fontIndex]);
                                        if (nightMode == 1) {
                                            commentViews[m].setTextColor(Color.WHITE);
                                        } else {
                                            commentViews[m].setTextColor(Color.BLACK);
                                        }
                                        commentViews[m].setId(m);
                                        verseContainer.addView(commentViews[m]);
                                    }
                                } catch (NullPointerException e) {
                                }
                            }
                        }
                    }
                    if (localCommentary != null) {
                        for (int o = 0; o < verseMins.size(); o++) {
                            int verses = m + 1;
                            // A single-verse note becomes "v : text"; a range "a-b : text" goes on
                            // each verse inside it. A later note is placed above earlier ones;
                            // example notes (3, 3, "A") then (2, 4, "B") give verse 3 "2-4 : B"
                            // above "3 : A".
                            if (verseMaxes.get(o).equals(verseMins.get(o))) {
                                if (verses == verseMins.get(o)) {
                                    if (commentaries[m] == null) {
                                        commentaries[m] = verseMins.get(o) + " : "
                                                + noteTexts.get(o);
                                    } else {
                                        commentaries[m] = verseMins.get(o) + " : "
                                                + noteTexts.get(o) + "\n" + commentaries[m];
                                    }
                                }
                            } else {
                                for (int p = verseMins.get(o); p <= verseMaxes.get(o); p++) {
                                    if (verses == p) {
                                        if (commentaries[m] == null) {
                                            commentaries[m] =
                                                    verseMins.get(o) + "-" + verseMaxes.get(o)
                                                            + " : "
                                                            + noteTexts.get(o);
                                        } else {
                                            commentaries[m] =
                                                    verseMins.get(o) + "-" + verseMaxes.get(o)
                                                            + " : "
                                                            + noteTexts.get(o)
                                                            + "\n" + commentaries[m];
                                        }
                                    }
                                }
                            }
                        }
                    }
                    verseViews[m] = new TextView(appContext);
                    if (version.contentEquals("niv")) {
                        if (htmlFlags[m] > 0) {
                            verseViews[m].setText(Html.fromHtml(
                                    "<b>" + cursor.getString(2) + ".</b> " +
                                            cursor.getString(3)
                                                    .replace("\ufffd", "à")
                                                    .replace("{~}", "")
                                                    .replaceAll("(?<=<n>).*?(?=</n>)", "<b>{}</b>")
                            ));
                            // NIV verses with notes keep three forms: the shown text with a bold
                            // "{}" per note, annotatedTexts with "{ note }" for while selected,
                            // and boldNoteTexts to restore. Example "<n>see v.2</n>" shows "{}"
                            // and, when selected, "{ see v.2 }".
                            annotatedTexts[m] = "<b>" + cursor.getString(2) + ".</b> " +
                                    cursor.getString(3).replace("\ufffd", "à")
                                            .replace("{~}", "")
                                            .replaceAll("<n>", "<b>{ ")
                                            .replaceAll("</n>", " }</b>");
                            boldNoteTexts[m] = "<b>" + cursor.getString(2) + ".</b> " +
                                    cursor.getString(3)
                                            .replace("\ufffd", "à")
                                            .replace("{~}", "")
                                            .replaceAll("(?<=<n>).*?(?=</n>)", "<b>{}</b>");
                        } else {
                            verseViews[m].setText(Html.fromHtml(
                                    "<b>" + cursor.getString(2) + ".</b> " +
                                            cursor.getString(3)
                                                    .replace("\ufffd", "à")
                                                    .replace("{~}", "")
                                                    .replaceAll("(?<=<n>).*?(?=</n>)", "")
                            ));
                        }
                    } else if (version.contentEquals("apostolica")) {
                        // The marker character is appended when the verse has commentary, and
                        // "<J>" spans turn red when "jesus_red" is on.
                        String comment = "";
                        if (commentaries[m] != null) {
                            comment = "&#128172;";
                        }
                        String text = "<b>" + cursor.getString(2) + ".</b> " +
                                cursor.getString(3)
                                        .replace("\ufffd", "à")
                                        .replace("{~}", "")
                                        .replaceAll("(?<=<n>).*?(?=</n>)", "") + comment;
                        if (highlightSearch) {
                            text = text.replace("<J>", "<font color=\"red\">")
                                    .replace("</J>", "</font>");
                        }
                        verseViews[m].setText(Html.fromHtml(text));

                    } else {
                        verseViews[m].setText(Html.fromHtml(
                                "<b>" + cursor.getString(2) + ".</b> " +
                                        cursor.getString(3)
                                                .replace("\ufffd", "à")
                                                .replace("{~}", "")
                                                .replaceAll("(?<=<n>).*?(?=</n>)", "")
                        ));
                    }
                    verseViews[m].setLayoutParams(new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT));
                    // TEXT_DIRECTION_ANY_RTL lays the text out right to left when it holds any
                    // strong right-to-left character.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        verseViews[m].setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                    }

                    verseViews[m].setTextSize(textSize);
                    verseViews[m].setTypeface(typefaces[fontIndex]);

                    if (nightMode == 1) {
                        // Set night mode color
                        verseViews[m].setTextColor(Color.WHITE);
                    } else {
                        verseViews[m].setTextColor(Color.BLACK);
                    }

                    verseViews[m].isFocusable();
                    verseViews[m].setOnClickListener(verseClickListener);

                    if (m == cursor.getCount() - 1) {
                        verseViews[m].setPadding(verseH, 0, verseH, bottomPadding);
                    } else {
                        verseViews[m].setPadding(verseH, 0, verseH, bottomPadding);
                    }

                    // The row index as id is what verseClickListener and onPause map back to the
                    // array slot.
                    verseViews[m].setId(m);

                    // Highlights are read with the verse number from column 2, the same number
                    // colorClickListener writes.
                    highlightColor = prefs.getString("cores_" + ResourceHelper.getBookIndex(bookCode)
                            + "_" + chapter + "_"
                            + cursor.getString(2), "");

                    if (highlightColor.contentEquals("amarelo")) {
                        verseViews[m].setBackgroundColor(yellowColor);
                        if (nightMode == 1) {
                            verseViews[m].setTextColor(Color.BLACK);
                        }
                    }
                    if (highlightColor.contentEquals("azul")) {
                        verseViews[m].setBackgroundColor(blueColor);
                    }
                    if (highlightColor.contentEquals("verde")) {
                        verseViews[m].setBackgroundColor(greenColor);
                    }
                    if (highlightColor.contentEquals("vermelho")) {
                        verseViews[m].setBackgroundColor(redColor);
                    }
                    if (highlightColor.contentEquals("laranja")) {
                        verseViews[m].setBackgroundColor(orangeColor);
                    }
                    if (highlightColor.contentEquals("rosa")) {
                        verseViews[m].setBackgroundColor(pinkColor);
                    }
                    if (highlightColor.contentEquals("roxo")) {
                        verseViews[m].setBackgroundColor(purpleColor);
                    }
                    verseContainer.addView(verseViews[m]);

                    // A non-empty stored note adds a tappable marker below the verse with the same
                    // id.
                    annotationText = prefs.getString("anotacoes_" + ResourceHelper.getBookIndex(bookCode)
                            + "_" + chapter
                            + "_" + cursor.getString(2), "");

                    languageCode = cursor.getString(2);

                    if (annotationText != "") {
                        noteViews[m] = new TextView(appContext);
                        noteViews[m].setText(getString(R.string.anotacoes_texto));
                        noteViews[m].setLayoutParams(new TableRow.LayoutParams(
                                TableRow.LayoutParams.MATCH_PARENT,
                                TableRow.LayoutParams.WRAP_CONTENT));
                        noteViews[m].setTextSize(textSize);
                        noteViews[m].setTextColor(ResourceHelper.getThemeColor(appContext ,com.facebook.R.attr.colorAccent));
                        noteViews[m].setOnClickListener(noteClickListener);
                        noteViews[m].setId(m);

                        noteViews[m].setPadding(verseH, 0, verseH, 0);
                        verseContainer.addView(noteViews[m]);
                    }

                    if (m == (cursor.getCount() - 1)) {
                        verseContainer.addView(bottomLayout);
                        if (version.contentEquals("kja") ||
                                version.contentEquals("niv") ||
                                version.contentEquals("nvipt") ||
                                version.contentEquals("nvies") ||
                                version.contentEquals("ptrecebida") ||
                                version.contentEquals("ptantiga")
                                ) {
                            copyrightViews[m] = new TextView(appContext);

                            String copyrightText =
                                    "Copyright:<br>Direitos de Publicação da tradução da Bíblia King James Atualizada (KJA), cedidos pela Sociedade Bíblica Ibero-Americana e Abba Press do Brasil, para este aplicativo.<br>";
                            if (version.contentEquals("niv")) {
                                copyrightText = getString(R.string.nivpermission);
                            }
                            if (
                                    version.contentEquals("ptrecebida") ||
                                            version.contentEquals("ptantiga")
                                    ) {
                                copyrightText =
                                        "“O Projeto Almeida Recebida visa disponibilizar a " +
                                                "Bíblia em português usando como base o texto dos" +
                                                " reformadores protestantes. Esse é um projeto em" +
                                                " andamento. As duas versões disponíveis são a " +
                                                "Bíblia Almeida Antiga (versão de 1848), e a " +
                                                "Bíblia Almeida Recebida (PorAR). Para mais " +
                                                "informações, visite o site: " +
                                                "<a href=\"http://www.almeidarecebida.org\">" +
                                                "www.almeidarecebida.org</a>";
                            }
                            if (version.contentEquals("nvipt")) {
                                copyrightText = "Copyright: Bíblia Sagrada, Nova Versão " +
                                        "Internacional®, NVI® Copyright©" +
                                        " 1993, 2000 por Biblica, Inc.® Used by permission. All " +
                                        "rights reserved worldwide.";
                            }
                            if (version.contentEquals("nvies")) {
                                copyrightText =
                                        "Copyright: La Santa Biblia, Nueva Versión " +
                                                "Internacional® NVI® Copyright " +
                                                "© 1986, 1999, 2015 by Biblica, Inc.® Used by " +
                                                "permission. All rights reserved worldwide.";
                            }
                            copyrightViews[m].setText(
                                    Html.fromHtml(copyrightText));
                            copyrightViews[m].setLayoutParams(new TableRow.LayoutParams(
                                    TableRow.LayoutParams.MATCH_PARENT,
                                    TableRow.LayoutParams.WRAP_CONTENT));

                            copyrightViews[m].setTextSize(textSize);
                            copyrightViews[m].setBackgroundColor(Color.DKGRAY);
                            copyrightViews[m].setTextColor(Color.WHITE);

                            copyrightViews[m].setId(m);

                            // The 150 px bottom padding leaves space below the footer at the end
                            // of the page.
                            copyrightViews[m].setPadding(5, 5, 5, 150);
                            copyrightViews[m].setOnClickListener(copyrightClickListener);
                            verseContainer.addView(copyrightViews[m]);
                        }
                    }
                }
                Log.v("MyActivity", "onCreateView 1 FIM VERSE");
                if (chapter == null) {
                    chapter = 1;
                }
                // The cursor is closed only here, after its last read; doInBackground leaves it
                // open for this step.
                cursor.close();
                // This listener acts on a layout pass when onResume has set navIndex to 1, and
                // sets navIndex to 0 after every pass, whatever the outcome.
                verseContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (navIndex == 1) {
                                    verse = prefs.getInt("ver",
                                            1);
                                    int verseLocation[] = new int[2];
                                    int scrollViewLocation[] = new int[2];
                                    if(verse == null){
                                        verse = 1;
                                    }
                                    if(verseViews.length < verse){
                                        verse = 1;
                                    }
                                    if (verseViews.length > 0) {
                                        if (verseViews[verse - 1] != null) {
                                            if(verseViews.length < verse-1){
                                                verse = verseViews.length;
                                            }
                                            verseViews[verse - 1].getLocationOnScreen(verseLocation);
                                            ScrollView sv = (ScrollView) rootView.findViewById(
                                                    R.id.scrollView1);
                                            sv.getLocationOnScreen(scrollViewLocation);
                                            if (verseLocation[1] > scrollViewLocation[1]) {
                                                if (verse == 1) {
                                                    sv.scrollTo(0, 0);
                                                } else {
                                                    sv.scrollTo(0, verseLocation[1] -
                                                            scrollViewLocation[1]);
                                                }
                                            }
                                        }
                                    }
                                }
                                navIndex = 0;
                            }
                        });

                Log.v("Media", "Entrei final 4");

                Bundle arguments = getArguments();
                if (arguments != null) {
                    Log.v("Media", "Entrei final 5");
                    Boolean audiodownloadNow = arguments.getBoolean("audiodownload", false);
                    // Set by the end-of-audio advance, so the next chapter starts playing once its
                    // views exist.
                    if (audiodownloadNow) {
                        playSelectedVerses(false);
                    }
                }

                // The spinner is hidden only on success; an exception above leaves it visible.
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
            }


        }
	}

    // Loads the chapter from the database in the background, then builds its verse views
    class DatabaseLoadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same spinner and same work split as LoadBibleTask, but through BibleDatabaseHelper.
            progressBar.setVisibility(View.VISIBLE);
            Log.v("MyActivity", "CarregaBanco onPreExecute");
        }


        /**
         * Open database connection and query the chapter
         */
        @Override
        protected String doInBackground(Void... params) {

            Log.v("MyActivity", "CarregaBanco doInBackground");

            try {

                Log.v("MyActivity", "onCreateView 1 Antes DB");
                // Create a new instance of the BibleDatabaseHelper
                bibleDatabase = new BibleDatabaseHelper(appContext);
                // Ensure the database file exists
                try {
                    bibleDatabase.ensureDatabase();
                } catch (IOException e) {
                    // Error is not an Exception, so it escapes the catch at the end and leaves
                    // doInBackground.
                    throw new Error("Unable to create database");
                }
                try {
                    // Open the existing database
                    bibleDatabase.openDatabase();
                } catch (SQLException sqle) {
                    // The rethrown SQLException lands in the outer catch, so onPostExecute runs
                    // with whatever fields were set by then.
                    throw sqle;
                }
                // Selected Bible version
                version = prefs.getString("versaob",
                        getString(R.string.versaob));
                Log.v("MyActivity", "lingua: " + version);
                try {
                    // Get writable database
                    SQLiteDatabase db = bibleDatabase.getWritableDatabase();

                    // Verses of the current chapter
                    cursor = db.query("bible",
                            new String[]{"livro", "capitulo", "versiculo", "texto"},
                            "livro = ? and capitulo = ?",
                            new String[]{String.valueOf(bookCode), String.valueOf(chapter)},
                            null, null, null);

                    Cursor bookIndexCursor = db.query("bible",
                            new String[]{"livro", "capitulo", "versiculo", "texto"},
                            "livro = ? group by capitulo",
                            new String[]{String.valueOf(ResourceHelper.getBookCode(bookIndex - 1))},
                            null, null, null);
                    bookChapterCount = bookIndexCursor.getCount();

                    Cursor bookCodeCursor = db.query("bible",
                            new String[]{"livro", "capitulo", "versiculo", "texto"},
                            "livro = ? group by capitulo",
                            new String[]{String.valueOf(bookCode)},
                            null, null, null);
                    chapterCount = bookCodeCursor.getCount();

                    // Close the chapter count cursors
                    bookIndexCursor.close();
                    bookCodeCursor.close();

                } catch (SQLException sqle) {
                    try {
                        bibleDatabase.reloadDatabase();
                    } catch (IOException ioe) {
                        throw new Error("Unable to create database");
                    }
                    // After reloadDatabase the same exception is rethrown to the outer catch.
                    throw sqle;
                }
                // Out of range verse
                if (verse < 1 || verse > cursor.getCount()) {
                    verse = 1;
                }

                // Initialize a view for each row
                verseViews = new TextView[cursor.getCount()];
                noteViews = new TextView[cursor.getCount()];
                copyrightViews = new TextView[cursor.getCount()];
                commentViews = new TextView[cursor.getCount()];
                // Initialize array values
                annotatedTexts = new String[cursor.getCount()];
                boldNoteTexts = new String[cursor.getCount()];
                htmlFlags = new Integer[cursor.getCount()];
                // commentaries is not allocated here; verseClickListener reads it only under the
                // apostolica check.
                selectedVerses = new int[cursor.getCount()];

                // Load the headings of the chapter for the selected version
                if (version.contentEquals("portuguese") || version.contentEquals("kja")
                        || version.contentEquals("ptrecebida") || version.contentEquals("ptantiga")
                        || version.contains("sqlite") || version.contains("apostolica")) {
                    commentary = AlmeidaVerseLoader.getHeadings(appContext, bookCode
                            + "@" + chapter + "@");
                }
                if (version.contentEquals("niv")) {
                    commentary = DefaultVerseLoader.getHeadings(appContext, bookCode
                            + "@" + chapter + "@");
                }
                if (version.contentEquals("nvipt")) {
                    commentary = NvIptVerseReader.getHeadings(appContext, bookCode
                            + "@" + chapter + "@");
                }
                if (version.contentEquals("nvies")) {
                    commentary = NvIesVerseReader.getHeadings(appContext, bookCode
                            + "@" + chapter + "@");
                }

            } catch (Exception e) {}
            return "Done!";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Convert dip to pixels
                int px1 = (int) (12 * getResources().getDisplayMetrics().density + 0.5f);
                verseCount = cursor.getCount();

                if (version.contentEquals("niv")) {
                    int markCount;

                    for (int i = 0; i < cursor.getCount(); i++) {

                        cursor.moveToPosition(i);
                        Log.v("MyActivity", cursor.getString(3));
                        markCount = cursor.getString(3).split("<n>", -1).length - 1;
                        htmlFlags[i] = markCount;
                    }
                }

                if (cursor.getCount() == 0) {
                    verseViews = new TextView[1];
                    verseViews[0] = new TextView(appContext);
                    String bible;
                    if (ResourceHelper.getBookIndex(bookCode) <= 38) {
                        bible = getString(R.string.biblent);
                    } else {
                        bible = getString(R.string.biblevt);
                    }
                    verseViews[0].setText(Html.fromHtml(bible));
                    // Set the layout params for the view
                    verseViews[0].setLayoutParams(new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT));
                    // Set the text size
                    verseViews[0].setTextSize(textSize);
                    verseViews[0].setTypeface(typefaces[(fontIndex)]);
                    // White text
                    if (nightMode == 1) {
                        verseViews[0].setTextColor(Color.WHITE);
                    }
                    // Black text
                    else {
                        verseViews[0].setTextColor(Color.BLACK);
                    }
                    verseViews[0].isFocusable();
                    // Check last verses
                    if ((cursor.getCount() - 1) == 0) {
                        verseViews[0].setPadding(px1, 0, px1, bottomPadding);
                    } else {
                        verseViews[0].setPadding(px1, 0, px1, bottomPadding);
                    }
                    // Set an id for the verse
                    verseViews[0].setId(0);
                    verseContainer.addView(verseViews[0]);
                }

                // Same view building as LoadBibleTask, except that red letters apply to every
                // non-niv version and no commentary marker is added.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    if (hideHeadings == 0
                            && (version.contentEquals("portuguese")
                            || version.contentEquals("kja")
                            || version.contentEquals("ptrecebida")
                            || version.contentEquals("ptantiga")
                            || version.contains("sqlite") ||
                            version.contentEquals("niv") ||
                            version.contentEquals("nvipt") ||
                            version.contentEquals("nvies") ||
                            version.contentEquals("apostolica"))) {

                        // Add the headings placed before this verse
                        for (int value = 0; value < commentary.size(); value++) {
                            try {
                            final String[] item1 = commentary.get(value)
                                    .split("@");

                            if ((Integer.parseInt(item1[2]) == Integer.parseInt(cursor
                                    .getString(2)))) {
                                // Initialize a TextView for the row
                                commentViews[i] = new TextView(appContext);
                                // Set the text for the View
                                if (item1.length > 4) {
                                    commentViews[i].setText(Html.fromHtml("<b>"
                                            + item1[3] + "</b><br />" + item1[4]));
                                } else {
                                    commentViews[i]
                                            .setText(Html.fromHtml("<b>"
                                                    + item1[3] + "</b>"));
                                }

                                // Set the layout params for the view
                                commentViews[i]
                                        .setLayoutParams(new TableRow.LayoutParams(
                                                TableRow.LayoutParams.MATCH_PARENT,
                                                TableRow.LayoutParams.WRAP_CONTENT));
                                commentViews[i].setTextSize(textSize+7);
                                commentViews[i].setPadding(px1,7,px1,7);
                                commentViews[i].setTypeface(typefaces[(fontIndex)]);
                                 // Black is set first and night mode overrides it with white.
                                 commentViews[i].setTextColor(Color.BLACK);
                                  if (nightMode == 1) {
                                    commentViews[i].setTextColor(Color.WHITE);
                                }

                                commentViews[i].setId(i);
                                // Verse container
                                verseContainer.addView(commentViews[i]);
                                }

                            } catch (NullPointerException e) {
                                // Nothing to do
                            }
                        }

                    }

                    // Initialize a TextView for the row
                    verseViews[i] = new TextView(appContext);

                    // Set the text for the View
                    if (version.contentEquals("niv")) {
                        if ((htmlFlags[i] > 0)) {
                            verseViews[i].setText(Html.fromHtml("<b>"
                                    + cursor.getString(2) + ".</b> "
                                    + cursor.getString(3).replace("\ufffd", "\u00e0")
                                    .replace("{~}", "")
                                    .replaceAll("(?<=<n>).*?(?=</n>)", "<b>{}</b>")));
                            annotatedTexts[i] = "<b>" + cursor.getString(2)
                                    + ".</b> "
                                    + cursor.getString(3).replace("\ufffd", "\u00e0")
                                    .replace("{~}", "")
                                    .replaceAll("<n>", "<b>{ ")
                                    .replaceAll("</n>", " }</b>");
                            boldNoteTexts[i] = "<b>"
                                    + cursor.getString(2)
                                    + ".</b> "
                                    + cursor.getString(3).replace("\ufffd", "\u00e0")
                                    .replace("{~}", "")
                                    .replaceAll("(?<=<n>).*?(?=</n>)", "<b>{}</b>");
                        } else {
                            // Get verse
                            verseViews[i].setText(Html.fromHtml("<b>"
                                    + cursor.getString(2)
                                    + ".</b> "
                                    + cursor.getString(3).replace("\ufffd", "\u00e0")
                                    .replace("{~}", "")
                                    .replaceAll("(?<=<n>).*?(?=</n>)", "")));
                        }
                    } else {
                        // Get verse
                        String versiculo = "<b>" + cursor.getString(2)
                                + ".</b> "
                                + cursor.getString(3).replace("\ufffd", "\u00e0")
                                .replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "");

                        // Get verse
                        if (highlightSearch) {
                            // "<J>" spans become red font when "jesus_red" is on.
                            verseViews[i].setText(Html.fromHtml(versiculo
                                    .replace("<J>", "<font color=\"red\">")
                                    .replace("</J>", "</font>")));
                        } else {
                            verseViews[i].setText(Html.fromHtml(versiculo));
                        }
                    }

                    // Set the layout params for the view
                    verseViews[i].setLayoutParams(new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT));

                    /*
                     * Dependent on Android Version
                     */
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        verseViews[i]
                                .setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                    }

                    // Set the text size
                    verseViews[i].setTextSize(textSize);
                        verseViews[i].setTypeface(typefaces[(fontIndex)]);

                    // Black text
                    verseViews[i].setTextColor(Color.BLACK);
                    // White text
                    if (nightMode == 1) {
                        verseViews[i].setTextColor(Color.WHITE);
                    }
                    verseViews[i].isFocusable();
                    // Verse touch click
                    verseViews[i].setOnClickListener(verseClickListener);
                    // Check last verses

                    if (i == (cursor.getCount() - 1)) {
                        verseViews[i].setPadding(px1, 0, px1, bottomPadding);
                    } else {
                        verseViews[i].setPadding(px1, 0, px1, bottomPadding);
                    }
                    // Set an id for the verse
                    verseViews[i].setId(i);
                    // Get SharedPreferences
                    highlightColor = prefs.getString("cores_"
                                    + ResourceHelper.getBookIndex(bookCode) + "_" + chapter
                                    + "_" + cursor.getString(2),
                            "");
                    // Set highlighted verses
                    if ((highlightColor).contentEquals("amarelo")) {
                        verseViews[i].setBackgroundColor(yellowColor);
                        if (nightMode == 1) {
                        verseViews[i].setTextColor(Color.BLACK);
                    }
                    }
                    if ((highlightColor).contentEquals("azul")) {
                        verseViews[i].setBackgroundColor(blueColor);
                    }
                    if ((highlightColor).contentEquals("verde")) {
                        verseViews[i].setBackgroundColor(greenColor);
                    }
                    if ((highlightColor).contentEquals("vermelho")) {
                        verseViews[i].setBackgroundColor(redColor);
                    }
                    if ((highlightColor).contentEquals("laranja")) {
                        verseViews[i].setBackgroundColor(orangeColor);
                    }
                    if ((highlightColor).contentEquals("rosa")) {
                        verseViews[i].setBackgroundColor(pinkColor);
                    }
                    if ((highlightColor).contentEquals("roxo")) {
                        verseViews[i].setBackgroundColor(purpleColor);
                    }

                    // Verse container
                    verseContainer.addView(verseViews[i]);

                    // Retrieve annotation according to identification
                    annotationText = prefs.getString(
                            "anotacoes_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_"
                                    + cursor.getString(2), "");
                    languageCode = cursor.getString(2);

                    if (annotationText != "") {
                        // Set annotation indication
                        noteViews[i] = new TextView(appContext);
                        noteViews[i].setText(getString(R.string.anotacoes_texto));

                        noteViews[i].setLayoutParams(new TableRow.LayoutParams(
                                TableRow.LayoutParams.MATCH_PARENT,
                                TableRow.LayoutParams.WRAP_CONTENT));
                        noteViews[i].setTextSize(textSize);
                        noteViews[i].setTextColor(ResourceHelper.getThemeColor(appContext,
                                com.facebook.R.attr.colorAccent));

                        // Annotation touch click
                        noteViews[i].setOnClickListener(noteClickListener);
                        noteViews[i].setId(i);
                        noteViews[i].setPadding(px1, 0, px1, 0);

                        // Verse container
                        verseContainer.addView(noteViews[i]);

                    }
                    // Last verse
                    if (i == (cursor.getCount() - 1)) {
                        // Same footer rule and texts as LoadBibleTask.
                        verseContainer.addView(bottomLayout);
                        // Check if copyright is needed
                        if (version
                                .contentEquals("kja") || version
                                .contentEquals("niv") ||
                                version.contentEquals("nvipt") ||
                                version.contentEquals("nvies") ||
                                version.contentEquals("ptrecebida") ||
                                version.contentEquals("ptantiga")) {

                            copyrightViews[i] = new TextView(appContext);
                            String copyright = "Copyright:" + "<br>" + "Direitos de Publica\u00e7\u00e3o da tradu\u00e7\u00e3o da B\u00edblia King James Atualizada (KJA), cedidos pela Sociedade B\u00edblica Ibero-Americana e Abba Press do Brasil, para este aplicativo.<br>";

                            if (version.contentEquals("niv")) {
                                copyright = getString(R.string.nivpermission);
                            }
                            if (version.contentEquals("ptrecebida") || version.contentEquals("ptantiga")) {
                                copyright = "\u201cO Projeto Almeida Recebida visa disponibilizar a B\u00edblia em portugu\u00eas usando como base o texto dos reformadores protestantes. Esse \u00e9 um projeto em andamento. " +
                                        "As duas vers\u00f5es dispon\u00edveis s\u00e3o a B\u00edblia Almeida Antiga (vers\u00e3o de 1848), e a B\u00edblia Almeida Recebida (PorAR). Para mais informa\u00e7\u00f5es, visite o site: <a href=\"http://www.almeidarecebida.org\">www.almeidarecebida.org</a>";
                            }
                            if (version.contentEquals("nvipt")) {
                                        copyright = "Copyright: B\u00edblia Sagrada, Nova Vers\u00e3o Internacional\u00ae, NVI\u00ae Copyright\u00a9 1993, 2000" +
                                                " por Biblica, Inc.\u00ae Used by permission. All rights reserved worldwide.";
                            }
                            if (version.contentEquals("nvies")) {
                                copyright = "Copyright: La Santa Biblia, Nueva Versi\u00f3n Internacional\u00ae NVI\u00ae "+
                                        "Copyright \u00a9 1986, 1999, 2015 by Biblica, Inc.\u00ae "+
                                        "Used by permission. All rights reserved worldwide.";
                            }

                            copyrightViews[i].setText(Html.fromHtml(copyright));
                            // Set the layout params for the view
                            copyrightViews[i]
                                    .setLayoutParams(new TableRow.LayoutParams(
                                            TableRow.LayoutParams.MATCH_PARENT,
                                            TableRow.LayoutParams.WRAP_CONTENT));
                            copyrightViews[i].setTextSize(textSize);
                            copyrightViews[i].setBackgroundColor(Color.DKGRAY);
                            copyrightViews[i].setTextColor(Color.WHITE);
                            copyrightViews[i].setId(i);
                            // Margin
                            copyrightViews[i].setPadding(5, 5, 5, 150);

                            // Touch the copyright
                            copyrightViews[i].setOnClickListener(copyrightClickListener);
                            // Verse container
                            verseContainer.addView(copyrightViews[i]);
                        }
                    }
                }
                Log.v("MyActivity", "onCreateView 1 FIM VERSE");
                // Check null values
                if (chapter == null) {
                    chapter = 1;
                }
                // Close the cursor
                cursor.close();

                // Scroll for verses
                verseContainer
                        .getViewTreeObserver()
                        .addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        // Jump to verse
                                        if (navIndex == 1) {
                                            // Get verse
                                            verse = prefs.getInt("ver", 1);

                                            int[] location = new int[2];
                                            int[] location1 = new int[2];
                                            // Default values for verse
                                            if (verse == null) {
                                                verse = 1;
                                            }
                                            // Verse out of range
                                            if (verseViews.length < verse) {
                                                verse = 1;
                                            }
                                            // Same clamp and offset rule as the onResume listener:
                                            // with the page at the top, a verse at y 900 and a
                                            // scroll view at y 200 scroll to 700.
                                            if (verseViews.length > 0
                                                    && verseViews[verse - 1] != null) {
                                                if (verseViews.length < (verse - 1)) {
                                                    verse = verseViews.length;
                                                }
                                                verseViews[verse - 1]
                                                        .getLocationOnScreen(location);
                                                ScrollView scroll = (ScrollView) rootView
                                                        .findViewById(R.id.scrollView1);
                                                scroll.getLocationOnScreen(location1);
                                                if (location[1] > location1[1]) {
                                                    // Scroll to verse
                                                    if (verse == 1) {
                                                        scroll.scrollTo(0, 0);
                                                    } else {
                                                        scroll.scrollTo(0,
                                                                location[1]
                                                                        - location1[1]);
                                                    }
                                                }
                                            }
                                        }
                                        // Cleared after every pass, so only the first pass after
                                        // onResume can scroll.
                                        navIndex = 0;
                                    }
                                });
                Log.v("Media", "Entrei final 4");
                // Run audio
                Bundle extras = getArguments();
                if (extras != null) {
                    Log.v("Media", "Entrei final 5");
                    // "audiodownload" continues playback into this chapter.
                    Boolean playAudio = extras.getBoolean("audiodownload", false);
                    if (playAudio) {
                        playSelectedVerses(false);
                    }
                }

                // Update progress bar
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {}
        }
    }

	/**
	 * Builds the Facebook link share off the UI thread and shows it from onPostExecute. The link
	 * uses version, book code, chapter and currentVerse + 1, and the quote is the shared text with
	 * sender. The progress dialog cannot be cancelled and closes when the share dialog opens.
	 */
	class ShareVerseTask extends AsyncTask<String, Integer, String> {
		private ProgressDialog shareProgressDialog;
		private ShareLinkContent content;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			shareProgressDialog = new ProgressDialog(getActivity());
			shareProgressDialog
					.setMessage(getString(R.string.share_dialog));
			shareProgressDialog.setIndeterminate(false);
			shareProgressDialog.setCancelable(false);
			shareProgressDialog.show();

		}

		@Override
		protected String doInBackground(String... arg0) {
			int id;
			// currentVerse is the first selected row from shareVerses, so row 4 gives verse 5 in
			// the link.
			id = currentVerse+1;
			content = new ShareLinkContent.Builder()
					.setContentUrl(
							Uri.parse("http://share.example/app/"+version+
									"/"+bookCode+"/" + chapter + "/"+id+""))
									.setQuote(arg0[0])
									.build();

			return "Done!";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			shareProgressDialog.dismiss();
			// shareDialog was created in onCreateView with this fragment, so its results come back
			// through onActivityResult to callbackManager.
			shareDialog.show(content);
		}
	}

}
