package feedback;

import android.app.Activity;
import android.content.Intent;

import com.zenvatix.bluetooth.sync.notifications.App;
import com.zenvatix.bluetooth.sync.notifications.ui.activity.RateActivity;

import billing.AdPolicy;

/**
 * Acts on the moments the app reports: 0 a free user tried a premium-only action, 1 the watch
 * connected, 2 a connect started, 3 a connect failed.
 */
public final class EventTracker {
    private static EventTracker instance;
    private boolean rateShown;

    private EventTracker() {
    }

    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    /**
     * The premium gate opens the purchase screen. The first connect of a run asks a user who has
     * not rated yet to rate the app. The callers log the other moments themselves.
     */
    public void track(Activity activity, int code) {
        // Codes 2 and 3 match neither branch and do nothing here.
        if (code == 0) {
            AdPolicy.openPurchaseScreen(activity);
        } else if (code == 1 && !rateShown && !App.getPrefs().isRated()) {
            // The flag is set before the screen starts. It lives only in memory, so each new
            // process may ask once more until isRated turns true.
            rateShown = true;
            activity.startActivity(new Intent(activity, RateActivity.class));
        }
    }
}
