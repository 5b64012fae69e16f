// Stand-in for com.gen.rxbilling.client.RxBilling (RxBilling, not served here): the reactive
// billing calls that billing.BillingPresenter and billing.BillingHelper make.
package com.gen.rxbilling.client;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.gen.rxbilling.lifecycle.Connectable;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;

public interface RxBilling extends Connectable<BillingClient> {
    Flowable<PurchasesUpdate> observeUpdates();

    Single<List<Purchase>> getPurchases(String skuType);

    Single<List<SkuDetails>> getSkuDetails(SkuDetailsParams params);

    Completable launchFlow(Activity activity, BillingFlowParams params);

    Completable acknowledge(AcknowledgePurchaseParams params);
}
