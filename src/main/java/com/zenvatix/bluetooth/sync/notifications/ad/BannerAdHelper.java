/*
 * Puts a 50dp MAX banner into a container, replacing whatever the container held, and reports
 * loaded or failed through a small listener. The ad-free check runs both before the load and again
 * when the ad arrives. Any outcome that drops the ad goes through remove, which destroys the view
 * and hides the container.
 */
package com.zenvatix.bluetooth.sync.notifications.ad;

import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

import billing.AdPolicy;

/**
 * Loads an AppLovin MAX banner into a container. An ad-free user gets none, and a failed load
 * hides the container.
 */
public final class BannerAdHelper {
    /**
     * The ad unit id that every banner from this helper uses.
     */
    private static final String BANNER_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";

    public interface BannerAdListener {
        void onAdFailed();

        void onAdLoaded();
    }

    private BannerAdHelper() {
    }

    public static void loadBanner(ViewGroup container, BannerAdListener listener) {
        // An ad-free user gets the container hidden and no listener callback at all.
        if (AdPolicy.isAdFree()) {
            container.setVisibility(View.GONE);
            return;
        }
        // The view is made from the container's context, so it lives with the screen that holds
        // the container.
        MaxAdView adView = new MaxAdView(BANNER_AD_UNIT_ID, container.getContext());
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                // A purchase restored while the ad loaded makes the user ad-free: drop the ad.
                if (AdPolicy.isAdFree()) {
                    // The listener is not told in this case; the container just disappears.
                    remove(container, adView);
                    return;
                }
                listener.onAdLoaded();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // Destroys and removes the view before the listener hears of the failure, so the
                // listener sees the container already gone.
                remove(container, adView);
                listener.onAdFailed();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            }

            @Override
            public void onAdExpanded(MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
            }
        });
        // 50dp converted to pixels; at density 2.0 this is 100 px tall.
        int height = (int) (50 * container.getResources().getDisplayMetrics().density);
        // Clearing first means a repeated call replaces the earlier banner instead of stacking
        // another one.
        container.removeAllViews();
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        adView.loadAd();
    }

    /**
     * The view is destroyed before it is detached, and the whole container is set GONE, so no
     * empty strip is left on screen.
     */
    private static void remove(ViewGroup container, MaxAdView adView) {
        adView.destroy();
        container.removeView(adView);
        container.setVisibility(View.GONE);
    }
}
