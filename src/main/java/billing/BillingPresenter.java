/*
 * Drives the paywall's billing steps for a BillingView, keeping every subscription in one
 * CompositeDisposable. connect must run first: it listens to purchase updates and opens the
 * connection, and loads, purchases and acknowledgements build on that connection. Results are
 * observed on the main thread. dispose ends everything, and after it RxJava disposes any newly
 * added subscription immediately, so a disposed presenter cannot be reused.
 */
package billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.gen.rxbilling.client.PurchasesUpdate;
import com.gen.rxbilling.client.RxBilling;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/**
 * The paywalls' billing: connects to the store, loads the details of the SKUs a screen sells,
 * starts purchases and acknowledges them. Every answer reaches the view on the main thread. A
 * failed connection or SKU query is also reported as an internet error, which the screens show.
 */
public class BillingPresenter {

    /**
     * Each error callback belongs to one step. onInternetError additionally receives the
     * connection and SKU-detail failures, after the step's own callback.
     */
    public interface BillingView {
        void onBillingConnected();

        void onBillingDisconnected();

        void onConnectionError(Throwable throwable);

        void onSkuDetailsError(Throwable throwable);

        void onPurchaseError(Throwable throwable);

        void onInternetError(Throwable throwable);

        /** Subscriptions. */
        void onSkuDetailsLoaded(List<SkuDetails> list);

        /** One-time products. */
        void onInAppSkuDetailsLoaded(List<SkuDetails> list);

        void onPurchasesUpdated(PurchasesUpdate update);
    }

    private final BillingView view;
    private final RxBilling rxBilling;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public BillingPresenter(BillingView view, RxBilling rxBilling) {
        this.view = view;
        this.rxBilling = rxBilling;
    }

    /** Keeps the connection open until dispose, and passes on the answer of each purchase flow. */
    public void connect() {
        // Subscribed before the connection starts, so this stream is listened to from the first
        // purchase flow onward. It carries the result of every flow launched with launchPurchase.
        disposables.add(rxBilling.observeUpdates()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::onPurchasesUpdated));
        disposables.add(rxBilling.connect()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(client -> view.onBillingConnected(), error -> {
                    view.onConnectionError(error);
                    // The step-specific callback runs first, then the same throwable goes to
                    // onInternetError.
                    view.onInternetError(error);
                }, view::onBillingDisconnected));
    }

    /**
     * Subscriptions (SUBS) go to onSkuDetailsLoaded, while queryInAppSkuDetails sends one-time
     * products (INAPP) to onInAppSkuDetailsLoaded.
     */
    public void loadSkuDetails(List<String> skus) {
        query(BillingClient.SkuType.SUBS, skus, view::onSkuDetailsLoaded);
    }

    public void queryInAppSkuDetails(List<String> skus) {
        query(BillingClient.SkuType.INAPP, skus, view::onInAppSkuDetailsLoaded);
    }

    private void query(String type, List<String> skus, Consumer<List<SkuDetails>> onLoaded) {
        // The SKUs are copied into a new ArrayList, so the params keep their own list whatever
        // type the caller passed.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(new ArrayList<>(skus)).setType(type).build();
        disposables.add(rxBilling.getSkuDetails(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onLoaded, error -> {
                    view.onSkuDetailsError(error);
                    view.onInternetError(error);
                }));
    }

    /** Does nothing without a SKU; the answer arrives in onPurchasesUpdated. */
    public void launchPurchase(SkuDetails skuDetails, Activity activity) {
        // A null SKU detail returns before any flow starts, so nothing reaches the view.
        if (skuDetails == null) {
            return;
        }
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        // Completion only means the flow was launched; the purchase result arrives through
        // observeUpdates in connect.
        disposables.add(rxBilling.launchFlow(activity, params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, view::onPurchaseError));
    }

    /**
     * Acknowledgement failures are reported through onPurchaseError, not onSkuDetailsError.
     */
    public void acknowledgePurchase(String purchaseToken) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        disposables.add(rxBilling.acknowledge(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, view::onPurchaseError));
    }

    /**
     * Ends the connection, the update stream and every pending query or flow at once.
     */
    public void dispose() {
        disposables.dispose();
    }
}
