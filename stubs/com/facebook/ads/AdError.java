// Stand-in for the ad network SDK (com.facebook.ads), an ad service that is not rebuilt here: a
// plain replacement with no network, only what the app calls.
package com.facebook.ads;

/** Why an ad failed to load; this stand-in never fails. */
public class AdError {
}
