package offer;

/** A one-SKU subscription offer screen's plan: its SKU and the analytics of its steps. */
public interface SubscriptionOffer {
    /**
     * The step methods take no arguments, so each offer names its own events.
     */
    String getSku();

    void onShown();

    void onPurchaseStarted();

    void onClosed();

    void onPurchased();
}
