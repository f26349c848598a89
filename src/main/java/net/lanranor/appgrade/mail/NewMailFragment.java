/*
 * Builds the form for creating either a meeting invitation or an appointment. newInstance packs
 * the participants, type and start and end Calendars into arguments, and onCreate unpacks them
 * along with the allowed date range. onCreateView binds the views, styles the header by type and
 * fills the card; the required-field list is loaded before the hidden fields so labels get their
 * asterisks. The date and time pickers write straight into mStartTime and mEndTime, and the
 * participant list returns new ids through onActivityResult. The send button validates the input
 * and hands a CreateMail to RequestsManager, and mSendMailBroadcastReceiver then shows either an
 * error or the created item.
 */
package net.lanranor.appgrade.mail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.datetimepicker.date.DatePickerDialog;
import com.android.datetimepicker.time.RadialPickerLayout;
import com.android.datetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateMail;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

/**
 * The fragment is itself the listener for both picker dialogs, so every date or time pick comes
 * back into onDateSet or onTimeSet here.
 */
public class NewMailFragment extends ContentFragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener  {

    /**
     * Argument keys shared by newInstance and onCreate; the start and end Calendars use literal
     * keys instead.
     */
    private static final String PERSONS_ID = "persons_id";
    private static final String PERSONS_NAME = "persons_name";
    private static final String TYPE = "type";

    @Bind(R.id.meeting_info_title) ColoredTextView mInfoCardTitle;
    @Bind(R.id.meeting_date_label) TextView mDateLabel;
    @Bind(R.id.meeting_date_text) TextView mDateText;
    @Bind(R.id.meeting_date_cell) LinearLayout mMeetingDateCell;
    @Bind(R.id.meeting_date_icon) ColoredImageView mDateIcon;
    @Bind(R.id.meeting_start_time_label) TextView mTimeStartLabel;
    @Bind(R.id.meeting_start_time_text) TextView mStartTimeText;
    @Bind(R.id.meeting_start_time_cell) LinearLayout mMeetingStartTimeCell;
    @Bind(R.id.meeting_start_time_icon) ColoredImageView mStartTimeIcon;
    @Bind(R.id.meeting_end_time_label) TextView mTimeEndLabel;
    @Bind(R.id.meeting_end_time_text) TextView mEndTimeText;
    @Bind(R.id.meeting_end_time_cell) LinearLayout mMeetingEndTimeCell;
    @Bind(R.id.meeting_end_time_icon) ColoredImageView mEndTimeIcon;
    @Bind(R.id.mail_header_add_person) ImageView mAddParticipantsButton;
    @Bind(R.id.mail_layout_header) LinearLayout mHeader;
    @Bind(R.id.mail_header_person_list_label) TextView mHeaderPersonListLabel;
    @Bind(R.id.mail_header_person_list) TextView mHeaderPersonList;
    @Bind(R.id.meeting_local_label) TextView mLocalLabel;
    @Bind(R.id.meeting_local_text) EditText mLocalText;
    @Bind(R.id.meeting_local_cell) LinearLayout mLocalCell;
    @Bind(R.id.meeting_subject_label) TextView mSubjectLabel;
    @Bind(R.id.meeting_subject_text) EditText mSubjectText;
    @Bind(R.id.meeting_subject_cell) LinearLayout mSubjectCell;
    @Bind(R.id.meeting_description_label) TextView mDescriptionLabel;
    @Bind(R.id.meeting_description_text) EditText mDescriptionText;
    @Bind(R.id.meeting_description_cell) LinearLayout mDetailsCell;
    @Bind(R.id.meeting_send_button) BorderlessButton mSendButton;
    @Bind(R.id.card_content) LinearLayout cardContent;

    /**
     * Starts as the ids passed to newInstance and is replaced by the participant list result;
     * getMail reads its length, so it must be non-null when sending.
     */
    private long[] mPersonsId;
    private String mPersonsName;
    private String mType;
    /**
     * Both Calendars are edited in place by the pickers and read by validation and getMail, so
     * they always hold the values about to be sent.
     */
    private Calendar mStartTime;
    private Calendar mEndTime;
    /**
     * Bounds of the event built in onCreate; they limit the date picker and the year accepted in
     * onDateSet.
     */
    private Calendar mLimitStartDate;
    private Calendar mLimitEndDate;
    /**
     * Filled by getHiddenFields and getRequiredFields during onCreateView; isRequiredDataFilled
     * needs both set before the first send.
     */
    private List<String> mHiddenInformation;
    protected List<String> mRequiredField;

