/*
 * Scroll listener for the notification list. When the list comes to rest, it asks RequestsManager
 * for the bookmark counts of the visible rows. On each scroll it asks the fragment to load more
 * items when the end is reached and no load is running. It shares the fragment's mIsLoading and
 * mHasMoreItems flags, which the fragment keeps up to date.
 */
package net.lanranor.appgrade.notification;

import android.widget.AbsListView;

import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.util.ResourceManager;

/**
 * Asks for the like and comment counts of the visible notifications once scrolling stops, and
 * loads the next page when the last row comes into view.
 */
public class NotificationScrollListener implements AbsListView.OnScrollListener {

    private final NotificationFragment mFragment;
    private final int mHeaderCount;
    private final NotificationAdapter mAdapter;
    private final boolean mInteractionsDisabled;

    public NotificationScrollListener(NotificationFragment fragment, int headerCount, NotificationAdapter adapter) {
        mFragment = fragment;
        mHeaderCount = headerCount;
        mAdapter = adapter;
        // Read once here, so a flag change after construction has no effect until a new listener
        // is made.
        mInteractionsDisabled = ResourceManager.getFlag("event_login_disable")
                || !ResourceManager.getFlag("entry_interaction_enable");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mInteractionsDisabled || scrollState != SCROLL_STATE_IDLE) {
            return;
        }
        // List positions include the headers; adapter indexes do not.
        int first = Math.max(view.getFirstVisiblePosition() - mHeaderCount, 0);
        // Example: headerCount 1, positions 0 to 10 visible, adapter count 8: first is max(-1, 0)
        // = 0, last is min(9, 7) = 7, so rows 0 to 7 are asked for.
        int last = Math.min(view.getLastVisiblePosition() - mHeaderCount, mAdapter.getCount() - 1);
        for (int i = first; i <= last; i++) {
            // Rows whose id is 0 or below get no count request; the adapter index i is passed so
            // the result can be matched back to the row.
            if (mAdapter.getItemId(i) > 0) {
                RequestsManager.getBookmarkCount(mAdapter.getItem(i), i);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the headers, like the visible positions. An empty list also
        // passes, since 0 + 0 == 0.
        boolean lastRowVisible = firstVisibleItem + visibleItemCount == totalItemCount;
        // onScroll fires many times per gesture, so mIsLoading must be true while a page is being
        // fetched or the load would be started again.
        if (!mFragment.mIsLoading && mFragment.mHasMoreItems && lastRowVisible) {
            mFragment.loadMoreItems();
        }
    }
}
