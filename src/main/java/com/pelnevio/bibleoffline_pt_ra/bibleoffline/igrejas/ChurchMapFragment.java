/*
 * Shows a map of scheduled events near the camera centre, read from a Firebase database through a
 * GeoFire index, with a matching card list below the map. onCreateView inflates the layout, asks
 * for location permission and requests the child SupportMapFragment's map; onMapReady then builds
 * the location client and camera listeners, and the first location fix centres the camera and
 * calls loadPlaces. loadPlaces cancels the previous GeoQuery, resets the shared lists and starts a
 * query; once it is ready, one record read per key turns each accepted event into a card, a data
 * entry, a key and a marker at the same index. The item click handler depends on those four lists
 * staying index-aligned. onCameraIdle reloads only after the centre has moved far enough from
 * lastPosition.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas;

import android.Manifest;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.bibleoffline_pt_ra.android.adapters.EventAdapter;
import com.pelnevio.bibleoffline_pt_ra.android.data.ChurchMember;
import com.pelnevio.bibleoffline_pt_ra.android.data.KeyedLocation;
import com.pelnevio.bibleoffline_pt_ra.android.data.ScheduledEvent;
import com.pelnevio.bibleoffline_pt_ra.android.places.DistanceCalculator;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The fragment registers itself as the map-ready callback, the four camera listeners, the Play
 * Services connection callbacks and the location listener, so all of these events arrive as
 * methods on this one object.
 */
