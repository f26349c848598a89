/*
 * Shows recommended participants as a swipeable card deck and records each swipe as a
 * recommendation bookmark. onCreateView restores the filters, runs one synchronous database query,
 * loads a full Person per row and hands that list to a SwipeDeckAdapter that shares the same list
 * object with the swipe callbacks. An empty-state view lies under the card layout in a
 * FrameLayout, and the two are toggled so one is visible: the empty state shows when the query
 * finds nothing or when the last card is swiped or skipped. Image options are built only when the
 * query returns rows, the case in which cards are drawn.
 */
package net.lanranor.appgrade.person;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daprlabs.cardstack.SwipeDeck;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.analytics.events.PageView;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Person;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.SubtypeGetter;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.PersonCircleImageView;

public class PersonMatchFragment extends ContentFragment {

    /**
     * Built only when the query finds rows; otherwise it stays null.
     */
    private DisplayImageOptions mImageOptions;
    private SwipeDeck mSwipeDeck;
    private View mPersonCard;
    private View mEmptyView;
    /**
     * Same list object as the adapter's data, so the callbacks index it with the card position.
     */
    private List<Person> mPersonArrayList;

    /**
     * Category filter kept as a string and passed unchanged to the database query.
     */
    private String mCategoryIds;
    private int mFilterSubtypes = 0;
    private boolean mIsRecommendation = false;
    protected boolean mIsFavorite = false;
    /**
     * Starts as an empty string; configureQuery adds the LIKE clause only when it is non-empty.
     */
    protected String mSearch = "";

    public PersonMatchFragment() {
    }

