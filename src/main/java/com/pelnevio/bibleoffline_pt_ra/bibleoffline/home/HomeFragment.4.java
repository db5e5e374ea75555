package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.h;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.pelnevio.bibleoffline_pt_ra.android.data.db.ApostolicaDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.data.db.BibleDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.YourApplication;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao.OracaoAPOActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.PlanosFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.BookmarkFragment2;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devotional.DevotionalFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.dictionary.DictionaryFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.hymnal.HymnFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.map.MapFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.PlanosNewActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes.NotesFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.plan.PlanFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.research.SearchFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.SettingsFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.youtube.PopUPYoutubeActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Shows one chapter of verses. The position is kept in the "Options" preferences as livro (book
 * code), cap (chapter) and ver (1-based verse). Intent extras or a dynamic link can redirect to
 * another screen on start.
 */
public class HomeFragment extends Fragment {

	Integer navIndex;
	Button actionButton;
	HorizontalScrollView horizontalScroll;
	TextView[] verseViews;
	LinearLayout verseContainer;
	Boolean menuVisible;
	String bookName;
	private boolean menuPending;
	private Context appContext;
	View rootView;
	MenuItem bookMenuItem;
	MenuItem chapterMenuItem;
	MenuItem languageMenuItem;
	Boolean flagY;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private BackupManager backupManager;
	private AdView adView;
	private ViewGroup container;
	LinearLayout contentLayout;
	BibleDatabaseHelper adapter;
	ApostolicaDatabaseHelper bibleIndex;
	String[] bookNames;
	String[] bookCodes;
	String bookCode;
	String version;
	String languageName;
	Integer chapter;
	Integer nightMode;
	Integer verseCount;
	Integer verse;
	Integer bottomPadding;
	Integer pageIndex;
	private View.OnClickListener langClickListener;
	private View.OnClickListener bookClickListener;
	private View.OnClickListener chapterClickListener;
	private ServiceConnection audioConnection;

