package analytics;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvatix.bluetooth.sync.notifications.App;

/** Sends the app's named events to Firebase Analytics. */
public final class AnalyticsLogger {
    private AnalyticsLogger() {
    }

    public static void logEvent(String event) {
        // No parameters are sent. App.onCreate must have run, since it sets the instance.
        FirebaseAnalytics.getInstance(App.getInstance()).logEvent(event, null);
    }
}
