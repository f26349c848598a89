/*
 * Shows a paged list of companies for one entity type, with optional search, premium, favorite,
 * recommendation and category filters. An AsyncTask runs the query off the main thread; loadItems
 * restarts from page 0, and scrolling to the last row calls loadMoreItems for the next page while
 * nothing is loading and the last page was full. When the first page is empty the task runs a
 * second query, sets mRecommendationList, and the empty view then reflects that fallback. A
 * loading footer stays in the list while more rows may arrive and is removed once a short page
 * comes back.
 */
package net.lanranor.appgrade.company;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import java.util.ArrayList;

import net.lanranor.analytics.events.AnalyticsEvent;
import net.lanranor.analytics.events.PageView;
import net.lanranor.framework.app.StickyListFragment;
import net.lanranor.model.Company;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.views.LoadingView;

public class CompanyListFragment extends StickyListFragment {

    /**
     * Replaced on every load, since an AsyncTask can be executed only once.
     */
    private CompanyTask mCompanyTask = new CompanyTask();

    private CompanyAdapter mListAdapter;
    private LoadingView mLoadingView;
    /**
     * Zero-based page read by the background query; loadItems resets it and loadMoreItems
     * increments it.
     */
    private long mCurrentPage;
    protected boolean mHasMoreItems;
    /**
     * True from onPreExecute until onPostExecute; it blocks scroll paging and makes loadItems
     * cancel the running task.
     */
    protected boolean mIsLoading;

    /**
     * Rows accumulated across pages; the adapter is given this list.
     */
    private ArrayList<Company> mCompanies = new ArrayList<>();

    private boolean mIsPremium;
    /**
     * Set when the first page came back empty and the second query was used; its negation is
     * passed as the second argument of retrieveAllData.
     */
    private boolean mRecommendationList;

    public static CompanyListFragment newInstance(String listType) {
        CompanyListFragment fragment = new CompanyListFragment();

        Bundle bundle = new Bundle();
        bundle.putString("list_type", listType);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the first load because configureList and updateCompanyList add and remove
        // it as the list footer.
        mLoadingView = new LoadingView(getContext());
        mListEntity = "company";
        mListType = getArguments().getString(LIST_TYPE);
        mListAdapter = new CompanyAdapter(getActivity(), mCompanies);
        if (savedInstanceState != null) {
            // Filter state saved in onSaveInstanceState is restored before the first load reads
            // it, so a recreated fragment keeps its category, favorite and recommendation filters.
            mCategoryIds = (ArrayList<Long>) savedInstanceState.getSerializable("mCategoryIds");
            mIsFavorite = savedInstanceState.getBoolean("mIsFavorite", mIsFavorite);
            mIsRecommendation = savedInstanceState.getBoolean("mIsRecommendation", mIsRecommendation);
        }
        // The first page load starts as soon as the fragment is created.
        loadItems();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        configureList();
        hideEmptyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mCategoryIds", mCategoryIds);
        outState.putBoolean("mIsFavorite", mIsFavorite);
        outState.putBoolean("mIsRecommendation", mIsRecommendation);
    }

    /**
     * Each condition starts with AND so the result can be appended to an existing WHERE clause;
     * with search text and premium set it is " AND company.search_ascii LIKE ?  AND
     * company.premium = 1 ", with neither it is empty.
     */
    private String configureQuery() {
        String query = "";

        if (!TextUtils.isEmpty(mSearch)) {
            query += " AND company.search_ascii LIKE ? ";
        }

        if (mIsPremium) {
            query += " AND company.premium = 1 ";
        }

        return query;
    }

