// Stand-in for the Google Maps API (com.google.android.gms.maps), which needs Play services and
// Google's servers: a plain replacement, only what the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A change of the camera: a new target, a new zoom, or both; null keeps what the map has. */
public class CameraUpdate {

    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
