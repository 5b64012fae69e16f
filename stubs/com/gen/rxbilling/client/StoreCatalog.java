// Stand-in store catalog (there is no Google Play here): the products the app's code and paywalls
// name, one a line: sku | type (subs or inapp) | title | price | period (- for none).
package com.gen.rxbilling.client;

final class StoreCatalog {
    /**
     * Prices and periods are fixed text here, whereas Google Play returns them in each product's
     * details, with prices in the buyer's local currency.
     */
    static final String ROWS = """
            sub_swatch_after_week_2          | subs | Weekly              | 2.99 USD  | P1W
            sub_swatch_after_month_2         | subs | Monthly             | 6.99 USD  | P1M
            sub_swatch_after_year_2          | subs | Yearly              | 29.99 USD | P1Y
            sub_swatch_after_month_trial_3   | subs | Monthly, free trial | 6.99 USD  | P1M
            sub_swatch_after_year_3          | subs | Yearly              | 29.99 USD | P1Y
            sub_swatch_after_month_trial_4   | subs | Monthly, free trial | 6.99 USD  | P1M
            sub_swatch_after_year_4          | subs | Yearly              | 29.99 USD | P1Y
            sub_swatch_after_month_trial_6   | subs | Monthly, free trial | 6.99 USD  | P1M
            sub_swatch_inside_month_trial    | subs | Monthly, free trial | 6.99 USD  | P1M
            sub_swatch_offer_month_trial     | subs | Monthly, free trial | 4.99 USD  | P1M
            sub_watch_before_month_7         | subs | Monthly             | 9.99 USD  | P1M
            sub_watch_before_month_trial_6_1 | subs | Monthly, free trial | 9.99 USD  | P1M
            sub_watch_before_month_trial_7   | subs | Monthly, free trial | 9.99 USD  | P1M
            subscribe_month_trial            | subs | Monthly, free trial | 6.99 USD  | P1M
            subscribe_year_trial_nofree      | subs | Yearly              | 29.99 USD | P1Y
            sub_swatch_promo_week            | subs | Weekly              | 2.99 USD  | P1W
            sub_swatch_promo_month           | subs | Monthly             | 6.99 USD  | P1M
            sub_swatch_promo_month_2         | subs | Monthly             | 7.99 USD  | P1M
            sub_swatch_promo_year            | subs | Yearly              | 29.99 USD | P1Y
            sub_swatch_promo_year_2          | subs | Yearly              | 34.99 USD | P1Y
            inapp_swatch_promo_unlimited     | inapp | Unlimited          | 49.99 USD | -
            sub_swatch_offer_year_1          | subs | Yearly offer        | 22.49 USD | P1Y
            sub_swatch_offer_year_2          | subs | Yearly offer        | 26.24 USD | P1Y
            sub_swatch_trial_month_1         | subs | Monthly, free trial | 6.99 USD  | P1M
            sub_swatch_trial_month_2         | subs | Monthly, free trial | 7.99 USD  | P1M
            sub_swatch_trial_year_1          | subs | Yearly, free trial  | 29.99 USD | P1Y
            sub_swatch_trial_year_2          | subs | Yearly, free trial  | 34.99 USD | P1Y
            """;

    private StoreCatalog() {
    }
}
