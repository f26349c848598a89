/*
 * Shows a paged list of leads of one type, read from the local database by an AsyncTask in pages
 * of 20, and loads the next page when the list is scrolled to its end. A header row shows the
 * filter button and a lead count. Tapping it opens LeadFilterActivity, whose sort, rating, date
 * and person choices come back in onActivityResult. configureQuery turns those choices into SQL
 * clauses for both the page query and the count query. mLeads, mCurrentPage, mIsLoading and
 * mHasMoreItems are shared by loadItems, loadMoreItems, the scroll listener and updateLeadList.
 * Pull-to-refresh starts the content service and reloads when an "UPDATE_DONE" local broadcast
 * arrives.
 */
package net.lanranor.appgrade.lead;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ListFragment;
import net.lanranor.model.Lead;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.ThreadHelperKt;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.LoadingView;
import net.lanranor.views.Toast;

public class LeadListFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {

    private LeadAdapter mListAdapter;

    private LoadingView mLoadingView;

    /**
     * An AsyncTask can run only once, so every load replaces this with a new instance.
     */
    private LeadTask mLeadTask = new LeadTask();
    /**
     * Pages are appended here, and the adapter is handed this same list.
     */
    private ArrayList<Lead> mLeads = new ArrayList<>();

    /**
     * Zero-based page index passed to Lead.retrieveAllData; loadItems resets it to 0 and
     * loadMoreItems increments it.
     */
    private long mCurrentPage;

    /**
     * True from onPreExecute until onPostExecute; while set, the scroll listener starts no further
     * page.
     */
    protected boolean mIsLoading;
    /**
     * True when the last page came back full, i.e. another page may exist.
     */
    protected boolean mHasMoreItems;

    /**
     * Starts as an empty string rather than null, so setSearch can call equals on it.
     */
    private String mSearch = "";

    private final static String LEAD_TYPE = "LeadType";
    private final static String LEAD_OWNER_ID = "LeadOwnerId";

    private static final int LEAD_FILTER_CODE = 284;

    private TextView mHeaderLabel;
    private ColoredTextView mHeaderFilter;

    /**
     * Set by onRefresh; the receiver acts only while this is true, so broadcasts arriving at other
     * times do nothing.
     */
    private boolean mIsRefreshing = false;

    private long mLeadOwnerId = 0;

    /**
     * These selections go to the filter activity and come back from it. An empty string means that
     * filter is off; the non-empty strings are comma-separated lists used by configureQuery.
     */
    private LeadFilterActivity.LeadSortType mSelectedSort = LeadFilterActivity.LeadSortType.RATING;
    private String mSelectedRating = "";
    private String mSelectedDate = "";
    private String mSelectedPerson = "";

