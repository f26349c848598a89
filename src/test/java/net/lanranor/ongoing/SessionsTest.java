/*
 * Exercises the session screens against server data in two tests. The first checks the list's
 * order, its day headers, accent-insensitive search, the day picker and the answer from the
 * category filter. The second first books both RSVP seats of the workshop for two other users
 * through the user API, and only then logs in. It then checks the seat limit, the favourite toggle
 * and a post in the keynote's forum. The helpers read names from the list adapter and count a
 * user's active bookmarks straight from the server, so those checks go by server state rather than
 * by screen text.
 */
package net.lanranor.ongoing;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.lanranor.AppTest;
import net.lanranor.R;
import net.lanranor.appgrade.category.CategoryListActivity;
import net.lanranor.appgrade.entry.EntryPostFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.ongoing.OnGoingDetailFragment;
import net.lanranor.appgrade.ongoing.OnGoingFragment;
import net.lanranor.model.Entry;
import net.lanranor.model.OnGoing;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ResourceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in's sessions: the keynote running now (today, category Technology), the workshop
 * (tomorrow, Design, two RSVP seats) and the closing panel (tomorrow).
 */
public class SessionsTest extends AppTest {

    /** The list under its day headers; a search with accents; the day filter; the category filter. */
    @Test
    public void sessionsByDaySearchAndFilter() throws Exception {
        MainActivity activity = startLoggedIn();
        Fragment sessions = open(activity, "ongoing", "session");
        assertTrue(sessions instanceof OnGoingFragment);
        // The adapter's order is asserted as it stands: today's keynote first, then tomorrow's two
        // sessions.
        assertEquals(Arrays.asList("Opening keynote", "Design workshop", "Closing panel"), names(activity));
        String all = text(activity);
        // the workshop's free seats, counted by the server
        assertTrue(all, all.contains(String.format(ResourceManager.getString(R.string.quantity_rsvp_slots_plural), 2)));
        // Lines that contain " | " are the day headers. distinct() counts a repeated header once,
        // so exactly two different days must appear.
        assertEquals(all, 2, Arrays.stream(all.split("\n")).filter(line -> line.contains(" | ")).distinct().count());

        // The View::isShown filter picks the search view that is actually visible.
        SearchView search = find(activity.getWindow().getDecorView(), SearchView.class, View::isShown);
        // The accented "Clôsing" must still match "Closing panel", so the search ignores
        // diacritics.
        search.setQuery("Clôsing", false);
        settle(1500);
        assertEquals(Arrays.asList("Closing panel"), names(activity));
        // Clearing the query brings back all three sessions, so the day filter is not applied to a
        // single search result.
        search.setQuery("", false);
        settle(1500);

        // the day filter: tomorrow (the list of days starts with "all")
        shadowOf(activity).clickMenuItem(R.id.menu_calendar);
        AlertDialog days = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker has three rows: "all" plus the two days.
        assertEquals(3, days.getListView().getCount());
        // Index 2 is the third row, tomorrow, which leaves the workshop and the panel.
        shadowOf(days.getListView()).performItemClick(2);
        settle(1500);
        assertEquals(Arrays.asList("Design workshop", "Closing panel"), names(activity));
        shadowOf(activity).clickMenuItem(R.id.menu_calendar);
        // Index 0, "all", removes the day filter, so the category check starts again from three
        // sessions.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        settle(1500);
        assertEquals(3, names(activity).size());

        // what the category picker answers for "Design"
        Intent picked = new Intent();
        // Builds the answer the category picker would return: id 702 with the OR operator. The
        // intent is passed with request code 102 and RESULT_OK straight to the fragment's
        // onActivityResult, so the picker is never started.
        picked.putExtra("CATEGORY_IDS", new ArrayList<>(Arrays.asList(702L)));
        picked.putExtra("USE_AND_OPERATOR", CategoryListActivity.CategoryFilterOperator.OR);
        sessions.onActivityResult(102, Activity.RESULT_OK, picked);
        settle(1500);
        // Of the three sessions, only the workshop is left under this category.
        assertEquals(Arrays.asList("Design workshop"), names(activity));
    }

