/*
 * Supplies the header banner pager with one page per id in the list, and builds each page's
 * fragment only when the pager asks for that position.
 */
package net.lanranor.appgrade.banner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the header banner, one HeaderBannerFragment per advertisement id.
 */
public class HeaderBannerPagerAdapter extends FragmentStatePagerAdapter {

    private List<Long> mAdvertisementIds = new ArrayList<>();

    public HeaderBannerPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The list is kept as given, not copied, and getCount reads it directly; notifyDataSetChanged
     * tells the pager the count may have changed.
     */
    public void setAdvertisementIds(List<Long> advertisementIds) {
        mAdvertisementIds = advertisementIds;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return HeaderBannerFragment.newInstance(mAdvertisementIds.get(position));
    }

    @Override
    public int getCount() {
        return mAdvertisementIds.size();
    }
}
