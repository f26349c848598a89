/*
 * Shows a tabbed list of persons of one type, given in the arguments and defaulting to "speaker".
 * onAttach reads a configured tab order and builds an "all" tab, plus a "recommendation" tab when
 * the database holds recommendations for this type. Each tab is a PersonListFragment seeded with
 * the current sort and filters. applySearch and applyFilter push the parent's search and filter
 * state into those children, and the recommendation tab always keeps its recommendation filter on.
 * PersonSortType supplies the SQL ordering and label for each sort choice.
 */
package net.lanranor.appgrade.person;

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

public class PersonFragment extends EntityListFragment {

    /**
     * The company sorts break ties by name ascending even in the Z-A case. For example,
     * PERSON_COMPANY_NAME_ZA lists companies Z to A and the people within one company A to Z.
     */
    public enum PersonSortType implements CategoryListActivity.SortType {
        PERSON_NAME_AZ,
        PERSON_NAME_ZA,
        PERSON_COMPANY_NAME_AZ,
        PERSON_COMPANY_NAME_ZA;

        @Override
        public String toSQL() {
            switch (this) {
                case PERSON_NAME_AZ:
                    return "person.name COLLATE LOCALIZED ASC";
                case PERSON_NAME_ZA:
                    return "person.name COLLATE LOCALIZED DESC";
                case PERSON_COMPANY_NAME_AZ:
                    return "person.company_name COLLATE LOCALIZED ASC,person.name COLLATE LOCALIZED ASC";
                case PERSON_COMPANY_NAME_ZA:
                    return "person.company_name COLLATE LOCALIZED DESC,person.name COLLATE LOCALIZED ASC";
                // Every constant has a case above, so this branch is not reached.
                default:
                    return "";
            }
        }

        @Override
        public String toText() {
            switch (this) {
                case PERSON_NAME_AZ:
                    return ResourceManager.getString(R.string.filter_sort_name_az);
                case PERSON_NAME_ZA:
                    return ResourceManager.getString(R.string.filter_sort_name_za);
                case PERSON_COMPANY_NAME_AZ:
                    return ResourceManager.getString(R.string.filter_sort_company_name_az);
                case PERSON_COMPANY_NAME_ZA:
                    return ResourceManager.getString(R.string.filter_sort_company_name_za);
                default:
                    return "";
            }
        }
    }

    private PersonListFragment mAllListFragment;
    private PersonListFragment mRecommendationListFragment;

    /**
     * True only when the recommendation tab was built; it guards every use of
     * mRecommendationListFragment so the field is non-null there.
     */
    private boolean mHasRecommendation;

    public PersonFragment() { }

    public static PersonFragment newInstance(String type) {
        PersonFragment f = new PersonFragment();

        Bundle args = new Bundle();
        args.putString("type", type);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {

        mEntityName = "person";
        // Without arguments the type falls back to "speaker".
        mEntityType = getArguments() != null ? getArguments().getString("type") : "speaker";

        super.onAttach(activity);

        List<String> tabOrder;

        // Participants use a config tab order that defaults to "recommendation,all"; other types
        // read "<type>_tab_order", e.g. "speaker_tab_order".
        if (mEntityType.equals("participant")) {
            tabOrder = ResourceManager.getConfigTabOrderList("recommendation,all");
        } else {
            tabOrder = ResourceManager.getConfigList(mEntityType + "_tab_order");
        }

        // An empty order falls back to "all" then "recommendation".
        if (tabOrder.size() == 0) {
            tabOrder = ResourceManager.getConfigTabOrderList("all,recommendation");
        }

        ArrayList<Tab> tabs = new ArrayList<>();

        for (int i = 0; i < tabOrder.size(); i++) {
            // Unknown tab names are skipped. A repeated "all" adds two tabs, but the field keeps
            // only the last fragment.
            switch (tabOrder.get(i)) {
                case "all":
                    mAllListFragment = PersonListFragment.newInstance(mEntityType);
                    mAllListFragment.setSelectedSortType(mSelectedSortType);
                    mAllListFragment.setFavorite(mFilterFavorite);
                    mAllListFragment.setRecommendation(mFilterRecommendation);
                    mAllListFragment.setCategoryFilterOperator(mCategoryFilterOperator);
                    mAllListFragment.setCategoryIds(mFilterCategoryIds);
                    tabs.add(new Tab(ResourceManager.getString(R.string.tab_all), mAllListFragment, mScreenName + " List"));
                    break;
                case "recommendation":
                    // Without any recommendation rows the tab is left out entirely.
                    mHasRecommendation = AppgradeDatabase.getInstance().hasAnyRecommendation("person", mEntityType);

                    if (mHasRecommendation) {
                        mRecommendationListFragment = PersonListFragment.newInstance(mEntityType);
                        mRecommendationListFragment.setSelectedSortType(mSelectedSortType);
                        mRecommendationListFragment.setFavorite(mFilterFavorite);
                        // This tab forces the recommendation filter on instead of copying
                        // mFilterRecommendation.
                        mRecommendationListFragment.setRecommendation(true);
                        mRecommendationListFragment.setCategoryFilterOperator(mCategoryFilterOperator);
                        mRecommendationListFragment.setCategoryIds(mFilterCategoryIds);
                        tabs.add(new Tab(ResourceManager.getString(R.string.tab_recommendation), mRecommendationListFragment, mScreenName + " List Recommendation"));
                    }
                    break;
            }
        }

        setTabs(tabs);
    }

    @Override
    protected void applySearch () {
        // Search reaches the lists only while the "all" tab exists and is visible. An order
        // without "all" therefore updates neither list.
        if (mAllListFragment != null && mAllListFragment.isVisible()) {
            mAllListFragment.setSearch(mSearch);

            if (mHasRecommendation) {
                mRecommendationListFragment.setSearch(mSearch);
            }
        }
    }

    @Override
    protected void applyFilter () {
        if (mAllListFragment != null && mAllListFragment.isVisible()) {
            mAllListFragment.setSelectedSortType(mSelectedSortType);
            mAllListFragment.setFavorite(mFilterFavorite);
            mAllListFragment.setRecommendation(mFilterRecommendation);
            mAllListFragment.setCategoryFilterOperator(mCategoryFilterOperator);
            mAllListFragment.setCategoryIds(mFilterCategoryIds);

            // update runs after all the setters so the list reloads with the complete new state.
            mAllListFragment.update();

            if (mHasRecommendation) {
                mRecommendationListFragment.setSelectedSortType(mSelectedSortType);
                mRecommendationListFragment.setFavorite(mFilterFavorite);
                mRecommendationListFragment.setRecommendation(true);
                mRecommendationListFragment.setCategoryFilterOperator(mCategoryFilterOperator);
                mRecommendationListFragment.setCategoryIds(mFilterCategoryIds);

                mRecommendationListFragment.update();
            }
        }
    }

    @Override
    protected CategoryListActivity.SortType getDefaultSortType() {
        // The default is name A to Z.
        return PersonSortType.PERSON_NAME_AZ;
    }

    @Override
    protected ArrayList<CategoryListActivity.SortType> getSortTypes() {
        // A new mutable list of all four constants, in declaration order.
        return new ArrayList<>(Arrays.asList(PersonSortType.values()));
    }
}
