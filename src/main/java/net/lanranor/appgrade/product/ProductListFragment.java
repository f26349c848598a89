/*
 * Shows one paged list of products for a list type, loading pages in a background task and
 * appending them as the user scrolls to the end. The owning fragment sets filter state (search,
 * premium, favorite, recommendation, categories, sort), and loadItems or update restarts from page
 * 0. A first-page query that returns nothing is retried with a different flag, and
 * mRecommendationList then marks the results as a fallback so the empty view is shown with them.
 * Tapping a row opens that product's detail fragment.
 */
package net.lanranor.appgrade.product;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import java.util.ArrayList;

import net.lanranor.analytics.events.AnalyticsEvent;
import net.lanranor.analytics.events.PageView;
import net.lanranor.framework.app.StickyListFragment;
import net.lanranor.model.Product;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.views.LoadingView;

public class ProductListFragment extends StickyListFragment {
    private ProductAdapter mListAdapter;
    private LoadingView mLoadingView;
    /**
     * An AsyncTask instance runs only once, so each load creates a new one; this field keeps the
     * latest so loadItems can cancel it.
     */
    private ProductTask mProductTask = new ProductTask();
    /**
     * Accumulates every page loaded since the last reset; the adapter is handed this same list.
     */
    private ArrayList<Product> mProducts = new ArrayList<Product>();
    protected boolean mHasMoreItems;
    protected boolean mIsLoading;
    /**
     * Zero-based page index passed to the query; loadItems resets it to 0 and loadMoreItems
     * increments it.
     */
    private long mCurrentPage;
    /**
     * True when the current results came from the fallback query run after the first query found
     * nothing.
     */
    private boolean mRecommendationList;
    private boolean mIsPremium = false;

