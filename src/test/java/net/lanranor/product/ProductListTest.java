/*
 * Opens the product section and looks through every sticky list under the content frame. The list
 * holding exactly two products is taken as the all-products list. That list is then searched
 * case-insensitively and one product is opened. From the product's detail the test follows the
 * company's cell to the company detail, found by the nearest clickable ancestor of the visible
 * text "Globex".
 */
package net.lanranor.product;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import net.lanranor.AppTest;
import net.lanranor.R;
import net.lanranor.appgrade.company.CompanyDetailFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.product.ProductDetailFragment;
import net.lanranor.appgrade.product.ProductFragment;
import net.lanranor.model.Product;

import org.junit.Test;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProductListTest extends AppTest {

    @Test
    public void theAllProductsListIsSearchedAndAProductOpensItsCompany() throws Exception {
        MainActivity main = startLoggedIn();
        assertTrue(open(main, "product", "product") instanceof ProductFragment);
        List<ListView> lists = new ArrayList<>();
        lists(main.findViewById(R.id.content_frame), lists);
        ListView all = null;
        // If several lists hold two products, the last one wins; if none does, all stays null and
        // the next line throws.
        for (ListView list : lists) if (names(list).size() == 2) all = list;
        assertEquals(List.of("Badge printer", "Stand kit"), names(all));

        SearchView search = (SearchView) find(main.getWindow().getDecorView(), Toolbar.class, any -> true).getMenu().findItem(R.id.menu_search).getActionView();
        // The lower-case "badge" must match "Badge printer", so the search ignores case.
        search.setQuery("badge", false);
        settle(800);
        assertEquals(List.of("Badge printer"), names(all));
        search.setQuery("stand", false);
        settle(800);
        assertEquals(List.of("Stand kit"), names(all));

        int position = -1;
        // After the "stand" search, the last Product position is the one of "Stand kit".
        for (int i = 0; i < all.getAdapter().getCount(); i++) if (all.getAdapter().getItem(i) instanceof Product) position = i;
        all.performItemClick(all.getChildAt(position - all.getFirstVisiblePosition()), position, all.getItemIdAtPosition(position));
        settle(1500);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof ProductDetailFragment);
        assertTrue(text(main), text(main).contains("Modular stand.") && text(main).contains("SK-2"));

        click(clickable(main.findViewById(R.id.content_frame), "Globex", null));
        settle(1500);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof CompanyDetailFragment);
        assertTrue(text(main), text(main).contains("hi@globex.test"));
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Product) names.add(((Product) item).getName());
        }
        return names;
    }

    private static void lists(View view, List<ListView> found) {
        // Each wrapped list is a plain ListView, not a StickyListHeadersListView, so going on into
        // it adds no duplicates.
        if (view instanceof StickyListHeadersListView) found.add(((StickyListHeadersListView) view).getWrappedList());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) lists(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** The nearest clickable ancestor of a view that shows this text (the company's cell, not its brand line). */
    private static View clickable(View view, String text, View clickableAncestor) {
        // The ancestor is replaced on the way down, so the deepest clickable view above the text
        // is returned. The text must be shown and have such an ancestor, and the first match in
        // depth-first order wins.
        if (view.hasOnClickListeners()) clickableAncestor = view;
        if (view instanceof TextView && view.isShown() && clickableAncestor != null
                && ((TextView) view).getText().toString().equalsIgnoreCase(text)) return clickableAncestor;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i), text, clickableAncestor);
                if (found != null) return found;
            }
        }
        return null;
    }
}
