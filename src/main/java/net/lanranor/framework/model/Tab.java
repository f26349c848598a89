/*
 * Holds a tab's title, fragment and screen name as final fields, set once in the constructor and
 * read through getters; the one-argument constructor delegates with empty strings.
 */
package net.lanranor.framework.model;

import androidx.fragment.app.Fragment;

/**
 * One page of a tab pager: its title, its fragment and the screen name it is tracked under. A tab
 * built from a fragment alone has an empty title (the tab shows an icon instead).
 */
public class Tab
{
    private final String mTitle;
    private final Fragment mFragment;
    private final String mScreenName;

    public Tab(Fragment fragment)
    {
        // The screen name is empty as well as the title.
        this("", fragment, "");
    }

    public Tab(String title, Fragment fragment, String screenName)
    {
        mTitle = title;
        mFragment = fragment;
        mScreenName = screenName;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public Fragment getFragment()
    {
        return mFragment;
    }

    public String getScreenName()
    {
        return mScreenName;
    }
}