    public static ProductListFragment newInstance(String showcaseType) {
        ProductListFragment fragment = new ProductListFragment();

        Bundle args = new Bundle();
        args.putString("list_type", showcaseType);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter and loading view are created before loadItems, which starts fetching before
        // the view exists; getArguments must hold the "list_type" that newInstance sets.
        mLoadingView = new LoadingView(getContext());

        mListEntity = "product";
        mListType = getArguments().getString("list_type");

        mListAdapter = new ProductAdapter(getActivity(), mProducts);
        if (savedInstanceState != null) {
            // Category, favorite and recommendation filters survive recreation through the saved
            // state and are restored before the first load reads them; search, premium and sort
            // settings are not saved.
            mCategoryIds = (ArrayList<Long>) savedInstanceState.getSerializable("mCategoryIds");
            mIsFavorite = savedInstanceState.getBoolean("mIsFavorite", mIsFavorite);
            mIsRecommendation = savedInstanceState.getBoolean("mIsRecommendation", mIsRecommendation);
        }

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
     * Returns extra conditions appended after an existing WHERE clause, hence each leading AND.
     * Example: search "tea" with premium on gives " AND product.search_ascii LIKE ?  AND
     * product.premium = 1 "; the ? needs its parameter supplied separately, and mSearch is passed
     * alongside.
     */
    private String configureQuery() {
        String whereString = "";
        if (!TextUtils.isEmpty(mSearch)) {
            whereString += " AND product.search_ascii LIKE ? ";
        }
        if (mIsPremium) {
            whereString += " AND product.premium = 1 ";
        }
        return whereString;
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
                // Fires when the last row, including a loading footer, becomes visible; mIsLoading
                // blocks a second request while one runs, and mHasMoreItems stops paging after a
                // short page.
                if (!mIsLoading && mHasMoreItems && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                    loadMoreItems();
                }
            }
        });
        mListView.setOnItemClickListener((adapterView, view, i, l) -> {
            KeyboardResources.hideKeyboard(getActivity());
            // Positions from the list view account for any header or footer views, so the item
            // comes from the list rather than the adapter index.
            Product item = (Product) mListView.getItemAtPosition(i);
            ProductDetailFragment fragment = ProductDetailFragment.newInstance(item);
            NavigationManager.INSTANCE.openFragment(getBaseActivity(), fragment);
        });
        // The loading footer is shown only while the adapter has no rows yet.
        if (mListAdapter.getCount() == 0) {
            mListView.addFooterView(mLoadingView);
        } else {
            mListView.removeFooterView(mLoadingView);
        }
    }

    @Override
    protected void update() {
        // Removing before adding keeps exactly one loading footer whether or not one was attached.
        mListView.removeFooterView(mLoadingView);
        mListView.addFooterView(mLoadingView);
        loadItems();
    }

    @Override
    protected PageView getPageView() {
        // Returns null when the base class has no page view; otherwise tags it with the premium
        // flag.
        AnalyticsEvent pageView = super.getPageView();
        if (pageView == null) {
            return null;
        }
        return (PageView) pageView.setPremium(mIsPremium);
    }

    public void setPremium(boolean premium) {
        mIsPremium = premium;
    }

    private void loadItems() {
        // A running load is cancelled so its result cannot be appended to the list that is about
        // to be cleared.
        if (mIsLoading) {
            mProductTask.cancel(true);
        }
        mCurrentPage = 0;
        mProducts.clear();
        mListAdapter.updateData(mProducts);
        mProductTask = new ProductTask();
        mProductTask.execute();
    }

    protected void loadMoreItems() {
        // Relies on the scroll listener's guards; mProducts is not cleared, so the next page is
        // appended to what is loaded.
        mCurrentPage++;
        mProductTask = new ProductTask();
        mProductTask.execute();
    }

    private class ProductTask extends AsyncTask<Void, Void, ArrayList<Product>> {
        @Override
        protected void onPreExecute() {
            // Only a first-page load clears the fallback marker, so later pages keep using the
            // same query mode as page 0.
            if (mCurrentPage == 0) {
                mRecommendationList = false;
            }
            mIsLoading = true;
        }

        @Override
        protected ArrayList<Product> doInBackground(Void... voids) {
            ArrayList<Product> result;
            // Queries first with the flag set to true, then falls back below; later pages of the
            // fallback list keep it false.
            result = Product.retrieveAllData(mCurrentPage, !mRecommendationList,
                    mListType, configureQuery(), mIsFavorite, mIsRecommendation, mCategoryIds, mCategoryFilterOperator, mSearch, mSelectedSortType);
            // Fallback happens only on page 0: if the first query returns 0 rows, the query reruns
            // with the flag false and mRecommendationList becomes true for this result and its
            // later pages.
            if (mCurrentPage == 0 && result.size() == 0) {
                mRecommendationList = true;
                result = Product.retrieveAllData(mCurrentPage, false,
                        mListType, configureQuery(), mIsFavorite, mIsRecommendation, mCategoryIds, mCategoryFilterOperator, mSearch, mSelectedSortType);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<Product> result) {
            // Runs on the main thread, so the list and adapter are changed here; mIsLoading is
            // cleared only after the data is in place.
            updateProductList(result);
            mIsLoading = false;
        }
    }

    private void updateProductList(ArrayList<Product> result) {
        mListView.removeFooterView(mLoadingView);
        // A full page of 20 items means more may follow
        mHasMoreItems = result.size() == 20;
        if (mHasMoreItems) {
            mListView.addFooterView(mLoadingView);
        }
        // An empty page adds nothing, but the footer and more-items state above are still updated.
        if (result.size() > 0) {
            mProducts.addAll(result);
            mListAdapter.updateData(mProducts);
        }
        // With fallback rows the empty view is shown in its second mode alongside the list; with
        // no rows at all it is shown in its first mode; otherwise it is hidden. The first argument
        // is true whenever a search or category filter is active.
        if (mRecommendationList && mProducts.size() > 0) {
            showEmptyView(!TextUtils.isEmpty(mSearch) || (mCategoryIds != null && !mCategoryIds.isEmpty()), true);
        } else if (mProducts.size() == 0) {
            showEmptyView(!TextUtils.isEmpty(mSearch) || (mCategoryIds != null && !mCategoryIds.isEmpty()), false);
        } else {
            hideEmptyView();
        }
    }
}
