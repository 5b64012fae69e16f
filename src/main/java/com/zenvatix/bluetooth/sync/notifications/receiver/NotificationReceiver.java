/*
 * Opens the lock screen when its broadcast arrives, if the extras allow, and then schedules the
 * next alarm through ClickUtils. Companion.createIntent packs the extras that onReceive reads
 * back; the description is packed but never read. A broadcast without a weekday list always opens
 * the lock screen and reschedules ten minutes later, while one with a list leaves the next time to
 * ClickUtils.
 */
package com.zenvatix.bluetooth.sync.notifications.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Calendar;

import com.zenvatix.bluetooth.sync.notifications.utils.ClickUtils;

public final class NotificationReceiver extends BroadcastReceiver {

    public static final class Companion {
        private Companion() {
        }

        public final Intent createIntent(Context context, String description, long time, boolean alarmEnabled, ArrayList<Integer> daysEnabled) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(description, "description");
            Intrinsics.checkNotNullParameter(daysEnabled, "daysEnabled");
            Intent intent = new Intent(context, NotificationReceiver.class);
            intent.putExtra("lockScreenDescription", description);
            intent.putExtra("lockScreenTime", time);
            intent.putExtra("LOCK_SCREEN_ALARM_ENABLED", alarmEnabled);
            intent.putExtra("LOCK_SCREEN_ALARM_DAY_ENABLED", daysEnabled);
            return intent;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final Companion companion = new Companion(null);

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        long lockScreenTime = intent.getLongExtra("lockScreenTime", 0L);
        boolean alarmEnabled = intent.getBooleanExtra("LOCK_SCREEN_ALARM_ENABLED", false);
        ArrayList<Integer> daysEnabled = intent.getIntegerArrayListExtra("LOCK_SCREEN_ALARM_DAY_ENABLED");
        if (daysEnabled == null) {
            ClickUtils.startLockScreen(context);
        } else if (isTodayEnabled(daysEnabled) && alarmEnabled) {
            // Only show while no more than a minute has passed since the alarm time
            if (60000L + ClickUtils.getDayStartMillis() + lockScreenTime >= System.currentTimeMillis()) {
                // Example, taking ClickUtils.getDayStartMillis() as midnight: with lockScreenTime
                // 28,800,000 ms (8:00), a broadcast at 8:00:45 opens the lock screen and one at
                // 8:01:30 does not; one before 8:00 also passes, as only the late side is bounded.
                ClickUtils.startLockScreen(context);
            }
        }
        // Below API 21 the receiver stops here, so no further alarm is scheduled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (daysEnabled != null) {
            ClickUtils.scheduleNextAlarm(context, null);
        } else {
            ClickUtils.scheduleNextAlarm(context, System.currentTimeMillis() + 600000L);
        }
    }

    /**
     * Matches Calendar.DAY_OF_WEEK, where Sunday is 1 and Saturday 7, against the list, so stored
     * days must use those values; a null list counts as no day.
     */
    private final boolean isTodayEnabled(ArrayList<Integer> daysEnabled) {
        // It is read in the default time zone.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if (daysEnabled != null) {
            return daysEnabled.contains(today);
        }
        return false;
    }
}