public class ChurchMapFragment extends Fragment  implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
        GoogleMap.OnCameraMoveStartedListener,GoogleMap.OnCameraMoveListener,GoogleMap.OnCameraMoveCanceledListener,GoogleMap.OnCameraIdleListener, OnMapReadyCallback {
    /**
     * Filled in onCreate from the arguments bundle that newInstance writes.
     */
    private String param1;
    private String param2;
    private Listener listener;
    private GoogleMap map;
    GoogleApiClient apiClient;
    LocationRequest locationRequest;
    /**
     * Updated by onLocationChanged from each location fix it receives.
     */
    Location currentLocation;
    Integer themeMode;
    private BackupManager backupManager;
    private DatabaseReference geofireChurchesRef;
    private DatabaseReference databaseRef;
    private DatabaseReference geofireEventsRef;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    View rootView;
    double latitude;
    double longitude;
    /**
     * Removed on each location fix if non-null; loadPlaces' map.clear() also removes every marker.
     */
    Marker currentMarker;
    EventAdapter eventAdapter;
    TextView emptyView;
    SupportMapFragment mapFragment;
    /**
     * The query behind the current results. loadPlaces replaces it, and record callbacks compare
     * their own query with this field to drop results that belong to an older query.
     */
    GeoQuery geoQuery;
    /**
     * Keys and coordinates gathered by onKeyEntered before the query reports ready.
     */
    ArrayList<KeyedLocation> places;
    /**
     * Centre at the last reload, or the last location fix; onCameraIdle measures camera movement
     * from this point.
     */
    LatLng lastPosition;
    private RecyclerView recyclerView;
    ImageButton searchButton;
    private int searchRadius = 1000;

    /**
     * eventDataList, eventKeys, eventCards and markers are parallel lists: each accepted event
     * appends one element to each of them, so one position refers to the same event in all four.
     */
    private List<ScheduledEvent> eventDataList;
    /**
     * Passed to every loadPlaces call in this class.
     */
    private String searchType = "church";
    private List<String> eventKeys;
    private List<ChurchMember> eventCards;
    private List<Marker> markers;
    public ChurchMapFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments bundle so they survive fragment recreation; onCreate
     * reads them back under the same keys.
     */
    public static ChurchMapFragment newInstance(String param1, String param2) {
        ChurchMapFragment fragment = new ChurchMapFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is created with the empty constructor instead of
        // newInstance.
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        backupManager = new BackupManager(getActivity());
        preferences = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        // The "modo" preference defaults to 0. Values of 1 or more set a theme on the host
        // activity before the layout is inflated.
        themeMode = preferences.getInt("modo", 0);
        if (themeMode >= 1) {
            getActivity().setTheme(ResourceHelper.getThemeId(themeMode, false));
        }
        // Detaches a root view left from an earlier onCreateView from its parent before a new one
        // is inflated.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        try {
            // If inflation throws InflateException, rootView keeps its earlier value.
            rootView = inflater.inflate(R.layout.fragment_eventos_mapa, container, false);
        } catch (InflateException e) {
        }
        Log.v("Mapa","Eventos");
        try {
            // On API 23 and later this only starts the permission request; the result is not
            // waited for, and onMapReady checks the permission again.
            if (Build.VERSION.SDK_INT >= 23) {
                checkLocationPermission();
            }
            //Check whether Google Play Services available
            if (!checkPlayServices()) {
                Log.d("onCreate","Finishing test case since Google Play Services are not available");
            }
            else {
                Log.d("onCreate","Google Play Services available.");

            }
            // Fresh empty lists, so the click handler and the record callbacks start from
            // consistent state before the first loadPlaces.
            places = new ArrayList<KeyedLocation>();
            eventCards = new ArrayList<>();
            eventDataList = new ArrayList<>();
            eventKeys = new ArrayList<>();
            emptyView = (TextView) rootView.findViewById(R.id.nodata);

            // The root reference is used to read event records under "eventos/<key>"; the events
            // GeoFire reference is the index that loadPlaces queries.
            databaseRef = FirebaseDatabase.getInstance().getReference();
            geofireEventsRef = FirebaseDatabase.getInstance().getReference("/eventos/geofire");
            geofireChurchesRef = FirebaseDatabase.getInstance().getReference("/igrejas/geofire");

            // create map
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            try {
                mapFragment.onCreate(savedInstanceState);
            }catch (Exception e){
                Toast.makeText(getActivity(),"Google Maps problem",Toast.LENGTH_SHORT).show();
            }
            mapFragment.onResume();

            try {
                // Initialises the Maps SDK before getMapAsync; a failure is only printed.
                MapsInitializer.initialize(getActivity().getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // onMapReady receives the GoogleMap asynchronously, after this method has returned
            // rootView.
            mapFragment.getMapAsync(this);

        }catch(Exception e){

        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener reference so it is not held after the fragment leaves its activity.
        listener = null;
    }

    public interface Listener {
    }

    @Override
    public void onPause() {
        // Pauses the child map and stops location updates. onResume does not request them again;
        // only a new onConnected does.
        super.onPause();
        /* stop locating */
        try {
            if (mapFragment != null) {
                mapFragment.onPause();
            }
        }catch(Exception e){

        }
        try {
            if (apiClient != null) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            }
        }catch(Exception e){

        }
    }

    /**
     * Returns true only when availability is code 0 (ConnectionResult.SUCCESS). For any other code
     * it returns false, and it first shows Google's error dialog when the user can resolve the
     * problem.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int code = api.isGooglePlayServicesAvailable(getActivity());
        if (code != 0) {
            if (api.isUserResolvableError(code)) {
                api.getErrorDialog(getActivity(), code, 0).show();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Map type 1 is GoogleMap.MAP_TYPE_NORMAL.
        map.setMapType(1);

        //Initialize Google Play Services
        if (Build.VERSION.SDK_INT >= 23) {
            // When permission is missing on API 23 or later, only a new request is made. No
            // location client and no camera listeners are set up, so there is no automatic load
            // until onMapReady runs again, though the list and the search button below are still
            // set up.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                // buildApiClient connects asynchronously; onConnected then requests location
                // updates.
                buildApiClient();

                map.setOnCameraMoveStartedListener(this);
                map.setOnCameraIdleListener(this);
                map.setOnCameraMoveCanceledListener(this);
                map.setOnCameraMoveListener(this);
                map.setMyLocationEnabled(true);

            } else {
                checkLocationPermission();
            }
        } else {
            // Below API 23 the permission is granted at install time, so the client and listeners
            // are set up directly.
            buildApiClient();

            map.setOnCameraMoveStartedListener(this);
            map.setOnCameraIdleListener(this);
            map.setOnCameraMoveCanceledListener(this);
            map.setOnCameraMoveListener(this);
            map.setMyLocationEnabled(true);
        }


        // The list starts without an adapter; onGeoQueryReady attaches a new one for each query.
        recyclerView = rootView.findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setHasFixedSize(true);

        searchButton = (ImageButton) rootView.findViewById(R.id.btnRestaurant);

        // Manual reload around the current camera centre, whatever the distance moved.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPlaces( searchType);
            }
        });
    }

    // Implementação dos Callbacks para OnCameraMoveStartedListener (Início mudar seleção)
    @Override
    public void onCameraMoveStarted(int reason) {
        // Reasons 1, 2 and 3 are REASON_GESTURE, REASON_API_ANIMATION and
        // REASON_DEVELOPER_ANIMATION; they are only logged.
        if (reason == 1) {
            Log.d("onLocationChanged","The user gestured on the map.");
        } else if (reason == 2) {
            Log.d("onLocationChanged","The user tapped something on the map.");
        } else if (reason == 3) {
            Log.d("onLocationChanged","The app moved the camera.");
        }
    }

    // Implementação dos Callbacks para OnCameraMoveListener (Movimentando)
    @Override
    public void onCameraMove() {
        Log.d("onLocationChanged","The camera is moving.");
    }

    // Implementação dos Callbacks para OnCameraMoveCanceledListener (Cancelar movimento)
    @Override
    public void onCameraMoveCanceled() {
        Log.d("onLocationChanged","Camera movement canceled.");
    }

    // Implementação dos Callbacks para OnCameraIdleListener (Fim da mudança de seleção)
    @Override
    public void onCameraIdle() {
        try {
            // Reloads only when the centre has moved at least a quarter of the visible diagonal
            // from lastPosition. Example: an 8000 m diagonal gives a 2000 m threshold, so a 2500 m
            // move reloads and updates lastPosition, while a 1500 m move does nothing. Any
            // exception in this method is ignored.
            LatLng mapCenter = map.getCameraPosition().target;
            LatLngBounds latlongBounds = map.getProjection().getVisibleRegion().latLngBounds;
            double measuredDistance = DistanceCalculator.distanceMeters(latlongBounds.northeast,
                    latlongBounds.southwest);
            double minRefreshDistance = measuredDistance/4;
            if (DistanceCalculator.distanceMeters(mapCenter,lastPosition) >= minRefreshDistance) {
                loadPlaces(searchType);
                lastPosition = mapCenter;
                // eventAdapter here is still the adapter from the previous query, because
                // loadPlaces only replaces it in onGeoQueryReady.
                if (eventAdapter != null) {
                    if (eventAdapter.getItemCount() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.INVISIBLE);
                    }
                }

            }
            Log.d("onLocationChanged", "Parei o movimento: " + mapCenter.latitude);
        }catch(Exception e) {

        }
    }



    /**
     * Returns true only for an active network that is connected or connecting. Any exception, such
     * as a NullPointerException when getActivity() returns null, yields false.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * placeType is accepted, but the query always runs on the events index.
     */
    protected void loadPlaces(String placeType) {
        Log.d("onLocationChanged", "loadPlaces called");
        // Clears all markers, including the current-position marker, before the new results are
        // drawn.
        map.clear();
        // Detaches the old query's listeners so its onKeyEntered and onGeoQueryReady stop firing.
        // Reads it has already issued are dropped through the ownQuery check.
        if (geoQuery != null) {
            geoQuery.removeAllListeners();
            geoQuery = null;
        }
        // The lists are replaced with new objects rather than cleared, and this happens before the
        // network check, so an offline call also empties them.
        places = new ArrayList<KeyedLocation>();
        eventCards = new ArrayList<>();
        eventDataList = new ArrayList<>();
        eventKeys = new ArrayList<>();
        if (isNetworkAvailable()) {
            LatLng mapCenter = map.getCameraPosition().target;
            GeoFire geoFire = new GeoFire(geofireEventsRef);
            markers = new ArrayList<>();
            LatLngBounds latlongBounds = map.getProjection().getVisibleRegion().latLngBounds;
            // Example: a 6000 m visible diagonal gives 3, so the query radius is 3; a 30000 m
            // diagonal gives 15, which becomes 10.
            double measuredDistance = DistanceCalculator.distanceMeters(latlongBounds.northeast,
                    latlongBounds.southwest)/2000;
            // half the visible diagonal, capped at 10
            double radius = ((measuredDistance >= 10) || (measuredDistance < 0)) ? 10 : measuredDistance;

            // GeoFire measures the radius in kilometres around the current camera target.
            geoQuery = geoFire.queryAtLocation(new GeoLocation(mapCenter.latitude, mapCenter.longitude), radius);

            geoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
                // Captures the query this listener belongs to. loadPlaces reassigns geoQuery on
                // every call, so an identity comparison tells whether these results are still
                // current.
                private final GeoQuery ownQuery = geoQuery;

                @Override
                public void onKeyEntered(String key, GeoLocation location) {
                    KeyedLocation keyedLocation = new KeyedLocation();
                    keyedLocation.key = key;
                    keyedLocation.lat = location.latitude;
                    keyedLocation.lon = location.longitude;
                    places.add(keyedLocation);
                }

                @Override
                public void onKeyExited(String key) {

                }

                @Override
                public void onKeyMoved(String key, GeoLocation location) {

                }

                @Override
                public void onGeoQueryReady() {
                    // Builds an adapter over the current eventCards list. Cards appear as the
                    // record reads below complete and call notifyDataSetChanged.
                    eventAdapter =
                            new EventAdapter(eventCards, getActivity(), new EventAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    Log.v("Evento", "" + position);
                                    try {
                                        Marker myMarker = markers.get(position);

                                        // Moves the camera to the marker and opens its info window
                                        // before the detail screen starts.
                                        map.moveCamera(CameraUpdateFactory.newLatLng(myMarker.getPosition()));
                                        myMarker.showInfoWindow();

                                        ScheduledEvent currentevent = eventDataList.get(position);
                                        String currentKey = eventKeys.get(position);

                                        Intent intent = new Intent(getActivity(), ShowEventActivity.class);
                                        Bundle bundleEvent = new Bundle();

                                        // Fields are passed one by one under fixed keys that
                                        // ShowEventActivity reads. Latitude and longitude come
                                        // from the marker, that is, the GeoFire location, not from
                                        // the event record.
                                        bundleEvent.putLong("dataini", currentevent.dataini);
                                        bundleEvent.putLong("datafim", currentevent.datafim);
                                        bundleEvent.putString("key", currentKey);
                                        bundleEvent.putString("desc", currentevent.desc);
                                        bundleEvent.putString("nome", currentevent.nome);
                                        bundleEvent.putString("endereco", currentevent.endereco);
                                        bundleEvent.putString("igreja", currentevent.place_name);
                                        bundleEvent.putString("url_image", currentevent.url_image);
                                        bundleEvent.putString("uid", currentevent.uid);
                                        bundleEvent.putString("place_id", currentevent.place_id);
                                        bundleEvent.putDouble("latitude", myMarker.getPosition().latitude);
                                        bundleEvent.putDouble("longitude", myMarker.getPosition().longitude);
                                        // "freq" is left out of the bundle when the record has no
                                        // frequency.
                                        if (currentevent.freq != null) bundleEvent.putInt("freq", currentevent.freq);
                                        intent.putExtras(bundleEvent);

                                        startActivity(intent);
                                    } catch (Exception e) {
                                        Log.v("Evento: ", e.getMessage());
                                    }

                                }
                            });

                    recyclerView.setAdapter(eventAdapter);

                    // One asynchronous read is issued per key. Completion order is not fixed, so
                    // the card order follows response order rather than the order of places.
                    for (int i = 0; i < places.size() ; i++) {
                        addEvent(i,places.get(i).key,places.get(i).lat, places.get(i).lon,eventAdapter);
                    }

                    // This checks the number of cards shown so far; each card added later hides
                    // the empty view.
                    if (eventCards.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.INVISIBLE);
                    }



                }

                // position_place is only used in a log line. eventsadapter is notified after each
                // accepted event.
                public void addEvent(int position_place, String key, double latitude, double longitude, EventAdapter eventsadapter ) {

                        // A single-value read of "eventos/<key>"; it does not keep listening for
                        // later changes.
                        databaseRef.child("eventos").child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // Drops the result if loadPlaces has started another query since
                                // this read was issued.
                                if (ownQuery != geoQuery) {
                                    return;
                                }
                                ScheduledEvent event = dataSnapshot.getValue(ScheduledEvent.class);
                                // getValue returns null when no record exists at the key; such
                                // keys produce no card or marker.
                                if (event == null) {
                                    return;
                                }

                                //Construindo mensagem de data
                                String datareg_string;
                                String dataini_string, datafim_string;

                                // freq 1 is treated as a weekly event: the card shows its next
                                // occurrence on dataini's weekday at dataini's hour and minute.
                                if (event.freq != null && event.freq == 1) {
                                    // definida próxima data
                                    Date datini = new Date(event.dataini);
                                    Date datfim = new Date(event.datafim);

                                    Calendar calendarActual = Calendar.getInstance();
                                    int diaSemana_actual = calendarActual.get(Calendar.DAY_OF_WEEK);
                                    int diaSemana_ini;
                                    Calendar calendarIni = Calendar.getInstance();
                                    calendarIni.setTime(datini);
                                    diaSemana_ini = calendarIni.get(Calendar.DAY_OF_WEEK);

                                    // dias para sumar
                                    int dias = 0;

                                    // si la resta es positiva
                                    if (diaSemana_actual <= diaSemana_ini) {
                                        dias = diaSemana_ini - diaSemana_actual;
                                    } else {
                                        dias = 7 - (diaSemana_actual - diaSemana_ini);
                                    }

                                    // Moves today forward to the next weekday that matches
                                    // dataini's weekday. For example, today is Thursday
                                    // (DAY_OF_WEEK 5) and the event is on Tuesday (3), so dias = 7
                                    // - (5 - 3) = 5. On the same weekday dias is 0, so the
                                    // occurrence stays today unless its hour has already passed.
                                    calendarActual.add(Calendar.DAY_OF_MONTH, dias);
                                    // Only hour and minute are copied; the seconds still come from
                                    // the current time. Example: it is Tuesday 19:30 and the event
                                    // is on Tuesday at 19:00, so dias is 0, the result is today at
                                    // 19:00, which is before now, and 7 days are added to give
                                    // next Tuesday.
                                    calendarActual.set(Calendar.MINUTE, calendarIni.get(Calendar.MINUTE));
                                    calendarActual.set(Calendar.HOUR_OF_DAY, calendarIni.get(Calendar.HOUR_OF_DAY));
                                    if (calendarActual.before(Calendar.getInstance())) {
                                        calendarActual.add(Calendar.DAY_OF_MONTH, 7);
                                    }
                                    // Both calendars come from Calendar.getInstance(), so they
                                    // already share the default time zone, and the computed
                                    // instant does not change.
                                    calendarActual.setTimeZone(calendarIni.getTimeZone());

                                    SimpleDateFormat formato_general, formato_mediano, formato_restante;
                                    // A pattern such as "14 Tue | 19h00" in an English locale; the
                                    // "dd/MMM" form adds the month when ResourceHelper.isSameMonth
                                    // reports a different month from now.
                                    formato_general = new SimpleDateFormat("dd EEE | HH'h'mm", Locale.getDefault());

                                    if (!ResourceHelper.isSameMonth(new Date(), calendarActual.getTime())) {
                                        formato_mediano = new SimpleDateFormat("dd/MMM EEE | HH'h'mm", Locale.getDefault());
                                    } else {
                                        formato_mediano = formato_general;
                                    }

                                    formato_restante = new SimpleDateFormat(" - HH'h'mm", Locale.getDefault());

                                    dataini_string = formato_mediano.format(calendarActual.getTime());
                                    // The end shows only the time of the stored datafim; it is not
                                    // shifted to the computed week.
                                    datafim_string = formato_restante.format(datfim);
                                    datareg_string = dataini_string + datafim_string;
                                } else {
                                    // Data Unica
                                    Date datini = new Date(event.dataini);
                                    // One-off event: start and end are shown from the stored
                                    // timestamps, with no recurrence arithmetic.
                                    Date datfim = new Date(event.datafim);

                                    SimpleDateFormat formato_general, formato_restante, formato_restante2;
                                    formato_general = new SimpleDateFormat("dd EEE | HH'h'mm", Locale.getDefault());

                                    if (ResourceHelper.isSameMonth(new Date(), datini)) {
                                        dataini_string = formato_general.format(datini);
                                    } else {
                                        formato_restante = new SimpleDateFormat("dd/MMM EEE | HH'h'mm", Locale.getDefault());
                                        dataini_string = formato_restante.format(datini);
                                    }

                                    formato_restante = new SimpleDateFormat(" - HH'h'mm", Locale.getDefault());
                                    // When start and end fall on the same day, the end shows only
                                    // its time; otherwise it also shows the day.
                                    if (ResourceHelper.isSameDay(datini, datfim)) {
                                        datafim_string = formato_restante.format(datfim);
                                    } else {
                                        formato_restante2 = new SimpleDateFormat(" - dd EEE | HH'h'mm", Locale.getDefault());
                                        // Whether the end shows a month depends on datafim's
                                        // month.
                                        if (!ResourceHelper.isSameMonth(new Date(), datfim)) {
                                            formato_restante2 = new SimpleDateFormat(" - dd/MMM EEE | HH'h'mm", Locale.getDefault());
                                        }
                                        datafim_string = formato_restante2.format(datfim);
                                    }

                                    datareg_string = dataini_string + datafim_string;
                                }
                                // 12 h is 43,200,000 ms. Example: a one-off event that started 10
                                // hours ago is still shown, one that started 13 hours ago is
                                // dropped, and weekly events are always kept.
                                long agora = Calendar.getInstance().getTimeInMillis() - (12 * 60 * 60 * 1000); // 12 horas antes
                                if ((event.dataini >= agora) || (event.freq != null && event.freq == 1)) {
                                    Log.v("Evento",position_place + " E");
                                    // The four appends happen together so the indexes used by
                                    // onItemClick stay aligned.
                                    eventCards.add(new ChurchMember(event.nome, datareg_string,
                                            R.drawable.ic_event_black_24dp,
                                            event.place_name, event.endereco));
                                    eventDataList.add(new ScheduledEvent(event.nome, event.desc, event.uid, event.endereco,
                                            event.dataini, event.datafim, event.place_name, event.url_image, event.place_id, event.freq));

                                    eventKeys.add(key);
                                    MarkerOptions markerOptions = new MarkerOptions();
                                    markerOptions.position(new LatLng(latitude, longitude));
                                    markerOptions.title(event.nome);

                                    // Hue 0 is BitmapDescriptorFactory.HUE_RED.
                                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker( 0.0f));

                                    Marker m = map.addMarker(markerOptions);
                                    markers.add(m);

                                    // Refreshes the whole list and hides the empty view, since at
                                    // least one card now exists.
                                    eventsadapter.notifyDataSetChanged();
                                    emptyView.setVisibility(View.INVISIBLE);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });



                }

                @Override
                public void onGeoQueryError(DatabaseError error) {

                }
            });
        } else {
            // Shown when offline. The map has already been cleared and the lists emptied before
            // this check.
            Snackbar.make(rootView, getString(R.string.cannot_buy), Snackbar.LENGTH_LONG)
                    .show();
        }
    }

    //<editor-fold desc="GoogleApiClient">
    //Build an API Client object to work with the Location API
    protected synchronized void buildApiClient() {
        // Disconnects any earlier client so that a repeated onMapReady does not leave two clients
        // delivering callbacks.
        if (apiClient != null) {
            apiClient.disconnect();
        }
        apiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        apiClient.connect();
    }


    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d("onLocationChanged", "Connectei");
        try {
            locationRequest = new LocationRequest();
            locationRequest.setInterval(1000L);
            locationRequest.setFastestInterval(1000L);
            // balanced power accuracy
            locationRequest.setPriority(102);

            // Permission is checked again because it may have been revoked after onMapReady built
            // the client.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);

                Log.d("onLocationChanged", "Connectei 2");
            }
        }catch(Exception e){

        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d("onLocationChanged", "entered");

        currentLocation = location;
        if (currentMarker != null) {
            currentMarker.remove();
        }
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Setting lastPosition to the fix means the onCameraIdle that follows this move finds no
        // distance travelled and does not load a second time.
        lastPosition = latLng;
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title("Current Position");

        // Hue 300 is BitmapDescriptorFactory.HUE_MAGENTA.
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker( 300.0f));

        map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        map.animateCamera(CameraUpdateFactory.zoomTo(12.0f));

        // moveCamera is immediate, so the query is centred on the fix; its radius comes from the
        // region visible while the zoom animation is still running.
        loadPlaces(searchType);

        Log.d("onLocationChanged", String.format("latitude:%.3f longitude:%.3f", latitude, longitude));

        //stop location updates
        if (apiClient != null) {
            // apiClient is non-null whenever this callback runs, because updates are only
            // requested through it.
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            Log.d("onLocationChanged", "Removing Location Updates");
        }
        Log.d("onLocationChanged", "Exit");

    }

    /**
     * Returns the permission state at the time of the call, not the outcome of the request. Both
     * branches make the same request with code 99, and the result goes to the host activity.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Asking user if explanation is needed
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {

                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        99);


            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        99);
            }
            return false;
        } else {
            return true;
        }
    }
    //</editor-fold>

    @Override
    public void onResume() {
        // Only the child map is resumed; location updates are not requested again here.
        super.onResume();
        try {
            if (mapFragment != null) {
                mapFragment.onResume();
            }
        }catch(Exception e){

        }
    }

    @Override
    public void onDestroy() {
        // Disconnects the location client and detaches the query listeners before the child map is
        // destroyed.
        super.onDestroy();
        if (apiClient != null) {
            apiClient.disconnect();
        }
        if (geoQuery != null) {
            geoQuery.removeAllListeners();
        }
        try {
            if (mapFragment != null) {
                mapFragment.onDestroy();
            }
        }catch(Exception e){

        }
    }

    @Override
    public void onLowMemory() {
        // Forwards the low-memory signal to the child map, which does not receive it on its own
        // here.
        super.onLowMemory();
        try {
            if (mapFragment != null) {
                mapFragment.onLowMemory();
            }
        }catch(Exception e){

        }
    }
}
