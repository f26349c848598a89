// Stand-in for com.android.datetimepicker.time.TimePickerDialog (AOSP datetimepicker, not served): a time dialog on the platform TimePicker.
package com.android.datetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener mCallback;
    private int mInitialHourOfDay;
    private int mInitialMinute;
    private boolean mIs24HourMode;

    public TimePickerDialog() {
    }

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.mCallback = callback;
        dialog.mInitialHourOfDay = hourOfDay;
        dialog.mInitialMinute = minute;
        dialog.mIs24HourMode = is24HourMode;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final RadialPickerLayout layout = new RadialPickerLayout(getActivity(), mInitialHourOfDay,
                mInitialMinute, mIs24HourMode);
        // Unlike the library's own dialog layout with a Done button, this stub shows an
        // AlertDialog with OK and Cancel around the picker.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);
        // The listener runs while this dialog is still added under its tag, so callers can tell
        // their pickers apart by tag.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            if (mCallback != null) {
                mCallback.onTimeSet(layout, layout.getHours(), layout.getMinutes());
            }
        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
        return builder.create();
    }
}
