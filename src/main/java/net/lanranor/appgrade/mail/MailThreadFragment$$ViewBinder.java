/*
 * Binds the mail thread screen's views into MailThreadFragment fields and wires two of them to
 * fragment methods. Each view is found by id in the source, cast to its field's type and stored on
 * the target. The person list and the new-message icon also get click listeners that call
 * showParticipantList and sendNewMessage. unbind clears every field it set, so call it once the
 * fragment's views are gone.
 */
package net.lanranor.appgrade.mail;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class MailThreadFragment$$ViewBinder<T extends net.lanranor.appgrade.mail.MailThreadFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from the source, and the quoted description
    // names the field in that error message.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerList'");
    target.mRecyclerList = finder.castView(view, R.id.recycler_view, "field 'mRecyclerList'");
    view = finder.findRequiredView(source, R.id.mail_layout_header, "field 'mHeader'");
    target.mHeader = finder.castView(view, R.id.mail_layout_header, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.mail_header_person_list_label, "field 'mHeaderTitle'");
    target.mHeaderTitle = finder.castView(view, R.id.mail_header_person_list_label, "field 'mHeaderTitle'");
    view = finder.findRequiredView(source, R.id.mail_header_add_person, "field 'mHeaderIconMeeting'");
    target.mHeaderIconMeeting = finder.castView(view, R.id.mail_header_add_person, "field 'mHeaderIconMeeting'");
    // The description names the method as well because this view also gets a click listener, so a
    // missing view fails both the field and the handler.
    view = finder.findRequiredView(source, R.id.mail_header_person_list, "field 'mHeaderPersonList' and method 'showParticipantList'");
    target.mHeaderPersonList = finder.castView(view, R.id.mail_header_person_list, "field 'mHeaderPersonList'");
    // The listener is set on the found view, not the cast field, so the click reaches the fragment
    // whatever the field's declared type.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showParticipantList();
      }
    });
    view = finder.findRequiredView(source, R.id.mail_thread_new_message_icon, "field 'mNewMessageIconView' and method 'sendNewMessage'");
    target.mNewMessageIconView = finder.castView(view, R.id.mail_thread_new_message_icon, "field 'mNewMessageIconView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendNewMessage();
      }
    });
    view = finder.findRequiredView(source, R.id.mail_thread_new_message_text, "field 'mNewMessageTextView'");
    target.mNewMessageTextView = finder.castView(view, R.id.mail_thread_new_message_text, "field 'mNewMessageTextView'");
  }

  @Override
  public void unbind(T target) {
    // Only fields are cleared; the listeners stay on the views and are dropped along with them.
    target.mRecyclerList = null;
    target.mHeader = null;
    target.mHeaderTitle = null;
    target.mHeaderIconMeeting = null;
    target.mHeaderPersonList = null;
    target.mNewMessageIconView = null;
    target.mNewMessageTextView = null;
  }
}