    private void configureList() {
        mListView.setFastScrollEnabled(true);
        mListView.setAdapter(mListAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is on screen, e.g. first 10 plus 10 visible of 20; the
                // count includes the footer.
                boolean lastItem = firstVisibleItem + visibleItemCount == totalItemCount;

                if (!mIsLoading && mHasMoreItems && lastItem) {
                    loadMoreItems();
                }
            }
        });

        mListView.setOnItemClickListener((parent, view, position, id) -> {
            KeyboardResources.hideKeyboard(getActivity());
            CompanyDetailFragment companyDetailFragment = CompanyDetailFragment.newInstance((Company)mListView.getItemAtPosition(position));
            NavigationManager.INSTANCE.openFragment(getBaseActivity(), companyDetailFragment);
        });

        // With no rows yet the first load is still pending, so the footer shows progress; after
        // that updateCompanyList manages it.
        if (mListAdapter.getCount() == 0) {
            mListView.addFooterView(mLoadingView);
        }
        else {
            mListView.removeFooterView(mLoadingView);
        }
    }

    @Override
    protected void update() {
        // Removing first keeps the footer from being added twice when it is already present.
        mListView.removeFooterView(mLoadingView);
        mListView.addFooterView(mLoadingView);
        loadItems();
    }

    @Override
    protected PageView getPageView() {
        AnalyticsEvent pageView = super.getPageView();

        if (pageView == null) {
            return null;
        }

        // Tags the page view with whether this is the premium list.
        return (PageView) pageView.setPremium(mIsPremium);
    }

    public boolean isPremium() {
        return mIsPremium;
    }

    public void setPremium(boolean value) {
        mIsPremium = value;
    }

    private void loadItems() {
        // A cancelled AsyncTask skips onPostExecute, so the old task's rows are never appended.
        if (mIsLoading) {
            mCompanyTask.cancel(true);
        }

        mCurrentPage = 0;
        // The adapter gets the emptied list at once so old rows vanish before the new page
        // arrives.
        mCompanies.clear();
        mListAdapter.updateData(mCompanies);
        mCompanyTask = new CompanyTask();
        mCompanyTask.execute();
    }

    protected void loadMoreItems() {
        mCurrentPage += 1;
        mCompanyTask = new CompanyTask();
        mCompanyTask.execute();
    }

    private void updateCompanyList(ArrayList<Company> companies) {
        mListView.removeFooterView(mLoadingView);
        // A full page of 20 means more items may follow
        mHasMoreItems = companies.size() == 20;

        if (mHasMoreItems) {
            mListView.addFooterView(mLoadingView);
        }

        if (companies.size() > 0) {
            mCompanies.addAll(companies);
            mListAdapter.updateData(mCompanies);
        }

        // With search "x" or any category id, isFiltered is true; fallback rows show the empty
        // view with its second flag true, no rows at all with it false, and normal rows hide it.
        if (mRecommendationList && mCompanies.size() > 0) {
            boolean isFiltered = (!TextUtils.isEmpty(mSearch) || (mCategoryIds != null && !mCategoryIds.isEmpty()));
            showEmptyView(isFiltered, true);
        }
        else if (mCompanies.size() == 0){
            boolean isFiltered = (!TextUtils.isEmpty(mSearch) || (mCategoryIds != null && !mCategoryIds.isEmpty()));
            showEmptyView(isFiltered, false);
        }
        else {
            hideEmptyView();
        }
    }

    private class CompanyTask extends AsyncTask<Void, Void, ArrayList<Company>> {
        @Override
        protected void onPreExecute() {
            // The fallback flag is cleared on every first-page load. Only a first page that comes
            // back empty sets it again.
            if (mCurrentPage == 0) {
                mRecommendationList = false;
            }
            mIsLoading = true;
        }

        @Override
        protected ArrayList<Company> doInBackground(Void... params) {
            // onPreExecute clears the fallback flag on page 0, so the first query passes true;
            // later pages in fallback mode pass false and keep paging the fallback query.
            ArrayList<Company> companies = Company.retrieveAllData(mCurrentPage, !mRecommendationList, getEntityType(),
                    configureQuery(), mIsFavorite, mIsRecommendation, mCategoryIds,
                    mCategoryFilterOperator, mSearch, mSelectedSortType);

            // First page came back empty: load the fallback list instead
            if (mCurrentPage == 0 && companies.size() == 0) {
                mRecommendationList = true;

                companies = Company.retrieveAllData(mCurrentPage, false, getEntityType(),
                        configureQuery(), mIsFavorite, mIsRecommendation, mCategoryIds,
                        mCategoryFilterOperator, mSearch, mSelectedSortType);

            }
            return companies;
        }

        @Override
        protected void onPostExecute(ArrayList<Company> companies) {
            updateCompanyList(companies);
            // Cleared only after the rows are added, so no further page load starts during the
            // update.
            mIsLoading = false;
        }
    }
}
