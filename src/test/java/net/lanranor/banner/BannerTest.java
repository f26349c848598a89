/*
 * Checks the two advertisement placements through what the app reports to the server's Keen
 * endpoint, read back with EventServer.recorded("keen"). The footer banner is tested on a session
 * list and the header pager on the news timeline. Each test compares the ad ids of bannerPrint and
 * bannerClick events before and after waiting or tapping.
 */
package net.lanranor.banner;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;


import net.lanranor.AppTest;
import net.lanranor.R;
import net.lanranor.appgrade.company.CompanyDetailFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.ongoing.OnGoingDetailFragment;
import net.lanranor.stubserver.EventServer;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The stand-in's advertisements: "banner" ads in the footer, "skin" ads in the timeline's header.
 * What is counted is read from the stand-in's Keen endpoint.
 */
public class BannerTest extends AppTest {

    /** The footer banner is printed, rotates, and a tap opens its target and is counted. */
    @Test
    public void footerBanner() throws Exception {
        // The count is taken before the app starts, so the +1 check below counts only this test's
        // tap.
        int clicksBefore = ids("bannerClick").size();
        MainActivity activity = startLoggedIn();
        // the timeline hides it; a list shows it
        open(activity, "ongoing", "session");
        View banner = activity.findViewById(R.id.relativeLayoutBanner);
        assertTrue(banner.isShown());
        // Either footer ad may come first, so either id is accepted here.
        assertTrue(ids("bannerPrint").contains(1001L) || ids("bannerPrint").contains(1003L));
        // the other banner comes after banner_time (5 s)
        settle(5500);
        // After 5.5 s both ids must have been printed, in either order; the message shows the
        // recorded list.
        assertTrue(ids("bannerPrint").toString(), ids("bannerPrint").contains(1001L) && ids("bannerPrint").contains(1003L));

        click(banner);
        settle(1500);
        List<Long> clicks = ids("bannerClick");
        assertEquals(clicksBefore + 1, clicks.size());
        // The last recorded click decides the expected screen: 1001 expects the company detail,
        // and any other id the session detail.
        long target = clicks.get(clicks.size() - 1);
        assertTrue(target == 1001L ? shown(activity) instanceof CompanyDetailFragment : shown(activity) instanceof OnGoingDetailFragment);
    }

    /** The timeline's header pager shows the skin ads, turns on by itself, and a tap opens its target and is counted. */
    @Test
    public void headerBanner() throws Exception {
        MainActivity activity = startLoggedIn();
        open(activity, "entry", "news");
        ViewPager pager = activity.findViewById(R.id.pager);
        assertTrue(pager.isShown());
        // Two pages starting at page 0, whose ad 1002 must already be printed.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(ids("bannerPrint").contains(1002L));
        // banner_rotation_time_interval: 3 s
        settle(3500);
        // After 3.5 s the pager has turned by itself to page 1, whose ad is then printed.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(ids("bannerPrint").contains(1004L));

        int clicksBefore = ids("bannerClick").size();
        // The current page's fragment is taken from the adapter and its root view is clicked.
        click(((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView());
        settle(1500);
        assertEquals(clicksBefore + 1, ids("bannerClick").size());
        assertTrue(String.valueOf(shown(activity)), shown(activity) instanceof CompanyDetailFragment);
        // Lower-casing the screen text makes the name check case-insensitive.
        assertTrue(text(activity), text(activity).toLowerCase().contains("globex"));
    }

    /** The advertisement ids of the Keen events of that collection, in the order they came. */
    private static List<Long> ids(String collection) {
        // Keen events without objectId are skipped; the order is the order the server recorded
        // them.
        return EventServer.recorded("keen").stream()
                .filter(record -> record.get("collection").getAsString().equals(collection))
                .map(record -> record.getAsJsonObject("event"))
                .filter(event -> event.has("objectId"))
                .map(event -> event.get("objectId").getAsLong())
                .collect(Collectors.toList());
    }
}
