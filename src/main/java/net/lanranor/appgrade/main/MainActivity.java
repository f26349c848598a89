/*
 * Hosts the app's main screen: a left drawer with the current event's menu, a right drawer with
 * the user's profile header and notification and mail tabs, and a content frame whose back stack
 * holds the opened screens. The current event slug (mEventSlug) drives the theme, menu, header and
 * push subscription. An event switch runs prepareToChangeEvent, then changeEvent, configEvent and
 * selectFragment, which clears the stack and opens home or a pending push target. A drawer tap
 * only records the item; its screen opens from the toggle's onDrawerClosed. Launch extras are read
 * once in onCreate, and the three broadcast receivers are registered only between onResume and
 * onPause.
 */
package net.lanranor.appgrade.main;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.google.android.material.internal.NavigationMenuItemView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.analytics.events.PageView;
import net.lanranor.appgrade.login.ProfileFragment;
import net.lanranor.appgrade.mail.MailFragment;
import net.lanranor.appgrade.notification.NotificationFragment;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.model.Tab;
import net.lanranor.model.Entity;
import net.lanranor.model.MenuApp;
import net.lanranor.model.Person;
import net.lanranor.model.Subevent;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.ListFragmentManager;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.notification.NotificationManager;
import net.lanranor.util.AnalyticsHelperKt;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.TabPagerAdapter;
import net.lanranor.views.DrawerLayoutFixed;
import net.lanranor.views.PersonCircleImageView;

public class MainActivity extends BaseActivity implements AndroidFragmentApplication.Callbacks {

    /**
     * When set, handles back presses on screens deeper than the root entry in place of the default
     * behaviour.
     */
    protected OnBackPressedListener onBackPressedListener;

	/**
	 * Order of the checked drawer item, which is also its index in mMenuApps; -1 means none, so
	 * any tap counts as a new selection and a back press treats it as not home.
	 */
	private int mLastSelectedItemPosition;
	/**
	 * Menu item id of the last opened item, used by showLastSelectedMenuItem to find it again
	 * after the menu is rebuilt.
	 */
	private int mLastSelectedId;
	/**
	 * Menu entries matched to the drawer items by each item's order, rebuilt by setMenuData.
	 */
	private List<MenuApp> mMenuApps;
	private String mEventSlug;
	/**
	 * Target of a push notification taken from the launch extras; openModeLinkPushNotification
	 * opens it once and then clears both fields.
	 */
	private String mNotificationMode;
	private String mNotificationLink;
	/**
	 * Index of the home entry, both in the drawer menu and in mMenuApps.
	 */
	public static final int HOME = 0;

	@Bind(R.id.drawer_layout) DrawerLayoutFixed mDrawerLayout;
	@Bind(R.id.left_drawer) NavigationView mLeftNavigationView;
	@Bind(R.id.left_drawer_container) NavigationView mLeftNavigationViewContainer;
	@Bind(R.id.right_drawer_container) NavigationView mRightNavigationViewContainer;
	@Bind(R.id.content_frame) FrameLayout mContentFrame;
	@Bind(R.id.back_top_parent_layout) View mBackTopParentLayout;
	@Bind(R.id.back_to_home_button) NavigationMenuItemView mBackToHomeButton;

	private TextView mHeaderSubeventName;
	private View mHeaderLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private View mHeaderUserProfile;
	private ViewPager mUserNotificationViewPager;
	/**
	 * The drawer item currently shown as checked, unchecked before another one is checked.
	 */
	private MenuItem mPreviousMenuItem;

	//Item picked in the drawer, opened once the drawer has closed
	private MenuItem mSelectedMenu;

    public DrawerLayoutFixed getDrawerLayout() {
        return mDrawerLayout;
    }

	@OnClick(R.id.back_top_parent_layout)
	public void backParentEventClickListener() {
		// Always goes back to the app's root event, not the immediate parent that onBackPressed
		// uses.
		prepareToChangeEvent(AppgradeApplication.getAppEventSlug());
	}

	/**
	 * Opens the login screen from the profile header: unchecks the drawer item and pops to the
	 * first back stack entry, keeping it. Position -1 then makes a later back press return to
	 * home.
	 */
	public void personInfoClickListener() {
		if(mPreviousMenuItem != null) {
			mPreviousMenuItem.setChecked(false);
			mPreviousMenuItem = null;
		}

		popStackUntilHome(false);
		NavigationManager.INSTANCE.open(this, "login", "login");
		mDrawerLayout.closeDrawers();
		mLastSelectedItemPosition = -1;
	}

