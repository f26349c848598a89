/*
 * Shows one company's detail screen: a header with name, first category and logo, a favorite
 * toggle in the options menu, and a tab pager with an info tab and, when allowed, a forum tab.
 * onCreate loads the company either by id and event slug or from a passed parcelable. It then sets
 * the module type, screen name and mEntity used by the base DetailFragment. onCreateView binds the
 * views and configures the action bar, header and tabs, all of which read mCompany, so onCreate
 * must have run first.
 */
package net.lanranor.appgrade.company;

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
import net.lanranor.appgrade.entry.EntryFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.model.Tab;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Category;
import net.lanranor.model.Company;
import net.lanranor.model.Entity;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.TabPagerAdapter;

public class CompanyDetailFragment extends DetailFragment {

    /**
     * Argument keys. Whether an OBJECT_ID is present decides how onCreate loads the company.
     */
    protected final static String OBJECT = "object";
    protected final static String OBJECT_ID = "objectId";
    protected final static String EVENT_SLUG = "eventSlug";

    private Company mCompany;
    private String mEventSlug;

    @Bind(R.id.tabs)
    protected TabLayout mTabLayout;

    @Bind(R.id.pages)
    protected ViewPager mViewPager;

    /**
     * Passes the whole company; onCreate then reads its event slug and calls update on it.
     */
    public static CompanyDetailFragment newInstance(Company company) {
        CompanyDetailFragment fragment = new CompanyDetailFragment();

        Bundle args = new Bundle();
        args.putParcelable(OBJECT, company);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Passes only an id and an event slug, and onCreate looks the company up with
     * Company.retrieveData. An id of 0 cannot be used this way, because onCreate treats 0 as
     * absent.
     */
    public static CompanyDetailFragment newInstance(long objectId, String eventSlug) {
        CompanyDetailFragment fragment = new CompanyDetailFragment();

        Bundle args = new Bundle();
        args.putLong(OBJECT_ID, objectId);
        args.putString(EVENT_SLUG, eventSlug);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getLong defaults to 0, so a missing or zero id selects the parcelable branch, which then
        // needs OBJECT to be set.
        if (getArguments().getLong(OBJECT_ID, 0) != 0) {
            mEventSlug = getArguments().getString(EVENT_SLUG);
            mCompany = Company.retrieveData(getArguments().getLong(OBJECT_ID), mEventSlug);
        } else {
            mCompany = getArguments().getParcelable(OBJECT);
            mEventSlug = mCompany.getEventSlug();

            mCompany.update();
        }

        // Upper-cases the first character of the type: type "company" gives module type "Company"
        // and the screen name "Company Detail - " followed by the company name. The type must be
        // non-empty.
        mModuleType = Character.toString(mCompany.getType().charAt(0)).toUpperCase() + mCompany.getType().substring(1);
        mScreenName = mModuleType + " Detail - " + mCompany.getName();
        mEntity = mCompany;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_company_detail, container, false);
        // Fills mTabLayout and mViewPager, which configureTabs below needs.
        ButterKnife.bind(this, view);

        view.findViewById(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor);
        mInflater = inflater;

        // The action bar title is looked up under a key built from the type, e.g.
        // "company_detail".
        getBaseActivity().configureActionBar(ResourceManager.getString(mCompany.getType() + "_detail"));
        setHasOptionsMenu(true);

        configHeader(view);
        configureTabs();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_entity_company_detail, menu);

        // The menu's favorite state comes from the "favorite" bookmark. getBookmarks is used
        // without a null check here, so it must be non-null.
        boolean active = getBooleanFavorite((Bookmark) mCompany.getBookmarks().get("favorite"));
        menu.findItem(R.id.menu_favorite).setChecked(active);
        menu.findItem(R.id.menu_favorite).setIcon(getStar(active));

