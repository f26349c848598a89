/*
 * Drives the app through one exhibitor's detail screen. It starts logged in, opens the exhibitor
 * list, clicks the exhibitor's row, and checks the detail text, the link intent, the visited
 * checkbox, the rating round trip to the server, and navigation to a product and a person. Each
 * step leaves shared state behind, such as database rows and the navigation stack, and later steps
 * rely on it, so the order matters. The settle calls let queued asynchronous work finish before
 * each assertion reads the screen.
 */
package net.lanranor.company;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import net.lanranor.AppTest;
import net.lanranor.R;
import net.lanranor.appgrade.company.CompanyDetailFragment;
import net.lanranor.appgrade.company.CompanyFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.person.PersonDetailFragment;
import net.lanranor.appgrade.product.ProductDetailFragment;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Company;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ResourceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompanyDetailTest extends AppTest {

    @Test
    public void anExhibitorsDetailShowsItsContactsLinksPeopleAndProductsIsMarkedVisitedAndRated() throws Exception {
        MainActivity main = startLoggedIn();
        assertTrue(open(main, "company", "exhibitor") instanceof CompanyFragment);
        // Only the shown sticky-header list inside the content frame is taken. Its wrapped
        // ListView holds the adapter and accepts item clicks, and its positions count section
        // headers as well as companies.
        ListView list = find(main.findViewById(R.id.content_frame), StickyListHeadersListView.class, View::isShown).getWrappedList();
        int position = -1;
        // Scans the whole adapter, not only the rows on screen. Header items are not Company and
        // are skipped. If no name matches, position stays -1 and the click below cannot reach a
        // row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Company && ((Company) item).getName().equalsIgnoreCase("Acme")) position = i;
        }
        // getChildAt takes an on-screen index, so the adapter position is shifted by the first
        // visible one. For example, position 5 with first visible 2 gives child 3. The row must be
        // on screen, otherwise the child is null.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        settle(1500);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof CompanyDetailFragment);
        String detail = text(main);
        assertTrue(detail, detail.contains("hello@acme.test") && detail.contains("Tools for events.")
                && detail.contains("Ana Lima") && detail.contains("Badge printer") && detail.contains("Website"));

        // the hyperlink opens the browser
        clickCell(main.findViewById(R.id.content_frame), "Website");
        // Robolectric records started activities instead of launching them. This pops the intent
        // that the link click produced.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://acme.test", browser.getDataString());

        // visited is kept when the exhibitor is opened again
        CheckBox visited = main.findViewById(R.id.checkButtonAction);
        assertTrue(!visited.isChecked());
        click(visited);
        settle(1000);
        // Reopening the company by id 301 rebuilds the detail, so a checked box can only come from
        // what the earlier click stored.
        NavigationManager.INSTANCE.open(main, "company", 301L);
        settle(1500);
        assertTrue(((CheckBox) main.findViewById(R.id.checkButtonAction)).isChecked());

        // a rating with its review is saved on the server and shown when the exhibitor is opened again
        RatingBar stars = main.findViewById(R.id.rating_bar);
        // setRating only moves the bar. Nothing is submitted until the send button is clicked.
        stars.setRating(4);
        click(main.findViewById(net.lanranor.fcem.R.id.text_send_button));
        settle(1500);
        assertEquals(ResourceManager.getString(R.string.rating_saved), ShadowToast.getTextOfLatestToast());
        // The stored bookmark under key "rating" shows the value was written locally. Being synced
        // with a positive server id shows the server answered.
        Bookmark rating = Company.retrieveData(301L, "demo-event").getBookmarks().get("rating");
        assertEquals(4, rating.getValue());
        assertTrue(rating.isSynced() && rating.getRalfId() > 0);
        NavigationManager.INSTANCE.open(main, "company", 301L);
        settle(1500);
        assertEquals(4f, ((RatingBar) main.findViewById(R.id.rating_bar)).getRating(), 0f);

        // its people and products open their detail
        clickCell(main.findViewById(R.id.content_frame), "Badge printer");
        settle(1000);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof ProductDetailFragment);
        // Going back returns to the exhibitor detail, so the person cell is clicked from the same
        // screen.
        main.onBackPressed();
        settle(800);
        clickCell(main.findViewById(R.id.content_frame), "Bruno Costa");
        settle(1000);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof PersonDetailFragment);
        assertTrue(text(main), text(main).contains("Bruno Costa"));
    }
}
