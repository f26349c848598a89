/*
 * Shows one person's detail screen: a header with the name, first category and photo, above a
 * pager that holds an info tab and, when enabled, a forum tab. The newInstance arguments decide
 * how onCreate obtains the Person, either loaded by ID and event slug or taken from a parcel and
 * then updated. onCreate must run before onCreateView, because the header, tabs and options menu
 * all read mPerson and mEventSlug. The menu offers favorite toggling and, for participants that do
 * not belong to the user, reporting; none of it is shown when the person is the user's own
 * participant record for the event.
 */
package net.lanranor.appgrade.person;

import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.ZoomImageViewFragment;
import net.lanranor.appgrade.entry.EntryFragment;
import net.lanranor.appgrade.report.ReportDialog;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.model.Tab;
import net.lanranor.model.Attachment;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.TabPagerAdapter;

public class PersonDetailFragment extends DetailFragment {

	@Bind(R.id.tabs)		protected TabLayout mTabLayout;
	@Bind(R.id.pages) 		protected ViewPager mViewPager;

	/**
	 * Set in onCreate and read by every later step; it is never null after onCreate returns.
	 */
	private Person mPerson;
	private String mEventSlug;

	/**
	 * Stores only "object" and no "objectId", so onCreate takes the parcel branch.
	 */
	public static PersonDetailFragment newInstance(Person person) {
		PersonDetailFragment fragment = new PersonDetailFragment();
		Bundle arguments = new Bundle();
		arguments.putParcelable("object", person);
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Uses the event that is current when the fragment is created.
	 */
	public static PersonDetailFragment newInstance(long id) {
		return newInstance(id, AppgradeApplication.getCurrentEventSlug());
	}

	public static PersonDetailFragment newInstance(long id, String eventSlug) {
		PersonDetailFragment fragment = new PersonDetailFragment();
		Bundle arguments = new Bundle();
		arguments.putLong("objectId", id);
		arguments.putString("eventSlug", eventSlug);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An ID of 0 counts as absent, so a person with ID 0 falls through to the parcel branch.
		if (getArguments().getLong("objectId", 0) != 0) {
			mEventSlug = getArguments().getString("eventSlug");
			mPerson = Person.retrieveData(getArguments().getLong("objectId"), mEventSlug);
		} else {
			mPerson = getArguments().getParcelable("object");
			mEventSlug = mPerson.getEventSlug();
			mPerson.update();
		}
		
		// Capitalizes the type for analytics, e.g. "participant" becomes "Participant" and the
		// screen name "Participant Detail - Anna"; an empty type throws on charAt.
		mModuleType = Character.toUpperCase(mPerson.getType().charAt(0)) + mPerson.getType().substring(1);
		mScreenName = mModuleType + " Detail - " + mPerson.getName();
		// Hands the person to the inherited mEntity, which configureTabs reads for the type and
		// entity name.
		mEntity = mPerson;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_entity_person_detail, container, false);
		// Must bind before configureTabs, which uses mTabLayout and mViewPager.
		ButterKnife.bind(this, rootView);

		rootView.findViewById(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor);
		mInflater = inflater;
		// The title key is built from the type, e.g. "participant_detail".
		getBaseActivity().configureActionBar(ResourceManager.getString(mPerson.getType() + "_detail"));
		setHasOptionsMenu(true);
		configHeader(rootView);
		configureTabs();
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is skipped only when this person's ID equals the user's participant ID for this
		// event.
		if (User.getParticipantId(mEventSlug) != mPerson.getId()) {
			inflater.inflate(R.menu.fragment_entity_person_detail, menu);
			Bookmark bookmarkFavorite = mPerson.getBookmarks().get("favorite");
			boolean active = getBooleanFavorite(bookmarkFavorite);
			menu.findItem(R.id.menu_favorite).setChecked(active);
			menu.findItem(R.id.menu_favorite).setIcon(getStar(active));
			// setIconTintList exists only from API 26, so older devices keep the icon's own
			// colors.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				menu.findItem(R.id.menu_favorite).setIconTintList(new ColorStateList(mainTextColorStates, mainTextColors));
			}
			// The report item is made visible only for participants that do not belong to the
			// user.
			if(mPerson.getType().equals("participant") && !mPerson.belongsToMe()){
				menu.findItem(R.id.menu_report).setVisible(true);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					menu.findItem(R.id.menu_report).setIconTintList(new ColorStateList(mainTextColorStates, mainTextColors));
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		// Favorite saves and then falls through to the superclass, while report consumes the event
		// by returning true.
		case R.id.menu_favorite:
			saveFavorite(item, mPerson);
			break;
		case R.id.menu_report:
			new ReportDialog(getBaseActivity(), mPerson).show();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void configHeader(View rootView) {
		TextView title = (TextView) rootView.findViewById(R.id.textViewTitle);
		title.setText(mPerson.getName());
		title.setTextColor(AppgradeApplication.mainTextColor);

		TextView subtitle = (TextView) rootView.findViewById(R.id.textViewSubtitle);
		// Shows only the first category, and hides the subtitle when the list is null or empty.
		if(mPerson.getCategory() != null && !mPerson.getCategory().isEmpty()){
			String categoryName = mPerson.getCategory().get(0).getName();
			subtitle.setText(categoryName);
			subtitle.setTextColor(AppgradeApplication.mainTextColor);
		}else{
			subtitle.setVisibility(View.GONE);
		}
		
		showThumbnailImage(rootView);
	}
	
	private void showThumbnailImage(View rootView){
		final Attachment attachment = mPerson.getAttachment();

		ImageView circleImage = (ImageView) rootView.findViewById(R.id.imageCirclePhoto);
		circleImage.setVisibility(View.VISIBLE);
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageOnFail(Placeholder.emptyPersonImage());
		builder.showImageForEmptyUri(Placeholder.emptyPersonImage());
		builder.showImageOnLoading(Placeholder.loadingPersonImage());
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		DisplayImageOptions options = builder.build();
		ImageLoader.getInstance().displayImage(mPerson.getPhoto(), circleImage, options);

		// A tap zooms only when the person has a photo URL; it prefers the attachment's first
		// image and otherwise uses the photo, so attachment must be non-null by then.
		circleImage.setOnClickListener(v -> {
			if(!TextUtils.isEmpty(mPerson.getPhoto())){
				String imageUrl = (attachment.getImage() != null && attachment.getImage().size() > 0)? attachment.getImage().get(0) : mPerson.getPhoto();
				getBaseActivity().switchContent(ZoomImageViewFragment.newInstance(imageUrl));
			}
		});
	}

	private void configureTabs() {
		ArrayList<Tab> tabList = new ArrayList<>();
		tabList.add(new Tab(ResourceManager.getString(R.string.detail_info_tab), PersonDetailInfoFragment.newInstance(mPerson), ""));

		// The flag key is derived from the type, e.g. "participant_forum_enable".
		Boolean forumEnabled = ResourceManager.getFlag(mEntity.getType() + "_forum_enable");

		// Meta Info
		Boolean forumDisabled = AppgradeDatabase.getInstance().retrieveMeta(mEntity.getEntity(), mPerson.getId(), "forum_disable").equals("1");

		// The forum tab is added only when the type's flag is on and this person's "forum_disable"
		// meta value is not "1".
		if(forumEnabled && !forumDisabled) {
			tabList.add(new Tab(ResourceManager.getString(R.string.detail_forum_tab), EntryFragment.newInstance("buzz", mPerson), ""));
		}

		TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
		tabPagerAdapter.setTabs(tabList);

		mViewPager.setAdapter(tabPagerAdapter);

		//TAB Layout
		mTabLayout.setBackgroundColor(ResourceManager.getColor(R.color.main_bar_color));
		// Selected and unselected tabs use the same text color; only the indicator marks the
		// selection.
		mTabLayout.setTabTextColors(ResourceManager.getColor(R.color.main_text_color), ResourceManager.getColor(R.color.main_text_color));
		mTabLayout.setSelectedTabIndicatorColor(ResourceManager.getColor(R.color.main_text_color));
		// Runs after the pager has its adapter, so TabLayout builds its tabs from the adapter's
		// pages.
		mTabLayout.setupWithViewPager(mViewPager);

		// With only the info tab present, the tab strip is hidden and the pager shows that tab
		// alone.
		if(tabList.size() <= 1){
			mTabLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected String getPageName() {
		// Returns the screen name built in onCreate.
		return mScreenName;
	}

	@Override
	protected Entity getEntity() {
		return mPerson;
	}

}
