/*
 * A scrollable calendar grid with a fixed time column on the left, a header row of day labels, and
 * mNumberOfVisibleDays day columns of 24 hour rows. The position is held in three fields:
 * mFirstVisibleDay in whole days, mDragX in pixels while a sideways drag is under way, and
 * mScrollY in pixels down the hours. The settings and position methods change these fields and
 * call invalidate, and onDraw reads them. Each draw first loads events for the months on screen,
 * then paints every visible day and records the drawn event rectangles in mEventRects, which tap
 * handling searches later. The gesture listener moves mDragX or mScrollY during a drag, and
 * onTouchEvent turns the leftover drag into whole days on release.
 */
package net.lanranor.appgrade.calendar.weekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Day columns with an hour grid, limited to the days between the start day and the last day.
 * Swiping sideways moves by whole days, swiping up and down scrolls the hours. Events come from
 * the MonthChangeListener for each month shown; a tap on an event or on free time is reported to
 * the click listeners.
 */
public class WeekView extends View {

    /**
     * Called by loadEvents once for each distinct month on screen, with a 1-based month (January
     * is 1); a null result counts as no events.
     */
    public interface MonthChangeListener {
        List<WeekViewEvent> onMonthChange(int newYear, int newMonth);
    }

    /**
     * eventRect is the rectangle the event was last drawn in, in view pixels.
     */
    public interface EventClickListener {
        void onEventClick(WeekViewEvent event, RectF eventRect);
    }

    /**
     * time is the tapped day's midnight plus the tapped offset, cut to whole minutes.
     */
    public interface EmptyViewClickListener {
        void onEmptyViewClicked(Calendar time);
    }

    private static final int HOURS_PER_DAY = 24;
    /**
     * mScrollDirection stays SCROLL_NONE until the first onScroll of a gesture picks an axis; that
     * axis then holds until the next down or the snap on release.
     */
    private static final int SCROLL_NONE = 0;
    private static final int SCROLL_HORIZONTAL = 1;
    private static final int SCROLL_VERTICAL = 2;

    /**
     * Never below 1, because getDayWidth divides by it.
     */
    private int mNumberOfVisibleDays = 1;
    private Calendar mStartDay;
    private Calendar mLastDay;
    /**
     * Read only by lastFirstDay, and only when no last day is set; negative values count as 0.
     */
    private int mNumberOfDays;
    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private SimpleDateFormat mDayFormat = new SimpleDateFormat("EEE dd/MM", Locale.getDefault());
    /**
     * Pixel height of one hour; every vertical position is mHeaderHeight + hours * mHourHeight -
     * mScrollY.
     */
    private int mHourHeight;

    private EventClickListener mEventClickListener;
    private EmptyViewClickListener mEmptyViewClickListener;
    private MonthChangeListener mMonthChangeListener;

    /**
     * Set to today on first use by firstVisibleDay, and kept at the start of a day by every method
     * that sets it.
     */
    private Calendar mFirstVisibleDay;
    /**
     * Pixels scrolled down the hours, kept by clampScrollY between 0 and the offset that puts hour
     * 24 at the bottom edge.
     */
    private float mScrollY;
    /**
     * Horizontal offset of the whole grid during a sideways drag; positive values move the columns
     * right, showing earlier days. It is reset to 0 on release.
     */
    private float mDragX;
    private int mScrollDirection = SCROLL_NONE;

    /**
     * null forces loadEvents to fetch again, even for the same months.
     */
    private List<WeekViewEvent> mEvents;
    /**
     * Month keys are year * 12 + zero-based month; loadEvents turns a key back with key / 12 for
     * the year and key % 12 + 1 for the month.
     */
    private Set<Integer> mFetchedMonths = new LinkedHashSet<>();
    /**
     * Rebuilt on every draw in paint order, so later entries lie on top; onSingleTapUp therefore
     * searches from the end.
     */
    private final List<EventRect> mEventRects = new ArrayList<>();

    private final float mPadding;
    private float mHeaderHeight;
    private float mTimeColumnWidth;
    private final Paint mGridPaint = new Paint();
    private final Paint mBackgroundPaint = new Paint();
    private final Paint mHeaderBackgroundPaint = new Paint();
    private final Paint mDisabledPaint = new Paint();
    private final Paint mNowPaint = new Paint();
    private final Paint mEventPaint = new Paint();
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mEventTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestureDetector;

