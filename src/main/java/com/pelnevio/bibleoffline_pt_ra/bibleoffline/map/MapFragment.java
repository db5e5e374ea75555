/*
 * Draws one journey on a Google Map: a numbered marker per stop, joined by a polyline, with an ad
 * banner unless the no-ads purchase flag is set. The selected journey index lives in the "mapa"
 * preference; the spinner and the back and forward menu items write it and push a new MapFragment,
 * which reads it in onCreateView and draws once the map is ready. Tapping a marker shows that
 * stop's text and can write cap, ver and livro preferences before opening HomeFragment. reloadFlag
 * stops the spinner callback that a programmatic selection causes from pushing a second fragment.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.map;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeFragment;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public class MapFragment extends Fragment implements GoogleMap.OnMarkerClickListener {

	private BackupManager backupManager;
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;

	private ViewGroup container;

	/**
	 * This fragment's view; a new view of the same fragment first detaches the old one from its
	 * parent. (A static view would detach the journey shown below the next one.)
	 */
	private View cachedView;
	/**
	 * Entries of R.array.viagem split on ";", where field 3 is longitude, field 4 latitude and
	 * field 5 the integer zoom; its length, tripCount, sets where back and forward wrap.
	 */
	String[] tripInfo;
	Integer tripCount;
	/**
	 * Set to 1 before a menu navigation so the next spinner callback only clears it; onResume sets
	 * it to 0.
	 */
	Integer reloadFlag;
	/**
	 * Stops of the current journey, split on ";": field 0 book, 1 chapter, 2 verse, 3 longitude, 4
	 * latitude, 5 title and 6 message text.
	 */
	String[] verseInfo;
	/**
	 * Parallel to verseInfo, so the index of a tapped marker is also the index of its stop.
	 */
	Marker[] markers;
	Drawable[] markerIcons;
	Integer mapIndex;
	Integer mode;
	Spinner modeSpinner;
	private Menu menu;
	Boolean adsRemoved;
	Boolean firstConfig;
	String currentVersion;
	String[] selectedVerseParts;
	private AdView adView;

	/**
	 * Stop i is drawn with icon i, so a journey can have at most 40 stops.
	 */
	int[] markerResIds = { R.drawable.marker1, R.drawable.marker2,
			R.drawable.marker3, R.drawable.marker4, R.drawable.marker5,
			R.drawable.marker6, R.drawable.marker7, R.drawable.marker8,
			R.drawable.marker9, R.drawable.marker10, R.drawable.marker11,
			R.drawable.marker12, R.drawable.marker13, R.drawable.marker14,
			R.drawable.marker15, R.drawable.marker16, R.drawable.marker17,
			R.drawable.marker18, R.drawable.marker19, R.drawable.marker20,
			R.drawable.marker21, R.drawable.marker22, R.drawable.marker23,
			R.drawable.marker24, R.drawable.marker25, R.drawable.marker26,
			R.drawable.marker27, R.drawable.marker28, R.drawable.marker29,
			R.drawable.marker30, R.drawable.marker31, R.drawable.marker32,
			R.drawable.marker33, R.drawable.marker34, R.drawable.marker35,
			R.drawable.marker36, R.drawable.marker37, R.drawable.marker38,
			R.drawable.marker39, R.drawable.marker40 };

	/**
	 * Indexed by mapIndex alongside R.array.viagem, so entry i of that array pairs with
	 * routeArrays[i] and "mapa" must stay below four.
	 */
	int[] routeArrays = { R.array.Paulo1, R.array.Paulo2, R.array.Paulo3,
			R.array.Paulo4 };

	/**
	 * Builds a separate fragment that carries text under the key MAPA_FRAGMENT; the fragment it is
	 * called on is left unchanged.
	 */
	public MapFragment newInstance(String text) {

		MapFragment f = new MapFragment();
		Bundle b = new Bundle();
		b.putString("MAPA_FRAGMENT", text);
		f.setArguments(b);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null)
			adView.resume();
		reloadFlag = 0;
		// The map is also drawn from onCreateView, so it can be drawn twice; onMapReady clears the
		// map first, which keeps markers from doubling.
		refreshMap();
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		backupManager = new BackupManager(getActivity());
		preferences = getActivity().getSharedPreferences("Options",
				Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		mapIndex = preferences.getInt("mapa", 0);
		adsRemoved = preferences.getBoolean("compra_noads", false);
		firstConfig = preferences.getBoolean("config_first", false);
		currentVersion = preferences.getString("versaob",
				this.getString(R.string.versaob));
		mode = preferences.getInt("modo", 0);
		this.container = container;
		// Appends this class name to a list kept in preferences: with tfragment_size 2 it writes
		// tfragment_2 = "MapFragment" and sets the size to 3.
		int tfragment_size = preferences.getInt("tfragment_size", 0);
		preferencesEditor.putString("tfragment_" + tfragment_size,
				getClass().getSimpleName().toString());
		preferencesEditor.putInt("tfragment_size", tfragment_size + 1);
		preferencesEditor.commit();
		// Detach the previously inflated view from its old parent
		if (cachedView != null) {
			ViewGroup parent = (ViewGroup) cachedView.getParent();
			if (parent != null) {
				parent.removeView(cachedView);
			}
		}

		// Inflate the layout for this fragment
		try {
			// The ads layout is picked only without the no-ads purchase, and the ad request below
			// is made only in that case.
			if (adsRemoved == false)
				cachedView = inflater.inflate(R.layout.main_mapas, container,
						false);
			else
				cachedView = inflater.inflate(R.layout.main_mapas_noads,
						container, false);
		} catch (InflateException e) {
			// the previously inflated view is kept
		}

		refreshMap();

		// Look up the AdView as a resource and load a request.
		if (adsRemoved == false) {
			try {
				adView = (AdView) cachedView.findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder()
						.build();
				adView.loadAd(adRequest);
			} catch (Exception e) {
				Log.v("Teste", e.toString());
			}
		}

		getActivity().setTitle("");

		return cachedView;
	}

	// Sets up the map of the selected journey
	private void refreshMap() {

		initMap();
	}

	private void initMap() {

		final SupportMapFragment customMapFragment = (SupportMapFragment) getChildFragmentManager()
				.findFragmentById(R.id.mapview);

		// Drawing happens later in this callback, and it is where tripCount, verseInfo and markers
		// get their values; onMarkerClick and the menu items depend on them.
		customMapFragment.getMapAsync(new OnMapReadyCallback() {
			@SuppressWarnings("deprecation")
			@Override
			public void onMapReady(GoogleMap map) {

				if (map != null) {
					map.clear();
					markerIcons = new Drawable[40];
					for (int i = 0; i < 40; i++)
						markerIcons[i] = getResources().getDrawable(
								markerResIds[i]);
					int index = mapIndex;
					tripInfo = getResources().getStringArray(R.array.viagem);
					tripCount = tripInfo.length;
					// For the selected journey, the camera centres on fields 4 and 3 at the zoom
					// in field 5.
					String[] tripParts = tripInfo[index].split(";");
					float lat = Float.valueOf(tripParts[4]);
					float lng = Float.valueOf(tripParts[3]);
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat,
							lng), Integer.valueOf(tripParts[5]).intValue()));

					verseInfo = getResources().getStringArray(
							routeArrays[index]);
					int numVerses = verseInfo.length;
					markers = new Marker[numVerses];

					PolylineOptions polylineOptions = new PolylineOptions();
					polylineOptions.color(Color.parseColor("#ff57ce73"));
					// Points go into the polyline in array order, so the line follows the stops in
					// the order they are listed.
					for (int i = 0; i < numVerses; i++) {
						String[] verseParts = verseInfo[i].split(";");
						lat = Float.valueOf(verseParts[4]);
						lng = Float.valueOf(verseParts[3]);

						polylineOptions.add(new LatLng(lat, lng));

						// Adds a marker for this stop of the journey
						markers[i] = map.addMarker(new MarkerOptions()
								.position(new LatLng(lat, lng))
								.title(verseParts[5])
								.snippet(verseParts[6] + ";" + verseParts[0] + ";"
										+ verseParts[1] + ";" + verseParts[2])
								.icon(BitmapDescriptorFactory
										.fromResource(markerResIds[i])));
						map.setOnMarkerClickListener(MapFragment.this);
					}

					map.addPolyline(polylineOptions);

				}
			}
		});
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {

		// A linear search matches the tapped marker to its stop. Returning true marks the tap as
		// handled, so the map does not also run its default marker behaviour.
		for (int i = 0; i < markers.length; i++) {
			if (marker.equals(markers[i])) {
				String verseParts[] = verseInfo[i].split(";");
				AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
				builder.setTitle(markers[i].getTitle());
				selectedVerseParts = markers[i].getSnippet().split(";");
				// Snippet field 0 is the stop's message; fields 1 to 3 are book, chapter and
				// verse.
				builder.setMessage(selectedVerseParts[0]);
				builder.setCancelable(false);
				builder.setPositiveButton(getActivity().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				// Writes the stop's chapter, verse and book to preferences, then adds HomeFragment
				// on top of this fragment instead of replacing it.
				builder.setNegativeButton(getActivity().getString(R.string.gotoverse),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int constant) {
								SharedPreferences p = getActivity()
										.getSharedPreferences("Options",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor e = p.edit();

								e.putInt("cap",
										Integer.valueOf(selectedVerseParts[2]));
								e.putInt("ver",
										Integer.valueOf(selectedVerseParts[3]));

								e.putString("livro", selectedVerseParts[1]);
								e.commit();
								
								getActivity().getSupportFragmentManager().beginTransaction()
	                            .add(container.getId(), new HomeFragment())
	                            .addToBackStack((String) null).commit();
							}
						});
				builder.show();
			}
		}
		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu optionsMenu,
			MenuInflater menuInflater) {

		// Preferences and mapIndex are read again here, so the spinner starts from the stored
		// journey.
		menu = optionsMenu;
		menuInflater.inflate(R.menu.mapa_menu, optionsMenu);
		// Set file with preferences
		try {
			backupManager = new BackupManager(getActivity());
			preferences = getActivity().getSharedPreferences("Options",
					Context.MODE_PRIVATE);
			preferencesEditor = preferences.edit();
			mapIndex = preferences.getInt("mapa", 0);
		} catch (Exception e) {
		}
		// Set up Spinner (mode selector)
		MenuItem modeItem = optionsMenu.findItem(R.id.mapa_viagem);
		View view = MenuItemCompat.getActionView(modeItem);
		modeSpinner = (Spinner) view.findViewById(R.id.mapa_mode_spinner);
		modeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// A position other than the current journey, with no menu navigation
						// pending, means the user chose another journey: it is saved and a new
						// MapFragment is pushed. The callback caused by setSelection(mapIndex)
						// below has position equal to mapIndex, so it only clears the flag.
						if (position != mapIndex && reloadFlag == 0) {
							preferencesEditor.putInt("mapa", position);
							preferencesEditor.commit();
							getActivity().getSupportFragmentManager().beginTransaction()
									.add(container.getId(), new MapFragment())
									.addToBackStack((String) null).commit();
						} else {
							reloadFlag = 0;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		modeSpinner.setSelection(mapIndex);
		// End of Spinner setup

		Boolean isDarkTheme = ResourceHelper.isDarkMode(mode);
		// In dark mode the icons are tinted white; mutate keeps the tint off other users of the
		// same drawable.
		if (isDarkTheme) {
			int i;
			for (i = 0; i < menu.size(); i++) {

				Drawable drawable = menu.getItem(i).getIcon();
				if (drawable != null) {

					drawable.mutate();
					drawable.setColorFilter(
							ContextCompat.getColor(getActivity(),
									R.color.white), PorterDuff.Mode.SRC_ATOP);
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.mapa_voltar:
			try {
				// Back wraps around: with four journeys, index 0 goes to 3.
				if (mapIndex == 0) {
					preferencesEditor.putInt("mapa", tripCount - 1);
					try {
						modeSpinner.setSelection(tripCount - 1);
						preferencesEditor.commit();
					} catch (NullPointerException e) {
					}
				} else {
					preferencesEditor.putInt("mapa", mapIndex - 1);
					modeSpinner.setSelection(mapIndex - 1);
					preferencesEditor.commit();
				}
				backupManager.dataChanged();
				// Set after setSelection so the spinner callback it causes clears the flag instead
				// of adding a second MapFragment.
				reloadFlag = 1;
				getActivity().getSupportFragmentManager().beginTransaction()
						.add(container.getId(), new MapFragment())
						.addToBackStack((String) null).commit();
			} catch (Exception e) {
			}
			return true;
		case R.id.mapa_avancar:
			try {
				// Forward wraps around from the last journey to index 0.
				if (mapIndex == tripCount - 1) {
					preferencesEditor.putInt("mapa", 0);
					modeSpinner.setSelection(0);
					preferencesEditor.commit();
				} else {
					preferencesEditor.putInt("mapa", mapIndex + 1);
					modeSpinner.setSelection(mapIndex + 1);
					preferencesEditor.commit();
				}
				backupManager.dataChanged();
				reloadFlag = 1;
				getActivity().getSupportFragmentManager().beginTransaction()
						.add(container.getId(), new MapFragment())
						.addToBackStack((String) null).commit();
			} catch (Exception e) {
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		// Pauses the ad while the fragment is not in front; onResume resumes it.
		if (adView != null)
			adView.pause();
		super.onPause();
	}

}
