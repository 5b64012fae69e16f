// Stand-in for com.gen.rxbilling.client.RxBillingImpl (RxBilling, not served here): every call
// waits for the connection and then asks the stand-in store (StandInStore) instead of Google Play.
package com.gen.rxbilling.client;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.gen.rxbilling.connection.BillingClientFactory;

import java.util.Collections;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.processors.PublishProcessor;

/**
 * Every call in this stub waits for the first client from the connection flowable, ignores it and
 * answers from StandInStore, whereas the library's class calls the connected BillingClient;
 * launchFlow also ignores its activity and params.
 */
public class RxBillingImpl implements RxBilling {
    private final PublishProcessor<PurchasesUpdate> updates = PublishProcessor.create();
    private final PurchasesUpdatedListener listener = (result, purchases) -> updates.onNext(
            new PurchasesUpdate(result.getResponseCode(), purchases != null ? purchases : Collections.<Purchase>emptyList()));
    private final Flowable<BillingClient> connection;

    public RxBillingImpl(BillingClientFactory factory) {
        connection = factory.createBillingFlowable(listener);
    }

    @Override
    public Flowable<BillingClient> connect() {
        return connection;
    }

    @Override
    public Flowable<PurchasesUpdate> observeUpdates() {
        return updates;
    }

    @Override
    public Single<List<Purchase>> getPurchases(String skuType) {
        return connection.firstOrError().map(client -> StandInStore.ownedPurchases(skuType));
    }

    @Override
    public Single<List<SkuDetails>> getSkuDetails(SkuDetailsParams params) {
        return connection.firstOrError().map(client -> StandInStore.skuDetails(params.getSkusList(), params.getSkuType()));
    }

    @Override
    public Completable launchFlow(Activity activity, BillingFlowParams params) {
        return connection.firstOrError().flatMapCompletable(client -> Completable.fromAction(() -> StandInStore.launchFlow(listener)));
    }

    @Override
    public Completable acknowledge(AcknowledgePurchaseParams params) {
        return connection.firstOrError().flatMapCompletable(client -> Completable.fromAction(() -> StandInStore.acknowledge(params.getPurchaseToken())));
    }
}
