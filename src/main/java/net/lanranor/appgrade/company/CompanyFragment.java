/*
 * Builds a tabbed company screen for one entity type: on attach it reads the configured tab order,
 * creates a CompanyListFragment for each tab (all, premium, recommendation) and copies the
 * screen's current sort and filter state into each before passing the tabs to the base class. The
 * premium and recommendation tabs are built only when the database reports a matching company.
 * Later search and filter changes are pushed into the same child lists through applySearch and
 * applyFilter. The nested enum supplies the sort options, each mapped to an SQL ordering
 * expression and a display label.
 */
package net.lanranor.appgrade.company;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lanranor.R;
import net.lanranor.appgrade.category.CategoryListActivity;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.EntityListFragment;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;

public class CompanyFragment extends EntityListFragment {

    /**
     * Child lists, one per possible tab; the premium and recommendation ones stay null unless
     * onAttach built their tab.
     */
    private CompanyListFragment mAllListFragment;
    private CompanyListFragment mPremiumListFragment;
    private CompanyListFragment mRecommendationListFragment;

    /**
     * Set in onAttach from database queries; applySearch and applyFilter use them to decide which
     * child lists to update.
     */
    private boolean mHasPremium = false;
    private boolean mHasRecommendation = false;

    /**
     * The type is stored under "type"; onAttach falls back to "exhibitor" when the fragment has no
     * arguments.
     */
    public static CompanyFragment newInstance(String entityType) {
        CompanyFragment fragment = new CompanyFragment();

        Bundle bundle = new Bundle();
        bundle.putString("type", entityType);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // Both are assigned before super.onAttach so they are already in place when the base class
        // runs.
        mEntityName = "company";
        mEntityType = (getArguments() != null) ? getArguments().getString("type") : "exhibitor";

        super.onAttach(activity);

        // The config key is built from the type, so the default type reads "exhibitor_tab_order".
        List<String> tabOrder = ResourceManager.getConfigList(mEntityType + "_tab_order");

        ArrayList<Tab> tabs = new ArrayList<>();
        mHasPremium = AppgradeDatabase.getInstance().hasAnyPremiumCompany(mEntityType);
        mHasRecommendation = AppgradeDatabase.getInstance().hasAnyRecommendation("company", mEntityType);

        // Created whether or not the tab order names "all", because applySearch and applyFilter
        // only act when this list exists and is visible.
        mAllListFragment = CompanyListFragment.newInstance(mEntityType);
        mAllListFragment.setSelectedSortType(mSelectedSortType);
        mAllListFragment.setFavorite(mFilterFavorite);
        mAllListFragment.setRecommendation(mFilterRecommendation);
        mAllListFragment.setCategoryFilterOperator(mCategoryFilterOperator);
        mAllListFragment.setCategoryIds(mFilterCategoryIds);

        // An empty configured order falls back to premium, all, recommendation.
        if (tabOrder.size() == 0) {
            tabOrder = ResourceManager.getConfigTabOrderList("premium,all,recommendation");
        }

        // Tabs are added in the configured order; names other than the three cases are ignored by
        // the switch.
        for (int i = 0; i < tabOrder.size(); i++) {
            String tabName = tabOrder.get(i);
            switch (tabName) {
                case "premium":
                    if (mHasPremium) {
                        mPremiumListFragment = CompanyListFragment.newInstance(mEntityType);
                        // The premium flag makes the child's query add the company.premium = 1
                        // condition.
                        mPremiumListFragment.setPremium(true);
                        mPremiumListFragment.setSelectedSortType(mSelectedSortType);
                        mPremiumListFragment.setFavorite(mFilterFavorite);
                        mPremiumListFragment.setRecommendation(mFilterRecommendation);
                        mPremiumListFragment.setCategoryIds(mFilterCategoryIds);
                        mPremiumListFragment.setCategoryFilterOperator(mCategoryFilterOperator);
                        tabs.add(new Tab(ResourceManager.getString(R.string.tab_premium), mPremiumListFragment, mScreenName + " List Premium"));
                    }
                    break;
                case "all":
                    tabs.add(new Tab(ResourceManager.getString(R.string.tab_all), mAllListFragment, mScreenName + " List"));
                    break;
                case "recommendation":
                    if (mHasRecommendation) {
                        mRecommendationListFragment = CompanyListFragment.newInstance(mEntityType);
                        mRecommendationListFragment.setSelectedSortType(mSelectedSortType);
                        mRecommendationListFragment.setFavorite(mFilterFavorite);
                        // Unlike the other tabs, this list always filters on recommendations
                        // instead of taking the screen's recommendation filter.
                        mRecommendationListFragment.setRecommendation(true);
                        mRecommendationListFragment.setCategoryIds(mFilterCategoryIds);
                        mRecommendationListFragment.setCategoryFilterOperator(mCategoryFilterOperator);
                        tabs.add(new Tab(ResourceManager.getString(R.string.tab_recommendation), mRecommendationListFragment, mScreenName + " List Recommendation"));
                    }
                    break;
            }
        }
        setTabs(tabs);
    }

