// Stand-in for the Google Maps interface OnMapReadyCallback; renders nothing.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