    /**
     * Registered in onResume and unregistered in onPause, so it only hears broadcasts while the
     * fragment is resumed.
     */
    private BroadcastReceiver mUpdateMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mIsRefreshing) {
                mIsRefreshing = false;
                Toast.makeText(context, ResourceManager.getString(R.string.up_to_date), Toast.LENGTH_LONG).show();
                mSwipeRefreshLayout.setRefreshing(false);
                update();
            }
        }
    };

    public static LeadListFragment newInstance(String type, long leadOwnerId) {
        LeadListFragment fragment = new LeadListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(LEAD_TYPE, type);
        bundle.putLong(LEAD_OWNER_ID, leadOwnerId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoadingView = new LoadingView(getContext());

        mListEntity = "lead";
        mListType = getArguments().getString(LEAD_TYPE);
        mLeadOwnerId = getArguments().getLong(LEAD_OWNER_ID);
        mListAdapter = new LeadAdapter(getActivity(), mLeads);

        // When the flag is on, the owner id from the arguments is replaced by the participant id.
        if (ResourceManager.getFlag("lead_hide_team_leads_enable", AppgradeApplication.getAppEventSlug())) {
            mLeadOwnerId =  User.getParticipantId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  super.onCreateView(inflater, container, savedInstanceState);
        // The calls below use mSwipeRefreshLayout and mListView, so they run after
        // super.onCreateView.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        configureList();
        configureHeader();
        // Must follow configureHeader, which assigns the mEmptyView that hideEmptyView hides.
        hideEmptyView();
        // Loaded with each view, so a list shown again from the back stack holds the new leads.
        loadItems();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == LEAD_FILTER_CODE) {
            Serializable serializable = data.getExtras().getSerializable("filter_sort_selected");
            // The sort is replaced only when present. A missing string extra defaults to "", which
            // turns that filter off.
            if (serializable != null) {
                mSelectedSort = (LeadFilterActivity.LeadSortType) serializable;
            }
            mSelectedRating = data.getExtras().getString("filter_rating_values", "");
            mSelectedDate = data.getExtras().getString("filter_date_ranges", "");
            mSelectedPerson = data.getExtras().getString("filter_person_ids", "");

            // Reloads from page 0; updateLeadList then refreshes the header with the new count.
            update();
        }
    }

    public void configureHeader() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View headerView = inflater.inflate(R.layout.header_lead_filter, null);
        mEmptyView = headerView.findViewById(R.id.empty_layout);
        mHeaderFilter = (ColoredTextView) headerView.findViewById(net.lanranor.fcem.R.id.button);
        mHeaderLabel = (TextView) headerView.findViewById(R.id.text);
        // Passing false makes the header row not selectable as a list item.
        mListView.addHeaderView(headerView, null, false);
        headerView.setOnClickListener(view -> {
            // The current selections are sent so the filter screen starts from them.
            Intent intent = new Intent(getActivity(), LeadFilterActivity.class);
            intent.putExtra("filter_sort_selected", mSelectedSort);
            intent.putExtra("filter_rating_values", mSelectedRating);
            intent.putExtra("filter_date_ranges", mSelectedDate);
            intent.putExtra("filter_person_ids", mSelectedPerson);
            startActivityForResult(intent, LEAD_FILTER_CODE);
        });
        updateHeader();
    }

    public void updateHeader() {
        // The sort order alone does not count as filtering; only rating, date or person do.
        boolean isFiltered = !TextUtils.isEmpty(mSelectedRating) || !TextUtils.isEmpty(mSelectedDate) || !TextUtils.isEmpty(mSelectedPerson);
        final int buttonTitle = isFiltered ? R.string.lead_filtered : R.string.lead_filter;
        final int buttonIcon = isFiltered ? R.drawable.icon_filter_on : R.drawable.icon_filter_off;
        final int title = isFiltered ? R.string.lead_filter_results : R.string.lead_filter_items;
        mHeaderFilter.setText(ResourceManager.getString(buttonTitle));
        mHeaderFilter.setCompoundDrawablesWithIntrinsicBounds(buttonIcon, 0, 0, 0);

        // The count query runs off the UI thread. The activity is checked both before and after it
        // because the fragment may detach in between. The label is then set on the UI thread by
        // passing the count to String.format with the title string.
        ThreadHelperKt.runOnBackground(() -> {
            if (getActivity() == null) {
                return;
            }
            int count = AppgradeDatabase.getInstance().retrieveCountLeadsByType(mListType, configureQuery(), mSearch, mLeadOwnerId);
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> mHeaderLabel.setText(String.format(ResourceManager.getString(title), count)));
        });
    }

    /**
     * Every clause begins with " AND ", so the result is appended after an existing condition, and
     * "" means no extra filtering. The search clause adds a "?" placeholder, with mSearch passed
     * beside the query. Example: a rating of "3,5" gives " AND bookmark.value IN (3,5) ".
     */
    private String configureQuery() {
        String query = "";
        if (!TextUtils.isEmpty(mSearch)) {
            query += " AND " + "lead" + "." + "search_ascii" + " LIKE ? ";
        }
        if (!TextUtils.isEmpty(mSelectedRating)) {
            query += " AND bookmark.value IN (" + mSelectedRating + ") ";
        }
        if (!TextUtils.isEmpty(mSelectedDate)) {
            // Each selected date becomes a whole-day range in seconds
            ArrayList<String> queries = new ArrayList<>();
            for (String value : mSelectedDate.split(",")) {
                Calendar calendarFrom = Calendar.getInstance();
                // Each value is read as milliseconds since the epoch; a non-numeric value throws
                // NumberFormatException. The milliseconds field is never reset, but the division
                // by 1000 drops it, so the range runs from 00:00:00 to 23:59:59 in the device time
                // zone.
                calendarFrom.setTimeInMillis(Long.parseLong(value));
                calendarFrom.set(Calendar.HOUR_OF_DAY, 0);
                calendarFrom.set(Calendar.MINUTE, 0);
                calendarFrom.set(Calendar.SECOND, 0);
                Long startTime = calendarFrom.getTimeInMillis() / 1000;
                calendarFrom.set(Calendar.HOUR_OF_DAY, 23);
                calendarFrom.set(Calendar.MINUTE, 59);
                calendarFrom.set(Calendar.SECOND, 59);
                Long endTime = calendarFrom.getTimeInMillis() / 1000;
                queries.add("lead.pub_date BETWEEN " + startTime + " AND " + endTime);
            }
            // Day ranges are joined with OR, so a lead published on any selected day matches.
            query += " AND " + "(" + TextUtils.join(" OR ", queries) + ")";
        }
        if (!TextUtils.isEmpty(mSelectedPerson)) {
            query += " AND lead.from_person IN (" + mSelectedPerson + ") ";
        }

        return query;
    }

    private void configureList() {
        mListView.setDrawSelectorOnTop(false);
        mListView.setDividerHeight(0);
        mListView.setFastScrollEnabled(true);
        mListView.setAdapter(mListAdapter);

        // The row id from the adapter is the id used to open the lead.
        mListView.setOnItemClickListener((parent, clickedView, position, id) -> {
            KeyboardResources.hideKeyboard(getActivity());
            NavigationManager.INSTANCE.open(getBaseActivity(), "lead", id);
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!mIsLoading && mHasMoreItems) {
                    // Example: with the first visible item at 15, 5 items visible and a total of
                    // 20, lastInScreen is 20, which equals the total, so the next page loads.
                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    if (lastInScreen == totalItemCount) {
                        loadMoreItems();
                    }
                }
            }
        });

        // The loading footer is shown only while the adapter is still empty.
        if (mListAdapter.getCount() == 0) {
            mListView.addFooterView(mLoadingView);
        } else {
            mListView.removeFooterView(mLoadingView);
        }
    }

    @Override
    public void update() {
        mListView.setDrawSelectorOnTop(false);
        mListView.setDividerHeight(0);
        // Removing before adding keeps only one loading footer in the list.
        mListView.removeFooterView(mLoadingView);
        mListView.addFooterView(mLoadingView);
        loadItems();
    }

    public void setFavorite(boolean isFavorite) {
        // Only stores the flag; the caller reloads by calling update.
        mIsFavorite = isFavorite;
    }

    public void setSearch(String search) {
        // Does not reload the list; LeadFragment calls update afterwards.
        if (!mSearch.equals(search)) {
            mSearch = search;
        }
    }

    @Override
    protected void showEmptyView(boolean isSearch) {
        mListView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.VISIBLE);

        String title, body;
        int resId;
        if (isSearch) {
            title = ResourceManager.getString(R.string.search_empty_title);
            body = ResourceManager.getString(R.string.search_empty_description);
            resId = R.drawable.search_empty_image;
        }
        else {
            // Texts are looked up by keys built from the list type, e.g. a type "x" gives
            // "x_empty_title".
            title = ResourceManager.getString(mListType + "_empty_title");
            body = ResourceManager.getString(mListType + "_empty_description");
            resId = R.drawable.lead_empty_image;
        }

        ((ColoredTextView)mEmptyView.findViewById(R.id.empty_title)).setText(title);
        ((TextView)mEmptyView.findViewById(R.id.empty_description)).setText(body);
        ((ColoredImageView)mEmptyView.findViewById(R.id.empty_image)).setImageResource(resId);
    }

    protected void hideEmptyView() {
        mListView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        if (Reachability.isConnected()) {
            mIsRefreshing = true;
            // The refresh indicator keeps spinning until the receiver sees "UPDATE_DONE".
            getActivity().startService(new Intent(getActivity(), EventContentManager.class));
        }
        else {
            mIsRefreshing = true;
            mSwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.no_connection_alt), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateMessageReceiver, new IntentFilter("UPDATE_DONE"));
        getBaseActivity().setBannerBehavior(View.GONE);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateMessageReceiver);
        super.onPause();
    }

    /**
     * Reads the fragment's fields when it runs in the background, so the current search, filters,
     * sort and page decide the query.
     */
    private class LeadTask extends AsyncTask<Void, Void, ArrayList<Lead> > {

        @Override
        protected void onPreExecute() {
            mIsLoading = true;
        }

        @Override
        protected ArrayList<Lead> doInBackground(Void... params) {
            return Lead.retrieveAllData(mCurrentPage, mListType, configureQuery(), mSearch, mSelectedSort.toSQL(), mLeadOwnerId);
        }

        @Override
        protected void onPostExecute(ArrayList<Lead> data) {
            updateLeadList(data);
            mIsLoading = false;
        }
    }

    /**
     * Cancels any running task, resets to page 0 and empties the adapter before querying again. A
     * cancelled AsyncTask skips onPostExecute, so its stale page is not appended.
     */
    private void loadItems() {
        if (mIsLoading) {
            mLeadTask.cancel(true);
        }
        mCurrentPage = 0;
        mLeads.clear();
        mListAdapter.updateData(mLeads);
        mLeadTask = new LeadTask();
        mLeadTask.execute();
    }

    /**
     * Appends the next page to mLeads without clearing it; the scroll listener calls this only
     * when no load is running and the last page was full.
     */
    protected void loadMoreItems() {
        mCurrentPage++;
        mLeadTask = new LeadTask();
        mLeadTask.execute();
    }

    private void updateLeadList(ArrayList<Lead> data) {
        mListView.setDrawSelectorOnTop(true);
        mListView.setDividerHeight(1);
        mListView.removeFooterView(mLoadingView);
        // A full page of 20 means another page may follow
        mHasMoreItems = data.size() == 20;
        // Example: 45 matching leads arrive as pages of 20, 20 and 5; the page of 5 sets this
        // false, so the footer goes away and scrolling stops loading.
        if (mHasMoreItems) {
            mListView.addFooterView(mLoadingView);
        }

        // An empty page leaves the list unchanged.
        if (data.size() > 0) {
            mLeads.addAll(data);
            mListAdapter.updateData(mLeads);
        }

        if (mLeads.size() == 0) {
            // Shows the search-empty variant when a search term is set, and the type's own empty
            // texts otherwise.
            showEmptyView(!TextUtils.isEmpty(mSearch));
        }
        else {
            hideEmptyView();
        }

        // The header count is recomputed after every page, with the same query and filters.
        updateHeader();
    }
}
