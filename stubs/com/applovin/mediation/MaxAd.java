// Stand-in for com.applovin.mediation.MaxAd (AppLovin MAX SDK, not served here).
package com.applovin.mediation;

/**
 * Only the ad unit id here; the SDK's MaxAd carries more.
 */
public interface MaxAd {
    String getAdUnitId();
}
