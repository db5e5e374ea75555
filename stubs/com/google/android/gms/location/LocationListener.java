// Stand-in for Google Play services location: com.google.android.gms.location.LocationListener. Receives
// the fixes that FusedLocationApi delivers for a location request.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
