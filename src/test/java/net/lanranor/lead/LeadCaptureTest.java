package net.lanranor.lead;

import android.app.Activity;
import android.content.Intent;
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

import net.lanranor.AppDriver;
import net.lanranor.AppTest;
import net.lanranor.R;
import net.lanranor.appgrade.lead.LeadBuyFeatureFragment;
import net.lanranor.appgrade.lead.LeadDetailFragment;
import net.lanranor.appgrade.lead.LeadFormFragment;
import net.lanranor.appgrade.lead.LeadFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.model.Lead;
import net.lanranor.stubserver.EventServer;
import net.lanranor.util.BarcodeReaderActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LeadCaptureTest extends AppTest {

    @After
    public void noTeam() {
        EventServer.setTeam("demo-event", 101, 0);
    }

    @Test
    public void withoutTeamTheLeadMenuOffersTheFeature() throws Exception {
        MainActivity main = startLoggedIn();
        Fragment shown = open(main, "lead", "lead_retrieved");
        assertTrue(String.valueOf(shown), shown instanceof LeadBuyFeatureFragment);
        assertTrue(text(main), text(main).contains("Collect interest view title"));
    }

    @Test
    public void manualEntryAfterTheScannerTimesOutSavesARequiredName() throws Exception {
        EventServer.setTeam("demo-event", 101, 1);
        MainActivity main = startLoggedIn();
        Fragment shown = open(main, "lead", "lead_retrieved");
        assertTrue(String.valueOf(shown), shown instanceof LeadFragment);
        click(main.findViewById(R.id.tab_floating_button));

        // no code read within the timeout: the user picks manual entry
        BarcodeReaderActivity scanner = launched(main, BarcodeReaderActivity.class);
        shadowOf(scanner.getMainLooper()).idleFor(Duration.ofSeconds(11));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        returnTo(main, scanner);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof LeadFormFragment);

        // the name is required
        int stored = leads("").size();
        click(main.findViewById(R.id.lead_form_save_button));
        assertEquals("Please fill in the required fields (*)", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof LeadFormFragment);
        assertEquals(stored, leads("").size());

        ((EditText) main.findViewById(R.id.lead_form_name)).setText("Zoe Walker");
        ((EditText) main.findViewById(R.id.lead_form_company)).setText("Initech");
        ((RatingBar) main.findViewById(R.id.lead_form_rating)).setRating(4);
        click(main.findViewById(R.id.lead_form_save_button));
        settle(1500);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof LeadDetailFragment);
        String detail = text(main);
        assertTrue(detail, detail.contains("Zoe Walker") && detail.contains("Initech"));

        // stored, sent to the server (its id comes back) and rated
        List<Lead> leads = leads("Zoe Walker");
        assertEquals(1, leads.size());
        assertTrue(leads.get(0).isSynced());
        assertEquals(4, leads.get(0).getBookmarks().get("rating").getValue());

        // back in the lead list
        main.onBackPressed();
        settle(1500);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof LeadFragment);
        String list = text(main);
        assertTrue(list, list.contains("Zoe Walker") && list.contains(leads("").size() + " leads"));
    }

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
        main.onBackPressed();
        settle(1000);
        scan(main, "C103");
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof LeadDetailFragment);
        assertEquals(1, leads("Carla Dias").size());

        // edit it from its detail
        click(viewWithText(main, "Lead edit button"));
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof LeadFormFragment);
        ((EditText) main.findViewById(R.id.lead_form_job)).setText("Art director");
        click(main.findViewById(R.id.lead_form_save_button));
        settle(1000);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof LeadDetailFragment);
        assertTrue(text(main), text(main).contains("Art director"));
        assertEquals("Art director", leads("Carla Dias").get(0).getJobTitle());
    }

    /** A code read by the camera: the scanner's callback gets it and hands it to the lead screen. */
    private void scan(MainActivity main, String code) throws Exception {
        click(main.findViewById(R.id.tab_floating_button));
        BarcodeReaderActivity scanner = launched(main, BarcodeReaderActivity.class);
        Field callback = BarcodeReaderActivity.class.getDeclaredField("readerCallback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(scanner)).barcodeResult(
                new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
        returnTo(main, scanner);
    }

    /** The team's stored leads with that name (all of them for ""). */
    private static List<Lead> leads(String name) {
        List<Lead> leads = Lead.retrieveAllData(0, "lead_retrieved", "", "", "lead.pub_date DESC", 0);
        leads.removeIf(lead -> !name.isEmpty() && !name.equals(lead.getName()));
        return leads;
    }

    private static View viewWithText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        return view;
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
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
}
