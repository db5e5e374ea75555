/*
 * Shows one step of a reading plan, which is one chapter or one chapter from a given verse, with
 * highlights, notes, bookmarks, sharing and chapter audio. onCreate reads display settings from
 * the "Options" SharedPreferences, parses the plan entry named by the intent extras into parallel
 * per-step arrays, builds the read toggle and the step buttons, and then starts LoadVersesTask.
 * That task queries the SQLite bible table and adds one TextView per verse to verseContainer.
 * Tapping verses sets entries in selectedFlags, and that array drives the colour bar, the options
 * menu and every verse action. Those actions write preference keys built from the book index,
 * chapter and verse number. Moving to another plan step restarts this activity with a new
 * PLANO_TAB_VER extra, and audio is played through a bound AudioPlaybackService that a 500 ms loop
 * polls to highlight the verse being read.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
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
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.pelnevio.bibleoffline_pt_ra.android.resources.AppBuy;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AlmeidaVerseLoader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.DefaultVerseLoader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.NvIptVerseReader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.NvIesVerseReader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ShareOptionsAdapter;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.FontMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Almost all state lives in instance fields that onCreate, LoadVersesTask and the click listeners
 * share, so the order in which they run matters: verse arrays exist only after LoadVersesTask has
 * finished, and the listeners index into them by verse position.
 */
public class NewPlanoTexto extends AppCompatActivity {

	Boolean menuFlag;

	/**
	 * Plan steps are held in three parallel arrays indexed by step position: planoBookKeys,
	 * chapterNumbers and tabVerseCounts, the last being the starting verse (1 when the entry names
	 * none). planoTabVerse selects the current step.
	 */
	Integer[] chapterNumbers;
	Integer chapter;

	/**
	 * chapterCount and previousBookChapterCount are filled in LoadVersesTask. The code treats
	 * themeMode 1 as the dark layout, and reads keepScreenOn, showTitles and fontType as small
	 * integer flags or indexes from preferences.
	 */
	Integer bookIndex, chapterCount, previousBookChapterCount, themeMode,
			verseStart, verseSpacing, fontType, keepScreenOn, showTitles;

	String bookKey;
	String bookName;

	String history;

	String version;

	private boolean menuBuilt;

	String readKey;
	String readTotalKey;

	HorizontalScrollView colorScroll;

	/**
	 * Heading entries for the current chapter, as "@"-separated strings from the verse loader that
	 * matches the version; LoadVersesTask places each one above the verse whose number it names.
	 */
	ArrayList<String> extraVerses;

	String noteValue;
	String colorValue;

	/**
	 * Whether the current chapter is stored as read under readKey; it chooses the toggle label and
	 * whether a tap marks or un-marks the chapter.
	 */
	boolean verseRead = false;

	int tabCount;
	String[] planoBookKeys;
	Integer[] tabVerseCounts;

	/**
	 * planoTab selects the string within the plan's array resource, planoTabVerse the step within
	 * that string, and tabTotal is recomputed as the last string index when the final step is
	 * completed.
	 */
	int planoTab;
	int planoTabVerse;
	int tabTotal;
	String planoName;

	MenuItem bookItem;
	MenuItem chapterItem;
	MenuItem versionItem;
	MenuItem langItem;
	MenuItem fontItem;

	ProgressBar progressBar;

	FloatingActionButton volumeFab;
	FloatingActionButton nextFab;

	LinearLayout verseContainer;
	ScrollView verseScroll;

	RelativeLayout playerLayout;

	Cursor verseCursor;

	String[] bookNames;

	BibleDatabaseHelper dbHelper;

	TextView[] verseViews;
	TextView[] noteViews;
	TextView[] copyrightViews;
	TextView[] verseTextViews;
	/**
	 * Filled only for the "niv" version: the number of "<n>" tags in each verse. A positive count
	 * makes selection swap the text between markupVerseTexts (unselected) and plainVerseTexts
	 * (selected).
	 */
	Integer[] verseHasMarkup;

	String[] plainVerseTexts;
	String[] markupVerseTexts;

	private Context appContext;

	String language;

	LinearLayout readButtonContainer;

	String verseNumberText;
	EditText noteEditText;
	AlertDialog noteDialog;
	Integer verseCount;
	/**
	 * One entry per verse row, 1 when selected and 0 otherwise. Menu actions read it, and
	 * clearSelection restores the saved highlight for each entry set to 1 and resets it to 0.
	 */
	int[] selectedFlags;
	String selectedVerseNumbers;
	Integer selectedVerseIndex;
	ShareDialog shareDialog;
	CallbackManager callbackManager;
	private Button readToggleButton;
	private boolean colorMenuOpen = false;
	Typeface[] typefaces = new Typeface[] { Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF };
	private SharedPreferences.Editor prefsEditor;
	private SharedPreferences prefs;
	private BackupManager backupManager;
	Button yellowButton;
	Button blueButton;
	Button greenButton;
	Button redButton;
	Button cancelColorButton;
	Button orangeButton;
	Button pinkButton;
	Button purpleButton;
	/**
	 * Highlight backgrounds for the stored colour names; the "roxo" value is drawn with noColor.
	 */
	int yellowColor = Color.parseColor("#fef566");
	int blueColor = Color.parseColor("#6dcff6");
	int greenColor = Color.parseColor("#add578");
	int redColor = Color.parseColor("#ee6a50");
	int orangeColor = Color.parseColor("#f8af61");
	int pinkColor = Color.parseColor("#f198c0");
	int noColor = Color.parseColor("#8592c8");
	Float fontSize;
	/**
	 * Runs the audio progress and readiness loops; onDestroy removes everything posted to it so
	 * those loops stop with the activity.
	 */
	private final Handler mainHandler = new Handler();
	private final Handler retryHandler = new Handler();
	/**
	 * Counts awaitAudioReady attempts and is reset to 0 once the player is shown.
	 */
	Integer retryCount;
	AudioPlaybackService audioService;

	/**
	 * Fills audioService once bindService in onStart connects, and tracks serviceBound so
	 * onDestroy unbinds only when bound. The audio code calls audioService without a null check,
	 * so it relies on the binding having completed first.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			AudioPlaybackService.LocalBinder binder = (AudioPlaybackService.LocalBinder) service;
			audioService = binder.getService();
			serviceBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			serviceBound = false;
		}
	};
	private SeekBar audioSeekBar;
	/**
	 * Default base for chapter audio downloads; startAudioLoad replaces it with the remote config
	 * "hostaudio" value when that value is not empty.
	 */
	String audioHost = "http://static.app-host.example/audio/";
	/**
	 * Verse timing strings read from the audio file's album tag, or the single entry "naotem" when
	 * the file has none.
	 */
	String[] audioTimes;
	private ImageButton backButton;
	private ImageButton playStopButton;
	private ImageButton forwardButton;
	private ImageButton closePlayerButton;
	final String logTag = "maintag";
	Boolean noAds;

	Boolean nivPurchased;

	Integer inviteCount;

	private AdView bannerAd;
	private NativeExpressAdView nativeAd;
	Boolean nativeAdsEnabled;

	boolean serviceBound = false;

	/**
	 * onResume sets resumeFlag to 1, and the first global layout callback afterwards resets it to
	 * 0, so the scroll to verseStart runs once per resume rather than on every layout pass.
	 */
	Integer loadFlag;
	Integer resumeFlag;

	Boolean deepLink = false;

