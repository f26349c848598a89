/*
 * Shows a paged list of persons for one list type, loading pages from the database on a background
 * AsyncTask and appending them to a shared list that backs the adapter. onCreate restores the
 * filters and starts the first load, onCreateView sets the title and wires the list, scrolling to
 * the bottom asks for the next page, and update() restarts from page 0. When the first page comes
 * back empty, the task queries again with the participant flag off, and that recommendation mode
 * carries through later pages and picks the empty view shown. setInteraction and setPersonIds must
 * be called before onCreate, since the first load reads them.
 */
package net.lanranor.appgrade.person;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.StickyListFragment;
import net.lanranor.model.Interaction;
import net.lanranor.model.Person;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.SubtypeGetter;
import net.lanranor.views.LoadingView;

public class PersonListFragment extends StickyListFragment {

    private PersonAdapter mListAdapter;
    /**
     * Each load creates a fresh task, because an AsyncTask instance can be executed only once.
     */
    private PersonTask mPersonTask = new PersonTask();
    private LoadingView mLoadingView;
    private Interaction mInteraction;
    /**
     * Optional restriction to these ids; when non-empty it adds an IN clause to every query and
     * prefixes the title with the count.
     */
    private long[] mPersonIds;
    /**
     * Backing list shared with the adapter: cleared on a reload, appended to once per page.
     */
    private ArrayList<Person> mPersons;
    /**
     * Zero-based page index passed to Person.retrieveAllData; loadItems resets it to 0 and
     * loadMoreItems increments it.
     */
    private long mCurrentPage;
    /**
     * True when the last page was full; together with mIsLoading it gates paging in the scroll
     * listener.
     */
    protected boolean mHasMoreItems;
    protected boolean mIsLoading;
    /**
     * Set once a first page came back empty and the query ran again with the participant flag off;
     * later pages keep querying that way.
     */
    private boolean mRecommendationList;
    /**
     * Value handed to SubtypeGetter.getAll; 0 means no subtype clause is added.
     */
    private int mFilterSubtypes = 0;

    public PersonListFragment() {
        mPersons = new ArrayList<Person>();
    }

    /**
     * The list type goes into the arguments, and onCreate reads it back into mListType, which also
     * names the title string.
     */
    public static PersonListFragment newInstance(String listType) {
        PersonListFragment fragment = new PersonListFragment();
        Bundle arguments = new Bundle();
        arguments.putString("list_type", listType);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLoadingView = new LoadingView(getContext());

        mListEntity = "person";
        mListType = getArguments().getString("list_type");

        // The adapter holds mPersons, so clear or addAll on that list followed by updateData keeps
        // both in step.
        mListAdapter = new PersonAdapter(getActivity(), mPersons);

        // These fields are restored before the first load reads them.
        if (savedInstanceState != null) {
            mCategoryIds = (ArrayList<Long>) savedInstanceState.getSerializable("mCategoryIds");
            mIsFavorite = savedInstanceState.getBoolean("mIsFavorite", mIsFavorite);
            mIsRecommendation = savedInstanceState.getBoolean("mIsRecommendation", mIsRecommendation);
            mFilterSubtypes = savedInstanceState.getInt("mFilterSubtypes", mFilterSubtypes);
        }

        loadItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (isLikeQuantityScreen()) {
            showLikeQuantityTitle();
        }

        // With ids and list type T the title becomes the id count, a space, then the string
        // T_title; if the like-count title was set above, this later call replaces it.
        if (mPersonIds != null && mPersonIds.length > 0) {
            getBaseActivity().configureActionBar(mPersonIds.length + " " + ResourceManager.getString(mListType + "_title"));
        }

        configureList();

        // Starts hidden; updatePersonList decides whether to show it once a page arrives.
        hideEmptyView();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match those read in onCreate, so the same filters are applied again after
        // recreation.
        super.onSaveInstanceState(outState);
        outState.putSerializable("mCategoryIds", mCategoryIds);
        outState.putBoolean("mIsFavorite", mIsFavorite);
        outState.putBoolean("mIsRecommendation", mIsRecommendation);
        outState.putInt("mFilterSubtypes", mFilterSubtypes);
    }

