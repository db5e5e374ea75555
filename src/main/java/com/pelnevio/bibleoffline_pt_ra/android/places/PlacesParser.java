package com.pelnevio.bibleoffline_pt_ra.android.places;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Places Nearby Search JSON answer. Each entry of "results" gives one map with the keys
 * place_name (name), vicinity, lat and lng (geometry.location). A missing name or vicinity gives an
 * empty string; a missing location leaves lat and lng out. An answer without "results" (an error
 * status) gives an empty list.
 */
public class PlacesParser {

    public List<HashMap<String, String>> parse(String jsonData) throws JSONException {
        List<HashMap<String, String>> placesList = new ArrayList<HashMap<String, String>>();
        JSONObject root = new JSONObject(jsonData);
        JSONArray results = root.optJSONArray("results");
        if (results == null) {
            return placesList;
        }
        for (int i = 0; i < results.length(); i++) {
            JSONObject result = results.getJSONObject(i);
            HashMap<String, String> place = new HashMap<String, String>();
            place.put("place_name", result.optString("name", ""));
            place.put("vicinity", result.optString("vicinity", ""));
            JSONObject geometry = result.optJSONObject("geometry");
            JSONObject location = geometry == null ? null : geometry.optJSONObject("location");
            if (location != null && location.has("lat") && location.has("lng")) {
                place.put("lat", String.valueOf(location.getDouble("lat")));
                place.put("lng", String.valueOf(location.getDouble("lng")));
            }
            placesList.add(place);
        }
        return placesList;
    }
}
