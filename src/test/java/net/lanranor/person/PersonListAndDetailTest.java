/*
 * Covers the person lists in two tests. The speaker list is searched with and without accents,
 * filtered to one category, then cleared and sorted Z-A. The filter screen is never launched for
 * real: it is built from the intent that the main activity started, and its result is fed back to
 * the main activity by hand. The participant test opens one person's detail, then the new-message
 * screen, returns, and opens the meeting calendar. The helpers read Person names from the adapter,
 * find the position of a visible row, and search a view tree for a category row.
 */
package net.lanranor.person;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import net.lanranor.AppTest;
import net.lanranor.R;
import net.lanranor.appgrade.calendar.CalendarFragment;
import net.lanranor.appgrade.category.CategoryListActivity;
import net.lanranor.appgrade.mail.NewMessageFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.person.PersonDetailFragment;
import net.lanranor.appgrade.person.PersonFragment;
import net.lanranor.model.Person;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonListAndDetailTest extends AppTest {

    @Test
    public void speakersAreSearchedWithAndWithoutAccentsAndFilteredByCategory() throws Exception {
        MainActivity main = startLoggedIn();
        assertTrue(open(main, "person", "speaker") instanceof PersonFragment);
        // Names are listed in the adapter's order; "Igor" comes before "Inês" because 'g' comes
        // before 'n'.
        assertEquals(List.of("Helena Prado", "Igor Santos", "Inês Araújo"), names(main));

        // The search view is taken from the first toolbar's menu item, where it is attached as the
        // action view.
        SearchView search = (SearchView) find(main.getWindow().getDecorView(), Toolbar.class, any -> true).getMenu().findItem(R.id.menu_search).getActionView();
        // The unaccented "araujo" must match "Araújo", and the accented "Inês" must match as well.
        search.setQuery("araujo", false);
        settle(800);
        assertEquals(List.of("Inês Araújo"), names(main));
        search.setQuery("Inês", false);
        settle(800);
        assertEquals(List.of("Inês Araújo"), names(main));
        search.setQuery("", false);
        settle(800);

        // the filter screen: only the "Design" category, then sorted Z-A
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        // getNextStartedActivity takes the intent off the queue, so the filter screen is built
        // from it by hand.
        Intent filter = shadowOf(main).getNextStartedActivity();
        ActivityController<CategoryListActivity> controller = Robolectric.buildActivity(CategoryListActivity.class, filter).setup();
        CategoryListActivity screen = controller.get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sort_card_view).getVisibility());
        assertTrue(text(screen), text(screen).contains("Technology") && text(screen).contains("Design"));
        // Ticks the checkbox in the row that shows "Design".
        click(row(screen.findViewById(R.id.category_card_list), "Design").findViewById(R.id.checkBox_id));
        click(screen.findViewById(R.id.apply_button));
        // Apply finishes the screen. Its result is delivered together with the original intent so
        // the main activity can match it to the request it made.
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(filter, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        settle(1000);
        // Only Igor is left under this category.
        assertEquals(List.of("Igor Santos"), names(main));

        // cleared and sorted by name Z-A: the second sort option
        screen = filter(main);
        click(screen.findViewById(R.id.clear_button));
        // Child 1 of the sort layout is the second option, name Z-A.
        click(((ViewGroup) screen.findViewById(R.id.sort_card_linear_layout)).getChildAt(1).findViewById(R.id.checkbox));
        click(screen.findViewById(R.id.apply_button));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        settle(1000);
        // The full list again, now in reverse name order.
        assertEquals(List.of("Inês Araújo", "Igor Santos", "Helena Prado"), names(main));
    }

    /** Opens the list's filter screen from its menu as the app starts it (the intent stays to be read back). */
    private static CategoryListActivity filter(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        // peekNextStartedActivity leaves the intent queued, so the later getNextStartedActivity
        // call still finds it to pair with the result.
        Intent intent = shadowOf(main).peekNextStartedActivity();
        return Robolectric.buildActivity(CategoryListActivity.class, intent).setup().get();
    }

    @Test
    public void aParticipantsDetailOpensItsCompanyAMessageAndAMeeting() throws Exception {
        MainActivity main = startLoggedIn();
        open(main, "person", "participant");
        // getWrappedList gives the inner ListView, whose children are the rows that are laid out.
        ListView list = ((StickyListHeadersListView) main.findViewById(R.id.listView)).getWrappedList();
        int position = position(list, "Carla Dias");
        // performItemClick needs the row view, which is the child at the position minus the first
        // visible position.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        settle(1500);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof PersonDetailFragment);
        String detail = text(main);
        assertTrue(detail, detail.contains("Carla Dias") && detail.contains("Globex") && detail.contains("carla@demo.test"));

        click(main.findViewById(R.id.create_mail_label));
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof NewMessageFragment);
        assertTrue(text(main), text(main).contains("Carla Dias"));
        // Going back returns to the detail before the meeting label is tapped.
        main.onBackPressed();
        settle(800);

        click(main.findViewById(R.id.create_meeting_label));
        settle(1500);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof CalendarFragment);
    }

    private static List<String> names(MainActivity main) {
        ListView list = ((StickyListHeadersListView) main.findViewById(R.id.listView)).getWrappedList();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Person) names.add(((Person) item).getName());
        }
        return names;
    }

    private static int position(ListView list, String name) {
        // Only rows that are currently laid out are searched, so a person scrolled out of view
        // raises AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(R.id.person_name);
            if (view != null && view.getText().toString().equals(name)) return list.getFirstVisiblePosition() + i;
        }
        throw new AssertionError(name + " not in the list");
    }

    /** The row of a category list that shows this name. */
    private static View row(ViewGroup group, String name) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.findViewById(R.id.checkBox_id) != null && child.findViewById(R.id.category_id) != null
                    && ((TextView) child.findViewById(R.id.category_id)).getText().toString().equals(name)) return child;
            if (child instanceof ViewGroup) {
                View found = row((ViewGroup) child, name);
                if (found != null) return found;
            }
        }
        return null;
    }
}
