/*
 * Opens the feedback form from the drawer and checks it against the test server's record of
 * feedback requests. Empty fields give a toast and record nothing. Filled fields, sent while the
 * user leaves the app, record one more request with the subject in its name and show the sent
 * screen.
 */
package net.lanranor.feedback;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import net.lanranor.AppTest;
import net.lanranor.R;
import net.lanranor.appgrade.feedback.FeedbackSentFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.stubserver.EventServer;
import net.lanranor.util.ResourceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The feedback form of the logged-in ana: refused while a field is empty, then sent.
 */
public class FeedbackTest extends AppTest {

    @Test
    public void sendFeedback() throws Exception {
        MainActivity activity = startLoggedIn();
        Fragment form = fromMenu(activity, "Feedback");
        assertEquals("Feedback", activity.getSupportActionBar().getTitle().toString());
        View send = form.getView().findViewById(R.id.layoutSendButton);
        // The count from earlier requests is the baseline, so the asserts check only the increase
        // this test makes.
        int sentBefore = EventServer.recorded("feedback").size();

        setText(form, R.id.subjectEditText, "");
        setText(form, R.id.infoEditText, "");
        click(send);
        assertEquals(ResourceManager.getString(R.string.feedback_form_error_empty_required_fields), ShadowToast.getTextOfLatestToast());
        // The refused form sent no request to the server.
        assertEquals(sentBefore, EventServer.recorded("feedback").size());

        setText(form, R.id.subjectEditText, "Wi-Fi");
        setText(form, R.id.infoEditText, "The hall has no signal.");
        // sent while the user has left the app
        tapAndLeave(activity, send);
        assertTrue(shown(activity) instanceof FeedbackSentFragment);
        assertTrue(text(activity).contains("Your feedback has been sent."));
        List<JsonObject> sent = EventServer.recorded("feedback");
        assertEquals(sentBefore + 1, sent.size());
        // The newest recorded request carries the subject in its name field.
        assertEquals("Wi-Fi", sent.get(sent.size() - 1).get("name").getAsString());
    }

    private static void setText(Fragment form, int id, String text) {
        ((EditText) form.getView().findViewById(id)).setText(text);
    }
}
