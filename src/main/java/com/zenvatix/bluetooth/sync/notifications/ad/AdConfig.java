package com.zenvatix.bluetooth.sync.notifications.ad;

import billing.AdPolicy;

/**
 * Whether an action may be followed by a full-screen ad.
 */
public final class AdConfig {
    /** Actions asked about since the tutorial last closed; the tutorial resets it. */
    public static int counter;

    private AdConfig() {
    }

    /** Never for an ad-free user. */
    public static boolean isEnabled() {
        if (AdPolicy.isAdFree()) {
            return false;
        }
        counter++;
        return true;
    }
}
