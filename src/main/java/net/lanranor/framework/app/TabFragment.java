/*
 * Shows a set of tabs, each backed by a child fragment, in a pager under a tab strip, or an empty
 * state when there are no tabs. The tab list must be supplied through setTabs before the view is
 * created, because onCreateView reads its size. mEntityType must be non-empty by then, since the
 * screen name is built from its first letter. Subclasses can replace the layout via inflateView,
 * fill showEmptyView, and handle floating button taps in clickFloatingButton.
 */
package net.lanranor.framework.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.CustomViewPager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.TabPagerAdapter;
import net.lanranor.util.ViewPagerFragment;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.FloatingActionButton;

public class TabFragment extends ContentFragment {
    /**
     * These annotated fields are filled by ButterKnife.bind in onCreateView and cleared again on
     * unbind.
     */
    @Bind(R.id.empty_layout) protected LinearLayout mEmptyLayout;
    @Bind(R.id.empty_title) protected ColoredTextView mEmptyTitle;
    @Bind(R.id.empty_description) protected TextView mEmptyDescription;
    @Bind(R.id.empty_image) protected ColoredImageView mEmptyImage;

    @Bind(R.id.tabs) protected TabLayout mTabLayout;
    @Bind(net.lanranor.fcem.R.id.viewPager) protected CustomViewPager mViewPager;
    @Bind(R.id.tab_floating_button) protected FloatingActionButton mFloatingButton;

    protected String mEntityName = "";
    protected String mEntityType = "";
    protected String mScreenName = "";
    /**
     * Read once in configureTabs, so it must be set before the view is created.
     */
    protected boolean mPagingEnabled = true;

    private ArrayList<Tab> mTabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateView(inflater, container);
        ButterKnife.bind(this, view);
        if (mTabs.size() != 0) {
            configureTabs();
        } else {
            showEmptyView();
        }

        configActionBar();

        // Override screen name here
        mScreenName = Character.toUpperCase(mEntityType.charAt(0)) + mEntityType.substring(1);
        return view;
    }

    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_tab_pager, container, false);
    }

    protected void configActionBar() {
        // Menu, banner and title setup are skipped when this fragment is nested in a
        // ViewPagerFragment parent.
        if (!(getParentFragment() instanceof ViewPagerFragment)) {
            setHasOptionsMenu(true);
            getBaseActivity().setBannerBehavior(0);
            getBaseActivity().configureActionBar(ResourceManager.getTitle(mEntityType));
        }
    }

    private void configureTabs() {
        mEmptyLayout.setVisibility(View.GONE);
        mViewPager.setPagingEnabled(mPagingEnabled);

        // Create the adapter that will return a fragment for each tab.
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        // getTabs returns the same list held in mTabs, so the adapter sees the tabs given to
        // setTabs.
        tabPagerAdapter.setTabs(getTabs());
        mViewPager.setAdapter(tabPagerAdapter);

        // Configure the color of the tab indicators
        mTabLayout.setBackgroundColor(AppgradeApplication.mainColor);
        mTabLayout.setTabTextColors(AppgradeApplication.mainTextColor, AppgradeApplication.mainTextColor);
        mTabLayout.setSelectedTabIndicatorColor(AppgradeApplication.mainTextColor);

        // Attach viewpager to tab layout
        mTabLayout.setupWithViewPager(mViewPager);
        // Attach it once more after the tab layout has been laid out
        mTabLayout.post(() -> mTabLayout.setupWithViewPager(mViewPager));

        // Consider tabs with one item as no tabs.
        if (mTabs.size() <= 1) {
            mTabLayout.setVisibility(View.GONE);
        }

        // Allow scrolling horizontally if more than two tabs
        if (mTabs.size() > 2) {
            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Call actionbar configuration to update sort button on the actionbar
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public ArrayList<Tab> getTabs() {
        return mTabs;
    }

    public void setTabs(ArrayList<Tab> tabs) {
        mTabs = tabs;
    }

    /**
     * Does nothing here, so with no tabs the empty layout keeps whatever visibility the layout
     * file gives it unless a subclass fills this in.
     */
    protected void showEmptyView() {}

    @Override
    public void onPause() {
        super.onPause();
        KeyboardResources.hideKeyboard(getBaseActivity());
    }

    @OnClick(R.id.tab_floating_button)
    public void openFloatingButton() {
        clickFloatingButton();
    }

    protected void configActionButton() {
    }

    protected void clickFloatingButton() {
    }
}
