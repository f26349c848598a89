/*
 * Drives the mail and calendar screens of a logged-in app through AppTest's helpers: it sends
 * messages, answers and cancels meetings, and creates and deletes appointments. Recipients are
 * picked in EntityListActivity and handed back with returnTo. Calendar slots come straight from
 * CalendarFragment.onMonthChange and are opened with onEventClick, as a tap on the week view
 * would. Times are set on the RadialPickerLayout inside the time dialog. get and post talk to the
 * HTTP server that AppDriver.startServer returns, so a test can add server data, such as a reply,
 * and check what the app sent. Each subject ends with System.nanoTime so that tapping it by text
 * finds only this test's item.
 */
package net.lanranor.mail;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.lanranor.AppDriver;
import net.lanranor.AppTest;
import net.lanranor.R;
import net.lanranor.appgrade.calendar.CalendarFragment;
import net.lanranor.appgrade.calendar.weekview.WeekViewEvent;
import net.lanranor.appgrade.mail.NewMailFragment;
import com.android.datetimepicker.time.RadialPickerLayout;
import net.lanranor.appgrade.mail.EntityListActivity;
import net.lanranor.appgrade.mail.MailDetailFragment;
import net.lanranor.appgrade.mail.MailFragment;
import net.lanranor.appgrade.mail.MailThreadFragment;
import net.lanranor.appgrade.mail.NewMessageFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Mail;
import net.lanranor.util.ResourceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test logs in first and then moves between fragments, reading shown(main) after each step.
 */
public class MailTest extends AppTest {

    @Test
    public void aMessageToAPickedParticipantAndTheReply() throws Exception {
        MainActivity main = startLoggedIn();
        assertTrue(open(main, "mail", "") instanceof MailFragment);

        // pick the recipient
        click(main.findViewById(R.id.action_button));
        EntityListActivity picker = launched(main, EntityListActivity.class);
        // The recipient is chosen by tapping the name, then the apply menu item closes the picker.
        tap(picker, "Bruno Costa");
        shadowOf(picker).clickMenuItem(R.id.menu_apply);
        returnTo(main, picker);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof NewMessageFragment);
        assertTrue(text(main), text(main).contains("Bruno Costa"));

        // the subject is required
        ((EditText) main.findViewById(R.id.message_content_edit_text)).setText("See you at the stand at ten?");
        View send = main.findViewById(R.id.message_send_button);
        // With only the body filled, the send button is disabled, and tapping it gives the
        // mail_send_empty toast and leaves the form in place.
        assertFalse(send.isEnabled());
        click(send);
        assertEquals(ResourceManager.getString(R.string.mail_send_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof NewMessageFragment);

        // sent while the user has left the app: its answer is handled on the return
        String subject = "Coffee " + System.nanoTime();
        ((EditText) main.findViewById(R.id.message_subject_edit_text)).setText(subject);
        assertTrue(send.isEnabled());
        // The sent toast and the return to MailFragment are checked after the user comes back, so
        // the server's answer is handled on return.
        tapAndLeave(main, send);
        assertEquals(ResourceManager.getString(R.string.mail_send), ShadowToast.getTextOfLatestToast());
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof MailFragment);
        assertTrue(text(main), text(main).contains(subject));

