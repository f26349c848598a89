/*
 * Shows a paged list of entries for one list type and an optional context entity. A header row
 * holds a banner, home shortcut buttons, a write-a-post card and an empty-state block, and a
 * recommendation row sits every few entries. onCreate starts the first fetch through EntryTask,
 * which runs Entry.retrieveAllData off the main thread and hands each page to updateEntryList.
 * mEntries and mRecommendations are shared with EntryAdapter, and null placeholders in mEntries
 * mark the recommendation rows. Local broadcasts reload the list or reveal the refresh button,
 * finish a pull-to-refresh and patch like and comment counts in visible rows.
 */
package net.lanranor.appgrade.entry;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.analytics.events.NamedEvent;
import net.lanranor.appgrade.banner.HeaderBannerListFragment;
import net.lanranor.appgrade.lead.LeadFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.subevent.SubeventDropDownCursorAdapter;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.SubeventManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Advertisement;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Entry;
import net.lanranor.model.MenuApp;
import net.lanranor.model.Subevent;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.AnalyticsHelperKt;
import net.lanranor.util.BarcodeReaderActivity;
import net.lanranor.util.DialogUtils;
import net.lanranor.util.Onboarding;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.FloatingActionButton;
import net.lanranor.views.LoadingView;
import net.lanranor.views.Toast;

