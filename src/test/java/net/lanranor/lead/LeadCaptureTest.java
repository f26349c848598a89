/*
 * Drives the lead-capture screens of a logged-in app through AppTest's helpers and checks both
 * what the screen shows and what EventServer recorded. Opening the lead menu with no team on the
 * server shows the buy-feature screen and its interest form. A test that calls EventServer.setTeam
 * before startLoggedIn gets the lead list instead, whose floating button launches
 * BarcodeReaderActivity. scan feeds that activity a code through its private callback and returns
 * to the main activity, and filter does the same round trip through LeadFilterActivity. Saved
 * leads are read back from local storage with leads(), which also gives the counts the list and
 * team tab must show.
 */
package net.lanranor.lead;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import net.lanranor.AppTest;
import net.lanranor.R;
import net.lanranor.appgrade.lead.LeadBuyFeatureFragment;
import net.lanranor.appgrade.lead.LeadDetailFragment;
import net.lanranor.appgrade.lead.LeadFormFragment;
import net.lanranor.appgrade.lead.LeadFilterActivity;
import net.lanranor.appgrade.lead.LeadFragment;
import net.lanranor.appgrade.lead.LeadReportFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.model.Lead;
import net.lanranor.stubserver.EventServer;
import net.lanranor.util.BarcodeReaderActivity;
import net.lanranor.util.ResourceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LeadCaptureTest extends AppTest {

    /**
     * No EventServer.setTeam call comes before login here, so the lead menu opens
     * LeadBuyFeatureFragment rather than the list.
     */
    @Test
    public void withoutTeamTheLeadMenuOffersTheFeature() throws Exception {
        MainActivity main = startLoggedIn();
        Fragment shown = open(main, "lead", "lead_retrieved");
        assertTrue(String.valueOf(shown), shown instanceof LeadBuyFeatureFragment);
        assertTrue(text(main), text(main).contains(ResourceManager.getString(R.string.collect_interest_view_title)));

        // the event's config asks for the interest form: prefilled from the user, all fields required
        int sent = EventServer.recorded("organization_lead").size();
        // sent is the number of organization_lead requests before the form opens, so the later
        // get(sent) picks the first request this form produced, whatever earlier tests recorded.
        click(main.findViewById(R.id.buyFeatureButton));
        Dialog form = ShadowDialog.getLatestDialog();
        // The name arrives already filled from the logged-in user.
        assertEquals("Ana Lima", ((EditText) form.findViewById(R.id.nameEditText)).getText().toString());
        ((EditText) form.findViewById(R.id.jobEditText)).setText("");
        // With the job field emptied, confirming must show the empty-form toast and record no
        // request, as the unchanged count shows.
        click(form.findViewById(R.id.confirmButton));
        assertEquals(ResourceManager.getString(R.string.collect_interest_form_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, EventServer.recorded("organization_lead").size());
        ((EditText) form.findViewById(R.id.jobEditText)).setText("Buyer");
        ((EditText) form.findViewById(R.id.companyEditText)).setText("Acme");
        ((EditText) form.findViewById(R.id.phoneEditText)).setText("+1 555 0101");
        // sent while the user has left the app
        tapAndLeave(main, form.findViewById(R.id.confirmButton));
        // The success toast and the dismissed form are only checked after tapAndLeave has brought
        // the user back, so the answer must be handled on return.
        assertEquals(ResourceManager.getString(R.string.collect_interest_form_send_success), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isShowing());
        JsonObject request = EventServer.recorded("organization_lead").get(sent);
        // USER is the login e-mail from AppTest, sent along with the typed job title.
        assertEquals(USER, request.get("email").getAsString());
        assertEquals("Buyer", request.get("job_title").getAsString());
    }

    /**
     * After setTeam the lead menu shows LeadFragment, whose floating button starts the scanner.
     */
    @Test
    public void manualEntryAfterTheScannerTimesOutSavesARequiredName() throws Exception {
        EventServer.setTeam("demo-event", 101, 1);
        MainActivity main = startLoggedIn();
        Fragment shown = open(main, "lead", "lead_retrieved");
        assertTrue(String.valueOf(shown), shown instanceof LeadFragment);
        click(main.findViewById(R.id.tab_floating_button));

        // no code read within the timeout: the user picks manual entry
        BarcodeReaderActivity scanner = launched(main, BarcodeReaderActivity.class);
        // Advancing the scanner's looper by 11 seconds without feeding a code lets its timeout
        // fire and show the AlertDialog, whose positive button is the manual-entry choice.
        shadowOf(scanner.getMainLooper()).idleFor(Duration.ofSeconds(11));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // returnTo delivers the scanner's result to the main activity, which then shows an empty
        // LeadFormFragment.
        returnTo(main, scanner);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof LeadFormFragment);

        // the name is required
        int stored = leads("").size();
        // Saving with no name must show the required-fields toast, stay on the form and add no
        // stored lead.
        click(main.findViewById(R.id.lead_form_save_button));
        assertEquals("Please fill in the required fields (*)", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof LeadFormFragment);
        assertEquals(stored, leads("").size());

        ((EditText) main.findViewById(R.id.lead_form_name)).setText("Zoe Walker");
        ((EditText) main.findViewById(R.id.lead_form_company)).setText("Initech");
        ((RatingBar) main.findViewById(R.id.lead_form_rating)).setRating(4);
        click(main.findViewById(R.id.lead_form_save_button));
        // The wait covers both the local save and the server round trip that marks the lead
        // synced.
        settle(1500);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof LeadDetailFragment);
        String detail = text(main);
        assertTrue(detail, detail.contains("Zoe Walker") && detail.contains("Initech"));

        // stored, sent to the server (its id comes back) and rated
        List<Lead> leads = leads("Zoe Walker");
        // Exactly one stored lead carries the name, so the save did not duplicate it.
        assertEquals(1, leads.size());
        assertTrue(leads.get(0).isSynced());
        // The rating bar's 4 is kept as the value of the lead's "rating" bookmark.
        assertEquals(4, leads.get(0).getBookmarks().get("rating").getValue());

        // back in the lead list
        main.onBackPressed();
        // Going back from the detail reloads the list.
        settle(1500);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof LeadFragment);
        String list = text(main);
        // The list header shows the count of all stored leads, for example "3 leads" when
        // leads("") holds three.
        assertTrue(list, list.contains("Zoe Walker") && list.contains(leads("").size() + " leads"));

        // the team tab counts the team's synced leads
        TextView total = main.findViewById(R.id.lead_team_generated_leads_total);
        // Every lead saved in this test was synced, so the team total equals the full stored count
        // and the unsynced line reads all-synced.
        assertEquals(String.valueOf(leads("").size()), total.getText().toString());
        assertEquals(ResourceManager.getString(R.string.lead_all_leads_synced), ((TextView) main.findViewById(R.id.lead_generated_unsynced_leads_text)).getText().toString());

        // sync and back up: the backup waits for the storage permission
        int backups = EventServer.recorded("lead_backup").size();
        // The first sync runs without WRITE_EXTERNAL_STORAGE, so it shows the recover message and
        // records no lead_backup request.
        click(main.findViewById(R.id.lead_team_sync_button));
        settle(1500);
        assertTrue(ShadowToast.showedToast(ResourceManager.getString(R.string.lead_backup_recover_msg)));
        assertEquals(backups, EventServer.recorded("lead_backup").size());
        // Once the permission is granted, the second tap must record exactly one more backup.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(main.findViewById(R.id.lead_team_sync_button));
        settle(2000);
        List<JsonObject> uploaded = EventServer.recorded("lead_backup");
        assertEquals(backups + 1, uploaded.size());
        // The backup request carries a URL, and the file it points to must contain the saved
        // lead's name.
        String file = uploaded.get(backups).get("file").getAsString();
        String backup = new String(new URL(file).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(backup, backup.contains("Zoe Walker"));
        // the server then mails the backup to the user
        JsonObject mail = EventServer.recorded("outbox").get(EventServer.recorded("outbox").size() - 1);
        // The newest outbox entry is the backup mail, addressed to the logged-in user.
        assertEquals("lead backup", mail.get("subject").getAsString());
        assertEquals(USER, mail.get("to").getAsString());

        // the team report
        click(main.findViewById(R.id.lead_team_report_button));
        // The report button replaces the list with LeadReportFragment, whose text includes the
        // capture count and rating labels.
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof LeadReportFragment);
        String report = text(main);
        assertTrue(report, report.contains("Captured leads") && report.contains("Hot"));
    }

    /**
     * A known badge code opens a prefilled form the first time, and after the save the same code
     * opens the existing lead's detail.
     */
    @Test
    public void aScannedBadgeFillsTheFormAndASecondScanOpensTheLead() throws Exception {
        EventServer.setTeam("demo-event", 101, 1);
        MainActivity main = startLoggedIn();
        open(main, "lead", "lead_retrieved");

        scan(main, "C103");
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof LeadFormFragment);
        assertEquals("Carla Dias", ((EditText) main.findViewById(R.id.lead_form_name)).getText().toString());
        click(main.findViewById(R.id.lead_form_save_button));
        settle(1000);
        // Back from the detail returns to the list, so the next scan starts from the floating
        // button again.
        main.onBackPressed();
        settle(1000);
        scan(main, "C103");
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof LeadDetailFragment);
        // The second scan reused the stored lead, so there is still one Carla Dias.
        assertEquals(1, leads("Carla Dias").size());

        // edit it from its detail
        click(viewWithText(main, ResourceManager.getString(R.string.lead_edit_button)));
        // The edit button reopens the same lead in the form, so saving updates it in place.
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof LeadFormFragment);
        ((EditText) main.findViewById(R.id.lead_form_job)).setText("Art director");
        click(main.findViewById(R.id.lead_form_save_button));
        settle(1000);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof LeadDetailFragment);
        assertTrue(text(main), text(main).contains("Art director"));
        // The new job title is stored as well as shown.
        assertEquals("Art director", leads("Carla Dias").get(0).getJobTitle());

        // a code that no participant holds: a lead typed in by hand, rated 5
        main.onBackPressed();
        settle(1000);
        // No participant holds this code, so the form opens with no name and the scanned code is
        // kept as the lead's credential id.
        scan(main, "X-777");
        ((EditText) main.findViewById(R.id.lead_form_name)).setText("Max Young");
        ((RatingBar) main.findViewById(R.id.lead_form_rating)).setRating(5);
        click(main.findViewById(R.id.lead_form_save_button));
        settle(1000);
        main.onBackPressed();
        settle(1000);
        assertEquals("X-777", leads("Max Young").get(0).getCredentialId());

        // sort the list by name, then filter it by rating
        filter(main, ResourceManager.getString(R.string.lead_filter), ResourceManager.getString(R.string.lead_filter_sort_za));
        // The Z-A sort puts Max Young above Carla Dias.
        String list = text(main);
        assertTrue(list, list.indexOf("Max Young") < list.indexOf("Carla Dias"));
        // This visit taps the A-Z row and the "Very hot" row. Max is rated 5 and Carla was never
        // rated, so only Max stays, and the header reads "1 results".
        filter(main, ResourceManager.getString(R.string.lead_filter), ResourceManager.getString(R.string.lead_filter_sort_az), "Very hot");
        list = text(main);
        assertTrue(list, list.contains("Max Young") && !list.contains("Carla Dias"));
        assertTrue(list, list.contains(leads("Max Young").size() + " results"));
    }

    /** Opens the list's filter screen from its header, taps the given rows and applies. */
    private void filter(MainActivity main, String header, String... rows) throws Exception {
        // The header text is not clickable on its own, so viewWithText climbs to the parent that
        // takes the tap.
        click(viewWithText(main, header));
        Activity filter = launched(main, LeadFilterActivity.class);
        for (String row : rows) {
            // Each row's checkbox is looked up in the label's parent, so a label must sit beside
            // its checkbox in the same row.
            View label = label(filter, row);
            click(((ViewGroup) label.getParent()).findViewById(R.id.checkbox));
        }
        click(filter.findViewById(R.id.applyButton));
        // Applying finishes the filter activity, and returnTo passes its result back to the list.
        returnTo(main, filter);
    }

    /** A code read by the camera: the scanner's callback gets it and hands it to the lead screen. */
    private void scan(MainActivity main, String code) throws Exception {
        // The scanner's private readerCallback field is read by reflection and called directly, in
        // place of a camera read.
        click(main.findViewById(R.id.tab_floating_button));
        BarcodeReaderActivity scanner = launched(main, BarcodeReaderActivity.class);
        Field callback = BarcodeReaderActivity.class.getDeclaredField("readerCallback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(scanner)).barcodeResult(
                new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
        // Returning to the main activity delivers the code to the lead screen.
        returnTo(main, scanner);
    }

    /** The team's stored leads with that name (all of them for ""). */
    private static List<Lead> leads(String name) {
        // "lead.pub_date DESC" orders the rows newest first; removeIf keeps that order.
        List<Lead> leads = Lead.retrieveAllData(0, "lead_retrieved", "", "", "lead.pub_date DESC", 0);
        // An empty name matches every lead, and any other name must equal the lead's name exactly.
        leads.removeIf(lead -> !name.isEmpty() && !name.equals(lead.getName()));
        return leads;
    }

    /** The view that a tap on the given text reaches: the text view or its first clickable parent. */
    private static View viewWithText(Activity activity, String text) {
        // The loop stops at the first clickable view or at the top of the tree, so it can return
        // an unclickable root when no ancestor is clickable.
        View view = label(activity, text);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        return view;
    }

    /**
     * Only a shown TextView whose full text equals the given string matches, so hidden copies and
     * longer texts that merely contain it are skipped. A miss fails the test with the text as the
     * message.
     */
    private static View label(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), TextView.class, label -> label.isShown() && label.getText().toString().equals(text));
        assertNotNull(text, view);
        return view;
    }

}