    private void showLikeQuantityTitle() {
        // Counts every matching row with one synchronous query and stores that count as the
        // interaction's likes, both on the object and in the database, before building the title.
        Cursor attendees = AppgradeDatabase.getInstance().retrieveAllPersonsByType(0L, true, getEntityType(), mEventSlug, configureQuery(),
                mIsFavorite, mIsRecommendation, mCategoryIds, mCategoryFilterOperator, mInteraction, mSearch, mSelectedSortType, false);
        mInteraction.setLikes(attendees.getCount());
        AppgradeDatabase.getInstance().updateBookmarkCount("like", mInteraction, mInteraction.getLikes());

        String actionBarTitle;
        // Exactly 1 uses the singular string; 0, or 2 and up, use the plural, each formatted with
        // the count.
        if (mInteraction.getLikes() == 1) {
            actionBarTitle = String.format(ResourceManager.getString(R.string.quantity_like_singular), mInteraction.getLikes());
        } else {
            actionBarTitle = String.format(ResourceManager.getString(R.string.quantity_like_plural), mInteraction.getLikes());
        }
        getBaseActivity().configureActionBar(actionBarTitle);
    }

    private boolean isLikeQuantityScreen() {
        // A like-count screen needs an interaction with a non-zero id; setInteraction is the only
        // way to set one.
        return mInteraction != null && mInteraction.getId() != 0L;
    }

    /**
     * Each clause starts with AND so it can follow the base query's own conditions, and an empty
     * string adds no filter. The search clause leaves a ? placeholder instead of embedding the
     * text. Example: search set, subtypes 0, ids {4, 9} gives " AND person.search_ascii LIKE ?
     * AND person._id IN(4,9) ".
     */
    private String configureQuery() {
        String query = "";
        if (!TextUtils.isEmpty(mSearch)) {
            query += "" + " AND person.search_ascii LIKE ? ";
        }
        if (mFilterSubtypes != 0) {
            query += " AND person.premium IN(" + separatesInNumbers(mFilterSubtypes) + ") ";
        }
        if (mPersonIds != null && mPersonIds.length > 0) {
            query += " AND person._id IN(" + configurePersonIds() + ") ";
        }

        return query;
    }

    /**
     * Appends a comma after every id and then cuts the last character, so {4, 9} becomes "4,9,"
     * then "4,9". It needs a non-empty array, which configureQuery checks first.
     */
    private String configurePersonIds() {
        StringBuilder ids = new StringBuilder();
        for (long id : mPersonIds) {
            ids.append(id).append(",");
        }
        StringBuilder query = new StringBuilder(ids.substring(0, ids.length() - 1));

        return query.toString();
    }

