/*
 * Hosts a single "all" tab holding a SubeventListFragment and forwards search text and category
 * filters to it. newInstance packs the type, option, past-events flag, header flag and event slug
 * into arguments, which onAttach reads back to build the child list. The options menu's search
 * view hides the activity's header image while searching and shows it again on close.
 * expandSearchActionView relies on onCreateOptionsMenu having run first so that mMenu is set.
 */
package net.lanranor.appgrade.subevent;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.EntityListFragment;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;

public class SubeventFragment extends EntityListFragment {
    private SubeventListFragment mEventListFragment;
    private Menu mMenu;

    public static SubeventFragment newInstance(String type, int opt, boolean showPastEvents, boolean showHeader, String eventSlug) {
        SubeventFragment f = new SubeventFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("opt", opt);
        args.putBoolean("show_past_events", showPastEvents);
        args.putBoolean("show_header", showHeader);
        args.putString("event_slug", eventSlug);
        f.setArguments(args);
        return f;
    }

    public static SubeventFragment newInstance(String type) {
        // Defaults: option 0, past events hidden, header shown, current event slug.
        return newInstance(type, 0, false, true, AppgradeApplication.getCurrentEventSlug());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Entity name and type are set before the tab is built so the base class and child share
        // them.
        mEntityName = "subevent";
        mEntityType = getArguments().getString("type");
        int opt = getArguments().getInt("opt");
        boolean showPastEvents = getArguments().getBoolean("show_past_events");
        boolean showHeader = getArguments().getBoolean("show_header");
        String eventSlug = getArguments().getString("event_slug");

        ArrayList<Tab> tabs = new ArrayList<>();
        mEventListFragment = SubeventListFragment.newInstance(mEntityType, opt, showPastEvents, showHeader, eventSlug);
        // The tab's page name is whatever mScreenName holds at attach time, with " List" appended.
        tabs.add(new Tab(ResourceManager.getString(R.string.tab_all), mEventListFragment, mScreenName + " List"));
        setTabs(tabs);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mMenu = menu;
        configureSubeventSearch(menu);
    }

    private void configureSubeventSearch(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // The search item's action view must be a SearchView for this cast to succeed.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setOnSearchClickListener(view -> {
            View headerImageView = getActivity().findViewById(R.id.header_image_view);
            if (headerImageView != null) {
                headerImageView.setVisibility(View.GONE);
            }
        });

        searchView.setOnCloseListener(() -> {
            View headerImageView = getActivity().findViewById(R.id.header_image_view);
            if (headerImageView != null) {
                headerImageView.setVisibility(View.VISIBLE);
            }

            // Returning false lets SearchView still run its default close handling after the
            // header image is shown again.
            return false;
        });
    }

    public void expandSearchActionView() {
        MenuItem searchItem = mMenu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // setIconified(false) expands the search field and gives it focus.
        searchView.setIconified(false);
    }

    public String getSearch() {
        return mSearch;
    }

    @Override
    protected void applySearch() {
        // Search text is pushed only while the list fragment exists and is visible; otherwise the
        // call does nothing.
        if (mEventListFragment != null && mEventListFragment.isVisible()) {
            mEventListFragment.setSearch(mSearch);
            mEventListFragment.update();
        }
    }

    @Override
    protected void applyFilter() {
        // Category filters follow the same rule: forwarded and applied only while the list
        // fragment is visible.
        if (mEventListFragment != null && mEventListFragment.isVisible()) {
            mEventListFragment.setCategoryIds(mFilterCategoryIds);
            mEventListFragment.update();
        }
    }
}
