/*
 * Shows one stored meeting or appointment and lets the logged-in participant act on it. onCreate
 * reads the mail row, the other invitees' names and the user's own response from the local
 * database once, keyed by the mail id in the arguments. onCreateView then builds an information
 * card and an actions card from those fields. Every action button goes through reply or
 * deleteAppointment, which open a progress dialog and start a request. mReplyReceiver is
 * registered for both result broadcasts; it closes that dialog and then either leaves the screen
 * or shows an error.
 */
package net.lanranor.appgrade.mail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.jsonbody.MeetingResponse;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.User;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

/**
 * Detail of a meeting or an appointment. An invitee accepts or declines a meeting, its organiser
 * cancels it, and an appointment is deleted.
 */
public class MailDetailFragment extends DetailFragment {

    /**
     * Argument key under which newInstance stores the mail id and onCreate reads it back.
     */
    private static final String MAIL_ID = "mail_id";

    /**
     * These codes serve as the mail's own status, the user's response and the value a reply sends.
     * getStatusMessage maps each one to a message and any other value, such as the default 0, to
     * no text.
     */
    private static final int STATUS_CONFIRMED = 1;
    private static final int STATUS_DECLINED = 2;
    private static final int STATUS_CANCELLED = 3;

    private long mMailId;
    private String mName;
    private String mInfo;
    private String mType;
    private String mLocal;
    private long mStartDate;
    private long mEndDate;
    private int mStatus;
    private long mFromPerson;
    /**
     * The logged-in user's participant id in the current event. It is compared with mFromPerson to
     * tell whether the user organised the meeting, and with each person row to leave the user out
     * of the invitee list.
     */
    private long mMyParticipantId;
    /**
     * Stays 0 when no response row exists. getStatusMessage shows 0 as nothing, and 0 leaves both
     * the accept and decline buttons visible.
     */
    private int mMyResponse;
    /**
     * Names of the invitees other than the user, in the order the database returns the rows.
     */
    private final List<String> mParticipantNames = new ArrayList<>();

