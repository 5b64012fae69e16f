package subscriptions;

import analytics.AnalyticsLogger;

/**
 * PromoActivity's plans by A/B variant. Variant 0 (A) sells week, month and year subscriptions; variant 1 (B)
 * sells month and year subscriptions and a one-time "unlimited" product.
 */
public class SubsConfig {
    private final int variant;

    public SubsConfig(int abIndex) {
        this.variant = abIndex == 1 ? 1 : 0;
    }

    public String getWeekSku() {
        // The week plan has no A/B price, so both variants get this SKU.
        return "sub_swatch_promo_week";
    }

    public String getMonthSku() {
        return variant == 1 ? "sub_swatch_promo_month_2" : "sub_swatch_promo_month";
    }

    public String getYearSku() {
        return variant == 1 ? "sub_swatch_promo_year_2" : "sub_swatch_promo_year";
    }

    /** The one-time product of variant B; null in variant A. */
    public String getUnlimitedSku() {
        // Callers must handle null in variant A.
        return variant == 1 ? "inapp_swatch_promo_unlimited" : null;
    }

    public void trackScreenShown() {
        log("open");
    }

    public void trackWeekClick() {
        log("week_click");
    }

    public void trackMonthClick() {
        log("month_click");
    }

    public void trackYearClick() {
        log("year_click");
    }

    public void trackUnlimitedClick() {
        log("unlimited_click");
    }

    public void trackCloseClick() {
        log("close");
    }

    public void trackMonthPurchased() {
        log("month_success");
    }

    public void trackYearPurchased() {
        log("year_success");
    }

    public void trackUnlimitedPurchased() {
        log("unlimited_success");
    }

    private void log(String step) {
        // For example, a month click in variant 1 logs "s_watch_promo_ab_1_month_click", and any
        // index other than 1 logs under 0.
        AnalyticsLogger.logEvent("s_watch_promo_ab_" + variant + "_" + step);
    }
}
