/*
 * Binds the detail fragment's tab strip and page pager from its root view by resource ID, and
 * nulls both fields on unbind so the fragment drops its references to the views.
 */
package net.lanranor.appgrade.person;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import net.lanranor.R;

public class PersonDetailFragment$$ViewBinder<T extends PersonDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabLayout'");
    target.mTabLayout = (TabLayout) finder.castView(view, R.id.tabs, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.pages, "field 'mViewPager'");
    target.mViewPager = (ViewPager) finder.castView(view, R.id.pages, "field 'mViewPager'");
  }

  /**
   * Clears the same two fields that bind sets.
   */
  @Override public void unbind(T target) {
    target.mTabLayout = null;
    target.mViewPager = null;
  }
}
