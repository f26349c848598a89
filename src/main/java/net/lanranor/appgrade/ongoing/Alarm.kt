/*
 * Turns a session's reminder on or off. toggle first writes the choice to the database and to the
 * OnGoing object. It then builds a pending broadcast to AlarmReceiver, keyed by the session id,
 * and either sets it for ten minutes before the start or cancels it. alarmIntent packs the
 * notification text and ids into one string list extra.
 */
package net.lanranor.appgrade.ongoing

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.database.AppgradeDatabase
import net.lanranor.model.OnGoing
import net.lanranor.notification.AlarmReceiver
import net.lanranor.util.ResourceManager

/**
 * The local reminder of a favourite session: stored in the session's alarm column and scheduled
 * with AlarmManager to reach AlarmReceiver a few minutes before the session starts.
 */
object Alarm {

    /**
     * 10 minutes in milliseconds (600,000).
     */
    private const val ADVANCE_MILLIS = 10 * 60 * 1000L

    @JvmStatic
    fun toggle(onGoing: OnGoing, on: Boolean) {
        // The stored flag is updated even when no alarm can be set, so a session that already
        // started still shows as on.
        AppgradeDatabase.getInstance().updateAlarmByEntityId(OnGoing.ENTITY, onGoing.id, on)
        onGoing.isAlarm = on

        val context = AppgradeApplication.getContext()
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // One pending intent per session, so turning the alarm off cancels the one set before.
        val pendingIntent = PendingIntent.getBroadcast(context, onGoing.id.toInt(), alarmIntent(context, onGoing),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // Example: a start at 10:30 gives 10:20. If the toggle runs at 10:25, the time has passed
        // and the alarm is cancelled even though on is true.
        val alarmTime = onGoing.startDate - ADVANCE_MILLIS
        if (on && alarmTime > System.currentTimeMillis()) {
            // RTC_WAKEUP uses wall-clock time and wakes the device, matching startDate as epoch
            // milliseconds.
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent)
        } else {
            alarmManager.cancel(pendingIntent)
        }
    }

    /**
     * AlarmReceiver reads title, message, alarm id (the notification id), entity name, type and
     * event slug, in this order.
     */
    private fun alarmIntent(context: Context, onGoing: OnGoing): Intent {
        // Formats the start time with the app's time format string and the device locale, for the
        // message text.
        val startTime = SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault())
                .format(Date(onGoing.startDate))
        // Null name, type or slug become empty strings, so the list always holds six entries in
        // the order the receiver reads.
        val message = arrayListOf(
                onGoing.name ?: "",
                String.format(ResourceManager.getString(R.string.alarm_ongoing_message), startTime),
                onGoing.id.toString(),
                OnGoing.ENTITY,
                onGoing.type ?: "",
                onGoing.eventSlug ?: "")
        val intent = Intent(context, AlarmReceiver::class.java)
        intent.putStringArrayListExtra(AlarmReceiver.EXTRA_KEY_ALARM_MESSAGE, message)
        return intent
    }
}