    /**
     * Handles the results of both a meeting reply and an appointment deletion, reading the success
     * extra, which counts as false when absent. On success it pops this screen off the back stack.
     * On failure it shows an error dialog and the user stays on this screen.
     */
    private BroadcastReceiver mReplyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dismissed on both outcomes, because reply and deleteAppointment opened the progress
            // dialog before sending.
            getBaseActivity().dismissProgressDialog();
            if (intent.getBooleanExtra("success", false)) {
                Toast.makeText(context, ResourceManager.getString(R.string.meeting_reply_sent), Toast.LENGTH_LONG).show();
                getBaseActivity().getSupportFragmentManager().popBackStack();
            } else {
                showDialog(ResourceManager.getString(R.string.mail_send_error_title),
                        ResourceManager.getString(R.string.meeting_reply_error));
            }
        }
    };

    /**
     * Puts the mail id in the fragment arguments, so it is still there when the system recreates
     * the fragment. onCreate needs these arguments to be present.
     */
    public static Fragment newInstance(long mailId) {
        MailDetailFragment fragment = new MailDetailFragment();
        Bundle args = new Bundle();
        args.putLong(MAIL_ID, mailId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMailId = getArguments().getLong(MAIL_ID);
        mMyParticipantId = User.getParticipantId(AppgradeApplication.getEventSlugWithUnifiedLogin());
        // One receiver serves both broadcasts because the handling of a reply and of a deletion is
        // the same.
        registerResultReceiver(mReplyReceiver, "meeting_response_broadcast");
        registerResultReceiver(mReplyReceiver, "delete_appointment_broadcast");

        AppgradeDatabase database = AppgradeDatabase.getInstance();
        Cursor cursor = database.retrieveMailById(mMailId);
        // Only the first row is read. If there is none, the fields keep their defaults: null
        // strings and zero dates, status and organiser.
        if (cursor.moveToFirst()) {
            mName = cursor.getString(cursor.getColumnIndex("name"));
            mInfo = cursor.getString(cursor.getColumnIndex("info"));
            mType = cursor.getString(cursor.getColumnIndex("type"));
            mLocal = cursor.getString(cursor.getColumnIndex("local"));
            mStartDate = cursor.getLong(cursor.getColumnIndex("startdate"));
            mEndDate = cursor.getLong(cursor.getColumnIndex("enddate"));
            mStatus = cursor.getInt(cursor.getColumnIndex("status"));
            mFromPerson = cursor.getLong(cursor.getColumnIndex("from_person"));
        }
        cursor.close();

        cursor = database.retrievePersonByMailId(mMailId);
        // Walks every person linked to this mail and skips the row whose id is the user's own
        // participant id.
        while (cursor.moveToNext()) {
            if (cursor.getLong(cursor.getColumnIndex("_id")) != mMyParticipantId) {
                mParticipantNames.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        }
        cursor.close();

        // The user's own response to this meeting; only the first row is used.
        cursor = database.retrieveMeetingResponseByMeetingId(mMyParticipantId, mMailId);
        if (cursor.moveToFirst()) {
            mMyResponse = cursor.getInt(cursor.getColumnIndex("status"));
        }
        cursor.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mInflater and mLinearLayoutInformation are fields inherited from DetailFragment. They
        // are set here, before the cards are added.
        mInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_entity_detail, container, false);
        view.findViewById(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor);
        view.findViewById(R.id.imageCirclePhoto).setVisibility(View.GONE);
        mLinearLayoutInformation = view.findViewById(R.id.linearLayoutInformation);

        // Any type other than exactly "appointment", null included, is treated as a meeting, both
        // in the title and in the choice of actions.
        boolean isAppointment = "appointment".equals(mType);
        getBaseActivity().configureActionBar(ResourceManager.getString(isAppointment ? R.string.appointment : R.string.meeting));
        getBaseActivity().setBannerBehavior(View.GONE);

        TextView title = view.findViewById(R.id.textViewTitle);
        title.setText(mName);
        title.setTextColor(AppgradeApplication.mainTextColor);

        addInformationCard();
        addActionsCard(isAppointment);

        return view;
    }

    private void addInformationCard() {
        LinearLayout card = addCard(ResourceManager.getString(R.string.meeting_form_title));
        SimpleDateFormat dateFormat = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_year), Locale.getDefault());
        // The date row shows the start's date and time, then only the end's time. The stored
        // seconds are multiplied by 1000 for Date, so 90 seconds becomes 90000 ms.
        SimpleDateFormat timeFormat = new SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault());
        // Dates are stored in seconds.
        addText(card, ResourceManager.getString(R.string.meeting_date), dateFormat.format(new Date(mStartDate * 1000))
                + " - " + timeFormat.format(new Date(mStartDate * 1000))
                + " " + ResourceManager.getString(R.string.attraction_hour) + " "
                + timeFormat.format(new Date(mEndDate * 1000)));
        // The location and description rows are left out when the value is null or empty;
        // TextUtils.isEmpty treats both cases alike.
        if (!TextUtils.isEmpty(mLocal)) {
            addText(card, ResourceManager.getString(R.string.meeting_local), mLocal);
        }
        if (!TextUtils.isEmpty(mInfo)) {
            addText(card, ResourceManager.getString(R.string.meeting_description), mInfo);
        }
        // For example, the names A and B are joined as "A, B". When the user is the only person
        // linked, the row is skipped.
        if (!mParticipantNames.isEmpty()) {
            addText(card, ResourceManager.getString(R.string.meeting_invite_to), TextUtils.join(", ", mParticipantNames));
        }
        // The organiser sees the meeting's own status, and an invitee sees their own response. For
        // example, an invitee who declined (2) sees the declined message even while the meeting's
        // status is 1. A code of 0 or an unknown code gives an empty string, and the row is
        // skipped.
        String answer = getStatusMessage(mFromPerson == mMyParticipantId ? mStatus : mMyResponse);
        if (!TextUtils.isEmpty(answer)) {
            addText(card, ResourceManager.getString(R.string.meeting_response_title), answer);
        }
    }

    /**
     * Chooses buttons by role. An appointment always gets delete. An organiser gets cancel until
     * the meeting is cancelled. An invitee of a meeting that is not cancelled gets accept and
     * decline, minus the one matching the current response. A cancelled meeting gets no actions
     * card at all.
     */
    private void addActionsCard(boolean isAppointment) {
        if (isAppointment) {
            LinearLayout card = addCard();
            // Deletion goes through a yes/no confirmation, and only Yes runs deleteAppointment.
            addButton(card, R.drawable.icon_report, R.color.list_section_color,
                    ResourceManager.getString(R.string.appointment_delete),
                    v -> confirm(ResourceManager.getString(R.string.appointment_delete_confirm), this::deleteAppointment));
        } else if (mFromPerson == mMyParticipantId) {
            if (mStatus != STATUS_CANCELLED) {
                LinearLayout card = addCard();
                addButton(card, R.drawable.icon_report, R.color.list_section_color,
                        ResourceManager.getString(R.string.meeting_cancel),
                        v -> confirm(ResourceManager.getString(R.string.meeting_cancel_confirm), () -> reply(STATUS_CANCELLED)));
            }
        } else if (mStatus != STATUS_CANCELLED) {
            LinearLayout card = addCard();
            // A response of 1 shows only decline, 2 shows only accept, and 0 shows both, so this
            // card always has at least one button.
            if (mMyResponse != STATUS_CONFIRMED) {
                // Accept and decline send at once, with no confirmation dialog, unlike cancel and
                // delete.
                addButton(card, R.drawable.icon_add, R.color.list_section_color,
                        ResourceManager.getString(R.string.meeting_accept), v -> reply(STATUS_CONFIRMED));
            }
            if (mMyResponse != STATUS_DECLINED) {
                addButton(card, R.drawable.icon_report, R.color.list_section_color,
                        ResourceManager.getString(R.string.meeting_decline), v -> reply(STATUS_DECLINED));
            }
        }
    }

    private String getStatusMessage(int status) {
        switch (status) {
            case STATUS_CONFIRMED:
                return ResourceManager.getString(R.string.meeting_status_confirmed_message);
            case STATUS_DECLINED:
                return ResourceManager.getString(R.string.meeting_status_declined_message);
            case STATUS_CANCELLED:
                return ResourceManager.getString(R.string.meeting_status_cancelled_message);
            default:
                return "";
        }
    }

    /**
     * Sends accept, decline and cancel alike; only the status differs, and the sender is always
     * the user's participant id. The connection check comes first, so when offline no progress
     * dialog is opened that the receiver would have to close.
     */
    private void reply(int status) {
        if (!Reachability.isConnected()) {
            showDialog(ResourceManager.getString(R.string.login_error_bad_connection_title),
                    ResourceManager.getString(R.string.mail_send_no_connection));
            return;
        }
        MeetingResponse response = new MeetingResponse();
        response.parent = mMailId;
        response.status = status;
        response.from_person = mMyParticipantId;
        response.type = "meeting_response";
        // mReplyReceiver dismisses this dialog when the result broadcast arrives.
        getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.meeting_send_loading));
        RequestsManager.replyMeeting(response);
    }

    /**
     * Uses the same offline guard and progress dialog as reply, but sends only the mail id.
     * mReplyReceiver, registered for delete_appointment_broadcast, is what closes the dialog.
     */
    private void deleteAppointment() {
        if (!Reachability.isConnected()) {
            showDialog(ResourceManager.getString(R.string.login_error_bad_connection_title),
                    ResourceManager.getString(R.string.mail_send_no_connection));
            return;
        }
        getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.meeting_send_loading));
        RequestsManager.deleteAppointment(mMailId);
    }

    /**
     * Yes dismisses the dialog and then runs the action; No only dismisses it.
     */
    private void confirm(String message, Runnable action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton(ResourceManager.getString(R.string.yes), (dialog, which) -> {
            dialog.dismiss();
            action.run();
        });
        builder.setNegativeButton(ResourceManager.getString(R.string.no), (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * A cancelable dialog with one button, used for connection errors and send errors; the button
     * only dismisses it.
     */
    private void showDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setNeutralButton(ResourceManager.getString(R.string.mail_got_it), (dialog, which) -> dialog.dismiss());
        builder.show();
    }
}
