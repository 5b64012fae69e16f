package com.zenvatix.bluetooth.sync.notifications.utils;

import android.text.TextUtils;

import com.zenvatix.bluetooth.sync.notifications.App;

/**
 * The messages exchanged with the watch. A message is framed by MARKER at both ends and holds nine
 * fields separated by SEPARATOR: app name, title, text, sub text, summary, package, theme id, icon
 * (base64 PNG, may be empty) and vibration level.
 */
public final class NotificationUtils {
    public static final String MARKER = "123vsd2f123";
    private static final String SEPARATOR = "\u001F";
    /**
     * parse rejects any message with a different field count, so no field value may contain
     * SEPARATOR.
     */
    private static final int FIELDS = 9;

    private NotificationUtils() {
    }

    public static String buildMessage(String appName, String title, String text, String subText, String summary,
                                      String pkg, int theme, String iconBase64, int vibration) {
        // Theme and vibration travel as decimal text and are read back with Integer.parseInt.
        // Example: vibration 2 is sent as "2". A field holding SEPARATOR would make the message
        // unreadable.
        return MARKER + TextUtils.join(SEPARATOR, new Object[]{appName, title, text, subText, summary, pkg,
                theme, iconBase64, vibration}) + MARKER;
    }

    /** The parts of a framed message, or null when it is not one. */
    public static Message parse(String raw) {
        // The length check also stops a bare MARKER, which both starts and ends with MARKER, from
        // reaching substring with an end before its start.
        if (raw == null || raw.length() < 2 * MARKER.length() || !raw.startsWith(MARKER) || !raw.endsWith(MARKER)) {
            return null;
        }
        // Limit -1 keeps trailing empty fields. Without it, empty last fields would be dropped and
        // the count check would fail. Example: eight separators always give nine parts.
        String[] f = raw.substring(MARKER.length(), raw.length() - MARKER.length()).split(SEPARATOR, -1);
        if (f.length != FIELDS) {
            return null;
        }
        try {
            return new Message(f[0], f[1], f[2], f[3], f[4], f[5], Integer.parseInt(f[6]), f[7], Integer.parseInt(f[8]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Outgoing writes: framed messages and the alarm commands. */
    public static boolean isValid(String message) {
        // Null and any other text are rejected, since equals on a literal accepts null.
        return "ALARM_START".equals(message) || "ALARM_STOP".equals(message) || parse(message) != null;
    }

    /** True for this app's own notifications and for the apps the user switched off. */
    public static boolean isIgnored(String pkg) {
        // Runs a database lookup on every call, on the caller's thread. A null package counts as
        // ignored, so callers need no null check.
        return pkg == null || pkg.equals(App.getInstance().getPackageName())
                || !App.getDatabase().notifyAppDao().findByPackage(pkg).isEmpty();
    }

    /**
     * Holds the fields exactly as received; nothing is checked or trimmed here.
     */
    public static final class Message {
        private final String appName;
        private final String title;
        private final String text;
        private final String subText;
        private final String summary;
        private final String packageName;
        private final int theme;
        private final String icon;
        private final int vibration;

        public Message(String appName, String title, String text, String subText, String summary,
                       String packageName, int theme, String icon, int vibration) {
            this.appName = appName;
            this.title = title;
            this.text = text;
            this.subText = subText;
            this.summary = summary;
            this.packageName = packageName;
            this.theme = theme;
            this.icon = icon;
            this.vibration = vibration;
        }

        public String getAppName() {
            return appName;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getSubText() {
            return subText;
        }

        public String getSummary() {
            return summary;
        }

        public String getPackageName() {
            return packageName;
        }

        public int getTheme() {
            return theme;
        }

        /** The app icon as base64 PNG; empty when none was sent. */
        public String getIcon() {
            return icon;
        }

        public int getVibration() {
            return vibration;
        }
    }
}