    private void configureList() {
        mListView.setAdapter(mListAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Not used
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Pages only when no task is running, the last page was full and the last visible
                // row is the final row of the list.
                if (!mIsLoading && (mHasMoreItems) && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                    loadMoreItems();
                }
            }

        });

        // Reads the tapped item through the list view, so the position matches the rows it shows,
        // and opens that person's detail screen.
        mListView.setOnItemClickListener((parent, v, position, id) -> {
            KeyboardResources.hideKeyboard(getActivity());
            PersonDetailFragment detailFragment = PersonDetailFragment.newInstance((Person) mListView.getItemAtPosition(position));
            NavigationManager.INSTANCE.openFragment(getBaseActivity(), detailFragment);
        });

        // With no rows yet the loading footer is shown; otherwise it is removed here, and
        // updatePersonList adds it again when a full page suggests more.
        if (mListAdapter.getCount() == 0) {
            mListView.addFooterView(mLoadingView);
        } else {
            mListView.removeFooterView(mLoadingView);
        }
    }

    /**
     * Joins the values SubtypeGetter.getAll extracts from the filter with ", "; if it returns 1
     * and 4, the result is "1, 4". Index 0 is read directly, and callers pass only a non-zero
     * filter.
     */
    private String separatesInNumbers(int filterSubtypes) {
        StringBuilder separate = new StringBuilder();
        List<Integer> subtypes = SubtypeGetter.getAll(filterSubtypes);
        separate.append(subtypes.get(0));
        for (int i = 1; i < subtypes.size(); i++) {
            separate.append(", ");
            separate.append(subtypes.get(i));
        }
        return separate.toString();
    }

    @Override
    protected void update() {
        // Skipped on a like-count screen. Removing the footer before adding it keeps one copy at
        // the bottom while the list restarts from page 0.
        if (!isLikeQuantityScreen()) {
            mListView.removeFooterView(mLoadingView);
            mListView.addFooterView(mLoadingView);
            loadItems();
        }
    }

    public void setInteraction(Interaction interaction) {
        mInteraction = interaction;
    }

    /**
     * Also switches mEventSlug to the unified-login event slug, so the queries for these ids run
     * against that event.
     */
    public void setPersonIds(long[] personIds) {
        mPersonIds = personIds;
        mEventSlug = AppgradeApplication.getEventSlugWithUnifiedLogin();
    }

    private void loadItems() {
        // Cancelling the running task keeps its rows from being appended, since AsyncTask does not
        // call onPostExecute for a cancelled task.
        if (mIsLoading) {
            mPersonTask.cancel(true);
        }

        // The shared list is cleared and pushed to the adapter, so old rows disappear before the
        // new first page arrives.
        mCurrentPage = 0;
        mPersons.clear();
        mListAdapter.updateData(mPersons);
        // The cast requires mSelectedSortType to be a PersonFragment.PersonSortType.
        mListAdapter.setSelectedSortType((PersonFragment.PersonSortType) mSelectedSortType);

        mPersonTask = new PersonTask();
        mPersonTask.execute();
    }

    protected void loadMoreItems() {
        // The scroll listener calls this only after checking that no task is running, so nothing
        // is cancelled here.
        mCurrentPage++;

        mPersonTask = new PersonTask();
        mPersonTask.execute();
    }

    private class PersonTask extends AsyncTask<Void, Void, ArrayList<Person>> {

        @Override
        protected void onPreExecute() {
            // Reset for each first-page task. Only doInBackground sets it back to true, and only
            // for an empty first page. Later pages keep it to continue the same list.
            mRecommendationList = mRecommendationList && mCurrentPage > 0;
            // Set on the UI thread before doInBackground starts, so the scroll listener will not
            // start another page meanwhile.
            mIsLoading = true;
        }

        @Override
        protected ArrayList<Person> doInBackground(Void... params) {
            // After an earlier empty first page, the participant flag stays off for every later
            // page.
            boolean hasParticipants = !mRecommendationList;
            ArrayList<Person> items = Person.retrieveAllData(mCurrentPage, hasParticipants, getEntityType(), mEventSlug, configureQuery(),
                    mIsFavorite, mIsRecommendation, mCategoryIds, mCategoryFilterOperator, mInteraction, mSearch, mSelectedSortType);

            // If there is no data and this is the first search, query for recommended items
            if (mCurrentPage == 0 && items.size() == 0) {
                // Example: a search that matches no participants returns 0 rows on page 0, so the
                // same query runs again with the flag off and its rows are shown as
                // recommendations.
                mRecommendationList = true;
                hasParticipants = false;
                items = Person.retrieveAllData(mCurrentPage, hasParticipants, getEntityType(), mEventSlug, configureQuery(),
                        mIsFavorite, mIsRecommendation, mCategoryIds, mCategoryFilterOperator, mInteraction, mSearch, mSelectedSortType);
            }

            return items;
        }

        @Override
        protected void onPostExecute(ArrayList<Person> items) {
            // Runs on the UI thread, so the list view and adapter are changed only here.
            updatePersonList(items);
            // Cleared only after mHasMoreItems and the rows are updated, so the scroll listener
            // sees the new paging state.
            mIsLoading = false;
        }

    }

    private void updatePersonList(ArrayList<Person> items) {
        // The footer is removed first and added again only for a full page, so it appears at most
        // once and stays last.
        mListView.removeFooterView(mLoadingView);

        // A full page of 20 items means more may follow
        mHasMoreItems = items.size() == 20;

        if (mHasMoreItems) {
            mListView.addFooterView(mLoadingView);
        }

        if (items.size() > 0) {
            mPersons.addAll(items);
            mListAdapter.updateData(mPersons);
        }

        // Three outcomes: fallback rows with an empty-view message, no rows at all, or normal rows
        // with the empty view hidden. In the first two, the flag passed is true when search text,
        // a category filter or a subtype filter is active; an empty search, no categories and
        // subtypes 0 give false.
        if (mRecommendationList && mPersons.size() > 0) {
            boolean showRecommendations;
            if (!TextUtils.isEmpty(mSearch)) {
                showRecommendations = true;
            } else if (mCategoryIds != null && !mCategoryIds.isEmpty()) {
                showRecommendations = true;
            } else {
                showRecommendations = mFilterSubtypes != 0;
            }
            showEmptyView(showRecommendations, true);
        } else if (mPersons.size() == 0) {
            boolean showFilterLabel;
            if (!TextUtils.isEmpty(mSearch)) {
                showFilterLabel = true;
            } else if (mCategoryIds != null && !mCategoryIds.isEmpty()) {
                showFilterLabel = true;
            } else {
                showFilterLabel = mFilterSubtypes != 0;
            }
            showEmptyView(showFilterLabel, false);
        } else {
            hideEmptyView();
        }
    }

}
