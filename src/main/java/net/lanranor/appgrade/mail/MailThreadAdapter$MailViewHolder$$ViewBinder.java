/*
 * Fills the seven view fields of a mail row holder by id and clears them again. bind looks up each
 * view as required, passing the field name so that a missing view can be reported under that name,
 * then casts it to the field's type. unbind nulls the same seven fields so the holder no longer
 * holds the views.
 */
package net.lanranor.appgrade.mail;

import android.view.View;

import butterknife.ButterKnife;

import net.lanranor.R;

/**
 * T may be any MailViewHolder subclass, so the same binding serves message, meeting and match
 * rows.
 */
public class MailThreadAdapter$MailViewHolder$$ViewBinder<T extends MailThreadAdapter.MailViewHolder>
        implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {

        // Each lookup follows the same two steps: find the required view by id, then cast it into
        // the typed field.
        target.personImageView = finder.castView(
                (View) finder.findRequiredView(source, R.id.message_person_image, "field 'personImageView'"),
                R.id.message_person_image, "field 'personImageView'");
        target.personNameView = finder.castView(
                (View) finder.findRequiredView(source, R.id.message_person_name, "field 'personNameView'"),
                R.id.message_person_name, "field 'personNameView'");
        target.mailDateView = finder.castView(
                (View) finder.findRequiredView(source, R.id.message_create_date, "field 'mailDateView'"),
                R.id.message_create_date, "field 'mailDateView'");
        target.mailTextView = finder.castView(
                (View) finder.findRequiredView(source, R.id.message_text, "field 'mailTextView'"),
                R.id.message_text, "field 'mailTextView'");
        target.mailInviteView = finder.castView(
                (View) finder.findRequiredView(source, R.id.message_invite, "field 'mailInviteView'"),
                R.id.message_invite, "field 'mailInviteView'");
        target.mailDateMeeting = finder.castView(
                (View) finder.findRequiredView(source, R.id.message_meeting_date, "field 'mailDateMeeting'"),
                R.id.message_meeting_date, "field 'mailDateMeeting'");
        // This id comes from the net.lanranor.fcem R class, unlike the rest, so the inflated layout
        // must contain that id.
        target.mailButtonView = finder.castView(
                (View) finder.findRequiredView(source, net.lanranor.fcem.R.id.text_send_button, "field 'mailButtonView'"),
                net.lanranor.fcem.R.id.text_send_button, "field 'mailButtonView'");
    }

    @Override
    public void unbind(T target) {
        // Clears exactly the fields set in bind; a new field needs a line in both methods.
        target.personImageView = null;
        target.personNameView = null;
        target.mailDateView = null;
        target.mailTextView = null;
        target.mailInviteView = null;
        target.mailDateMeeting = null;
        target.mailButtonView = null;
    }
}
