/*
 * Works out the event's calendar days from its start and end times, which are stored as epoch
 * seconds in the event configuration. The days are computed in the device's default time zone.
 */
package net.lanranor.util

import net.lanranor.R
import java.util.Calendar
import java.util.Date

object Event {

    /**
     * The days of the event, each at local midnight: from the day of its configured start date up
     * to its end date (both in seconds), an end at midnight closing the day before; empty when
     * either date is not set.
     */
    @JvmStatic
    fun days(): List<Date> {
        val days = ArrayList<Date>()
        // toLongOrNull also makes a value that is not a number return the empty list.
        val start = ResourceManager.getString(R.string.event_start_date)?.trim()?.toLongOrNull() ?: return days
        val end = ResourceManager.getString(R.string.event_end_date)?.trim()?.toLongOrNull() ?: return days

        val day = Calendar.getInstance()
        day.timeInMillis = start * 1000
        day.set(Calendar.HOUR_OF_DAY, 0)
        day.set(Calendar.MINUTE, 0)
        day.set(Calendar.SECOND, 0)
        day.set(Calendar.MILLISECOND, 0)
        // The do-while always adds the start day, so an end at or before the start still gives one
        // day.
        do {
            days.add(day.time)
            day.add(Calendar.DAY_OF_MONTH, 1)
        } while (day.timeInMillis < end * 1000)
        return days
    }
}
