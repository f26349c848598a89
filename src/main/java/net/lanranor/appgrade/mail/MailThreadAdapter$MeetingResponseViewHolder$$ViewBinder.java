/*
 * Binds the meeting response row's views: bind finds meeting_response_text in the row and casts it
 * into the holder's mailTextView field, and unbind sets that field back to null.
 */
package net.lanranor.appgrade.mail;

import android.view.View;

import butterknife.ButterKnife;

import net.lanranor.R;

public class MailThreadAdapter$MeetingResponseViewHolder$$ViewBinder<T extends net.lanranor.appgrade.mail.MailThreadAdapter.MeetingResponseViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.meeting_response_text, "field 'mailTextView'");
    target.mailTextView = finder.castView(view, R.id.meeting_response_text, "field 'mailTextView'");
  }

  @Override
  public void unbind(T target) {
    target.mailTextView = null;
  }
}
