// Stand-in store behind the RxBilling stand-in (there is no Google Play here). Product details
// come from StoreCatalog as real Play Billing SkuDetails; every purchase flow answers unpaid
// (USER_CANCELED), unless a test has called payNextFlow; the user owns nothing unless a test adds
// a purchase with addPurchase or payNextFlow. No product code calls either of them.
package com.gen.rxbilling.client;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StandInStore {
    /** Set only from tests: connecting, querying product details, or buying and acknowledging fail with these. */
    public static Exception connectError;
    public static Exception skuDetailsError;
    public static Exception purchaseError;

    private static final List<Purchase> OWNED = new ArrayList<>();
    private static String nextPaidSku;

    private StandInStore() {
    }

    /** For tests only: the user owns this catalog SKU from now on, not yet acknowledged. */
    public static Purchase addPurchase(String sku) throws JSONException {
        String type = catalogRow(sku)[1];
        Purchase purchase = new Purchase(new JSONObject()
                .put("orderId", "GPA.0000-" + OWNED.size())
                .put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("purchaseToken", "token-" + sku)
                .put("acknowledged", false)
                .put("autoRenewing", BillingClient.SkuType.SUBS.equals(type))
                .toString(), "");
        OWNED.add(purchase);
        return purchase;
    }

    /**
     * For tests only: the next purchase flow answers OK with a new, unacknowledged purchase of this
     * catalog SKU, which the user then owns (Play Billing's BillingFlowParams does not tell the SKU).
     */
    public static void payNextFlow(String sku) {
        catalogRow(sku);
        nextPaidSku = sku;
    }

    /** For tests only: no purchases and no failures. */
    public static void reset() {
        OWNED.clear();
        nextPaidSku = null;
        connectError = null;
        skuDetailsError = null;
        purchaseError = null;
    }

    static List<SkuDetails> skuDetails(List<String> skus, String type) throws Exception {
        if (skuDetailsError != null) {
            throw skuDetailsError;
        }
        List<SkuDetails> details = new ArrayList<>();
        for (String line : StoreCatalog.ROWS.split("\n")) {
            String[] row = line.split("\\|");
            if (row.length == 5 && skus.contains(row[0].trim()) && row[1].trim().equals(type)) {
                String[] price = row[3].trim().split(" ");
                // The description repeats the title here; Play gives each its own text.
                JSONObject json = new JSONObject()
                        .put("productId", row[0].trim())
                        .put("type", type)
                        .put("title", row[2].trim())
                        .put("description", row[2].trim())
                        .put("price", row[3].trim())
                        .put("price_amount_micros", Math.round(Double.parseDouble(price[0]) * 1_000_000))
                        .put("price_currency_code", price[1])
                        .put("subscriptionPeriod", row[4].trim().replace("-", ""));
                details.add(new SkuDetails(json.toString()));
            }
        }
        return details;
    }

    static List<Purchase> ownedPurchases(String type) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : OWNED) {
            if (catalogRow(purchase.getSkus().get(0))[1].equals(type)) {
                owned.add(purchase);
            }
        }
        return owned;
    }

    static void launchFlow(PurchasesUpdatedListener listener) throws Exception {
        if (purchaseError != null) {
            throw purchaseError;
        }
        if (nextPaidSku != null) {
            Purchase purchase = addPurchase(nextPaidSku);
            nextPaidSku = null;
            // The answer comes at once on the subscribing thread; Play calls this listener on the
            // main thread after its purchase screen.
            listener.onPurchasesUpdated(BillingResult.newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(purchase));
            return;
        }
        listener.onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED)
                .setDebugMessage("unpaid: stand-in store").build(), null);
    }

    static void acknowledge(String token) throws Exception {
        if (purchaseError != null) {
            throw purchaseError;
        }
        for (int i = 0; i < OWNED.size(); i++) {
            if (OWNED.get(i).getPurchaseToken().equals(token)) {
                JSONObject json = new JSONObject(OWNED.get(i).getOriginalJson()).put("acknowledged", true);
                OWNED.set(i, new Purchase(json.toString(), ""));
                return;
            }
        }
        throw new IllegalStateException("Item not owned: " + token);
    }

    private static String[] catalogRow(String sku) {
        for (String line : StoreCatalog.ROWS.split("\n")) {
            String[] row = line.split("\\|");
            if (row.length == 5 && row[0].trim().equals(sku)) {
                return new String[]{row[0].trim(), row[1].trim()};
            }
        }
        throw new IllegalArgumentException("Not in the catalog: " + sku);
    }
}