	Integer fullScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);

		appContext = this;

		backupManager = new BackupManager(appContext);
		prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// bookKey, chapter and verseStart from preferences are replaced further down by the
		// current plan step's values.
		bookKey = prefs.getString("livro", "01O");
		chapter = prefs.getInt("cap", 1);
		verseStart = prefs.getInt("ver", 1);
		fontSize = prefs.getFloat("fonte", 18);
		verseSpacing = prefs.getInt("espac", 0);
		fontType = prefs.getInt("fonte_tipo", 0);
		themeMode = prefs.getInt("modo", 0);
		keepScreenOn = prefs.getInt("power", 0);
		showTitles = prefs.getInt("rtitulos", 0);
		version = prefs.getString("versaob",
				getString(R.string.versaob));

		deepLink = prefs.getBoolean("deep_link", false);

		fullScreen = prefs.getInt("full", 0);
		history = prefs.getString("history",
				"");
		// Computed from the stored book key before the plan step overwrites bookKey;
		// LoadVersesTask uses it only to count the chapters of the preceding book.
		bookIndex = ResourceHelper.getBookIndex(bookKey);

		retryCount = 0;

		inviteCount = prefs.getInt("rinvite", 0);

		nivPurchased = prefs.getBoolean("compra_niv", false);
		noAds = prefs.getBoolean("compra_noads", false);

		// A mode of 0 keeps the manifest theme; any higher mode picks a theme id through
		// ResourceHelper.
		if (themeMode >= 1) {
			setTheme(ResourceHelper.getThemeId(themeMode, true));
		}

		Intent intent = getIntent();
		// PLANO must name an array resource in this package, because getIdentifier looks it up by
		// name and obtainTypedArray needs a valid id. PLANO_TAB and PLANO_TAB_VER default to 0.
		planoTab = intent.getIntExtra("bibleoffline.newplano.PLANO_TAB", 0);
		planoName = intent.getStringExtra("bibleoffline.newplano.PLANO");
		planoTabVerse = intent.getIntExtra("bibleoffline.newplano.PLANO_TAB_VER", 0);
		tabTotal = intent.getIntExtra("bibleoffline.newplano.PLANO_TAB_TOTAL", 0);

		Resources resources = getResources();
		int resourceId = resources.getIdentifier(planoName, "array", getPackageName());
		TypedArray ta = resources.obtainTypedArray(resourceId);

		// each entry is "book_chapter" or "book_chapter_verse"
		String[] planoArray = ta.getString(planoTab).split(";");
		// Example: the string "A_3;B_4_5" gives tabCount 2, step 0 as book "A" chapter 3 verse 1,
		// and step 1 as book "B" chapter 4 verse 5.
		tabCount = planoArray.length;
		planoBookKeys = new String[tabCount];
		chapterNumbers = new Integer[tabCount];
		tabVerseCounts = new Integer[tabCount];
		for (int i = 0; i < tabCount; i++) {
			String[] tabValue = planoArray[i].split("_");
			planoBookKeys[i] = tabValue[0];
			chapterNumbers[i] = Integer.parseInt(tabValue[1]);
			// A two-part entry starts at verse 1; a third part overrides this.
			tabVerseCounts[i] = 1;

			if (tabValue.length >= 3) {
				tabVerseCounts[i] = Integer.parseInt(tabValue[2]);
			}

		}
		// planoTabVerse must be below tabCount here, or the array access throws during onCreate.
		bookKey = planoBookKeys[planoTabVerse];
		chapter = chapterNumbers[planoTabVerse];
		verseStart = tabVerseCounts[planoTabVerse];

		// Example: book "A", chapter 4 gives readKey "read_A_4" and readTotalKey "readtotal_A";
		// the toggle handler writes both keys.
		readKey = "read_" + bookKey + "_" + chapter;
		readTotalKey = "readtotal_" + bookKey;

		verseRead = prefs.getBoolean(readKey, false);
		// Each pref_lang_new entry is split on ";". The first field is matched against version and
		// the third field becomes language; when no entry matches, language stays null, and when
		// several match, the last one wins.
		List<String> array = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.pref_lang_new)));

		String[] arraypreferences = new String[array.size()];
		array.toArray(arraypreferences);

		for (int i = 0; i < arraypreferences.length; i++) {
			String[] values = arraypreferences[i].split(";");

			if (values[0].contentEquals(version)) {
				language = values[2];
			}

		}

		loadFlag = 0;
		resumeFlag = 0;
		// The full-screen preference is applied to the window before the content view is set.
		if (fullScreen == 1) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}

		// Reads whichever remote config values are active at this moment; native_ads decides
		// between the native ad and the banner in portrait.
		FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

		Log.d("RemoteConfigNative", String.valueOf(remoteConfig.getBoolean("native_ads")));
		if (remoteConfig.getBoolean("native_ads")) {
			nativeAdsEnabled = true;
		} else {
			nativeAdsEnabled = false;
		}


		// Ad-free purchases use a layout without the ad views; the ad setup below is also skipped
		// for them, so bannerAd and nativeAd stay null.
		if (!noAds)
			setContentView(R.layout.main_fragment_new);
		else
			setContentView(R.layout.main_fragment_new_noads);

		View rootView = findViewById(R.id.linearLayout);

		setTitle("");
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar);

		// Keeps the screen on only while this window is visible.
		if (keepScreenOn == 1) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		verseContainer = (LinearLayout) findViewById(R.id.linearLayout1);
		colorScroll = (HorizontalScrollView) findViewById(R.id.hscrollcores);

		playerLayout = (RelativeLayout) findViewById(R.id.playeraudio);

		verseScroll = (ScrollView) findViewById(R.id.scrollView1);


		if (themeMode == 1) {
			rootView.setBackgroundColor(Color.BLACK);
			colorScroll.setBackgroundColor(ContextCompat.getColor(this, R.color.fundo_audio_trans_dark));
		} else {
			rootView.setBackgroundColor(Color.WHITE);
		}

		bookNames = ResourceHelper.getBookNames(version, appContext);

		yellowButton = (Button) findViewById(R.id.amarelo);
		yellowButton.setOnClickListener(colorClickListener);

		blueButton = (Button) findViewById(R.id.azul);
		blueButton.setOnClickListener(colorClickListener);
		redButton = (Button) findViewById(R.id.vermelho);
		redButton.setOnClickListener(colorClickListener);
		greenButton = (Button) findViewById(R.id.verde);
		greenButton.setOnClickListener(colorClickListener);
		orangeButton = (Button) findViewById(R.id.laranja);
		orangeButton.setOnClickListener(colorClickListener);
		pinkButton = (Button) findViewById(R.id.rosa);
		pinkButton.setOnClickListener(colorClickListener);
		purpleButton = (Button) findViewById(R.id.roxo);
		purpleButton.setOnClickListener(colorClickListener);
		cancelColorButton = (Button) findViewById(R.id.cancelc);
		cancelColorButton.setOnClickListener(colorClickListener);

		// The read toggle sits in its own container, which LoadVersesTask appends after the last
		// verse.
		readButtonContainer = new LinearLayout(appContext);
		LinearLayout.LayoutParams layoutParamsButtonContainer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		layoutParamsButtonContainer.gravity = Gravity.CENTER;
		final float scale = getResources().getDisplayMetrics().density;
		// 70 dp is converted to pixels and rounded to nearest, for example density 2.0 gives 140
		// px. The top and bottom margins of 50 and 150 are raw pixels.
		int pointMargin = (int) (70 * scale + 0.5f);
		layoutParamsButtonContainer.setMargins(pointMargin, 50, pointMargin, 150);

		readButtonContainer.setLayoutParams(layoutParamsButtonContainer);

		// The dark theme swaps in a second button style.
		ContextThemeWrapper ctw = new ContextThemeWrapper(appContext, R.style.AppCompatButtonStyle);

		if (themeMode == 1) {
			ctw = new ContextThemeWrapper(appContext, R.style.AppCompatButtonStyle2);

		}
		readToggleButton = new Button(ctw);

		// The label offers the opposite action: a chapter already marked read shows the "naolido"
		// text, an unread one shows the "lido" text.
		if (verseRead) {
			readToggleButton.setText(getString(R.string.progress_naolido));
		} else {
			readToggleButton.setText(getString(R.string.progress_lido));
		}

		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		buttonParams.gravity = Gravity.CENTER;
		buttonParams.weight = 1;
		readToggleButton.setTextSize(12);
		readToggleButton.setLayoutParams(buttonParams);
		if (themeMode == 1) {
			readToggleButton.setTextColor(Color.WHITE);
		} else {
			readToggleButton.setTextColor(ResourceHelper.getThemeColor(appContext, com.facebook.R.attr.colorPrimary));

		}

		// Flips the read state, stores it under readKey, recounts the chapters of the book marked
		// as read into readTotalKey, and requests a backup.
		readToggleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (verseRead) {
					verseRead = false;
					prefsEditor.putBoolean(readKey, false);

					Log.v("Read", readKey);
					readToggleButton.setText(getString(R.string.progress_lido));
				} else {
					Log.v("Read", readKey);
					verseRead = true;
					prefsEditor.putBoolean(readKey, true);

					readToggleButton.setText(getString(R.string.progress_naolido));
				}

				prefsEditor.commit();

				// count the chapters of this book that are marked as read
				int readTotal = 0;
				// Example: a book with 5 chapters where read_A_1 and read_A_3 are true stores
				// readtotal_A = 2. The read key of this chapter has already been committed above,
				// so it is included in the count.
				for (int i = 1; i <= ResourceHelper.getChapterCount(bookKey); i++) {
					Log.v("Read - ", "read_" + bookKey + "_" + i);
					if (prefs.getBoolean("read_" + bookKey + "_" + i, false)) {
						readTotal++;
					}

				}

				prefsEditor.putInt(readTotalKey, readTotal);
				prefsEditor.commit();

				// Asks the backup service to schedule a backup of the changed preferences.
				backupManager.dataChanged();

				// only marking a chapter read completes the plan step; un-marking stays here
				if (verseRead) {
					markReadAndNext();
				}
			}

		});

		readButtonContainer.addView(readToggleButton);

		// The forward button completes the current step; on the last step its chevron icon becomes
		// a check mark.
		nextFab = (FloatingActionButton) findViewById(R.id.fabava);
		nextFab.setBackgroundTintList(ColorStateList.valueOf(ResourceHelper.getThemeColor(appContext, com.facebook.R.attr.colorAccent)));
		Drawable fabImg;
		fabImg = VectorDrawableCompat.create(getResources(), R.drawable.ic_chevron_right_black_24dp, getTheme());

		// The last step has index tabCount - 1.
		if (planoTabVerse == tabCount - 1) {
			fabImg = VectorDrawableCompat.create(getResources(), R.drawable.ic_check_black_24dp, getTheme());

		}
		fabImg.setColorFilter(ContextCompat.getColor(appContext, R.color.white), PorterDuff.Mode.SRC_ATOP);

		nextFab.setImageDrawable(fabImg);
		nextFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				markReadAndNext();
			}
		});

		nextFab.bringToFront();

		// This button goes back one plan step; it is hidden on step 0, where there is no earlier
		// step.
		volumeFab = (FloatingActionButton) findViewById(R.id.fabvol);
		volumeFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToPreviousPlano();
			}
		});

		volumeFab.bringToFront();

		if (planoTabVerse == 0) {
			volumeFab.setVisibility(View.GONE);
		}

		Log.v("Tempo", "onCreateView 1 Antes AD");

		// Landscape always uses the banner; portrait uses the native ad when remote config enables
		// it, otherwise the banner. Any exception while setting up the ads is caught so that the
		// rest of onCreate still runs.
		if (!noAds) {
			try {
				bannerAd = (AdView) findViewById(R.id.adView);

				nativeAd = (NativeExpressAdView) findViewById(R.id.adView2);

				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

					hideNativeAd();
					showBannerAd();
				} else {
					if (nativeAdsEnabled) {
						hideBannerAd();
						showNativeAd();
					} else {
						hideNativeAd();
						showBannerAd();
					}

				}

			} catch (Exception e) {

			}

			// The purchase prompt is skipped when the stored deep_link preference is true.
			if (!deepLink) {
				AppBuy.promptPurchase(NewPlanoTexto.this);
			}
		}

		Log.v("Tempo", "");

		// Started last because its onPostExecute adds views to verseContainer and appends
		// readButtonContainer, both created above.
		new LoadVersesTask().execute();

		Log.d("DENSITY", String.valueOf(getResources().getDisplayMetrics().widthPixels));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Stores completion of the step under "<plan>_<row>_<step>", for example "p_2_0", and then
	 * opens the next step as a fresh activity or, after the last step, finishes.
	 */
	public void markReadAndNext() {
		Log.v("Plano: Salvar ", planoName + "_" + planoTab + "_" + planoTabVerse);
		prefsEditor.putBoolean(planoName + "_" + planoTab + "_" + planoTabVerse, true);
		prefsEditor.commit();
		planoTabVerse++;
		// The new activity is given no PLANO_TAB_TOTAL extra; tabTotal is recomputed below from
		// the array resource when it is needed.
		if (planoTabVerse < tabCount) {
			Intent i = new Intent(this, NewPlanoTexto.class);
			i.putExtra("bibleoffline.newplano.PLANO", planoName);

			i.putExtra("bibleoffline.newplano.PLANO_TAB", planoTab);
			i.putExtra("bibleoffline.newplano.PLANO_TAB_VER", planoTabVerse);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			finish();

		} else {

			Resources resources = getResources();
			int resourceId = resources.getIdentifier(planoName, "array", getPackageName());
			TypedArray ta = resources.obtainTypedArray(resourceId);

			// tabTotal is the index of the last string in the plan array, for example 29 for an
			// array of 30 strings.
			tabTotal = ta.length() - 1;
			Log.v("Plano: Total ", tabTotal + " Tab:Position: " + planoTab);

			// last day of the plan finished: stop its reminder
			if (planoTab == tabTotal) {
				cancelNotification(planoName, "", R.drawable.tempimage02, false);

			}
			// Restores planoTabVerse to the step just completed, since the increment above moved
			// it past the end.
			planoTabVerse--;
			finish();

		}

	}

	/**
	 * Builds a broadcast PendingIntent with the same receiver class and request code
	 * (notId.hashCode()) used for the plan reminder, and cancels the alarm. AlarmManager matches
	 * pending intents by request code and intent identity, so the extras here do not affect which
	 * alarm is cancelled.
	 */
	protected void cancelNotification(String notId, String notsubTit, int imgId, boolean update) {
		Calendar.getInstance();
		Intent intent = new Intent(getApplicationContext(), Notification_Plano_Receiver.class);
		intent.putExtra("notId", notId.hashCode());
		intent.putExtra("titPlano", notsubTit);
		intent.putExtra("imgPlano", imgId);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), notId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * Reopens this activity one step earlier and finishes the current one; at step 0 the index
	 * drops below 0 and nothing happens.
	 */
	public void goToPreviousPlano() {
		planoTabVerse--;
		if (planoTabVerse >= 0) {
			Intent i = new Intent(this, NewPlanoTexto.class);
			i.putExtra("bibleoffline.newplano.PLANO", planoName);

			i.putExtra("bibleoffline.newplano.PLANO_TAB", planoTab);
			i.putExtra("bibleoffline.newplano.PLANO_TAB_VER", planoTabVerse);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			finish();

		}

	}

	@Override
	public void onDestroy() {
		if (bannerAd != null) {
			bannerAd.destroy();
		}

		if (nativeAd != null) {
			nativeAd.destroy();
		}

		if (dbHelper != null) {
			dbHelper.close();
		}
		mainHandler.removeCallbacksAndMessages(null);

		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
		}
		Log.v("Destroy", "Entrei e Destroy o app");
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			Intent intent = new Intent(this, AudioPlaybackService.class);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception ex) {

		}

	}

	@Override
	public void onResume() {
		super.onResume();

		if (bannerAd != null) {
			bannerAd.resume();
		}

		if (nativeAd != null) {
			nativeAd.resume();
		}

		resumeFlag = 1;

		if (verseViews != null) {
			verseContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (resumeFlag == 1) {
						try {
							int[] locationVerseToScroll = new int[2];
							int[] scrollViewLocation = new int[2];
							if (verseStart == null) {
								verseStart = 1;
							}

							// Clamps verseStart into range, for example verseStart 30 with 20
							// verse views becomes 1.
							if (verseViews.length < verseStart) {
								verseStart = 1;
							}

							if (verseViews.length > 0 && verseViews[verseStart - 1] != null) {
								if (verseViews.length < verseStart - 1) {
									verseStart = verseViews.length;
								}

								verseViews[verseStart - 1].getLocationOnScreen(locationVerseToScroll);
								verseScroll.getLocationOnScreen(scrollViewLocation);

								// The scroll offset is the verse's screen y minus the scroll
								// view's screen y, for example 900 - 200 = 700; nothing is
								// scrolled when the verse is already at or above the top.
								if (locationVerseToScroll[1] > scrollViewLocation[1]) {
									if (verseStart == 1) {
										verseScroll.scrollTo(0, 0);
									} else {
										verseScroll.scrollTo(0, locationVerseToScroll[1] - scrollViewLocation[1]);
									}

								}
							}
						} catch (Exception ex) {

						}

					}

					resumeFlag = 0;

				}
			});
		}

	}

	@Override
	public void onPause() {

		super.onPause();
		if (bannerAd != null) {
			bannerAd.pause();
		}

		if (nativeAd != null) {
			nativeAd.pause();
		}

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Restores the saved highlight of each selected verse, clears its flag, then hides the colour
	 * bar and brings the step buttons back when the audio player is not showing.
	 */
	private void clearSelection() {

		try {
			for (int i = 0; i < verseCount; i++) {
				if (selectedFlags[i] == 1) {
					Log.v("MyActivity", "Entrei 1 : " + i);
					// The verse number in the key is taken as position i + 1, whereas
					// LoadVersesTask reads it from the verse's database number.
					colorValue = prefs.getString("cores_" + ResourceHelper.getBookIndex(bookKey) + "_" + chapter + "_" + (i + 1), "");
					// For niv verses with notes, the collapsed-note text is shown again in place
					// of the expanded text used while selected.
					if (version.contentEquals("niv")) {
						if (verseHasMarkup[i] > 0) {
							verseViews[i].setText(Html.fromHtml(markupVerseTexts[i]));
						}

					}

					if (colorValue.contentEquals("amarelo")) {
						verseViews[i].setBackgroundColor(yellowColor);

						if (themeMode == 1) {
							verseViews[i].setTextColor(Color.BLACK);
						}

					} else if (colorValue.contentEquals("azul")) {
						verseViews[i].setBackgroundColor(blueColor);
					} else if (colorValue.contentEquals("laranja")) {
						verseViews[i].setBackgroundColor(orangeColor);
					} else if (colorValue.contentEquals("rosa")) {
						verseViews[i].setBackgroundColor(pinkColor);
					} else if (colorValue.contentEquals("roxo")) {
						verseViews[i].setBackgroundColor(noColor);
					} else if (colorValue.contentEquals("verde")) {
						verseViews[i].setBackgroundColor(greenColor);
					} else if (colorValue.contentEquals("vermelho")) {
						verseViews[i].setBackgroundColor(redColor);
					} else {
						verseViews[i].setBackgroundDrawable(null);
					}

					selectedFlags[i] = 0;

				}

			}
		} catch (Exception ex) {

		}

		try {

			if (colorScroll.getVisibility() == View.VISIBLE) {
				Animation undoSeekBar = AnimationUtils.loadAnimation(appContext, R.anim.anim_slide_out_left);
				colorScroll.startAnimation(undoSeekBar);
				colorScroll.setVisibility(View.INVISIBLE);
			}
			// The step buttons return only when both the colour bar and the audio player are
			// invisible.
			if (colorScroll.getVisibility() == View.INVISIBLE && findViewById(R.id.playeraudio).getVisibility() == View.INVISIBLE) {
				if (volumeFab.getVisibility() == View.INVISIBLE) {
					Animation undoSeekBar = AnimationUtils.loadAnimation(appContext, R.anim.grow_shrink);
					volumeFab.startAnimation(undoSeekBar);
					volumeFab.setVisibility(View.VISIBLE);
					volumeFab.setClickable(true);
				}
				if (nextFab.getVisibility() == View.INVISIBLE) {
					Animation undoSeekBar = AnimationUtils.loadAnimation(appContext, R.anim.grow_shrink);
					nextFab.startAnimation(undoSeekBar);
					nextFab.setVisibility(View.VISIBLE);
					nextFab.setClickable(true);
				}
			}

			// Rebuilds the options menu so that it switches back from the selection menu.
			invalidateOptionsMenu();
		} catch (Exception ex) {

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if (this != null) {
			if (colorScroll.getVisibility() == View.VISIBLE) {
				Log.v("", "Vou remover o menu");
				menu.clear();

				getMenuInflater().inflate(R.menu.bible_click_verse, menu);
				if (ResourceHelper.isDarkMode(themeMode)) {
					for (int i = 0; i < menu.size(); ++i) {

						Drawable drawable = menu.getItem(i).getIcon();
						if (drawable != null) {
							// mutate() gives this icon its own drawable state, so the white filter
							// does not spread to other users of the same drawable.
							drawable.mutate();
							drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
						}

					}
				}
				menu.findItem(R.id.imagereport).setVisible(false);
			} else {
				menu.clear();
				if (ResourceHelper.isDarkMode(themeMode)) {
					getMenuInflater().inflate(R.menu.menu_main_fragment_new_white, menu);
					for (int i = 0; i < menu.size(); ++i) {

						Drawable drawable = menu.getItem(i).getIcon();
						if (drawable != null) {
							drawable.mutate();
							drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
						}

					}
				} else {
					getMenuInflater().inflate(R.menu.menu_main_fragment_new, menu);
				}

				if (this != null) {
					bookNames = ResourceHelper.getBookNames(version, appContext);
				}

				// The book name comes from bookNames indexed by the book index of the current plan
				// step.
				bookItem = menu.findItem(R.id.bible_livros);

				TextView bookView = (TextView) MenuItemCompat.getActionView(bookItem).findViewById(R.id.bible_mode_livro);


				if (bookKey != null) {
					bookName = bookNames[ResourceHelper.getBookIndex(bookKey)];
					bookView.setText(bookName);
				}

				chapterItem = menu.findItem(R.id.bible_cap);
				TextView chapterView = (TextView) MenuItemCompat.getActionView(chapterItem).findViewById(R.id.bible_mode_cap);

				if (chapter != null) {
					chapterView.setText(String.valueOf(chapter));
				}

				langItem = menu.findItem(R.id.bible_lang);

				langItem.setVisible(false);

				TextView langView = (TextView) MenuItemCompat.getActionView(langItem).findViewById(R.id.bible_mode_cap);

				langView.setVisibility(View.GONE);

				fontItem = menu.findItem(R.id.changeFont);
				versionItem = menu.findItem(R.id.changeVer);
				versionItem.setVisible(false);

				menuBuilt = false;
				menuFlag = false;
			}
		}

		return true;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case android.R.id.home :
				onBackPressed();
				return true;
			// The font screen is given the plan extras so that it can return to this step.
			case R.id.changeFont :
				Intent i = new Intent(this, FontMainActivity.class);
				i.putExtra("bibleoffline.newplano.PLANO", planoName);

				i.putExtra("bibleoffline.newplano.PLANO_TAB", planoTab);
				i.putExtra("bibleoffline.newplano.PLANO_TAB_VER", planoTabVerse);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(i);

				return true;

			case R.id.imageanotacoes :
				showNoteDialog();

				return true;

			case R.id.imageaudio :
				playAudioFromMenu(true);
				return true;

			case R.id.imagebookmark :
				bookmarkVerses();
				return true;

			case R.id.imageclear :
				clearSelection();
				return true;

			case R.id.imagecopiar :
				copyVerses();
				return true;

			case R.id.imagereport :
				return true;

			case R.id.imageshare :
				shareVerses();
				return true;
		}


			return super.onOptionsItemSelected(item);

	}

	private void showNoteDialog() {
		// Builds the dialog title from the positions of the selected verses, joined with no
		// separator, so selecting verses 3 and 7 gives "37". selectedVerseNumbers ends up holding
		// the number of the last selected verse.
		selectedVerseNumbers = "";
		String selectedVerseNoLabel = "";
		for (int i = 0; i < verseCount; i++) {
			if (selectedFlags[i] == 1) {
				selectedVerseNoLabel += ((i + 1));

				// The verse number is the text before the first "." in the view text, which begins
				// with the bold "<number>." prefix.
				String[] verseParts = verseViews[i].getText().toString().split("\\.");

				selectedVerseNumbers = verseParts[0];

			}

		}

		String titleToVerse = bookNames[ResourceHelper.getBookIndex(bookKey)] + " " + chapter + ": " + selectedVerseNoLabel;
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_dialog, (ViewGroup) findViewById(R.id.layout_root));

		Button cancelButton = (Button) layout.findViewById(R.id.btncancel);

		ImageView saveButton = (ImageView) layout.findViewById(R.id.btnsave);
		saveButton.setColorFilter(ResourceHelper.getThemeColor(getApplicationContext(), com.facebook.R.attr.colorAccent));

		ImageView deleteButton = (ImageView) layout.findViewById(R.id.btndelete);
		deleteButton.setColorFilter(ResourceHelper.getThemeColor(getApplicationContext(), com.facebook.R.attr.colorAccent));

		ImageView copyButton = (ImageView) layout.findViewById(R.id.btncopy);
		copyButton.setColorFilter(ResourceHelper.getThemeColor(getApplicationContext(), com.facebook.R.attr.colorAccent));

		ImageView shareButton = (ImageView) layout.findViewById(R.id.btnshare);
		shareButton.setColorFilter(ResourceHelper.getThemeColor(getApplicationContext(), com.facebook.R.attr.colorAccent));

		noteEditText = (EditText) layout.findViewById(R.id.txtanotacoes);
		// A new note starts with the reference text, which the user can edit.
		noteEditText.setText(titleToVerse);

		AlertDialog.Builder noteBuilder = new AlertDialog.Builder(this);
		noteBuilder.setView(layout);
		noteDialog = noteBuilder.create();

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				noteDialog.cancel();
			}

		});

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					prefsEditor.putString("anotacoes_" + ResourceHelper.getBookIndex(bookKey) + "_" + chapter + "_" + selectedVerseNumbers, noteEditText.getText().toString());

					// Also moves the stored reading position "ver" to the noted verse. If the
					// number does not parse, the exception is printed, the note already put above
					// is kept, and "ver" is left as it was.
					prefsEditor.putInt("ver", Integer.valueOf(selectedVerseNumbers));
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				prefsEditor.commit();
				backupManager.dataChanged();

				noteDialog.cancel();

				// The activity is restarted so that LoadVersesTask redraws the note links from
				// preferences.
				Intent i = new Intent(NewPlanoTexto.this, NewPlanoTexto.class);
				i.putExtra("bibleoffline.newplano.PLANO", planoName);

				i.putExtra("bibleoffline.newplano.PLANO_TAB", planoTab);
				i.putExtra("bibleoffline.newplano.PLANO_TAB_VER", planoTabVerse);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(i);
				finish();
			}
		});

		// Removes the note of the last selected verse without asking for confirmation, then
		// restarts the activity to redraw.
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					prefsEditor.remove("anotacoes_" + ResourceHelper.getBookIndex(bookKey) + "_" + chapter + "_" + selectedVerseNumbers);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				prefsEditor.commit();
				backupManager.dataChanged();

				noteDialog.cancel();
				Intent i = new Intent(NewPlanoTexto.this, NewPlanoTexto.class);
				i.putExtra("bibleoffline.newplano.PLANO", planoName);

				i.putExtra("bibleoffline.newplano.PLANO_TAB", planoTab);
				i.putExtra("bibleoffline.newplano.PLANO_TAB_VER", planoTabVerse);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(i);
				finish();
			}
		});

		copyButton.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(noteEditText.getText().toString());
				Snackbar.make(findViewById(android.R.id.content), getString(R.string.copiarm), Snackbar.LENGTH_LONG).show();
				noteDialog.cancel();

			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");

				sharingIntent.putExtra(Intent.EXTRA_TEXT,
						noteEditText.getText().toString());
				try {
					startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
				} catch (Exception e) {

				}
				noteDialog.cancel();

			}
		});
		// The dialog is shown before the selection is cleared; the loop above has already copied
		// everything it needs from selectedFlags.
		noteDialog.show();

		Animation undoSeekBar = AnimationUtils.loadAnimation(this, R.anim.anim_slide_out_left);
		colorScroll.startAnimation(undoSeekBar);
		colorScroll.setVisibility(View.INVISIBLE);

		clearSelection();
	}

	/**
	 * Plays the chapter audio, asking for storage permission first on API 23 and above. A locally
	 * stored file is played directly; otherwise a download is started.
	 */
	private void playAudioFromMenu(boolean showplayer) {
		String versicleTextString = "";

		// Collects the text of every verse, not only the selected ones, and passes it on to
		// startAudioLoad.
		if (showplayer) {

			try {
				for (int i = 0; i < verseCount; i++) {
					versicleTextString += " " + verseViews[i].getText().toString();
				}
			} catch (Exception ex) {

			}

		}

		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				&& Build.VERSION.SDK_INT >= 23) {
			requestStoragePermission();
		} else {
			Log.i("MyActivity", "STORAGE permission has already been granted. Displaying Storage preview.");
			Log.i("MyActivity", version + " " + bookKey + " " + nivPurchased);

			// Audio for the "niv" version is limited to two book keys unless compra_niv is set;
			// any other book shows the purchase dialog instead.
			if (version.contentEquals("niv") && !bookKey.contentEquals("01O") && !bookKey.contentEquals("40N") && !nivPurchased) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.nivbuydialogtext)).setTitle(getString(R.string.nivbuydialogtitle)).setCancelable(true).setPositiveButton(getString(R.string.nivbuydialogviewprice), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								Intent i = new Intent(NewPlanoTexto.this, YourAppMainActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								i.putExtra("classw", "nivlivebuy");
								startActivity(i);

							}
						}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

							}
						});

				builder.show();

			} else {

				Log.i("MyActivity", "Audio comprado");
				File audio = getApplicationContext().getExternalFilesDir(null);

				// This path under the app's external files directory is the one DownloadAudioTask
				// writes to and playDownloadedAudio reads from.
				File file = new File(audio, "/" + getPackageName() + "/" + version + "/mp3/" + bookKey + "_" + chapter + ".mp3");

				if (file.exists()) {

					playDownloadedAudio();
				} else {
					startAudioLoad(version, versicleTextString);
				}

			}

		}
		if (colorScroll.getVisibility() == View.VISIBLE) {
			Animation undoSeekBar = AnimationUtils.loadAnimation(this, R.anim.anim_slide_out_left);
			colorScroll.startAnimation(undoSeekBar);
			colorScroll.setVisibility(View.INVISIBLE);
		}

		clearSelection();
	}

	/**
	 * Reports true while the active network is connected or connecting.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	/**
	 * Downloads the chapter audio when a network is available, and otherwise shows a dialog that
	 * only closes.
	 */
	private void startAudioLoad(String version, String versicleText) {

		if (isNetworkAvailable()) {

			FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
			if (!remoteConfig.getString("hostaudio").isEmpty())
				audioHost = remoteConfig.getString("hostaudio");

			// Example: version "v", book "A", chapter 4 gives audioHost followed by
			// "v/16/A_4.mp3".
			String url2 = audioHost + version + "/16/" + bookKey + "_" + chapter + ".mp3";

			(new DownloadAudioTask()).execute(url2);
		} else {
			AlertDialog.Builder builder2 = new AlertDialog.Builder(appContext);
			builder2.setMessage(getString(R.string.isdownload)).setCancelable(false).setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog dialog2 = builder2.create();

			dialog2.show();
		}

	}

	/**
	 * Shows a rationale snackbar first when the system asks for one; otherwise requests storage
	 * permission directly with request code 0.
	 */
	private void requestStoragePermission() {
		Log.i("MyActivity", "STORAGE permission has NOT been granted. Requesting permission.");

		if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {

			Log.i("MyActivity", "Displaying Storage permission rationale to provide additional context.");
			Snackbar.make(findViewById(android.R.id.content), R.string.permission_storage_rationale, Snackbar.LENGTH_INDEFINITE).setAction(R.string.changelog_ok_button, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							try {
								ActivityCompat.requestPermissions(NewPlanoTexto.this, new String[] { android.Manifest.permission.READ_EXTERNAL_STORAGE }, 0);
							} catch (Exception ex) {

							}

						}
					}).show();

		} else {

			ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.READ_EXTERNAL_STORAGE }, 0);
		}
	}

	/**
	 * Loads the chapter in two stages: doInBackground opens the database, runs the queries and
	 * sizes the arrays, and onPostExecute builds the verse views on the UI thread.
	 */
	class LoadVersesTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				Log.v("Tempo", "onCreateView 1 Antes DB");
				dbHelper = new BibleDatabaseHelper(appContext);
				try {
					dbHelper.ensureDatabase();
				} catch (IOException e) {
					// Wrapped in an Error, which the catch (Exception) below does not catch.
					throw new Error("Unable to create database");
				}

				try {
					dbHelper.openDatabase();
				} catch (SQLException sqle) {
					throw sqle;
				}

				// version is read again from preferences on the background thread.
				version = prefs.getString("versaob",
						getString(R.string.versaob));

				Log.v("MyActivity", "lingua: " + version);

				try {
					SQLiteDatabase db = dbHelper.getWritableDatabase();
					// The cursor stays open in a field until onPostExecute has built the views,
					// and is closed there.
					verseCursor = db.query("bible", new String[] { "livro", "capitulo", "versiculo", "texto" }, "livro = ? and capitulo = ?", new String[] { bookKey, String.valueOf(chapter) }, null, null, null);

					// Appending "group by capitulo" to the selection returns one row per chapter,
					// so the row count is the number of chapters; the first query covers the book
					// before bookIndex and the second the current book.
					Cursor previousBookChapterCursor = db.query("bible", new String[] { "livro", "capitulo", "versiculo", "texto" }, "livro = ? group by capitulo", new String[] { ResourceHelper.getBookCode(bookIndex - 1) },
							null, null, null);
					previousBookChapterCount = previousBookChapterCursor.getCount();

					Cursor showChapterCursor = db.query("bible", new String[] { "livro", "capitulo", "versiculo", "texto" }, "livro = ? group by capitulo", new String[] { bookKey },
							null, null, null);
					chapterCount = showChapterCursor.getCount();

					previousBookChapterCursor.close();
					showChapterCursor.close();
				} catch (SQLException sqle) {

					// After a query failure the database is reloaded and the exception is
					// rethrown. The outer catch swallows it, so onPostExecute still runs with
					// whatever had been assigned.
					try {
						dbHelper.reloadDatabase();
					} catch (IOException e) {
						throw new Error("Unable to create database");
					}

					throw sqle;
				}
				// Example: verseStart 40 in a 25-verse chapter becomes 1.
				if (verseStart < 1 || verseStart > verseCursor.getCount()) {
					verseStart = 1;
				}

				// All per-verse arrays have the same length as the cursor, so a row position
				// indexes each of them.
				verseViews = new TextView[verseCursor.getCount()];
				noteViews = new TextView[verseCursor.getCount()];
				copyrightViews = new TextView[verseCursor.getCount()];
				verseTextViews = new TextView[verseCursor.getCount()];

				plainVerseTexts = new String[verseCursor.getCount()];
				markupVerseTexts = new String[verseCursor.getCount()];

				verseHasMarkup = new Integer[verseCursor.getCount()];

				selectedFlags = new int[verseCursor.getCount()];
				// Picks the heading loader by version, each keyed by "book@chapter@". Other
				// versions leave extraVerses as it was, null on first load.
				if (version.contentEquals("portuguese") || version.contentEquals("kja") || version.contentEquals("ptrecebida") || version.contentEquals("ptantiga") || version.contains("sqlite")
						|| version.contains("apostolica")) {
					extraVerses = AlmeidaVerseLoader.getHeadings(appContext, bookKey + "@" + chapter + "@");
				}

				if (version.contentEquals("niv")) {
					extraVerses = DefaultVerseLoader.getHeadings(appContext, bookKey + "@" + chapter + "@");
				}

				if (version.contentEquals("nvipt")) {
					Log.v("MyActivity", "ZAPA: " + version);
					extraVerses = NvIptVerseReader.getHeadings(appContext, bookKey + "@" + chapter + "@");

				}

				if (version.contentEquals("nvies")) {
					Log.v("MyActivity", "ZAPA: " + version);
					extraVerses = NvIesVerseReader.getHeadings(appContext, bookKey + "@" + chapter + "@");
				}


			} catch (Exception e) {

			}

			return "Done!";

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// 12 dp of side padding converted to pixels, for example density 3.0 gives (int)
				// 36.5 = 36.
				int verseEdgeScale = (int) (12 * getResources().getDisplayMetrics().density + 0.5f);
				verseCount = verseCursor.getCount();

				if (version.contentEquals("niv")) {
					for (int i = 0; i < verseCursor.getCount(); i++) {
						verseCursor.moveToPosition(i);

						Log.v("BANCO: ", verseCursor.getString(3));
						// Splitting with limit -1 keeps trailing empty parts, so the count equals
						// the number of "<n>" occurrences; for example "a<n>x</n>b<n>y</n>" splits
						// into 3 parts and gives 2.
						Integer countMarkups = (verseCursor.getString(3).split("<n>", -1).length) - 1;
						verseHasMarkup[i] = countMarkups;
					}
				}

				// An empty chapter gets one placeholder view whose text depends on the book index:
				// 38 or lower uses biblent, higher uses biblevt.
				if (verseCursor.getCount() == 0) {

					verseViews = new TextView[1];
					verseViews[0] = new TextView(appContext);
					String textToInsert = "";
					if (ResourceHelper.getBookIndex(bookKey) <= 38) {
						textToInsert = getString(R.string.biblent);
					} else {
						textToInsert = getString(R.string.biblevt);
					}
					verseViews[0].setText(Html.fromHtml(textToInsert));

					verseViews[0].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

					verseViews[0].setTextSize(fontSize);
					verseViews[0].setTypeface(typefaces[fontType]);
					if (themeMode == 1) {
						verseViews[0].setTextColor(Color.WHITE);
					} else {
						verseViews[0].setTextColor(Color.BLACK);
					}

					verseViews[0].isFocusable();

					if (verseCursor.getCount() - 1 == 0) {
						verseViews[0].setPadding(verseEdgeScale, 0, verseEdgeScale, verseSpacing);
					} else {
						verseViews[0].setPadding(verseEdgeScale, 0, verseEdgeScale, verseSpacing);
					}
					verseViews[0].setId(0);

					verseContainer.addView(verseViews[0]);

				}

				for (int i = 0; i < verseCursor.getCount(); i++) {
					verseCursor.moveToPosition(i);

					// section titles placed above the verse they start at
					if (showTitles == 0) {
						if (version.contentEquals("portuguese") || version.contentEquals("kja") || version.contentEquals("ptrecebida") || version.contentEquals("ptantiga") || version.contains("sqlite")
								|| version.contentEquals("niv") || version.contentEquals("nvipt") || version.contentEquals("nvies") || version.contentEquals("apostolica")) {

							for (int j = 0; j < extraVerses.size(); j++) {

								try {

									// Heading fields split on "@": index 2 is the verse number, 3
									// the bold title, and 4 an optional second line. For example
									// "A@4@5@T" puts "T" above verse 5.
									String[] referenceVerses = extraVerses.get(j).split("@");
									Log.v("MyActivity", " ZAPPA :" + referenceVerses[2]);
									if (Integer.parseInt(referenceVerses[2]) == Integer.parseInt(verseCursor.getString(2))) {

										verseTextViews[i] = new TextView(appContext);
										if (referenceVerses.length > 4) {
											verseTextViews[i].setText(Html.fromHtml("<b>" + referenceVerses[3] + "</b><br />" + referenceVerses[4]));
										} else {
											verseTextViews[i].setText(Html.fromHtml("<b>" + referenceVerses[3] + "</b>"));

										}
										verseTextViews[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

										// Headings use the verse font size plus 7.
										verseTextViews[i].setTextSize(fontSize + 7);
										verseTextViews[i].setPadding(verseEdgeScale, 7, verseEdgeScale, 7);
										verseTextViews[i].setTypeface(typefaces[fontType]);
										if (themeMode == 1) {
											verseTextViews[i].setTextColor(Color.WHITE);
										} else {
											verseTextViews[i].setTextColor(Color.BLACK);
										}
										verseTextViews[i].setId(i);
										verseContainer.addView(verseTextViews[i]);

									}
								} catch (NullPointerException ex) {

								}

							}

						}
					}
					verseViews[i] = new TextView(appContext);

					if (version.contentEquals("niv")) {

						if (verseHasMarkup[i] > 0) {
							Log.v("BANCO: 1", verseHasMarkup[i] + "");
							// For niv verses with notes, U+FFFD is replaced with "à", "{~}" is
							// dropped, and the content between <n> and </n> becomes "<b>{}</b>".
							// This collapsed form is shown while the verse is not selected.
							verseViews[i].setText(Html.fromHtml("<b>" + verseCursor.getString(2) + ".</b> "
									+ verseCursor.getString(3).replace("\ufffd", "à").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "<b>{}</b>")));

							// The expanded form wraps note content in braces, for example
							// "x<n>y</n>" becomes "x<b>{ y }</b>"; it is shown while the verse is
							// selected.
							plainVerseTexts[i] = "<b>" + verseCursor.getString(2) + ".</b> " + verseCursor.getString(3).replace("\ufffd", "à").replace("{~}", "").replaceAll("<n>", "<b>{ ").replaceAll("</n>", " }</b>");
							markupVerseTexts[i] = "<b>" + verseCursor.getString(2) + ".</b> " + verseCursor.getString(3).replace("\ufffd", "à").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "<b>{}</b>");

						} else {
							verseViews[i].setText(Html.fromHtml("<b>" + verseCursor.getString(2) + ".</b> " + verseCursor.getString(3).replace("\ufffd", "à").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "")));
						}

					} else {
						// Other versions drop the note content entirely and keep only the empty
						// tags.
						verseViews[i].setText(Html.fromHtml(
						"<b>" + verseCursor.getString(2) + ".</b> " + verseCursor.getString(3).replace("\ufffd", "à").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "")));
					}

					verseViews[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
					// Text direction is set only on API 18 and above.
					if (Build.VERSION.SDK_INT >= 18) {
						verseViews[i].setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
					}

					verseViews[i].setTextSize(fontSize);
					verseViews[i].setTypeface(typefaces[fontType]);
					if (themeMode == 1) {
						verseViews[i].setTextColor(Color.WHITE);
					} else {
						verseViews[i].setTextColor(Color.BLACK);
					}

					verseViews[i].isFocusable();
					verseViews[i].setOnClickListener(verseClickListener);

					if (i == verseCursor.getCount() - 1) {
						verseViews[i].setPadding(verseEdgeScale, 0, verseEdgeScale, verseSpacing);
					} else {
						verseViews[i].setPadding(verseEdgeScale, 0, verseEdgeScale, verseSpacing);
					}
					// The view id equals the row position; verseClickListener finds the tapped
					// verse by comparing ids, and heading and note views reuse the same id.
					verseViews[i].setId(i);
					// The stored highlight uses the database verse number, so key
					// "cores_<bookIndex>_<chapter>_<verse>" holds a colour name or is absent.
					colorValue = prefs.getString("cores_" + ResourceHelper.getBookIndex(bookKey) + "_" + chapter + "_" + verseCursor.getString(2), "");

					if (colorValue.contentEquals("amarelo")) {

						verseViews[i].setBackgroundColor(yellowColor);
						if (themeMode == 1) {
							verseViews[i].setTextColor(Color.BLACK);
						}

					}
					if (colorValue.contentEquals("azul")) {
						verseViews[i].setBackgroundColor(blueColor);
					}
					if (colorValue.contentEquals("verde")) {
						verseViews[i].setBackgroundColor(greenColor);
					}
					if (colorValue.contentEquals("vermelho")) {
						verseViews[i].setBackgroundColor(redColor);
					}
					if (colorValue.contentEquals("laranja")) {
						verseViews[i].setBackgroundColor(orangeColor);
					}
					if (colorValue.contentEquals("rosa")) {
						verseViews[i].setBackgroundColor(pinkColor);
					}
					if (colorValue.contentEquals("roxo")) {
						verseViews[i].setBackgroundColor(noColor);
					}
					verseContainer.addView(verseViews[i]);

					// A non-empty stored note adds a tappable note line under its verse.
					noteValue = prefs.getString("anotacoes_" + ResourceHelper.getBookIndex(bookKey) + "_" + chapter + "_" + verseCursor.getString(2), "");
					verseNumberText = verseCursor.getString(2);

					if (noteValue != "") {
						noteViews[i] = new TextView(appContext);
						noteViews[i].setText(getString(R.string.anotacoes_texto));
						noteViews[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
						noteViews[i].setTextSize(fontSize);
						noteViews[i].setTextColor(ResourceHelper.getThemeColor(appContext, com.facebook.R.attr.colorAccent));
						noteViews[i].setOnClickListener(noteClickListener);
						noteViews[i].setId(i);
						noteViews[i].setPadding(verseEdgeScale, 0, verseEdgeScale, 0);
						verseContainer.addView(noteViews[i]);
					}

					if (i == verseCursor.getCount() - 1) {
						verseContainer.addView(readButtonContainer);

						if (version.contentEquals("kja") || version.contentEquals("niv") || version.contentEquals("nvipt") || version.contentEquals("nvies") || version.contentEquals("ptrecebida")
								|| version.contentEquals("ptantiga")) {

							copyrightViews[i] = new TextView(appContext);

							String copywrite = "Copyright:<br>Direitos de Publica\u00e7\u00e3o da tradu\u00e7\u00e3o da B\u00edblia King James Atualizada (KJA), cedidos pela Sociedade B\u00edblica Ibero-Americana e Abba Press do Brasil, para este aplicativo.<br>";

							if (version.contentEquals("niv")) {
								copywrite = getString(R.string.nivpermission);
							}

							if (version.contentEquals("ptrecebida") || version.contentEquals("ptantiga")) {
								copywrite = "\u201cO Projeto Almeida Recebida visa disponibilizar a B\u00edblia em portugu\u00eas usando como base o texto dos reformadores protestantes. Esse \u00e9 um projeto em andamento. As duas vers\u00f5es dispon\u00edveis s\u00e3o a B\u00edblia Almeida Antiga (vers\u00e3o de 1848), e a B\u00edblia Almeida Recebida (PorAR). Para mais informa\u00e7\u00f5es, visite o site: <a href=\"http://www.almeidarecebida.org\">www.almeidarecebida.org</a>";

							}

							if (version.contentEquals("nvipt")) {
								copywrite = "Copyright: B\u00edblia Sagrada, Nova Vers\u00e3o Internacional\u00ae, NVI\u00ae Copyright\u00a9 1993, 2000 por Biblica, Inc.\u00ae Used by permission. All rights reserved worldwide.";
							}

							if (version.contentEquals("nvies")) {
								copywrite = "Copyright: La Santa Biblia, Nueva Versi\u00f3n Internacional\u00ae NVI\u00ae Copyright \u00a9 1986, 1999, 2015 by Biblica, Inc.\u00ae Used by permission. All rights reserved worldwide.";
							}

							copyrightViews[i].setText(Html.fromHtml(copywrite));

							copyrightViews[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

							copyrightViews[i].setTextSize(fontSize);
							copyrightViews[i].setBackgroundColor(Color.DKGRAY);
							copyrightViews[i].setTextColor(Color.WHITE);
							copyrightViews[i].setId(i);
							copyrightViews[i].setPadding(5, 5, 5, 150);
							verseContainer.addView(copyrightViews[i]);
						}

					}

				}

				Log.v("Tempo", "onCreateView 1 FIM VERSE");

				if (chapter == null) {
					chapter = 1;
				}

				verseCursor.close();

				// Performs the same one-time scroll to verseStart as onResume. On first creation
				// onResume normally runs before this task ends, so resumeFlag is already 1.
				verseContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (resumeFlag == 1) {
							Log.v("Entrei ------------>", "RESUME Tree");
							Log.v("Entrei ------------>", "RESUME " + verseStart);
							int[] locationVerseToScroll = new int[2];
							int[] scrollViewLocation = new int[2];
							if (verseStart == null) {
								verseStart = 1;
							}

							if (verseViews.length < verseStart) {
								verseStart = 1;
							}

							if (verseViews.length > 0 && verseViews[verseStart - 1] != null) {
								if (verseViews.length < verseStart - 1) {
									verseStart = verseViews.length;
								}

								Log.v("Entrei ------------>", "RESUME VER " + verseStart);

								verseViews[verseStart - 1].getLocationOnScreen(locationVerseToScroll);
								verseScroll.getLocationOnScreen(scrollViewLocation);

								Log.d("Entrei ------------>", scrollViewLocation[1] + " " + locationVerseToScroll[1]);

								if (locationVerseToScroll[1] > scrollViewLocation[1]) {
									if (verseStart == 1) {
										verseScroll.scrollTo(0, 0);
									} else {
										verseScroll.scrollTo(0, locationVerseToScroll[1] - scrollViewLocation[1]);
									}

								}
							}

						}
						resumeFlag = 0;

					}
				});

				// The progress bar is hidden only when view building completes; an exception above
				// leaves it showing.
				progressBar.setVisibility(View.GONE);
			} catch (Exception e) {

			}

		}
	}

	/**
	 * Toggles the tapped verse. Selecting shows grey, expands niv notes, shows the colour bar and
	 * hides the step buttons; deselecting restores the stored highlight. When no verse remains
	 * selected, the bar is hidden and the selection cleared.
	 */
	private final View.OnClickListener verseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.v("", "Entrei no versiculo");
			// The menu rebuild this schedules runs after the handler returns, so it sees the
			// colour bar visibility set below.
			invalidateOptionsMenu();
			for (int i = 0; i < verseCount; i++) {

				if (verseViews[i].getId() == v.getId()) {
					if (selectedFlags[i] == 1) {

						Log.v("MyActivity", "Entrei 1 : " + i);
						// Reads the stored colour using position i + 1 as the verse number, as
						// clearSelection does.
						colorValue = prefs.getString("cores_" + ResourceHelper.getBookIndex(bookKey) + "_" + chapter + "_" + (i + 1), "");
						if (version.contentEquals("niv")) {
							if (verseHasMarkup[i] > 0) {
								((TextView) v).setText(Html.fromHtml(markupVerseTexts[i]));
							}

						}

						if (colorValue.contentEquals("amarelo")) {
							verseViews[i].setBackgroundColor(yellowColor);
							if (themeMode == 1) {
								verseViews[i].setTextColor(Color.BLACK);
							}

						} else if (colorValue.contentEquals("azul")) {
							verseViews[i].setBackgroundColor(blueColor);
						} else if (colorValue.contentEquals("laranja")) {
							verseViews[i].setBackgroundColor(orangeColor);
						} else if (colorValue.contentEquals("rosa")) {
							verseViews[i].setBackgroundColor(pinkColor);
						} else if (colorValue.contentEquals("roxo")) {
							verseViews[i].setBackgroundColor(noColor);
						} else if (colorValue.contentEquals("verde")) {
							verseViews[i].setBackgroundColor(greenColor);
						} else if (colorValue.contentEquals("vermelho")) {
							verseViews[i].setBackgroundColor(redColor);
						} else {
							v.setBackgroundDrawable(null);
						}
						selectedFlags[i] = 0;

					} else {
						Log.v("MyActivity", "Entrei 2 : " + i);
						selectedFlags[i] = 1;

						v.setBackgroundColor(Color.LTGRAY);
						if (version.contentEquals("niv")) {
							if (verseHasMarkup[i] > 0) {
								((TextView) v).setText(Html.fromHtml(plainVerseTexts[i]));
							}

						}

						if (colorScroll.getVisibility() == View.INVISIBLE) {
							Animation bottomDown = AnimationUtils.loadAnimation(appContext, R.anim.anim_slide_in_right);
							colorScroll.startAnimation(bottomDown);
							colorScroll.setVisibility(View.VISIBLE);

						}

						if (volumeFab.getVisibility() == View.VISIBLE) {
							Animation bottomDown = AnimationUtils.loadAnimation(appContext, R.anim.shrink_grow);
							volumeFab.startAnimation(bottomDown);
							volumeFab.setVisibility(View.INVISIBLE);
							volumeFab.setClickable(false);
						}
						if (nextFab.getVisibility() == View.VISIBLE) {
							Animation topUp = AnimationUtils.loadAnimation(appContext, R.anim.shrink_grow);
							nextFab.startAnimation(topUp);
							nextFab.setVisibility(View.INVISIBLE);
							nextFab.setClickable(false);
						}
					}
				}
			}

			// Scans every flag after the toggle to decide whether any selection is left.
			boolean foundSomeTrue = false;
			for (int i = 0; i < verseCount; i++) {

				if (selectedFlags[i] == 1) {
					foundSomeTrue = true;
				}
			}

			if (!foundSomeTrue) {
				Animation undoSeekBar = AnimationUtils.loadAnimation(appContext, R.anim.anim_slide_out_left);
				colorScroll.startAnimation(undoSeekBar);
				colorScroll.setVisibility(View.INVISIBLE);
				clearSelection();
			}

		}
	};

	/**
	 * Applies the chosen colour to every selected verse and stores it under
	 * "cores_<bookIndex>_<chapter>_<verse>". The cancel button removes the stored colour, because
	 * putString with a null value removes the key.
	 */
	private final View.OnClickListener colorClickListener = new View.OnClickListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			try {
				for (int i = 0; i < verseCount; i++) {

					if (selectedFlags[i] == 1) {
						// Text colour is reset first, so a verse that had yellow in the dark theme
						// returns to white unless yellow is chosen again.
						if (themeMode == 1) {
							verseViews[i].setTextColor(Color.WHITE);
						} else {
							verseViews[i].setTextColor(Color.BLACK);

						}

						if (v.getId() == yellowButton.getId()) {
							verseViews[i].setBackgroundColor(yellowColor);

							if (themeMode == 1) {
								verseViews[i].setTextColor(Color.BLACK);
							}

							// The verse number is the view text before the first ".", for example
							// "12. ..." gives "12".
							String[] textToShare = verseViews[i].getText().toString().split("\\.");
							prefsEditor.putString("cores_" + ResourceHelper.getBookIndex(bookKey) + "_" + chapter + "_" + textToShare[0],
									"amarelo");
							prefsEditor.commit();
						}

						if (v.getId() == blueButton.getId()) {

							verseViews[i].setBackgroundColor(blueColor);

							String[] textToShare = verseViews[i].getText().toString().split("\\.");
							prefsEditor.putString("cores_" + ResourceHelper.getBookIndex(bookKey) + "_" + chapter + "_" + textToShare[0],
									"azul");
							prefsEditor.commit();
						}

						if (v.getId() == greenButton.getId()) {

							verseViews[i].setBackgroundColor(greenColor);

							String[] textToShare = verseViews[i].getText().toString().split("\\.");
							prefsEditor.putString("cores_" + ResourceHelper.getBookIndex(bookKey) + "_" + chapter + "_" + textToShare[0],
									"verde");
							prefsEditor.commit();
						}

						if (v.getId() == redButton.getId()) {

							verseViews[i].setBackgroundColor(redColor);

							String[] textToShare = verseViews[i].getText().toString().split("\\.");
							prefsEditor.putString("cores_" + ResourceHelper.getBookIndex(bookKey) + "_" + chapter + "_" + textToShare[0],
									"vermelho");
							prefsEditor.commit();
						}

						if (v.getId() == orangeButton.getId()) {

							verseViews[i].setBackgroundColor(orangeColor);

							String[] textToShare = verseViews[i].getText().toString().split("\\.");
							prefsEditor.putString("cores_" + ResourceHelper.getBookIndex(bookKey) + "_" + chapter + "_" + textToShare[0],
									"laranja");
							prefsEditor.commit();
						}

						if (v.getId() == pinkButton.getId()) {

							verseViews[i].setBackgroundColor(pinkColor);

							String[] textToShare = verseViews[i].getText().toString().split("\\.");
							prefsEditor.putString("cores_" + ResourceHelper.getBookIndex(bookKey) + "_" + chapter + "_" + textToShare[0],
									"rosa");
							prefsEditor.commit();
						}

						if (v.getId() == purpleButton.getId()) {

							verseViews[i].setBackgroundColor(noColor);

							String[] textToShare = verseViews[i].getText().toString().split("\\.");
							prefsEditor.putString("cores_" + ResourceHelper.getBookIndex(bookKey) + "_" + chapter + "_" + textToShare[0],
									"roxo");
							prefsEditor.commit();
						}

						if (v.getId() == cancelColorButton.getId()) {

							verseViews[i].setBackgroundDrawable(null);

							String[] textToShare = verseViews[i].getText().toString().split("\\.");
							prefsEditor.putString("cores_" + ResourceHelper.getBookIndex(bookKey) + "_" + chapter + "_" + textToShare[0],
									null);

							prefsEditor.commit();
						}

					}

				}

				// Flags are cleared before clearSelection, so that call only hides the bar,
				// restores the step buttons and rebuilds the menu, instead of repainting the
				// colours just chosen.
				for (int i = 0; i < verseCount; i++) {
					selectedFlags[i] = 0;
				}

				Animation undoSeekBar = AnimationUtils.loadAnimation(appContext, R.anim.anim_slide_out_left);
				colorScroll.startAnimation(undoSeekBar);
				colorScroll.setVisibility(View.INVISIBLE);
				clearSelection();
				// One backup request covers all the colours written in the loop.
				backupManager.dataChanged();
			} catch (Exception ex) {

			}
		}

	};



	/**
	 * A note line's id is its verse position, so the verse number is id + 1. The dialog edits that
	 * note; saving or deleting restarts the activity so that the note lines are rebuilt.
	 */
	private final View.OnClickListener noteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.v("MyActivity", String.valueOf(v.getId()));
			String noteValue = prefs.getString("anotacoes_" + ResourceHelper.getBookIndex(bookKey) + "_" + chapter + "_" + (v.getId() + 1), "");

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog, (ViewGroup) findViewById(R.id.layout_root));

			Button cancelButton = (Button) layout.findViewById(R.id.btncancel);

			ImageView saveButton = (ImageView) layout.findViewById(R.id.btnsave);
			saveButton.setColorFilter(ResourceHelper.getThemeColor(getApplicationContext(), com.facebook.R.attr.colorAccent));

			ImageView deleteButton = (ImageView) layout.findViewById(R.id.btndelete);
			deleteButton.setColorFilter(ResourceHelper.getThemeColor(getApplicationContext(), com.facebook.R.attr.colorAccent));

			ImageView copyButton = (ImageView) layout.findViewById(R.id.btncopy);
			copyButton.setColorFilter(ResourceHelper.getThemeColor(getApplicationContext(), com.facebook.R.attr.colorAccent));

			ImageView shareButton = (ImageView) layout.findViewById(R.id.btnshare);
			shareButton.setColorFilter(ResourceHelper.getThemeColor(getApplicationContext(), com.facebook.R.attr.colorAccent));

			noteEditText = (EditText) layout.findViewById(R.id.txtanotacoes);
			noteEditText.setText(noteValue);
			AlertDialog.Builder noteBuilder = new AlertDialog.Builder(NewPlanoTexto.this);
			noteBuilder.setView(layout);

			noteDialog = noteBuilder.create();

			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					noteDialog.cancel();
				}

			});

			// Kept in a field because the save and delete handlers below build their keys from it
			// when they run.
			verseNumberText = String.valueOf(v.getId() + 1);

			saveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					prefsEditor.putString("anotacoes_" + ResourceHelper.getBookIndex(bookKey) + "_" + chapter + "_" + verseNumberText, noteEditText.getText().toString());

					prefsEditor.commit();
					backupManager.dataChanged();

					noteDialog.cancel();

					Intent i = new Intent(NewPlanoTexto.this, NewPlanoTexto.class);
					i.putExtra("bibleoffline.newplano.PLANO", planoName);

					i.putExtra("bibleoffline.newplano.PLANO_TAB", planoTab);
					i.putExtra("bibleoffline.newplano.PLANO_TAB_VER", planoTabVerse);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(i);
					finish();
				}
			});

			deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Deleting from an existing note asks for confirmation first; "no" leaves the
					// note dialog open.
					new AlertDialog.Builder(NewPlanoTexto.this).setTitle(getString(R.string.eanotacoes_apagar)).setMessage(getString(R.string.removenote)).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							prefsEditor.remove("anotacoes_" + ResourceHelper.getBookIndex(bookKey) + "_" + chapter + "_" + verseNumberText);
							prefsEditor.commit();
							backupManager.dataChanged();

							noteDialog.cancel();
							Intent i = new Intent(NewPlanoTexto.this, NewPlanoTexto.class);
							i.putExtra("bibleoffline.newplano.PLANO", planoName);

							i.putExtra("bibleoffline.newplano.PLANO_TAB", planoTab);
							i.putExtra("bibleoffline.newplano.PLANO_TAB_VER", planoTabVerse);
							i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							startActivity(i);
							finish();

						}
					}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
				}
			});

			copyButton.setOnClickListener(new View.OnClickListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(noteEditText.getText().toString());
					Snackbar.make(findViewById(android.R.id.content), getString(R.string.copiarm), Snackbar.LENGTH_LONG).show();
					noteDialog.cancel();

				}
			});

			shareButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");

					sharingIntent.putExtra(Intent.EXTRA_TEXT,
							noteEditText.getText().toString());
					try {
						startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
					} catch (Exception e) {

					}
					noteDialog.cancel();

				}
			});

			noteDialog.show();

		}

	};

	/**
	 * Timings are in seconds and the position in milliseconds, so the position is scaled by 0.001.
	 * Example: times "0,4.5,9.2,15" at 6 s pick 9.2 and seek to 9200 ms; when the first larger
	 * time is the last entry, nothing happens.
	 */
	private void seekForward(String[] audioTimes2) {
		double currentPosition = audioService.getCurrentPosition() * 0.001;

		try {
			for (int i = 0; i < audioTimes2.length; i++) {
				// "naotem" entries are skipped instead of being parsed.
				if (!audioTimes2[i].contentEquals("naotem")) {
					if (currentPosition < Double.valueOf(audioTimes2[i])) {
						if (i < audioTimes2.length - 1) {
							Double d = Double.parseDouble(audioTimes2[i]) * 1000;
							audioService.seekTo(d.intValue());
						}

						break;
					}
				}

			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Finds the first timing later than the position: at index 0 nothing happens, at index 1
	 * playback restarts at 0. Example: times "0,4.5,9.2,15" at 10 s give index 3, so playback
	 * seeks to 4500 ms.
	 */
	private void seekBack(String[] audioTimes2) {
		double currentPosition = audioService.getCurrentPosition() * 0.001;

		try {
			for (int i = 0; i < audioTimes2.length; i++) {

				if (currentPosition < Double.valueOf(audioTimes2[i])) {

					if (i < 1) {
						break;
					} else {
						if (i == 1) {
							audioService.seekTo(0);
						} else {
							// jump to the start of the previous verse
							i = i - 2;
							Double d = Double.parseDouble(audioTimes2[i]) * 1000;
							audioService.seekTo(d.intValue());
						}

						break;
					}

				}

			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Pauses when playing. Otherwise it resumes and restarts updatePlayerProgress, because that
	 * loop stops itself whenever playback is not running.
	 */
	private void togglePlayback(String[] audioTimes2) {

		audioService.getCurrentPosition();

		if ((audioService.isPlaying())) {
			Log.v(" ENTREI ", " 2");

			playStopButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);

			audioService.pause();
		} else {
			Log.v(" ENTREI ", " 1");

			playStopButton.setImageResource(R.drawable.ic_pause_black_24dp);
			try {
				// If the service rejects play with an IllegalStateException, it is paused again.
				audioService.play();
				updatePlayerProgress(audioTimes2);
			} catch (IllegalStateException ex) {
				audioService.pause();

			}
		}
	}

	/**
	 * Seeks to the bar's progress in milliseconds only while audio is playing. The touch listener
	 * returns false, so the SeekBar still handles the touch itself.
	 */
	private void onSeekBarTouch(View v) {
		if (audioService.isPlaying()) {

			SeekBar sb = (SeekBar) v;
			int currentProgress = sb.getProgress();
			audioService.seekTo(currentProgress);
		}

	}

	/**
	 * Compares the view's hit rectangle in its parent's coordinates with the scroll view's visible
	 * window at its current scroll offset.
	 */
	private boolean isViewVisible(View view, ScrollView scrollView) {
		Rect scrollBounds = new Rect();
		view.getHitRect(scrollBounds);

		Rect scrollView2 = new Rect(scrollView.getScrollX(), scrollView.getScrollY(), scrollView.getScrollX() + scrollView.getWidth(), scrollView.getScrollY() + scrollView.getHeight());

		Boolean localVisibleLocal = false;
		Log.v("Media", "" + scrollBounds + " --- " + scrollView2);
		if (Rect.intersects(scrollView2, scrollBounds)) {
			localVisibleLocal = true;
		} else {
			localVisibleLocal = false;
		}
		return localVisibleLocal;
	}

	/**
	 * The first timing greater than the position picks the verse at that index, which is
	 * highlighted grey through selectedFlags so that the next clearSelection restores its saved
	 * colour.
	 */
	private void highlightVerseAt(String[] audioTimes, int currentPosition) {
		try {
			double currentPositionDouble = currentPosition * 0.001;

			for (int i = 0; i < audioTimes.length; i++) {

				if (currentPositionDouble < Double.valueOf(audioTimes[i])) {

					Log.v("Media", "Vou highlight versiculo: " + i);
					// Scrolls only when verse i + 2 exists and is off screen, moving verse i to
					// the top; near the end of the chapter no scrolling happens.
					if (i < audioTimes.length - 2) {
						if (isViewVisible(verseViews[i + 2], verseScroll)) {
							Log.v("Media", "Estou visivel");
						} else {
							verseScroll.smoothScrollTo(0, verseViews[i].getTop());
						}

					}
					// Clears the previous highlight before marking the new verse.
					clearSelection();
					selectedFlags[i] = 1;

					verseViews[i].setBackgroundColor(Color.LTGRAY);

					break;
				}

			}
		} catch (Exception ex) {

		}
	}


	/**
	 * Updates the seek bar and highlight and re-posts itself every 500 ms while playing. It stops,
	 * pauses the service and clears the highlight once the position is within 0.3 s of the end,
	 * for example 59.7 s of a 60 s file.
	 */
	public void updatePlayerProgress(final String[] audioTimesND) {
		try {
			final int currentPosition = audioService.getCurrentPosition();
			audioSeekBar.setProgress(currentPosition);
			Log.v("Media", "Inicei o Progresas: " + audioService.isPlaying());
			double currentPositionDouble = currentPosition * 0.001;
			Log.v("Media", "Inicei o Progresas: " + currentPositionDouble);
			Log.v("Media", "Inicei o Progresas: " + ((audioService.getDuration() * 0.001) - 0.3));
			if (currentPositionDouble < ((audioService.getDuration() * 0.001) - 0.3)) {
				if (audioService.isPlaying()) {
					final Runnable r = new Runnable() {
						@Override
						public void run() {
							updatePlayerProgress(audioTimesND);
						}
					};

					// Highlighting is skipped when the file had no timings.
					if (audioTimesND.length >= 1 && audioTimesND[0] != "naotem") {
						highlightVerseAt(audioTimesND, currentPosition);
					}

					// Posted on mainHandler so that onDestroy can remove the pending update.
					mainHandler.postDelayed(r, 500);
				} else {
					audioService.pause();
					clearSelection();
				}

			} else {
				if (this != null) {
					audioService.pause();
					audioService.stop();
					clearSelection();
				}

			}
		} catch (Exception ex) {

		}

	}

	/**
	 * Polls once a second until the service reports playing or more than 10 retries have been
	 * made, then shows the player either way.
	 */
	public void awaitAudioReady(final String audioTimes) {
		Log.v("Media", "Inicei o Progresas: " + audioService.isPlaying());

		// wait up to about ten seconds for the service to start playing
		if (audioService.isPlaying() || retryCount > 10) {
			retryCount = 0;
			showAudioPlayer(audioTimes);

		} else {

			final Runnable r = new Runnable() {
				@Override
				public void run() {
					awaitAudioReady(audioTimes);
				}
			};

			retryCount += 1;
			mainHandler.postDelayed(r, 1000);
		}

	}

	/**
	 * Slides the player in and hides the step buttons, sizes the seek bar to the audio duration in
	 * milliseconds, parses the timings, starts the progress loop and wires the transport buttons.
	 */
	private void showAudioPlayer(String timesText) {

		try {
			Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.anim_slide_in_left);
			ViewGroup ll = (ViewGroup) findViewById(R.id.playeraudio);
			ll.startAnimation(bottomUp);
			ll.setVisibility(View.VISIBLE);
			if (nextFab.getVisibility() == View.VISIBLE) {
				nextFab.setVisibility(View.INVISIBLE);
			}

			if (volumeFab.getVisibility() == View.VISIBLE) {
				volumeFab.setVisibility(View.INVISIBLE);
			}

			closePlayerButton = (ImageButton) this.findViewById(R.id.buttonAFechar);

			// Closing stops the service, slides the player out, clears the highlight and shows
			// both step buttons again.
			closePlayerButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					audioService.stop();

					try {
						Animation bottomUp = AnimationUtils.loadAnimation(NewPlanoTexto.this, R.anim.anim_slide_out_right);
						ViewGroup ll = (ViewGroup) findViewById(R.id.playeraudio);
						ll.startAnimation(bottomUp);
						ll.setVisibility(View.INVISIBLE);

						clearSelection();

						nextFab.setVisibility(View.VISIBLE);
						volumeFab.setVisibility(View.VISIBLE);
					} catch (Exception ex) {

					}

				}

			});

			audioSeekBar = (SeekBar) findViewById(R.id.SeekBarAudio);

			audioSeekBar.setMax(audioService.getDuration());
			audioSeekBar.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					onSeekBarTouch(view);
					return false;
				}

			});

			// verse start times in seconds, comma separated
			if (timesText != null) {

				// Example: "0,4.5,9.2" becomes three timing strings, one per verse.
				audioTimes = timesText.split(",");

			} else {
				// With no album tag, the single "naotem" entry makes the progress loop skip
				// highlighting.
				audioTimes = new String[1];
				audioTimes[0] = "naotem";
			}
			try {
				updatePlayerProgress(audioTimes);

			} catch (IllegalStateException ex) {

			}

			// The play button starts with the pause icon because the service was already asked to
			// play.
			playStopButton = (ImageButton) findViewById(R.id.ButtonPlayStop);

			playStopButton.setImageResource(R.drawable.ic_pause_black_24dp);

			playStopButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					togglePlayback(audioTimes);
				}

			});

			backButton = (ImageButton) findViewById(R.id.ButtonBackV);

			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					seekBack(audioTimes);
				}

			});

			forwardButton = (ImageButton) findViewById(R.id.ButtonForwardV);

			forwardButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					seekForward(audioTimes);
				}

			});

		} catch (NullPointerException npe) {
			Log.v("score error", npe.toString());
		}
	}

	/**
	 * Starts the service with the local file path and the title for the chapter, reads the verse
	 * timings from the file's metadata, and waits for playback to begin. A missing file shows an
	 * error dialog, as happens after a failed or skipped download.
	 */
	private void playDownloadedAudio() {

		try {
			File audio = getApplicationContext().getExternalFilesDir(null);

			File file = new File(audio, "/" + getPackageName() + "/" + version + "/mp3/" + bookKey + "_" + chapter + ".mp3");

			if (file.exists()) {

				Intent i = new Intent(appContext, AudioPlaybackService.class);

				i.putExtra("audio_url", "/" + getPackageName() + "/" + version + "/mp3/" + bookKey + "_" + chapter + ".mp3");
				i.putExtra("title_url", bookNames[ResourceHelper.getBookIndex(bookKey)] + " - " + chapter);
				i.putExtra("01O", bookKey);
				i.putExtra("1", chapter);

				i.setAction(AudioPlaybackService.ACTION_PLAY);
				startService(i);

				// Timings come from the same local file that the service plays.
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				Uri uri = Uri.fromFile(file);

				retriever.setDataSource(appContext, uri);

				// the album tag holds the verse timings
				String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);

				awaitAudioReady(time);

			} else {
				Log.v("", "Entrei no else");
				AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
				builder.setMessage(getString(R.string.audio_error)).setCancelable(true).setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog dialog = builder.create();

				dialog.show();

			}
		} catch (Exception ex) {

		}

	}

	/**
	 * Downloads the chapter mp3 with a progress dialog, then calls playDownloadedAudio, which
	 * decides what happens by whether the file exists.
	 */
	class DownloadAudioTask extends AsyncTask<String, String, String> {

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(NewPlanoTexto.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(true);
			progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			progressDialog.setMessage(getString(R.string.download));
			percentage = 0;

			if (progressDialog != null) {
				progressDialog.show();
			}

			// Cancelling the dialog only closes it; the download keeps running.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});

		}

		/**
		 * Set when the server reports a length below 1000 bytes, in which case nothing is written.
		 */
		private boolean smallFile = false;
		private int percentage = 0;

		@Override
		protected String doInBackground(String... aurl) {

			InputStream input = null;
			OutputStream output = null;
			File audioFile = null;
			try {
				URL url = new URL(aurl[0]);
				URLConnection connection = url.openConnection();
				connection.connect();
				int lenghtOfFile = connection.getContentLength();
				int count = 0;
				Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);
				if (lenghtOfFile >= 1000) {
					Log.v("ANDRO_ASYNC", "Entrei no if " + lenghtOfFile);
					input = new BufferedInputStream(url.openStream());

					// Creates the mp3 folder tree before the file is opened for writing.
					File f = new File("" + getApplicationContext().getExternalFilesDir(null).getPath() + "/" + getPackageName() + "/" + version + "/mp3");
					f.mkdirs();

					audioFile = new File(getApplicationContext().getExternalFilesDir(null).getPath() + "/" + getPackageName() + "/" + version + "/mp3/" + bookKey + "_" + chapter + ".mp3");
					output = new FileOutputStream(audioFile);

					byte data[] = new byte[1024];

					long total = 0;

					while ((count = input.read(data)) != -1) {
						total += count;
						// Percentage of the reported length, for example 250000 of 1000000 bytes
						// gives "25".
						String marks = "" + (int) ((total * 100) / lenghtOfFile);
						publishProgress(marks);

						output.write(data, 0, count);
					}

					output.flush();
					output.close();
					input.close();

				} else {
					smallFile = true;

				}
			} catch (Exception e) {
				StreamHelper.close(output);
				StreamHelper.close(input);
				if (audioFile != null) audioFile.delete();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			Log.d("ANDRO_ASYNC", progress[0]);
			try {
				progressDialog.setProgress(Integer.parseInt(progress[0]));
			} catch (Exception e) {

			}

		}

		@Override
		protected void onPostExecute(String unused) {

			try {

				progressDialog.dismiss();

			} catch (Exception e) {

			}

			// Called whether or not the download succeeded.
			playDownloadedAudio();

		}

		@Override
		protected void onCancelled(String unused) {

			Log.d("ANDRO_ASYNC", "Lenght of file Canceled: " + unused);

			try {
				progressDialog.dismiss();

			} catch (Exception e) {

			}

		}
	}

	/**
	 * Copies "<book> <chapter>: <verse texts> - <app name>" to the clipboard, with each selected
	 * verse text prefixed by a space, then clears the selection.
	 */
	@SuppressLint("NewApi")
	private void copyVerses() {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		String selectedVerseNoLabel = "";
		for (int i = 0; i < verseCount; i++) {
			if (selectedFlags[i] == 1) {
				selectedVerseNoLabel += " " + verseViews[i].getText().toString();
				if (version.contentEquals("niv")) {
					if (verseHasMarkup[i] > 0) {
						// While selected, niv verses show expanded "{ ... }" notes. These three
						// replacements remove the brace content, the emptied braces and the
						// doubled spaces left behind, across all the text collected so far.
						selectedVerseNoLabel = selectedVerseNoLabel.replaceAll("(?<=\\{).*?(?=\\})", "");
						selectedVerseNoLabel = selectedVerseNoLabel.replaceAll("\\{\\}", "");
						selectedVerseNoLabel = selectedVerseNoLabel.replaceAll("  ", " ");

					}

				}

			}

		}

		String appName = getString(R.string.app_name);

		clipboard.setText(
				bookNames[ResourceHelper.getBookIndex(bookKey)] + " " + chapter + ":" + selectedVerseNoLabel + " - " + appName);

		Snackbar.make(findViewById(android.R.id.content), getString(R.string.copiarm), Snackbar.LENGTH_LONG).show();

		Animation undoSeekBar = AnimationUtils.loadAnimation(this, R.anim.anim_slide_out_left);
		colorScroll.startAnimation(undoSeekBar);
		colorScroll.setVisibility(View.INVISIBLE);

		clearSelection();
	}

	/**
	 * Builds the share text the same way as copyVerses and records the first selected position in
	 * selectedVerseIndex, which ShareLinkTask reads later.
	 */
	private void shareVerses() {

		String selectedVerseNoLabel = "";
		String selectedVerseNoLabel2 = "";
		int x = 0;
		selectedVerseIndex = 0;
		for (int i = 0; i < verseCount; i++) {
			if (selectedFlags[i] == 1) {

				int versNo = i + 1;
				// The text already collected is never empty once a verse is appended, so each
				// 1-based position is added to selectedVerseNoLabel2 after a ";".
				selectedVerseNoLabel += " " + verseViews[i].getText().toString();
				if (selectedVerseNoLabel.contentEquals("")) {
					selectedVerseNoLabel2 = "" + versNo;
				} else {
					selectedVerseNoLabel2 += ";" + versNo;

				}

				if (version.contentEquals("niv")) {
					if (verseHasMarkup[i] > 0) {
						selectedVerseNoLabel = selectedVerseNoLabel.replaceAll("(?<=\\{).*?(?=\\})", "");
						selectedVerseNoLabel = selectedVerseNoLabel.replaceAll("\\{\\}", "");
						selectedVerseNoLabel = selectedVerseNoLabel.replaceAll("  ", " ");

					}

				}

				if (x == 0) {
					selectedVerseIndex = i;
					x++;
				}

			}

		}

		String appName = getString(R.string.app_name);
		// The "kja" version replaces the app name in the shared text.
		if (version.contentEquals("kja")) {
			appName = "B\u00edblia KJA Offline";
		}

		// finalText, without the app name, goes to the link-based targets; finalText2 ends with
		// the app name.
		String finalText = bookNames[ResourceHelper.getBookIndex(bookKey)] + " " + chapter + ":" + selectedVerseNoLabel;

		String finalText2 = bookNames[ResourceHelper.getBookIndex(bookKey)] + " " + chapter + ":" + selectedVerseNoLabel + " - " + appName;
		Animation undoSeekBar = AnimationUtils.loadAnimation(this, R.anim.anim_slide_out_left);
		colorScroll.startAnimation(undoSeekBar);
		colorScroll.setVisibility(View.INVISIBLE);

		invalidateOptionsMenu();

		this.showShareDialog(finalText2, bookKey, chapter, selectedVerseIndex, selectedVerseNoLabel2, finalText);

	}

	/**
	 * Stores a bookmark "bookmark_<bookIndex>_<chapter>_<verse>" for each selected verse, then
	 * offers an undo that removes exactly those keys.
	 */
	private void bookmarkVerses() {
		// A copy of which verses were saved, because clearSelection below resets selectedFlags
		// before the undo can run.
		final int[] savedFlags = new int[selectedFlags.length];

		for (int i = 0; i < verseCount; i++) {

			savedFlags[i] = 0;

			if (selectedFlags[i] == 1) {

				String textToShare = verseViews[i].getText().toString();

				String[] textToShare2 = textToShare.split("\\.");
				String finalText = bookNames[ResourceHelper.getBookIndex(bookKey)] + " " + chapter + ": " + textToShare;

				prefsEditor.putString("bookmark_" + ResourceHelper.getBookIndex(bookKey) + "_" + chapter + "_" + textToShare2[0], finalText);

				prefsEditor.commit();
				backupManager.dataChanged();

				savedFlags[i] = 1;

			}
		}

		// Undo takes the verse number from the view text again, which matches the key written
		// above.
		Snackbar.make(findViewById(android.R.id.content), getString(R.string.bookmarkm), Snackbar.LENGTH_LONG).setAction(getString(R.string.undo), new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						Log.v("Entrei no click Snack", "1");
						for (int i = 0; i < verseCount; i++) {

							if (savedFlags[i] == 1) {
								String[] textToShare = verseViews[i].getText().toString().split("\\.");

								prefsEditor.remove("bookmark_" + ResourceHelper.getBookIndex(bookKey) + "_" + chapter + "_" + textToShare[0]);

								prefsEditor.commit();
								backupManager.dataChanged();
								savedFlags[i] = 0;
							}
						}

					}
				}).show();

		Animation undoSeekBar = AnimationUtils.loadAnimation(this, R.anim.anim_slide_out_left);
		colorScroll.startAnimation(undoSeekBar);
		colorScroll.setVisibility(View.INVISIBLE);

		clearSelection();
	}

	/**
	 * Throws if the ad view is absent, so callers wrap these helpers in the ad try block.
	 */
	private void hideBannerAd() {
		bannerAd.setVisibility(View.GONE);
	}

	private void hideNativeAd() {
		nativeAd.setVisibility(View.GONE);

	}

	/**
	 * Loads a banner and anchors the step buttons, colour bar, player and verse scroll above it.
	 * The rules are added to the views' existing layout params before the first layout, and the
	 * two buttons get their params set again explicitly.
	 */
	private void showBannerAd() {
		bannerAd.setVisibility(View.VISIBLE);

		AdRequest adRequest = new AdRequest.Builder().build();

		bannerAd.loadAd(adRequest);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) volumeFab.getLayoutParams();
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) nextFab.getLayoutParams();
		RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) colorScroll.getLayoutParams();
		RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) playerLayout.getLayoutParams();
		RelativeLayout.LayoutParams lp5 = (RelativeLayout.LayoutParams) verseScroll.getLayoutParams();

		lp.addRule(RelativeLayout.ABOVE, R.id.adView);
		lp2.addRule(RelativeLayout.ABOVE, R.id.adView);
		lp3.addRule(RelativeLayout.ABOVE, R.id.adView);
		lp4.addRule(RelativeLayout.ABOVE, R.id.adView);
		lp5.addRule(RelativeLayout.ABOVE, R.id.adView);

		volumeFab.setLayoutParams(lp);
		nextFab.setLayoutParams(lp2);
	}

	/**
	 * Same as showBannerAd, but anchored to the native ad view.
	 */
	private void showNativeAd() {
		nativeAd.setVisibility(View.VISIBLE);

		AdRequest adRequest = new AdRequest.Builder().build();

		nativeAd.loadAd(adRequest);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) volumeFab.getLayoutParams();
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) nextFab.getLayoutParams();
		RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) colorScroll.getLayoutParams();
		RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) playerLayout.getLayoutParams();
		RelativeLayout.LayoutParams lp5 = (RelativeLayout.LayoutParams) verseScroll.getLayoutParams();

		lp.addRule(RelativeLayout.ABOVE, R.id.adView2);
		lp2.addRule(RelativeLayout.ABOVE, R.id.adView2);
		lp3.addRule(RelativeLayout.ABOVE, R.id.adView2);
		lp4.addRule(RelativeLayout.ABOVE, R.id.adView2);
		lp5.addRule(RelativeLayout.ABOVE, R.id.adView2);

		volumeFab.setLayoutParams(lp);
		nextFab.setLayoutParams(lp2);
	}

	/**
	 * Offers four targets by list index: 0 a link share through ShareLinkTask, 1 text plus a link
	 * sent to one fixed messaging package, 2 the image share screen, 3 the system chooser. verse
	 * is 0-based and is sent as verse + 1.
	 */
	public void showShareDialog(final String text, final String bookKey, final int chapter, int verse, final String versesNo, final String shareText) {
		final String chapterObj = String.valueOf(chapter);
		final String verseObj = String.valueOf(verse + 1);

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");

		Collections.reverse(getPackageManager().queryIntentActivities(intent, 0));

		String[] options = { "Facebook", "WhatsApp", getString(R.string.shareimagetext), getString(R.string.shareimageapps) };

		Integer[] icons = { R.drawable.facebook48, R.drawable.whatsapp48, R.drawable.photos, R.drawable.more };
		ShareOptionsAdapter shareOptionAdapter = new ShareOptionsAdapter(this, options, icons);

		AlertDialog alert = new AlertDialog.Builder(this).setTitle(getString(R.string.share)).setAdapter(shareOptionAdapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The link share starts only when the library's ShareDialog can show link content.
				if (which == 0) {
					Log.i("Facebook", "Entrei no log do Facebook");
					if (ShareDialog.canShow(ShareLinkContent.class)) {
						Log.i("Facebook", "Entrei no log do Facebook 2");

						new ShareLinkTask().execute(text);
					}
				}

				if (which == 1) {
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);

					sendIntent.putExtra(Intent.EXTRA_TEXT, shareText + "\n http://app-host.example/app/" + version + "/" + bookKey + "/" + chapterObj + "/" + verseObj);
					sendIntent.setType("text/plain");
					sendIntent.setPackage("com.whatsapp");
					try {
						startActivity(sendIntent);
					} catch (Exception e) {

					}

				}

				if (which == 2) {
					Intent i = new Intent(NewPlanoTexto.this, ShareImageActivity.class);


					i.putExtra("livrod", bookKey);
					i.putExtra("capd", chapterObj);
					i.putExtra("verd", verseObj);
					i.putExtra("sver", versesNo);

					startActivity(i);
				}

				if (which == 3) {
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");

					sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
					try {
						startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
					} catch (Exception e) {

					}


				}


				// Every choice clears the selection; the cancel and dismiss listeners below do the
				// same when no choice is made.
				clearSelection();

			}
		}).show();

		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				clearSelection();

			}
		});

		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				clearSelection();

			}
		});

	}

	/**
	 * Builds the link content off the UI thread and shows the share dialog when it is done, behind
	 * a progress dialog that cannot be cancelled.
	 */
	class ShareLinkTask extends AsyncTask<String, String, String> {

		private ProgressDialog progressDialog;
		private ShareLinkContent linkContent;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(NewPlanoTexto.this);
			progressDialog.setMessage(getString(R.string.share_dialog));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			int verseint = selectedVerseIndex + 1;
			linkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse("http://links.example/app/" + version + "/" + bookKey + "/" + chapter + "/" + verseint)).setQuote(args[0])
					.build();

			return "Done!";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			progressDialog.dismiss();
			shareDialog.show(linkContent);
		}

	}

}