        // MenuItem.setIconTintList is only available from API 26, so older devices keep the icon's
        // own colors.
        if (Build.VERSION.SDK_INT >= 26) {
            menu.findItem(R.id.menu_favorite).setIconTintList(new ColorStateList(mainTextColorStates, mainTextColors));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_favorite) {
            // Every item, the favorite one included, is also passed on to super.
            saveFavorite(item, mCompany);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getPageName() {
        return mScreenName;
    }

    @Override
    protected Entity getEntity() {
        return mCompany;
    }

    private void configHeader(View view) {
        TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        TextView textViewSubtitle = (TextView) view.findViewById(R.id.textViewSubtitle);

        textViewTitle.setText(mCompany.getName());
        textViewTitle.setTextColor(AppgradeApplication.mainTextColor);

        // The subtitle shows the first category's name unless the
        // exhibitor_detail_category_disable flag is set or the company has no categories. In
        // either of those cases the subtitle is set to GONE.
        if (!ResourceManager.getFlag("exhibitor_detail_category_disable")
                && mCompany.getCategory() != null
                && !mCompany.getCategory().isEmpty())
        {
            textViewSubtitle.setText(((Category) mCompany.getCategory().get(0)).getName());
            textViewSubtitle.setTextColor(AppgradeApplication.mainTextColor);
        } else {
            textViewSubtitle.setVisibility(View.GONE);
        }

        configLogoImage(view);
    }

    private void configLogoImage(View view) {
        ImageView imageViewLogo = (ImageView) view.findViewById(R.id.imageViewLogo);

        // The logo is hidden only when there is no photo and the company is not premium. A premium
        // company without a photo still shows the view, with the empty-URI placeholder.
        if (TextUtils.isEmpty(mCompany.getPhoto()) && !mCompany.isPremium()) {
            imageViewLogo.setVisibility(View.GONE);
        } else {
            imageViewLogo.setVisibility(View.VISIBLE);
            imageViewLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);

            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageOnLoading(Placeholder.loadingThumbnailImage());
            builder.showImageForEmptyUri(Placeholder.emptyThumbnailImage());
            builder.showImageOnFail(Placeholder.emptyThumbnailImage());
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            DisplayImageOptions options = builder.build();

            ImageLoader.getInstance().displayImage(mCompany.getPhoto(), imageViewLogo, options);
        }
    }

    private void configureTabs() {
        ArrayList<Tab> tabs = new ArrayList<>();

        // The info tab is always first.
        tabs.add(new Tab(ResourceManager.getString(R.string.detail_info_tab), CompanyDetailInfoFragment.newInstance(mCompany), ""));

        // The forum tab needs this type's _forum_enable flag to be on and this company's
        // forum_disable meta to differ from "1". retrieveMeta must return non-null for equals to
        // be called.
        Boolean forumEnabled = ResourceManager.getFlag(mEntity.getType() + "_forum_enable");
        Boolean forumDisabled = AppgradeDatabase.getInstance().retrieveMeta(mEntity.getEntity(), mCompany.getId(), "forum_disable").equals("1");

        if (forumEnabled && !forumDisabled) {
            tabs.add(new Tab(ResourceManager.getString(R.string.detail_forum_tab), EntryFragment.newInstance("buzz", mCompany), ""));
        }

        // The child fragment manager ties the tab fragments to this fragment's lifecycle.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.setTabs(tabs);
        mViewPager.setAdapter(adapter);

        // color customization
        mTabLayout.setBackgroundColor(ResourceManager.getColor(R.color.main_bar_color));
        mTabLayout.setTabTextColors(ResourceManager.getColor(R.color.main_text_color), ResourceManager.getColor(R.color.main_text_color));
        mTabLayout.setSelectedTabIndicatorColor(ResourceManager.getColor(R.color.main_text_color));

        // setupWithViewPager creates the tabs from the adapter's pages. With one tab the strip is
        // hidden, but the pager still shows the info page.
        mTabLayout.setupWithViewPager(mViewPager);
        if (tabs.size() <= 1) {
            mTabLayout.setVisibility(View.GONE);
        }
    }
}
