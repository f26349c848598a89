/*
 * Lists the messages of one mail thread in a RecyclerView. Each Mail's type string selects one of
 * four view types. Message, meeting and match rows share one layout and one base holder; each
 * subclass shows or hides views in its constructor and then fills them per item. Every other type
 * gets a compact response row with its own layout. Strings, date formats and image options are
 * resolved once in the constructor and shared by all holders. updateData swaps the list and
 * redraws everything.
 */
package net.lanranor.appgrade.mail;

import android.graphics.drawable.GradientDrawable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.Mail;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.DateFormatter;
import net.lanranor.util.LinkUtils;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.PersonCircleImageView;

/**
 * mMailList is the list passed in, not a copy, so the caller should change it only through
 * updateData, which tells the view.
 */
public class MailThreadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final BaseActivity mBaseActivity;
    private final SimpleDateFormat mDateFormat;
    private final SimpleDateFormat mYearFormat;
	private List<Mail> mMailList;
    private final int mListSectionColor;
    private final String mStringConfirmedMessage;
    private final String mStringDeclinedMessage;
    private final String mStringCancelledMessage;
    private final String mStringMeetingDetailButton;
    private final String mStringMeetingInviteDescription;
    private final String mStringMeetingYouInviteDescription;
    private final String mStringGroupMeetingInviteDescription;
    private final String mStringGroupMeetingYouInviteDescription;

    private final DisplayImageOptions optionLoadingPhotoImage;

    /**
     * Values returned by getItemViewType and checked in onCreateViewHolder; the holder class, not
     * this number, decides how a row is bound.
     */
    private static final int TYPE_MESSAGE = 1;
    private static final int TYPE_MEETING = 2;
    private static final int TYPE_MEETING_RESPONSE = 3;
    private static final int TYPE_MATCH = 4;

	/**
	 * Image options show a loading placeholder while a photo loads and the empty-person image when
	 * the URI is empty or loading fails, caching in memory and on disk.
	 */
	public MailThreadAdapter(BaseActivity baseActivity, List<Mail> data) {
        mMailList = data;
        mDateFormat = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_complete), Locale.getDefault());
        mYearFormat = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_year), Locale.getDefault());
        mListSectionColor = AppgradeApplication.listSectionColor;
        mStringConfirmedMessage = ResourceManager.getString(R.string.meeting_status_confirmed_message);
        mStringDeclinedMessage = ResourceManager.getString(R.string.meeting_status_declined_message);
        mStringCancelledMessage = ResourceManager.getString(R.string.meeting_status_cancelled_message);
        mStringMeetingDetailButton = ResourceManager.getString(R.string.meeting_detail_button);
        mStringMeetingInviteDescription = ResourceManager.getString(R.string.meeting_invited_you_description);
        mStringMeetingYouInviteDescription = ResourceManager.getString(R.string.meeting_you_invited_description);
        mStringGroupMeetingInviteDescription = ResourceManager.getString(R.string.meeting_invited_group_description);
        mStringGroupMeetingYouInviteDescription = ResourceManager.getString(R.string.meeting_you_invited_group_description);


        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        builder.showImageOnLoading(Placeholder.loadingPersonImage());
        builder.showImageOnFail(Placeholder.emptyPersonImage());
        builder.showImageForEmptyUri(Placeholder.emptyPersonImage());
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);

        optionLoadingPhotoImage = builder.build();

        mBaseActivity = baseActivity;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;

        // FOCUS_AFTER_DESCENDANTS lets children such as the clickable links in the message text
        // take focus before the card itself.
        if (viewType == TYPE_MESSAGE) {

            itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.card_mail_thread_message, parent, false);
            ((ViewGroup)itemView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            return new MessageViewHolder(itemView);
        } else if (viewType == TYPE_MEETING) {

            // Meeting and match rows reuse the message layout; their differences come only from
            // the holder constructors.
            itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.card_mail_thread_message, parent, false);

            return new MeetingViewHolder(itemView);

        } else if (viewType == TYPE_MATCH) {

            itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.card_mail_thread_message, parent, false);

            return new MatchViewHolder(itemView);
        } else {

            // Reached for TYPE_MEETING_RESPONSE, the only view type not tested above.
            itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.card_mail_thread_meeting_response, parent, false);

            return new MeetingResponseViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Holder classes are siblings, so the test order does not matter; anything not matched is
        // cast to MeetingResponseViewHolder.
        if (holder instanceof MessageViewHolder) {
            ((MessageViewHolder)holder).onBindViewHolder(mMailList.get(position));
        } else if (holder instanceof MeetingViewHolder) {
            ((MeetingViewHolder)holder).onBindViewHolder(mMailList.get(position));
        } else if (holder instanceof MatchViewHolder) {
            ((MatchViewHolder)holder).onBindViewHolder(mMailList.get(position));
        } else {
            ((MeetingResponseViewHolder)holder).onBindViewHolder(mMailList.get(position));
        }
    }

	@Override
	public int getItemCount() {
		return mMailList.size();
	}

    /**
     * Example: type "meeting" gives 2 and the meeting card; an unrecognised type such as "status"
     * falls to default and is drawn as a response row.
     */
    @Override
    public int getItemViewType(int position) {
        switch ((mMailList.get(position)).getType()) {
            case "message":
                return TYPE_MESSAGE;
            case "meeting":
                return TYPE_MEETING;
            case "match":
                return TYPE_MATCH;
            default:
                return TYPE_MEETING_RESPONSE;
        }
    }
    
    @Override
    public long getItemId(int position) {
    	// Uses the mail's id as the item id.
    	return mMailList.get(position).getId();
    }

    class MailViewHolder extends RecyclerView.ViewHolder {
        /**
         * Padded with spaces so the time range reads as start, hour word, end, each separated by a
         * space.
         */
        private final String STRING_MESSAGE_HOUR =
                " " + ResourceManager.getString(R.string.attraction_hour) + " ";
        @Bind(R.id.message_person_image) PersonCircleImageView personImageView;
        @Bind(R.id.message_person_name) ColoredTextView personNameView;
        @Bind(R.id.message_create_date) TextView mailDateView;
        @Bind(R.id.message_text) TextView mailTextView;
        @Bind(R.id.message_invite) TextView mailInviteView;
        @Bind(R.id.message_meeting_date) TextView mailDateMeeting;

        @Bind(net.lanranor.fcem.R.id.text_send_button)
        ColoredTextView mailButtonView;

        /**
         * Each holder owns its own time formatter, while the date formats are shared through the
         * adapter.
         */
        SimpleDateFormat hourFormatter = new SimpleDateFormat(
                ResourceManager.getString(R.string.time_format), Locale.getDefault());

        MailViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Fills every shared view even where a subclass has hidden it. The meeting line is the
         * year-formatted start date, " - ", the start time, the hour word and the end time, with
         * each time passed through DateFormatter.correctTime.
         */
        public void onBindViewHolder(Mail mail) {

            personNameView.setText(mail.getPerson().getName());
            mailDateView.setText(mDateFormat.format(mail.getCreatedDate()));

            String startDate = DateFormatter.correctTime(hourFormatter.format(mail.getStartDate()));
            String endDate = DateFormatter.correctTime(hourFormatter.format(mail.getEndDate()));
            mailDateMeeting.setText(
                    mYearFormat.format(mail.getStartDate()) +
                            " - " + startDate +
                            STRING_MESSAGE_HOUR + endDate);

            ImageLoader.getInstance().displayImage(mail.getPerson().getPhoto(), personImageView, optionLoadingPhotoImage);

            // The photo opens the profile of the sender id from getFromPerson, which may differ
            // from the person whose name and photo are shown.
            personImageView.setOnClickListener(new PersonClickListener(mail.getFromPerson()));
        }

        private class PersonClickListener implements View.OnClickListener {
            private final long mParticipantId;

            public PersonClickListener(Long fromPerson) {
                // The Long sender id is unboxed into a primitive here.
                mParticipantId = fromPerson;
            }

            @Override
            public void onClick(View v) {
                NavigationManager.INSTANCE.open(mBaseActivity, "person", mParticipantId, AppgradeApplication.getAppEventSlug());
            }
        }

    }

    class MatchViewHolder extends MailViewHolder {

        MatchViewHolder(View matchButton) {
            super(matchButton);

            // Visibility is set once per holder; RecyclerView reuses a holder only for the same
            // view type, so bind never has to reset it.
            mailInviteView.setVisibility(View.VISIBLE);
            mailButtonView.setVisibility(View.GONE);
            mailDateMeeting.setVisibility(View.GONE);
            mailTextView.setVisibility(View.GONE);

        }

        public void onBindViewHolder(Mail mail) {
            super.onBindViewHolder(mail);

            String name = mail.getPerson().getName();
            String mailMessage = ResourceManager.getString(R.string.mail_match_message);

            // Show the first participant that is not the logged-in user
            for (Person person : (List<Person>) mail.getPersons().get("participant")) {
                if (person.getId() != User.getParticipantId(AppgradeApplication.getEventSlugWithUnifiedLogin())) {
                    name = person.getName();
                    break;
                }
            }

            personNameView.setText(name);
            // Plain text replacement of "%s" rather than String.format, so other format tokens
            // stay in the text.
            mailInviteView.setText(mailMessage.replace("%s", name));
        }
    }

    class MeetingViewHolder extends MailViewHolder {

        MeetingViewHolder(View meetingView) {
            super(meetingView);

            mailInviteView.setVisibility(View.VISIBLE);
            mailButtonView.setVisibility(View.VISIBLE);
            mailButtonView.setText(mStringMeetingDetailButton);
            mailButtonView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_organization, 0, 0, 0);
            mailButtonView.setPadding(0,0,0,0);

        }

        public void onBindViewHolder(Mail mail) {
            super.onBindViewHolder(mail);

            String message;

            // When the user sent the invite, the count excludes the user: with 2 participants "%s"
            // becomes 1 in the one-to-one text; with 4, "%d" becomes 3 in the group text.
            // Otherwise the sender's name is prefixed, and the one-to-one text carries no count.
            if (mail.getFromPerson() == User.getParticipantId(AppgradeApplication.getEventSlugWithUnifiedLogin())) {

                if (((List<?>) mail.getPersons().get("participant")).size() <= 2) {

                    message = mStringMeetingYouInviteDescription.replace("%s",
                            String.valueOf(((List<?>) mail.getPersons().get("participant")).size()-1));
                } else {
                    message = mStringGroupMeetingYouInviteDescription.replace("%d",
                            String.valueOf(((List<?>) mail.getPersons().get("participant")).size()-1));
                }

            } else {

                message = mail.getPerson().getName() + " " + (((List<?>) mail.getPersons().get("participant")).size() <= 2 ?
                        mStringMeetingInviteDescription :
                        mStringGroupMeetingInviteDescription.replace("%d", String.valueOf(((List<?>) mail.getPersons().get("participant")).size() - 1)));
            }

            mailTextView.setText(message);
            mailInviteView.setText(mail.getName());

            // Set again on every bind so a reused holder opens the detail for the mail it now
            // shows.
            mailButtonView.setOnClickListener(v -> mBaseActivity.switchContent(MailDetailFragment.newInstance(mail.getId())));
        }
    }

    class MessageViewHolder extends MailViewHolder {
        MessageViewHolder(View messageView) {
            super(messageView);
            mailInviteView.setVisibility(View.GONE);
            mailButtonView.setVisibility(View.GONE);
            mailDateMeeting.setVisibility(View.GONE);
        }

        public void onBindViewHolder(Mail mail) {
            super.onBindViewHolder(mail);
            // Links are made clickable and drawn in the list section colour; LinkMovementMethod is
            // what lets taps on them work.
            mailTextView.setText(LinkUtils.Companion.withClickableLinks(mail.getInfo()));
            mailTextView.setLinkTextColor(AppgradeApplication.listSectionColor);
            mailTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    class MeetingResponseViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.meeting_response_text) TextView mailTextView;

        MeetingResponseViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // The text view's background must be a GradientDrawable or this cast fails; it is
            // tinted with the section colour.
            final GradientDrawable bg = (GradientDrawable) mailTextView.getBackground();
            bg.setColor(mListSectionColor);
        }

        public void onBindViewHolder(Mail mail) {
            // The sender's name is followed by a space and the status text.
            mailTextView.setText(mail.getPerson().getName() + " " + getStatusMessage(mail.getStatus()));
        }

        /**
         * Statuses 1, 2 and 3 map to confirmed, declined and cancelled; any other value yields "",
         * leaving only the name and a trailing space.
         */
        private String getStatusMessage(int status) {

            switch (status) {
                case 1: // confirmed
                    return mStringConfirmedMessage;
                case 2: // declined
                    return mStringDeclinedMessage;
                case 3: // cancelled
                    return mStringCancelledMessage;
                default:
                    return "";
            }
        }
    }

    public void updateData(List<Mail> mailList) {

        // Swaps the list and redraws every row, with no item-level change animations.
        mMailList = mailList;
        notifyDataSetChanged();
    }
}
