/*
 * Shows a list of subevents read from the local database through a cursor adapter. The list has a
 * header that can hold a code entry field, advertisement banners and an empty-state panel, and an
 * optional footer button that opens past subevents. newInstance packs the creation arguments,
 * which onCreate reads back. onCreateView then restores the category filter, copies the parent
 * fragment's search text, and calls configureList before configureHeader. configureQuery builds an
 * extra SQL condition that configureList passes to the database, and update re-runs configureList
 * so that values given to setSearch and setCategoryIds take effect.
 */
package net.lanranor.appgrade.subevent;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.banner.HeaderBannerListFragment;
import net.lanranor.contentmanager.SubeventManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Subevent;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

public class SubeventListFragment extends HeaderBannerListFragment {
    public static final String SHOW_HEADER_AND_FOOTER = "show_header";
    public static final String SHOW_PAST_EVENTS = "show_past_events";
    /**
     * Argument key for the filter option; only OPT_ALL (0) makes configureQuery add the end-time
     * condition.
     */
    public static final String OPT = "opt";
    public static final int OPT_ALL = 0;
    public static final String TYPE = "type";
    public static final String EVENT_SLUG = "event_slug";

    /**
     * Starts as an empty string so that no LIKE condition is added, and setSearch calls equals on
     * it, so it has to stay non-null.
     */
    protected String mSearch = "";
    /**
     * Category filter handed to the database query; when it is non-empty and the result is empty,
     * configureList shows the search-style empty panel.
     */
    protected ArrayList<Long> mCategoryIds;
    private boolean mShowHeaderAndFooter;
    protected boolean mShowPastEvents;
    protected String mEventSlug;
    private int mOpt;
    private LinearLayout mHeaderView;

    /**
     * Packs every setting into the arguments Bundle so that onCreate can read them back after the
     * fragment is recreated.
     */
    public static SubeventListFragment newInstance(String type, int opt, boolean showPastEvents, boolean showHeader, String eventSlug) {
        SubeventListFragment fragment = new SubeventListFragment();
        Bundle args = new Bundle();
        args.putString(TYPE, type);
        args.putInt(OPT, opt);
        args.putBoolean(SHOW_HEADER_AND_FOOTER, showHeader);
        args.putBoolean(SHOW_PAST_EVENTS, showPastEvents);
        args.putString(EVENT_SLUG, eventSlug);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mListEntity = "subevent";
        // mListType serves both as the query type and as the prefix of the resource keys that
        // showEmptyView looks up.
        mListType = getArguments().getString(TYPE);
        mShowHeaderAndFooter = getArguments().getBoolean(SHOW_HEADER_AND_FOOTER);
        mShowPastEvents = getArguments().getBoolean(SHOW_PAST_EVENTS);
        mOpt = getArguments().getInt(OPT);
        mEventSlug = getArguments().getString(EVENT_SLUG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mSwipeRefreshLayout.setEnabled(false);

        // The inherited empty view is hidden and replaced by a fresh one inflated with no parent,
        // because configureHeader later adds mEmptyView into the header layout, and a view that
        // already has a parent cannot be added.
        mEmptyView.setVisibility(View.GONE);
        mEmptyView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.empty_layout, null);

        if (savedInstanceState != null) {
            // Reads the list stored by onSaveInstanceState under the same key, so the category
            // filter survives recreation.
            mCategoryIds = (ArrayList<Long>) savedInstanceState.getSerializable("mCategoryIds");
        }

        if (getParentFragment() instanceof SubeventFragment) {
            mSearch = ((SubeventFragment) getParentFragment()).getSearch();
        }

        // configureList sets the contents and visibility of mEmptyView before configureHeader
        // places it in the header.
        configureList();
        configureHeader();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putSerializable("mCategoryIds", mCategoryIds);
    }

