@file:JvmName("ClickUtils")

package com.zenvatix.bluetooth.sync.notifications.utils

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Makes the view visible. */
fun android.view.View.show() {
    visibility = android.view.View.VISIBLE
}

/** Removes the view from the layout. */
fun android.view.View.hide() {
    visibility = android.view.View.GONE
}

/** Marks a plan card as the chosen one. */
fun android.view.View.select() {
    isSelected = true
}

/** Marks a plan card as not chosen. */
fun android.view.View.deselect() {
    isSelected = false
}

/** Opens BillingActivity's paywall [destination] with [args], in place of the graph's start screen. */
private fun openBillingScreen(navController: androidx.navigation.NavController, destination: Int, args: android.os.Bundle) {
    // Pops up to and including the start destination, so Back from the paywall does not return to
    // the start screen.
    val options = androidx.navigation.NavOptions.Builder()
        .setPopUpTo(navController.graph.startDestination, true)
        .build()
    navController.navigate(destination, args, options)
}

/** PurchaseMainFragment, with the open type as its `sku` argument. */
fun navigateToTutorial(navController: androidx.navigation.NavController, openType: String) =
    openBillingScreen(navController, com.zenvatix.bluetooth.sync.notifications.R.id.purchaseMainFragment,
        args.PurchaseMainFragmentArgs(openType).toBundle())

/** PurchaseMonthYearLongreadFragment, with the open type as its `placement` argument. */
fun navigateToLongread(navController: androidx.navigation.NavController, openType: String) =
    openBillingScreen(navController, com.zenvatix.bluetooth.sync.notifications.R.id.purchaseMonthYearLongreadFragment,
        navigation.PurchaseMonthYearLongreadFragmentArgs(openType).toBundle())

/** PurchaseMonthYearFragment, with the open type as its `sourceScreen` argument. */
fun navigateToTrial(navController: androidx.navigation.NavController, openType: String) =
    openBillingScreen(navController, com.zenvatix.bluetooth.sync.notifications.R.id.purchaseMonthYearFragment,
        navargs.PurchaseMonthYearFragmentArgs(openType).toBundle())

/** From the plans screen to its help page, BeforeTutorialRefundFragment. */
fun navigate(navController: androidx.navigation.NavController) =
    navController.navigate(com.zenvatix.bluetooth.sync.notifications.R.id.action_plans_to_refund)

private const val OFFER_PREFS = "offer_timer"
private const val OFFER_START = "offer_start"

/** When the 24-hour offer started (epoch ms): the first time it is asked for, which is stored. */
fun getStartTime(context: android.content.Context): Long {
    // Kept in its own preferences file, apart from Prefs.
    val prefs = context.getSharedPreferences(OFFER_PREFS, android.content.Context.MODE_PRIVATE)
    val start = prefs.getLong(OFFER_START, 0L)
    // 0 means no start time is stored. The first call stores the current time, and later calls
    // return that same time.
    if (start > 0L) return start
    val now = System.currentTimeMillis()
    prefs.edit().putLong(OFFER_START, now).apply()
    return now
}

/** [millis] as zero-padded `HH:mm:ss`. */
fun formatCountdown(millis: Long): String {
    // For example, 3,725,000 ms gives "01:02:05". Hours do not wrap, so 90,000,000 ms gives
    // "25:00:00".
    val seconds = millis / 1000
    return String.format(java.util.Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
}

/** Opens [url] in the browser. */
fun openLink(context: android.content.Context, url: String) {
    // If no app handles the URL, startActivity throws ActivityNotFoundException to the caller.
    context.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)))
}

/** Local midnight of the day that holds [millis]. */
private fun dayStartOf(millis: Long): Long = Calendar.getInstance().run {
    // Calendar.getInstance() uses the default time zone, so midnight is local midnight.
    timeInMillis = millis
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
    timeInMillis
}

/** Local midnight of today, in ms; alarm times are stored as ms after it. */
fun getDayStartMillis(): Long = dayStartOf(System.currentTimeMillis())

/** The clock text of the alarm screen, e.g. "07:30". */
fun formatTime(millis: Long): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(millis))

