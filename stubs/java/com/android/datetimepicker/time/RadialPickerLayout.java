// Stand-in for com.android.datetimepicker.time.RadialPickerLayout (AOSP datetimepicker, not served): holds the platform TimePicker.
package com.android.datetimepicker.time;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TimePicker;

public class RadialPickerLayout extends FrameLayout {

    private final TimePicker mTimePicker;

    public RadialPickerLayout(Context context, int hourOfDay, int minute, boolean is24HourMode) {
        super(context);
        // Unlike the library's drawn clock dial, this stub wraps a platform TimePicker that holds
        // the time.
        mTimePicker = new TimePicker(context);
        mTimePicker.setIs24HourView(is24HourMode);
        mTimePicker.setHour(hourOfDay);
        mTimePicker.setMinute(minute);
        addView(mTimePicker);
    }

    public int getHours() {
        return mTimePicker.getHour();
    }

    public int getMinutes() {
        return mTimePicker.getMinute();
    }

    public void setTime(int hourOfDay, int minute) {
        mTimePicker.setHour(hourOfDay);
        mTimePicker.setMinute(minute);
    }
}