    /**
     * Returns text that starts with AND so it can be appended to the query's conditions. For
     * example, with mOpt 0, past events off and a clock of 1,700,000,000,000 ms, it returns " AND
     * subevent.end_time > 1700000000". A non-empty search adds a LIKE with a ? placeholder;
     * mSearch is passed to the query call alongside it.
     */
    protected String configureQuery() {
        String sqlQuery = "";

        if (mOpt == OPT_ALL) {
            if (mShowPastEvents) {
                // Integer division turns the clock from milliseconds to seconds to match end_time.
                sqlQuery += " AND subevent.end_time < " + Calendar.getInstance().getTimeInMillis() / 1000;
            }
            else {
                sqlQuery += " AND subevent.end_time > " + Calendar.getInstance().getTimeInMillis() / 1000;
            }
        }

        if (!TextUtils.isEmpty(mSearch)) {
            sqlQuery += " AND subevent.search_ascii LIKE ? ";
        }

        return sqlQuery;
    }

    @Override
    protected void showEmptyView(boolean isSearching) {
        // The list stays visible because the empty panel lives inside the list header.
        mListView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.VISIBLE);

        String emptyTitle;
        String emptyDescription;
        int emptyImage;

        if (isSearching) {
            emptyTitle = ResourceManager.getString(R.string.search_empty_title);
            emptyDescription = ResourceManager.getString(R.string.search_empty_description);
            emptyImage = R.drawable.search_empty_image;
        }
        else {
            // The resource keys are built from the list type as type + "_empty_title" and type +
            // "_empty_description"; an empty result falls back to the defaults below.
            emptyTitle = ResourceManager.getString(mListType + "_empty_title");
            emptyDescription = ResourceManager.getString(mListType + "_empty_description");
            emptyImage = R.drawable.no_content_image;
        }

        if (emptyTitle.isEmpty()) {
            emptyTitle = ResourceManager.getString(R.string.default_empty_title);
        }

        if (emptyDescription.isEmpty()) {
            emptyDescription = ResourceManager.getString(R.string.default_empty_description);
        }

