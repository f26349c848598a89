/*
 * Shows a person's detail cards (company, about, contact, hyperlinks, ongoing items, review and
 * categories) and, for participants, meeting and message buttons. onCreate reads the Person from
 * the arguments and, for participants, requests that person's schedule. onViewCreated then builds
 * the cards in the layout's information container. A local "participant_agenda_finish" broadcast,
 * received only while the fragment is resumed, marks the schedule as loaded.
 * hasAlreadyReceivedData and mIsLoadingCalendar link the meeting button's tap to that broadcast,
 * so a tap made before the data arrives opens the calendar once it does.
 */
package net.lanranor.appgrade.person;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.calendar.CalendarFragment;
import net.lanranor.appgrade.mail.NewMessageFragment;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.model.Entity;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessMainColorButton;

public class PersonDetailInfoFragment extends DetailFragment {

	/**
	 * Argument key under which newInstance stores the Person and onCreate reads it back.
	 */
	protected static final String OBJECT = "object";

	private Person mPerson;
	/**
	 * Person looked up by apid; when the unified-login flag is on it replaces mPerson as the first
	 * message or meeting recipient. It is only assigned in onCreate, for participants with that
	 * flag on.
	 */
	private Person personFromParent;

	/**
	 * Set only by the broadcast receiver once this person's agenda broadcast arrives; the meeting
	 * button opens the calendar directly only after that.
	 */
	private boolean hasAlreadyReceivedData = false;
	/**
	 * Records a meeting tap made before the agenda arrived, so the receiver opens the calendar
	 * itself and then clears this.
	 */
	private boolean mIsLoadingCalendar = false;

	public static PersonDetailInfoFragment newInstance(Person person) {
		PersonDetailInfoFragment f = new PersonDetailInfoFragment();

		Bundle args = new Bundle();
		args.putParcelable(OBJECT, person);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The arguments must hold a Person under OBJECT, otherwise getType below fails; the same
		// object is also handed to the inherited mEntity field.
		mPerson = (Person) getArguments().getParcelable(OBJECT);
		mEntity = mPerson;

		// The parent lookup happens only for participants, and only when the unified-login flag is
		// set for the app's event slug.
		if (mPerson.getType().equals("participant") && ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())) {
			personFromParent = Person.retrieveFromParentByApid(mPerson.getApid());
		}

		if (mPerson.getType().equals("participant")) {
			// The meeting button waits on hasAlreadyReceivedData, which only the receiver below
			// sets.
			RequestsManager.getParticipantSchedule(mPerson.getId());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_entity_person_detail_information, container, false);
		// Kept in the inherited field alongside the returned view.
		mInflater = inflater;

