// Stand-in for the AppLovin MAX full-screen ads (the SDK is not served here): the common part of
// MaxAppOpenAd, MaxInterstitialAd and MaxRewardedAd. Each load is filled with a placeholder ad
// unless a test sets failLoads; showing a ready ad calls onAdDisplayed and then onAdHidden.
// Callbacks arrive on the main thread, later, as the SDK's do.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public abstract class StandInAd {
    /** Set only from tests: every load (full-screen and banner) then fails with "no fill". */
    public static boolean failLoads;

    final String adUnitId;
    final MaxAd ad;
    MaxAdListener listener;
    private boolean ready;

    StandInAd(String adUnitId) {
        this.adUnitId = adUnitId;
        this.ad = () -> adUnitId;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static MaxError noFill() {
        return new MaxError() {
            @Override
            public int getCode() {
                return 204;
            }

            @Override
            public String getMessage() {
                return "No fill";
            }
        };
    }

    public void loadAd() {
        post(() -> {
            ready = !failLoads;
            if (listener == null) {
                return;
            }
            if (ready) {
                listener.onAdLoaded(ad);
            } else {
                listener.onAdLoadFailed(adUnitId, noFill());
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) {
            Log.w("AppLovinSdk", "Ad not ready: " + adUnitId);
            return;
        }
        ready = false;
        Log.i("AppLovinSdk", "Ad displayed: " + adUnitId);
        // Display and hide come in one task, with no click; the SDK's ad stays up until closed.
        post(() -> {
            if (listener != null) {
                listener.onAdDisplayed(ad);
                onDisplayed();
                listener.onAdHidden(ad);
            }
        });
    }

    void onDisplayed() {
    }
}
