// Stand-in for Google Play services Wearable: com.google.android.gms.wearable.Wearable. Only the API
// token a GoogleApiClient is built with; there is no paired watch.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("Wearable.API");

    private Wearable() {
    }
}
