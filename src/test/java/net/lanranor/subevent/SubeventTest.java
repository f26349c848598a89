/*
 * Enters a sub-event by its access code from the main screen of a logged-in session: an unknown
 * code keeps the code screen and toasts an error, a known one opens the sub-event's detail, and
 * pressing its button finishes the main activity and starts a new one inside the sub-event, whose
 * slug and home text are checked.
 */
package net.lanranor.subevent;

import android.app.Activity;
import android.widget.EditText;

import net.lanranor.AppDriver;
import net.lanranor.AppTest;
import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.subevent.SubeventDetailFragment;
import net.lanranor.appgrade.subevent.SubeventFragment;
import net.lanranor.util.ResourceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SubeventTest extends AppTest {

    @Test
    public void aSubeventIsEnteredByItsAccessCode() throws Exception {
        MainActivity main = startLoggedIn();
        assertTrue(open(main, "subevent", "subevent") instanceof SubeventFragment);

        code(main, "nope");
        assertEquals(ResourceManager.getString(R.string.subevent_unrecognized_code), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof SubeventFragment);

        code(main, "expo");
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof SubeventDetailFragment);
        assertTrue(text(main), text(main).contains("Demo Expo"));

        // access loads the subevent's config and menu, then restarts the main screen in it
        click(main.findViewById(R.id.button_detail));
        // follow returns the activity that takes over from main; it must be a new MainActivity
        // while main itself is finishing.
        Activity inside = AppDriver.follow(main, 8000);
        assertTrue(main.isFinishing());
        assertTrue(inside instanceof MainActivity);
        assertEquals("demo-expo", AppgradeApplication.getCurrentEventSlug());
        assertTrue(text(inside), text(inside).contains("Expo open"));
    }

    private static void code(MainActivity main, String code) {
        ((EditText) main.findViewById(R.id.subevent_code_input)).setText(code);
        click(main.findViewById(R.id.subevent_code_button));
        // Each submit waits here before the caller checks the toast or the shown fragment.
        settle(500);
    }
}
