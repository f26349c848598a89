/*
 * Binds FeedbackFragment's views. bind looks up six views by id in the inflated source and casts
 * each one into the matching package-private field. findRequiredView is given a message naming the
 * field, used if that view is missing. unbind nulls the same six fields. The ids and fields must
 * stay in step with the @Bind annotations in FeedbackFragment.
 */
package net.lanranor.appgrade.feedback;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import net.lanranor.R;
import net.lanranor.views.ColoredTextView;

public class FeedbackFragment$$ViewBinder<T extends FeedbackFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.userNameEditText, "field 'mUserNameEditText'");
    target.mUserNameEditText = finder.castView(view, R.id.userNameEditText, "field 'mUserNameEditText'");
    view = finder.findRequiredView(source, R.id.userEmailEditText, "field 'mUserEmailEditText'");
    target.mUserEmailEditText = finder.castView(view, R.id.userEmailEditText, "field 'mUserEmailEditText'");
    // The subjectEditText id goes into the field named mNameEditText.
    view = finder.findRequiredView(source, R.id.subjectEditText, "field 'mNameEditText'");
    target.mNameEditText = finder.castView(view, R.id.subjectEditText, "field 'mNameEditText'");
    // Uses the net.lanranor.fcem R class, matching the fragment's @Bind on this field.
    view = finder.findRequiredView(source, net.lanranor.fcem.R.id.infoEditText, "field 'mInfoEditText'");
    target.mInfoEditText = finder.castView(view, net.lanranor.fcem.R.id.infoEditText, "field 'mInfoEditText'");
    view = finder.findRequiredView(source, R.id.layoutSendButton, "field 'mButtonSend'");
    target.mButtonSend = finder.castView(view, R.id.layoutSendButton, "field 'mButtonSend'");
    view = finder.findRequiredView(source, net.lanranor.fcem.R.id.text_send_button, "field 'mTextViewButton'");
    target.mTextViewButton = finder.castView(view, net.lanranor.fcem.R.id.text_send_button, "field 'mTextViewButton'");
  }

  @Override public void unbind(T target) {
    target.mUserNameEditText = null;
    target.mUserEmailEditText = null;
    target.mNameEditText = null;
    target.mInfoEditText = null;
    target.mButtonSend = null;
    target.mTextViewButton = null;
  }
}
