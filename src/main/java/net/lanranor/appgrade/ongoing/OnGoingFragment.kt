/*
 * Shows the ongoing entries of one type as tabs: one list each for upcoming, past and recommended
 * entries, shown only when that kind has content. onAttach reads the type from the arguments, asks
 * the database which kinds exist, and then walks the configured tab order. For each kind present
 * it creates an OnGoingListFragment, gives it the current filter state and passes it to setTabs.
 * Later, applySearch, applyFilter and applyDates push the inherited search, filter and date values
 * into those child lists, and only into the ones that are visible.
 */
package net.lanranor.appgrade.ongoing

import android.app.Activity
import android.os.Bundle
import net.lanranor.R
import net.lanranor.database.AppgradeDatabase
import net.lanranor.framework.app.EntityListFragment
import net.lanranor.framework.model.Tab
import net.lanranor.util.ResourceManager

class OnGoingFragment : EntityListFragment() {

    /**
     * Set once in onAttach; they decide both which tabs get built and which children the apply
     * methods may touch.
     */
    private var mHasNextEvents = false
    private var mHasPastEvents = false
    private var mHasRecommendation = false

    /**
     * Stays null when its tab is skipped, so every later use checks for null first.
     */
    private var mUpcomingOnGoingFragment: OnGoingListFragment? = null
    private var mPastOnGoingFragment: OnGoingListFragment? = null
    private var mRecommendationListFragment: OnGoingListFragment? = null

    override fun onAttach(activity: Activity) {
        // Both are set before super.onAttach runs, so they are already in place during the base
        // class's attach step.
        mEntityName = "ongoing"
        // Null when the fragment has no arguments; newInstance always puts this key.
        mEntityType = arguments?.getString("type")

        super.onAttach(activity)

        // The retrieve calls give counts; any count above zero turns the matching tab on.
        mHasNextEvents = AppgradeDatabase.getInstance().retrieveNextOnGoingsByType(mEntityType) > 0
        mHasPastEvents = AppgradeDatabase.getInstance().retrievePastOnGoingsByType(mEntityType) > 0
        mHasRecommendation = AppgradeDatabase.getInstance().hasAnyRecommendation("ongoing", mEntityType)

        // Fill the tabs list depending on the tab order parameter
        var tabList = ResourceManager.getConfigList(mEntityType + "_tab_order")
        // The config key is built from the type, so type "expo" looks up "expo_tab_order"; an
        // empty result falls back to the default order.
        if (tabList.size == 0) tabList = ResourceManager.getConfigTabOrderList("upcoming,past,recommendation")
        val tabs = ArrayList<Tab>()
        // Tabs appear in list order, and keys the when does not match are ignored. A repeated key
        // builds a new fragment, adds another tab and replaces the stored reference.
        for (key in tabList) {
            when (key) {
                "upcoming" -> if (mHasNextEvents) {
                    // The new child gets the filter state held right now, so it opens already
                    // filtered.
                    mUpcomingOnGoingFragment = OnGoingListFragment.newInstance(mEntityType, 3)
                    mUpcomingOnGoingFragment!!.setFavorite(mFilterFavorite)
                    mUpcomingOnGoingFragment!!.setRecommendation(mFilterRecommendation)
                    mUpcomingOnGoingFragment!!.setCategoryFilterOperator(mCategoryFilterOperator)
                    mUpcomingOnGoingFragment!!.setCategoryIds(mFilterCategoryIds)
                    tabs.add(Tab(ResourceManager.getString(R.string.tab_current_ongoing), mUpcomingOnGoingFragment, "Current " + mScreenName + " List"))
                }

                "past" -> if (mHasPastEvents) {
                    mPastOnGoingFragment = OnGoingListFragment.newInstance(mEntityType, 2)
                    mPastOnGoingFragment!!.setFavorite(mFilterFavorite)
                    mPastOnGoingFragment!!.setRecommendation(mFilterRecommendation)
                    mPastOnGoingFragment!!.setCategoryFilterOperator(mCategoryFilterOperator)
                    mPastOnGoingFragment!!.setCategoryIds(mFilterCategoryIds)
                    tabs.add(Tab(ResourceManager.getString(R.string.tab_past_ongoing), mPastOnGoingFragment, "Past " + mScreenName + " List"))
                }

                "recommendation" -> if (mHasRecommendation) {
                    // The recommendation flag is forced to true here, whatever
                    // mFilterRecommendation holds.
                    mRecommendationListFragment = OnGoingListFragment.newInstance(mEntityType, 3)
                    mRecommendationListFragment!!.setFavorite(mFilterFavorite)
                    mRecommendationListFragment!!.setRecommendation(true)
                    mRecommendationListFragment!!.setCategoryFilterOperator(mCategoryFilterOperator)
                    mRecommendationListFragment!!.setCategoryIds(mFilterCategoryIds)
                    tabs.add(Tab(ResourceManager.getString(R.string.tab_recommendation), mRecommendationListFragment, mScreenName + " List Recommendation"))
                }
            }
        }

        // Reached when no key produced a tab, for example when all three kinds are empty. A single
        // unfiltered upcoming tab is added so setTabs never gets an empty list; mHasNextEvents is
        // false then, so the apply methods leave it alone.
        if (tabs.size == 0) {
            mUpcomingOnGoingFragment = OnGoingListFragment.newInstance(mEntityType, 3)
            tabs.add(Tab(ResourceManager.getString(R.string.tab_current_ongoing), mUpcomingOnGoingFragment, "Tab - OnGoing Empty (no content yet)"))
        }

        setTabs(tabs)
    }

