// Stand-in for com.applovin.mediation.ads.MaxAdView, the AppLovin MAX banner (SDK not served
// here): a load fills the view with a placeholder, a solid box marked "Ad", unless a test sets
// StandInAd.failLoads. Callbacks arrive on the main thread, later, as the SDK's do.
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAd ad;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.ad = () -> adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandInAd.post(() -> {
            // With no listener the stub leaves the view empty; the SDK's banner still shows its
            // ad.
            if (listener == null) {
                return;
            }
            if (StandInAd.failLoads) {
                listener.onAdLoadFailed(adUnitId, StandInAd.noFill());
                return;
            }
            removeAllViews();
            TextView box = new TextView(getContext());
            box.setText("Ad");
            box.setGravity(Gravity.CENTER);
            box.setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));
            box.setTextColor(Color.rgb(0x42, 0x42, 0x42));
            addView(box, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onAdLoaded(ad);
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
