// Stand-in for the ad network SDK (com.facebook.ads), an ad service that is not rebuilt here: a
// plain replacement with no network, only what the app calls.
package com.facebook.ads;

import android.app.AlertDialog;
import android.content.Context;

/** An interstitial that is loaded as soon as it is asked for, and shows as a plain dialog once. */
public class InterstitialAd implements Ad {

    private final Context context;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
    }

    public void loadAd() {
        // Loaded at once here; the SDK loads over the network and later calls its listener.
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        new AlertDialog.Builder(context).setTitle("Interstitial ad")
                .setMessage("A full-screen ad would show here.")
                .setPositiveButton("Close", null).show();
    }

    public void destroy() {
        loaded = false;
    }
}
