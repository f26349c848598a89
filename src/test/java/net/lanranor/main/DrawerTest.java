/*
 * Checks what the main screen's drawers show and do, starting each test logged in. State is read
 * from views, from the requests the event server recorded and from the activity's event slug. The
 * menu test records every entry that fails before asserting, so one run lists all broken items.
 * The sub-event test switches through a new MainActivity reached with AppDriver.follow, then
 * switches back within it.
 */
package net.lanranor.main;

import android.app.Activity;
import android.view.Gravity;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import net.lanranor.AppDriver;
import net.lanranor.AppTest;
import net.lanranor.R;
import net.lanranor.appgrade.UnknownEntityFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.stubserver.EventServer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The main screen's drawers: the user, the menu's screens, the switch to a sub-event and back. */
public class DrawerTest extends AppTest {

    @Test
    public void loginShowsTheUserInTheRightDrawerAndSendsPageViews() throws Exception {
        MainActivity main = startLoggedIn();
        TextView name = main.findViewById(R.id.drawer_header_person_name);
        assertEquals("Ana Lima", name.getText().toString());
        settle(3000);
        // The wait above gives the app time to send its page views; any recorded event whose
        // project is demo-project and whose collection contains "page", in any case, passes.
        List<JsonObject> keen = EventServer.recorded("keen");
        assertTrue(keen.toString(), keen.stream().anyMatch(e -> "demo-project".equals(e.get("project").getAsString())
                && e.get("collection").getAsString().toLowerCase().contains("page")));
    }

    @Test
    public void eachDrawerItemOpensItsScreen() throws Exception {
        MainActivity main = startLoggedIn();
        NavigationView drawer = main.findViewById(R.id.left_drawer);
        Menu menu = drawer.getMenu();
        // The main event is expected to have 21 entries; the loop starts at index 1, so item 0 is
        // never tapped.
        assertEquals(21, menu.size());
        List<String> failures = new ArrayList<>();
        for (int i = 1; i < menu.size(); i++) {
            Fragment before = shown(main);
            String title = menu.getItem(i).getTitle().toString();
            tapMenuItem(main, menu.getItem(i));
            settle(300);
            Fragment after = shown(main);
            // An entry fails when nothing is shown, when the fragment stays the same, when an
            // UnknownEntityFragment appears, or when the left drawer is still open.
            if (after == null || after == before || after instanceof UnknownEntityFragment
                    || main.getDrawerLayout().isDrawerOpen(Gravity.START)) {
                // Failures are collected instead of asserted at once, so the message pairs every
                // broken title with the fragment it led to.
                failures.add(title + " -> " + (after == null ? null : after.getClass().getSimpleName()));
            }
        }
        assertTrue(failures.toString(), failures.isEmpty());
    }

    @Test
    public void switchesToASubeventAndBack() throws Exception {
        MainActivity main = startLoggedIn();
        open(main, "subevent", "subevent");
        // the event lists only the sub-events entered before: the user types the expo's code
        ((EditText) main.findViewById(R.id.subevent_code_input)).setText("expo");
        click(main.findViewById(R.id.subevent_code_button));
        settle(1000);
        click(main.findViewById(R.id.button_detail));
        // the sub-event's config and menu are fetched, then the main screen starts again on it
        MainActivity expo = (MainActivity) AppDriver.follow(main, 10000);
        assertEquals("demo-expo", expo.getEventSlug());
        TextView subeventName = expo.findViewById(R.id.menu_subevent_name);
        assertEquals("Demo Expo", subeventName.getText().toString());
        NavigationView drawer = expo.findViewById(R.id.left_drawer);
        // The sub-event's menu has 4 entries; the same drawer object is checked again after the
        // switch back.
        assertEquals(4, drawer.getMenu().size());

        click(expo.findViewById(R.id.back_top_parent_layout));
        settle(2000);
        assertEquals("demo-event", expo.getEventSlug());
        // Back on the main event, the same drawer shows 21 entries and expo's slug has changed, so
        // the return happens within this activity.
        assertEquals(21, drawer.getMenu().size());
    }
}
