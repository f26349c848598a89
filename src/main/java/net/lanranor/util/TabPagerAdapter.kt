/*
 * Feeds a ViewPager from a list of Tab objects: setTabs swaps in the list and notifies the pager,
 * which then asks getCount, getItem and getPageTitle by position and calls getItemPosition to
 * place the pages it already shows.
 */
package net.lanranor.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import net.lanranor.framework.model.Tab

/**
 * One page per tab: the tab's fragment, titled with the tab's title. The adapter keeps the list it
 * is given, so a caller that changes that list calls notifyDataSetChanged afterwards.
 */
class TabPagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {

    private var tabs: ArrayList<Tab> = ArrayList()

    fun setTabs(tabs: ArrayList<Tab>) {
        this.tabs = tabs
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment = tabs[position].fragment

    override fun getCount(): Int = tabs.size

    override fun getPageTitle(position: Int): CharSequence? = tabs[position].title

    /**
     * Compares by identity: a fragment still in the list keeps its page at its new index, and one
     * no longer there gives POSITION_NONE so the pager drops that page.
     */
    override fun getItemPosition(item: Any): Int {
        val position = tabs.indexOfFirst { it.fragment === item }
        return if (position >= 0) position else PagerAdapter.POSITION_NONE
    }
}
