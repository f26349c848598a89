/*
 * Binds the tab strip and page container of the company detail layout into CompanyDetailFragment
 * when that fragment calls ButterKnife.bind. It fails with the quoted field name if either id is
 * missing or has the wrong type. unbind nulls both fields.
 */
package net.lanranor.appgrade.company;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import net.lanranor.R;

public class CompanyDetailFragment$$ViewBinder<T extends CompanyDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tabs, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.pages, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pages, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.mTabLayout = null;
    target.mViewPager = null;
  }
}
