/*
 * Model for the tracking URL lists attached to a video ad, read from and written back to JSON. The
 * plain lists are filled by the JsonableModel field mapping from their annotated keys. Progress
 * URLs are handled by hand, since each entry is an object pairing a URL with a time. parseFromJSON
 * and parseToJSON extend the parent's mapping with that extra key so both directions use the same
 * shape, and the getters hand out the stored lists directly.
 */
package com.nornera.android.ads.internal;

import android.util.Log;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.serialization.json.JsonableModel;
import com.nornera.android.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the tracking urls for a video ad.
 * <p>
 * {@link #parseFromJSON(JSONObject)} is processed and recognized each element a tracking url.
 * </p>
 */
public class VideoTrackingUrls extends JsonableModel
{

    /**
     * No key in this class is flagged as required for the mapping.
     */
    @JsonField(key = "video_click_thru_urls")
    private List<String> clickThruUrls;

    @JsonField(key = "video_impression_urls")
    private List<String> impressionUrls;

    @JsonField(key = "video_started_urls")
    private List<String> startedUrls;

    @JsonField(key = "video_first_quartile_urls")
    private List<String> firstQuartileUrls;

    @JsonField(key = "video_midpoint_urls")
    private List<String> midpointUrls;

    @JsonField(key = "video_third_quartile_urls")
    private List<String> thirdQuartileUrls;

    @JsonField(key = "video_completed_urls")
    private List<String> completedUrls;

    @JsonField(key = "video_playing_urls")
    private List<String> playingUrls;

    @JsonField(key = "video_paused_urls")
    private List<String> pausedUrls;

    @JsonField(key = "video_error_urls")
    private List<String> errorUrls;

    @JsonField(key = "video_mute_urls")
    private List<String> muteUrls;

    @JsonField(key = "video_unmute_urls")
    private List<String> unmuteUrls;

    @JsonField(key = "video_skip_urls")
    private List<String> skipUrls;

    @JsonField(key = "video_restart_urls")
    private List<String> restartUrls;

    @JsonField(key = "video_time_spent_viewing_urls")
    private List<String> timeSpentViewingUrls;

    /**
     * Not annotated, so the parent mapping skips it; each pair holds the URL first and the time,
     * kept as a String, second, and it stays null when the key is absent.
     */
    private List<Pair<String, String>> progressUrls;

    public VideoTrackingUrls( JSONObject jsonObject )
    {
        // Calls the overriding parseFromJSON, so progress URLs are read during construction as
        // well.
        this.parseFromJSON( jsonObject );
    }

    /**
     * SneakyThrows lets the checked InvalidMappingException escape without a throws clause on this
     * method.
     */
    @Override
    @SneakyThrows
    public void parseFromJSON( JSONObject jsonObject )
    {
        super.parseFromJSON( jsonObject );
        try
        {
            // The key is optional; a value that is not an array, or an entry lacking either field,
            // raises JSONException, rethrown as InvalidMappingException, and a failure partway
            // leaves the entries read so far in progressUrls.
            if ( jsonObject.has( "video_progress_urls" ) ) {
                parseProgressUrls( jsonObject.getJSONArray( "video_progress_urls" ) );
            }
        }
        catch ( JSONException e )
        {
            throw new InvalidMappingException( "Invalid JSONMapping for VideoTrackingUrls", e );
        }
    }

    @Override
    public JSONObject parseToJSON() throws InvalidMappingException
    {
        JSONObject jsonObject = super.parseToJSON();
        try
        {
            // Written only when present, so an object parsed without progress URLs serializes
            // without the key; a JSONException here is only logged and the rest of the object is
            // still returned.
            if ( progressUrls != null ) {
                jsonObject.put( "video_progress_urls", toJsonProgressUrls() );
            }
        }
        catch ( JSONException e )
        {
            Log.w( "VideoTrackingUrls", "VideoTrackingUrls JSONMapping has failed", e );
        }

        return jsonObject;
    }

    private void parseProgressUrls( JSONArray jsonProgressUrls ) throws JSONException
    {
        // Replaced rather than appended on every parse; an entry with video_progress_url u and
        // video_progress_time t becomes one Pair of u and t.
        progressUrls = new ArrayList<>();
        for ( int i = 0; i < jsonProgressUrls.length(); i++ )
        {
            final JSONObject jsonProgressUrl = jsonProgressUrls.getJSONObject( i );
            progressUrls.add( new Pair<>( jsonProgressUrl.getString( "video_progress_url" ), jsonProgressUrl.getString( "video_progress_time" ) ) );
        }
    }

    private JSONArray toJsonProgressUrls() throws JSONException
    {
        JSONArray jsonProgressUrls = new JSONArray();
        // Inverse of parseProgressUrls, keeping list order.
        for ( Pair<String, String> progressUrl : progressUrls )
        {
            JSONObject jsonProgressUrl = new JSONObject();
            jsonProgressUrl.put( "video_progress_url", progressUrl.getFirst() );
            jsonProgressUrl.put( "video_progress_time", progressUrl.getSecond() );
            jsonProgressUrls.put( jsonProgressUrl );
        }

        return jsonProgressUrls;
    }

    public List<String> getClickThruUrls()
    {
        return clickThruUrls;
    }

    public List<String> getImpressionUrls()
    {
        return impressionUrls;
    }

    public List<String> getStartedUrls()
    {
        return startedUrls;
    }

    public List<String> getFirstQuartileUrls()
    {
        return firstQuartileUrls;
    }

    public List<String> getMidpointUrls()
    {
        return midpointUrls;
    }

    public List<String> getThirdQuartileUrls()
    {
        return thirdQuartileUrls;
    }

    public List<String> getCompletedUrls()
    {
        return completedUrls;
    }

    public List<String> getPlayingUrls()
    {
        return playingUrls;
    }

    public List<String> getPausedUrls()
    {
        return pausedUrls;
    }

    public List<String> getErrorUrls()
    {
        return errorUrls;
    }

    public List<String> getMuteUrls()
    {
        return muteUrls;
    }

    public List<String> getUnmuteUrls()
    {
        return unmuteUrls;
    }

    public List<String> getSkipUrls()
    {
        return skipUrls;
    }

    public List<String> getRestartUrls()
    {
        return restartUrls;
    }

    public List<String> getTimeSpentViewingUrls()
    {
        return timeSpentViewingUrls;
    }

    public List<Pair<String, String>> getProgressUrls()
    {
        return progressUrls;
    }
}
