/*
 * Screen for choosing event participants from a searchable list. It reads the already chosen ids
 * and names from the launching intent, leaves out the current user, and hands the two lists to an
 * EntityListAdapter that reports clicks back here. Typing in the search box reloads the list after
 * a 500 ms pause. Applying returns the chosen ids, with the current user's id appended, and the
 * joined names as the activity result. Nothing is returned when no one is chosen.
 */
package net.lanranor.appgrade.mail;

import android.app.ActivityManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;
import net.lanranor.views.ColoredTextView;

public class EntityListActivity extends AppCompatActivity implements ItemClickListener {

    /**
     * Public keys and request code for callers that launch this screen and read its result; the
     * same id and name keys are used both for input and for output.
     */
    public static final int FILTER_REQUEST_CODE = 102;
    public static final String PARAM_PARTICIPANTS_NAME = "PARTICIPANTS_NAME";
    public static final String PARAM_PARTICIPANTS_ID = "PARTICIPANTS_ID";
    public static final String PARAM_ENTITY_TYPE = "ENTITY_TYPE";
    public static final String PARAM_EVENT_SLUG = "EVENT_SLUG";

    @Bind(R.id.recycler_entity_list) RecyclerView mRecyclerView;
    @Bind(R.id.entity_selected_names) TextView mSelectedNames;
    @Bind(R.id.header) LinearLayout mHeader;
    @Bind(R.id.empty_layout) LinearLayout mEmptyView;
    @Bind(R.id.empty_image) ImageView mEmptyImage;
    @Bind(R.id.empty_title) ColoredTextView mEmptyTitle;
    @Bind(R.id.empty_description) TextView mEmptyDescription;

    /**
     * Normalized search text, read when a delayed search finally runs rather than when it was
     * typed, so only the latest query is used.
     */
    protected String mSearch = "";
    /**
     * Set only in onCreateOptionsMenu; showParticipantNames dereferences it, so clicks must come
     * after the menu exists.
     */
    private MenuItem mApplyItem;
    private String mPersonNames = "";
    EntityListAdapter mAdapter;
    /**
     * These two lists are handed to the adapter as the same instances, and this class reads them
     * again on click and close without copying them.
     */
    private ArrayList<String> mParticipantNames = new ArrayList<>();
    private ArrayList<Long> mPersonsId = new ArrayList<>();
    private String mEntityType = "";
    private String mEventSlug = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Base settings
        if (ResourceManager.getColor(R.color.main_text_color) == Color.parseColor("#ffffff")) {
            this.setTheme(R.style.Theme_Lanranor);
        } else {
            this.setTheme(R.style.Theme_LanranorLight);
        }
        super.onCreate(savedInstanceState);

        long[] personsId = null;

