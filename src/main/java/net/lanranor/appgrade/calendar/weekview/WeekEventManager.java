/*
 * Reads calendar blocks from AppgradeDatabase cursors and turns them into WeekViewEvents, each
 * tagged with a type and a colour. getEvents always adds the user's own sessions and meetings. In
 * booking mode it then appends each participant's busy blocks and computes free slots against
 * everything gathered so far, so a slot never overlaps the user's own entries or anyone's busy
 * time. Stored times are in seconds, while slot arithmetic uses milliseconds on the device's local
 * calendar.
 */
package net.lanranor.appgrade.calendar.weekview;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

/**
 * Builds the blocks of the calendar: the user's own agenda (favourite or RSVP'd sessions, meetings
 * and appointments) and, while a meeting or an appointment is being booked, the participants'
 * busy times and the free slots left around them.
 */
public class WeekEventManager {

    /**
     * These are type tags for WeekViewEvents; the user's own meetings and appointments carry the
     * type column from the database instead.
     */
    public static final String TYPE_ONGOING = "ongoing";
    public static final String TYPE_BUSY = "busy";
    public static final String TYPE_EMPTY = "empty";

    private static final long MINUTE_MILLIS = 60 * 1000L;
    private static final long DAY_MILLIS = 24 * 60 * MINUTE_MILLIS;

    public WeekEventManager() {
    }

    /**
     * With no mail type, the user's own agenda; with "meeting" or "appointment", also the busy
     * times of the given persons and the future free slots of the event days.
     */
    public List<WeekViewEvent> getEvents(String mailType, long[] personsId) {
        List<WeekViewEvent> events = new ArrayList<>();
        addMyOnGoings(events);
        addMyMails(events);
        if (TextUtils.isEmpty(mailType)) {
            return events;
        }
        if (personsId != null) {
            for (long personId : personsId) {
                addParticipantSchedule(events, personId);
            }
        }
        // This must come last, because getFreeSlots checks each slot against the list as built so
        // far.
        events.addAll(getFreeSlots(events));
        return events;
    }

    private void addMyOnGoings(List<WeekViewEvent> events) {
        Cursor cursor = AppgradeDatabase.getInstance().retrieveAllCalendarOnGoings();
        int color = ResourceManager.getColor(R.color.calendar_ongoing_color);
        while (cursor.moveToNext()) {
            events.add(new WeekViewEvent(cursor.getLong(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("name")),
                    toCalendar(cursor.getLong(cursor.getColumnIndex("startdate"))),
                    toCalendar(cursor.getLong(cursor.getColumnIndex("enddate"))),
                    TYPE_ONGOING, color));
        }
        cursor.close();
    }

    private void addMyMails(List<WeekViewEvent> events) {
        Cursor cursor = AppgradeDatabase.getInstance().retrieveMeetingsAndAppointments();
        while (cursor.moveToNext()) {
            String type = cursor.getString(cursor.getColumnIndex("type"));
            // Only the type appointment gets the appointment colour; every other type, meeting
            // included, is drawn as a meeting.
            int color = ResourceManager.getColor("appointment".equals(type)
                    ? R.color.calendar_appointment_color : R.color.calendar_meeting_color);
            events.add(new WeekViewEvent(cursor.getLong(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("name")),
                    toCalendar(cursor.getLong(cursor.getColumnIndex("startdate"))),
                    toCalendar(cursor.getLong(cursor.getColumnIndex("enddate"))),
                    type, color));
        }
        cursor.close();
    }

