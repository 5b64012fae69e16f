// Stand-in for com.gen.rxbilling.connection.BillingClientFactory (RxBilling, not served here): the
// connection is to the stand-in store (com.gen.rxbilling.client.StandInStore), not to Google Play.
// It hands on a real, unconnected Play Billing client as the connection's handle.
package com.gen.rxbilling.connection;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.gen.rxbilling.client.StandInStore;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;

public class BillingClientFactory {
    private final Context context;
    private final FlowableTransformer<BillingClient, BillingClient> transformer;

    public BillingClientFactory(Context context, FlowableTransformer<BillingClient, BillingClient> transformer) {
        this.context = context;
        this.transformer = transformer;
    }

    public Flowable<BillingClient> createBillingFlowable(PurchasesUpdatedListener listener) {
        return Flowable.<BillingClient>create(emitter -> {
            if (StandInStore.connectError != null) {
                emitter.onError(StandInStore.connectError);
                return;
            }
            emitter.onNext(BillingClient.newBuilder(context).setListener(listener).enablePendingPurchases().build());
        }, BackpressureStrategy.LATEST).compose(transformer);
    }
}
