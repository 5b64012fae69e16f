package trial;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import analytics.AnalyticsLogger;

import com.zenvatix.bluetooth.sync.notifications.R;

/**
 * The trial paywalls' plan. The open type picks the period: 1 a year trial, any other a month trial; the A/B
 * index 1 picks the second price of that period, any other the first.
 */
public class TrialConfig {
    private final boolean year;
    private final int variant;

    public TrialConfig(int openType, int abIndex) {
        this.year = openType == 1;
        // Here the variant is 1 or 2, not 0 or 1. openType 1 with abIndex 1 gives
        // "sub_swatch_trial_year_2"; openType 0 with abIndex 0 gives "sub_swatch_trial_month_1".
        this.variant = abIndex == 1 ? 2 : 1;
    }

    public String getSku() {
        return (year ? "sub_swatch_trial_year_" : "sub_swatch_trial_month_") + variant;
    }

    public Drawable getImage(Context context) {
        return ContextCompat.getDrawable(context, year ? R.drawable.trial_image_year : R.drawable.trial_image_month);
    }

    public String getPeriodLabel(Context context) {
        return context.getString(year ? R.string.year : R.string.month);
    }

    /** Weeks in the period, to show the price per week. */
    public int getWeekCount() {
        // A month counts as 4 weeks, so the weekly price is the period price divided by 52 or 4.
        return year ? 52 : 4;
    }

    /** The price in percent of the struck-through "old" price. */
    public int getPricePercent() {
        // The old price is this price times 100 / 75. For example, 7.50 is shown against 10.00.
        return 75;
    }

    public void onShown() {
        log("open");
    }

    public void onClosed() {
        log("close");
    }

    public void onPurchaseClicked() {
        log("click");
    }

    public void onPurchased() {
        log("success");
    }

    private void log(String step) {
        AnalyticsLogger.logEvent("s_watch_trial_" + (year ? "year_" : "month_") + variant + "_" + step);
    }
}
