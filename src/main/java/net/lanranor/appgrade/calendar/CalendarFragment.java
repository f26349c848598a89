/*
 * Shows the event's schedule in a one-day-at-a-time WeekView and uses the same grid to pick a slot
 * for a new meeting or appointment. With no mode set in mMailType, the fragment shows the user's
 * own calendar. In "appointment" or "meeting" mode it shows a comparison, and tapping an "empty"
 * event opens NewMailFragment. Adding a meeting opens EntityListActivity for a result, then
 * onActivityResult starts ScheduleResponseService, whose local broadcast switches to meeting mode
 * and reloads mEvents. Adding an appointment switches mode at once, using only the user's own
 * participant id. The visible day and hour are saved in onPause and restored in onResume.
 */
package net.lanranor.appgrade.calendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Calendar;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.analytics.events.NamedEvent;
import net.lanranor.analytics.events.PageView;
import net.lanranor.appgrade.calendar.weekview.WeekEventManager;
import net.lanranor.appgrade.calendar.weekview.WeekView;
import net.lanranor.appgrade.calendar.weekview.WeekViewEvent;
import net.lanranor.appgrade.mail.EntityListActivity;
import net.lanranor.appgrade.mail.MailDetailFragment;
import net.lanranor.appgrade.mail.NewMailFragment;
import net.lanranor.appgrade.ongoing.OnGoingDetailFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.User;
import net.lanranor.util.AnalyticsHelperKt;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.FloatingActionButton;
import net.lanranor.views.FloatingActionsMenu;
import net.lanranor.views.Toast;

/**
 * Serves as the WeekView's data source and click handler, so configCalendar must register this
 * fragment before the grid asks for events.
 */
public class CalendarFragment extends ContentFragment implements WeekView.MonthChangeListener, WeekView.EventClickListener, WeekView.EmptyViewClickListener {

    public static final int MIN_SLOT_SIZE = 30;
    private static final String PERSONS_ID = "persons_id";
    private static final String PERSONS_NAME = "persons_name";
    /**
     * Kept at "" and read nowhere in this class.
     */
    protected String mEntityName = "";
    @Bind(R.id.weekView)
    WeekView mWeekView;
    @Bind(R.id.calendar_header_text)
    TextView mHeaderText;
    @Bind(R.id.calendar_person_list)
    TextView mHeaderParticipantNames;
    @Bind(R.id.calendar_header)
    LinearLayout mHeader;
    @Bind(R.id.frame_layout)
    FrameLayout frameLayout;
    @Bind(R.id.calendar_add_meeting)
    FloatingActionButton mAddMeetingButton;
    @Bind(R.id.calendar_add_appointment)
    FloatingActionButton mAddAppointmentButton;
    @Bind(R.id.calendar_add)
    FloatingActionsMenu mAddButton;
    @Bind(R.id.tv_msg_offline_content)
    TextView mOfflineMsgContent;
    @Bind(R.id.tv_msg_offline_title)
    TextView mOfflineMsgTitle;
    /**
     * Base pixel height of one hour, read from resources in onCreateView and scaled in
     * configCalendar.
     */
    private float mHourSize;
    private WeekEventManager mEventManager;
    private Calendar mStartDate;
    /**
     * Participant ids compared in the grid, from the arguments, the activity result or the user's
     * own id; they are also passed to NewMailFragment.
     */
    private long[] mPersonsId;
    private String mPersonsName;
    /**
     * Mode flag: null or empty means plain calendar, while "meeting" or "appointment" means a slot
     * is being picked. The value survives view recreation because it is a fragment field.
     */
    private String mMailType;
    /**
     * Same list is returned for every month WeekView asks about, and it is replaced whenever the
     * mode or participants change.
     */
    private List<WeekViewEvent> mEvents;
    /**
     * Scroll position saved in onPause; null means none has been saved yet, which lets
     * onMonthChange jump to today.
     */
    private Calendar mFirstVisibleDay;
    /**
     * An hour of exactly 0 counts as unset, so configCalendar then picks a default.
     */
    private double mFirstVisibleHour;
    private Calendar mLastDate;
    /**
     * Set by addNewAppointment so a recreated view, whose mode check at 173 would hide the header,
     * re-applies the comparison setup.
     */
    private boolean isFromAppointment;

    /**
     * Opens the participant picker; the chosen ids come back through onActivityResult with
     * RESULT_OK and a PARTICIPANTS_ID extra.
     */
    @OnClick(R.id.calendar_add_meeting)
    public void addNewMeeting() {
        Intent intent = new Intent(getActivity(), EntityListActivity.class);
        intent.putExtra("ENTITY_TYPE", "meeting");
        String eventSlug = AppgradeApplication.getAppEventSlug();
        // The event slug is passed only when unified login is enabled for it.
        if (ResourceManager.getFlag("event_unified_login_enable", eventSlug)) {
            intent.putExtra("EVENT_SLUG", eventSlug);
        }
        startActivityForResult(intent, 102);
        AnalyticsHelperKt.recordAnalyticsEvent(new NamedEvent("newMeeting"), eventSlug);
        // Collapsing also resets the dimming overlay through onMenuCollapsed.
        mAddButton.collapse();
    }