	public void closeDrawers() { mDrawerLayout.closeDrawers(); }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        this.onBackPressedListener = listener;
    }

    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the slug is saved; on recreation onCreate reads it back under this key.
		outState.putString("mEventSlug", mEventSlug);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// White main text means a dark palette, so the dark theme is applied; setTheme has to run
		// before super.onCreate and setContentView to take effect.
		if (ResourceManager.getColor(R.color.main_text_color) == Color.parseColor("#ffffff")) {
			setTheme(R.style.Theme_Lanranor); // Dark Theme
		} else {
			setTheme(R.style.Theme_LanranorLight); // Light Theme
		}

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_menudrawer);

		useOverflowMenu();

		configActionBar();

        showBannerFragment();

		// Binding needs the content view set above; the header lookups below need the bound
		// navigation view.
		ButterKnife.bind(this);

		mHeaderLayout = mLeftNavigationView.inflateHeaderView(R.layout.navigation_header);
		mHeaderSubeventName = ButterKnife.findById(mHeaderLayout, R.id.menu_subevent_name);

		// The intent extras are read only on a fresh start (on recreation the saved slug is used),
		// then replaced with an empty Intent below, so a later re-read of getIntent() does not
		// replay a deep link or a push notification's mode and link a second time.
		Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : null;
		if (bundle != null) {
			if(bundle.getBoolean(IS_DEEP_LINK, false)) {
				// A deep link starts on the root event; the subevent named in the extras is opened
				// as a screen at the end of onCreate.
				mEventSlug = AppgradeApplication.getAppEventSlug();
			} else {
				mEventSlug = bundle.getString(EVENT_SLUG, AppgradeApplication.getAppEventSlug());
				mNotificationMode = bundle.getString(MODE, "");
				mNotificationLink = bundle.getString(LINK, "");
			}

            // Clearing the intent here is what keeps the mode and link read above from being
            // handled again; the deep-link check further down still works because it reads the local
            // bundle, not getIntent().
            setIntent(new Intent());
			AppgradeApplication.setCurrentEventSlug(mEventSlug);
		} else if(savedInstanceState != null) {
			// Recreation: restore the saved slug, or the app's root slug if none was saved.
			mEventSlug = savedInstanceState.getString("mEventSlug", AppgradeApplication.getAppEventSlug());
			AppgradeApplication.setCurrentEventSlug(mEventSlug);
		} else {
			// No extras and no saved state: keep whatever event the application already has as
			// current.
			mEventSlug = AppgradeApplication.getCurrentEventSlug();
		}

		// configEvent must run before selectFragment, since selecting home reads the mMenuApps
		// list that configEvent builds.
		configEvent();
		configPush();

		// On recreation the FragmentManager restores the back stack itself, so nothing is opened
		// again.
		if (savedInstanceState == null) {
			selectFragment();
		}

		if(bundle != null && bundle.getBoolean(IS_DEEP_LINK, false)) {
			String eventSlug = bundle.getString(EVENT_SLUG, AppgradeApplication.getAppEventSlug());
			Entity subevent = Subevent.retrieveData(eventSlug);
			// Runs after home was selected, so the subevent screen sits above home on the stack.
			NavigationManager.INSTANCE.open(this, "subevent", subevent.getId());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if(!ResourceManager.getFlag("event_login_disable")) {

			// The profile action is shown only when login is enabled for the event.
			getMenuInflater().inflate(R.menu.activity_main, menu);
			final MenuItem menuUserProfile = menu.findItem(R.id.userProfile);

			//Forward picture clicks to the profile menu action
			menuUserProfile.getActionView().findViewById(R.id.drawer_header_person_picture).setOnClickListener(v -> menu.performIdentifierAction(R.id.userProfile, 0));

			RelativeLayout v = (RelativeLayout) menuUserProfile.getActionView();

			PersonCircleImageView userRoundImage = (PersonCircleImageView) v.findViewById(R.id.drawer_header_person_picture);
			View notificationIndicator = v.findViewById(R.id.notification_indicator_view);

			Entity myPerson = Person.retrieveMyData(AppgradeApplication.getCurrentEventSlug());

			boolean showIndicatorDot = false;
			// An id of 0 is treated as no profile record, so the placeholder is shown even while
			// logged in.
			if (User.isLoggedIn(AppgradeApplication.getEventSlugWithUnifiedLogin()) && myPerson.getId() != 0) {
				//User Logged in, set profile picture
				DisplayImageOptions.Builder builderLogin = new DisplayImageOptions.Builder();
				builderLogin.cacheInMemory(true);
				builderLogin.cacheOnDisk(true);
				builderLogin.showImageOnLoading(Placeholder.loadingPersonImage());
				builderLogin.showImageForEmptyUri(Placeholder.emptyPersonImage());
				builderLogin.showImageOnFail(Placeholder.emptyPersonImage());

				DisplayImageOptions optionsLogin = builderLogin.build();
				ImageLoader.getInstance().displayImage(myPerson.getPhoto(), userRoundImage, optionsLogin);

				int unreadMails = AppgradeDatabase.getInstance().countUnreadMailsWithPerson(mEventSlug);
				// The dot appears only for a logged-in user with at least one unread mail, e.g. 3
				// unread shows it and 0 hides it.
				showIndicatorDot = unreadMails > 0;
			} else {
				//User not logged in, show placeholder picture
				userRoundImage.setPlaceholder(R.drawable.person_placeholder);
			}

			notificationIndicator.setVisibility(showIndicatorDot ? View.VISIBLE : View.GONE);

			// Refreshed here because invalidating the options menu, such as on each drawer open or
			// close, also updates the mail tab's unread icon.
			updateMailTabIcon();
		} else {
			//Disable the right side menu since we don't have any content there
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mRightNavigationViewContainer);
		}

		return true;
	}

	private void configEvent() {

		mLeftNavigationView.setNavigationItemSelectedListener(new OnNavigationItemSelectedListener());
		// Reset on each event change so the first tap in the new menu is never ignored as a
		// repeat.
		mLastSelectedItemPosition = -1;

		configTheme();
		configureRightMenuTabs();
		configureMenuHeaderImage();
		configureMenuPersonInfo();
		//setMenuData() after configureMenuPersonInfo()
		setMenuData();
		// The toggle and back stack listener come after the menu data, because their callbacks
		// index mMenuApps.
		configureActionBarDrawerToggle();
		configureBackStackChangedListener();
		configureAnalytics();

		// Done last, after configTheme set the header subevent name that it shows or hides.
		showIfIsSubevent();
	}

	private void configureAnalytics() {
		AppgradeApplication.configureAnalytics();
	}

	private void configPush() {
		// Subscribes for push on the current event with the participant id. A later event change
		// subscribes through prepareToChangeEvent with the slug alone.
		NotificationManager.subscribe(AppgradeApplication.getCurrentEventSlug(), User.getParticipantId());
	}

	public void configTheme() {
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(AppgradeApplication.mainColor));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(AppgradeApplication.mainColor);
		}

		// Black main text on API 23+ switches the status bar icons to dark so they stay visible on
		// the main color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ResourceManager.getColor(R.color.main_text_color) == Color.parseColor("#000000")) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

		mContentFrame.setBackgroundColor(AppgradeApplication.backgroundColor);
		mLeftNavigationView.setBackgroundColor(AppgradeApplication.sideMenuColor);

		// All four states map to the same color, so item text and icons look the same whether
		// enabled, unchecked or pressed.
		int[][] navigationColorStates = new int[][] {
				new int[] { android.R.attr.state_enabled},
				new int[] {-android.R.attr.state_enabled},
				new int[] {-android.R.attr.state_checked},
				new int[] { android.R.attr.state_pressed}
		};

		int[] navigationColorText = new int[] {
				AppgradeApplication.mainTextColor,
				AppgradeApplication.mainTextColor,
				AppgradeApplication.mainTextColor,
				AppgradeApplication.mainTextColor
		};

		mLeftNavigationView.setItemTextColor(new ColorStateList(navigationColorStates, navigationColorText));
		mLeftNavigationView.setItemIconTintList(new ColorStateList(navigationColorStates, navigationColorText));

		// The header name is refreshed on each theme pass, so it follows event changes.
		mHeaderSubeventName.setText(Subevent.retrieveData(mEventSlug).getName());
		mHeaderSubeventName.setTextColor(AppgradeApplication.mainTextColor);

		configBackToParentButton();
	}

	@SuppressLint("RestrictedApi")
	private void configBackToParentButton(){
		Drawable backIcon = getResources().getDrawable(R.drawable.menu_back);
		// mutate() keeps the tint from changing other users of the same drawable. The button
		// reverses the menu colors: side-menu color on the icon and text, main text color behind
		// it.
		backIcon.mutate().setColorFilter(AppgradeApplication.sideMenuColor, PorterDuff.Mode.SRC_ATOP);

		int[][] backToParentEventColorStates = new int[][] {
				new int[] { android.R.attr.state_enabled},
				new int[] {-android.R.attr.state_enabled},
				new int[] {-android.R.attr.state_checked},
				new int[] { android.R.attr.state_pressed}
		};

		int[] backToParentEventColorText = new int[] {
				AppgradeApplication.sideMenuColor,
				AppgradeApplication.sideMenuColor,
				AppgradeApplication.sideMenuColor,
				AppgradeApplication.sideMenuColor
		};

		mBackToHomeButton.setIcon(backIcon);
		mBackToHomeButton.setCheckable(true);
		mBackToHomeButton.setTitle(ResourceManager.getString(R.string.menu_back_to_events));
		mBackToHomeButton.setTextColor(new ColorStateList(backToParentEventColorStates, backToParentEventColorText));
		mBackToHomeButton.setBackgroundColor(AppgradeApplication.mainTextColor);
		mBackTopParentLayout.setBackgroundColor(AppgradeApplication.sideMenuColor);
	}

	private void configActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setElevation(0);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// From API 21 the recent-apps card shows the app name, launcher icon and main color.
		if (Build.VERSION.SDK_INT >= 21) {
			ActivityManager.TaskDescription td;
			Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			td = new ActivityManager.TaskDescription(ResourceManager.getString(R.string.app_name), icon, AppgradeApplication.mainColor);
			setTaskDescription(td);
		}
	}

	protected void configureRightMenuTabs() {

		// Requires the viewPagerFragment to exist and have its view, since both are used here
		// without a null check.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.viewPagerFragment);
		mHeaderUserProfile = findViewById(R.id.drawer_header_layout);
		mHeaderUserProfile.setBackgroundColor(AppgradeApplication.mainColor);
		mHeaderUserProfile.setOnClickListener(v -> personInfoClickListener());
		mUserNotificationViewPager = ButterKnife.findById(fragment.getView(), R.id.pages);
		// The pager is kept across event changes, so the listener added below replaces the last one.
		mUserNotificationViewPager.clearOnPageChangeListeners();

		TabLayout tabLayout = ButterKnife.findById(fragment.getView(), R.id.tabs);
		ArrayList<Tab> tabHeaders = new ArrayList<>();
		ContentFragment notificationFragment = getNotificationFragment();

		ContentFragment mailFragment = new MailFragment();
		// Tab fragments do not track themselves; the notification area is recorded by
		// trackUserNotificationArea when the page changes or the right drawer opens.
		mailFragment.setShouldTrack(false);

		// Tab 0 is notifications and tab 1 is mail; trackUserNotificationArea and
		// updateMailTabIcon both rely on this order.
		tabHeaders.add(new Tab(notificationFragment));
		tabHeaders.add(new Tab(mailFragment));

		// Set up the ViewPager with the sections adapter.
		TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(fragment.getChildFragmentManager());
		tabPagerAdapter.setTabs(tabHeaders);
		mUserNotificationViewPager.setAdapter(tabPagerAdapter);
        mUserNotificationViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                trackUserNotificationArea();
            }
        });

		tabLayout.setBackgroundColor(AppgradeApplication.mainColor);
		tabLayout.setupWithViewPager(mUserNotificationViewPager);
		tabLayout.setTabTextColors(AppgradeApplication.mainTextColor, AppgradeApplication.mainTextColor);
		tabLayout.setSelectedTabIndicatorColor(AppgradeApplication.mainTextColor);
		// Only the notification icon is set here; the mail icon depends on the unread count and is
		// set by updateMailTabIcon.
		tabLayout.getTabAt(0).setIcon(R.drawable.icon_notification);
		tabLayout.getTabAt(0).getIcon().setColorFilter(AppgradeApplication.mainTextColor, PorterDuff.Mode.SRC_ATOP);

		updateMailTabIcon();

		// The mail tab is removed after the adapter is already set, so notifyDataSetChanged is
		// what drops its page. The tab icon set by updateMailTabIcon applies only while the tab still exists.
		if (ResourceManager.getFlag("event_mail_disable", AppgradeApplication.getAppEventSlug())) {
			tabHeaders.remove(1);
			tabPagerAdapter.notifyDataSetChanged();
		}

		// With only the notification tab left, the tab strip is hidden and the pager shows that
		// page alone.
		if (tabHeaders.size() <= 1) {
			tabLayout.setVisibility(View.GONE);
		}
	}

    private ContentFragment getNotificationFragment() {
        // The segmented flag chooses between the dedicated notification screen and a generic list
        // opened with the "entry" and "push" arguments.
        boolean isSegmentedNotificationEnabled = ResourceManager.getFlag("segmented_notification_enable", AppgradeApplication.getAppEventSlug());

        if(isSegmentedNotificationEnabled) {

            ContentFragment fragment = new NotificationFragment();
            fragment.setShouldTrack(false);
            return fragment;

        }

        ContentFragment fragment = (ContentFragment) ListFragmentManager.INSTANCE.open("entry", "push");
        fragment.setShouldTrack(false);
        return fragment;
    }

    private void trackUserNotificationArea() {

        // Page 0 is reported as "push" and every other page as "message", which matches the tab
        // order built in configureRightMenuTabs.
        String tab = mUserNotificationViewPager.getCurrentItem() == 0 ? "push" : "message";

        PageView event = (PageView)
                new PageView().setEntity("user").setType("notification_area");

        // Logged under the unified-login slug rather than the current event's slug.
        AnalyticsHelperKt.recordAnalyticsEvent(event.setTab(tab), AppgradeApplication.getEventSlugWithUnifiedLogin());
    }

	private void updateMailTabIcon() {

		View fragmentView = getSupportFragmentManager().findFragmentById(R.id.viewPagerFragment).getView();
		// Before the fragment has a view there are no tabs to update, so nothing happens.
		if (fragmentView == null) {
			return;
		}

		TabLayout mBottomTab = ButterKnife.findById(fragmentView, R.id.tabs);

		// Example: 0 unread gives the plain mail icon, and 1 or more gives the new-mail icon.
		int unreadedMails = AppgradeDatabase.getInstance().countUnreadMailsWithPerson(mEventSlug);
		int icon = (unreadedMails == 0) ? R.drawable.icon_mail : R.drawable.icon_mail_new;

		TabLayout.Tab tabAt = mBottomTab.getTabAt(1);
		// When the mail tab was removed there is no tab 1, so the icon is left alone.
		if(tabAt != null) {
			tabAt.setIcon(icon);
			// Each new icon drawable has to be tinted again to match the text color.
			tabAt.getIcon().setColorFilter(AppgradeApplication.mainTextColor, PorterDuff.Mode.SRC_ATOP);
		}
	}

	/**
	 * Called when an item in the navigation drawer is selected.
	 */
	class OnNavigationItemSelectedListener implements NavigationView.OnNavigationItemSelectedListener {

		@Override
		public boolean onNavigationItemSelected(MenuItem item) {

			// A tap on the item that is already selected only closes the drawer. Item order is
			// used as the index into mMenuApps.
			if (mLastSelectedItemPosition != item.getOrder()) {
				MenuApp menuApp = mMenuApps.get(item.getOrder());

				// These entries open right away without changing the checked item; clearing
				// mSelectedMenu keeps onDrawerClosed from opening anything more.
				if (menuApp.shouldOpenWithoutSelect()) {
					NavigationManager.INSTANCE.open(MainActivity.this, menuApp.getMode(), menuApp.getLink());
					mDrawerLayout.closeDrawers();
					mSelectedMenu = null;
					return true;
				}
				if (mPreviousMenuItem != null) {
					mPreviousMenuItem.setChecked(false);
				}
				// Every item is unchecked here. mPreviousMenuItem ends up as the last item and is
				// then replaced by the tapped item.
				for (int i = 0; i < mMenuApps.size(); i++) {
					mPreviousMenuItem = mLeftNavigationView.getMenu().getItem(i).setChecked(false);
				}

				item.setChecked(true);
				mPreviousMenuItem = item;
				// Clears the whole stack now so the screen opened when the drawer closes becomes
				// the new root entry.
				popStackUntilHome();

				mSelectedMenu = item;
			}
			mDrawerLayout.closeDrawers();

			return true;
		}
	}

	private void configureMenuHeaderImage() {
		// The event header image is used only without unified login; with it, the gradient overlay
		// is hidden instead.
		if(!ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())) {
			String url = ResourceManager.getString(R.string.event_image);
			// An empty image string leaves the header unchanged.
			if (!TextUtils.isEmpty(url)) {

				ImageView headerImage = ButterKnife.findById(mRightNavigationViewContainer, R.id.drawer_header_background);

				mHeaderUserProfile = findViewById(R.id.drawer_header_layout);
				mHeaderUserProfile.setVisibility(View.VISIBLE);

				DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
				builder.showImageOnLoading(Placeholder.loadingThumbnailImage());
				builder.showImageOnFail(Placeholder.emptyThumbnailImage());
				builder.showImageForEmptyUri(Placeholder.emptyThumbnailImage());
				builder.cacheInMemory(true);
				builder.cacheOnDisk(true);
				DisplayImageOptions options = builder.build();

				ImageLoader.getInstance().displayImage(url, headerImage, options);
			}
		} else {
			ButterKnife.findById(mRightNavigationViewContainer, R.id.gradientView).setVisibility(View.GONE);
		}
	}

	/**
	 * Uses mHeaderUserProfile, which configureRightMenuTabs sets, so it has to run after that
	 * method.
	 */
	public void configureMenuPersonInfo() {
		TextView name = ButterKnife.findById(mRightNavigationViewContainer, R.id.drawer_header_person_name);
		PersonCircleImageView picture = ButterKnife.findById(mRightNavigationViewContainer, R.id.drawer_header_person_picture);

		if(!ResourceManager.getFlag("event_login_disable")) {

			mHeaderUserProfile.setVisibility(View.VISIBLE);

            Entity entity = Person.retrieveMyData(AppgradeApplication.getCurrentEventSlug());

			// Checks login for the current event, while onCreateOptionsMenu checks the
			// unified-login slug.
			if (User.isLoggedIn(AppgradeApplication.getCurrentEventSlug()) && entity.getId() != 0) {

				//User Logged in, set profile picture
				DisplayImageOptions.Builder builderLogin = new DisplayImageOptions.Builder();
				builderLogin.cacheInMemory(true);
				builderLogin.cacheOnDisk(true);
				builderLogin.showImageOnLoading(Placeholder.loadingPersonImage());
				builderLogin.showImageForEmptyUri(Placeholder.emptyPersonImage());
				builderLogin.showImageOnFail(Placeholder.emptyPersonImage());

				DisplayImageOptions optionsLogin = builderLogin.build();
				ImageLoader.getInstance().displayImage(entity.getPhoto(), picture, optionsLogin);

				name.setText(entity.getName());
			} else {

				//User not logged in, show placeholder picture and login label
				picture.setImageDrawable(null);
				picture.setPlaceholder(R.drawable.person_placeholder);
				name.setText(ResourceManager.getString(R.string.login_open_button));
			}

			name.setTextColor(AppgradeApplication.mainTextColor);

		} else {
			mHeaderUserProfile.setVisibility(View.GONE);
		}
	}

    /**
     * Refreshes the right drawer and menu data without retheming, rebuilding the toggle or opening
     * a screen, e.g. after a login change.
     */
    public void reconfigureMainMenu() {
        configureRightMenuTabs();
        configureMenuHeaderImage();
        configureMenuPersonInfo();
        setMenuData();
    }

	private void showLastSelectedMenuItem() {
		// Looks up the item by id, since its order may differ in the rebuilt menu.
		MenuItem mLastSelectedMenuItem = mLeftNavigationView.getMenu().findItem(mLastSelectedId);
		if(mPreviousMenuItem != null) {
			mPreviousMenuItem.setChecked(false);
		}

		// If the item is no longer in the menu, nothing stays checked and the stored position is
		// kept.
		if (mLastSelectedMenuItem != null) {
			mLastSelectedMenuItem.setChecked(true);
			mPreviousMenuItem = mLastSelectedMenuItem;
			mLastSelectedItemPosition = mLastSelectedMenuItem.getOrder();
		}
	}

	private void setMenuData() {
		// Both the drawer items and the list are rebuilt together, keeping each item's order equal
		// to its index.
		mMenuApps = MenuApp.configMainMenu(mLeftNavigationView.getMenu());
	}

	private void selectFragment() {

		// Empties the back stack first so the opened screen becomes the only entry.
		popStackUntilHome();

		if (!TextUtils.isEmpty(mNotificationMode)) {
			openModeLinkPushNotification();
		} else {
			selectHome();
		}
	}

	private void openModeLinkPushNotification() {

		// Mail opens the mailbox and then the single mail, so back from the mail lands on the
		// mailbox.
		if (mNotificationMode.equals("mail")) {
			NavigationManager.INSTANCE.open(this, "mail", "mail");
			NavigationManager.INSTANCE.open(this, "mail", mNotificationLink);
		} else {
			// Other targets open over home, so back returns to home.
			selectHome();
			NavigationManager.INSTANCE.open(this, mNotificationMode, mNotificationLink);
		}

		// Cleared so a later selectFragment, e.g. after an event change, opens home instead of
		// this target again.
		mNotificationMode = "";
		mNotificationLink = "";
	}

	private void selectItem(int position, String menuMode, String menuLink) {
		mLastSelectedItemPosition = position;
		// Stores the position and id that onBackPressed and showLastSelectedMenuItem rely on
		// before opening the screen.
		mLastSelectedId = mLeftNavigationView.getMenu().getItem(position).getItemId();
		NavigationManager.INSTANCE.open(this, menuMode, menuLink);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Receivers listen only while the activity is in the foreground; broadcasts sent while it
		// is paused are not received.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMenuReceiver, new IntentFilter(MENU_BROADCAST));
		LocalBroadcastManager.getInstance(this).registerReceiver(mConfigReceiver, new IntentFilter("config_broadcast"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mLoginReceiver, new IntentFilter(LOGIN_BROADCAST));
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMenuReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mConfigReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mLoginReceiver);
	}

	public void selectHome() {
		// With an empty menu there is no home entry, and nothing is opened.
		if (mLeftNavigationView.getMenu().size() > 0) {

			if (mPreviousMenuItem != null) {
				mPreviousMenuItem.setChecked(false);
			}

			mPreviousMenuItem = mLeftNavigationView.getMenu().getItem(HOME);
			mPreviousMenuItem.setChecked(true);

			selectItem(HOME, mMenuApps.get(HOME).getMode(), mMenuApps.get(HOME).getLink());
		}
	}

	private void configureActionBarDrawerToggle() {
		// Rebuilt on every event change: the previous toggle stops listening first.
		if (mDrawerToggle != null) {
			mDrawerLayout.removeDrawerListener(mDrawerToggle);
		}
		// The toggle's onDrawerClosed opens the pending drawer selection; onDrawerOpened hides the
		// keyboard and records the notification area. Both refresh the options menu.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
			@Override
			public void onDrawerClosed(View drawerView) {

				if (mSelectedMenu != null) {

					// mSelectedMenu is set only by a drawer tap and is cleared below once its screen is
					// opened, so each selection opens exactly one screen, even though the drawer can be
					// closed several times.
					MenuApp menuApp = mMenuApps.get(mSelectedMenu.getOrder());

					String menuMode = menuApp.getMode();
					String menuLink = menuApp.getLink();

					// The first time the "lead" entry is opened for an event, a flag is stored in
					// that event's preferences and the item is renamed to the entry's info text;
					// later openings skip this.
					if (menuMode.equals("lead")) {
						SharedPreferences sharedPreferences = AppgradeApplication.getContext().getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), Context.MODE_PRIVATE);
						boolean isLeadMenuNew = sharedPreferences.getBoolean("isLeadMenuNew", true);
						if(isLeadMenuNew) {
							sharedPreferences.edit().putBoolean("isLeadMenuNew", false).apply();
							mSelectedMenu.setTitle(menuApp.getInfo());
						}
					}
					selectItem(mSelectedMenu.getOrder(), menuMode, menuLink);
					mSelectedMenu = null;
				}

				// Re-runs onPrepareOptionsMenu so the action items hidden while a drawer was open
				// appear again.
				supportInvalidateOptionsMenu();
			}

			@Override
            public void onDrawerOpened(View drawerView) {
				KeyboardResources.hideKeyboard(MainActivity.this);
				supportInvalidateOptionsMenu();
                if(drawerView == mRightNavigationViewContainer) {
                    trackUserNotificationArea();
                }
			}
		};

		mDrawerLayout.addDrawerListener(mDrawerToggle);
		// Unlocks both drawers; onCreateOptionsMenu locks the right one again when login is
		// disabled.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	private void popStackUntilHome() {
		popStackUntilHome(true);
	}

	/**
	 * Pops synchronously to the first back stack entry. Example with entries A, B, C: inclusive
	 * leaves none, otherwise A stays.
	 */
	private void popStackUntilHome(Boolean inclusive) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager.getBackStackEntryCount() > 0) {
			if (inclusive) {
				fragmentManager.popBackStackImmediate(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			} else {
				fragmentManager.popBackStackImmediate(fragmentManager.getBackStackEntryAt(0).getId(), 0);
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (mDrawerLayout != null) {
			// While either drawer is open, every action bar item is hidden.
			if (mDrawerLayout.isDrawerOpen(mLeftNavigationViewContainer) || mDrawerLayout.isDrawerOpen(mRightNavigationViewContainer)) {
				for (int i = 0; i < menu.size(); i++) {
					menu.getItem(i).setVisible(false);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:

				// The indicator is on only at the root entry: there the home button opens the left
				// drawer or closes an open one; deeper it acts as back.
				if (mDrawerToggle.isDrawerIndicatorEnabled()) {
					if (mDrawerLayout.isDrawerOpen(mLeftNavigationViewContainer)) {
						mDrawerLayout.closeDrawer(mLeftNavigationViewContainer);
					} else if (mDrawerLayout.isDrawerOpen(mRightNavigationViewContainer)) {
						mDrawerLayout.closeDrawer(mRightNavigationViewContainer);
					} else {
						mDrawerLayout.openDrawer(mLeftNavigationViewContainer);
					}
				} else {
					onBackPressed();
				}

				return true;
			// Clicks on the profile picture also arrive here through performIdentifierAction and
			// toggle the right drawer.
			case R.id.userProfile:
				if (mDrawerLayout.isDrawerOpen(mRightNavigationViewContainer)){
					mDrawerLayout.closeDrawer(mRightNavigationViewContainer);

				} else {
					mDrawerLayout.openDrawer(mRightNavigationViewContainer);
				}
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back first closes a drawer. At the root entry it returns to home, leaves the app from
		// home in the root event, or goes to the parent event from home in a subevent.
		if (mDrawerLayout.isDrawerOpen(mLeftNavigationViewContainer) || mDrawerLayout.isDrawerOpen(mRightNavigationViewContainer)) {
			mDrawerLayout.closeDrawers();
		} else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
			// Position -1, e.g. after opening the login screen, also counts as not home.
			if (mLastSelectedItemPosition != HOME) {
				getSupportFragmentManager().popBackStackImmediate();
				selectHome();
			} else if (mEventSlug.equals(AppgradeApplication.getAppEventSlug())) {
				finish();
			} else {
				prepareToChangeEvent(Subevent.retrieveParentSlug(mEventSlug));
			}
		} else {
            if(onBackPressedListener != null) {
                onBackPressedListener.doBack();
            } else {
                super.onBackPressed();
            }
		}

		// The keyboard is hidden after every back press, whichever branch ran.
		KeyboardResources.hideKeyboard(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
	    super.onPostCreate(savedInstanceState);
	    // Syncs the drawer indicator with the drawer state restored during onCreate.
	    if (mDrawerToggle != null) {
	    	mDrawerToggle.syncState();
	    }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    if (mDrawerToggle != null) {
	    	mDrawerToggle.onConfigurationChanged(newConfig);
	    }
	}

	private void hideMenu(Menu menu) {
		if (mDrawerLayout != null) {
			if (mDrawerLayout.isDrawerOpen(mLeftNavigationViewContainer) || mDrawerLayout.isDrawerOpen(mRightNavigationViewContainer)) {
				for (int i = 0; i < menu.size(); i++) {
					menu.getItem(i).setVisible(false);
				}
			}
		}
	}

	@Override
	public void exit() {

	}

    /*
     * Receivers
     */

	private BroadcastReceiver mMenuReceiver = new MenuBroadcastReceiver(this);
	/**
	 * Each receiver is built with this activity and registered in onResume.
	 */
	private BroadcastReceiver mConfigReceiver = new ConfigBroadcastReceiver(this);
	private BroadcastReceiver mLoginReceiver = new LoginBroadcastReceiver(this);

	private void configureBackStackChangedListener() {
		getSupportFragmentManager().addOnBackStackChangedListener(() -> {
			FragmentManager fragmentManager = getSupportFragmentManager();

			Fragment topFragment = getTopFragment();

			// The profile screen always shows the up arrow and closes the left drawer. Other
			// screens get the drawer indicator only as the single root entry.
			if (topFragment instanceof ProfileFragment){

                mDrawerToggle.setDrawerIndicatorEnabled(false);
				mDrawerLayout.closeDrawer(mLeftNavigationViewContainer);
			} else {
				if (fragmentManager.getBackStackEntryCount() == 1) {
					mDrawerToggle.setDrawerIndicatorEnabled(true);
					mDrawerLayout.closeDrawer(mLeftNavigationViewContainer);
				} else {
                    mDrawerToggle.setDrawerIndicatorEnabled(false);
				}
			}
		});
	}
	/**
	 * Returns the last non-null fragment in the manager's list, or null when the list is empty or
	 * holds only nulls.
	 */
	public Fragment getTopFragment() {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();

		Fragment topFragment = null;
		for (int i = fragments.size() - 1; i >= 0; i--) {
			topFragment = fragments.get(i);
			if(topFragment != null) {
				return topFragment;
			}
		}
		return topFragment;
	}

	private void showIfIsSubevent() {
		int visibility;

		// The back-to-events button and subevent name are shown only when the current event is not
		// the app's root event.
		if (mEventSlug.equals(AppgradeApplication.getAppEventSlug())) {
			visibility = View.GONE;
		} else {
			visibility = View.VISIBLE;
		}

		mBackToHomeButton.setVisibility(visibility);
		mHeaderSubeventName.setVisibility(visibility);
	}

	public String getEventSlug() {
		return mEventSlug;
	}

	/**
	 * Rebuilds the menu and checks the last opened item again without opening a screen.
	 */
	public void updateMenu() {
		setMenuData();
		showLastSelectedMenuItem();
	}

	public void updateTheme() {
		configTheme();
	}

	public void changeEvent() {
		// Reads the slug the application holds as current, which
		// prepareToChangeEventWithoutNotification sets before calling this.
		mEventSlug = AppgradeApplication.getCurrentEventSlug();
		configEvent();
		selectFragment();
	}

	public void prepareToAccessSubevent(final String eventSlug) {

        Entity subevent = Subevent.retrieveData(eventSlug);
        // Records an "accessed" action with value 1 on the subevent before switching to it.
        BookmarkManager.saveActionAsync(subevent, "accessed", 1);

        prepareToChangeEvent(eventSlug);
	}

	public void prepareToChangeEvent(final String eventSlug) {
		NotificationManager.subscribe(eventSlug);
        prepareToChangeEventWithoutNotification(eventSlug);
	}

	public void prepareToChangeEventWithoutNotification(final String eventSlug) {
		// Set first, because changeEvent reads the current slug from the application.
		AppgradeApplication.setCurrentEventSlug(eventSlug);

		// With a stored menu the switch happens at once; otherwise only a progress dialog is
		// shown. In both cases the content service is started for the slug.
		if (AppgradeDatabase.getInstance().hasMenuByEventSlug(eventSlug)) {
			changeEvent();
		} else {
			showProgressDialog(ResourceManager.getString(R.string.loading_message));
		}

		Intent intent = new Intent(this, EventContentManager.class);
		intent.putExtra(EVENT_SLUG, eventSlug);
		startService(intent);
	}

	@Override
	protected void onDestroy() {
		// Drops the listener reference so no back callback outlives the activity.
		onBackPressedListener = null;
		super.onDestroy();
	}

    public interface OnBackPressedListener {
        void doBack();
    }

    /**
     * Intent extra keys read in onCreate: the event slug, the push notification's mode and link,
     * and the deep-link flag.
     */
    public static final String EVENT_SLUG = "event_slug";
	public static final String MODE = "entity_name";
	public static final String LINK = "element_id";
	public static final String IS_DEEP_LINK = "isDeepLink";
	/**
	 * Action names for the menu and login receivers registered in onResume.
	 */
	public static final String MENU_BROADCAST = "menu_broadcast";
	public static final String LOGIN_BROADCAST = "login_broadcast";
}