    private SimpleDateFormat mFormatDate;
    private SimpleDateFormat mFormatTime;

    private String mScreenName = "New Meeting";

    /**
     * Receives the result of a send started by sendMeeting or sendAppointment, and first closes
     * the progress dialog those calls opened.
     */
    private BroadcastReceiver mSendMailBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getBaseActivity().dismissProgressDialog();

            // A mail_id of 0 means the send failed; Bundle.getLong also returns 0 when the key is
            // absent, so a missing id is treated as a failure too.
            if(intent.getExtras().getLong("mail_id") == 0){
                showNotSentError(intent.getExtras().getString("error_message"));
            } else {

                // The toast depends on mType; a type other than these two shows no toast but still
                // navigates.
                if(mType.equals("appointment")){
                    Toast.makeText(context, ResourceManager.getString(R.string.appointment_created), Toast.LENGTH_LONG).show();
                } else if(mType.equals("meeting")){
                    Toast.makeText(context, ResourceManager.getString(R.string.meeting_send), Toast.LENGTH_LONG).show();
                }

                // resetStack runs before switchContent, so the detail fragment is the last content
                // requested after the calendar is opened.
                resetStack();
                getBaseActivity().switchContent(MailDetailFragment.newInstance(intent.getExtras().getLong("mail_id")));
            }
        }
    };

    public NewMailFragment() {
    }

    @OnClick (R.id.meeting_date_cell)
    public void configDatePicker(){
        // Only the global "_date_change_disable" flag is checked here; the type-prefixed flag in
        // addCardFormMail affects whether the cells take taps.
        if (!ResourceManager.getFlag("_date_change_disable")){
            // Opens on mStartTime's date and is bounded by the event limits from onCreate.
            DatePickerDialog dialog = DatePickerDialog.newInstance(this,
                    mStartTime.get(Calendar.YEAR),
                    mStartTime.get(Calendar.MONTH),
                    mStartTime.get(Calendar.DAY_OF_MONTH));
            dialog.setMinDate(mLimitStartDate);
            dialog.setMaxDate(mLimitEndDate);
            dialog.show(getActivity().getFragmentManager(), "date");
        }
    }

    @OnClick (R.id.meeting_start_time_cell)
    public void configStartTimePicker(){
        if (!ResourceManager.getFlag("_date_change_disable")){
            // The clock is 12-hour only when the language resource is exactly "en"; any other
            // value gives 24-hour.
            boolean is24HourFormat = !ResourceManager.getString(R.string.language).equals("en");
            TimePickerDialog dialog = TimePickerDialog.newInstance(this,
                    mStartTime.get(Calendar.HOUR_OF_DAY),
                    mStartTime.get(Calendar.MINUTE),
                    is24HourFormat);
            // The "start" tag is what onTimeSet looks up to know which Calendar to change.
            dialog.show(getActivity().getFragmentManager(), "start");
        }
    }

    @OnClick (R.id.meeting_end_time_cell)
    public void configEndTimePicker(){
        if (!ResourceManager.getFlag("_date_change_disable")){
            boolean is24HourFormat = !ResourceManager.getString(R.string.language).equals("en");
            TimePickerDialog dialog = TimePickerDialog.newInstance(this,
                    mEndTime.get(Calendar.HOUR_OF_DAY),
                    mEndTime.get(Calendar.MINUTE),
                    is24HourFormat);
            // The "end" tag routes the pick to mEndTime in onTimeSet.
            dialog.show(getActivity().getFragmentManager(), "end");
        }
    }

    @OnClick (R.id.mail_header_add_person)
    public void openParticipantList(){
        // Sends the current selection so the list can show it; request code 102 comes back through
        // onActivityResult.
        Intent intent = new Intent(getActivity(), EntityListActivity.class);
        intent.putExtra("PARTICIPANTS_ID", mPersonsId);
        intent.putExtra("PARTICIPANTS_NAME", mPersonsName);
        intent.putExtra("ENTITY_TYPE", "meeting");
        startActivityForResult(intent, 102);
    }

    /**
     * Handles the send button: it validates the form, builds the payload and dispatches it by
     * type, using the outer fragment's fields and views.
     */
    class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The payload is built from the current field values before any check, and it is only
            // used when every check passes.
            CreateMail m = getMail();
            boolean isToSend = false;
            long now = Calendar.getInstance().getTimeInMillis();

            // Checks run in a fixed order (connection, start in the past, start not before end,
            // required fields) and only the first failure is shown. For example, a start equal to
            // the end fails the >= test and shows the time error.
            if(!isConnected()){
                showNoConnectionDialog();
            } else if(now >= mStartTime.getTimeInMillis()){
                showPastTimeError();
            }  else if(mStartTime.getTimeInMillis() >= mEndTime.getTimeInMillis()) {
                showTimeError();
            } else if(!isRequiredDataFilled()){
                showEmptyMessageError();
            } else if(isRequiredDataFilled()) {
                isToSend = true;
            }

            if(isToSend){
                sendMail(m);
            }
        }

        /**
         * Stamps status 0 for a meeting and 1 for an appointment; any other type sends nothing and
         * leaves no progress dialog open.
         */
        private void sendMail(CreateMail m){
            if (mType.equals("meeting")) {
                m.status = 0;
                sendMeeting(m);
            } else if (mType.equals("appointment")) {
                m.status = 1;
                sendAppointment(m);
            }
        }

        private void showTimeError() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(ResourceManager.getString(R.string.meeting_error_date_title));
            builder.setMessage(ResourceManager.getString(R.string.meeting_time_error));
            builder.setCancelable(true);
            builder.setNeutralButton(ResourceManager.getString(R.string.mail_got_it), (dialog, id) -> dialog.dismiss());
            builder.show();
        }

        private void showPastTimeError() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(ResourceManager.getString(R.string.meeting_error_date_title));
            builder.setMessage(ResourceManager.getString(R.string.meeting_past_date));
            builder.setCancelable(true);
            builder.setNeutralButton(ResourceManager.getString(R.string.mail_got_it), (dialog, id) -> dialog.dismiss());
            builder.show();
        }

        /**
         * Times are sent in whole seconds: 90,500 ms becomes 90 because the long division
         * truncates. The sender id comes from the user record for the current event slug.
         */
        private CreateMail getMail() {
            CreateMail result = new CreateMail();
            result.name = mSubjectText.getText().toString();
            result.local = mLocalText.getText().toString();
            result.info = mDescriptionText.getText().toString();
            result.start_time = mStartTime.getTimeInMillis() / 1000;
            result.end_time = mEndTime.getTimeInMillis() / 1000;
            result.type = mType;
            result.from_person = User.getParticipantId(AppgradeApplication.getEventSlugWithUnifiedLogin());

            // Boxes the primitive id array into the List<Long> the payload holds; an empty array
            // gives an empty list.
            List<Long> p = new ArrayList<>(mPersonsId.length);
            for (long i:mPersonsId){
                p.add(i);
            }
            result.person = p;
            return result;
        }

        private boolean isConnected() {
            return Reachability.isConnected();
        }

        public void showNoConnectionDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(ResourceManager.getString(R.string.login_error_bad_connection_title));
            builder.setMessage(ResourceManager.getString(R.string.mail_send_no_connection));
            builder.setCancelable(true);
            builder.setNeutralButton(ResourceManager.getString(R.string.mail_got_it), (dialog, id) -> dialog.dismiss());
            builder.show();
        }

        private void showEmptyMessageError() {
            Toast.makeText(getActivity(), ResourceManager.getString(R.string.meeting_send_empty), Toast.LENGTH_LONG).show();
        }

        /**
         * The progress dialog opened here stays up until the broadcast receiver dismisses it.
         */
        private void sendMeeting(CreateMail mail) {
            getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.meeting_send_loading));
            RequestsManager.sendMeeting(mail);
        }

        private void sendAppointment(CreateMail mail) {
            getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.appointment_create));
            RequestsManager.createAppointment(mail);
        }

    }

    /**
     * Factory that puts all construction data into the argument Bundle, which onCreate reads back;
     * the Calendars are stored as Serializable.
     */
    public static NewMailFragment newInstance(long[] personsId,
                                              String personsName,
                                              String type,
                                              Calendar startTime,
                                              Calendar endTime) {
        NewMailFragment fragment = new NewMailFragment();
        Bundle args = new Bundle();
        args.putLongArray(PERSONS_ID, personsId);
        args.putString(PERSONS_NAME, personsName);
        args.putString(TYPE, type);
        args.putSerializable("start_time", startTime);
        args.putSerializable("end_time", endTime);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The arguments are unpacked before super.onCreate, so the fields are set before any
        // base-class setup runs.
        mPersonsId = getArguments().getLongArray(PERSONS_ID);
        mPersonsName = getArguments().getString(PERSONS_NAME);
        mType = getArguments().getString(TYPE);
        mStartTime = (Calendar)getArguments().getSerializable("start_time");
        mEndTime = (Calendar)getArguments().getSerializable("end_time");
        // Both formats come from resource patterns with the device locale; mFormatDate is used
        // after a date pick and mFormatTime for both time lines.
        mFormatDate = new SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault());
        mFormatTime = new SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault());

        // Date limits
        mLimitStartDate = Calendar.getInstance();
        // The resource holds seconds, so it is multiplied by 1000 for milliseconds; a non-numeric
        // value makes Long.parseLong throw NumberFormatException.
        long startTimestamp = Long.parseLong(ResourceManager.getString(R.string.event_start_date)) * 1000;
        mLimitStartDate.setTimeInMillis(startTimestamp);

        mLimitEndDate = Calendar.getInstance();
        long endTimestamp = Long.parseLong(ResourceManager.getString(R.string.event_end_date)) * 1000;
        mLimitEndDate.setTimeInMillis(endTimestamp);

        super.onCreate(savedInstanceState);
        // Registers the send-result receiver with the base class under the "send_mail_broadcast"
        // key.
        registerResultReceiver(mSendMailBroadcastReceiver, "send_mail_broadcast");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_new_meeting, container, false);

        // Binding must come before configHeader and addCardFormMail, since both write to the bound
        // views.
        ButterKnife.bind(this, rootView);

        configHeader();
        addCardFormMail();

        // The send button gets its listener in code rather than through @OnClick, so all the send
        // logic stays in MyOnClickListener.
        mSendButton.setOnClickListener(new MyOnClickListener());
        mSendButton.setText(ResourceManager.getString(R.string.mail_send_button));

        return rootView;
    }

    /**
     * Sets the action bar title and header by type: a meeting shows an invite header in the app
     * colors, and any other type hides the header.
     */
    private void configHeader() {
        setHasOptionsMenu(true);

        String nav_title;

        if(mType.equals("meeting")){
            nav_title = ResourceManager.getString(R.string.meeting);

            mHeader.setBackgroundColor(AppgradeApplication.mainColor);
            mHeaderPersonListLabel.setText(ResourceManager.getString(R.string.meeting_invite_to));
            mHeaderPersonListLabel.setTextColor(AppgradeApplication.mainTextColor);
            mHeaderPersonList.setText(mPersonsName);
            mHeaderPersonList.setTextColor(AppgradeApplication.mainTextColor);
            mAddParticipantsButton.setColorFilter(AppgradeApplication.mainTextColor);
            // The flag name is built from the type, for example "meeting_group_disable", and when
            // set it hides the add-participants button.
            if(ResourceManager.getFlag(mType + "_group_disable"))
                mAddParticipantsButton.setVisibility(View.GONE);

        } else {
            nav_title = ResourceManager.getString(R.string.appointment);
            mHeader.setVisibility(View.GONE);
        }

        getBaseActivity().configureActionBar(nav_title);
    }

    /**
     * Shows the location, subject and details cells unless the "<type>_hidden_fields" config lists
     * them; the two branches differ only in the subject and details hints.
     */
    private void getHiddenFields(){

        mHiddenInformation = ResourceManager.getConfigList(mType+"_hidden_fields");

        if(mType.equals("appointment")){
            if(!mHiddenInformation.contains("location")){
                mLocalCell.setVisibility(View.VISIBLE);
                // setRequiredLabel reads mRequiredField, so getRequiredFields must already have
                // run.
                setRequiredLabel(mLocalLabel, "location", R.string.meeting_local);
                mLocalText.setHint(ResourceManager.getString(R.string.meeting_local_hint));
            }

            if (!mHiddenInformation.contains("subject")) {
                mSubjectCell.setVisibility(View.VISIBLE);
                setRequiredLabel(mSubjectLabel, "subject", R.string.meeting_subject);
                mSubjectText.setHint(ResourceManager.getString(R.string.appointment_subject_hint));

            }

            if (!mHiddenInformation.contains("details")) {
                mDetailsCell.setVisibility(View.VISIBLE);
                setRequiredLabel(mDescriptionLabel, "details", R.string.meeting_description);
                mDescriptionText.setHint(ResourceManager.getString(R.string.appointment_description_hint));
            }
        } else {
            if(!mHiddenInformation.contains("location")){
                mLocalCell.setVisibility(View.VISIBLE);
                setRequiredLabel(mLocalLabel, "location", R.string.meeting_local);
                mLocalText.setHint(ResourceManager.getString(R.string.meeting_local_hint));
            }

            if (!mHiddenInformation.contains("subject")) {
                mSubjectCell.setVisibility(View.VISIBLE);
                setRequiredLabel(mSubjectLabel, "subject", R.string.meeting_subject);
                mSubjectText.setHint(ResourceManager.getString(R.string.meeting_subject_hint));

            }

           if (!mHiddenInformation.contains("details")) {
                mDetailsCell.setVisibility(View.VISIBLE);
                setRequiredLabel(mDescriptionLabel, "details", R.string.meeting_description);
                mDescriptionText.setHint(ResourceManager.getString(R.string.meeting_description_hint));
            }
        }
    }

    /**
     * Loads "<type>_required_fields" and always adds subject and details, checking contains first
     * so they are not duplicated; the returned list must support add.
     */
    protected void getRequiredFields() {
        mRequiredField = ResourceManager.getConfigList(mType + "_required_fields");

        if (!mRequiredField.contains("subject")) {
            mRequiredField.add("subject");
        }
        if (!mRequiredField.contains("details")) {
            mRequiredField.add("details");
        }
    }

    /**
     * Returns false at the first required field that is shown, mapped and empty. For example, with
     * required [subject, details], hidden [details] and an empty subject, subject fails and the
     * result is false.
     */
    private boolean isRequiredDataFilled() {
        EditText f;
        for(String field : mRequiredField){
            f = getEditTextFieldByName(field);
            // A required field passes if it is hidden (the user can't fill it), unmapped or
            // non-empty.
            if(mHiddenInformation.contains(field) || f == null || !TextUtils.isEmpty(f.getText())){
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps a config field name to its EditText; any other name gives null, which
     * isRequiredDataFilled lets pass.
     */
    private EditText getEditTextFieldByName(String field) {
        EditText f = null;
        switch (field){
            case "details":
                f = mDescriptionText;
                break;

            case "location":
                f = mLocalText;
                break;

            case "subject":
                f = mSubjectText;
                break;
        }
        return f;
    }

    /**
     * The parameter shadows the field of the same name, so the list is read through
     * this.mRequiredField. A required field gets " *" appended to its resource label.
     */
    protected void setRequiredLabel(TextView field, String mRequiredField, int resString) {
        String str = ResourceManager.getString(resString);
        if (this.mRequiredField.contains(mRequiredField)) {
            str += " *";
        }
        field.setText(str);
    }

    /**
     * Stops the three date and time cells from taking taps and dims their icons to gray at 30%
     * opacity.
     */
    private void setEditButtonDisabled(){
        mMeetingDateCell.setClickable(false);
        mDateIcon.setColorFilter(Color.GRAY);
        mDateIcon.setAlpha(0.3f);

        mMeetingStartTimeCell.setClickable(false);
        mStartTimeIcon.setColorFilter(Color.GRAY);
        mStartTimeIcon.setAlpha(0.3f);

        mMeetingEndTimeCell.setClickable(false);
        mEndTimeIcon.setColorFilter(Color.GRAY);
        mEndTimeIcon.setAlpha(0.3f);
    }

    /**
     * Fills the info card with the labels and the initial date and times, then loads the required
     * and hidden field settings.
     */
    private void addCardFormMail() {
        SimpleDateFormat formatYear = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_year), Locale.getDefault());

        mInfoCardTitle.setText(ResourceManager.getString(R.string.meeting_form_title));
        // The flag name depends on the type, for example "appointment_date_change_disable".
        if (ResourceManager.getFlag(mType + "_date_change_disable")){
            setEditButtonDisabled();
        }
        mDateLabel.setText(ResourceManager.getString(R.string.meeting_date));
        // The date line first shows the chosen slot's date with the year format. After a pick it
        // shows mStartTime in the shorter date format.
        mDateText.setText(formatYear.format(mStartTime.getTime()));
        mTimeStartLabel.setText(ResourceManager.getString(R.string.meeting_start));
        mStartTimeText.setText(mFormatTime.format(mStartTime.getTime()));
        mTimeEndLabel.setText(ResourceManager.getString(R.string.meeting_end));
        mEndTimeText.setText(mFormatTime.format(mEndTime.getTime()));

        // Required fields go first because getHiddenFields labels fields through setRequiredLabel,
        // which reads mRequiredField.
        getRequiredFields();
        getHiddenFields();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result carrying PARTICIPANTS_ID replaces the ids and names and the header
        // text; a cancelled pick keeps the earlier selection.
        if(resultCode == Activity.RESULT_OK){
            if(data.hasExtra("PARTICIPANTS_ID")){
                mPersonsId = data.getExtras().getLongArray("PARTICIPANTS_ID");
                mPersonsName = data.getExtras().getString("PARTICIPANTS_NAME");
                mHeaderPersonList.setText(mPersonsName);
            }
        }
    }

    /**
     * Pops two back-stack entries and then opens the calendar screen through NavigationManager.
     */
    private void resetStack() {
        getActivity().getSupportFragmentManager().popBackStack();
        getActivity().getSupportFragmentManager().popBackStack();
        NavigationManager.INSTANCE.open(getBaseActivity(), "calendar", "calendar");
    }

    /**
     * Shows the server's error message, or a generic resource message when it is null or empty.
     */
    private void showNotSentError(String error_message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setTitle(ResourceManager.getString(R.string.mail_send_error_title));

        if(TextUtils.isEmpty(error_message)){
            error_message = ResourceManager.getString(R.string.mail_send_error_content);
        }
        builder.setMessage(error_message);
        builder.setNeutralButton(ResourceManager.getString(R.string.mail_got_it), (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the activity's banner every time this form comes to the front.
        getBaseActivity().setBannerBehavior(View.GONE);
    }

    @Override
    public void onPause() {
        // The keyboard is hidden before the base pause runs, while the activity is still available.
        KeyboardResources.hideKeyboard(getActivity());
        super.onPause();
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // A year outside the event's year range is replaced by the start limit's year. For
        // example, with both limits in year Y, a pick in Y+1 becomes Y, while the month and day
        // are kept.
        if (year < mLimitStartDate.get(Calendar.YEAR) || year > mLimitEndDate.get(Calendar.YEAR))
            year = mLimitStartDate.get(Calendar.YEAR);

        // Both Calendars get the same day and keep their own hour and minute, so a meeting never
        // spans days through this picker.
        mStartTime.set(year, month, day);
        mEndTime.set(year, month, day);
        mDateText.setText(mFormatDate.format(mStartTime.getTime()));
    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hour, int minute) {

        // The open dialog is identified by its tag; if a "start" dialog is found, it takes
        // precedence over "end".
        if (getActivity().getFragmentManager().findFragmentByTag("start") != null){
            mStartTime.set(Calendar.HOUR_OF_DAY, hour);
            mStartTime.set(Calendar.MINUTE, minute);
            mStartTimeText.setText(mFormatTime.format(mStartTime.getTime()));
        } else if (getActivity().getFragmentManager().findFragmentByTag("end") != null){
            mEndTime.set(Calendar.HOUR_OF_DAY, hour);
            mEndTime.set(Calendar.MINUTE, minute);
            mEndTimeText.setText(mFormatTime.format(mEndTime.getTime()));
        }
    }
}
