/*
 * Checks that the first start stores every content type and that the event's config overrides the
 * app's resources. startSynced and awaitSync are also used by other test classes to reach a fully
 * synced state before they act. startSynced counts the types named in update broadcasts, while
 * awaitSync reads the last-update marks stored for a slug. configPage builds a config answer that
 * is fed straight to InsertionContentManager.manageMeta, so the override rules are checked without
 * a request.
 */
package net.lanranor.database;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.lanranor.AppDriver;
import net.lanranor.AppTest;
import net.lanranor.R;
import net.lanranor.contentmanager.callback.get.GenericCallback;
import net.lanranor.database.model.ralf.RawConfig;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.model.Advertisement;
import net.lanranor.model.Category;
import net.lanranor.model.Company;
import net.lanranor.model.Entity;
import net.lanranor.model.Entry;
import net.lanranor.model.Hyperlink;
import net.lanranor.model.MenuApp;
import net.lanranor.model.Notification;
import net.lanranor.model.OnGoing;
import net.lanranor.model.Person;
import net.lanranor.model.Place;
import net.lanranor.model.Product;
import net.lanranor.model.Question;
import net.lanranor.model.Subevent;
import net.lanranor.model.WebView;
import net.lanranor.util.ResourceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What the stand-in sends at the first start is stored and read back through the models; the
 * event's config overrides the app's resources.
 */
public class ContentStoreTest extends AppTest {
    public static final String EVENT = "demo-event";
    /**
     * Both wait helpers treat a sync as complete only when every type here is present. A type left
     * out of this list is not waited for.
     */
    static final String[] TYPES = {"config", "menu", "company", "ongoing", "webview", "person", "speaker", "entry",
            "product", "place", "category", "advertisement", "subevent", "hyperlink", "question", "notification"};