        // Get the params
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            personsId = extras.getLongArray(PARAM_PARTICIPANTS_ID);
        }
        // A missing key leaves the field null rather than empty; only the event slug is then
        // defaulted, to the application's current event.
        mPersonNames = extras != null ? extras.getString(PARAM_PARTICIPANTS_NAME) : "";
        mEntityType = extras != null ? extras.getString(PARAM_ENTITY_TYPE) : "";
        mEventSlug = extras != null ? extras.getString(PARAM_EVENT_SLUG) : "";
        mEventSlug = TextUtils.isEmpty(mEventSlug) ? AppgradeApplication.getCurrentEventSlug() : mEventSlug;

        if (personsId != null) {
            for (Person person : Person.retrieveByIds(personsId)) {
                // The current user's own participant id is dropped from the editable selection;
                // closeActivity adds it back to the returned ids.
                if (person.getId() != User.getParticipantId(mEventSlug)) {
                    mPersonsId.add(person.getId());
                    mParticipantNames.add(person.getName());
                }
            }
        }

        // Base layout configurations
        setContentView(R.layout.recycler_entity_list);
        ButterKnife.bind(this);
        mRecyclerView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        configActionBar();

        mHeader.setBackgroundColor(AppgradeApplication.mainColor);
        mSelectedNames.setText(mPersonNames);
        mSelectedNames.setTextColor(AppgradeApplication.mainTextColor);

        // Configure the recycler view
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The first load uses the empty initial search text.
        mAdapter = new EntityListAdapter(Person.retrieveAllParticipants(mSearch), mPersonsId,
                mParticipantNames);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setClickListener(this);

        // With no participants at all, the "no content" empty state is shown instead of the
        // search-empty one.
        if (mAdapter.getItemCount() == 0) {
            showEmptyView(R.string.networking_empty_title, R.string.networking_empty_description,
                    R.drawable.no_content_image);
        }
    }

    /**
     * Display names under the header
     */
    private void showParticipantNames() {
        // Rebuilds the header text from scratch, for example Ann and Bob give "Ann, Bob, ", then
        // the trailing two characters are cut to "Ann, Bob".
        mPersonNames = "";
        for (String name : mParticipantNames) {
            mPersonNames += name + ", ";
        }

        // The button reads as apply when at least one name remains and as cancel otherwise,
        // matching what closeActivity will do.
        if (mPersonNames.length() > 0) {
            mPersonNames = mPersonNames.substring(0, mPersonNames.length() - 2);
            mApplyItem.setTitle(ResourceManager.getString(R.string.filter_apply));
        } else {
            mApplyItem.setTitle(ResourceManager.getString(R.string.cancel));
        }

        mSelectedNames.setText(mPersonNames);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();

        // Restores a search that was in progress: the query is set without submitting, the view is
        // expanded, and focus is cleared so the keyboard does not reopen.
        if (!TextUtils.isEmpty(mSearch)) {
            searchView.setQuery(mSearch, false);
            searchView.setIconified(false);
            searchView.clearFocus();
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_list_menu, menu);
        mApplyItem = menu.findItem(R.id.menu_apply);
        // The initial label follows the preloaded selection; later clicks update it through
        // showParticipantNames.
        if (mPersonsId.size() > 0) {
            mApplyItem.setTitle(ResourceManager.getString(R.string.filter_apply));
        } else {
            mApplyItem.setTitle(ResourceManager.getString(R.string.cancel));
        }

        configureSearch(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_apply) {
            // Finishes the screen; the call still falls through to the superclass.
            closeActivity();
        }

        return super.onOptionsItemSelected(item);
    }

    protected void configureSearch(Menu menu) {
        final SearchView sv = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        sv.setQueryHint(ResourceManager.getString(R.string.menu_search));
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // One timer per listener; every keystroke cancels the pending one, so typing "a" then
            // "ab" within 500 ms runs only the "ab" search.
            private Timer mThrottleTimer = new Timer();
            private static final int DELAY_TO_SEARCH = 500;

            @Override
            public boolean onQueryTextSubmit(String query) {
                KeyboardResources.hideKeyboard(EntityListActivity.this);
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                mSearch = StringNormalizer.normalize(query);

                if (mThrottleTimer != null) {
                    mThrottleTimer.cancel();
                }

                mThrottleTimer = new Timer();
                mThrottleTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The timer fires on its own background thread, so list loading and view
                        // changes are posted to the UI thread.
                        EntityListActivity.this.runOnUiThread(() -> {
                            List<Person> persons = Person.retrieveAllParticipants(mSearch);
                            // Results bring the list back into view and replace the adapter's
                            // rows; no results swap in the search-empty state.
                            if (persons.size() > 0) {
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mEmptyView.setVisibility(View.GONE);
                                mAdapter.configureList(persons);
                            } else {
                                showEmptyView(R.string.search_empty_title,
                                        R.string.search_empty_description,
                                        R.drawable.search_empty_image);
                            }
                        });
                    }
                }, DELAY_TO_SEARCH);

                return false;
            }
        });
    }

    /**
     * Display the empty view
     *
     * @param title Title of the informational text
     * @param text Text to be displayed
     * @param image Image to be displayed
     */
    private void showEmptyView(int title, int text, int image) {
        mRecyclerView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyTitle.setText(ResourceManager.getString(title));
        mEmptyDescription.setText(ResourceManager.getString(text));
        mEmptyImage.setImageResource(image);
    }

    public void closeActivity() {
        // With a selection of ids 5 and 9, the user's own id is appended and a three-element array
        // is returned with RESULT_OK. With nothing selected no result is set, so the caller sees
        // the default RESULT_CANCELED.
        if (mPersonsId.size() > 0) {
            mPersonsId.add(User.getParticipantId(mEventSlug));

            long[] results = new long[mPersonsId.size()];

            for (int i = 0; i < mPersonsId.size(); i++) {
                results[i] = mPersonsId.get(i);
            }

            // The results are written into this activity's own launching intent, which already
            // carries the caller's other extras, and that intent is returned.
            getIntent().putExtra(PARAM_PARTICIPANTS_NAME, mPersonNames);
            getIntent().putExtra(PARAM_PARTICIPANTS_ID, results);
            setResult(RESULT_OK, getIntent());
        }

        super.finish();
    }

    /**
     * Configure the ActionBar
     */
    private void configActionBar() {
        int colorPrimary = AppgradeApplication.mainColor;
        getSupportActionBar().setTitle(ResourceManager.getString(R.string.mail_choose_participants));

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(colorPrimary));

        // Status bar coloring and the recents task description need API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(colorPrimary);

            // On API 23 and up, dark main text gets the light status bar flag so the status icons
            // are drawn dark over the colored bar.
            if (Build.VERSION.SDK_INT >= 23 &&
                    ResourceManager.getColor(R.color.main_text_color) == Color.parseColor("#000000")) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(
                    ResourceManager.getString(R.string.app_name),
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher),
                    colorPrimary);
            setTaskDescription(taskDesc);
        }
    }

    @Override
    public void onClick(View view, int position) {
        // Re-reads the shared name list after the adapter has handled the click, refreshing both
        // the header and the apply label.
        showParticipantNames();

        // Close immediately when group selection is disabled for this entity type
        if (ResourceManager.getFlag(mEntityType + "_group_disable")) {
            closeActivity();
        }
    }
}
