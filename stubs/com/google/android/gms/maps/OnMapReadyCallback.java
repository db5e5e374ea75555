// Stand-in for Google Play services Maps: com.google.android.gms.maps.OnMapReadyCallback. Called with the
// GoogleMap once the map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
