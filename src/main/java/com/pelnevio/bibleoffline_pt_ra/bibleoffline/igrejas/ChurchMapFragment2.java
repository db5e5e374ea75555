/*
 * Shows a Google map, searches for nearby places of type church around the camera centre and lists
 * the results in a RecyclerView. onCreateView inflates the layout and asks the child map fragment
 * for its map. onMapReady sets the starting camera, the list and the search button, and, when fine
 * location is allowed, connects a GoogleApiClient and registers the camera listeners. onConnected
 * requests fused location updates, and onLocationChanged centres the camera on the fix, runs a
 * search and removes the updates. After that, each camera stop at least 500 m from the last search
 * centre runs another search, and the button runs one on demand.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas;

import android.Manifest;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelnevio.bibleoffline_pt_ra.android.places.DistanceCalculator;
import com.pelnevio.bibleoffline_pt_ra.android.places.NearbyPlacesTask;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

/**
 * Fragment that shows a map and a list of nearby churches.
 * Use the {@link ChurchMapFragment2#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChurchMapFragment2 extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraIdleListener, OnMapReadyCallback
{

    /**
     * Centre of the last nearby search. onLocationChanged sets it, and onCameraIdle() moves it only when it
     * starts a new search.
     */
    LatLng lastLatLng;
    /**
     * Keys under which newInstance stores its two strings in the argument Bundle, and under which
     * onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String arg1;
    private String arg2;
    View rootView;
    /**
     * Theme mode read from the "modo" preference. Only values of 1 or more change the theme.
     */
    Integer mode;
    // Members for getting user Location
    LocationRequest locationRequest;
    /**
     * Latest fix passed to onLocationChanged. The shown code stores it but never reads it.
     */
    Location lastLocation;
    GoogleApiClient apiClient;
    private MapCallbacks mapCallbacks;
    // Members for Map
    private GoogleMap googleMap;
    Marker locationOverlay;
    /**
     * Coordinates of the latest fix, copied in onLocationChanged and used for the log line there.
     */
    double latitude=0, longitude=0;
    SupportMapFragment mapFragment;
    /**
     * Sent as the radius parameter of every search URL, which the Places nearby search reads in
     * metres.
     */
    private int searchRadius = 1000;
    /**
     * Type used by every search, whether the button, a camera stop or a location fix starts it.
     */
    private String placeType = "church";
    ImageButton restaurantButton;
    private RecyclerView recyclerView;

    /**
     * Opened on the "Options" preferences file in onCreateView.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of this fragment.
     */
    public static ChurchMapFragment2 newInstance(String param1, String param2) {
        // Arguments set here are kept by the framework, so onCreate can read them again after the
        // fragment is re-created.
        ChurchMapFragment2 fragment = new ChurchMapFragment2();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates the fragment through this constructor, so any parameters must
     * travel in the arguments rather than constructor arguments.
     */
    public ChurchMapFragment2() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the constructor directly instead of
        // newInstance.
        if (getArguments() != null) {
            arg1 = getArguments().getString(ARG_PARAM1);
            arg2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        backupManager = new BackupManager(getActivity());
        prefs =  getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Mode 0 keeps the activity's current theme. The theme is switched before the layout below
        // is inflated.
        mode = prefs.getInt("modo", 0);
        if (mode >= 1)
            getActivity().setTheme(ResourceHelper.getThemeId(mode,false));

        // Detaches a view kept from an earlier onCreateView. If the inflation below throws, that
        // old view is returned and has to be free to join the new container.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        try {
            rootView = inflater.inflate(R.layout.fragment_geo_church, container, false);

        } catch (Exception e) {
            /* map is already there, just return view as it is */
        }
        Log.v("Mapa", "GeoChurch");

        // Any exception in this block is swallowed and the view is still returned. If the map
        // fragment is missing, map setup stops at the first call on it.
        try {
            // Check Google Play Services
            if (isPlayServicesAvailable()) {
                Log.d("onCreate", "Google Play Services available.");
            } else {
                Log.d("onCreate", "Finishing test case since Google Play Services are not available");
            }
            // The map lives in a child fragment, so it is looked up through the child fragment
            // manager by its id in the inflated layout.
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            try {
                // The child map fragment is given lifecycle calls by hand here and in onPause,
                // onResume, onDestroy and onLowMemory.
                mapFragment.onCreate(savedInstanceState);
            } catch(Exception ex) {
                Toast.makeText(getActivity(), "Google Maps problem", Toast.LENGTH_SHORT).show();
            }
            mapFragment.onResume();
            try {
                MapsInitializer.initialize(getActivity().getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // onMapReady runs later with the map. Everything that needs googleMap waits for that
            // callback.
            mapFragment.getMapAsync(this);

        } catch (Exception e) {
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
        mapCallbacks = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume does not request location updates again, so new fixes arrive only after a fresh
        // connection reaches onConnected.
        try {
            if (mapFragment != null)
                mapFragment.onPause();
        } catch(Exception ex){};
        try {
            // Remove location updates.
            if (apiClient != null)
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        } catch(Exception ex){};
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            if (mapFragment != null)
                mapFragment.onResume();
        } catch(Exception ex){};
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnecting ends the client made by connectGoogleApi. No further onConnected follows
        // for it.
        try {
            if (mapFragment != null) mapFragment.onDestroy();
        } catch(Exception ex){};
        try {
            if (apiClient != null) apiClient.disconnect();
        } catch(Exception ex){};
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            if (mapFragment != null) mapFragment.onLowMemory();
        } catch(Exception ex){};
    }

    //******* Methods for Location Services *******
    /*
    * Create google client api
    * Define google location request manager
    * Implements Google Location Request Manager Listener
    * */

    // Check if Google Play services is available
    private boolean isPlayServicesAvailable() {
        // Returns true only for SUCCESS. For a user-resolvable code it first shows the Play
        // Services error dialog with request code 0. Any other code returns false with no dialog.
        GoogleApiAvailability gpa = GoogleApiAvailability.getInstance();
        int isAvailable = gpa.isGooglePlayServicesAvailable(getActivity());
        if (isAvailable == ConnectionResult.SUCCESS) {
            return true;
        } else if (gpa.isUserResolvableError(isAvailable)) {
            gpa.getErrorDialog(getActivity(), isAvailable, 0).show();
        }
        return false;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Type 1 is the normal road map.
        this.googleMap.setMapType(1);

        // From API 23 the permission is checked at runtime. Without fine location, no client is
        // connected, no camera listeners are set and the my-location layer stays off, so only the
        // button can start a search.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                connectGoogleApi();
                this.googleMap.setOnCameraMoveStartedListener(this);
                this.googleMap.setOnCameraIdleListener(this);
                this.googleMap.setOnCameraMoveCanceledListener(this);
                this.googleMap.setOnCameraMoveListener(this);
                this.googleMap.setMyLocationEnabled(true);
            }
        } else {
            connectGoogleApi();
            this.googleMap.setOnCameraMoveStartedListener(this);
            this.googleMap.setOnCameraIdleListener(this);
            this.googleMap.setOnCameraMoveCanceledListener(this);
            this.googleMap.setOnCameraMoveListener(this);
            this.googleMap.setMyLocationEnabled(true);
        }


        // Fixed starting view at zoom 10, kept until a location fix moves the camera.
        LatLng cameraLatLng= new LatLng(43.1, -87.9);

        CameraUpdate cameraUpdate=CameraUpdateFactory.newLatLngZoom(cameraLatLng, 10.0F);
        this.googleMap.animateCamera(cameraUpdate);

        // The list is filled later by the search task that searchNearbyPlaces starts.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);

        // The button searches around wherever the camera is centred at the time of the click.
        restaurantButton = (ImageButton) rootView.findViewById(R.id.btnRestaurant);
        restaurantButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                searchNearbyPlaces(placeType);

            }
        });

    }

    // Camera move started, with the reason code
    @Override
    public void onCameraMoveStarted(int i) {
        // Only logs the reason. Codes other than 1, 2 and 3 are ignored.
        if (i == 1) {
            Log.d("onLocationChanged", "The user gestured on the map.");
        } else if (i == 2) {
            Log.d("onLocationChanged", "The user tapped something on the map.");
        } else if (i == 3) {
            Log.d("onLocationChanged", "The app moved the camera.");
        }

    }

    // Camera is moving
    @Override
    public void onCameraMove() {
        Log.d("onLocationChanged", "The camera is moving.");
    }

    // Camera movement canceled
    @Override
    public void onCameraMoveCanceled() {
        Log.d("onLocationChanged", "Camera movement canceled.");
    }

    // Camera stopped: search again once it moved far enough
    @Override
    public void onCameraIdle() {
        // Measures how far the camera target is from lastLatLng and searches only at 500 m or
        // more. For example, a 300 m pan does nothing, but a second 300 m pan the same way reaches
        // 600 m and searches. Any exception is swallowed.
        try {
            LatLng newLatLng=googleMap.getCameraPosition().target;
            double moved = DistanceCalculator.distanceMeters(newLatLng, lastLatLng);
            if (moved >= 500) {
                searchNearbyPlaces(placeType);
                // The search centre moves only when a search runs, so small pans add up against
                // the same point.
                lastLatLng=newLatLng;
            }
            Log.d("onLocationChanged", "Parei o movimento: " + moved);
        } catch(Exception ex){};

    }
    //******* Methods for Location Services *******

    public boolean isNetworkAvailable() {
        // True when an active network exists and is connected or connecting. With no active
        // network, getActiveNetworkInfo gives null and the result is false.
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }

    protected void searchNearbyPlaces(String searchKey)
    {
        Log.d("onClick", "Button is Clicked");
        // Every marker and overlay is removed first, even when the network check below fails.
        googleMap.clear();
        if (isNetworkAvailable()) {
            // The search centre is the camera target, not the device location.
            LatLng placeLocation = googleMap.getCameraPosition().target;
            // URL to get near by Church
            String url = buildSearchUrl(placeLocation.latitude, placeLocation.longitude, searchKey);

            // Passed unchanged to NearbyPlacesTask.execute, in this order: the map, the URL, the
            // list and the application context.
            Object dataTransfer[] = new Object[4];
            dataTransfer[0] = googleMap;
            dataTransfer[1] = url;
            dataTransfer[2] = recyclerView;
            dataTransfer[3] = getActivity().getApplicationContext();
            NearbyPlacesTask nearbyPlacesTask = new NearbyPlacesTask();
            nearbyPlacesTask.execute(dataTransfer);
        } else {
            // With no network, the only feedback is a long Snackbar on the fragment's view.
            Snackbar.make(rootView, getString(R.string.cannot_buy), Snackbar.LENGTH_LONG).show();
        }
    }

    // Create GoogleApiClient instance
    protected synchronized void connectGoogleApi() {
        // Create an instance of GoogleAPIClient.
        if (apiClient != null) {
            apiClient.disconnect();
        }
        // Registers this fragment for connection callbacks and failures. connect() is
        // asynchronous, and onConnected follows once it succeeds.
        apiClient = new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();

        // Each call disconnects the previous client and replaces apiClient with a new one. onPause
        // removes updates only from the current one.
        apiClient.connect();
    }

    /**
     * A failed connection is ignored, so no location updates are requested and no retry is made.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * A suspended connection is ignored as well.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    // Called when the Google API client is connected
    @Override
    public void onConnected(Bundle bundle) {
        // Location Request Object for Google Location Services
        locationRequest = new LocationRequest();

        // Asks for a fix every 1000 ms. Priority 102 is the balanced power accuracy level.
        locationRequest.setInterval(1000L);

        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(102);

        // Check for permissions
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Updates are delivered to onLocationChanged. Without the permission, nothing is
            // requested.
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }

    /**
     * Builds a Places nearby-search query from the centre, radius and type. For example, -23.5,
     * -46.6 and "church" give "location=-23.5,-46.6&radius=1000&type=church&sensor=true" followed
     * by the key. Doubles are joined with Java's locale-independent formatting, so the decimal
     * point is always a dot.
     */
    private String buildSearchUrl(double lat, double lng, String placeType) {
        // Using Google Place Search service
        StringBuilder query = new StringBuilder("https://maps.googleapis.com/maps/api/place/nearbysearch/json?");

        query.append("location="+lat+","+lng);
        query.append("&radius="+searchRadius);
        query.append("&type="+placeType);
        query.append("&sensor=true");
        query.append("&key=YOUR_API_KEY");
        try {
            // Adds language=pt only when the default locale's language contains "pt". Any
            // exception here is ignored and the URL is returned without it.
            if (Locale.getDefault().getLanguage() != null) {
                // check Language
                if (Locale.getDefault().getLanguage().contains("pt"))
                    query.append("&language=pt");
            }
        } catch(Exception ex) {};

        return query.toString();
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d("onLocationChanged", "entered");

        lastLocation = location;

        if (locationOverlay != null) {
            locationOverlay.remove();
        }


        latitude = location.getLatitude();
        longitude = location.getLongitude();

        // Built from the fix and used as the marker position, the camera target and the new search
        // centre.
        LatLng mylatLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Resets the search centre so that onCameraIdle() measures later pans from the device position.
        lastLatLng = mylatLng;
        MarkerOptions marker = new MarkerOptions();
        marker.position(mylatLng);
        marker.title("Current Position");
        marker.icon(BitmapDescriptorFactory.defaultMarker(300.0F));
        // moveCamera takes effect at once, so the search below reads this fix as the camera
        // target. The zoom to 15 keeps that target.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(mylatLng));
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(15.0F));

        searchNearbyPlaces(placeType);
        //Adicionar Seleção de Igrejas/Locais nas redondezas

        String result = String.format("latitude:%.3f longitude:%.3f",
                latitude, longitude);
        Log.d("onLocationChanged", result);

        // Updates stop after each handled fix, so the camera is not pulled back to the device on
        // every interval.
        if (apiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            Log.d("onLocationChanged", "Removing Location Updates");
        }
        Log.d("onLocationChanged", "Exit");
    }

    public interface MapCallbacks {
    }

}
