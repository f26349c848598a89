/*
 * Checks content synchronisation with the server: a full sync of a sub-event, the removal of an
 * item deleted on the server, a single person fetch with her hyperlinks, and paged fetching.
 * listen and await are shared with other test classes. listen collects local broadcasts into a
 * list, and await polls a condition while letting the app run, so a receiver must be registered
 * before the action that broadcasts. Each test first waits for the initial sync through
 * ContentStoreTest.startSynced, so that sync cannot overwrite what the test then does.
 */
package net.lanranor.contentmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.AppTest;
import net.lanranor.R;
import net.lanranor.contentmanager.callback.get.GenericCallback;
import net.lanranor.contentmanager.callback.get.PersonCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.ContentStoreTest;
import net.lanranor.model.Entity;
import net.lanranor.model.Entry;
import net.lanranor.model.Hyperlink;
import net.lanranor.model.Person;
import net.lanranor.stubserver.EventServer;
import net.lanranor.util.ResourceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Content sync against the stand-in: a sub-event through EventContentManager, deletions coming
 * back as inactive items, one person fetched alone (a push's follow-up), paging by page/rpp.
 */
public class ContentSyncTest extends AppTest {
    private static final String EVENT = "demo-event";

    /**
     * The list only fills while the main looper runs, for example inside settle. The receiver is
     * never unregistered, so it keeps collecting for the rest of the test.
     */
    static List<Intent> listen(String action) {
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }

    /**
     * Polls every 100 ms through settle, which also runs queued work. It fails after 15 seconds of
     * wall-clock time.
     */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            settle(100);
        }
    }

    /** Starts EventContentManager for the event, as an activity does, and waits for its UPDATE_DONE. */
    private static void sync(String slug) {
        // The listener is registered before the service starts, so a quick UPDATE_ACTION is not
        // missed. await returns at the first such broadcast.
        List<Intent> done = listen(EventContentManager.UPDATE_ACTION);
        Context app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, EventContentManager.class).putExtra(EventContentManager.EVENT_SLUG, slug));
        await(() -> !done.isEmpty());
    }

    @Test
    public void aSubEventSyncsUnderItsOwnSlugAndAnUnknownOneStillEnds() {
        ContentStoreTest.startSynced();

        List<Intent> config = listen("config_broadcast");
        List<Intent> menu = listen("menu_broadcast");
        sync("demo-expo");
        assertTrue(!config.isEmpty() && !menu.isEmpty());
        AppgradeDatabase db = AppgradeDatabase.getInstance();
        assertTrue(db.hasConfigByEventSlug("demo-expo") && db.hasMenuByEventSlug("demo-expo"));
        // The event name is resolved per slug, which shows the sub-event's config did not replace
        // the main event's.
        assertEquals("Demo Expo", ResourceManager.getString(R.string.event_name, "demo-expo"));
        assertEquals("Demo Event", ResourceManager.getString(R.string.event_name, EVENT));
        assertEquals("Bruno Costa", Person.retrieveData(102, "demo-expo").getName());
        // Rows are keyed by event slug: entry 1111 exists only under the sub-event.
        assertTrue(db.hasEntityById("entry", 1111, "demo-expo"));
        assertFalse(db.hasEntityById("entry", 1111, EVENT));

        // every request for an event the server doesn't know fails: the sync still ends, storing nothing
        sync("no-such-event");
        assertFalse(db.hasConfigByEventSlug("no-such-event") || db.hasMenuByEventSlug("no-such-event"));
        // A last update of 0 means the next sync of that type asks again from the start.
        assertEquals(0, db.retrieveLastUpdateForType("entry", "no-such-event"));
    }

    @Test
    public void anItemDeletedOnTheServerComesBackInactiveAndIsRemoved() throws Exception {
        ContentStoreTest.startSynced();

        // Bruno (user 8) posts on the timeline from his phone; Ana's app syncs it
        long id = id(call("POST", USER_API + "8/entry", "[{\"name\":\"\",\"info\":\"Coffee at stand A1\","
                + "\"type\":\"person_post\",\"mode\":\"\",\"link\":\"\",\"language\":\"en\",\"context\":\"\",\"context_id\":0,\"premium\":0}]"));
        // The stored mark before the sync must rise after it, which shows the sync moved past the
        // new entry.
        long before = AppgradeDatabase.getInstance().retrieveLastUpdateForType("entry", EVENT);
        sync(EVENT);
        assertEquals("Coffee at stand A1", Entry.retrieveData(id, EVENT).getInfo());
        assertTrue(AppgradeDatabase.getInstance().retrieveLastUpdateForType("entry", EVENT) > before);

        // he deletes it: the next sync brings it back inactive and the app removes it
        call("DELETE", "/api/v2/event/" + EVENT + "/user/8/entry/" + id, null);
        sync(EVENT);
        assertFalse(AppgradeDatabase.getInstance().hasEntityById("entry", id, EVENT));
        // Entry 1101 from the initial data is still there, so only the inactive item was removed
        // and the table was not cleared.
        assertTrue(AppgradeDatabase.getInstance().hasEntityById("entry", 1101, EVENT));
    }

    @Test
    public void aPersonIsFetchedAloneWithHerLinks() {
        ContentStoreTest.startSynced();
        // Team 55 is set on the server only, so seeing it locally proves the single-person fetch
        // stored its answer.
        EventServer.setTeam(EVENT, 102, 55);
        RequestsManager.getSinglePerson(102, EVENT);
        await(() -> Person.retrieveMyData(102, EVENT).getTeam() == 55);
        // her links are dropped, then stored again from the extended answer
        RequestsManager.getPersonHyperlinks(201, EVENT);
        // Checked right after the call, before the answer can arrive. This shows the links are
        // dropped at once, and the await below then sees them stored again.
        assertTrue(Entity.retrieveHyperlinksByEntityId("person", 201, EVENT).isEmpty());
        await(() -> !Entity.retrieveHyperlinksByEntityId("person", 201, EVENT).isEmpty());
        List<String> links = new ArrayList<>();
        for (Hyperlink link : Entity.retrieveHyperlinksByEntityId("person", 201, EVENT)) links.add(link.getUrl());
        assertEquals("[https://helena.test]", links.toString());
    }

    @Test
    public void aPagedListIsFetchedPageByPageUntilAShortPage() {
        ContentStoreTest.startSynced();
        // Removing participants and the person update mark leaves a last update of 0. The paged
        // fetch then starts from the beginning with all five participants to store.
        AppgradeDatabase.mSqliteDatabase.delete("person", "event_slug = ? AND type = 'participant'", new String[]{EVENT});
        AppgradeDatabase.mSqliteDatabase.delete("updateTable", "event_slug = ? AND type = 'person'", new String[]{EVENT});

        List<Intent> finished = listen(GenericCallback.UPDATE_BROADCAST);
        RalfRequest request = RestManager.createRalfClient(EVENT, 120);
        RequestParams params = new RequestParams(request, EVENT, "person", true);
        assertEquals(0, params.lastUpdate);
        // Two rows per page, set after params is built, so the request below uses it.
        params.rpp = 2;
        // The callback gets the same params object and advances params.page while more pages are
        // needed. That is why the test reads params.page afterwards.
        request.responsePerson(params.type, params.lastUpdate, params.language, params.source, params.page, params.rpp,
                new PersonCallback(params));
        await(() -> !finished.isEmpty());

        // five participants: pages 1 and 2 are full, page 3 holds one and ends the list
        assertEquals(3, params.page);
        for (long id = 101; id <= 105; id++) {
            assertTrue("participant " + id, AppgradeDatabase.getInstance().hasEntityById("person", id, EVENT));
        }
        assertTrue(AppgradeDatabase.getInstance().retrieveLastUpdateForType("person", EVENT) > 0);
    }
}
