// Stand-in for the Google Maps API (com.google.android.gms.maps), which needs Play services and
// Google's servers: a plain replacement, only what the app calls.
package com.google.android.gms.maps.model;

public class MarkerOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
