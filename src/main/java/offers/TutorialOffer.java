package offers;

import analytics.AnalyticsLogger;

/**
 * The subscription that the tutorial's paywall sells: the configured SKU when there is one, else
 * the month trial. It logs the purchase steps under its variant.
 */
public class TutorialOffer {
    static final String DEFAULT_SKU = "sub_swatch_inside_month_trial";

    private final int variant;
    private final String sku;

    public TutorialOffer(int variant, String offerConfig) {
        this.variant = variant;
        // Only null or "" fall back to the default. A config of spaces is used as the SKU as it
        // stands.
        this.sku = offerConfig == null || offerConfig.isEmpty() ? DEFAULT_SKU : offerConfig;
    }

    public String getSku() {
        return sku;
    }

    public void onPurchaseStarted() {
        // The variant is not normalised and appears in the event name as given.
        AnalyticsLogger.logEvent("s_watch_tutorial_offer_" + variant + "_click");
    }

    public void onPurchased() {
        AnalyticsLogger.logEvent("s_watch_tutorial_offer_" + variant + "_success");
    }
}
