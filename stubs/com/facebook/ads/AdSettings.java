// Stand-in for the ad network SDK (com.facebook.ads), an ad service that is not rebuilt here: a
// plain replacement with no network, only what the app calls.
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

public class AdSettings {

    static final Set<String> testDevices = new HashSet<>();

    /** Ads loaded after this are marked as test ads. */
    public static void addTestDevice(String deviceHash) {
        testDevices.add(deviceHash);
    }
}
