// Stand-in for com.gen.rxbilling.client.PurchasesUpdate (RxBilling, not served here): the answer
// to a purchase flow, a Play Billing response code and the purchases it brought.
package com.gen.rxbilling.client;

import com.android.billingclient.api.Purchase;

import java.util.List;

public class PurchasesUpdate {
    private final int code;
    private final List<Purchase> purchases;

    public PurchasesUpdate(int code, List<Purchase> purchases) {
        this.code = code;
        this.purchases = purchases;
    }

    public int getCode() {
        return code;
    }

    public List<Purchase> getPurchases() {
        return purchases;
    }
}
