package advertising;

import android.app.Activity;

import com.applovin.mediation.ads.MaxRewardedAd;

import com.zenvatix.bluetooth.sync.notifications.ad.ReloadingAdListener;

import billing.AdPolicy;

/**
 * The second full-screen ad path: an AppLovin MAX rewarded ad, loaded ahead and shown after an
 * action; after each show it loads the next. An ad-free user gets none. Every caller passes false
 * and null for the last two arguments, and this path has no use for them.
 */
public final class AdManager {
    private static final String REWARDED_AD_UNIT_ID = "YOUR_REWARDED_AD_UNIT_ID";
    /**
     * Created once, for the first activity that loads, and reused afterwards.
     */
    private static MaxRewardedAd rewardedAd;

    private AdManager() {
    }

    public static void load(Activity activity, boolean flag, Runnable callback) {
        // A user who has paid never gets a load, so show finds no ad and loads none.
        if (AdPolicy.isAdFree()) {
            return;
        }
        if (rewardedAd == null) {
            rewardedAd = MaxRewardedAd.getInstance(REWARDED_AD_UNIT_ID, activity);
            // The listener loads the next ad after each one, so show usually finds one ready.
            rewardedAd.setListener(new ReloadingAdListener(() -> rewardedAd.loadAd()));
        }
        // Skip the request when an ad is already waiting.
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
