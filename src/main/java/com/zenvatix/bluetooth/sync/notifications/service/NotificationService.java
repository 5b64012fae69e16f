/*
 * Listens for posted notifications and turns each into a payload string via
 * NotificationUtils.buildMessage, carrying app name, texts, a Base64 app icon, theme and vibration
 * setting. Each new payload is broadcast inside the app for BlueService to forward to the watch.
 * sentNotifications, keyed by notification key, filters repeats, and onNotificationRemoved clears
 * entries so the same content can go out again once its notification is gone.
 */
package com.zenvatix.bluetooth.sync.notifications.service;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Base64;
import android.util.Log;

import com.zenvatix.bluetooth.sync.notifications.App;
import com.zenvatix.bluetooth.sync.notifications.utils.NotificationUtils;
import com.zenvatix.bluetooth.sync.notifications.utils.ContextUtils;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import entity.AppNotification;
import entity.SmsNotification;

public class NotificationService extends NotificationListenerService
{

    /**
     * The payload last sent for each notification still shown, by its key; a removed
     * notification's payload is dropped.
     */
    private Map<String, String> sentNotifications;

    public NotificationService()
    {
        sentNotifications = new HashMap<String, String>();
    }

    /**
     * Draws at the drawable's intrinsic size; a size of zero or less makes createBitmap throw, so
     * null is returned and the caller's compress then fails, leaving the icon empty.
     */
    private Bitmap drawableToBitmap(Drawable drawable)
    {
        try
        {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
        catch (Throwable throwable)
        {
            return null;
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn)
    {
        Bundle extras = sbn.getNotification().extras;
        String notificationPackage = sbn.getPackageName();
        if(NotificationUtils.isIgnored(notificationPackage))
        {
            return;
        }
        // Kept as "App" when the app name lookup throws.
        String appname = "App";
        try
        {
            appname = ContextUtils.getAppName(this, notificationPackage);
        }
        catch (Exception ex)
        {

        }
        // Missing title, text, subtext or summary become a single space, so buildMessage never
        // gets null for them.
        String notificationTitle = extras.getCharSequence(Notification.EXTRA_TITLE) == null ? " " : extras.getCharSequence(Notification.EXTRA_TITLE).toString();
        String notificationText = extras.getCharSequence(Notification.EXTRA_TEXT) == null ? " " : extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        String notificationSubText = extras.getCharSequence(Notification.EXTRA_SUB_TEXT) == null ? " " : extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString();
        String notificationSummaryText = extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT) == null ? " " : extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString();
        List<SmsNotification> settings = App.getDatabase().smsNotificationDao().findByPackage(notificationPackage);
        // The first per-package SMS notification row sets vibration; without one the app default
        // applies.
        int appVibrate = settings.size() > 0 ? settings.get(0).getVibration() : App.getPrefs().getDefaultVibration();
        PackageManager pm = getPackageManager();
        String icon = "";
        try
        {
            Drawable icDrawable = pm.getApplicationIcon(notificationPackage);
            Bitmap largeIcon = drawableToBitmap(icDrawable);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality of 70 has no effect on the output.
            largeIcon.compress(Bitmap.CompressFormat.PNG, 70, stream);
            byte[] byteArray = stream.toByteArray();
            try
            {
                // Icons of 4 * 75 * 1024 = 307200 bytes of PNG or more are sent as an empty
                // string.
                if (byteArray.length < 4 * 75 * 1024)
                {
                    icon = Base64.encodeToString(byteArray, Base64.DEFAULT);
                }
            }
            catch (Throwable throwable)
            {

            }
            Log.d("d", "d");
        }
        catch (Throwable throwable)
        {

        }
        try
        {
            List<AppNotification> notificationSettings = App.getDatabase().getNotificationDao().findByPackage(notificationPackage);
            // Theme comes from the first per-package notification row, else the globally selected
            // theme.
            int themeId = notificationSettings.size() > 0 ? notificationSettings.get(0).getThemeId() : App.getPrefs().getSelectedTheme();
            String message = NotificationUtils.buildMessage(appname, notificationTitle, notificationText, notificationSubText, notificationSummaryText, notificationPackage, themeId, icon, appVibrate);
            // Drops exact repeat payloads and any notification whose app, title and trimmed text
            // match a notification already sent.
            if (sentNotifications.containsValue(message) || sentNotifications.containsValue(notificationText.trim()))
            {
                return;
            }
            for (String s : sentNotifications.values())
            {
                NotificationUtils.Message sent = NotificationUtils.parse(s);
                if(sent != null && sent.getPackageName().equals(notificationPackage) && sent.getTitle().equals(notificationTitle) && sent.getText().trim().equals(notificationText.trim()))
                {
                    return;
                }
            }
            // Stored under the notification key, so an update to the same notification with a new
            // payload replaces the old entry.
            sentNotifications.put(sbn.getKey(), message);
            Log.d("NotificationService", "New notification from " + notificationPackage);
            // setPackage limits delivery to this app, where BlueService's not-exported receiver
            // takes it.
            Intent messageIntent = new Intent("com.color.smart.watch.ACTION_NEW_NOTIFICATION");
            messageIntent.setPackage(getPackageName());
            messageIntent.putExtra("EXTRA_PACKAGE_NAME", sbn.getPackageName());
            messageIntent.putExtra("EXTRA_TEXT", message);
            sendBroadcast(messageIntent);
        }
        catch (Throwable throwable)
        {

        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn)
    {
        // Once removed, identical content from the same app passes the repeat checks again.
        sentNotifications.remove(sbn.getKey());
    }
}
