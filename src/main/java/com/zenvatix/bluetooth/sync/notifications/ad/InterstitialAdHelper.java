package com.zenvatix.bluetooth.sync.notifications.ad;

import android.app.Activity;

import com.applovin.mediation.ads.MaxInterstitialAd;

import billing.AdPolicy;

/**
 * One AppLovin MAX interstitial, loaded ahead and shown after an action; after each show it loads
 * the next. An ad-free user gets none.
 */
public final class InterstitialAdHelper {
    private static final String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    /**
     * A single ad shared by the whole app, created on the first load with that load's activity.
     */
    private static MaxInterstitialAd interstitialAd;

    private InterstitialAdHelper() {
    }

    public static void load(Activity activity) {
        if (AdPolicy.isAdFree()) {
            return;
        }
        if (interstitialAd == null) {
            interstitialAd = new MaxInterstitialAd(INTERSTITIAL_AD_UNIT_ID, activity);
            // After each hide or failed show, the listener starts loading the next ad.
            interstitialAd.setListener(new ReloadingAdListener(() -> interstitialAd.loadAd()));
        }
        // A ready ad is kept rather than replaced by a new load.
        if (!interstitialAd.isReady()) {
            interstitialAd.loadAd();
        }
    }

    /** Shows the ad if one is ready, else starts a load for the next action. */
    public static void show(Activity activity) {
        if (AdPolicy.isAdFree()) {
            return;
        }
        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.showAd();
        } else {
            load(activity);
        }
    }
}
