package net.lanranor.mail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import net.lanranor.AppDriver;
import net.lanranor.AppTest;
import net.lanranor.R;
import net.lanranor.appgrade.mail.EntityListActivity;
import net.lanranor.appgrade.mail.MailDetailFragment;
import net.lanranor.appgrade.mail.MailFragment;
import net.lanranor.appgrade.mail.MailThreadFragment;
import net.lanranor.appgrade.mail.NewMessageFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.EventContentManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MailTest extends AppTest {

    @Test
    public void aMessageToAPickedParticipantAndTheReply() throws Exception {
        MainActivity main = startLoggedIn();
        assertTrue(open(main, "mail", "") instanceof MailFragment);

        // pick the recipient
        click(main.findViewById(R.id.action_button));
        EntityListActivity picker = launched(main, EntityListActivity.class);
        tap(picker, "Bruno Costa");
        shadowOf(picker).clickMenuItem(R.id.menu_apply);
        returnTo(main, picker);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof NewMessageFragment);
        assertTrue(text(main), text(main).contains("Bruno Costa"));

        // the subject is required
        ((EditText) main.findViewById(R.id.message_content_edit_text)).setText("See you at the stand at ten?");
        View send = main.findViewById(R.id.message_send_button);
        assertFalse(send.isEnabled());
        click(send);
        assertEquals("Mail send empty", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof NewMessageFragment);

        String subject = "Coffee " + System.nanoTime();
        ((EditText) main.findViewById(R.id.message_subject_edit_text)).setText(subject);
        assertTrue(send.isEnabled());
        click(send);
        settle(1500);
        assertEquals("Mail send", ShadowToast.getTextOfLatestToast());
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof MailFragment);
        assertTrue(text(main), text(main).contains(subject));

        // the thread
        tap(main, subject);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof MailThreadFragment);
        assertTrue(text(main), text(main).contains("See you at the stand at ten?"));
        long thread = shown(main).getArguments().getLong("parent_id");

        // Bruno answers in the thread on the stand-in; the app's next sync brings it
        post("/api/v2/event/demo-event/user/8/message", "[{\"name\":\"" + subject + "\",\"info\":\"Ten is fine.\",\"parent\":"
                + thread + ",\"type\":\"message\",\"person\":[101]}]");
        main.startService(new Intent(main, EventContentManager.class));
        settle(2000);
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
        tap(main, "Meeting detail button");
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof MailDetailFragment);
        String detail = text(main);
        assertTrue(detail, detail.contains("Stand A1") && detail.contains("Decline"));

        tap(main, "Accept");
        settle(1500);
        assertEquals("Answer sent", ShadowToast.getTextOfLatestToast());
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof MailThreadFragment);

        // the answer is kept with the meeting
        tap(main, "Meeting detail button");
        detail = text(main);
        assertTrue(detail, detail.contains("Meeting status confirmed message") && !detail.contains("Accept") && detail.contains("Decline"));
    }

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

    // The phone's part for an activity started for a result: the caller is paused and stopped,
    // the started activity runs, and once it finishes its result goes back to the caller.
    private ShadowActivity.IntentForResult mRequest;

    private <T extends Activity> T launched(Activity caller, Class<T> clazz) throws Exception {
        mRequest = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(clazz.getName(), mRequest.intent.getComponent().getClassName());
        controller(caller).pause().stop();
        return Robolectric.buildActivity(clazz, mRequest.intent).setup().get();
    }

    private void returnTo(Activity caller, Activity finished) throws Exception {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(mRequest.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        controller(caller).restart().resume();
        settle(1000);
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> controller(Activity activity) throws Exception {
        Field field = AppDriver.class.getDeclaredField("CONTROLLERS");
        field.setAccessible(true);
        return ((Map<Activity, ActivityController<? extends Activity>>) field.get(null)).get(activity);
    }

    /** Taps the given text: the row of a list that holds it, or its first clickable view. */
    private static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                settle(500);
                return;
            }
            view = (View) view.getParent();
        }
        click(view);
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
