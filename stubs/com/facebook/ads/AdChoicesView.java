// Stand-in for the ad network SDK (com.facebook.ads), an ad service that is not rebuilt here: a
// plain replacement with no network, only what the app calls.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

/** The small label that tells the user the view is an ad. */
public class AdChoicesView extends TextView {

    public AdChoicesView(Context context, NativeBannerAd ad, boolean expandable) {
        super(context);
        setText("AdChoices");
    }
}
