/*
 * Drives the calendar flows end to end. The first test searches for a session, favourites it and
 * checks its reminder alarm, then finds it as a block in the week view. The second compares
 * schedules with a picked participant: a busy block does nothing and an empty block opens a new
 * message. swipeToNextDay feeds synthetic touches that move the week view one day on. tapBlock
 * reads the view's laid-out event rectangles by reflection, hour by hour, and taps the centre of
 * the first block of a given type.
 */
package net.lanranor.calendar;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import net.lanranor.AppTest;
import net.lanranor.R;
import net.lanranor.appgrade.calendar.CalendarFragment;
import net.lanranor.appgrade.calendar.weekview.WeekView;
import net.lanranor.appgrade.calendar.weekview.WeekViewEvent;
import net.lanranor.appgrade.mail.NewMailFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.ongoing.OnGoingDetailFragment;
import net.lanranor.notification.AlarmReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sessions and the calendar of the stand-in's ana (person 101) over the event's two days (today and
 * tomorrow): her favourite session of tomorrow with its reminder, and a meeting with bruno (person
 * 102), who has a meeting of his own tomorrow morning.
 */
public class CalendarTest extends AppTest {

    /** Found by search, favourited with its reminder, then shown in the agenda, where a tap opens it. */
    @Test
    public void favouriteSessionInTheAgenda() throws Exception {
        MainActivity activity = startLoggedIn();
        open(activity, "ongoing", "session");
        // The query is typed without submitting, and the list filters as it changes.
        find(activity.getWindow().getDecorView(), SearchView.class, View::isShown).setQuery("workshop", false);
        settle(1500);
        assertTrue(text(activity).contains("Design workshop"));
        // Sessions that do not match the query are filtered out.
        assertFalse(text(activity).contains("Opening keynote"));

        StickyListHeadersListView list = find(activity.getWindow().getDecorView(), StickyListHeadersListView.class, View::isShown);
        // The first data row sits right after the header views, so its position equals the header
        // count.
        int row = list.getHeaderViewsCount();
        // The click goes through the wrapped ListView; getChildAt(row) finds the row only while
        // the list is scrolled to its top.
        list.getWrappedList().performItemClick(list.getWrappedList().getChildAt(row), row, list.getItemIdAtPosition(row));
        settle(1500);
        assertTrue(shown(activity) instanceof OnGoingDetailFragment);
        // The favourite action is triggered as a tap on the options menu item.
        shadowOf(activity).clickMenuItem(R.id.menu_favorite);
        settle(2000);

        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        // alarm.operation is the scheduled PendingIntent; its saved intent is what will reach
        // AlarmReceiver.
        Intent reminder = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), reminder.getComponent().getClassName());
        assertEquals("Design workshop", reminder.getStringArrayListExtra(AlarmReceiver.EXTRA_KEY_ALARM_MESSAGE).get(0));

        Fragment calendar = open(activity, "calendar", "");
        // The favourite session is tomorrow, so the view is moved one day on before the block is
        // looked for.
        swipeToNextDay(calendar);
        WeekViewEvent session = tapBlock(calendar, "ongoing");
        assertEquals("Design workshop", session.getName());
        assertTrue(shown(activity) instanceof OnGoingDetailFragment);
        assertTrue(text(activity).contains("Design workshop"));
    }

    /** Comparing schedules with bruno shows his busy time and free slots; a free slot opens a new meeting. */
    @Test
    public void meetingInAFreeSlot() throws Exception {
        MainActivity activity = startLoggedIn();
        CalendarFragment calendar = (CalendarFragment) open(activity, "calendar", "");

        // what the participant picker (EntityListActivity) answers
        Intent picked = new Intent();
        picked.putExtra("PARTICIPANTS_ID", new long[]{102, 101});
        picked.putExtra("PARTICIPANTS_NAME", "Bruno Costa");
        // The picker's answer is handed straight to the fragment, skipping the picker activity.
        calendar.onActivityResult(102, Activity.RESULT_OK, picked);
        settle(3000);
        assertTrue(text(activity).contains("Bruno Costa"));

        swipeToNextDay(calendar);
        tapBlock(calendar, "busy");
        // A busy block opens nothing, so the calendar stays shown.
        assertTrue(shown(activity) instanceof CalendarFragment);
        WeekViewEvent slot = tapBlock(calendar, "empty");
        // The first empty slot found must lie in the future.
        assertTrue(slot.getStartTime().getTimeInMillis() > System.currentTimeMillis());
        assertTrue(shown(activity) instanceof NewMailFragment);
        assertTrue(text(activity).contains("Bruno Costa"));
    }

    private static void swipeToNextDay(Fragment calendar) {
        View weekView = calendar.getView().findViewById(R.id.weekView);
        // The swipe runs along the vertical middle of the view.
        float y = weekView.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        weekView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, weekView.getWidth() - 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 25 px, 10 ms apart, drag leftward from width-10 to width-260, 250 px in
            // 100 ms. A leftward drag shows the next day.
            weekView.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, weekView.getWidth() - 10 - i * 25, y, 0));
        }
        // The finger lifts at the last move's point 20 ms later, and the scroll animation runs in
        // the settle below.
        weekView.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, weekView.getWidth() - 260, y, 0));
        settle(500);
    }

    /**
     * Taps the first block of the type that the week view shows, scrolling down the day from its
     * first hour as a user does (the view opens at the current hour), and returns its event.
     */
    private static WeekViewEvent tapBlock(Fragment calendar, String type) throws Exception {
        WeekView weekView = calendar.getView().findViewById(R.id.weekView);
        // mEventRects is the view's private list of event blocks, filled only when the view draws.
        Field rectsField = WeekView.class.getDeclaredField("mEventRects");
        rectsField.setAccessible(true);
        for (int hour = 0; hour < 24; hour++) {
            // goToHour scrolls the view so that this hour is at the top.
            weekView.goToHour(hour);
            // the blocks are laid out as the view draws them
            weekView.draw(new Canvas(Bitmap.createBitmap(weekView.getWidth(), weekView.getHeight(), Bitmap.Config.ARGB_8888)));
            for (Object eventRect : (List<?>) rectsField.get(weekView)) {
                WeekViewEvent event = (WeekViewEvent) field(eventRect, "event");
                RectF rect = (RectF) field(eventRect, "rect");
                // The first block of the type in list order, at the first hour where it is laid
                // out, is the one tapped.
                if (event.getType().equals(type)) {
                    long time = SystemClock.uptimeMillis();
                    weekView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
                    // A down and an up at the block's centre, 50 ms apart, make a tap.
                    weekView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
                    settle(1500);
                    return event;
                }
            }
        }
        // Reached only after every hour from 0 to 23 has been drawn without a matching block.
        throw new AssertionError("no " + type + " block shown");
    }

    private static Object field(Object object, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
