/*
 * Binds the new message screen's views into NewMessageFragment fields: the header, its add-person
 * and person-list views, the subject and content labels and edit texts, the content layout and the
 * send button. Each id is found in the source and cast to its field's type. The send button calls
 * sendMessage when clicked, and the person list calls openParticipantList. unbind nulls every
 * field again.
 */
package net.lanranor.appgrade.mail;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class NewMessageFragment$$ViewBinder<T extends net.lanranor.appgrade.mail.NewMessageFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // On this screen the add-person view is only a field, and the person list further down is the
    // one that opens the participant list.
    view = finder.findRequiredView(source, R.id.mail_header_add_person, "field 'mHeaderAddPerson'");
    target.mHeaderAddPerson = finder.castView(view, R.id.mail_header_add_person, "field 'mHeaderAddPerson'");
    // The description names both the field and the sendMessage handler, so an error about a
    // missing view covers both uses.
    view = finder.findRequiredView(source, R.id.message_send_button, "field 'sendButton' and method 'sendMessage'");
    target.sendButton = finder.castView(view, R.id.message_send_button, "field 'sendButton'");
    // sendMessage takes no arguments, so the fragment reads what to send from its own fields, such
    // as the subject and content edit texts.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendMessage();
      }
    });
    view = finder.findRequiredView(source, R.id.mail_layout_header, "field 'mHeader'");
    target.mHeader = finder.castView(view, R.id.mail_layout_header, "field 'mHeader'");
    // A tap on the shown participants opens the participant list on this screen.
    view = finder.findRequiredView(source, R.id.mail_header_person_list, "field 'mHeaderPersonList' and method 'openParticipantList'");
    target.mHeaderPersonList = finder.castView(view, R.id.mail_header_person_list, "field 'mHeaderPersonList'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openParticipantList();
      }
    });
    view = finder.findRequiredView(source, R.id.mail_header_person_list_label, "field 'mHeaderPersonListLabel'");
    target.mHeaderPersonListLabel = finder.castView(view, R.id.mail_header_person_list_label, "field 'mHeaderPersonListLabel'");
    view = finder.findRequiredView(source, R.id.message_subject_label, "field 'mSubjectLabel'");
    target.mSubjectLabel = finder.castView(view, R.id.message_subject_label, "field 'mSubjectLabel'");
    view = finder.findRequiredView(source, R.id.message_subject_edit_text, "field 'mSubjectEditText'");
    target.mSubjectEditText = finder.castView(view, R.id.message_subject_edit_text, "field 'mSubjectEditText'");
    view = finder.findRequiredView(source, R.id.message_content_label, "field 'mContentLabel'");
    target.mContentLabel = finder.castView(view, R.id.message_content_label, "field 'mContentLabel'");
    view = finder.findRequiredView(source, R.id.message_content_edit_text, "field 'mContentEditText'");
    target.mContentEditText = finder.castView(view, R.id.message_content_edit_text, "field 'mContentEditText'");
    // mContentLayout is bound in addition to the content edit text, so the fragment can work with
    // the container and with the field inside it.
    view = finder.findRequiredView(source, R.id.message_content_layout, "field 'mContentLayout'");
    target.mContentLayout = finder.castView(view, R.id.message_content_layout, "field 'mContentLayout'");
  }

  @Override
  public void unbind(T target) {
    // Fields are cleared in bind order; the views keep their listeners until they are discarded.
    target.mHeaderAddPerson = null;
    target.sendButton = null;
    target.mHeader = null;
    target.mHeaderPersonList = null;
    target.mHeaderPersonListLabel = null;
    target.mSubjectLabel = null;
    target.mSubjectEditText = null;
    target.mContentLabel = null;
    target.mContentEditText = null;
    target.mContentLayout = null;
  }
}
