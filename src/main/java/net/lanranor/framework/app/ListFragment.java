/*
 * Inflates fragment_list and keeps its list, empty view and pull-to-refresh container in fields
 * for subclasses. getPageView turns the list entity, type and favorite flag into the page view
 * reported for this screen. showEmptyView and hideEmptyView swap which of the list and the empty
 * layout is visible. The views exist only after onCreateView, so the empty view methods must not
 * run before it.
 */
package net.lanranor.framework.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.analytics.events.PageView;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;

/**
 * Base for list screens built on a plain ListView with pull to refresh; the counterpart of
 * StickyListFragment. Subclasses set mListEntity and mListType and fill mListView.
 */
public abstract class ListFragment extends ContentFragment
{
    protected ListView mListView;
    protected View mEmptyView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected String mListEntity;
    /**
     * Prefix of the empty text resource names, and the page view type.
     */
    protected String mListType;
    /**
     * Reported in the page view; false unless a subclass sets it.
     */
    protected boolean mIsFavorite = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        mListView = view.findViewById(R.id.listView);
        mEmptyView = view.findViewById(R.id.empty_layout);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        // The refresh spinner takes the app's main color.
        mSwipeRefreshLayout.setColorSchemeColors(AppgradeApplication.mainColor);

        return view;
    }

    @Override
    protected PageView getPageView()
    {
        // With no entity yet there is nothing to report, so no page view is sent.
        if (mListEntity == null)
        {
            return null;
        }

        // Only the entity is checked above, so mListType may still be null here and is passed as
        // it is.
        return new PageView()
                .setEntity(mListEntity)
                .setType(mListType)
                .setFavorite(mIsFavorite);
    }

    /**
     * Search texts when searching, otherwise the texts configured for the list type.
     */
    protected void showEmptyView(boolean searching)
    {
        String title;
        String description;
        int emptyImageId;

        if (searching)
        {
            title = ResourceManager.getString(R.string.search_empty_title);
            description = ResourceManager.getString(R.string.search_empty_description);
            emptyImageId = R.drawable.search_empty_image;
        }
        else
        {
            // Resource names are built from the list type: "company" looks up company_empty_title
            // and company_empty_description.
            title = ResourceManager.getString(mListType + "_empty_title");
            description = ResourceManager.getString(mListType + "_empty_description");
            emptyImageId = R.drawable.no_content_image;
        }

        // hideEmptyView undoes exactly these two visibility changes.
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);

        ((ColoredTextView) mEmptyView.findViewById(R.id.empty_title)).setText(title);
        ((TextView) mEmptyView.findViewById(R.id.empty_description)).setText(description);
        ((ColoredImageView) mEmptyView.findViewById(R.id.empty_image)).setImageResource(emptyImageId);
    }

    protected void hideEmptyView()
    {
        mListView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }
}
