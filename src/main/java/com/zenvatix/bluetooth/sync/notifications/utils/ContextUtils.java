package com.zenvatix.bluetooth.sync.notifications.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.text.HtmlCompat;

/** Small helpers over Context, packages and intents. */
public final class ContextUtils {
    private ContextUtils() {
    }

    /**
     * Only existence is checked: flags 0 asks for no extra package details, and an unknown name
     * gives false instead of an exception.
     */
    public static boolean isAppInstalled(String pkg, PackageManager pm) {
        try {
            pm.getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Intent getNotificationListenerSettingsIntent() {
        return new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
    }

    /** Keeps the last message received from the watch; a null (unreadable) message is not kept. */
    public static void storeMessage(Context context, NotificationUtils.Message message) {
        if (message == null) {
            return;
        }
        // Each key is overwritten, so only the latest message survives, and apply() writes in the
        // background. Sub text, summary, package, icon and vibration are not kept.
        context.getSharedPreferences("messages", Context.MODE_PRIVATE).edit()
                .putString("app", message.getAppName())
                .putString("title", message.getTitle())
                .putString("text", message.getText())
                .putInt("theme", message.getTheme())
                .apply();
    }

    /** The label of an installed app; throws NameNotFoundException for an unknown package. */
    public static String getAppName(Context context, String pkg) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        return pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString();
    }

    /** Text with HTML markup (links, bold) as styled text. */
    public static CharSequence formatText(String text) {
        return HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Uri.parse does not check the text, so starting this intent throws when no app handles the
     * result.
     */
    public static Intent createBrowserIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