/** Lets the alarm screen show over the lock screen, turn the screen on and keep it on. */
@Suppress("DEPRECATION")
fun setupWindowFlags(activity: Activity) {
    // setShowWhenLocked and setTurnScreenOn exist from API 27. The window flags below are added on
    // every level, so older devices rely on them.
    if (Build.VERSION.SDK_INT >= 27) {
        activity.setShowWhenLocked(true)
        activity.setTurnScreenOn(true)
    }
    // FLAG_KEEP_SCREEN_ON has no activity method, so it is always set as a window flag.
    activity.window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}

@Suppress("DEPRECATION")
fun hideSystemUi(activity: Activity) {
    // IMMERSIVE_STICKY lets bars that are swiped in hide again on their own.
    activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
}

@Suppress("DEPRECATION")
fun restoreSystemUi(activity: Activity) {
    // SYSTEM_UI_FLAG_VISIBLE is 0, which clears every flag that hideSystemUi set.
    activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
}

private const val CLICK_INTERVAL = 600L

/** Runs [action] on a click, ignoring a further click within [CLICK_INTERVAL] ms of the last one it ran. */
fun View.click(action: () -> Unit) {
    // Starting at -CLICK_INTERVAL lets the first click run. Each call to click() has its own last
    // time.
    var last = -CLICK_INTERVAL
    setOnClickListener {
        val now = android.os.SystemClock.elapsedRealtime()
        // For example, after a run at 1,000 ms, a click at 1,500 is ignored and a click at 1,600
        // runs.
        if (now - last >= CLICK_INTERVAL) {
            last = now
            action()
        }
    }
}