    public static PersonMatchFragment newInstance() {
        return new PersonMatchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored before the query below reads them.
        if (savedInstanceState != null) {
            mCategoryIds = savedInstanceState.getString("mCategoryIds", mCategoryIds);
            mIsFavorite = savedInstanceState.getBoolean("mIsFavorite", mIsFavorite);
            mIsRecommendation = savedInstanceState.getBoolean("mIsRecommendation", mIsRecommendation);
            mFilterSubtypes = savedInstanceState.getInt("mFilterSubtypes", mFilterSubtypes);
        }
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.tab_recommendation));
        getBaseActivity().setBannerBehavior(View.GONE);

        mEmptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_layout, null);

        View rootView = inflater.inflate(R.layout.fragment_match_person, container, false);
        mPersonCard = rootView;

        mSwipeDeck = (SwipeDeck) rootView.findViewById(R.id.swipe_deck);
        // The query runs only after mEmptyView and mPersonCard exist, because
        // getParticipantsRecommended already calls showEmptyView or hideEmptyView on both.
        mPersonArrayList = getPersonListFromCursor(getParticipantsRecommended());

        // The adapter receives the same list, so adapter.data.size() in the callbacks counts the
        // same cards as mPersonArrayList.
        final SwipeDeckAdapter adapter = new SwipeDeckAdapter(mPersonArrayList);
        mSwipeDeck.setAdapter(adapter);
        mSwipeDeck.setEventCallback(new SwipeDeck.SwipeEventCallback() {
            @Override
            public void cardSwipedLeft(int position) {
                Person person = mPersonArrayList.get(position);
                // Saves a recommendation action for the person, reloaded for the current event;
                // the right-swipe call differs only in its last two values, 0L and 0 here against
                // 1L and 1.
                BookmarkManager.saveActionAsync(Person.retrieveData(
                        person.getId(), AppgradeApplication.getCurrentEventSlug()),
                        "recommendation", "", 0L, 0);
                // Swiping the card at the last position leaves none, so the empty state replaces
                // the deck. Example: with 3 cards, swiping position 2 shows it.
                if (position == adapter.data.size() - 1) {
                    showEmptyView();
                }
            }

            @Override
            public void cardSwipedRight(int position) {
                Person person = mPersonArrayList.get(position);
                BookmarkManager.saveActionAsync(Person.retrieveData(
                        person.getId(), AppgradeApplication.getCurrentEventSlug()),
                        "recommendation", "", 1L, 1);
                if (position == adapter.data.size() - 1) {
                    showEmptyView();
                }
            }

            @Override
            public void cardsDepleted() {
            }

            @Override
            public void cardActionDown() {

            }

            @Override
            public void cardActionUp() {

            }
        });

        FrameLayout frameLayout = new FrameLayout(getActivity());
        // The empty view is added first, so the card layout is drawn over it; the visibility
        // toggles decide which one is seen.
        frameLayout.addView(mEmptyView);
        frameLayout.addView(mPersonCard);

        return frameLayout;
    }

    @Override
    protected PageView getPageView() {
        // Reports this screen with both entity and type set to matchmaking.
        return new PageView()
                .setEntity("matchmaking")
                .setType("matchmaking");
    }

    /**
     * Fills the empty layout with the fixed recommendation title and description and hides the
     * card layout.
     */
    protected void showEmptyView() {
        String filterLabel = ResourceManager.getString(R.string.recommendation_empty_title);
        String filterDescription = ResourceManager.getString(R.string.recommendation_empty_description);
        mEmptyView.setVisibility(View.VISIBLE);
        mPersonCard.setVisibility(View.GONE);
        ((ColoredTextView) mEmptyView.findViewById(R.id.empty_title)).setText(filterLabel);
        ((TextView) mEmptyView.findViewById(R.id.empty_description)).setText(filterDescription);
    }

    protected void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
        mPersonCard.setVisibility(View.VISIBLE);
    }

    public void setSearch(String search) {
        // Only a changed search calls update(); setting the same text again does nothing.
        if (!mSearch.equals(search)) {
            mSearch = search;
            update();
        }
    }

    public boolean isFavorite() {
        return mIsFavorite;
    }

    /**
     * Only stores the flag; nothing here reloads the deck.
     */
    public void setFavorite(boolean isFavorite) {
        mIsFavorite = isFavorite;
    }

    private Cursor getParticipantsRecommended() {
        // Queries participants on the calling thread with the current search and subtype clause
        // and the category string; the open cursor is returned for getPersonListFromCursor to
        // walk.
        Cursor result = AppgradeDatabase.getInstance().retrieveAllPersonsByType("participant", configureQuery(),
                false, true, mCategoryIds, null, mSearch, false);
        if (result.getCount() == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
            DisplayImageOptions.Builder builderImageOptions = new DisplayImageOptions.Builder();
            // Images are cached in memory and on disk, and placeholders cover loading, an empty
            // URI and a failed load.
            builderImageOptions.cacheInMemory(true).cacheOnDisk(true);
            builderImageOptions.showImageOnLoading(Placeholder.loadingPersonImage());
            builderImageOptions.showImageForEmptyUri(Placeholder.emptyPersonImage());
            builderImageOptions.showImageOnFail(Placeholder.emptyPersonImage());
            mImageOptions = builderImageOptions.build();
        }
        return result;
    }

    private List<Person> getPersonListFromCursor(Cursor cursor) {
        List<Person> personList = new ArrayList<>();
        // The cursor starts before the first row, so moveToNext visits every row once, and each
        // _id becomes a full Person through a separate lookup for the current event.
        while (cursor.moveToNext()) {
            Person person = Person.retrieveData(cursor.getLong(cursor.getColumnIndex("_id")),
                    AppgradeApplication.getCurrentEventSlug());
            personList.add(person);
        }
        return personList;
    }

    /**
     * Same clauses as the person list's query builder without the id filter. Example: an empty
     * search with subtypes giving 2 and 3 yields " AND person.premium IN(2, 3) ".
     */
    private String configureQuery() {
        String query = "";
        if (!TextUtils.isEmpty(mSearch)) {
            query += "" + " AND person.search_ascii LIKE ? ";
        }
        if (mFilterSubtypes != 0) {
            query += " AND person.premium IN(" + separatesInNumbers(mFilterSubtypes) + ") ";
        }
        return query;
    }

    /**
     * Joins the extracted subtype values with ", ", reading index 0 directly; configureQuery calls
     * it only for a non-zero filter.
     */
    private String separatesInNumbers(int filterSubtypes) {
        StringBuilder separate = new StringBuilder();
        List<Integer> subtypes = SubtypeGetter.getAll(filterSubtypes);
        separate.append(subtypes.get(0));
        for (int i = 1; i < subtypes.size(); i++) {
            separate.append(", ");
            separate.append(subtypes.get(i));
        }
        return separate.toString();
    }

    public class SwipeDeckAdapter extends BaseAdapter {

        private List<Person> data;

        SwipeDeckAdapter(List<Person> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled card keeps any visibility set for an earlier person. The job title, info
            // and interests sections are reset both ways.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.card_match_recommendation, parent, false);
            }

            showCardInfo(convertView, data, position);

            return convertView;
        }

        /**
         * Binds one person to a card: fixed section titles, the name, the optional job title, info
         * and interests, the two buttons and the photo.
         */
        private void showCardInfo(View cardView, List<Person> data, int position) {
            TextView headerTextView = (TextView) cardView.findViewById(R.id.header_title_text_view);
            TextView descriptionTextView = (TextView) cardView.findViewById(R.id.header_description_text_view);
            TextView titleTextView = (TextView) cardView.findViewById(R.id.interest_card_title);
            TextView descriptionTextView2 = (TextView) cardView.findViewById(R.id.interest_card_description);
            TextView titleTextView3 = (TextView) cardView.findViewById(R.id.about_card_title);
            TextView descriptionTextView3 = (TextView) cardView.findViewById(R.id.about_card_description);
            PersonCircleImageView imageView = (PersonCircleImageView) cardView.findViewById(R.id.drawer_header_person_picture);

            titleTextView3.setText(ResourceManager.getString(R.string.participant_about));
            titleTextView.setText(ResourceManager.getString(R.string.participant_interests));

            headerTextView.setText(data.get(position).getName());

            ColoredTextView buttonJump = (ColoredTextView) cardView.findViewById(R.id.button_jump);
            buttonJump.setText(ResourceManager.getString(R.string.recommendation_card_skip));
            // Animates the top card off to the left and, when this card is the last one, shows the
            // empty state.
            buttonJump.setOnClickListener(view -> {
                mSwipeDeck.swipeTopCardLeft(500);
                if (position == data.size() - 1) {
                    showEmptyView();
                }
            });

            ColoredTextView buttonLike = (ColoredTextView) cardView.findViewById(R.id.button_like);
            buttonLike.setText(ResourceManager.getString(R.string.recommendation_card_like));
            // Animates the top card off to the right and, when this card is the last one, shows
            // the empty state.
            buttonLike.setOnClickListener(view -> {
                mSwipeDeck.swipeTopCardRight(500);
                if (position == data.size() - 1) {
                    showEmptyView();
                }
            });

            // A null or empty title hides the line.
            if (TextUtils.isEmpty(data.get(position).getJobTitle())) {
                descriptionTextView.setVisibility(View.GONE);
            } else {
                descriptionTextView.setVisibility(View.VISIBLE);
                descriptionTextView.setText(data.get(position).getJobTitle());
            }

            String infoText = data.get(position).getInfo();
            // Null and an empty string are treated alike; the section title and its text are
            // hidden or shown together.
            if (infoText == null || infoText.equals("")) {
                titleTextView3.setVisibility(View.GONE);
                descriptionTextView3.setVisibility(View.GONE);
            } else {
                titleTextView3.setVisibility(View.VISIBLE);
                descriptionTextView3.setVisibility(View.VISIBLE);
                descriptionTextView3.setText(data.get(position).getInfo());
            }

            // getInterests runs a database query on every call, and a card with interests calls it
            // twice here.
            if(getInterests(data.get(position)).equals("")){
                titleTextView.setVisibility(View.GONE);
                descriptionTextView2.setVisibility(View.GONE);
            } else {
                titleTextView.setVisibility(View.VISIBLE);
                descriptionTextView2.setVisibility(View.VISIBLE);
                descriptionTextView2.setText(getInterests(data.get(position)));
            }

            // mImageOptions is always set when cards exist, because it is built whenever the query
            // returns rows.
            ImageLoader.getInstance().displayImage(data.get(position).getPhoto(), imageView, mImageOptions);
        }

        /**
         * Joins the person's category names in cursor order with ", ", giving an empty string when
         * there are none; rows Design and Sales give "Design, Sales". The cursor is closed on both
         * paths.
         */
        private String getInterests(Person person) {
            String categoryName = "";
            Cursor categoryCursor = AppgradeDatabase.getInstance().retrievePersonCategories(person.getId());
            StringBuilder names;
            if (categoryCursor.moveToFirst()) {
                names = new StringBuilder(categoryCursor.getString(categoryCursor.getColumnIndex("name")));
                while (categoryCursor.moveToNext()) {
                    names.append(", ");
                    names.append(categoryCursor.getString(categoryCursor.getColumnIndex("name")));
                }
                categoryName = names.toString();
            }
            categoryCursor.close();
            return categoryName;
        }

    }

}
