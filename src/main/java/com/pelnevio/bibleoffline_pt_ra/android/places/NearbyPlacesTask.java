/*
 * Loads nearby places for a map on a background thread and shows them as map markers and as a
 * list. doInBackground downloads JSON from the URL. onPostExecute parses it with PlacesParser into
 * string maps, adds one marker and one PlaceItem per place, and sets a PlacesAdapter on the
 * RecyclerView. A click on a list row centers the map on that place's marker. State passes between
 * the two phases through fields filled in loadPlaces, so execute must receive the map, URL,
 * RecyclerView and Context in that order.
 */
package com.pelnevio.bibleoffline_pt_ra.android.places;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.pelnevio.bibleoffline_pt_ra.android.data.PlaceItem;
import com.pelnevio.bibleoffline_pt_ra.android.resources.PlacesAdapter;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NearbyPlacesTask extends AsyncTask {
    String                   jsonData;
    GoogleMap                mGoogleMap;
    String                   url;
    private List<PlaceItem>       places;
    private RecyclerView          recyclerView;
    Context context;
    List<HashMap<String, String>> placeList;

    @Override
    protected Object doInBackground(final Object... inputObj) {

        // Only the download runs here, off the main thread; marker and view work waits for
        // onPostExecute, which runs on the main thread.
        return loadPlaces(inputObj);

    }

    @Override
    protected void onPostExecute(final Object result) {

        parsePlaces((String) result);
    }

    protected String loadPlaces(final Object... inputObj) {
        try {
            Log.d("GetNearbyPlacesData", "doInBackground entered");
            // Arguments in another order fail their casts. Any exception here is ignored, and
            // jsonData keeps its prior value, which is null on a first run.
            mGoogleMap = (GoogleMap) inputObj[0];
            url = (String) inputObj[1];
            recyclerView = (RecyclerView) inputObj[2];
            context = (Context) inputObj[3];
            final HttpDownloader downloadUrl = new HttpDownloader();
            jsonData = downloadUrl.downloadUrl(url);
            Log.d("GooglePlacesReadTask", "doInBackground Exit");
        }
        catch (final Exception e) {
        }
        return jsonData;

    }

    protected void parsePlaces(final String result) {
        Log.d("maps", "onPostExecute Entered");

        final PlacesParser parser = new PlacesParser();
        try {

            placeList = null;
            // Exceptions from parsing or from building markers are caught. A failure part way
            // through keeps the markers added so far and sets no adapter.
            placeList = parser.parse(result);

            addMarkers(placeList);

            Log.d("maps", "onPostExecute Exit");
        }
        catch (final Exception e) {

        }
    }

    private void addMarkers(final List<HashMap<String, String>> nearbyPlacesList) {
        places = new ArrayList<PlaceItem>();

        // One bitmap is decoded once and reused as every marker's icon.
        final Bitmap mIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.churchimg);

        final HashMap<Integer, Marker> markers = new HashMap<Integer, Marker>();
        for (int i = 0; i < nearbyPlacesList.size(); i++) {
            Log.d("maps", "Entered into showing locations");
            MarkerOptions markerOptions = new MarkerOptions();
            final HashMap<String, String> googlePlace = nearbyPlacesList.get(i);
            // Each place map needs "lat" and "lng" strings that parse as doubles; a missing or
            // malformed value throws and ends marker creation at that place.
            final double lat = Double.parseDouble(googlePlace.get("lat"));
            final double lng = Double.parseDouble(googlePlace.get("lng"));
            final String placeName = googlePlace.get("place_name");
            final String vicinity = googlePlace.get("vicinity");
            places.add(new PlaceItem(placeName, vicinity, R.drawable.churchimg));

            markerOptions.position(new LatLng(lat, lng));
            markerOptions.title(placeName);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mIcon));
            Marker marker = mGoogleMap.addMarker(markerOptions);
            marker.getId();
            // Markers are keyed by list index in the same order as places, so adapter position i
            // maps to marker i.
            markers.put(i, marker);
            // The zoom to level 15 is requested once per place; it changes only the zoom, not the
            // camera's center.
            mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
        }

        final PlacesAdapter placesAdapter = new PlacesAdapter(places, context,
                new PlacesAdapter.OnPlaceClickListener() {

                    @Override
                    public void onPlaceClick(final View view, final int position) {
                        try {
                            // A position with no marker yields null, and the resulting exception
                            // is ignored, leaving the camera where it was.
                            final Marker marker = markers.get(position);
                            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));

                            marker.showInfoWindow();
                        }
                        catch (final Exception e) {
                        }
                    }
                });
        recyclerView.setAdapter(placesAdapter);
    }
}
