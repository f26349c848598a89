/*
 * A test reports a post and then a comment on it, checking each request the stub server records.
 * It first seeds a comment through the stub API and keeps the returned id, then opens entry 1103.
 * An empty report must be refused with a toast and must record nothing. A filled report is sent
 * from the options menu, and a second one from a long press on the comment. confirm() accepts the
 * report dialog and returns the form fragment. last() reads the newest recorded report, whose
 * fields are compared with what was typed.
 */
package net.lanranor.report;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import net.lanranor.AppTest;
import net.lanranor.R;
import net.lanranor.appgrade.entry.EntryDetailFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.report.ReportFragment;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.stubserver.EventServer;
import net.lanranor.util.ResourceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reporting bruno's post (entry 1103) and his comment on it, as ana.
 */
public class ReportTest extends AppTest {
    @Test
    public void reportAPostAndAComment() throws Exception {
        // The returned id is the comment's link, which the second report must carry.
        long comment = id(call("POST", USER_API + "8/bookmark", "[{\"type\":\"comment\",\"mode\":\"entry\",\"link\":\"1103\","
                + "\"value\":\"0\",\"name\":\"\",\"info\":\"Agreed, great talk.\",\"pub_date\":" + System.currentTimeMillis() / 1000 + "}]"));
        MainActivity activity = startLoggedIn();
        NavigationManager.INSTANCE.open(activity, "entry", 1103L);
        settle(2000);
        assertTrue(shown(activity) instanceof EntryDetailFragment);
        // Reports recorded before this test are counted here, so later counts compare only against
        // this baseline.
        int reportsBefore = EventServer.recorded("report").size();

        // the post: an empty report is refused, then sent
        shadowOf(activity).clickMenuItem(R.id.menu_news_report);
        Fragment form = confirm(activity);
        setText(form, "");
        click(form.getView().findViewById(R.id.button));
        assertEquals(ResourceManager.getString(R.string.report_form_error_empty_required_fields), ShadowToast.getTextOfLatestToast());
        // An unchanged count shows that the refused form sent no request.
        assertEquals(reportsBefore, EventServer.recorded("report").size());
        setText(form, "Spam.");
        click(form.getView().findViewById(R.id.button));
        settle(2000);
        assertEquals(ResourceManager.getString(R.string.report_form_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof EntryDetailFragment);
        // Only the newest recorded report is checked, which is the one just sent.
        JsonObject report = last();
        assertEquals("entry", report.get("mode").getAsString());
        assertEquals(1103, report.get("link").getAsLong());
        assertEquals("Spam.", report.get("info").getAsString());
        assertEquals(101, report.get("from_person").getAsLong());

        // the comment: a long press on it; the user leaves the app while its report is sent
        View row = find(activity.getWindow().getDecorView(), "Agreed, great talk.");
        while (shadowOf(row).getOnLongClickListener() == null) row = (View) row.getParent();
        // The loop above climbed from the text view to the nearest ancestor with a long-click
        // listener, so the press reaches the comment's row.
        row.performLongClick();
        settle(500);
        form = confirm(activity);
        setText(form, "Rude.");
        tapAndLeave(activity, form.getView().findViewById(R.id.button));
        assertEquals(ResourceManager.getString(R.string.report_form_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof EntryDetailFragment);
        // Two reports were added, the post's and the comment's; the refused empty form added none.
        assertEquals(reportsBefore + 2, EventServer.recorded("report").size());
        report = last();
        // The comment is reported as a bookmark, its link being the id returned when it was
        // seeded.
        assertEquals("bookmark", report.get("mode").getAsString());
        assertEquals(comment, report.get("link").getAsLong());
        assertEquals("Rude.", report.get("info").getAsString());
    }

    /** Says yes to the report dialog: the report form opens. */
    private Fragment confirm(MainActivity activity) {
        // The report dialog is taken to be the latest dialog shown, opened by the menu tap or the
        // long press.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait lets the form fragment replace the entry detail before it is checked.
        settle(1000);
        assertTrue(String.valueOf(shown(activity)), shown(activity) instanceof ReportFragment);
        return shown(activity);
    }

    private static void setText(Fragment form, String text) {
        ((EditText) form.getView().findViewById(R.id.infoEditText)).setText(text);
    }

    /**
     * Reports are taken in recorded order, so the last element is the newest; get(size() - 1)
     * throws if none was recorded.
     */
    private static JsonObject last() {
        List<JsonObject> reports = EventServer.recorded("report");
        return reports.get(reports.size() - 1);
    }
}