        // the thread
        tap(main, subject);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof MailThreadFragment);
        assertTrue(text(main), text(main).contains("See you at the stand at ten?"));
        // The thread fragment's parent_id argument is the id the reply below uses as its parent.
        long thread = shown(main).getArguments().getLong("parent_id");

        // Bruno answers in the thread on the stand-in; the app's next sync brings it
        post("/api/v2/event/demo-event/user/8/message", "[{\"name\":\"" + subject + "\",\"info\":\"Ten is fine.\",\"parent\":"
                + thread + ",\"type\":\"message\",\"person\":[101]}]");
        // Starting EventContentManager runs a sync, and the two-second wait lets it store the
        // reply.
        main.startService(new Intent(main, EventContentManager.class));
        settle(2000);
        // Leaving and reopening the thread makes it read the stored messages again.
        main.onBackPressed();
        settle(500);
        tap(main, subject);
        assertTrue(text(main), text(main).contains("Ten is fine."));
    }

    @Test
    public void acceptingAMeetingFromItsThread() throws Exception {
        MainActivity main = startLoggedIn();
        open(main, "mail", "");
        tap(main, "Intro meeting");
        // From the thread, the meeting-detail button opens MailDetailFragment with the place and
        // the Accept and Decline options.
        tap(main, ResourceManager.getString(R.string.meeting_detail_button));
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof MailDetailFragment);
        String detail = text(main);
        assertTrue(detail, detail.contains("Stand A1") && detail.contains("Decline"));

        // accepted while the user has left the app
        View accept = find(main.getWindow().getDecorView(), "Accept");
        while (!accept.isClickable()) accept = (View) accept.getParent();
        // The text "Accept" sits in a view that is not clickable, so the loop climbs to the first
        // clickable parent before tapping.
        tapAndLeave(main, accept);
        assertEquals("Answer sent", ShadowToast.getTextOfLatestToast());
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof MailThreadFragment);

        // the answer is kept with the meeting
        tap(main, ResourceManager.getString(R.string.meeting_detail_button));
        detail = text(main);
        // After acceptance the detail shows the confirmed status and no Accept, but Decline is
        // still offered.
        assertTrue(detail, detail.contains(ResourceManager.getString(R.string.meeting_status_confirmed_message)) && !detail.contains("Accept") && detail.contains("Decline"));
    }

    /**
     * An appointment made in a free slot: an end before the start is refused, the subject is
     * required, and the hidden description field is not.
     */
    @Test
    public void anAppointmentInAFreeSlotSetWithThePickers() throws Exception {
        // the event hides an appointment's details
        serve("\"info\": \"Demo Event\",", "\"info\": \"Demo Event\", \"type\": \"string\", \"mode\": \"app\", \"link\": \"0\", \"sort\": 0}, "
                + "{\"id\": 90, \"name\": \"appointment_hidden_fields\", \"info\": \"details\",");
        MainActivity main = startLoggedIn();
        CalendarFragment calendar = (CalendarFragment) open(main, "calendar", "");
        click(main.findViewById(R.id.calendar_add_appointment));
        // the week view's tap on the first free slot to come
        WeekViewEvent slot = freeSlot(calendar);
        // Calling onEventClick with an empty slot does what a tap on that slot in the week view
        // does.
        calendar.onEventClick(slot, new RectF());
        settle(500);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof NewMailFragment);
        // freeSlot only returns starts before 22:00, so hour is at most 21 and hour + 1 stays
        // within the same day.
        int hour = slot.getStartTime().get(Calendar.HOUR_OF_DAY);

        // an end before the start is refused
        pickTime(main, R.id.meeting_end_time_cell, hour, 0);
        click(main.findViewById(R.id.meeting_send_button));
        assertEquals(ResourceManager.getString(R.string.meeting_time_error), dialogMessage());

        // the subject is required, the hidden details are not; sent while the user has left the app
        pickTime(main, R.id.meeting_end_time_cell, hour + 1, 0);
        click(main.findViewById(R.id.meeting_send_button));
        assertEquals(ResourceManager.getString(R.string.meeting_send_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof NewMailFragment);
        // The hidden-fields setting keeps the description off screen, and the form does not ask
        // for it.
        assertFalse(main.findViewById(R.id.meeting_description_text).isShown());

        String subject = "Prepare the demo " + System.nanoTime();
        ((EditText) main.findViewById(R.id.meeting_subject_text)).setText(subject);
        tapAndLeave(main, main.findViewById(R.id.meeting_send_button));
        assertEquals(ResourceManager.getString(R.string.appointment_created), ShadowToast.getTextOfLatestToast());
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof MailDetailFragment);
        String detail = text(main);
        // The detail shows the picked end, for example "10:00" when the slot starts at 9.
        assertTrue(detail, detail.contains(subject) && detail.contains(String.format("%02d:00", hour + 1)));

        // and cancelled from its detail
        long appointment = shown(main).getArguments().getLong("mail_id");
        // The appointment's thread has one stored mail before the delete and none after it.
        assertEquals(1, Mail.retrieveThread(appointment, "demo-event").size());
        tap(main, "Delete appointment");
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        settle(1500);
        assertFalse(shown(main) instanceof MailDetailFragment);
        assertEquals(0, Mail.retrieveThread(appointment, "demo-event").size());
    }

    /**
     * A meeting with a picked participant, set in a free slot, then cancelled by its organiser
     * from the mail list.
     */
    @Test
    public void aMeetingProposedWithThePickersAndCancelledByItsOrganiser() throws Exception {
        MainActivity main = startLoggedIn();
        CalendarFragment calendar = (CalendarFragment) open(main, "calendar", "");
        click(main.findViewById(R.id.calendar_add_meeting));
        EntityListActivity picker = launched(main, EntityListActivity.class);
        tap(picker, "Bruno Costa");
        shadowOf(picker).clickMenuItem(R.id.menu_apply);
        returnTo(main, picker);
        // The wait lets the calendar load with the picked participant, whose name then shows on
        // it.
        settle(1500);
        assertTrue(text(main), text(main).contains("Bruno Costa"));

        // the first free slot of both, its end moved with the picker
        WeekViewEvent slot = freeSlot(calendar);
        calendar.onEventClick(slot, new RectF());
        settle(500);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof NewMailFragment);
        int hour = slot.getStartTime().get(Calendar.HOUR_OF_DAY);
        // The end is moved to half past the next hour, for example 15:30 for a slot starting at
        // 14.
        pickTime(main, R.id.meeting_end_time_cell, hour + 1, 30);
        String subject = "Partnership " + System.nanoTime();
        ((EditText) main.findViewById(R.id.meeting_subject_text)).setText(subject);
        ((EditText) main.findViewById(R.id.meeting_description_text)).setText("Terms for next year.");
        click(main.findViewById(R.id.meeting_send_button));
        settle(1500);
        assertEquals(ResourceManager.getString(R.string.meeting_send), ShadowToast.getTextOfLatestToast());
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof MailDetailFragment);
        String detail = text(main);
        assertTrue(detail, detail.contains(subject) && detail.contains(String.format("%02d:30", hour + 1)) && detail.contains("Bruno Costa"));
        long meeting = shown(main).getArguments().getLong("mail_id");
        // The server's mail list at that path must now include the new subject.
        assertTrue(get("/api/v2/event/demo-event/participant/101/mail").contains(subject));

        // in the mail list, and cancelled from its detail by its organiser
        open(main, "mail", "");
        tap(main, subject);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof MailThreadFragment);
        tap(main, ResourceManager.getString(R.string.meeting_detail_button));
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof MailDetailFragment);
        // The organiser's detail offers no Accept.
        assertFalse(text(main), text(main).contains("Accept"));
        tap(main, "Cancel meeting");
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        settle(1500);
        assertEquals("Answer sent", ShadowToast.getTextOfLatestToast());
        // After the cancel, the same server list no longer includes the subject.
        assertFalse(get("/api/v2/event/demo-event/participant/101/mail").contains(subject));
        // The cursor must be moved to its first row before reading and closed afterwards; the
        // status column must read 3.
        Cursor cursor = AppgradeDatabase.getInstance().retrieveMailById(meeting);
        assertTrue(cursor.moveToFirst());
        assertEquals(3, cursor.getInt(cursor.getColumnIndex("status")));
        cursor.close();
        tap(main, ResourceManager.getString(R.string.meeting_detail_button));
        detail = text(main);
        // The reopened detail shows the cancelled status and no longer offers Cancel meeting.
        assertTrue(detail, detail.contains(ResourceManager.getString(R.string.meeting_status_cancelled_message)) && !detail.contains("Cancel meeting"));
    }

    /**
     * Reads the latest dialog's standard message view and then dismisses the dialog so it does not
     * cover the next taps.
     */
    private static String dialogMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    /** The week view's first free slot to come, starting before 22:00. */
    private static WeekViewEvent freeSlot(CalendarFragment calendar) {
        Calendar now = Calendar.getInstance();
        return calendar.onMonthChange(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1).stream()
                .filter(event -> "empty".equals(event.getType()) && event.getStartTime().after(now)
                        && event.getStartTime().get(Calendar.HOUR_OF_DAY) < 22).findFirst().get();
    }

    /**
     * Taps the time cell, sets the hour and minute on the RadialPickerLayout found in the dialog,
     * and confirms with the dialog's positive button.
     */
    private static void pickTime(MainActivity main, int cell, int hour, int minute) {
        click(main.findViewById(cell));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        RadialPickerLayout picker = find(dialog.getWindow().getDecorView(), RadialPickerLayout.class, any -> true);
        picker.setTime(hour, minute);
        // The dialog is a framework android.app.AlertDialog, not the androidx one used elsewhere.
        click(((android.app.AlertDialog) dialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE));
    }

    private static String get(String path) throws Exception {
        // The request goes to the server address from AppDriver.startServer, and anything but 200
        // fails before the body is read.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.startServer() + path).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (java.io.InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The body is written and its stream closed before getResponseCode, which completes the
     * request; anything but 201 fails the test.
     */
    private static void post(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.startServer() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(201, connection.getResponseCode());
    }

}
