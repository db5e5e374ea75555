/*
 * Data holder for a native ad's title, description, icon URL and call to action, filled by the
 * JsonableModel field mapping from the JSON given to the constructor. Each of the four keys is
 * flagged as required for that mapping.
 */
package com.nornera.android.ads.internal;

import com.nornera.android.core.serialization.json.JsonableModel;

import org.json.JSONObject;

public class NativeAdInfo extends JsonableModel
{

    @JsonField (key = "title", required = true)
    public String title;

    @JsonField (key = "description", required = true)
    public String description;

    @JsonField (key = "icon_url", required = true)
    public String iconUrl;

    @JsonField (key = "call_to_action", required = true)
    public String callToAction;

    public NativeAdInfo( JSONObject json )
    {
        super.parseFromJSON( json );
    }

    public String getTitle()
    {
        return title;
    }

    public String getDescription()
    {
        return description;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public String getCallToAction()
    {
        return callToAction;
    }
}