        ((ColoredTextView) mEmptyView.findViewById(R.id.empty_title)).setText(emptyTitle);
        ((TextView) mEmptyView.findViewById(R.id.empty_description)).setText(emptyDescription);
        ((ColoredImageView) mEmptyView.findViewById(R.id.empty_image)).setImageResource(emptyImage);
    }

    protected void hideEmptyView() {
        mListView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * Runs a new query on each call and installs a new adapter, which is how update refreshes the
     * list.
     */
    protected void configureList() {
        mListView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.VISIBLE);

        Cursor cursor = AppgradeDatabase.getInstance().retrieveAllSubeventByType(mListType, configureQuery(), false, mCategoryIds, mSearch, mEventSlug, mShowPastEvents);
        // The selector is saved and cleared so that an empty list shows no highlight; it is
        // restored only when rows exist.
        Drawable selectorDrawable = mListView.getSelector();

        mListView.setDivider(null);
        mListView.setSelector(android.R.color.transparent);
        mListView.setDrawSelectorOnTop(false);

        SubeventCursorAdapter adapter = new SubeventCursorAdapter(getActivity(), cursor, true);

        mListView.setAdapter(adapter);

        if (cursor.getCount() > 0) {
            mListView.setFastScrollEnabled(true);

            mListView.setSelector(selectorDrawable);
            mListView.setDrawSelectorOnTop(true);

            mListView.setOnItemClickListener((parent, view, position, id) -> {
                // The clicked row's id is resolved with the application's current event slug.
                Subevent subevent = Subevent.retrieveData(id, AppgradeApplication.getCurrentEventSlug());
                openSubevent(subevent);
            });

            hideEmptyView();
        }
        else {
            // An empty result counts as a search when there is search text or a non-empty category
            // list; this choice decides which empty-state text and image are shown.
            boolean isSearching = false;

            if (TextUtils.isEmpty(mSearch)) {
                if (mCategoryIds != null && !mCategoryIds.isEmpty()) {
                    isSearching = true;
                }
            }
            else {
                isSearching = true;
            }

            showEmptyView(isSearching);
        }
    }

    /**
     * Goes straight into the subevent through SubeventManager when the user is logged in for its
     * slug or it is unrestricted, and the database has a menu for that slug; in every other case
     * it hides the keyboard and opens the subevent screen by id.
     */
    private void openSubevent(Subevent subevent) {
        if ((User.isLoggedIn(subevent.getSlug()) || subevent.getRestricted() == 0) && AppgradeDatabase.getInstance().hasMenuByEventSlug(subevent.getSlug())) {
            SubeventManager.Companion.init(subevent, getBaseActivity()).access();
        }
        else {
            KeyboardResources.hideKeyboard(getActivity());
            NavigationManager.INSTANCE.open(getBaseActivity(), "subevent", subevent.getId());
        }
    }

    /**
     * Empty input is ignored. Any other text is looked up as a custom URL, and a match is
     * recognised by a non-empty slug. On a match the field is cleared and the subevent opens;
     * otherwise a toast reports an unrecognised code.
     */
    private void handleCode(EditText et) {
        String publicURL = et.getText().toString();

        if (!TextUtils.isEmpty(publicURL)) {
            KeyboardResources.hideKeyboard(getActivity());

            Subevent subevent = Subevent.retrieveDataByCustomURL(publicURL);

            if (!TextUtils.isEmpty(subevent.getSlug())) {
                et.setText("");
                NavigationManager.INSTANCE.open(getBaseActivity(), "subevent", subevent.getId());
            }
            else {
                Toast.makeText(getContext(), ResourceManager.getString(R.string.subevent_unrecognized_code), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds the header in a fixed order: code field, banners, empty panel, then the footer
     * button. The code field, banners and footer appear only when header and footer are enabled.
     */
    private void configureHeader() {
        mHeaderView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.header_subevent, null);

        if (mShowHeaderAndFooter) {
            configureCodeInputView();
            configureAdvertisementView();
        }

        configureEmptyView();

        if (mShowHeaderAndFooter) {
            configurePastEventsButton();
        }

        if (mHeaderView.getParent() == null) {
            // The header is added only once and as not selectable, so taps on it do not reach the
            // item click listener.
            mListView.addHeaderView(mHeaderView, null, false);
        }
    }

    private void configureCodeInputView() {
        // The code entry row is built only when the restricted-access flag is on.
        if (ResourceManager.getFlag("subevent_restricted_access_enable")) {
            LinearLayout subeventCode = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.header_subevent_code, null);
            subeventCode.setBackgroundColor(AppgradeApplication.mainColor);

            final EditText et = subeventCode.findViewById(R.id.subevent_code_input);
            et.setHint(ResourceManager.getString(R.string.subevent_code_hint));

            TextView bt = subeventCode.findViewById(R.id.subevent_code_button);
            bt.setText(ResourceManager.getString(R.string.ok));
            bt.setOnClickListener(v -> handleCode(et));

            mHeaderView.addView(subeventCode);
        }
    }

    private void configureAdvertisementView() {
        // --- Advertisements
        configureBannerImages();
        // --- End Advertisements

        hideEntrySpecificViews();

        // Adds the shared banner view only if it is not already attached somewhere else.
        if (mBannerHeaderView.getParent() == null) {
            mHeaderView.addView(mBannerHeaderView);
        }

        // With no advertisement ids, the banner placeholder is removed from the layout.
        if (mAdvertisementIds.size() <= 0) {
            mBannerHeaderView.findViewById(R.id.header_placeholder).setVisibility(View.GONE);
        }
    }

    private void configureEmptyView() {
        mHeaderView.addView(mEmptyView);
    }

    private void configurePastEventsButton() {
        // The footer appears only when past subevents of this type exist. Its click replaces the
        // content with a SubeventFragment for past events with header and footer off.
        if (AppgradeDatabase.getInstance().hasAnyPastSubeventByType(mListType)) {
            View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.cell_button, null);

            mListView.addFooterView(footerView);

            Button button = footerView.findViewById(R.id.button_detail);
            button.setAllCaps(false);
            button.setText(ResourceManager.getString(R.string.button_past_event));
            button.setOnClickListener(v -> {
                getBaseActivity().switchContent(SubeventFragment.newInstance(mListType, OPT_ALL, true, false, mEventSlug));
            });
        }
    }

    /**
     * Re-runs the query so that the current search and category filter take effect.
     */
    @Override
    protected void update() {
        configureList();
    }

    /**
     * Only stores the text; nothing is shown until update or configureList runs.
     */
    public void setSearch(String search) {
        if (!mSearch.equals(search)) {
            mSearch = search;
        }
    }

    /**
     * Keeps the caller's list reference itself rather than a copy.
     */
    public void setCategoryIds(ArrayList<Long> categoryIds) {
        mCategoryIds = categoryIds;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
