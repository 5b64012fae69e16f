/*
 * Wraps RxBilling calls and puts each subscription in one CompositeDisposable, observing results
 * on the main thread and routing them to the listener. release disposes them all. After that,
 * RxJava disposes any newly added subscription at once, so a released helper cannot be reused.
 */
package billing;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.gen.rxbilling.client.RxBilling;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Restores what the user owns, for the main screen: the one-time products go to
 * onPurchasesUpdated and the subscriptions to onPurchasesRestored, never as null. Every answer
 * reaches the listener on the main thread.
 */
public class BillingHelper {

    /**
     * onError is shared by both purchase queries and by acknowledge; connection failures go to
     * onConnectionError.
     */
    public interface BillingListener {
        void onError(Throwable throwable);

        void onConnectionError(Throwable throwable);

        void onBillingClosed();

        void onPurchasesUpdated(List<Purchase> list);

        void onPurchasesRestored(List<Purchase> list);
    }

    private final BillingListener listener;
    private final RxBilling rxBilling;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public BillingHelper(BillingListener listener, RxBilling rxBilling) {
        this.listener = listener;
        this.rxBilling = rxBilling;
    }

    /** Keeps the connection open until release. */
    public void startConnection() {
        // The client value is ignored; holding the subscription keeps the connection open.
        // Completion calls onBillingClosed.
        disposables.add(rxBilling.connect()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(client -> {
                }, listener::onConnectionError, listener::onBillingClosed));
    }

    public void queryPurchases() {
        disposables.add(rxBilling.getPurchases(BillingClient.SkuType.INAPP)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onPurchasesUpdated, listener::onError));
    }

    public void querySubscriptions() {
        disposables.add(rxBilling.getPurchases(BillingClient.SkuType.SUBS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onPurchasesRestored, listener::onError));
    }

    /**
     * Success is silent, and a failure goes to the shared onError.
     */
    public void acknowledge(String purchaseToken) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        disposables.add(rxBilling.acknowledge(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, listener::onError));
    }

    /**
     * Ends the connection and any query or acknowledgement still running.
     */
    public void release() {
        disposables.dispose();
    }
}