/** Opens an email to the app's support address with [text] as its body. */
fun Activity.sendFeedbackEmail(text: String) {
    // The mailto: URI limits ACTION_SENDTO to email apps.
    val intent = android.content.Intent(android.content.Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:"))
        .putExtra(android.content.Intent.EXTRA_EMAIL, arrayOf(getString(com.zenvatix.bluetooth.sync.notifications.R.string.feedback_email)))
        .putExtra(android.content.Intent.EXTRA_SUBJECT, getString(com.zenvatix.bluetooth.sync.notifications.R.string.app_name))
        .putExtra(android.content.Intent.EXTRA_TEXT, text)
    // With no email app installed, the exception is swallowed and nothing opens.
    runCatching { startActivity(intent) }
}

/**
 * The alarm and the snooze use separate request codes, so scheduling one does not replace the
 * other's PendingIntent.
 */
private const val ALARM_REQUEST_CODE = 0
private const val SNOOZE_REQUEST_CODE = 1

/** Opens the ringing alarm screen over whatever is on screen, the lock screen included. */
fun startLockScreen(context: android.content.Context) {
    val intent = android.content.Intent(context,
        com.zenvatix.bluetooth.sync.notifications.ui.activity.AlarmFullscreenActivity::class.java)
    // NEW_TASK is required when the context is not an activity, such as a receiver's context.
    intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}

/** The alarm's days as Calendar day-of-week numbers. */
private fun dayList(alarm: com.zenvatix.bluetooth.sync.notifications.model.Alarm): List<Int> =
    alarm.days.split(",").mapNotNull { it.trim().toIntOrNull() }

/** The first time after [now] at which [alarm] rings on one of its days, or null when it has none. */
private fun nextRingTime(alarm: com.zenvatix.bluetooth.sync.notifications.model.Alarm, now: Long): Long? {
    // Entries that are not numbers are dropped, so "" gives an empty list and the result is null.
    val days = dayList(alarm)
    val day = Calendar.getInstance()
    day.timeInMillis = dayStartOf(now)
    // Eight days, today plus seven. A day whose time has already passed today is found again a
    // week later, for example next Monday when Monday 07:00 has gone.
    for (i in 0..7) {
        val at = day.timeInMillis + alarm.time
        // The ring must be strictly after now; one at the current millisecond moves to the next
        // matching day.
        if (at > now && day.get(Calendar.DAY_OF_WEEK) in days) return at
        day.add(Calendar.DAY_OF_MONTH, 1)
    }
    return null
}

/** Wakes NotificationReceiver with [intent] at [at], exactly, as an alarm clock. */
private fun setAlarm(context: android.content.Context, requestCode: Int, intent: android.content.Intent, at: Long) {
    // FLAG_UPDATE_CURRENT replaces the extras of a pending intent with the same request code.
    // FLAG_IMMUTABLE exists from API 23.
    val flags = android.app.PendingIntent.FLAG_UPDATE_CURRENT or
            (if (Build.VERSION.SDK_INT >= 23) android.app.PendingIntent.FLAG_IMMUTABLE else 0)
    val operation = android.app.PendingIntent.getBroadcast(context, requestCode, intent, flags)
    val manager = context.getSystemService(android.content.Context.ALARM_SERVICE) as android.app.AlarmManager
    // setAlarmClock fires exactly, even in Doze, and shows in the system's next-alarm display.
    // There is no show intent.
    manager.setAlarmClock(android.app.AlarmManager.AlarmClockInfo(at, null), operation)
}

/**
 * Schedules the soonest ring of the enabled alarms in the Alarm table, at [time] when one is given,
 * or cancels the pending one when no alarm is on.
 */
fun scheduleNextAlarm(context: android.content.Context, time: Long?) {
    val now = System.currentTimeMillis()
    // Disabled alarms and alarms with no valid day are skipped. The soonest ring across all rows
    // wins.
    val next = com.zenvatix.bluetooth.sync.notifications.App.getDatabase().alarmDao().getAll()
        .filter { it.isEnabled }
        .mapNotNull { alarm -> nextRingTime(alarm, now)?.let { alarm to it } }
        .minByOrNull { it.second }
    val receiver = com.zenvatix.bluetooth.sync.notifications.receiver.NotificationReceiver::class.java
    if (next == null) {
        // FLAG_NO_CREATE only looks up an existing intent. A null result means nothing is pending
        // under ALARM_REQUEST_CODE, so the function returns.
        val flags = android.app.PendingIntent.FLAG_NO_CREATE or
                (if (Build.VERSION.SDK_INT >= 23) android.app.PendingIntent.FLAG_IMMUTABLE else 0)
        val pending = android.app.PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE,
            android.content.Intent(context, receiver), flags) ?: return
        (context.getSystemService(android.content.Context.ALARM_SERVICE) as android.app.AlarmManager).cancel(pending)
        // The PendingIntent is also cancelled, so a later lookup finds nothing pending.
        pending.cancel()
        return
    }
    val (alarm, at) = next
    val intent = com.zenvatix.bluetooth.sync.notifications.receiver.NotificationReceiver.companion
        .createIntent(context, "Alarm", alarm.time, true, ArrayList(dayList(alarm)))
    // A given time replaces the computed ring time, but the soonest alarm's row still supplies the
    // extras.
    setAlarm(context, ALARM_REQUEST_CODE, intent, time ?: at)
}

/** Rings the alarm screen again at [time]: a one-off alarm on that day at that time of day. */
fun scheduleSnooze(context: android.content.Context, time: Long) {
    val day = Calendar.getInstance()
    day.timeInMillis = time
    // The time of day in ms: for example, 07:40 gives 27,600,000, with that date's single day of
    // week.
    val intent = com.zenvatix.bluetooth.sync.notifications.receiver.NotificationReceiver.companion
        .createIntent(context, "Snooze", time - dayStartOf(time), true, arrayListOf(day.get(Calendar.DAY_OF_WEEK)))
    // Uses its own request code, so a snooze leaves the next regular alarm scheduled.
    setAlarm(context, SNOOZE_REQUEST_CODE, intent, time)
}

/** Opens the screen of a recommended feature: 0 the notification settings, 5 the smart watch mode, 6 the alarms. */
fun openFeature(context: android.content.Context, feature: Int) {
    // Any other feature number opens nothing.
    val screen = when (feature) {
        0 -> com.zenvatix.bluetooth.sync.notifications.ui.activity.NotificationSettingsActivity::class.java
        5 -> com.zenvatix.bluetooth.sync.notifications.ui.activity.MainActivitySmartWatch::class.java
        6 -> com.zenvatix.bluetooth.sync.notifications.ui.activity.AlarmActivity::class.java
        else -> return
    }
    context.startActivity(android.content.Intent(context, screen))
}
