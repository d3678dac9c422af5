// Stand-in for the Google Maps API (com.google.android.gms.maps), which needs Play services and
// Google's servers: a plain replacement, only what the app calls.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** Keeps its markers and camera, and shows them as text in the map fragment's view. */
public class GoogleMap {

    private final TextView view;
    private final List<LatLng> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;

    GoogleMap(TextView view) {
        this.view = view;
        show();
    }

    /**
     * The real addMarker returns a Marker; this one returns nothing.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options.getPosition());
        show();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        show();
    }

    /** Applied at once: the stand-in draws no frames. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    private void show() {
        StringBuilder text = new StringBuilder("Camera: " + target + ", zoom " + zoom);
        for (LatLng marker : markers) {
            text.append("\nMarker: ").append(marker);
        }
        view.setText(text);
    }
}
