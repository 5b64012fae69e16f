package advertising;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import billing.AdPolicy;

/**
 * The second full-screen ad path: an AppLovin MAX rewarded ad, loaded ahead and shown after an
 * action; after each show it loads the next. An ad-free user gets none. Every caller passes false
 * and null for the last two arguments, and this path has no use for them.
 */
public final class AdManager {
    private static final String REWARDED_AD_UNIT_ID = "YOUR_REWARDED_AD_UNIT_ID";
    private static MaxRewardedAd rewardedAd;

    private AdManager() {
    }

    public static void load(Activity activity, boolean flag, Runnable callback) {
        if (AdPolicy.isAdFree()) {
            return;
        }
        if (rewardedAd == null) {
            rewardedAd = MaxRewardedAd.getInstance(REWARDED_AD_UNIT_ID, activity);
            rewardedAd.setListener(new MaxRewardedAdListener() {
                @Override
                public void onAdHidden(MaxAd ad) {
                    rewardedAd.loadAd();
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    rewardedAd.loadAd();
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
            });
        }
        if (!rewardedAd.isReady()) {
            rewardedAd.loadAd();
        }
    }

    /** Shows the ad if one is ready, else starts a load for the next action. */
    public static void show(Activity activity, boolean flag, Runnable callback) {
        if (AdPolicy.isAdFree()) {
            return;
        }
        if (rewardedAd != null && rewardedAd.isReady()) {
            rewardedAd.showAd();
        } else {
            load(activity, flag, callback);
        }
    }
}
