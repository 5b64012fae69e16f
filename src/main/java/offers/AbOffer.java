package offers;

import analytics.AnalyticsLogger;

import offer.SubscriptionOffer;

/** OfferABActivity's yearly offer: A/B variant 1 sells the second price of the year plan, any other the first. */
public class AbOffer implements SubscriptionOffer {
    private final int variant;

    public AbOffer(int abIndex) {
        // Any index other than 1 becomes 0, so SKUs and events use only 0 or 1. For example,
        // abIndex 5 logs "s_watch_offer_ab_0_open".
        this.variant = abIndex == 1 ? 1 : 0;
    }

    @Override
    public String getSku() {
        return variant == 1 ? "sub_swatch_offer_year_2" : "sub_swatch_offer_year_1";
    }

    @Override
    public void onShown() {
        log("open");
    }

    @Override
    public void onPurchaseStarted() {
        log("click");
    }

    @Override
    public void onClosed() {
        log("close");
    }

    @Override
    public void onPurchased() {
        log("success");
    }

    private void log(String step) {
        AnalyticsLogger.logEvent("s_watch_offer_ab_" + variant + "_" + step);
    }
}
