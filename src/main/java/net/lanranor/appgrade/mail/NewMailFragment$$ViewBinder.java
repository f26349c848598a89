/*
 * Binds the new meeting form's views into NewMailFragment fields. bind runs through the date,
 * start time and end time rows, the mail header, the location, subject and description rows, the
 * send button and the card content. For each id it finds the view in the source, casts it to the
 * field's type and stores it on the target. The date cell, the two time cells and the add-person
 * button also get click listeners that call picker or participant methods on the fragment. unbind
 * sets all of those fields back to null.
 */
package net.lanranor.appgrade.mail;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class NewMailFragment$$ViewBinder<T extends net.lanranor.appgrade.mail.NewMailFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is required: if the layout lacks an id, bind throws, and the quoted field name
    // appears in the message.
    view = finder.findRequiredView(source, R.id.meeting_info_title, "field 'mInfoCardTitle'");
    target.mInfoCardTitle = finder.castView(view, R.id.meeting_info_title, "field 'mInfoCardTitle'");
    view = finder.findRequiredView(source, R.id.meeting_date_label, "field 'mDateLabel'");
    target.mDateLabel = finder.castView(view, R.id.meeting_date_label, "field 'mDateLabel'");
    view = finder.findRequiredView(source, R.id.meeting_date_text, "field 'mDateText'");
    target.mDateText = finder.castView(view, R.id.meeting_date_text, "field 'mDateText'");
    // Of each date or time row, only the cell is clickable; the label, text and icon are fields
    // only. So a tap anywhere in the row opens the matching picker.
    view = finder.findRequiredView(source, R.id.meeting_date_cell, "field 'mMeetingDateCell' and method 'configDatePicker'");
    target.mMeetingDateCell = finder.castView(view, R.id.meeting_date_cell, "field 'mMeetingDateCell'");
    // The same local view variable is reused for every lookup, so the listener has to be attached
    // here, before view is reassigned to the next id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.configDatePicker();
      }
    });
    view = finder.findRequiredView(source, R.id.meeting_date_icon, "field 'mDateIcon'");
    target.mDateIcon = finder.castView(view, R.id.meeting_date_icon, "field 'mDateIcon'");
    view = finder.findRequiredView(source, R.id.meeting_start_time_label, "field 'mTimeStartLabel'");
    target.mTimeStartLabel = finder.castView(view, R.id.meeting_start_time_label, "field 'mTimeStartLabel'");
    view = finder.findRequiredView(source, R.id.meeting_start_time_text, "field 'mStartTimeText'");
    target.mStartTimeText = finder.castView(view, R.id.meeting_start_time_text, "field 'mStartTimeText'");
    view = finder.findRequiredView(source, R.id.meeting_start_time_cell, "field 'mMeetingStartTimeCell' and method 'configStartTimePicker'");
    target.mMeetingStartTimeCell = finder.castView(view, R.id.meeting_start_time_cell, "field 'mMeetingStartTimeCell'");
    // Start and end time cells follow the date cell's pattern, each with its own picker method on
    // the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.configStartTimePicker();
      }
    });
    view = finder.findRequiredView(source, R.id.meeting_start_time_icon, "field 'mStartTimeIcon'");
    target.mStartTimeIcon = finder.castView(view, R.id.meeting_start_time_icon, "field 'mStartTimeIcon'");
    view = finder.findRequiredView(source, R.id.meeting_end_time_label, "field 'mTimeEndLabel'");
    target.mTimeEndLabel = finder.castView(view, R.id.meeting_end_time_label, "field 'mTimeEndLabel'");
    view = finder.findRequiredView(source, R.id.meeting_end_time_text, "field 'mEndTimeText'");
    target.mEndTimeText = finder.castView(view, R.id.meeting_end_time_text, "field 'mEndTimeText'");
    view = finder.findRequiredView(source, R.id.meeting_end_time_cell, "field 'mMeetingEndTimeCell' and method 'configEndTimePicker'");
    target.mMeetingEndTimeCell = finder.castView(view, R.id.meeting_end_time_cell, "field 'mMeetingEndTimeCell'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.configEndTimePicker();
      }
    });
    view = finder.findRequiredView(source, R.id.meeting_end_time_icon, "field 'mEndTimeIcon'");
    target.mEndTimeIcon = finder.castView(view, R.id.meeting_end_time_icon, "field 'mEndTimeIcon'");
    // Here the header's add-person id opens the participant list, while mail_header_person_list
    // further down is a plain field with no listener.
    view = finder.findRequiredView(source, R.id.mail_header_add_person, "field 'mAddParticipantsButton' and method 'openParticipantList'");
    target.mAddParticipantsButton = finder.castView(view, R.id.mail_header_add_person, "field 'mAddParticipantsButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openParticipantList();
      }
    });
    // The header ids are shared with the thread and message screens, and they bind to differently
    // named fields in each fragment.
    view = finder.findRequiredView(source, R.id.mail_layout_header, "field 'mHeader'");
    target.mHeader = finder.castView(view, R.id.mail_layout_header, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.mail_header_person_list_label, "field 'mHeaderPersonListLabel'");
    target.mHeaderPersonListLabel = finder.castView(view, R.id.mail_header_person_list_label, "field 'mHeaderPersonListLabel'");
    view = finder.findRequiredView(source, R.id.mail_header_person_list, "field 'mHeaderPersonList'");
    target.mHeaderPersonList = finder.castView(view, R.id.mail_header_person_list, "field 'mHeaderPersonList'");
    view = finder.findRequiredView(source, R.id.meeting_local_label, "field 'mLocalLabel'");
    target.mLocalLabel = finder.castView(view, R.id.meeting_local_label, "field 'mLocalLabel'");
    view = finder.findRequiredView(source, R.id.meeting_local_text, "field 'mLocalText'");
    target.mLocalText = finder.castView(view, R.id.meeting_local_text, "field 'mLocalText'");
    // The location, subject and description cells are bound with no listener, so any handling for
    // them is left to the fragment.
    view = finder.findRequiredView(source, R.id.meeting_local_cell, "field 'mLocalCell'");
    target.mLocalCell = finder.castView(view, R.id.meeting_local_cell, "field 'mLocalCell'");
    view = finder.findRequiredView(source, R.id.meeting_subject_label, "field 'mSubjectLabel'");
    target.mSubjectLabel = finder.castView(view, R.id.meeting_subject_label, "field 'mSubjectLabel'");
    view = finder.findRequiredView(source, R.id.meeting_subject_text, "field 'mSubjectText'");
    target.mSubjectText = finder.castView(view, R.id.meeting_subject_text, "field 'mSubjectText'");
    view = finder.findRequiredView(source, R.id.meeting_subject_cell, "field 'mSubjectCell'");
    target.mSubjectCell = finder.castView(view, R.id.meeting_subject_cell, "field 'mSubjectCell'");
    view = finder.findRequiredView(source, R.id.meeting_description_label, "field 'mDescriptionLabel'");
    target.mDescriptionLabel = finder.castView(view, R.id.meeting_description_label, "field 'mDescriptionLabel'");
    view = finder.findRequiredView(source, R.id.meeting_description_text, "field 'mDescriptionText'");
    target.mDescriptionText = finder.castView(view, R.id.meeting_description_text, "field 'mDescriptionText'");
    // The description cell's id is stored in mDetailsCell, so the id and the field name do not
    // match.
    view = finder.findRequiredView(source, R.id.meeting_description_cell, "field 'mDetailsCell'");
    target.mDetailsCell = finder.castView(view, R.id.meeting_description_cell, "field 'mDetailsCell'");
    // The send button gets no listener from bind, so the fragment must attach its own click
    // handling.
    view = finder.findRequiredView(source, R.id.meeting_send_button, "field 'mSendButton'");
    target.mSendButton = finder.castView(view, R.id.meeting_send_button, "field 'mSendButton'");
    view = finder.findRequiredView(source, R.id.card_content, "field 'cardContent'");
    target.cardContent = finder.castView(view, R.id.card_content, "field 'cardContent'");
  }

  @Override
  public void unbind(T target) {
    // unbind clears the 28 fields bind set, in the same order, so the fragment holds no views
    // after they are destroyed.
    target.mInfoCardTitle = null;
    target.mDateLabel = null;
    target.mDateText = null;
    target.mMeetingDateCell = null;
    target.mDateIcon = null;
    target.mTimeStartLabel = null;
    target.mStartTimeText = null;
    target.mMeetingStartTimeCell = null;
    target.mStartTimeIcon = null;
    target.mTimeEndLabel = null;
    target.mEndTimeText = null;
    target.mMeetingEndTimeCell = null;
    target.mEndTimeIcon = null;
    target.mAddParticipantsButton = null;
    target.mHeader = null;
    target.mHeaderPersonListLabel = null;
    target.mHeaderPersonList = null;
    target.mLocalLabel = null;
    target.mLocalText = null;
    target.mLocalCell = null;
    target.mSubjectLabel = null;
    target.mSubjectText = null;
    target.mSubjectCell = null;
    target.mDescriptionLabel = null;
    target.mDescriptionText = null;
    target.mDetailsCell = null;
    target.mSendButton = null;
    target.cardContent = null;
  }
}
