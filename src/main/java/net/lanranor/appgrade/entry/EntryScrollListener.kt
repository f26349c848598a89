/*
 * Scroll listener for the entry list. When scrolling stops, it requests bookmark counts for the
 * entries in view; while scrolling, it asks the fragment for more items once the last item is
 * visible. List positions include mHeaderCount header rows, which are subtracted to get adapter
 * positions.
 */
package net.lanranor.appgrade.entry

import android.widget.AbsListView
import net.lanranor.contentmanager.RequestsManager
import net.lanranor.util.ResourceManager

class EntryScrollListener(private val mFragment: EntryFragment, private val mHeaderCount: Int,
                          private val mAppgradeAdapter: EntryAdapter) : AbsListView.OnScrollListener {

    private val mEventLoginDisable: Boolean = ResourceManager.getFlag("event_login_disable")

    /**
     * Once scrolling stops, asks for the like and comment counts of the visible entries, unless the
     * "event_login_disable" flag is set. Recommendation slots (id 0) are skipped.
     */
    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        if (!mEventLoginDisable && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // For example, with 2 headers and position 1 first visible, first is -1 and is then
            // raised to 0.
            var first = view.firstVisiblePosition - mHeaderCount
            // Capped at the adapter's last item, so rows after the entries are not requested.
            val last = Math.min(view.lastVisiblePosition - mHeaderCount, mAppgradeAdapter.count - 1)
            if (first < 0) {
                first = 0
            }

            while (first <= last) {
                if (mAppgradeAdapter.getItemId(first) > 0) {
                    RequestsManager.getBookmarkCount(mAppgradeAdapter.getItem(first), first)
                }
                ++first
            }
        }
    }

    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // True when the last item is on screen, and also for an empty list, where all three counts
        // are 0.
        val loadMore = (firstVisibleItem + visibleItemCount == totalItemCount)

        // mIsLoading stops repeated scroll callbacks from starting a second load before the first
        // one ends.
        if (!mFragment.mIsLoading && mFragment.mHasMoreItems && loadMore) {
            mFragment.loadMoreItems()
        }
    }
}
