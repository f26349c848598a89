package net.lanranor.appgrade.ongoing;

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
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Calendar;

import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.fcem.R;
import net.lanranor.framework.app.StickyListFragment;
import net.lanranor.model.OnGoing;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.LoadingView;

public class OnGoingListFragment
        extends StickyListFragment {
    private View mView;

    public static final int OPT_FAVORITE = 1;
    public static final int OPT_PAST = 2;
    public static final int OPT_UPCOMING = 3;
    // Args
    private static final String OPT_FILTER = "option_filter";
    private int mOpt;
    private boolean mRecommendationList;
    private OnGoingTask mOnGoingTask = new OnGoingTask();
    private OnGoingAdapter mListAdapter;
    private ArrayList<OnGoing> mOnGoings = new ArrayList<>();
    private long mCurrentPage;
    protected boolean mHasMoreItems;
    protected boolean mIsLoading;
    private LoadingView mLoadingView;
    private long mDate = 0;

    //----------------------------------------------------------------------------------------------
    //
    // MARK: - Static Methods
    //
    //----------------------------------------------------------------------------------------------

    public static OnGoingListFragment newInstance(String listType, int option) {
        OnGoingListFragment fragment = new OnGoingListFragment();
        final Bundle args = new Bundle();
        args.putString("list_type", listType);
        args.putInt(OPT_FILTER, option);
        fragment.setArguments(args);
        return fragment;
    }

    //----------------------------------------------------------------------------------------------
    //
    // MARK: - Lifecycle
    //
    //----------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoadingView = new LoadingView(getContext());
        mListEntity = "ongoing";
        mListType = getArguments().getString("list_type");
        mOpt = getArguments().getInt(OPT_FILTER);
        mListAdapter = new OnGoingAdapter(getActivity(), mOnGoings);
        if (savedInstanceState != null) {
            // The saved filters are restored before the first load reads them.
            mCategoryIds = (ArrayList<Long>) savedInstanceState.getSerializable("mCategoryIds");
            mDate = savedInstanceState.getLong("mDate", mDate);
            mIsFavorite = savedInstanceState.getBoolean("mIsFavorite", mIsFavorite);
            mIsRecommendation = savedInstanceState.getBoolean("mIsRecommendation", mIsRecommendation);
        }
        // The first load starts in onCreate, before a view exists. The list view is used only in
        // onPostExecute, after the task has finished.
        loadItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        configureList();
        hideEmptyView();
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getBookmarkCountForFirstItems();
    }

    private void getBookmarkCountForFirstItems() {
        // Only the first four items, or fewer when the list is shorter, have their bookmark count
        // requested here. Items with an id of zero or less are skipped.
        int itemsCount = 4;
        int listItemCount = mListAdapter.getCount();
        if (listItemCount < 4) {
            itemsCount = listItemCount;
        }
        for (int i = 0; i < itemsCount; i++) {
            // First item(s) of the list will be displayed, retrieving their count
            if (mListAdapter.getItemId(i) > 0) {
                // The position goes with the request and comes back in the "bookmark_count"
                // broadcast, which is how the reply is matched to its row.
                RequestsManager.getBookmarkCount(mListAdapter.getItem(i), i);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mCategoryIds", mCategoryIds);
        outState.putBoolean("mIsFavorite", mIsFavorite);
        outState.putBoolean("mIsRecommendation", mIsRecommendation);
        outState.putLong("mDate", mDate);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only between onResume and onPause, so counts that arrive
        // while the fragment is paused are dropped.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(rsvpCountReceiver, new IntentFilter("bookmark_count"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(rsvpCountReceiver);
    }

    //----------------------------------------------------------------------------------------------
    //
    // MARK: - Private Methods
    //
    //----------------------------------------------------------------------------------------------

    /**
     * Defines the query to get the right ongoings.
     *
     * @return SQL query
     */
    private String configureQuery() {
        String query = "";
        switch (mOpt) {
            case OPT_FAVORITE:
                query += "";
                // This option adds nothing to the SQL; it filters through the favorite flag, which
                // is then passed to retrieveAllData.
                mIsFavorite = true;
                break;
            case OPT_PAST:
                // The stored dates are in seconds, so the current time in milliseconds is divided
                // by 1000 for the comparison.
                query += " AND ongoing.enddate < " +
                        (Calendar.getInstance().getTimeInMillis() / 1000);
                break;
            case OPT_UPCOMING:
                query += " AND ongoing.enddate > " +
                        (Calendar.getInstance().getTimeInMillis() / 1000);
                break;
            default:
                break;
        }

        // Add search query
        if (!TextUtils.isEmpty(mSearch)) {
            // The search text is not put into the string; it is supplied through this placeholder.
            query += " AND ongoing.search_ascii LIKE ? ";
        }

        // Add date query
        if (mDate != 0) {
            query += queryFilterDate();
        }

        return query;
    }

    /**
     * Defines the date query to ongoing field. Builds two dates initialized 00:00:00 and 23:59:59
     * in a day, converts them to seconds and restricts the start date between them.
     *
     * @return SQL Date query.
     */
    private String queryFilterDate() {
        //Start of the day: 00:00
        Calendar startCalendar = Calendar.getInstance();
        // mDate is in milliseconds. The day bounds use the device time zone and keep the
        // milliseconds of mDate, and both comparisons are strict, so a start exactly at the bound
        // is left out.
        startCalendar.setTimeInMillis(mDate);
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);

        //End of the day: 23:59
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(mDate);
        endCalendar.set(Calendar.HOUR_OF_DAY, 23);
        endCalendar.set(Calendar.MINUTE, 59);
        endCalendar.set(Calendar.SECOND, 59);

        return
                " AND ongoing.startdate > " + startCalendar.getTimeInMillis() / 1000 +
                " AND ongoing.startdate < " + endCalendar.getTimeInMillis() / 1000;
    }

    /**
     * Sets up the list adapter, scroll listener and the click listener that opens the selected
     * ongoing in an {@link OnGoingDetailFragment}.
     */
    private void configureList() {
        mListView.setAdapter(mListAdapter);
        mListView.setOnScrollListener(new OnGoingScrollListener(
                this, mListView.getHeaderViewsCount(), mListAdapter));
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            KeyboardResources.hideKeyboard(getActivity());
            OnGoingDetailFragment fragment =
                    OnGoingDetailFragment.Companion.newInstance(
                            (OnGoing) mListView.getItemAtPosition(position));
            NavigationManager.INSTANCE.openFragment(getBaseActivity(), fragment);
        });
        // Add a loading view when the list is empty
        if (mListAdapter.getCount() == 0) {
            mListView.addFooterView(mLoadingView);
        } else {
            mListView.removeFooterView(mLoadingView);
        }

    }

    @Override
    public void update() {
        // The footer is removed before it is added again so it is not added twice.
        mListView.removeFooterView(mLoadingView);
        mListView.addFooterView(mLoadingView);
        loadItems();
    }

    public void setOptions(long date) {
        // A date choice clears the category filter. The new date applies on the next update().
        mCategoryIds = null;
        mDate = date;
    }

    //----------------------------------------------------------------------------------------------
    //
    // MARK: - Database methods
    //
    //----------------------------------------------------------------------------------------------

    /**
     * It causes that current {@link OnGoingTask} will be cancel and removes all events of the list
     * to create a new instance of it.
     */
    private void loadItems() {
        // A task still running is cancelled before the list is cleared, so its results are not
        // appended to the new list.
        if (mIsLoading) {
            mOnGoingTask.cancel(true);
        }
        // Paging starts over at the first page, and the list is emptied before the new task runs.
        mCurrentPage = 0;
        mOpt = getArguments().getInt(OPT_FILTER);

        mOnGoings.clear();
        mListAdapter.updateData(mOnGoings);
        mOnGoingTask = new OnGoingTask();
        mOnGoingTask.execute();
    }

    /**
     * When more items must be loaded and the {@link OnGoingTask} is lauched to retrieve more
     * events.
     */
    protected void loadMoreItems() {
        // Pages are counted from zero. The page number goes up before the task starts and is read
        // by doInBackground.
        mCurrentPage++;
        mOnGoingTask = new OnGoingTask();
        mOnGoingTask.execute();
    }

    /**
     * Updates the adapter of the list with the new events. If the retrieved page is full (20
     * items), a loading view is shown because more items may be added to the list. The events
     * retrieved are added to the current list of ongoings. Depending on the results and the
     * active filters, an "Empty state" view is shown or hidden.
     *
     * @param onGoingList updated list to show.
     */
    private void updateOnGoingList(ArrayList<OnGoing> onGoingList) {
        mListView.removeFooterView(mLoadingView);
        // A page of exactly 20 items is taken as full, so the footer is kept and another page may
        // be requested. A final page of exactly 20 shows the footer once more and leads to one
        // empty fetch.
        mHasMoreItems = onGoingList.size() == 20;
        if (mHasMoreItems) {
            mListView.addFooterView(mLoadingView);
        }
        if (onGoingList.size() > 0) {
            mOnGoings.addAll(onGoingList);
            mListAdapter.updateData(mOnGoings);
        }

        // A recommendation list shows the empty view even when it has items, passing true so the
        // view can mark these results as recommendations.
        if (mRecommendationList && mOnGoings.size() > 0) {
            boolean hasFilters = !TextUtils.isEmpty(mSearch)
                    || (mCategoryIds != null && !mCategoryIds.isEmpty())
                    || mDate != 0;
            showEmptyView(hasFilters, true);
        } else if (mOnGoings.size() == 0) {
            boolean hasFilters = !TextUtils.isEmpty(mSearch)
                    || (mCategoryIds != null && !mCategoryIds.isEmpty())
                    || mDate != 0;
            showEmptyView(hasFilters, false);
        } else {
            hideEmptyView();
        }
    }

    //----------------------------------------------------------------------------------------------
    //
    // MARK: - Broadcast Receivers
    //
    //----------------------------------------------------------------------------------------------

    /**
     * If RSVP count message has been received, updateCount() is called with the RSVP count and
     * the position to update the matching item. Then, if the position is within the visible range
     * of the list, the item associated is got and if it is found in the UI, the rsvpTextView is
     * updated to show the available slots. This value is obtained subtracting the number of RSVPs
     * from the slots total.
     */
    private BroadcastReceiver rsvpCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String ongoingSlug = intent.getExtras().getString("event_slug");
            int rsvpCount = intent.getExtras().getInt("rsvp_count");
            int position = intent.getExtras().getInt("position");
            long ongoingId = intent.getExtras().getLong("entity_id");
            // Header rows take the first child slots, so the first visible position is shifted by
            // the header count to match adapter positions. The child index below is the position
            // minus this value.
            int firstVisibleItemPosition = mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount();
            // Any position after this bound is outside the visible range, so its row is not
            // redrawn here.
            int lastVisibleItemPosition = mListView.getLastVisiblePosition();

            // If there is no matching ongoing, finish
            if (!mListAdapter.updateCount(position, ongoingSlug, ongoingId, rsvpCount)) return;

            // If bookmark count received corresponds with the positions visible in the list...
            if (position >= firstVisibleItemPosition && position <= lastVisibleItemPosition) {
                View view = mListView.getListChildAt(position - firstVisibleItemPosition);
                // A position in the visible range may still have no child view yet, for example
                // during layout.
                if (view == null) {
                    return;
                }
                OnGoing ongoing = mListAdapter.getItem(position);
                // If this item has slots
                if (ongoing.isRSVPEnable() && ongoing.getSlots() > 0) {
                    TextView rsvpTextView = (TextView) view.findViewById(R.id.ongoing_rsvp);
                    if (rsvpTextView == null) {
                        return;
                    }
                    // Example: 30 slots with 28 RSVPs gives 2, shown with the plural text. When
                    // the RSVPs reach or pass the slot total, the value is zero or negative and
                    // the no-slots text is shown.
                    int numSlots = ongoing.getSlots() - rsvpCount;
                    int textId = numSlots == 1 ? net.lanranor.R.string.quantity_rsvp_slots_singular
                            : net.lanranor.R.string.quantity_rsvp_slots_plural;
                    if (numSlots > 0) {
                        rsvpTextView.setText(String.format(ResourceManager.getString(textId), numSlots));
                    } else {
                        rsvpTextView.setText(ResourceManager.getString(
                                net.lanranor.R.string.quantity_rsvp_no_slots));
                    }
                }
            }
        }
    };

    //----------------------------------------------------------------------------------------------
    //
    // MARK: - Tasks
    //
    //----------------------------------------------------------------------------------------------

    private class OnGoingTask extends AsyncTask<Void, Void, ArrayList<OnGoing>> {

        @Override
        protected void onPreExecute() {
            if (mCurrentPage == 0) {
                mRecommendationList = false;
            }
            mIsLoading = true;
        }

        @Override
        protected ArrayList<OnGoing> doInBackground(Void... params) {
            // configureQuery is called on the background thread and can set mIsFavorite as a side
            // effect, so the flag is already set when it is passed in this same call.
            ArrayList<OnGoing> onGoingList = OnGoing.Companion.retrieveAllData(mCurrentPage,
                    !mRecommendationList, mListType, configureQuery(), mIsFavorite, mIsRecommendation,
                    mCategoryIds, mCategoryFilterOperator, mSearch);

            // If there aren't future recommended ongoings, the past ones are retrieved
            if (mCurrentPage == 0 && mIsRecommendation
                    && mOpt == OPT_UPCOMING && onGoingList.size() == 0) {
                mOpt = OPT_PAST;
                onGoingList = OnGoing.Companion.retrieveAllData(mCurrentPage,
                        true, mListType, configureQuery(), mIsFavorite, mIsRecommendation,
                        mCategoryIds, mCategoryFilterOperator, mSearch);
            }
            // If there is still nothing on the first page, retry without the recommendation
            // flag and mark the list as a recommendation list
            if (mCurrentPage == 0 && onGoingList.size() == 0) {
                mRecommendationList = true;
                onGoingList = OnGoing.Companion.retrieveAllData(mCurrentPage,
                        false, mListType, configureQuery(), mIsFavorite, mIsRecommendation,
                        mCategoryIds, mCategoryFilterOperator, mSearch);
            }
            return onGoingList;
        }

        @Override
        protected void onPostExecute(ArrayList<OnGoing> onGoingList) {
            updateOnGoingList(onGoingList);

            mIsLoading = false;
        }
    }

}