	/**
	 * Fetches a URL off the main thread. The result is the response body, or null on any failure.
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
				// Only status 200 yields a body. It is decoded with the platform default charset.
				if (statusLine.getStatusCode() == 200) {
					HttpEntity response = httpResponse.getEntity();
					ByteArrayOutputStream ostream = new ByteArrayOutputStream();
					response.writeTo(ostream);
					ostream.close();
					result = ostream.toString();
				} else {
					// On any other status the content is closed to release the connection. The
					// thrown IOException is caught just below, so the result stays null.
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

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this call onCreateOptionsMenu is never invoked for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.v("MyActivity", "START");
		// Without a saved position this starts at book "01O", chapter 1, verse 1.
		bookCode = prefs.getString("livro", "01O");
		chapter = prefs.getInt("cap", 1);
		verse = prefs.getInt("ver", 1);
		menuVisible = prefs.getBoolean("split", false);

		try {

			// Binds on every start. BIND_AUTO_CREATE starts the service if it is not running, and
			// a bind failure is ignored so the chapter still loads without audio.
			Intent bindIntent = new Intent(getActivity(),
					AudioPlaybackService.class);
			getActivity().bindService(bindIntent, audioConnection,
					Context.BIND_AUTO_CREATE);

		} catch (Exception e) {

		}


		Tracker t = ((YourApplication) getActivity().getApplication()).getTracker(
				YourApplication.TrackerName.APP_TRACKER);
		// Set screen name.
		t.a("/Biblia" + "/" + bookNames[ResourceHelper.getBookIndex(bookCode)]
				+ "/" + chapter);

		// Send a screen view.
		t.a(new com.google.android.gms.analytics.d.a().a());

		Bundle upBundle = getActivity().getIntent().getExtras();
		if (upBundle != null) {

			String classw = upBundle.getString("classw");
			if (classw != null) {
				// Each extra is removed before it is acted on, because onStart runs again when the
				// user returns from a started activity and would otherwise repeat the same
				// navigation.
				getActivity().getIntent().removeExtra("classw");
				if (classw.contentEquals("nivlivebuy")) {
					getActivity().getSupportFragmentManager()
							.a()
							.a(R.anim.bottom_up,
									R.anim.bottom_down)
							.a(container.getId(),new NivLiveBuyFragment())
							.a((String) null).c();
				} else if (classw.contentEquals("devocional")) {
					getActivity().getSupportFragmentManager()
							.a()
							.a(R.anim.bottom_up,
									R.anim.bottom_down)
							.a(container.getId(),
									new DevotionalFragment())
							.a((String) null).c();
				} else if (classw.contentEquals("mapa")) {
					getActivity().getSupportFragmentManager()
							.a()
							.a(R.anim.bottom_up,
									R.anim.bottom_down)
							.a(container.getId(),
									new MapFragment())
							.a((String) null).c();
				} else if (classw.contentEquals("plano")) {
					getActivity().getSupportFragmentManager()
							.a()
							.a(R.anim.bottom_up,
									R.anim.bottom_down)
							.a(container.getId(),
									new PlanFragment())
							.a((String) null).c();
				} else if (classw.contentEquals("newplano")) {
					Intent updateIntent2 = new Intent(getActivity(),
							PlanosNewActivity.class);
					startActivity(updateIntent2);
				} else if (classw.contentEquals("newplanoapo")) {
					getActivity().getSupportFragmentManager()
							.a()
							.a(R.anim.bottom_up,
									R.anim.bottom_down)
							.a(container.getId(),
									new PlanosFragment())
							.a((String) null).c();
				} else if (classw.contentEquals("lang")) {
					Intent updateIntent2 = new Intent(getActivity(),
							LangNewActivity.class);
					startActivity(updateIntent2);
				} else if (classw.contentEquals("bookmark")) {
					getActivity().getSupportFragmentManager()
							.a()
							.a(R.anim.bottom_up,
									R.anim.bottom_down)
							.a(container.getId(),
									new BookmarkFragment2())
							.a((String) null).c();
				} else if (classw.contentEquals("busca")) {
					Intent updateIntent2 = new Intent(getActivity(),
							NewBuscaActivity.class);
					startActivity(updateIntent2);
				} else if (classw.contentEquals("dicionario")) {
					getActivity().getSupportFragmentManager()
							.a()
							.a(R.anim.bottom_up,
									R.anim.bottom_down)
							.a(container.getId(),
									new DictionaryFragment())
							.a((String) null).c();
				} else if (classw.contentEquals("hinario")) {
					getActivity().getSupportFragmentManager()
							.a()
							.a(R.anim.bottom_up,
									R.anim.bottom_down)
							.a(container.getId(), new HymnFragment())
							.a((String) null).c();
				} else if (classw.contentEquals("notes")) {
					getActivity().getSupportFragmentManager()
							.a()
							.a(R.anim.bottom_up,
									R.anim.bottom_down)
							.a(container.getId(),
									new NotesFragment())
							.a((String) null).c();
				} else if (classw.contentEquals("settings")) {
					getActivity().getSupportFragmentManager()
							.a()
							.a(R.anim.bottom_up,
									R.anim.bottom_down)
							.a(container.getId(),
									new SettingsFragment())
							.a((String) null).c();
				} else if (classw.contentEquals("pesquisa")) {
					getActivity().getSupportFragmentManager()
							.a()
							.a(R.anim.bottom_up,
									R.anim.bottom_down)
							.a(container.getId(),
									new SearchFragment())
							.a((String) null).c();
				} else if (classw.contentEquals("splitscreen")) {
					getActivity().getSupportFragmentManager()
							.a()
							.a(R.anim.bottom_up,
									R.anim.bottom_down)
							.a(container.getId(),
									new MainSplitFragment())
							.a((String) null).c();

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
					// capw and verw must be decimal integer strings.
					chapter = Integer.valueOf(capW);
					getActivity().getIntent().removeExtra("capw");
				}

				String verW = upBundle.getString("verw");

				// Only verw persists the position and swaps in a new HomeFragment; livrow or capw
				// alone change just the in-memory fields. The preferences are committed before the
				// replacement is created because its onStart reads livro, cap and ver from them.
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
							.a()
							.b(container.getId(),
									(new HomeFragment()), "maintag").a((String) null)
							.c();
				}

			}

		}

		FirebaseDynamicLinks.getInstance().getDynamicLink(getActivity().getIntent())
				.addOnSuccessListener(getActivity(), new OnSuccessListener<PendingDynamicLinkData>() {
					@Override
					public void onSuccess(PendingDynamicLinkData data) {
						if (data != null) {
							Uri deepLink = data.getLink();
							if (deepLink != null){
								Log.v("Dynamic", deepLink.toString());
								// Any link containing "land" anywhere matches. All intent extras
								// are cleared so the extra-driven navigation above does not run
								// again on the next onStart.
								if (deepLink.toString().contains("land")){
									Log.v("Dynamic", getActivity().getIntent().getExtras().toString());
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

		// While the "split" preference is true, the split view is opened on every start, not just
		// once.
		if (menuVisible){
			getActivity().getSupportFragmentManager()
					.a()
					.a(R.anim.bottom_up,
							R.anim.bottom_down)
					.a(container.getId(),
							new MainSplitFragment())
					.a((String) null).c();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v("Media", "Entrei final Resume");
		// The view must be focusable and focused to receive key events through the listener below.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_UP is handled, so one press pops the stacks once rather than on both
				// down and up.
				if (event.getAction() == KeyEvent.ACTION_UP)
					if (keyCode == KeyEvent.KEYCODE_BACK) {

						try {

							int nfragments = prefs.getInt("tfragment_size", 0);

							if (nfragments > 0) {
								// The decrement is committed before the entry is read, so the
								// fragment counter stays popped even if restoring the verse below
								// fails.
								int counter = nfragments - 1;
								prefsEditor.putInt("tfragment_size",
										counter);
								prefsEditor.commit();
								String nameFragment = prefs.getString(
										"tfragment_" + counter, "Zero");

								if (nameFragment.contains("MainFragment")) {
									int backC = prefs.getInt("backstackkey_size", 0);
									// backstackkey_(size-1) holds the position now shown, so the
									// previous one is at size-2. With a size of 3, entry 1 is
									// restored and 1 becomes the new size. A size below 2 is
									// clamped to entry 0.
									backC = backC - 2;
									if (backC <= -1) backC = 0;
									String bookBackStack = prefs.getString("backstackkey_"+backC,"falhou");
									if (bookBackStack.contains("falhou")
											|| backC < 0) {
									} else {
										// Entries are stored as "book;chapter;verse"
										String[] splitBackStack = bookBackStack.split(";");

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
				// Returning false leaves the back key unconsumed, so the activity's normal back
				// handling still runs after the saved position is rewound.
				return false;
			}
		});
		Log.v("MyActivity", "RESUME");
		// Arms a one-shot scroll. The layout listener restores the verse only on the first layout
		// pass after resume, then clears the flag so later layouts do not jump the page. A new
		// listener is added on every resume, and older ones do nothing while the flag is 0.
		navIndex = 1;
		if (adView != null) adView.a();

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
										// Verses are 1-based but the array is 0-based. A saved
										// verse past the end of this chapter falls back to 1.
										if (verseViews.length < verse)
											verse = 1;


										if (verseViews.length > 0 && verseViews[verse
												- 1] != null) {
											if (verseViews.length < verse - 1)
												verse = verseViews.length;

											verseViews[verse - 1].getLocationOnScreen(loc1);

											ScrollView mainview = (ScrollView) rootView
													.findViewById(R.id.scrollView1);
											mainview.getLocationOnScreen(loc2);
											// Scrolls only when the verse lies below the top of
											// the scroll view. Verse 1 always goes to the very
											// top.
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

								navIndex = 0;

							}
						});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v("Media", "Entrei final Pause");
		if (adView != null) adView.b();
		try {
			Rect scrollBounds = new Rect();
			ScrollView sc = (ScrollView) rootView.findViewById(R.id.scrollView1);
			sc.getHitRect(scrollBounds);
			// Only page 0 is scanned, and nothing is saved while the verse count is unknown.
			if (verseCount != null && pageIndex == 0) {
				// Remember the first verse that is visible on screen
				for (int i = 0; i < verseCount; i++) {
					Log.v("MyActivity", "PAUSE 2");
					if (verseViews[i].getLocalVisibleRect(scrollBounds)) {
						Log.v("MyActivity", verseViews[i].getId() + " "
								+ scrollBounds.toString());
						verse = verseViews[i].getId() + 1;
						prefsEditor.putInt("ver", verse);
						prefsEditor.commit();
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

			// While horizontalScroll is visible, the verse-click menu replaces the main menu. It
			// gets no book, chapter or language titles.
			if (horizontalScroll.getVisibility() == View.VISIBLE) {
				// Inflate the menu items for use in the action bar
				Log.v("MyActivity", "Vou remover o menu");
				menu.clear();
				inflater.inflate(R.menu.bible_click_verse, menu);
				if (ResourceHelper.isNightMode(nightMode)) {

					for (int i = 0; i < menu.size(); i++) {
						Drawable drawable = menu.getItem(i).getIcon();
						if (drawable != null) {
							// mutate() keeps the white tint from spreading to other users of the
							// same drawable resource.
							drawable.mutate();
							drawable.setColorFilter(
									android.support.v4.content.b.c(getActivity(), R.color.white),
									PorterDuff.Mode.SRC_ATOP);
						}

						Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
						Drawable overflowIcon = toolbar.getOverflowIcon(); // get the overflow drawable
						if(overflowIcon != null) {
							Drawable wrapped = android.support.v4.a.a.a.g(overflowIcon); // wrap the drawable
							android.support.v4.a.a.a.a(wrapped.mutate(),
									android.support.v4.content.b.c(getActivity(),R.color.white)); // set its colour
							toolbar.setOverflowIcon(wrapped); // put it back to the toolbar
						}
					}
				}
			} else {
				menu.clear();
				if (ResourceHelper.isNightMode(nightMode)) {
					// Inflate the menu items for use in the action bar
					inflater.inflate(
							R.menu.menu_main_fragment_new_white,menu);
					for (int i = 0; i < menu.size(); i++) {
						Drawable drawable = menu.getItem(i).getIcon();
						if (drawable != null) {
							drawable.mutate();
							drawable.setColorFilter(
									android.support.v4.content.b.c(getActivity(), R.color.white),
									PorterDuff.Mode.SRC_ATOP);
						}
					}
				} else {
					// Inflate the menu items for use in the action bar
					inflater.inflate(R.menu.menu_main_fragment_new, menu);
				}

				if (getActivity() != null) {
					// The preferences, editor and backup manager used elsewhere in this fragment
					// are set up here. bookNames is reloaded for the current version, so the
					// titles match the saved position.
					backupManager = new BackupManager(getActivity());
					prefs = getActivity().getSharedPreferences(
							"Options", getActivity().MODE_PRIVATE);
					prefsEditor = prefs.edit();

					bookCode = prefs.getString("livro", "01O");
					chapter = prefs.getInt("cap", 1);
					bookNames = ResourceHelper.getBookNames(version,
							appContext);

				}

				bookMenuItem = menu.findItem(R.id.bible_livros);

				TextView miSubTitleTextView = (TextView) h.a(
						bookMenuItem).findViewById(R.id.bible_mode_livro);

				if (this.bookCode != null) {
					bookName = bookNames[ResourceHelper.getBookIndex(bookCode)];
					miSubTitleTextView.setText(bookName);
				}

				miSubTitleTextView.setOnClickListener(bookClickListener);

				chapterMenuItem = menu.findItem(R.id.bible_cap);

				TextView miSubTitleTextView2 = (TextView) h.a(
						chapterMenuItem).findViewById(R.id.bible_mode_cap);

				if (this.chapter != null) {
					miSubTitleTextView2.setText(String.valueOf(chapter));
				}

				miSubTitleTextView2.setOnClickListener(chapterClickListener);

				languageMenuItem = menu.findItem(R.id.bible_lang);

				TextView miSubTitleTextView3 = (TextView) h.a(
						languageMenuItem).findViewById(R.id.bible_mode_cap);

				// With no languageName set, the title is derived from version.
				if (this.languageName != null) {
					miSubTitleTextView3.setText(String.valueOf(languageName));
				} else {
					miSubTitleTextView3.setText( ResourceHelper.getLanguageName(version));

				}

				miSubTitleTextView3.setOnClickListener(langClickListener);

				// These two flags are cleared only when the main menu is built, never on the
				// verse-click path.
				menuPending = false;
				flagY = false;

			}
		}
	}
}
