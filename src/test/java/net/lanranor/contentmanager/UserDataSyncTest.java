/*
 * Checks that the logged-in user's own data moves between server and app in both directions.
 * Server-side changes are made by calling the user API directly; user 7's changes then appear in
 * the app after login. App-side changes go through BookmarkManager and are checked both in the
 * local bookmark rows and in the server's bookmark list. The steps run in one test because each
 * builds on the state the previous one left.
 */
package net.lanranor.contentmanager;

import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.lanranor.AppTest;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Company;
import net.lanranor.model.Flight;
import net.lanranor.model.OnGoing;
import net.lanranor.model.Person;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static net.lanranor.contentmanager.ContentSyncTest.await;
import static net.lanranor.contentmanager.ContentSyncTest.listen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The user's own data: what the server holds comes down at login (User.syncData); a bookmark made in
 * the app goes up and is taken back; a refused RSVP (403.1) is reported and stores nothing.
 */
public class UserDataSyncTest extends AppTest {
    private static final String EVENT = "demo-event";

    private static String bookmark(String type, String mode, long link) {
        // A one-element JSON array for the bookmark endpoint. value is always "1", and pub_date is
        // now in Unix seconds, for example 1700000000123 ms becomes 1700000000.
        return "[{\"type\":\"" + type + "\",\"mode\":\"" + mode + "\",\"link\":\"" + link + "\",\"value\":\"1\",\"name\":\"\",\"info\":\"\","
                + "\"pub_date\":" + System.currentTimeMillis() / 1000 + "}]";
    }

    private static Bookmark favorite(Company company) {
        // null when the company has no local "favorite" bookmark, which the test reads as not
        // bookmarked.
        return Bookmark.retrieveSingleBookmarksByEntityId(company, EVENT).get("favorite");
    }

    /** Whether the user's bookmark of that id is active on the server. */
    private static boolean activeOnServer(String user, long ralfId) throws Exception {
        // last_update=0 asks for every bookmark, so withdrawn ones come back too, with their
        // active flag.
        JsonObject all = JsonParser.parseString(call("GET", USER_API + user + "/bookmark?last_update=0", null)).getAsJsonObject();
        for (JsonElement item : all.getAsJsonArray("content")) {
            JsonObject bookmark = item.getAsJsonObject();
            if (bookmark.get("id").getAsLong() == ralfId) return bookmark.get("active").getAsInt() == 1;
        }
        // false also when the id is not in the list at all.
        return false;
    }

    private static List<String> participants() {
        List<String> names = new ArrayList<>();
        // Lists the event's participants. People on the local blacklist are absent from the
        // result, which the blocking step relies on.
        for (Person person : Person.retrieveAllData(0, true, "'participant'", EVENT, "", false, false, null, null, null, "", null)) {
            names.add(person.getName());
        }
        return names;
    }

    @Test
    public void theUsersDataSyncsDownAtLoginAndABookmarkGoesUp() throws Exception {
        // Ana favourites Globex on another phone
        long globex = id(call("POST", USER_API + "7/bookmark", bookmark("favorite", "company", 302)));
        // and blocks Carla (person 103)
        long block = id(call("POST", USER_API + "7/blacklist", "[{\"mode\":\"person\",\"link\":\"103\"}]"));
        startLoggedIn();
        // Waits on four conditions at once because the login sync brings bookmarks, flights, mail
        // and blacklist in no fixed order.
        await(() -> favorite(Company.retrieveData(302, EVENT)) != null && !Flight.retrieveAllData().isEmpty()
                && AppgradeDatabase.getInstance().hasEntityById("mail", 1501, EVENT)
                && AppgradeDatabase.getInstance().hasEntityById("blacklist", block, EVENT));
        assertEquals(globex, favorite(Company.retrieveData(302, EVENT)).getRalfId());
        assertEquals("DA123", Flight.retrieveAllData().get(0).getFlightCode());
        assertFalse(participants().toString(), participants().contains("Carla Dias"));
        // unblocked on the other phone: the next sync brings the block back inactive and Carla shows again
        call("DELETE", USER_API + "7/blacklist/" + block, null);
        // Runs the blacklist sync directly instead of waiting for another login.
        BlacklistManager.Companion.init(EVENT).syncBlacklist();
        await(() -> participants().contains("Carla Dias"));

        // she favourites Acme in the app: the server gets it, the local row gets its server id
        Company acme = Company.retrieveData(301, EVENT);
        BookmarkManager.saveActionAsync(acme, "favorite", 1);
        // The local row appears before the server answers, so the wait also requires a nonzero
        // server id.
        await(() -> favorite(acme) != null && favorite(acme).getRalfId() != 0);
        long ralfId = favorite(acme).getRalfId();
        assertTrue(favorite(acme).isSynced());
        assertTrue(activeOnServer("7", ralfId));
        // and takes it back
        BookmarkManager.saveActionAsync(acme, "favorite", 0);
        // activeOnServer throws checked exceptions, which a BooleanSupplier cannot, so they are
        // rethrown as AssertionError.
        await(() -> {
            try {
                return !activeOnServer("7", ralfId);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertNull(favorite(acme));

        // the workshop's two seats are taken: her RSVP is refused with 403.1 and nothing is stored
        call("POST", USER_API + "8/bookmark", bookmark("rsvp", "ongoing", 502));
        call("POST", USER_API + "11/bookmark", bookmark("rsvp", "ongoing", 502));
        // Registered before saveActionSync, since the result only comes back as this broadcast.
        List<Intent> created = listen("BOOKMARK_CREATE");
        OnGoing workshop = OnGoing.Companion.retrieveData(502, EVENT);
        BookmarkManager.saveActionSync(workshop, "rsvp", "", "");
        await(() -> !created.isEmpty());
        // The default is true, so a missing extra fails the assertion instead of passing it.
        assertFalse(created.get(0).getBooleanExtra("BOOKMARK_CREATE", true));
        assertEquals("403.1", created.get(0).getStringExtra("ERROR_CODE"));
        assertNull(Bookmark.retrieveSingleBookmarksByEntityId(workshop, EVENT).get("rsvp"));
    }
}
