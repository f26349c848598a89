/*
 * Holds one block for WeekView: an id, a display name, start and end times, a type string and an
 * ARGB colour, all set only by the constructor. It has no equals, so event merging in WeekView
 * goes by object identity.
 */
package net.lanranor.appgrade.calendar.weekview;

import java.util.Calendar;

/**
 * One block of the week view: a session, a meeting, an appointment, someone's busy time or a free
 * slot ("empty").
 */
public class WeekViewEvent {

    private long mId;
    private String mName;
    private Calendar mStartTime;
    private Calendar mEndTime;
    private String mType;
    private int mColor;

    public WeekViewEvent(long id, String name, Calendar startTime, Calendar endTime, String type, int color) {
        mId = id;
        // A null name becomes empty, so WeekView's StaticLayout always gets text.
        mName = (name == null) ? "" : name;
        mStartTime = startTime;
        mEndTime = endTime;
        mType = type;
        mColor = color;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public Calendar getStartTime() {
        return mStartTime;
    }

    public Calendar getEndTime() {
        return mEndTime;
    }

    public String getType() {
        return mType;
    }

    public int getColor() {
        return mColor;
    }
}
