package billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.Purchase;
import com.zenvatix.bluetooth.sync.notifications.App;
import com.zenvatix.bluetooth.sync.notifications.Prefs;
import com.zenvatix.bluetooth.sync.notifications.ad.InterstitialAdHelper;
import com.zenvatix.bluetooth.sync.notifications.ui.activity.BillingActivity;
import com.zenvatix.bluetooth.sync.notifications.ui.activity.offers_screen.OfferABActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The premium policy: whether the user has paid (and so sees no ads), which SKUs set which
 * purchase flag when purchases are restored, and where the paywalls open.
 */
public final class AdPolicy {
    /** One-time products (in-app). */
    public static final Iterable<String> PRODUCT_SKUS = Collections.singletonList("inapp_swatch_promo_unlimited");
    /** Subscriptions that start with a trial. */
    public static final Iterable<String> TRIAL_SKUS = Arrays.asList(
            "sub_swatch_after_month_trial_3", "sub_swatch_after_month_trial_4", "sub_swatch_after_month_trial_6",
            "sub_swatch_inside_month_trial", "sub_swatch_offer_month_trial", "sub_watch_before_month_trial_6_1",
            "sub_watch_before_month_trial_7", "subscribe_month_trial", "subscribe_year_trial_nofree",
            "sub_swatch_trial_month_1", "sub_swatch_trial_month_2", "sub_swatch_trial_year_1", "sub_swatch_trial_year_2");
    /** Subscriptions without a trial. */
    public static final Iterable<String> SUBSCRIPTION_SKUS = Arrays.asList(
            "sub_swatch_after_week_2", "sub_swatch_after_month_2", "sub_swatch_after_year_2", "sub_swatch_after_year_3",
            "sub_swatch_after_year_4", "sub_watch_before_month_7", "sub_swatch_promo_week", "sub_swatch_promo_month",
            "sub_swatch_promo_month_2", "sub_swatch_promo_year", "sub_swatch_promo_year_2", "sub_swatch_offer_year_1",
            "sub_swatch_offer_year_2");
    /** The SKUs whose purchase the paywalls record with setPremium. */
    public static final Iterable<String> PREMIUM_SKUS = Arrays.asList(
            "sub_swatch_after_week_2", "sub_swatch_after_month_2", "sub_swatch_after_year_2",
            "sub_swatch_after_month_trial_3", "sub_swatch_after_year_3", "sub_swatch_after_month_trial_4",
            "sub_swatch_after_year_4", "sub_swatch_inside_month_trial", "sub_swatch_offer_month_trial",
            "sub_swatch_after_month_trial_6");
    /** No product the app sells is of the pro or vip tier. */
    public static final Iterable<String> PRO_SKUS = Collections.emptyList();
    /**
     * Empty, so purchase restoration never sets the vip flag from a SKU.
     */
    public static final Iterable<String> VIP_SKUS = Collections.emptyList();

    private AdPolicy() {
    }

    /** True when any flag that a purchase sets is on. */
    public static boolean isAdFree() {
        // Prefs is set in App.onCreate. Before that, this throws a NullPointerException.
        Prefs prefs = App.getPrefs();
        // Any new purchase flag in Prefs has to join this chain. Otherwise its buyers keep seeing
        // ads.
        return prefs.isPremium() || prefs.isProductPurchased() || prefs.isMonthTrial() || prefs.isYearTrial()
                || prefs.isTrialActive() || prefs.isSubscribed() || prefs.isProPurchased() || prefs.isVipPurchased()
                || prefs.isMonthSubscribed() || prefs.isYearSubscribed() || prefs.isUnlimitedSubscribed()
                || prefs.isOfferPurchased();
    }

    /** True when the list (null counts as empty) holds a completed purchase of the SKU. */
    public static boolean isPurchased(String sku, List<Purchase> list) {
        if (list == null) {
            return false;
        }
        for (Purchase purchase : list) {
            // Pending purchases do not count. One purchase can cover several SKUs, so each is
            // checked.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getSkus().contains(sku)) {
                return true;
            }
        }
        return false;
    }

    /** The timed offer screen. */
    public static void showOffer(Activity activity) {
        // Started from an Activity, so no NEW_TASK flag is needed.
        activity.startActivity(new Intent(activity, OfferABActivity.class));
    }

    /** The purchase screen, opened from inside the app. */
    public static void openPurchaseScreen(Activity activity) {
        // BillingActivity turns the "inside" OPEN_TYPE into the paywall's "sku" argument.
        activity.startActivity(new Intent(activity, BillingActivity.class).putExtra("OPEN_TYPE", "inside"));
    }

    /** A full-screen ad, for a user who has not paid. */
    public static void showAd(Context context) {
        // A non-Activity context shows nothing, since the interstitial needs an Activity to show
        // in.
        if (!isAdFree() && context instanceof Activity) {
            InterstitialAdHelper.show((Activity) context);
        }
    }
}
