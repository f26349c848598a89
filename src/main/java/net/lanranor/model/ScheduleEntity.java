/*
 * An Entity with a start, an end, an alarm flag and a session category, parcelled after Entity's
 * own fields.
 */
package net.lanranor.model;

import android.os.Parcel;

/**
 * An element with a time span (start and end in epoch milliseconds) the user can set an alarm
 * for.
 */
public class ScheduleEntity extends Entity {

    private long startDate;
    private long endDate;
    /**
     * Whether the user set an alarm for this span.
     */
    private boolean alarm;
    private String categorySession;

    public ScheduleEntity(String entityName) {
        super(entityName);
    }

    /**
     * Reads fields in the same order writeToParcel writes them, after Entity's part; changing
     * either order alone would mix up the values.
     */
    protected ScheduleEntity(Parcel in) {
        super(in);
        startDate = in.readLong();
        endDate = in.readLong();
        alarm = in.readByte() != 0;
        categorySession = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(startDate);
        dest.writeLong(endDate);
        // The flag travels as one byte, 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte((byte) (alarm ? 1 : 0));
        dest.writeString(categorySession);
    }

    @Override
    public int describeContents() {
        // 0 means no special contents such as file descriptors.
        return 0;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public boolean isAlarm() {
        return alarm;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    public String getCategorySession() {
        return categorySession;
    }

    public void setCategorySession(String categorySession) {
        this.categorySession = categorySession;
    }
}