    /**
     * Children that are hidden or were never created keep their earlier search.
     */
    override fun applySearch() {
        if (mHasNextEvents && mUpcomingOnGoingFragment != null && mUpcomingOnGoingFragment!!.isVisible) {
            mUpcomingOnGoingFragment!!.setSearch(mSearch)
        }
        if (mHasPastEvents && mPastOnGoingFragment != null && mPastOnGoingFragment!!.isVisible) {
            mPastOnGoingFragment!!.setSearch(mSearch)
        }
        if (mHasRecommendation && mRecommendationListFragment != null && mRecommendationListFragment!!.isVisible) {
            mRecommendationListFragment!!.setSearch(mSearch)
        }
    }

    /**
     * Each visible child receives the whole filter state and then update(); the recommendation tab
     * keeps its flag at true.
     */
    override fun applyFilter() {
        if (mHasNextEvents && mUpcomingOnGoingFragment != null && mUpcomingOnGoingFragment!!.isVisible) {
            mUpcomingOnGoingFragment!!.setFavorite(mFilterFavorite)
            mUpcomingOnGoingFragment!!.setRecommendation(mFilterRecommendation)
            mUpcomingOnGoingFragment!!.setCategoryFilterOperator(mCategoryFilterOperator)
            mUpcomingOnGoingFragment!!.setCategoryIds(mFilterCategoryIds)
            mUpcomingOnGoingFragment!!.update()
        }
        if (mHasPastEvents && mPastOnGoingFragment != null && mPastOnGoingFragment!!.isVisible) {
            mPastOnGoingFragment!!.setFavorite(mFilterFavorite)
            mPastOnGoingFragment!!.setRecommendation(mFilterRecommendation)
            mPastOnGoingFragment!!.setCategoryFilterOperator(mCategoryFilterOperator)
            mPastOnGoingFragment!!.setCategoryIds(mFilterCategoryIds)
            mPastOnGoingFragment!!.update()
        }
        if (mHasRecommendation && mRecommendationListFragment != null && mRecommendationListFragment!!.isVisible) {
            mRecommendationListFragment!!.setFavorite(mFilterFavorite)
            mRecommendationListFragment!!.setRecommendation(true)
            mRecommendationListFragment!!.setCategoryFilterOperator(mCategoryFilterOperator)
            mRecommendationListFragment!!.setCategoryIds(mFilterCategoryIds)
            mRecommendationListFragment!!.update()
        }
    }

    /**
     * The date goes to each visible child through setOptions, followed by update().
     */
    override fun applyDates(date: Long) {
        if (mHasNextEvents && mUpcomingOnGoingFragment != null && mUpcomingOnGoingFragment!!.isVisible) {
            mUpcomingOnGoingFragment!!.setOptions(date)
            mUpcomingOnGoingFragment!!.update()
        }
        if (mHasPastEvents && mPastOnGoingFragment != null && mPastOnGoingFragment!!.isVisible) {
            mPastOnGoingFragment!!.setOptions(date)
            mPastOnGoingFragment!!.update()
        }
        if (mHasRecommendation && mRecommendationListFragment != null && mRecommendationListFragment!!.isVisible) {
            mRecommendationListFragment!!.setOptions(date)
            mRecommendationListFragment!!.update()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Stores the type under "type", where onAttach reads it back.
         */
        fun newInstance(onGoingType: String): OnGoingFragment {
            val fragment = OnGoingFragment()
            val args = Bundle()
            args.putString("type", onGoingType)
            fragment.arguments = args
            return fragment
        }
    }

}