    /**
     * The schedules fetched into participant_agenda, shown as busy blocks that open nothing.
     */
    private void addParticipantSchedule(List<WeekViewEvent> events, long personId) {
        Cursor cursor = AppgradeDatabase.getInstance().retrieveParticipantSchedule(personId,
                AppgradeApplication.getEventSlugWithUnifiedLogin());
        // Every busy block gets the same label and colour, whatever the stored entry is.
        String name = ResourceManager.getString(R.string.calendar_busy);
        int color = ResourceManager.getColor(R.color.calendar_busy_color);
        while (cursor.moveToNext()) {
            events.add(new WeekViewEvent(cursor.getLong(cursor.getColumnIndex("_id")), name,
                    toCalendar(cursor.getLong(cursor.getColumnIndex("startdate"))),
                    toCalendar(cursor.getLong(cursor.getColumnIndex("enddate"))),
                    TYPE_BUSY, color));
        }
        cursor.close();
    }

    /**
     * Slots of calendar_min_slot_size minutes between the event's start and end, inside the daily
     * hours those two times give, that start in the future and overlap no busy block.
     */
    private List<WeekViewEvent> getFreeSlots(List<WeekViewEvent> busy) {
        List<WeekViewEvent> slots = new ArrayList<>();
        // The event bounds come from string resources in seconds; a non-numeric value makes
        // parseLong throw NumberFormatException.
        long eventStart = Long.parseLong(ResourceManager.getString(R.string.event_start_date)) * 1000;
        long eventEnd = Long.parseLong(ResourceManager.getString(R.string.event_end_date)) * 1000;
        long slotMillis = Integer.parseInt(ResourceManager.getString(R.string.calendar_min_slot_size)) * MINUTE_MILLIS;
        // A zero or negative slot size would never advance the loop below, so no slots are offered
        // at all.
        if (slotMillis <= 0) {
            return slots;
        }
        // dayOpen and dayClose are times of day: the clock times of the event's first start and
        // last end, applied to every day. If the end time is not after the start time, for example
        // 09:00 and 09:00, each day is open all day.
        long dayOpen = eventStart - startOfDay(eventStart);
        long dayClose = eventEnd - startOfDay(eventEnd);
        if (dayClose <= dayOpen) {
            dayOpen = 0;
            dayClose = DAY_MILLIS;
        }
        long now = System.currentTimeMillis();
        String name = ResourceManager.getString(R.string.calendar_free_slot);
        int color = ResourceManager.getColor(R.color.calendar_empty_color);

        // Example: start at 09:00 on day one, end at 18:00 on day three, with 30-minute slots.
        // Each day then offers starts from 09:00 to 17:30, 18 slots, minus past or taken ones. The
        // first and last days are also cut to eventStart and eventEnd.
        for (long day = startOfDay(eventStart); day <= eventEnd; day = nextDay(day)) {
            long close = Math.min(day + dayClose, eventEnd);
            for (long start = Math.max(day + dayOpen, eventStart); start + slotMillis <= close; start += slotMillis) {
                long end = start + slotMillis;
                // Slots that have already started, or start exactly now, are skipped.
                if (start > now && isFree(busy, start, end)) {
                    // Every free slot has id 0, so slots cannot be told apart by id.
                    slots.add(new WeekViewEvent(0, name, toCalendarMillis(start), toCalendarMillis(end), TYPE_EMPTY, color));
                }
            }
        }
        return slots;
    }

    private boolean isFree(List<WeekViewEvent> busy, long start, long end) {
        for (WeekViewEvent event : busy) {
            // The overlap test is half-open, so a block ending at 10:30 does not collide with a
            // slot that starts at 10:30.
            if (event.getStartTime().getTimeInMillis() < end && event.getEndTime().getTimeInMillis() > start) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gives local midnight in the device's default time zone by clearing the time fields.
     */
    private long startOfDay(long millis) {
        Calendar calendar = toCalendarMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Adding a calendar day rather than DAY_MILLIS keeps the loop on local midnights across a
     * daylight-saving change, when a day lasts 23 or 25 hours.
     */
    private long nextDay(long dayStart) {
        Calendar calendar = toCalendarMillis(dayStart);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    /** Stored times are in seconds. */
    private Calendar toCalendar(long seconds) {
        return toCalendarMillis(seconds * 1000);
    }

    private Calendar toCalendarMillis(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }
}