    /** Runs the app until every content type of the event has a last update from the server. */
    static void awaitSync(String slug) {
        // Each pass counts the types whose stored mark for the slug is above 0. It returns once
        // all 16 are, and fails after 15 seconds. It needs no broadcast listener, so it also works
        // when a service was started without one.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            int synced = 0;
            for (String type : TYPES) {
                if (AppgradeDatabase.getInstance().retrieveLastUpdateForType(type, slug) > 0) synced++;
            }
            if (synced == TYPES.length) return;
            settle(100);
        }
        throw new AssertionError("the sync of " + slug + " did not end");
    }

    /**
     * Starts the app and runs it until each content type has been answered and no answer came for
     * a second (a sync still running would overwrite what the test then does).
     */
    public static void startSynced() {
        List<String> updated = new ArrayList<>();
        // Registered before startApp, so answers that arrive early are still counted.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updated.add(intent.getStringExtra(GenericCallback.EXTRA_TYPE));
            }
        }, new IntentFilter(GenericCallback.UPDATE_BROADCAST));
        AppDriver.startApp();
        long end = System.currentTimeMillis() + 20000;
        long quietSince = System.currentTimeMillis();
        int seen = 0;
        // Keeps running while new answers arrived since the last pass, a type is still missing, or
        // less than a second has passed since the last new answer. If the last type arrives at 3.2
        // s and nothing follows, the loop ends near 4.2 s.
        while (updated.size() != seen || !updated.containsAll(Arrays.asList(TYPES))
                || System.currentTimeMillis() - quietSince < 1000) {
            // A 20 second overall limit. The failure message lists the types received so far.
            if (System.currentTimeMillis() > end) throw new AssertionError("the sync did not end: " + updated);
            // Every new answer restarts the one-second quiet timer.
            if (updated.size() != seen) {
                seen = updated.size();
                quietSince = System.currentTimeMillis();
            }
            settle(100);
        }
    }

    @Test
    public void eachContentTypeIsStoredAndReadBackThroughTheModels() {
        startSynced();

        Company acme = Company.retrieveData(301, EVENT);
        assertTrue(acme.getName(), "Acme".equalsIgnoreCase(acme.getName()));
        List<String> stands = new ArrayList<>();
        for (Place place : acme.getPlace()) stands.add(place.getName());
        assertTrue(stands.toString(), stands.contains("A1"));
        assertEquals("Ana Lima", Person.retrieveData(101, EVENT).getName());
        assertEquals("Helena Prado", Person.retrieveData(201, EVENT).getName());
        List<String> categories = new ArrayList<>();
        for (Category category : Entity.retrieveAllCategoriesByEntity("person", 101, EVENT)) categories.add(category.getName());
        assertEquals("[Technology]", categories.toString());
        List<String> links = new ArrayList<>();
        for (Hyperlink link : Entity.retrieveHyperlinksByEntityId("person", 201, EVENT)) links.add(link.getUrl());
        assertEquals("[https://helena.test]", links.toString());
        assertEquals("Opening keynote", OnGoing.Companion.retrieveData(501, EVENT).getName());
        assertEquals("Badge printer", Product.retrieveData(401, EVENT).getName());
        assertEquals("demo-expo", Subevent.retrieveData(1401, EVENT).getSlug());
        assertEquals("About this app", WebView.retrieveData(801, EVENT).getName());
        assertEquals("Welcome", Entry.retrieveData(1101, EVENT).getName());
        assertEquals("Welcome to the demo event.", Notification.retrieveData(1301, EVENT).getInfo());
        assertEquals("Will the slides be shared?", Question.retrieveQuestionById(1201).getInfo());
        // The advertisement's link holds a company id as text.
        assertEquals("301", Advertisement.getById(1001).getLink());
        assertEquals("Participants", MenuApp.retrieveMenuByLink("participant").getName());
        // Without a slug, getString resolves against the current event.
        assertEquals("Demo Event", ResourceManager.getString(R.string.event_name));
    }

    @Test
    public void aConfigValueOverridesTheAppResourceAndAMissingOneFallsBack() {
        startSynced();

        // the event's list_section_color (#ECEFF1) replaces the app's (#546E7A), as colour and as text
        assertEquals(Color.parseColor("#ECEFF1"), ResourceManager.getColor(R.color.list_section_color));
        assertEquals("#ECEFF1", ResourceManager.getString(R.color.list_section_color));
        // Flags are read from the event config as well.
        assertTrue(ResourceManager.getFlag("entry_interaction_enable"));
        assertFalse(ResourceManager.getFlag("event_unified_login_enable"));
        // what the event doesn't set comes from the app, or is empty / off
        assertEquals("Loading…", ResourceManager.getString(R.string.loading_message));
        // Unknown keys give an empty string, false, or an empty list rather than an error.
        assertEquals("", ResourceManager.getString("no_such_config_key"));
        assertFalse(ResourceManager.getFlag("no_such_config_flag"));
        assertTrue(ResourceManager.getConfigList("no_such_config_list").isEmpty());
        // an event that sent nothing has the app's values; a colour that does not parse is ignored
        assertEquals(Color.parseColor("#546E7A"), ResourceManager.getColor(R.color.list_section_color, "demo-summit"));
        // Stores the page's config item under demo-summit, as a sync answer would.
        InsertionContentManager.INSTANCE.manageMeta(configPage("not-a-colour", 1), "demo-summit");
        // getString returns the stored text even when it is not a colour. getColor falls back to
        // the app colour when the text does not parse.
        assertEquals("not-a-colour", ResourceManager.getString(R.color.list_section_color, "demo-summit"));
        assertEquals(Color.parseColor("#546E7A"), ResourceManager.getColor(R.color.list_section_color, "demo-summit"));
        // The other event's override is unaffected by what demo-summit stores.
        assertEquals(Color.parseColor("#ECEFF1"), ResourceManager.getColor(R.color.list_section_color, EVENT));
        // the value withdrawn (an inactive item): the app's own again
        InsertionContentManager.INSTANCE.manageMeta(configPage("not-a-colour", 0), "demo-summit");
        assertEquals("#546E7A", ResourceManager.getString(R.color.list_section_color, "demo-summit"));
        // a screen title the event doesn't set is the name of its menu item
        assertEquals("Participants", ResourceManager.getTitle("participant"));
    }

    private static RequestJson<RawConfig> configPage(String listSectionColor, int active) {
        // One config item for list_section_color of type color. last_update and id are fixed, and
        // only the text value and the active flag vary between calls.
        return new Gson().fromJson("{\"last_update\":5,\"content\":[{\"id\":8,\"name\":\"list_section_color\",\"info\":\""
                + listSectionColor + "\",\"type\":\"color\",\"mode\":\"app\",\"link\":\"0\",\"sort\":7,\"active\":" + active + "}]}",
                new TypeToken<RequestJson<RawConfig>>() {}.getType());
    }
}
