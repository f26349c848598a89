/*
 * Base for fragments that list one kind of entity in a sticky-header list. The empty-state panel
 * sits inside the list as its first header row. The setters fill filter fields: search text,
 * category ids and operator, sort type, and the favorite and recommendation flags. Subclasses read
 * these fields when they reload in update(), but only setSearch triggers that reload itself.
 * Tapping a row hides the keyboard and opens the item through NavigationManager. The same entity,
 * type and flags also describe the page for analytics.
 */
package net.lanranor.framework.app;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.analytics.events.PageView;
import net.lanranor.appgrade.category.CategoryListActivity;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public abstract class StickyListFragment extends ContentFragment {
    protected static final String LIST_TYPE = "list_type";
    protected StickyListHeadersListView mListView;
    protected String mListEntity;
    protected String mListType;
    /**
     * Read once when the instance is built, so row taps pass this captured slug rather than a
     * fresh lookup.
     */
    protected String mEventSlug = AppgradeApplication.getCurrentEventSlug();
    protected CategoryListActivity.SortType mSelectedSortType = null;
    protected ArrayList<Long> mCategoryIds;

    protected CategoryListActivity.CategoryFilterOperator mCategoryFilterOperator = CategoryListActivity.CategoryFilterOperator.OR;

    protected boolean mIsRecommendation = false;
    protected boolean mIsFavorite = false;
    /**
     * Starts empty, so a first setSearch("") finds no change and does not reload.
     */
    protected String mSearch = "";
    /**
     * Inflated in onCreateView, so showEmptyView and hideEmptyView must only run after the view
     * exists.
     */
    private View mEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticky_list, container, false);

        /**
         * StickyListHeadersListView container
         */
        mListView = (StickyListHeadersListView) view.findViewById(R.id.listView);

        // Keep the list and its rows out of autofill
        if (Build.VERSION.SDK_INT >= 26) {
            mListView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }

        // The empty state is shown as a non-selectable list header
        mEmptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_layout, null);
        // The panel is wrapped in a FrameLayout with list-item layout params so it can sit in the
        // list as a header row that spans the width and sizes to its content.
        FrameLayout listWrapper = new FrameLayout(getActivity());
        listWrapper.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        AbsListView.LayoutParams emptyListParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        mEmptyView.setLayoutParams(emptyListParams);
        listWrapper.addView(mEmptyView);

        // Passing false makes the header row non-selectable. Being the first header, it also
        // shifts item positions by one, which is why the click handler works from the row id
        // rather than the position.
        mListView.addHeaderView(listWrapper, null, false);
        mListView.setOnItemClickListener((parent, view1, position, id) -> {
            KeyboardResources.hideKeyboard(getActivity());
            // The id argument is the adapter's row id, passed on as the id of the item to open.
            NavigationManager.INSTANCE.open(getBaseActivity(), mListEntity, id, mEventSlug);
        });

        getBaseActivity().setBannerBehavior(0);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void update(Intent intent) {
        // A null intent always reloads. Otherwise only broadcasts whose type extra names this
        // list's entity, ignoring case, reload it; for example, "Session" reloads a list whose
        // entity is "session". mListEntity must be set before this runs.
        if (intent == null) {
            update();
        } else {
            String entity = intent.getStringExtra("net.lanranor.genericCallback.type");
            if (mListEntity.equalsIgnoreCase(entity))
                update();
        }
    }

    @Override
    protected PageView getPageView() {
        // Without an entity, no page view is reported.
        if (mListEntity == null) {
            return null;
        }

        PageView pageView = new PageView();
        pageView.setEntity(mListEntity)
                .setType(mListType)
                .setFavorite(mIsFavorite)
                .setRecommended(mIsRecommendation);

        return pageView;
    }

    /**
     * The searching case takes precedence. The favorite texts follow mIsFavorite, while the
     * favorite argument only controls the extra recommendation header further down.
     */
    protected void showEmptyView(boolean searching, boolean favorite) {
        String title;
        String description;
        int emptyImageId;

        if (searching) {
            title = ResourceManager.getString(R.string.search_empty_title);
            description = ResourceManager.getString(R.string.search_empty_description);
            emptyImageId = R.drawable.search_empty_image;
        } else if (mIsFavorite) {
            title = ResourceManager.getString(R.string.favorite_empty_title);
            description = ResourceManager.getString(R.string.favorite_empty_description);
            emptyImageId = R.drawable.favorite_empty_image;
        } else {
            // Texts are looked up by the list type
            title = ResourceManager.getString(mListType + "_empty_title");
            description = ResourceManager.getString(mListType + "_empty_description");
            emptyImageId = R.drawable.no_content_image;
        }

        // Makes the panel visible again after hideEmptyView set it to GONE.
        mEmptyView.setVisibility(View.VISIBLE);

        ColoredTextView emptyTitle = (ColoredTextView) mEmptyView.findViewById(R.id.empty_title);
        emptyTitle.setText(title);

        TextView emptyDescription = (TextView) mEmptyView.findViewById(R.id.empty_description);
        emptyDescription.setText(description);

        ColoredImageView emptyImage = (ColoredImageView) mEmptyView.findViewById(R.id.empty_image);
        emptyImage.setImageResource(emptyImageId);

        // Show a message for favorite recommendations as well in the empty view
        if (favorite) {
            ColoredTextView emptyRecommendationListTitle = (ColoredTextView) mEmptyView.findViewById(R.id.empty_recommendation_list_title);
            emptyRecommendationListTitle.setVisibility(View.VISIBLE);

            emptyRecommendationListTitle.setText(ResourceManager.getString(R.string.favorite_empty_recommendation_header));
        }
    }

    protected void hideEmptyView() {
        // Only the inner panel is hidden; its wrapper stays in the list as a header with no
        // visible content.
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * Set a search query to an object of type "listType". Perform search if
     * search phrase is new.
     */
    public void setSearch(String search) {
        // Setting the same phrase again does nothing, so repeated identical queries never reload.
        if (!mSearch.equals(search)) {
            // New search phrase detected, perform update()
            mSearch = search;
            update();
        }
    }

    /**
     * Like the other setters below, this only stores the value; a caller must trigger update() for
     * the list to reflect it.
     */
    public void setCategoryIds(ArrayList<Long> categoryIds) {
        mCategoryIds = categoryIds;
    }

    public void setCategoryFilterOperator(CategoryListActivity.CategoryFilterOperator operator) {
        mCategoryFilterOperator = operator;
    }

    public void setRecommendation(boolean isRecommendation) {
        mIsRecommendation = isRecommendation;
    }

    public boolean isFavorite() {
        return mIsFavorite;
    }

    public void setFavorite(boolean isfavorite) {
        mIsFavorite = isfavorite;
    }

    public void setSelectedSortType(CategoryListActivity.SortType type) {
        mSelectedSortType = type;
    }

    /**
     * Looks up an alias resource named "alias_" plus the list type argument. If that alias is
     * empty, the raw type is returned in single quotes; for example, "news" with no alias gives
     * "'news'". The fragment's arguments must be set.
     */
    protected String getEntityType() {
        String listType = getArguments().getString(LIST_TYPE);
        String listTypeAlias = ResourceManager.getAlias("alias_" + listType);

        return TextUtils.isEmpty(listTypeAlias) ? "'" + listType + "'" : listTypeAlias;
    }
}