    @Override
    protected void applySearch() {
        // Runs only while the all list is visible; each existing child receives the same search
        // text.
        if (mAllListFragment != null && mAllListFragment.isVisible()) {
            mAllListFragment.setSearch(mSearch);
            // Each list's fixed role is re-applied so a search never changes which subset a tab
            // shows.
            mAllListFragment.setPremium(false);

            if (mHasPremium) {
                mPremiumListFragment.setSearch(mSearch);
                mPremiumListFragment.setPremium(true);
            }

            if (mHasRecommendation) {
                mRecommendationListFragment.setSearch(mSearch);
                mRecommendationListFragment.setRecommendation(true);
            }
        }
    }

    @Override
    protected void applyFilter() {
        if (mAllListFragment != null && mAllListFragment.isVisible()) {
            mAllListFragment.setSelectedSortType(mSelectedSortType);
            mAllListFragment.setFavorite(mFilterFavorite);
            mAllListFragment.setRecommendation(mFilterRecommendation);
            mAllListFragment.setCategoryFilterOperator(mCategoryFilterOperator);
            mAllListFragment.setCategoryIds(mFilterCategoryIds);
            // update() re-adds the child's loading footer and reloads it from the first page with
            // the new settings.
            mAllListFragment.update();

            if (mHasPremium) {
                mPremiumListFragment.setSelectedSortType(mSelectedSortType);
                mPremiumListFragment.setFavorite(mFilterFavorite);
                mPremiumListFragment.setRecommendation(mFilterRecommendation);
                mPremiumListFragment.setCategoryIds(mFilterCategoryIds);
                mPremiumListFragment.setCategoryFilterOperator(mCategoryFilterOperator);
                mPremiumListFragment.update();
            }

            if (mHasRecommendation) {
                mRecommendationListFragment.setSelectedSortType(mSelectedSortType);
                mRecommendationListFragment.setFavorite(mFilterFavorite);
                // The recommendation list keeps its forced recommendation filter here as well.
                mRecommendationListFragment.setRecommendation(true);
                mRecommendationListFragment.setCategoryIds(mFilterCategoryIds);
                mRecommendationListFragment.setCategoryFilterOperator(mCategoryFilterOperator);
                mRecommendationListFragment.update();
            }
        }
    }

    @Override
    protected CategoryListActivity.SortType getDefaultSortType() {
        // Lists open sorted by name A to Z unless another sort was chosen.
        return CompanySortType.COMPANY_NAME_AZ;
    }

    @Override
    protected ArrayList<CategoryListActivity.SortType> getSortTypes() {
        // Every constant is offered, in declaration order.
        return new ArrayList<CategoryListActivity.SortType>(Arrays.asList(CompanySortType.values()));
    }

    public enum CompanySortType implements CategoryListActivity.SortType {
        COMPANY_NAME_AZ, COMPANY_NAME_ZA;

        /**
         * Returns an ordering on company.name using SQLite's LOCALIZED collation; the trailing
         * empty string is only reached for a constant with no case.
         */
        public String toSQL() {
            switch (this) {
                case COMPANY_NAME_AZ:
                    return "company.name COLLATE LOCALIZED ASC";
                case COMPANY_NAME_ZA:
                    return "company.name COLLATE LOCALIZED DESC";
            }
            return "";
        }

        public String toText() {
            switch (this) {
                case COMPANY_NAME_AZ:
                    return ResourceManager.getString(R.string.filter_sort_name_az);
                case COMPANY_NAME_ZA:
                    return ResourceManager.getString(R.string.filter_sort_name_za);
            }
            return "";
        }
    }
}
