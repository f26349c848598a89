/*
 * Opens web page screens from a logged-in session's menu and checks what they show. The pages list
 * leads to a page's detail, a menu item holding only the user's page opens it straight away with
 * the user's name filled into its HTML, page 801 of mode about_app shows the bundled about page,
 * and the about_app route opens its own fragment. The second test serves a page with a tag the
 * user's page does not know and checks that tag is kept while later tags are still filled in.
 */
package net.lanranor.webview;

import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import net.lanranor.AppTest;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.webview.AboutAppWebViewFragment;
import net.lanranor.appgrade.webview.WebViewDetailFragment;
import net.lanranor.appgrade.webview.WebviewListFragment;
import net.lanranor.navigationmanager.NavigationManager;

import org.junit.Test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in's "page" web views (About this app, Venue), its page for the user ("Your badge") and the about screen.
 */
public class PagesTest extends AppTest {

    /** The pages list opens a page; the user's page greets them; a page of mode about_app and the about screen show the bundled about page. */
    @Test
    public void pagesAndAbout() throws Exception {
        MainActivity activity = startLoggedIn();
        Fragment list = fromMenu(activity, "Pages");
        assertTrue(list instanceof WebviewListFragment);
        assertTrue(text(activity).contains("About this app"));
        assertTrue(text(activity).contains("Venue"));

        ListView rows = list.getView().findViewById(R.id.listView);
        // Row 1 is the Venue page, as the text check after the click confirms.
        int venue = 1;
        rows.performItemClick(rows.getChildAt(venue), venue, rows.getItemIdAtPosition(venue));
        settle(1500);
        assertTrue(shown(activity) instanceof WebViewDetailFragment);
        assertTrue(text(activity).contains("Venue"));

        // the page for the user, alone in its menu item: opened at once, with the user's name filled in
        assertTrue(fromMenu(activity, "Your badge") instanceof WebViewDetailFragment);
        WebView page = activity.findViewById(R.id.webview);
        // The HTML is read from the last loadDataWithBaseURL the shadow web view recorded, since
        // the web view renders nothing that a text search could find.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Hello Ana Lima, your badge waits at the desk."));

        // "About this app" is a page of mode about_app: the bundled about page
        NavigationManager.INSTANCE.open(activity, "webview", 801L);
        settle(1500);
        assertTrue(shown(activity) instanceof WebViewDetailFragment);
        assertTrue(text(activity).contains("About this app"));

        assertTrue(open(activity, "about_app", "") instanceof AboutAppWebViewFragment);
        assertTrue(text(activity).contains("About the app"));
    }

    /** A tag that the user's page doesn't know is left as written, and the tags after it are still filled in. */
    @Test
    public void anUnknownTagOnTheUsersPageIsLeftAsWritten() throws Exception {
        // After serve, the user's page holds an unknown nickname tag ahead of the name tag, as the
        // check below shows.
        serve("<p>Hello <%name%>", "<p><%nickname%> Hello <%name%>");
        MainActivity activity = startLoggedIn();
        assertTrue(fromMenu(activity, "Your badge") instanceof WebViewDetailFragment);
        String html = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<%nickname%> Hello Ana Lima, your badge waits at the desk."));
    }
}
