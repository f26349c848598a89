/*
 * Scroll listener for an ongoing list. When scrolling stops, it requests bookmark counts for the
 * RSVP-enabled rows on screen. During scrolling, it asks the fragment to load more once the last
 * row is visible.
 */
package net.lanranor.appgrade.ongoing

import android.widget.AbsListView
import net.lanranor.contentmanager.RequestsManager
import net.lanranor.util.ResourceManager

class OnGoingScrollListener(private val mFragment: OnGoingListFragment, private val mHeaderCount: Int,
                            private val mAppgradeAdapter: OnGoingAdapter) : AbsListView.OnScrollListener {

    /**
     * Read once at construction; when set, the bookmark-count requests are skipped entirely.
     */
    private val mEventLoginDisable: Boolean

    init {
                mEventLoginDisable = ResourceManager.getFlag("event_login_disable")
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        if (!mEventLoginDisable) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // Subtracting the header count turns list positions into adapter indices: with one
                // header, a first visible position of 0 gives -1 and returns early.
                var first = view.firstVisiblePosition - mHeaderCount
                var last = view.lastVisiblePosition - mHeaderCount
                if (first < 0) {
                    return
                }
                if (last > mAppgradeAdapter.count) {
                    return
                }

                while (first < last) {
                    val event = mAppgradeAdapter.getItem(first)
                    if (event.isRSVPEnable) {
                        RequestsManager.getBookmarkCount(event, first)
                    }
                    ++first
                }
            }
        }
    }

    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // With 10 as first visible, 5 visible and 15 total, 10 + 5 == 15 means the end is in view.
        val loadMore = (firstVisibleItem + visibleItemCount == totalItemCount)

        // The mIsLoading check stops repeated scroll callbacks from starting a second load while
        // one is running.
        if (!mFragment.mIsLoading && mFragment.mHasMoreItems && loadMore) {
            mFragment.loadMoreItems()
        }
    }
}
