/*
 * Listens to a RecyclerView's scroll state and, once it comes to rest, walks the visible position
 * range. For each row it asks the adapter for an id and an item, and sends one count request per
 * question row. Nothing changes after construction, so the listener holds no state across scrolls.
 */
package net.lanranor.appgrade.question;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.util.ResourceManager;

/**
 * Once scrolling stops, asks for the like and comment counts of the visible questions. Positions
 * are those of the sectioned adapter, as the "bookmark_count" receiver expects.
 */
public class QuestionOnGoingScrollListener extends RecyclerView.OnScrollListener {

    private final QuestionOnGoingSectionedAdapter mAdapter;
    private final boolean mEventLoginDisable;

    public QuestionOnGoingScrollListener(QuestionOnGoingSectionedAdapter adapter) {
        mAdapter = adapter;
        // The flag is read once here, so a later change to event_login_disable does not affect an
        // existing listener.
        mEventLoginDisable = ResourceManager.getFlag("event_login_disable");
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Only the switch to idle triggers requests; dragging and settling return at once, so each
        // scroll produces at most one batch.
        if (mEventLoginDisable || newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        // The list must use a LinearLayoutManager or a subclass; any other layout manager makes
        // this cast throw ClassCastException.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        // NO_POSITION means no row is laid out, for example when the list is empty, so there is
        // nothing to request.
        if (first == RecyclerView.NO_POSITION) {
            return;
        }
        // Both ends are inclusive: with first 3 and last 7, positions 3 to 7 are checked, five in
        // all.
        for (int position = first; position <= last; position++) {
            // Header, post card and empty rows report ids of 0 or less.
            if (mAdapter.getItemId(position) > 0) {
                RequestsManager.getBookmarkCount(mAdapter.getItem(position), position);
            }
        }
    }
}
