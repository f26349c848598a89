/*
 * Favourites screen. On every resume, update clears the information layout, reads the active
 * "favorite" bookmarks for the current event, turns each one into an Entity and groups them by
 * type. The groups go to addTypedListCard, or, when none are left, the empty view is shown with
 * its title, description and image. onCreateView sets the inherited mInflater and
 * mLinearLayoutInformation fields that update relies on.
 */
package net.lanranor.appgrade.favorite;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Entity;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;

/**
 * The user's favourites in the current event: one card per item type (speakers, exhibitors,
 * sessions, ...), each row opening its item. Rebuilt on every resume, so an item unmarked on its
 * detail screen is gone on return.
 */
public class FavoriteFragment extends DetailFragment {

    private View mEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.favorite));
        getBaseActivity().setBannerBehavior(View.GONE);

        View view = inflater.inflate(R.layout.fragment_entity_detail_information, container, false);
        mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);
        mEmptyView = view.findViewById(R.id.empty_layout);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    @Override
    protected void update() {
        // Clearing first keeps repeated resumes from stacking duplicate cards.
        mLinearLayoutInformation.removeAllViews();
        HashMap<String, List<Entity>> favorites = retrieveFavorites();
        if (favorites.isEmpty()) {
            showEmptyView();
        } else {
            mEmptyView.setVisibility(View.GONE);
            addTypedListCard(favorites);
        }
    }

    /**
     * Groups the active "favorite" bookmarks' items by type, keeping the order of the bookmarks.
     */
    private HashMap<String, List<Entity>> retrieveFavorites() {
        String eventSlug = AppgradeApplication.getCurrentEventSlug();
        // A LinkedHashMap, so cards follow the order in which each type first appears among the
        // bookmarks.
        HashMap<String, List<Entity>> favorites = new LinkedHashMap<>();
        Cursor cursor = AppgradeDatabase.getInstance().retrieveActiveBookmarksByType("favorite", eventSlug);
        while (cursor.moveToNext()) {
            String mode = cursor.getString(cursor.getColumnIndex("mode"));
            String link = cursor.getString(cursor.getColumnIndex("link"));
            // Rows with no mode, or with a link that is not all digits (for example "12a"), are
            // skipped so that parseLong gets only digits.
            if (TextUtils.isEmpty(mode) || TextUtils.isEmpty(link) || !TextUtils.isDigitsOnly(link)) {
                continue;
            }
            Entity entity = Entity.getDataByEntityNameAndEntityId(mode, Long.parseLong(link), eventSlug);
            // Bookmarks whose item is missing or has no name are left out, so they never count
            // toward a non-empty screen.
            if (entity == null || TextUtils.isEmpty(entity.getName())) {
                continue;
            }
            // An item without a type is grouped under its bookmark's mode.
            String type = TextUtils.isEmpty(entity.getType()) ? mode : entity.getType();
            if (!favorites.containsKey(type)) {
                favorites.put(type, new ArrayList<>());
            }
            favorites.get(type).add(entity);
        }
        cursor.close();
        return favorites;
    }

    private void showEmptyView() {
        // The empty texts and image are filled each time it is shown.
        mEmptyView.setVisibility(View.VISIBLE);
        ((ColoredTextView) mEmptyView.findViewById(R.id.empty_title)).setText(ResourceManager.getString(R.string.favorite_empty_title));
        ((TextView) mEmptyView.findViewById(R.id.empty_description)).setText(ResourceManager.getString(R.string.favorite_empty_description));
        ((ColoredImageView) mEmptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.favorite_empty_image);
    }
}
