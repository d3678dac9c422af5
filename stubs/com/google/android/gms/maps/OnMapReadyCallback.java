// Stand-in for the Google Maps API (com.google.android.gms.maps), which needs Play services and
// Google's servers: a plain replacement, only what the app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
