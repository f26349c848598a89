/*
 * Connects the calendar fragment's view fields to the views in the given source and wires the
 * add-meeting and add-appointment buttons to their handlers; unbind drops those references again.
 * bind must run on an inflated view before the fields are used, and unbind runs once that view is
 * gone.
 */
package net.lanranor.appgrade.calendar;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

/**
 * T may be any CalendarFragment subclass; because the fields are assigned directly, they cannot be
 * private.
 */
public class CalendarFragment$$ViewBinder<T extends CalendarFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing, so every bound view must be present in
    // fragment_calendar.
    view = finder.findRequiredView(source, R.id.weekView, "field 'mWeekView'");
    // castView casts to the field's declared type, and a view of another type fails with the
    // quoted field name in the message.
    target.mWeekView = finder.castView(view, R.id.weekView, "field 'mWeekView'");
    view = finder.findRequiredView(source, R.id.calendar_header_text, "field 'mHeaderText'");
    target.mHeaderText = finder.castView(view, R.id.calendar_header_text, "field 'mHeaderText'");
    view = finder.findRequiredView(source, R.id.calendar_person_list, "field 'mHeaderParticipantNames'");
    target.mHeaderParticipantNames = finder.castView(view, R.id.calendar_person_list, "field 'mHeaderParticipantNames'");
    view = finder.findRequiredView(source, R.id.calendar_header, "field 'mHeader'");
    target.mHeader = finder.castView(view, R.id.calendar_header, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.frame_layout, "field 'frameLayout'");
    target.frameLayout = finder.castView(view, R.id.frame_layout, "field 'frameLayout'");
    // The description names both the field and the click method, since this one view serves both.
    view = finder.findRequiredView(source, R.id.calendar_add_meeting, "field 'mAddMeetingButton' and method 'addNewMeeting'");
    target.mAddMeetingButton = finder.castView(view, R.id.calendar_add_meeting, "field 'mAddMeetingButton'");
    // DebouncingOnClickListener ignores further clicks until the main thread runs the re-enable it
    // posts, so a fast double tap calls addNewMeeting only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewMeeting();
      }
    });
    view = finder.findRequiredView(source, R.id.calendar_add_appointment, "field 'mAddAppointmentButton' and method 'addNewAppointment'");
    target.mAddAppointmentButton = finder.castView(view, R.id.calendar_add_appointment, "field 'mAddAppointmentButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewAppointment();
      }
    });
    // mAddButton is only bound here; no click handler is attached to it.
    view = finder.findRequiredView(source, R.id.calendar_add, "field 'mAddButton'");
    target.mAddButton = finder.castView(view, R.id.calendar_add, "field 'mAddButton'");
    view = finder.findRequiredView(source, R.id.tv_msg_offline_content, "field 'mOfflineMsgContent'");
    target.mOfflineMsgContent = finder.castView(view, R.id.tv_msg_offline_content, "field 'mOfflineMsgContent'");
    view = finder.findRequiredView(source, R.id.tv_msg_offline_title, "field 'mOfflineMsgTitle'");
    target.mOfflineMsgTitle = finder.castView(view, R.id.tv_msg_offline_title, "field 'mOfflineMsgTitle'");
  }

  /**
   * Nulls exactly the ten fields that bind assigns; the click listeners remain set on the views
   * themselves.
   */
  @Override
  public void unbind(T target) {
    // Clears the view references so the fragment does not hold on to a destroyed view hierarchy.
    target.mWeekView = null;
    target.mHeaderText = null;
    target.mHeaderParticipantNames = null;
    target.mHeader = null;
    target.frameLayout = null;
    target.mAddMeetingButton = null;
    target.mAddAppointmentButton = null;
    target.mAddButton = null;
    target.mOfflineMsgContent = null;
    target.mOfflineMsgTitle = null;
  }
}
