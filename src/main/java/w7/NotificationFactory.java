/*
 * Produces BlueService's ongoing notification through a lazily created singleton. Each call to
 * createNotification registers the channel on Android O and later, builds one pending intent for
 * the Stop action and one for tapping the notification, and returns a notification with both
 * attached.
 */
package w7;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zenvatix.bluetooth.sync.notifications.R;
import com.zenvatix.bluetooth.sync.notifications.service.BlueService;

/**
 * Builds the link service's foreground notification: tapping it opens the app, its Stop action
 * sends STOP_BLUE_SERVICE to the service.
 */
public class NotificationFactory {
    /**
     * The channel registration and the builder both use this id, and they must match for the
     * notification to appear on O and later.
     */
    private static final String CHANNEL_ID = "watch_link";
    private static NotificationFactory instance;

    public static synchronized NotificationFactory getInstance() {
        if (instance == null) {
            instance = new NotificationFactory();
        }
        return instance;
    }

    public Notification createNotification(Context context) {
        // Notification channels exist from API 26. Creating a channel with an id that already
        // exists does not add a second one, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.service_channel_name), NotificationManager.IMPORTANCE_LOW));
        }
        // FLAG_IMMUTABLE exists from API 23; on older versions no flag is passed.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        Intent stop = new Intent(context, BlueService.class).setAction("STOP_BLUE_SERVICE");
        PendingIntent stopIntent = PendingIntent.getService(context, 0, stop, flags);
        // getLaunchIntentForPackage returns null when the package has no launcher activity, and in
        // that case the notification has no tap action.
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent openIntent = open == null ? null : PendingIntent.getActivity(context, 0, open, flags);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.bluetooth_on)
                .setContentTitle(context.getString(R.string.service_notification_title))
                .setContentText(context.getString(R.string.service_notification_text))
                .setContentIntent(openIntent)
                .setOngoing(true)
                .addAction(0, context.getString(R.string.service_stop), stopIntent)
                .build();
    }
}
