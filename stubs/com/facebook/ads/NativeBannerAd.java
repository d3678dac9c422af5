// Stand-in for the ad network SDK (com.facebook.ads), an ad service that is not rebuilt here: a
// plain replacement with no network, only what the app calls.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A native banner whose load reports, on the main thread, an ad with the stand-in's own texts. */
public class NativeBannerAd implements Ad {

    private NativeAdListener listener;
    private final List<View> clickableViews = new ArrayList<>();

    public NativeBannerAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Always succeeds on the next main-loop turn, never calling onError, unlike the SDK's
        // network load.
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(this));
    }

    public String getAdvertiserName() {
        return "Stand-in advertiser";
    }

    public String getAdSocialContext() {
        return "An ad with no network behind it";
    }

    public String getSponsoredTranslation() {
        return AdSettings.testDevices.isEmpty() ? "Sponsored" : "Test ad";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public boolean hasCallToAction() {
        return true;
    }

    /** The given views report clicks to the listener, and the icon shows. */
    public void registerViewForInteraction(View adView, AdIconView iconView, List<View> clickables) {
        iconView.setBackgroundColor(Color.rgb(66, 103, 178));
        for (View view : clickables) {
            view.setOnClickListener(v -> listener.onAdClicked(this));
            clickableViews.add(view);
        }
        // Logged at once here; the SDK logs an impression only when the ad shows on screen.
        listener.onLoggingImpression(this);
    }

    public void unregisterView() {
        for (View view : clickableViews) {
            view.setOnClickListener(null);
        }
        clickableViews.clear();
    }

    public void destroy() {
        unregisterView();
    }
}