    public WeekView(Context context) {
        this(context, null);
    }

    public WeekView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mPadding = 4 * density;
        mHourHeight = (int) (50 * density);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());

        mGridPaint.setColor(Color.rgb(0xe0, 0xe0, 0xe0));
        mGridPaint.setStrokeWidth(1);
        mBackgroundPaint.setColor(Color.WHITE);
        mHeaderBackgroundPaint.setColor(Color.rgb(0xf5, 0xf5, 0xf5));
        mDisabledPaint.setColor(Color.rgb(0xee, 0xee, 0xee));
        mNowPaint.setColor(Color.rgb(0xf4, 0x43, 0x36));
        mNowPaint.setStrokeWidth(2 * density);
        mTextPaint.setColor(Color.rgb(0x61, 0x61, 0x61));
        mTextPaint.setTextSize(textSize);
        mEventTextPaint.setTextSize(textSize);

        // One text line plus padding; drawDay puts the label baseline 1.5 paddings above the
        // header bottom.
        mHeaderHeight = textSize + 3 * mPadding;
        // Must run after mTextPaint gets its size, since it measures the labels with that paint.
        measureTimeColumn();
        mGestureDetector = new GestureDetector(context, new GestureListener());
    }

    // ---------------------------------------------------------------------------------------------
    // Settings

    public void setNumberOfVisibleDays(int numberOfVisibleDays) {
        // Values below 1 become 1.
        mNumberOfVisibleDays = Math.max(1, numberOfVisibleDays);
        invalidate();
    }

    /** The first day that can be shown. */
    public void setStartDay(Calendar startDay) {
        // Stored at midnight so that before/after tests against day columns compare whole days;
        // the current first day is only clamped when the position next changes.
        mStartDay = startOfDay(startDay);
        invalidate();
    }

    /** The last day that can be shown. */
    public void setLastDay(Calendar lastDay) {
        mLastDay = startOfDay(lastDay);
        invalidate();
    }

    /** Number of days after the start day that can be shown, used when no last day is set. */
    public void setNumberOfDays(int numberOfDays) {
        mNumberOfDays = numberOfDays;
        invalidate();
    }

    public void setTimeFormat(String timeFormat) {
        mTimeFormat = new SimpleDateFormat(timeFormat, Locale.getDefault());
        // The column width depends on how wide the new format's labels are.
        measureTimeColumn();
        invalidate();
    }

    public void setDayFormat(String dayFormat) {
        mDayFormat = new SimpleDateFormat(dayFormat, Locale.getDefault());
        invalidate();
    }

    public void setHourHeight(int hourHeight) {
        mHourHeight = hourHeight;
        invalidate();
    }

    public void setOnEventClickListener(EventClickListener eventClickListener) {
        mEventClickListener = eventClickListener;
    }

    public void setEmptyViewClickListener(EmptyViewClickListener emptyViewClickListener) {
        mEmptyViewClickListener = emptyViewClickListener;
    }

    public void setMonthChangeListener(MonthChangeListener monthChangeListener) {
        mMonthChangeListener = monthChangeListener;
        // Clearing the events makes the next draw ask the new listener.
        notifyDatasetChanged();
    }

    /** Events are asked for again from the MonthChangeListener before the next drawing. */
    public void notifyDatasetChanged() {
        // Setting null skips the same-months check in loadEvents, so every shown month is
        // requested again.
        mEvents = null;
        invalidate();
    }

    // ---------------------------------------------------------------------------------------------
    // Position

    /** Shows the given day as the first column, kept within the days that can be shown. */
    public void goToDate(Calendar date) {
        mFirstVisibleDay = startOfDay(date);
        // Any unfinished drag is dropped so the new day lines up exactly.
        mDragX = 0;
        clampFirstVisibleDay();
        invalidate();
    }

    /** Scrolls so that the given hour (7.5 is half past seven) is at the top. */
    public void goToHour(double hour) {
        // For example, 7.5 with an hour height of 100 px gives mScrollY 750; clampScrollY then
        // keeps it within the day.
        mScrollY = (float) (hour * mHourHeight);
        clampScrollY();
        invalidate();
    }

    public Calendar getFirstVisibleDay() {
        // A clone, so callers cannot move the view by changing the returned object.
        return (Calendar) firstVisibleDay().clone();
    }

    public double getFirstVisibleHour() {
        // Returns 0 when the hour height is 0 instead of dividing by it.
        return mHourHeight > 0 ? mScrollY / mHourHeight : 0;
    }

    private Calendar firstVisibleDay() {
        if (mFirstVisibleDay == null) {
            mFirstVisibleDay = startOfDay(Calendar.getInstance());
            clampFirstVisibleDay();
        }
        return mFirstVisibleDay;
    }

    /**
     * Latest day that may be the first column while the last visible column stays on the last day;
     * for example, a last day on the 20th with 3 visible days gives the 18th (20 + 1 - 3). Without
     * a last day, start + mNumberOfDays counts as the last day; with neither bound the result is
     * null.
     */
    private Calendar lastFirstDay() {
        Calendar last;
        if (mLastDay != null) {
            last = (Calendar) mLastDay.clone();
        } else if (mStartDay != null) {
            last = addDays(mStartDay, Math.max(0, mNumberOfDays));
        } else {
            return null;
        }
        last.add(Calendar.DAY_OF_MONTH, 1 - mNumberOfVisibleDays);
        return last;
    }

    /**
     * The last-day bound is applied first, so when the range is shorter than the visible days
     * (last before start) the start day wins.
     */
    private void clampFirstVisibleDay() {
        Calendar last = lastFirstDay();
        if (last != null && mFirstVisibleDay.after(last)) {
            mFirstVisibleDay = last;
        }
        if (mStartDay != null && mFirstVisibleDay.before(mStartDay)) {
            mFirstVisibleDay = (Calendar) mStartDay.clone();
        }
    }

    private void clampScrollY() {
        // Full day height minus the area below the header; for example, 24 * 100 - (1000 - 50) =
        // 1450. The upper bound is skipped while the view has no height yet. A view taller than
        // the day gives a negative maximum, which the lower bound turns into 0.
        float maxScroll = HOURS_PER_DAY * mHourHeight - (getHeight() - mHeaderHeight);
        if (getHeight() > 0 && mScrollY > maxScroll) {
            mScrollY = maxScroll;
        }
        if (mScrollY < 0) {
            mScrollY = 0;
        }
    }

    private void moveDays(int days) {
        mFirstVisibleDay = addDays(firstVisibleDay(), days);
        clampFirstVisibleDay();
    }

    /**
     * onScroll uses this and isLastDay to stop sideways drags past the bounds.
     */
    private boolean isFirstDay() {
        return mStartDay != null && !firstVisibleDay().after(mStartDay);
    }

    private boolean isLastDay() {
        Calendar last = lastFirstDay();
        return last != null && !firstVisibleDay().before(last);
    }

    // ---------------------------------------------------------------------------------------------
    // Events

    /**
     * Asks for the events of every month shown. A listener may give the same events for several
     * months, so each event is kept once.
     */
    private void loadEvents() {
        // Keys are added in day order; Set.equals compares contents only, so order does not affect
        // the cache check.
        Set<Integer> months = new LinkedHashSet<>();
        for (int i = 0; i < mNumberOfVisibleDays; i++) {
            Calendar day = addDays(firstVisibleDay(), i);
            months.add(day.get(Calendar.YEAR) * 12 + day.get(Calendar.MONTH));
        }
        // The same months with events already held means no new requests.
        if (mEvents != null && months.equals(mFetchedMonths)) {
            return;
        }
        mFetchedMonths = months;
        // WeekViewEvent has no equals of its own, so only the very same object given for two
        // months is merged into one.
        Set<WeekViewEvent> events = new LinkedHashSet<>();
        if (mMonthChangeListener != null) {
            for (int month : months) {
                List<WeekViewEvent> monthEvents = mMonthChangeListener.onMonthChange(month / 12, month % 12 + 1);
                if (monthEvents != null) {
                    events.addAll(monthEvents);
                }
            }
        }
        mEvents = new ArrayList<>(events);
    }

    /**
     * An event counts for the day when it starts before the day ends and ends after the day
     * starts, so an event crossing midnight appears on both days; the result is sorted by start
     * for the column layout in drawEvents.
     */
    private List<WeekViewEvent> eventsOfDay(Calendar day) {
        long dayStart = day.getTimeInMillis();
        long dayEnd = addDays(day, 1).getTimeInMillis();
        List<WeekViewEvent> events = new ArrayList<>();
        for (WeekViewEvent event : mEvents) {
            if (event.getStartTime().getTimeInMillis() < dayEnd && event.getEndTime().getTimeInMillis() > dayStart) {
                events.add(event);
            }
        }
        Collections.sort(events, (a, b) -> Long.compare(a.getStartTime().getTimeInMillis(), b.getStartTime().getTimeInMillis()));
        return events;
    }

    // ---------------------------------------------------------------------------------------------
    // Drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Loading must come before drawing, which reads mEvents.
        loadEvents();
        // The height may have changed since the last scroll, so the bound is checked again.
        clampScrollY();
        mEventRects.clear();

        canvas.drawRect(0, 0, getWidth(), getHeight(), mBackgroundPaint);
        float dayWidth = getDayWidth();
        // One extra column on each side, so a day dragged partly into view is drawn; for example,
        // mDragX = +30 shows a 30 px slice of day -1.
        for (int i = -1; i <= mNumberOfVisibleDays; i++) {
            float left = mTimeColumnWidth + mDragX + i * dayWidth;
            // Columns wholly under the time column or past the right edge are skipped.
            if (left + dayWidth <= mTimeColumnWidth || left >= getWidth()) {
                continue;
            }
            drawDay(canvas, addDays(firstVisibleDay(), i), left, dayWidth);
        }
        // The time column is drawn last so that day columns sliding under it are covered.
        drawTimeColumn(canvas);
    }

    private void drawDay(Canvas canvas, Calendar day, float left, float dayWidth) {
        float right = left + dayWidth;
        canvas.save();
        // Clipping at the time column keeps dragged columns from painting over it.
        canvas.clipRect(Math.max(left, mTimeColumnWidth), 0, right, getHeight());

        // Only mStartDay and mLastDay are checked here; days outside them are grey and get no
        // events or now line.
        boolean enabled = (mStartDay == null || !day.before(mStartDay))
                && (mLastDay == null || !day.after(mLastDay));
        if (!enabled) {
            canvas.drawRect(left, mHeaderHeight, right, getHeight(), mDisabledPaint);
        }
        for (int hour = 0; hour <= HOURS_PER_DAY; hour++) {
            float y = mHeaderHeight + hour * mHourHeight - mScrollY;
            canvas.drawLine(left, y, right, y, mGridPaint);
        }
        canvas.drawLine(left, mHeaderHeight, left, getHeight(), mGridPaint);

        if (enabled) {
            canvas.save();
            // A second clip keeps events and the now line below the header.
            canvas.clipRect(Math.max(left, mTimeColumnWidth), mHeaderHeight, right, getHeight());
            drawEvents(canvas, day, left, dayWidth);
            drawNow(canvas, day, left, right);
            canvas.restore();
        }

        // The header is drawn after the grid so hour lines scrolled above it are hidden.
        canvas.drawRect(left, 0, right, mHeaderHeight, mHeaderBackgroundPaint);
        String label = mDayFormat.format(day.getTime());
        canvas.drawText(label, left + (dayWidth - mTextPaint.measureText(label)) / 2,
                mHeaderHeight - 1.5f * mPadding, mTextPaint);
        canvas.restore();
    }

    /**
     * Events that overlap share the width of the day, each in the first column free at its start.
     */
    private void drawEvents(Canvas canvas, Calendar day, float left, float dayWidth) {
        // Events are split into groups that chain by overlap; each event takes the first column
        // whose previous event has ended. For example, 9-11, 10-12 and 11-13 form one group: 9-11
        // takes column 0, 10-12 takes column 1, and 11-13 reuses column 0 because 11 is not after
        // 11, so each event is half the day wide.
        long dayStart = day.getTimeInMillis();
        long dayEnd = addDays(day, 1).getTimeInMillis();
        List<WeekViewEvent> events = eventsOfDay(day);
        int groupStart = 0;
        while (groupStart < events.size()) {
            List<Long> columnEnds = new ArrayList<>();
            List<Integer> columns = new ArrayList<>();
            long groupEnd = Long.MIN_VALUE;
            int groupStop = groupStart;
            // The first event always opens the group; later ones join while they start before the
            // latest end seen so far.
            while (groupStop < events.size()
                    && (groupStop == groupStart || events.get(groupStop).getStartTime().getTimeInMillis() < groupEnd)) {
                WeekViewEvent event = events.get(groupStop);
                long start = event.getStartTime().getTimeInMillis();
                int column = 0;
                while (column < columnEnds.size() && columnEnds.get(column) > start) {
                    column++;
                }
                if (column == columnEnds.size()) {
                    columnEnds.add(event.getEndTime().getTimeInMillis());
                } else {
                    columnEnds.set(column, event.getEndTime().getTimeInMillis());
                }
                columns.add(column);
                groupEnd = Math.max(groupEnd, event.getEndTime().getTimeInMillis());
                groupStop++;
            }
            // Every event in a group gets the same width, dayWidth divided by the number of
            // columns the group needed.
            float columnWidth = dayWidth / columnEnds.size();
            for (int i = groupStart; i < groupStop; i++) {
                WeekViewEvent event = events.get(i);
                // Start and end are cut to the day, so an event crossing midnight fills only this
                // day's part.
                float top = timeToY(Math.max(event.getStartTime().getTimeInMillis(), dayStart) - dayStart);
                float bottom = timeToY(Math.min(event.getEndTime().getTimeInMillis(), dayEnd) - dayStart);
                float eventLeft = left + columns.get(i - groupStart) * columnWidth;
                // Inset by 1 px on each side so that neighbouring blocks stay apart.
                RectF rect = new RectF(eventLeft + 1, top + 1, eventLeft + columnWidth - 1, bottom - 1);
                drawEvent(canvas, event, rect);
            }
            groupStart = groupStop;
        }
    }

    private void drawEvent(Canvas canvas, WeekViewEvent event, RectF rect) {
        // Blocks that are off screen or empty are neither drawn nor added to mEventRects, so they
        // cannot be tapped.
        if (rect.bottom <= mHeaderHeight || rect.top >= getHeight() || rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        mEventPaint.setColor(event.getColor());
        canvas.drawRect(rect, mEventPaint);
        mEventRects.add(new EventRect(event, rect));

        int color = event.getColor();
        // Weighted brightness on a 0-255 scale; above 160 the text is black, otherwise white.
        boolean light = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color) > 160;
        mEventTextPaint.setColor(light ? Color.BLACK : Color.WHITE);
        // Text is left out when the block is not wider than its two paddings.
        int textWidth = (int) (rect.width() - 2 * mPadding);
        if (textWidth > 0) {
            StaticLayout layout = new StaticLayout(event.getName(), mEventTextPaint, textWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            canvas.save();
            canvas.clipRect(rect);
            canvas.translate(rect.left + mPadding, rect.top + mPadding);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    private void drawNow(Canvas canvas, Calendar day, float left, float right) {
        // The now line is drawn only in the column of the current day.
        long now = System.currentTimeMillis();
        long dayStart = day.getTimeInMillis();
        if (now >= dayStart && now < addDays(day, 1).getTimeInMillis()) {
            float y = timeToY(now - dayStart);
            canvas.drawLine(left, y, right, y, mNowPaint);
        }
    }

    private void drawTimeColumn(Canvas canvas) {
        canvas.drawRect(0, 0, mTimeColumnWidth, getHeight(), mHeaderBackgroundPaint);
        canvas.save();
        canvas.clipRect(0, mHeaderHeight, mTimeColumnWidth, getHeight());
        // Each label sits just below its hour line: baseline at the line plus text size plus
        // padding.
        for (int hour = 0; hour < HOURS_PER_DAY; hour++) {
            float y = mHeaderHeight + hour * mHourHeight - mScrollY;
            canvas.drawText(hourLabel(hour), mPadding, y + mTextPaint.getTextSize() + mPadding, mTextPaint);
        }
        canvas.restore();
    }

    private float timeToY(long millisFromDayStart) {
        // For example, 90 minutes (5400000 ms) is 1.5 hours, which is 150 px below the header at
        // an hour height of 100, minus the scroll.
        return mHeaderHeight + millisFromDayStart / 3600000f * mHourHeight - mScrollY;
    }

    /**
     * The time column's width is excluded before dividing among the visible days.
     */
    private float getDayWidth() {
        return (getWidth() - mTimeColumnWidth) / mNumberOfVisibleDays;
    }

    private String hourLabel(int hour) {
        // Only the hour and minute reach the label; the date is whatever today is.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        return mTimeFormat.format(calendar.getTime());
    }

    private void measureTimeColumn() {
        float widest = 0;
        for (int hour = 0; hour < HOURS_PER_DAY; hour++) {
            // All 24 labels are measured because digit widths and formats vary.
            widest = Math.max(widest, mTextPaint.measureText(hourLabel(hour)));
        }
        mTimeColumnWidth = widest + 2 * mPadding;
    }

    // ---------------------------------------------------------------------------------------------
    // Touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // On release of a sideways drag, the pixel offset becomes a move by whole days.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScrollDirection == SCROLL_HORIZONTAL) {
            // A drag over a sixth of a day already moves to the next day.
            float dayWidth = getDayWidth();
            // For example, a day width of 300 and mDragX -400 give round(1.33) = 1 day forward;
            // mDragX -60 rounds to 0, but 60 > 50 still moves one day.
            int days = Math.round(-mDragX / dayWidth);
            if (days == 0 && Math.abs(mDragX) > dayWidth / 6) {
                days = mDragX < 0 ? 1 : -1;
            }
            mDragX = 0;
            moveDays(days);
            mScrollDirection = SCROLL_NONE;
            invalidate();
        }
        // A gesture event not handled by the detector is passed to the View's default handling.
        return handled || super.onTouchEvent(event);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Each new touch chooses its axis again.
            mScrollDirection = SCROLL_NONE;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mScrollDirection == SCROLL_NONE) {
                // The axis is fixed by whichever distance is larger in the first move.
                mScrollDirection = Math.abs(distanceX) > Math.abs(distanceY) ? SCROLL_HORIZONTAL : SCROLL_VERTICAL;
            }
            if (mScrollDirection == SCROLL_HORIZONTAL) {
                // distanceX is the old position minus the new one, so subtracting it makes the
                // grid follow the finger.
                mDragX -= distanceX;
                // no dragging towards days that cannot be shown
                if (isFirstDay() && mDragX > 0) {
                    mDragX = 0;
                }
                if (isLastDay() && mDragX < 0) {
                    mDragX = 0;
                }
            } else {
                mScrollY += distanceY;
                clampScrollY();
            }
            invalidate();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Searching backwards finds the block drawn on top first.
            for (int i = mEventRects.size() - 1; i >= 0; i--) {
                EventRect eventRect = mEventRects.get(i);
                if (eventRect.rect.contains(e.getX(), e.getY())) {
                    if (mEventClickListener != null) {
                        mEventClickListener.onEventClick(eventRect.event, eventRect.rect);
                    }
                    return true;
                }
            }
            // A tap that hits no event but lands inside the grid reports a time.
            if (mEmptyViewClickListener != null && e.getX() > mTimeColumnWidth && e.getY() > mHeaderHeight) {
                // The column index comes from the x offset after the time column divided by the
                // day width.
                int dayIndex = (int) ((e.getX() - mTimeColumnWidth) / getDayWidth());
                Calendar time = addDays(firstVisibleDay(), dayIndex);
                // Hours from the top of the day, scroll included; for example, 250 px below the
                // header with mScrollY 750 and an hour height of 100 is 10 hours, so 600 minutes
                // are added.
                float hours = (e.getY() - mHeaderHeight + mScrollY) / mHourHeight;
                time.add(Calendar.MINUTE, (int) (hours * 60));
                mEmptyViewClickListener.onEmptyViewClicked(time);
            }
            return true;
        }
    }

    /**
     * Pairs an event with the rectangle it was drawn in, for tap tests.
     */
    private static class EventRect {
        final WeekViewEvent event;
        final RectF rect;

        EventRect(WeekViewEvent event, RectF rect) {
            this.event = event;
            this.rect = rect;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Dates

    private static Calendar startOfDay(Calendar calendar) {
        // Works on a clone, so the caller's calendar is left unchanged.
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private static Calendar addDays(Calendar calendar, int days) {
        Calendar day = (Calendar) calendar.clone();
        // Adding to DAY_OF_MONTH carries over into the next month or year.
        day.add(Calendar.DAY_OF_MONTH, days);
        return day;
    }
}
