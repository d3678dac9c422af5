// Stand-in for the ad network SDK (com.facebook.ads), an ad service that is not rebuilt here: a
// plain replacement with no network, only what the app calls.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Where the ad's icon shows: a plain coloured square once an ad is bound to it. */
public class AdIconView extends ImageView {

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
