package com.zenvatix.bluetooth.sync.notifications.utils

import com.android.billingclient.api.SkuDetails
import java.util.Locale

/**
 * Price texts of the paywalls, as the other paywalls write them: "<amount with 2 decimals> <currency in lower case>".
 */
object PriceFormatter {

    /** The factor of the struck-through "old" price when none is given: the price is shown as 25% off. */
    private const val DEFAULT_OLD_PRICE_FACTOR = 100f / 75f

    /**
     * Example: 59_990_000 micros is 59.99. Divided into 12 parts, that shows as "5.00 usd". Float
     * division by 0 parts gives Infinity, not an exception.
     */
    private fun SkuDetails.amount(): Float = priceAmountMicros / 1_000_000f

    /**
     * "%.2f" follows the default locale, so the decimal separator may be a comma. Example: 4.99
     * with code "USD" gives "4.99 usd".
     */
    private fun SkuDetails.format(value: Float): String =
        "%.2f".format(value) + " " + priceCurrencyCode.lowercase(Locale.getDefault())

    /** The price divided into [parts], e.g. a year's price per month. */
    @JvmStatic
    fun getDividedPrice(sku: SkuDetails, parts: Int): String = sku.format(sku.amount() / parts)

    /** The price itself. */
    fun SkuDetails.priceText(): String = format(amount())

    /** A made-up "old" price, [factor] times the price, shown struck through. */
    fun SkuDetails.struckPrice(factor: Float = DEFAULT_OLD_PRICE_FACTOR): String = format(amount() * factor)

    /** The price per week, for a period of [weeks] weeks. */
    fun SkuDetails.pricePerWeek(weeks: Int): String = format(amount() / weeks)
}
