package com.zenvatix.bluetooth.sync.notifications.ad;

import billing.AdPolicy;

/**
 * Whether an action may be followed by a full-screen ad.
 */
public final class AdConfig {
    /** Reset by the tutorial when it closes; nothing reads it. */
    public static int counter;

    private AdConfig() {
    }

    /** Never for an ad-free user. */
    public static boolean isEnabled() {
        // Checked on each call, so a purchase takes effect on the next action.
        return !AdPolicy.isAdFree();
    }
}