    @OnClick(R.id.calendar_add_appointment)
    public void addNewAppointment() {
        String eventSlug = AppgradeApplication.getEventSlugWithUnifiedLogin();
        mPersonsId = new long[]{User.getParticipantId(eventSlug)};
        mMailType = "appointment";
        mEvents = mEventManager.getEvents(mMailType, mPersonsId);
        // The grid only redraws after this call, because onMonthChange merely hands back mEvents.
        mWeekView.notifyDatasetChanged();
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.calendar_comparing_header));
        mAddButton.collapse();
        mAddButton.setVisibility(View.GONE);
        AnalyticsHelperKt.recordAnalyticsEvent(new NamedEvent("newAppointment"), eventSlug);
        isFromAppointment = true;
    }

    @Override
    protected String getPageName() {
        return "Calendar";
    }

    @Override
    protected PageView getPageView() {
        return new PageView().setEntity("calendar").setType("calendar");
    }

    public CalendarFragment() {
    }

    /**
     * Arguments make onCreateView enter meeting mode with these participants; a name is shown in
     * the header as given.
     */
    public static CalendarFragment newInstance(long[] personsId, String personsName) {
        CalendarFragment fragment = new CalendarFragment();
        Bundle args = new Bundle();
        args.putLongArray(PERSONS_ID, personsId);
        args.putString(PERSONS_NAME, personsName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so responses still arrive while the
        // view is gone. The receiver field is already set here because field initializers run when
        // the fragment is constructed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mScheduleResponse, new IntentFilter("schedule_response_broadcast"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        ButterKnife.bind(this, view);

        mHourSize = getResources().getDimension(R.dimen.calendar_hour_size);
        getBaseActivity().setBannerBehavior(View.GONE);
        mHeader.setBackgroundColor(ResourceManager.getColor(R.color.main_bar_color));
        mHeaderText.setText(ResourceManager.getString(R.string.calendar_comparing_schedules));
        mHeaderText.setTextColor(AppgradeApplication.mainTextColor);

        mAddMeetingButton.setIconDrawable(getResources().getDrawable(R.drawable.icon_organization));
        mAddMeetingButton.setTitle(ResourceManager.getString(R.string.meeting));
        if (ResourceManager.getFlag("participant_meeting_disable")) {
            mAddMeetingButton.setVisibility(View.GONE);
        }

        mAddAppointmentButton.setIconDrawable(getResources().getDrawable(R.drawable.icon_alarm));
        mAddAppointmentButton.setTitle(ResourceManager.getString(R.string.appointment));

        // Removing both buttons and adding them back fixes their menu order as meeting, then
        // appointment.
        mAddButton.removeButton(mAddMeetingButton);
        mAddButton.removeButton(mAddAppointmentButton);
        mAddButton.addButton(mAddMeetingButton);
        mAddButton.addButton(mAddAppointmentButton);

        // Only instances built by newInstance have arguments. Otherwise mMailType keeps its
        // previous value, which is null on first creation.
        if (getArguments() != null) {
            mPersonsId = getArguments().getLongArray(PERSONS_ID);
            mPersonsName = getArguments().getString(PERSONS_NAME);
            mMailType = "meeting";
        }

        // Meeting mode shows the participant names and hides the add menu; every other mode,
        // including "appointment", hides the header.
        if (!TextUtils.isEmpty(mMailType) && mMailType.equals("meeting")) {
            getBaseActivity().configureActionBar(ResourceManager.getString(R.string.calendar_comparing_header));
            mHeaderParticipantNames.setText(mPersonsName);
            mHeaderParticipantNames.setTextColor(AppgradeApplication.mainTextColor);
            mAddButton.setVisibility(View.GONE);
        } else {
            getBaseActivity().configureActionBar(ResourceManager.getString(R.string.calendar_title));
            mHeader.setVisibility(View.GONE);
        }


        mEventManager = new WeekEventManager();
        // Runs before configCalendar, so the list is ready when the grid first calls
        // onMonthChange.
        mEvents = mEventManager.getEvents(mMailType, mPersonsId);

        configCalendar();


        if(isFromAppointment) {
            getBaseActivity().configureActionBar(ResourceManager.getString(R.string.calendar_comparing_header));
            mAddButton.collapse();
            mAddButton.setVisibility(View.GONE);
            isFromAppointment = false;
        }

        // The overlay starts invisible and becomes a dimmed backdrop only while the add menu is
        // open.
        frameLayout.getBackground().setAlpha(0);

        mAddButton.setOnFloatingActionsMenuUpdateListener(new com.getbase.floatingactionbutton.FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // Connectivity is checked each time the menu opens; when offline, both add buttons
                // are disabled and the offline message is shown.
                if(!Reachability.isConnected()) {
                    mAddMeetingButton.setEnabled(false);
                    mAddAppointmentButton.setEnabled(false);
                    mOfflineMsgTitle.setVisibility(View.VISIBLE);
                    mOfflineMsgContent.setVisibility(View.VISIBLE);
                } else {
                    mAddMeetingButton.setEnabled(true);
                    mAddAppointmentButton.setEnabled(true);
                    mOfflineMsgTitle.setVisibility(View.GONE);
                    mOfflineMsgContent.setVisibility(View.GONE);
                }
                // Alpha 200 out of 255 dims the content behind the open menu.
                frameLayout.getBackground().setAlpha(200);
                // Returning true consumes every touch on the overlay, so a tap outside the menu
                // only closes it.
                frameLayout.setOnTouchListener((v, event) -> {
                    mAddButton.collapse();

                    return true;
                });
            }

            @Override
            public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
                // Clearing the listener lets touches reach the calendar again.
                frameLayout.setOnTouchListener(null);
                mOfflineMsgTitle.setVisibility(View.GONE);
                mOfflineMsgContent.setVisibility(View.GONE);
            }
        });

        return view;
    }

    /**
     * Builds the grid from resource settings. The start and end dates are seconds and are
     * converted to milliseconds. Long.parseLong throws if a resource is not numeric.
     */
    private void configCalendar() {
        long startDate = Long.parseLong(ResourceManager.getString(R.string.event_start_date)) * 1000;
        long endDate = Long.parseLong(ResourceManager.getString(R.string.event_end_date)) * 1000;
        setStartDate(startDate);
        setEndDate(endDate);
        // Integer division truncates whole days. For example, a start of 0 and an end of 172800 s
        // give 172800000 / 86400000 = 2, and a span of 2.5 days also gives 2.
        int numberOfDays = (int) ((endDate - startDate) / (1000 * 60 * 60 * 24));
        mWeekView.setNumberOfVisibleDays(1);
        mWeekView.setStartDay(mStartDate);
        mWeekView.setLastDay(mLastDate);
        mWeekView.setNumberOfDays(numberOfDays);
        mWeekView.setTimeFormat(ResourceManager.getString(R.string.calendar_time_format));
        mWeekView.setDayFormat(ResourceManager.getString(R.string.date_format));
        int minSlotSize = Integer.parseInt(ResourceManager.getString(R.string.calendar_min_slot_size));
        // The factor is fractional: with MIN_SLOT_SIZE 30 and a configured slot of 15 the
        // factor is 2, so hours are drawn at twice mHourSize; a slot of 20 gives 1.5, and a slot
        // of 60 gives 0.5.
        int hourHeight = (int) (((float) MIN_SLOT_SIZE / minSlotSize) * mHourSize);
        mWeekView.setHourHeight(hourHeight);

        mWeekView.setOnEventClickListener(this);
        mWeekView.setEmptyViewClickListener(this);
        mWeekView.setMonthChangeListener(this);
        // Runs only while no hour has been saved. If now lies inside the event window, the grid
        // opens at the current hour and today; otherwise it opens at 8 and mFirstVisibleDay stays
        // null.
        if(mFirstVisibleHour == 0) {
            if(Calendar.getInstance().getTimeInMillis() > mStartDate.getTimeInMillis() && Calendar.getInstance().getTimeInMillis() < mLastDate.getTimeInMillis()) {
                mFirstVisibleHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                mFirstVisibleDay = Calendar.getInstance();
            } else {
                mFirstVisibleHour = 8.f;
            }
        }
    }

    /**
     * Moves the end to 23:59:59 of its day in the default time zone. Milliseconds are already 0
     * because the source value was seconds times 1000.
     */
    private void setEndDate(long endDate) {
        mLastDate = Calendar.getInstance();
        mLastDate.setTimeInMillis(endDate);
        mLastDate.set(Calendar.HOUR_OF_DAY, 23);
        mLastDate.set(Calendar.MINUTE, 59);
        mLastDate.set(Calendar.SECOND, 59);
    }

    /**
     * Moves the start to midnight of its day so the first day is fully inside the window.
     */
    private void setStartDate(long startDate) {
        mStartDate = Calendar.getInstance();
        mStartDate.setTimeInMillis(startDate);
        mStartDate.set(Calendar.HOUR_OF_DAY, 0);
        mStartDate.set(Calendar.MINUTE, 0);
        mStartDate.set(Calendar.SECOND, 0);
    }

    @Override
    public List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {
        Calendar currentDate = Calendar.getInstance();
        if (currentDate.after(mStartDate) && currentDate.before(mLastDate)&& mFirstVisibleDay == null) {
            mWeekView.goToDate(currentDate);
        }
        return mEvents;
    }

    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {
        // Types other than these four do nothing. A null type would throw in the string switch.
        String type = event.getType();
        switch (type) {
            case "ongoing":
                getBaseActivity().switchContent(OnGoingDetailFragment.Companion.newInstance(event.getId(), AppgradeApplication.getCurrentEventSlug()));
                break;
            // While a slot is being picked, existing appointments and meetings cannot be opened,
            // so only "empty" slots react.
            case "appointment":
                if (!isCreatingNewMail()) {
                    getBaseActivity().switchContent(MailDetailFragment.newInstance(event.getId()));
                }
                break;
            case "meeting":
                if (!isCreatingNewMail()) {
                    getBaseActivity().switchContent(MailDetailFragment.newInstance(event.getId()));
                }
                break;
            case "empty":
                // Passes the current participants, mode and the slot's start and end times to the
                // compose screen.
                getBaseActivity().switchContent(
                        NewMailFragment.newInstance(mPersonsId, mPersonsName, mMailType, event.getStartTime(), event.getEndTime()));
                break;
        }
    }

    /**
     * True in both "meeting" and "appointment" modes, because the check is only for non-empty.
     */
    private boolean isCreatingNewMail() {
        return !TextUtils.isEmpty(mMailType);
    }

    @Override
    public void onEmptyViewClicked(Calendar time) {
        // Only warns about past times in slot-picking mode; it creates nothing and otherwise
        // ignores the tap.
        if (isCreatingNewMail() && Calendar.getInstance().getTimeInMillis() > time.getTimeInMillis()) {
            Toast.makeText(getActivity(), ResourceManager.getString(R.string.meeting_past_date), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one without PARTICIPANTS_ID, leaves participants and mode
        // unchanged.
        if (resultCode == Activity.RESULT_OK && data.hasExtra("PARTICIPANTS_ID")) {
            mPersonsId = data.getExtras().getLongArray("PARTICIPANTS_ID");
            mPersonsName = data.getExtras().getString("PARTICIPANTS_NAME");

            callScheduleRequests();
        }
    }

    private void callScheduleRequests() {
        // The dialog shown here is dismissed only by the receiver, in both its success and failure
        // branches.
        getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.calendar_comparing_loading));
        // Stored participant agendas are cleared before the service is started with the new ids.
        AppgradeDatabase.getInstance().removeAllParticipantsAgenda();
        Intent intent = new Intent(getBaseActivity(), ScheduleResponseService.class);
        // Uses the slug-specific participant id when unified login is enabled, and the default id
        // otherwise.
        long myPersonId = ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug()) ? User.getParticipantId(AppgradeApplication.getAppEventSlug()) : User.getParticipantId();
        intent.putExtra("my_person_id", myPersonId);
        intent.putExtra("persons_id", mPersonsId);
        getBaseActivity().startService(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered between onCreate and onDestroy, so a schedule response
        // that arrives while paused is still delivered and the progress dialog dismissed.
        if (mFirstVisibleDay != null) {
            mWeekView.goToDate(mFirstVisibleDay);
        }
        if(mFirstVisibleHour != 0) {
            mWeekView.goToHour(mFirstVisibleHour);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved here so onResume, and configCalendar's check for an unset hour, can restore the
        // scroll position after the view is recreated.
        mFirstVisibleDay = mWeekView.getFirstVisibleDay();
        mFirstVisibleHour = mWeekView.getFirstVisibleHour();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mScheduleResponse);
        super.onDestroy();
    }

    BroadcastReceiver mScheduleResponse = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "success" extra counts as failure.
            if (intent.getBooleanExtra("success", false)) {
                getBaseActivity().configureActionBar(ResourceManager.getString(R.string.calendar_comparing_header));
                mHeaderParticipantNames.setText(mPersonsName);
                mHeaderParticipantNames.setTextColor(AppgradeApplication.mainTextColor);
                mHeader.setVisibility(View.VISIBLE);
                mAddButton.setVisibility(View.GONE);
                // Switches to meeting mode before reloading, so later clicks on empty slots
                // compose a meeting with the new participants.
                mMailType = "meeting";
                mEvents = mEventManager.getEvents(mMailType, mPersonsId);
                getBaseActivity().dismissProgressDialog();
                mWeekView.notifyDatasetChanged();
            } else {
                // On failure the mode and events stay as before, while mPersonsId already holds
                // the ids set in onActivityResult.
                getBaseActivity().dismissProgressDialog();
                Toast.makeText(getActivity(), ResourceManager.getString(R.string.calendar_comparing_error), Toast.LENGTH_LONG).show();
            }
        }
    };
}
