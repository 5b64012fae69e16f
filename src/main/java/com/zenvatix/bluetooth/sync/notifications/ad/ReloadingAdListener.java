/*
 * Hands a full-screen MAX ad's end-of-show events to a reload action. Hiding and a failed display
 * both run the action; the remaining callbacks, a failed load included, do nothing.
 */
package com.zenvatix.bluetooth.sync.notifications.ad;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

/** Listener of a full-screen ad that loads the next one once it is hidden or fails to show. */
public final class ReloadingAdListener implements MaxRewardedAdListener {
    /**
     * Supplied by the owner of the ad, such as a call that loads the same ad again.
     */
    private final Runnable reload;

    public ReloadingAdListener(Runnable reload) {
        this.reload = reload;
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        // After the user closes the ad, the next one starts loading.
        reload.run();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // A failed show also reloads, since a failed ad cannot be shown again.
        reload.run();
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
    }

    @Override
    public void onAdClicked(MaxAd ad) {
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
    }
}
