// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads, not served here): only
// initialize(Context) is called; it starts nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
        Log.i("MobileAds", "initialize (stand-in)");
    }
}