    /**
     * The workshop's detail; its RSVP refused with 403.1 while bruno and eva hold both seats, then
     * confirmed once a seat is free; favourited and unfavourited. The keynote's forum.
     */
    @Test
    public void detailRsvpFavouriteAndForum() throws Exception {
        call("POST", USER_API + "8/bookmark", bookmark("rsvp", 502));
        // Users 8 and 11 take both seats of session 502 before the app starts. The id of user 11's
        // bookmark is kept so that seat can be freed later.
        long eva = id(call("POST", USER_API + "11/bookmark", bookmark("rsvp", 502)));
        MainActivity activity = startLoggedIn();
        NavigationManager.INSTANCE.open(activity, "ongoing", 502L);
        settle(2000);
        assertTrue(shown(activity) instanceof OnGoingDetailFragment);
        assertTrue(text(activity), text(activity).contains("Hands-on workshop, two seats."));
        String confirm = ResourceManager.getString(R.string.rsvp_confirm_your_attendance);

        // With no seat free, the RSVP must fail. The no-slots toast appears, the confirm text is
        // still offered, and user 7 has no active RSVP on the server.
        tapRsvp(activity, confirm);
        assertEquals(ResourceManager.getString(R.string.rsvp_sync_error_no_slots), ShadowToast.getTextOfLatestToast());
        assertTrue(text(activity).contains(confirm));
        assertFalse(hasActive("7", "rsvp", 502));

        // Deleting user 11's bookmark frees one seat, so the same tap now confirms and user 7 gets
        // an active RSVP.
        call("DELETE", USER_API + "11/bookmark/" + eva, null);
        tapRsvp(activity, confirm);
        assertTrue(text(activity), text(activity).contains(ResourceManager.getString(R.string.rsvp_attendance_confirmed)));
        assertTrue(hasActive("7", "rsvp", 502));

        Toolbar bar = find(activity.getWindow().getDecorView(), Toolbar.class, View::isShown);
        // The same menu action toggles the favourite, and each state is read back from the server:
        // active after the first call, inactive after the second.
        bar.getMenu().performIdentifierAction(R.id.menu_favorite, 0);
        settle(2000);
        assertTrue(hasActive("7", "favorite", 502));
        bar.getMenu().performIdentifierAction(R.id.menu_favorite, 0);
        settle(2000);
        assertFalse(hasActive("7", "favorite", 502));

        // the keynote's forum: a post written on its post card is listed there, after the newer ones
        NavigationManager.INSTANCE.open(activity, "ongoing", 501L);
        settle(2000);
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        settle(2000);
        click(forum(activity).findViewById(R.id.card_post));
        assertTrue(String.valueOf(shown(activity)), shown(activity) instanceof EntryPostFragment);
        // The nanoTime suffix makes the text unique, so the final check cannot match a post left
        // over from an earlier run.
        String post = "Slides, please! " + System.nanoTime();
        ((TextView) activity.findViewById(R.id.timeline_post_content_text_view)).setText(post);
        click(activity.findViewById(R.id.timeline_post_send_button));
        settle(3000);
        // Sending returns to the session detail, so the pager has to be moved to the forum again
        // before the list is read.
        assertTrue(String.valueOf(shown(activity)), shown(activity) instanceof OnGoingDetailFragment);
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        settle(2000);
        ListView forum = forum(activity).findViewById(R.id.listView);
        List<String> posts = new ArrayList<>();
        // Only Entry items are collected; any other kind of adapter item is skipped.
        for (int i = 0; i < forum.getAdapter().getCount(); i++) {
            if (forum.getAdapter().getItem(i) instanceof Entry) posts.add(((Entry) forum.getAdapter().getItem(i)).getInfo());
        }
        // The new post must come before the existing one, since the forum lists newer posts first.
        assertEquals(Arrays.asList(post, "Great keynote so far!"), posts);
    }

    /** The session detail's forum tab. */
    private View forum(MainActivity activity) {
        // Relies on the child fragments being in the same order as the pager's pages, with index 1
        // as the forum.
        return shown(activity).getChildFragmentManager().getFragments().get(1).getView();
    }

    /** The sessions the list holds, in its order. */
    private static List<String> names(MainActivity activity) {
        StickyListHeadersListView list = find(activity.getWindow().getDecorView(), StickyListHeadersListView.class, View::isShown);
        List<String> names = new ArrayList<>();
        // Every adapter item is cast to OnGoing, so an item of any other type would throw
        // ClassCastException.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((OnGoing) list.getAdapter().getItem(i)).getName());
        return names;
    }

    private static void tapRsvp(MainActivity activity, String title) {
        // Climbs from the view that shows the title to the nearest ancestor with a click listener.
        // It then presses the positive button of the dialog that the tap opened.
        View cell = find(activity.getWindow().getDecorView(), title);
        while (!cell.hasOnClickListeners()) cell = (View) cell.getParent();
        click(cell);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(2500);
    }

    private static boolean hasActive(String user, String type, long session) throws IOException {
        // True when at least one matching active bookmark exists.
        return !active(user, type, session).isEmpty();
    }

    /** The server ids of the user's active bookmarks of that type on the session. */
    private static ArrayList<Long> active(String user, String type, long session) throws IOException {
        ArrayList<Long> ids = new ArrayList<>();
        JsonObject all = JsonParser.parseString(call("GET", USER_API + user + "/bookmark?last_update=0", null)).getAsJsonObject();
        for (JsonElement item : all.getAsJsonArray("content")) {
            JsonObject bookmark = item.getAsJsonObject();
            // All four fields must match: the type, mode "ongoing", a link equal to the session id
            // as a string, and active equal to 1. A favourite that has been switched off therefore
            // counts as absent.
            if (bookmark.get("type").getAsString().equals(type) && bookmark.get("mode").getAsString().equals("ongoing")
                    && bookmark.get("link").getAsString().equals(String.valueOf(session)) && bookmark.get("active").getAsInt() == 1) {
                ids.add(bookmark.get("id").getAsLong());
            }
        }
        return ids;
    }

    private static String bookmark(String type, long session) {
        // Builds a one-element JSON array whose value is "1". pub_date is in seconds, so 12345 ms
        // becomes 12 after the integer division by 1000.
        return "[{\"type\":\"" + type + "\",\"mode\":\"ongoing\",\"link\":\"" + session + "\",\"value\":\"1\",\"name\":\"\",\"info\":\"\","
                + "\"pub_date\":" + System.currentTimeMillis() / 1000 + "}]";
    }
}