public class EntryFragment extends HeaderBannerListFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String ENTRY_TYPE = "entry_type";
    private static final String CONTEXT = "context";
    private MenuItem mDropDownItem;
    private LinearLayout mLinearLayoutDropdown;
    private TextView mRefreshButton;
    private ColoredTextView mTextViewAllEvents;
    private ListView mListViewSubevents;
    /**
     * Loaded entries in server order, with a null placeholder at each multiple of
     * mEntryRecommendationInterval where the adapter draws a recommendation; the same list is
     * passed to the adapter through updateData.
     */
    private ArrayList<Entry> mEntries = new ArrayList<>();
    /**
     * Filled once in loadRecommendations; the click handler reads it with the row's index in
     * mEntries as the key.
     */
    private HashMap<Integer, Entity> mRecommendations = new HashMap<>();
    private EntryAdapter mAdapter;
    private String mEntryAlias;
    private Entity mContext;
    private LoadingView mLoadingView;
    /**
     * Set by onRefresh and cleared by mUpdateMessageReceiver, so only a refresh started here
     * produces the up-to-date toast and reload.
     */
    private boolean mIsRefreshing;
    protected boolean mHasMoreItems;
    /**
     * True from onPreExecute of an EntryTask until its onPostExecute has merged the page.
     */
    protected boolean mIsLoading;
    /**
     * Background of the activity's shadow view; it fades over 600 ms as the dropdown opens and
     * fades back as it closes.
     */
    TransitionDrawable mTransition;
    private View mShadowView;
    /**
     * Parsed from a string resource in onCreate, so a non-numeric value throws there; it is used
     * as a divisor and modulus in the click handler and buildEntryRecommendation.
     */
    private int mEntryRecommendationInterval;
    private String mScreenName = "Timeline";
    private View mView;
    private View mOnboardingHiddenView;
    /**
     * Page index passed to the next EntryTask: loadItems resets it to 0 and loadMoreItems adds one
     * before each fetch.
     */
    private long mCurrentPage;
    /**
     * Only the most recently created task is kept; loadItems cancels it with cancel(false), and by
     * AsyncTask's contract a cancelled task does not reach onPostExecute, so a stale page is not
     * appended to the emptied list.
     */
    private EntryTask mEntryTask;

    /**
     * The context entity turns on the post card in the header and stops the list from counting as
     * the first menu item.
     */
    public static EntryFragment newInstance(String entryType, Entity context) {
        EntryFragment fragment = new EntryFragment();
        Bundle args = new Bundle();
        args.putString(ENTRY_TYPE, entryType);
        args.putParcelable(CONTEXT, context);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Leaves CONTEXT unset, so getParcelable in onCreate yields null and the list is not tied to
     * an entity.
     */
    public static EntryFragment newInstance(String entryType) {
        EntryFragment fragment = new EntryFragment();
        Bundle args = new Bundle();
        args.putString(ENTRY_TYPE, entryType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mListEntity and mListType must be set before getEntryAlias, which builds the alias from
        // mListType, and before the mIsFirstMenuItem check.
        mListEntity = "entry";
        this.setHasOptionsMenu(true);
        mLoadingView = new LoadingView(getContext());
        mContext = getArguments().getParcelable(CONTEXT);
        mListType = getArguments().getString(ENTRY_TYPE);
        mEntryAlias = getEntryAlias();
        // Gates the banner, home buttons, lead-capture button, action-bar title choice and
        // subevent dropdown.
        mIsFirstMenuItem = MenuApp.isFirstMenu(mListEntity, mListType) && mContext == null;
        mEntryRecommendationInterval = Integer.parseInt(ResourceManager.getString(R.string.entry_recommendation_interval));

        // Recommendations are loaded before the first page is requested, so
        // buildEntryRecommendation can place slots when that page arrives; loading starts before
        // any view exists, which is why loadItems null-checks mRefreshButton and mAdapter.
        retrieveAdvertisements();
        loadRecommendations();
        loadItems();
        // Kept for the fragment's life, so a post written or deleted on a screen opened from here
        // is in the list on return.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateEntryReceiver, new IntentFilter("update_entry"));
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver lives exactly as long as the
        // fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateEntryReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_timeline, null);

        // Order matters: configureLayout sets mShadowView and mLinearLayoutDropdown used later by
        // the options menu, and showEmptyView needs mBannerHeaderView, which configureEntryList
        // creates through configureHeader.
        configureRefreshButton();
        configureLayout();
        configsOnCreateView();
        configureEntryList();
        configLeadCaptureButton();
        showEmptyView();

        return mView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflate) {
        inflate.inflate(R.menu.fragment_menu_timeline, menu);
        // The subevent dropdown appears only on the first menu list and only while the current
        // event differs from the app's own event.
        if (mIsFirstMenuItem && !AppgradeApplication.getAppEventSlug().equals(AppgradeApplication.getCurrentEventSlug())) {
            mDropDownItem = menu.findItem(R.id.dropdownSubevents);
            mDropDownItem.setVisible(true);
            configDropdownMenu();
            configureSubeventList();
        }

        // Recreating the menu closes a dropdown that was left open; mLinearLayoutDropdown is set
        // in onCreateView, which must have run first.
        if (mLinearLayoutDropdown.getVisibility() == View.VISIBLE) {
            hideSubeventListView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.dropdownSubevents) {
            // Kept so hideSubeventListView and showSubeventListView can swap its open and close
            // icons.
            mDropDownItem = item;
            if (mLinearLayoutDropdown.getVisibility() == View.GONE) {
                showSubeventListView();
            } else {
                hideSubeventListView();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void configureRefreshButton() {
        mRefreshButton = (TextView) mView.findViewById(R.id.refresh);
        mRefreshButton.setText(ResourceManager.getString(R.string.timeline_refresh));
        ((GradientDrawable) mRefreshButton.getBackground()).setColor(AppgradeApplication.buttonColor);

        // Tapping the button reloads from page 0; loadItems also hides it again.
        mRefreshButton.setOnClickListener(v -> loadItems());
    }

    /**
     * The dropdown list, its all-events link and the shadow are views of the activity layout, not
     * of this fragment; the link hands the app event slug to MainActivity.prepareToChangeEvent,
     * and a tap on the shadow closes the list.
     */
    private void configDropdownMenu() {
        mListViewSubevents = (ListView) getBaseActivity().findViewById(R.id.listViewSubevents);
        mTextViewAllEvents = (ColoredTextView) getBaseActivity().findViewById(R.id.textViewAllEvents);
        mTextViewAllEvents.setText(ResourceManager.getString(R.string.subevent_button_all_subevents, AppgradeApplication.getCurrentEventSlug()));
        mTextViewAllEvents.setOnClickListener(v -> {
            hideSubeventListView();
            ((MainActivity) getBaseActivity()).prepareToChangeEvent(AppgradeApplication.getAppEventSlug());
        });
        mShadowView.setOnClickListener(v -> {
            if (mLinearLayoutDropdown.getVisibility() == View.VISIBLE) {
                hideSubeventListView();
            }
        });
    }

    private void hideSubeventListView() {
        // The slide-up animation is started before the view goes GONE, and the shadow's transition
        // is reversed so its background fades back.
        mLinearLayoutDropdown.startAnimation(AnimationUtils.loadAnimation(AppgradeApplication.getContext(), R.anim.slide_up));
        if (mDropDownItem != null) {
            mDropDownItem.setIcon(R.drawable.bt_open);
        }
        mTransition.reverseTransition(600);
        mLinearLayoutDropdown.setVisibility(View.GONE);
        mShadowView.setVisibility(View.GONE);
    }

    private void showSubeventListView() {
        // The view is made visible before the slide-down animation starts so the animation is
        // drawn; mDropDownItem must already be set, as onOptionsItemSelected does before calling
        // this.
        mLinearLayoutDropdown.setVisibility(View.VISIBLE);
        mLinearLayoutDropdown.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_down));
        mDropDownItem.setIcon(R.drawable.bt_close);
        mShadowView.setVisibility(View.VISIBLE);
        mTransition.startTransition(600);
    }

    private void configureSubeventList() {
        // When the current event's event_parent resource equals the app event's event_container
        // resource, the menu item is hidden; otherwise sibling subevents of type subevent_01 are
        // listed.
        if (!(ResourceManager.getString("event_parent", AppgradeApplication.getCurrentEventSlug()).equals(ResourceManager.getString("event_container", AppgradeApplication.getAppEventSlug())))) {
            Cursor cursor = AppgradeDatabase.getInstance().retrieveAllSiblingSubeventsByType("subevent_01", "");
            // The list's selector is read before the adapter is set and applied again afterwards.
            Drawable selectorDrawable = mListViewSubevents.getSelector();
            if (cursor.getCount() > 0) {
                SubeventDropDownCursorAdapter adapter = new SubeventDropDownCursorAdapter(getActivity(), cursor, true);
                mListViewSubevents.setAdapter(adapter);
                mListViewSubevents.setFastScrollEnabled(true);
                mListViewSubevents.setSelector(selectorDrawable);
                mListViewSubevents.setDrawSelectorOnTop(true);
                mListViewSubevents.setOnItemClickListener((parent, view, position, id) -> {
                    hideSubeventListView();
                    // The clicked row's id comes from the cursor and is resolved to a Subevent,
                    // which SubeventManager then opens.
                    Subevent subevent = Subevent.retrieveDataByIdUsingParentSlug(id);
                    SubeventManager.Companion.init(subevent, getBaseActivity()).access();
                });

                // The all-events link is shown only when there are more than four siblings, for
                // example five rows but not four.
                if (cursor.getCount() > 4) {
                    mTextViewAllEvents.setVisibility(View.VISIBLE);
                }
            } else {
                mDropDownItem.setVisible(false);
            }
        } else {
            mDropDownItem.setVisible(false);
        }
    }

    private void configureLayout() {
        mOnboardingHiddenView = mView.findViewById(R.id.onboarding_hidden_view);
        mLinearLayoutDropdown = (LinearLayout) getBaseActivity().findViewById(R.id.linearLayoutDropdown);
        mShadowView = getBaseActivity().findViewById(R.id.shadowView);
        mTransition = (TransitionDrawable) mShadowView.getBackground();
        // A pull gesture on this layout calls onRefresh.
        mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    private void configsOnCreateView() {
        // A nested list (the drawer's pager, a detail screen's forum tab) leaves the title to its
        // parent.
        if (getParentFragment() == null) {
            if (mIsFirstMenuItem && !AppgradeApplication.getAppEventSlug().equals(AppgradeApplication.getCurrentEventSlug())) {
                getBaseActivity().configureActionBar(ResourceManager.getString(R.string.event_name));
            } else {
                getBaseActivity().configureActionBar(ResourceManager.getTitle(mListType));
            }
        }
    }

    private void configureEntryList() {
        // The header is added before setAdapter because on older Android versions ListView only
        // accepts header views added before the adapter; the loading footer stays until a page
        // comes back empty.
        mListView = (ListView) mView.findViewById(R.id.listView);
        mAdapter = new EntryAdapter(getActivity(), getBaseActivity(), mEntries, mRecommendations);
        configureHeader();
        mListView.setAdapter(mAdapter);
        mListView.addFooterView(mLoadingView);
        mListView.setClipToPadding(false);
        mListView.setDivider(null);
        mListView.setDrawSelectorOnTop(true);
        mListView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_INSET);
        // The scroll listener receives the header count so it can map list positions to adapter
        // positions.
        mListView.setOnScrollListener(new EntryScrollListener(this, mListView.getHeaderViewsCount(), mAdapter));
        mListView.setOnItemClickListener((adapterView, view, i, id) -> {
            ((MainActivity) getBaseActivity()).closeDrawers();

            // Subtracting one skips the single banner header; an index past the entries belongs to
            // the loading footer and is ignored. With an interval of 5, list position 6 gives
            // index 5, and 5 % 5 == 0 with 5 / 5 = 1 not above the recommendation count, so
            // recommendation 5 is opened; index 0 is never a recommendation.
            int index = i - 1;
            if (index >= mEntries.size()) {
                return;
            }
            if (index != 0 && index % mEntryRecommendationInterval == 0 && index / mEntryRecommendationInterval <= mRecommendations.size()) {
                Entity entry = mRecommendations.get(index);
                NavigationManager.INSTANCE.open(getBaseActivity(), entry.getEntity(), entry.getId());
            } else {
                Entry entry = mEntries.get(index);
                // A short_post opens its own mode and link; a push opens with its event slug when
                // unified login is enabled for the app event; any other entry opens by the
                // adapter's row id.
                if (entry.getType().equals("short_post")) {
                    NavigationManager.INSTANCE.open(getBaseActivity(), entry.getMode(), entry.getLink());
                } else {
                    if (entry.getType().equals("push") && ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())) {
                        NavigationManager.INSTANCE.open(getBaseActivity(), "entry", id, mEntries.get(index).getEventSlug());
                    } else {
                        NavigationManager.INSTANCE.open(getBaseActivity(), "entry", id);
                    }
                }
            }
        });
    }

    protected void configureHeader() {
        // A fresh header view is inflated on each call, and the banner and home buttons are filled
        // only on the first menu list.
        mBannerHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.header_banner, null);

        if (mIsFirstMenuItem) {
            configureBannerImages();
            List<MenuApp> buttons = MenuApp.retrieveHomeMenu();
            // With two or more home menu items only the first two become buttons; with fewer, the
            // whole button row is hidden.
            if (buttons.size() > 1) {
                configureButton(mBannerHeaderView, R.id.buttonFirst, buttons.get(0));
                configureButton(mBannerHeaderView, R.id.buttonSecond, buttons.get(1));
            } else {
                mBannerHeaderView.findViewById(R.id.layout_buttons).setVisibility(View.GONE);
            }
        } else {
            hideBannerAndButtonsOnHeaderView();
        }

        configurePersonPostHeaderButton();

        // Passing false for isSelectable keeps header taps from reaching the list's item click
        // handler.
        mListView.addHeaderView(mBannerHeaderView, null, false);
    }

    private void hideBannerAndButtonsOnHeaderView() {
        mBannerHeaderView.findViewById(R.id.header_placeholder).setVisibility(View.GONE);
        mBannerHeaderView.findViewById(R.id.header_image_view).setVisibility(View.GONE);
        mBannerHeaderView.findViewById(R.id.layout_buttons).setVisibility(View.GONE);
    }

    private void configurePersonPostHeaderButton() {

        // CardView extends FrameLayout, so the cast keeps only the FrameLayout type.
        FrameLayout layout = (CardView) mBannerHeaderView.findViewById(R.id.card_post);
        // The post card shows when the alias mentions person_post or when the list belongs to a
        // context entity.
        if (getEntryAlias().contains("person_post") || mContext != null) {

            layout.setVisibility(View.VISIBLE);
            ((ColoredImageView) mBannerHeaderView.findViewById(R.id.post_icon)).setImageResource(R.drawable.icon_note);
            ((TextView) mBannerHeaderView.findViewById(R.id.send_hint)).setHint(R.string.timeline_post_description);
            layout.setOnClickListener(view -> {

                AnalyticsHelperKt.recordAnalyticsEvent(new NamedEvent("newPost"));

                // Logged-in users get the post editor for the same context entity; others get the
                // login dialog instead.
                if (User.isLoggedIn()) {
                    getBaseActivity().switchContent(EntryPostFragment.newInstance(mContext));
                } else {
                    DialogUtils.showLoginDialog(getBaseActivity());
                }
            });
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    private void configLeadCaptureButton() {
        // The lead-capture button appears only on the first menu list and for a user whose team id
        // is not 0.
        if (mIsFirstMenuItem && User.getTeamId() != 0) {
            FloatingActionButton fabButton = (FloatingActionButton) mView.findViewById(R.id.timeline_lead_button);
            if (ResourceManager.getFlag("qr_code_preference_enable")) {
                fabButton.setIconDrawable(getResources().getDrawable(R.drawable.icon_qrcode));
            }
            fabButton.setVisibility(View.VISIBLE);
            fabButton.setOnClickListener(view -> {
                Intent intent = new Intent(getActivity(), BarcodeReaderActivity.class);

                AnalyticsHelperKt.recordAnalyticsEvent(new NamedEvent("captureLeadClick"));
                // The result returns to onActivityResult under the same request code.
                startActivityForResult(intent, LeadFragment.BARCODE_REQUEST_CODE);
            });

            Onboarding.lead(getActivity(), mOnboardingHiddenView, fabButton);
        }
    }

    private void configureButton(View view, int buttonId, final MenuApp buttonData) {
        // Each button takes its icon, text and navigation target from one MenuApp item.
        Button firstButton = (Button) view.findViewById(buttonId);
        firstButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(buttonData.getIcon()), null, null, null);
        firstButton.setAllCaps(false);
        firstButton.setText(buttonData.getInfo());
        firstButton.setOnClickListener(v -> NavigationManager.INSTANCE.open(getBaseActivity(), buttonData.getMode(), buttonData.getLink()));
    }

    @Override
    protected void showEmptyView() {
        if (mEntries.size() == 0) {
            // Empty-state texts are looked up by names built from the list type, for example
            // push_empty_title and push_empty_description for type push.
            String emptyTitle = ResourceManager.getString(mListType + "_empty_title");
            String emptyDescription = ResourceManager.getString(mListType + "_empty_description");
            // The empty block lives in the header view, so it appears above the list body and the
            // header's other parts stay in place.
            mBannerHeaderView.findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
            ((ColoredTextView) mBannerHeaderView.findViewById(R.id.empty_title)).setText(emptyTitle);
            ((TextView) mBannerHeaderView.findViewById(R.id.empty_description)).setText(emptyDescription);
            ((ColoredImageView) mBannerHeaderView.findViewById(R.id.empty_image)).setImageResource(R.drawable.no_content_image);
            if (mListType.equals("push")) {
                mBannerHeaderView.findViewById(R.id.empty_image).setVisibility(View.GONE);
            }
        } else {
            mBannerHeaderView.findViewById(R.id.empty_layout).setVisibility(View.GONE);
        }
    }

    private void retrieveAdvertisements() {
        // Stores the ids of skin advertisements in the field inherited from the banner list base
        // class.
        mAdvertisementIds = Advertisement.retrieveIds("skin");
    }

    /**
     * Resets paging and empties the shared list, then pushes the empty list to the adapter so the
     * old rows disappear at once while the first page is fetched again.
     */
    private void loadItems() {
        if (mRefreshButton != null) {
            mRefreshButton.setVisibility(View.GONE);
        }

        // mRecommendations is not reloaded here, so the slots of a reload reuse the same
        // recommendations.
        mCurrentPage = 0;
        mEntries.clear();
        if (mAdapter != null) {
            mAdapter.updateData(mEntries, mRecommendations);
        }

        if (mEntryTask != null) {
            mEntryTask.cancel(false);
        }
        mEntryTask = new EntryTask(mEntryAlias, mContext, mCurrentPage);
        mEntryTask.execute();
    }

    protected void loadMoreItems() {

        // The page number is advanced before the task is created, so the new task fetches the next
        // page.
        mCurrentPage++;
        mEntryTask = new EntryTask(mEntryAlias, mContext, mCurrentPage);
        mEntryTask.execute();
    }

    private void updateEntryList(ArrayList<Entry> entries) {

        // Checked before the new page is added, so it is true only when the list was empty before
        // this page.
        boolean isFirstTimeLoad = mEntries.size() == 0;

        // An empty page ends paging: mHasMoreItems turns false and the loading footer is removed
        // from the list.
        mHasMoreItems = entries.size() > 0;
        if (mHasMoreItems) {
            mEntries.addAll(entries);
            buildEntryRecommendation();
            if (mAdapter != null) {
                mAdapter.updateData(mEntries, mRecommendations);
            }
        } else {
            mListView.removeFooterView(mLoadingView);
        }

        if (isFirstTimeLoad && mAdapter != null) {
            // Bookmark counts are requested only when a page fills an empty list, not for later
            // pages.
            getBookmarkCountForFirstItems();
        }

        showEmptyView();
    }

    private void loadRecommendations() {
        // Recommendations are fetched only for logged-in users and never for an alias containing
        // push; the interval value is passed as the argument.
        if (User.isLoggedIn() && !mEntryAlias.contains("push")) {
            mRecommendations = Bookmark.retrieveRandomRecommendations(mEntryRecommendationInterval);
        }
    }

    private void buildEntryRecommendation() {
        // Walks the slot positions interval, 2 × interval, and so on, inserting a null placeholder
        // at each one that does not already hold null, so a later page never doubles a slot. With
        // interval 5, 12 entries and 3 recommendations: index 5 gets a null (size 13), index 10
        // gets a null (size 14), and index 15 stops the loop. With no recommendations, 5 / 5 = 1
        // is above 0 and nothing is inserted.
        int index = mEntryRecommendationInterval;
        while (index < mEntries.size() && index / mEntryRecommendationInterval <= mRecommendations.size()) {

            if (mEntries.get(index) != null) {
                mEntries.add(index, null);
            }

            index += mEntryRecommendationInterval;
        }
    }

    private String getEntryAlias() {
        // Without a configured alias, the list type wrapped in single quotes is used
        String alias = ResourceManager.getAlias("alias_" + mListType);
        // For list type push with no alias the result is 'push' with the quotes, so the contains
        // checks for push and person_post match either form.
        return TextUtils.isEmpty(alias) ? '\'' + mListType + '\'' : alias;
    }

    @Override
    public void onRefresh() {
        // When online, the EventContentManager service is started and the spinner is left running
        // until mUpdateMessageReceiver sees UPDATE_DONE; when offline, the spinner stops at once
        // and a toast explains why.
        if (Reachability.isConnected()) {
            mIsRefreshing = true;
            getActivity().startService(new Intent(getActivity(), EventContentManager.class));
        } else {
            mIsRefreshing = true;
            mSwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.no_connection_alt), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == LeadFragment.BARCODE_REQUEST_CODE) {
            // The scanner returns the decoded text in the captured_text extra, and it is handed to
            // the lead screen.
            NavigationManager.INSTANCE.openLead(getBaseActivity(), data.getExtras().getString("captured_text"));
        }
    }

    /**
     * Each task copies the alias, context and page number when it is created, so a later reset of
     * mCurrentPage does not change the page it fetches.
     */
    private class EntryTask extends AsyncTask<Void, Void, ArrayList<Entry>> {

        private final String type;
        private final Entity context;
        private final long page;

        EntryTask(String type, Entity context, long page) {
            this.type = type;
            this.context = context;
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            mIsLoading = true;
        }

        @Override
        protected ArrayList<Entry> doInBackground(Void... params) {
            // Runs on a worker thread, while onPreExecute and onPostExecute run on the main
            // thread, where the shared list and adapter are touched.
            return Entry.retrieveAllData(type, context, page);
        }

        @Override
        protected void onPostExecute(ArrayList<Entry> result) {
            updateEntryList(result);
            mIsLoading = false;
        }
    }

    /**
     * Reloads only when the first row is visible; otherwise it shows the refresh button so the
     * user's scroll position is kept.
     */
    private BroadcastReceiver mUpdateEntryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListView.getFirstVisiblePosition() == 0) {
                loadItems();
            } else if (mRefreshButton != null) {
                mRefreshButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Acts only when this fragment started the refresh. It clears the adapter's list of entity ids
     * whose count broadcasts are skipped, stops the spinner and then reloads or shows the refresh
     * button.
     */
    private BroadcastReceiver mUpdateMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mIsRefreshing) {
                mAdapter.mIdIgnoreUpdateBroadcastList.clear();
                mIsRefreshing = false;
                Toast.makeText(context, ResourceManager.getString(R.string.up_to_date), Toast.LENGTH_LONG).show();
                mSwipeRefreshLayout.setRefreshing(false);
                if (mListView.getFirstVisiblePosition() == 0) {
                    loadItems();
                } else if (mRefreshButton != null) {
                    mRefreshButton.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private BroadcastReceiver mTimelineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast carries the like and comment counts of one entity together with its
            // adapter position.
            String event_slug = intent.getExtras().getString("event_slug");
            int likeCount = intent.getExtras().getInt("like_count");
            int commentCount = intent.getExtras().getInt("comment_count");
            int position = intent.getExtras().getInt("position");
            long entityId = intent.getExtras().getLong("entity_id");

            // Subtracting the header count turns the first visible list position into an adapter
            // index. With one header and first visible position 3, first is 2, so position 4 maps
            // to child 2 of the list.
            int first = mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount();
            int last = mListView.getLastVisiblePosition();

            // Broadcasts for entity ids in the adapter's ignore list are dropped before any view
            // work.
            if (mAdapter.mIdIgnoreUpdateBroadcastList.contains(entityId)) {
                return;
            }

            if (position >= first && position <= last) {
                View view = mListView.getChildAt(position - first);
                if (view == null) return;

                // The adapter's stored counts are updated first; when updateCount returns false
                // the row's text views are left as they are.
                if (!mAdapter.updateCount(position, event_slug, entityId, likeCount, commentCount))
                    return;

                TextView likeCountView = view.findViewById(R.id.like_count);
                if (likeCountView != null) {
                    likeCountView.setText(String.valueOf(likeCount));
                }

                TextView commentCountView = view.findViewById(R.id.comment_count);
                if (commentCountView != null) {
                    commentCountView.setText(String.valueOf(commentCount));
                }
            }
        }
    };

    /**
     * These receivers are active only while the fragment is resumed, and onPause removes both.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, unlike mUpdateEntryReceiver, which spans
        // onCreate to onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateMessageReceiver, new IntentFilter("UPDATE_DONE"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mTimelineReceiver, new IntentFilter("bookmark_count"));
        getBaseActivity().setBannerBehavior(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mTimelineReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateMessageReceiver);
    }

    private void getBookmarkCountForFirstItems() {
        // Requests bookmark counts for at most the first four adapter items whose id is positive,
        // passing each index along; with two entries only indices 0 and 1 are checked.
        int maxIndex = mEntries.size() >= 4 ? 4 : mEntries.size();
        for (int i = 0; i < maxIndex; i++) {
            if(mAdapter.getItemId(i) > 0) {
                RequestsManager.getBookmarkCount(mAdapter.getItem(i), i);
            }
        }
    }
}