		return root;
	}

	@Override
	public void onViewCreated (View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// The card helpers called next need this container, so it must be found before
		// configInformationContent runs.
		mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);

		configInformationContent();

		addHyperlinksCard(mPerson.getHyperlinks());

		addOnGoingCards();
		addReviewCard(mPerson);
		addCategoryCard(mPerson);

		// Non-participants get no listeners or visibility changes, so their buttons keep whatever
		// the layout defines.
		if (mPerson.getType().equals("participant")) {
			setButtonsListeners(view);
		}
	}

	@Override
	protected Entity getEntity() {
		return mPerson;
	}

	// Information content
	private void configInformationContent() {
		addCompanyCustomView();
		addAboutCustomView();
		addContactCustomView();
	}

	private void addOnGoingCards() {
		addTypedListCard(mPerson.getOnGoings());
	}

	// Company Custom view

	private void addCompanyCustomView () {

		// Plain company-name text wins over a linked company entity, which wins over a job title
		// alone. For example, a person with both a company name and a company object gets only the
		// text card.
		if (!TextUtils.isEmpty(mPerson.getCompanyName())) {
			setMetaCompany();
		} else if (mPerson.getCompany() != null) {
			setCompanyEntity();
		} else if (!TextUtils.isEmpty(mPerson.getJobTitle())) {
			LinearLayout mLinearLayout = addCard(ResourceManager.getString(R.string.section_company));
			addText(mLinearLayout,ResourceManager.getString(R.string.section_job),mPerson.getJobTitle());
		}
	}

	private void setCompanyEntity() {
		// A null job title becomes "" so the cell still gets a subtitle value.
		String jobTitle = (mPerson.getJobTitle() != null) ? mPerson.getJobTitle() : "";

		LinearLayout mLinearLayout = addCard(ResourceManager.getString(R.string.section_company));
		// Tapping the cell opens the company screen by the linked company's id.
		View.OnClickListener click = v -> NavigationManager.INSTANCE.open(getBaseActivity(), "company", mPerson.getCompany().getId());
		addCell(mLinearLayout,mPerson.getCompany().getName(), jobTitle, "exhibitor", click);
	}

	private void setMetaCompany() {
		String jobTitle = (mPerson.getJobTitle() != null) ? mPerson.getJobTitle() : "";

		LinearLayout mLinearLayout = addCard(ResourceManager.getString(R.string.section_company));
		addText(mLinearLayout, mPerson.getCompanyName(), jobTitle);
	}

	// About Custom view

	private void addAboutCustomView () {
		// The about card appears only when info is non-empty; a missing headline is passed as "".
		if (!TextUtils.isEmpty(mPerson.getInfo())) {
			String headline = (mPerson.getHeadline() != null) ? mPerson.getHeadline() : "";

			LinearLayout mLinearLayout = addCard(ResourceManager.getString(R.string.section_about));
			addText(mLinearLayout, headline, mPerson.getInfo());
		}
	}

	// Contact Custom view

	private void addContactCustomView () {
		// The card appears if any one of the five fields is non-empty, and each value is then
		// passed as it is, empty ones included.
		if (checkContactCard()) {
			LinearLayout mLinearLayout = addCard(ResourceManager.getString(R.string.section_contact));
			addPhoneView(mLinearLayout, mPerson.getPhone());
			addMailView(mLinearLayout, mPerson.getMail());
			addSimpleTextView(mLinearLayout, ResourceManager.getString(R.string.detail_title_city), mPerson.getCity());
			addSimpleTextView(mLinearLayout, ResourceManager.getString(R.string.detail_title_state), mPerson.getState());
			addSimpleTextView(mLinearLayout, ResourceManager.getString(R.string.detail_title_country), mPerson.getCountry());
		}
	}

	private boolean checkContactCard () {
		return !TextUtils.isEmpty(mPerson.getPhone()) ||
			   !TextUtils.isEmpty(mPerson.getMail()) ||
			   !TextUtils.isEmpty(mPerson.getCity()) ||
			   !TextUtils.isEmpty(mPerson.getState()) ||
			   !TextUtils.isEmpty(mPerson.getCountry());
	}

	// Button view

	private void setButtonsListeners(View view) {
		TextView meetingButton = (BorderlessMainColorButton) view.findViewById(R.id.create_meeting_label);
		meetingButton.setText(ResourceManager.getString(R.string.meeting));
		meetingButton.setTextColor(AppgradeApplication.mainTextColor);

		TextView mailButton = (BorderlessMainColorButton) view.findViewById(R.id.create_mail_label);
		mailButton.setText(ResourceManager.getString(R.string.message));
		mailButton.setTextColor(AppgradeApplication.mainTextColor);

		// setCompoundDrawableTintList needs API 23, so on older devices the icons keep their
		// default tint.
		if (Build.VERSION.SDK_INT >= 23) {
			ColorStateList iconColor = new ColorStateList(mainTextColorStates, mainTextColors);
			meetingButton.setCompoundDrawableTintList(iconColor);
			mailButton.setCompoundDrawableTintList(iconColor);
		}

		// Both buttons are shown only when the viewed person is not the current user and
		// isAvailableForMeeting returns exactly 1; otherwise both are hidden.
		if (!isParticipantMyUser() && mPerson.isAvailableForMeeting() == 1) {

			// Each button can be switched off on its own by a config flag.
			if (ResourceManager.getFlag("participant_message_disable")) {
				mailButton.setVisibility(View.GONE);
			} else {
				mailButton.setVisibility(View.VISIBLE);

				mailButton.setOnClickListener(btn -> {
					long person = mPerson.getId();
					// The first recipient is the viewed person (the parent-linked person's id
					// under unified login), and the second is the current user's participant id.
					final long[] recipients = new long[] {
							ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug()) ? personFromParent.getId() : person,
							User.getParticipantId(AppgradeApplication.getEventSlugWithUnifiedLogin())
					};
					NewMessageFragment fragment = NewMessageFragment.newInstance(recipients, mPerson.getName());
					getBaseActivity().switchContent(fragment);
				});
			}

			if (ResourceManager.getFlag("participant_meeting_disable")) {
				meetingButton.setVisibility(View.GONE);
			} else {
				meetingButton.setVisibility(View.VISIBLE);
				meetingButton.setOnClickListener(btn -> {
					// If the schedule has already arrived, the calendar opens now; otherwise a
					// progress dialog shows and the tap is remembered for the receiver.
					if (hasAlreadyReceivedData) {
						long person = mPerson.getId();
						final long[] recipients = new long[] {
								ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug()) ? personFromParent.getId() : person,
								User.getParticipantId(AppgradeApplication.getEventSlugWithUnifiedLogin())
						};
						CalendarFragment fragment = CalendarFragment.newInstance(recipients, mPerson.getName());
						getBaseActivity().switchContent(fragment);
					} else {
						mIsLoadingCalendar = true;
						getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.calendar_comparing_loading), true);
					}
				});
			}

		} else {
			meetingButton.setVisibility(View.GONE);
			mailButton.setVisibility(View.GONE);
		}
	}

	private boolean isParticipantMyUser() {

		// This local shadows the field, and the current user is matched by the parent-resolved id
		// rather than mPerson's own id.
		Person personFromParent =  Person.retrieveFromParentByApid(mPerson.getApid());
		long participantId = User.getParticipantId(AppgradeApplication.getEventSlugWithUnifiedLogin());

		return personFromParent.getId() == participantId;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only between onResume and onPause, so a broadcast sent while paused is not
		// seen and hasAlreadyReceivedData stays false.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mCalendarReceivedMessage, new IntentFilter("participant_agenda_finish"));
	}
	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mCalendarReceivedMessage);
		super.onPause();
	}

	private BroadcastReceiver mCalendarReceivedMessage = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// status defaults to false and person_id to 0 when the extras are absent.
			boolean status = intent.getBooleanExtra("status", false);
			long participantId = intent.getLongExtra("person_id", 0);

			// Broadcasts for other people are ignored; for this person the dialog is dismissed and
			// the flag set whether or not status is true.
			if (participantId == mPerson.getId()) {
				getBaseActivity().dismissProgressDialog();
				hasAlreadyReceivedData = true;

				if (status) {
					// Navigation happens only after an earlier tap, and clearing the flag stops a
					// later broadcast from navigating again.
					if (mIsLoadingCalendar) {
						mIsLoadingCalendar = false;
						long person = mPerson.getId();
						final long[] recipients = new long[] {
								ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug()) ? personFromParent.getId() : person,
								User.getParticipantId(AppgradeApplication.getEventSlugWithUnifiedLogin())
						};
						CalendarFragment fragment = CalendarFragment.newInstance(recipients, mPerson.getName());
						getBaseActivity().switchContent(fragment);
					}

					// After a successful load the person is reloaded from storage, but the views
					// already built are not rebuilt here.
					mPerson = Person.retrieveData(mPerson.getId(), AppgradeApplication.getCurrentEventSlug());
				}
			}
		}
	};
}
