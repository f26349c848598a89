/*
 * Binds the views of TabFragment's layout to its fields and wires the floating button's click, as
 * used by ButterKnife.bind. For each id, bind finds the view in the source and fails with the
 * quoted field name if it is missing or of the wrong type. It then assigns the view to the target.
 * unbind clears the same seven fields so the fragment drops its view references.
 */
package net.lanranor.framework.app;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class TabFragment$$ViewBinder<T extends net.lanranor.framework.app.TabFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tabs, "field 'mTabLayout'");
    // The pager id comes from the net.lanranor.fcem R class, not the app's own R.
    view = finder.findRequiredView(source, net.lanranor.fcem.R.id.viewPager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, net.lanranor.fcem.R.id.viewPager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.empty_layout, "field 'mEmptyLayout'");
    target.mEmptyLayout = finder.castView(view, R.id.empty_layout, "field 'mEmptyLayout'");
    view = finder.findRequiredView(source, R.id.empty_title, "field 'mEmptyTitle'");
    target.mEmptyTitle = finder.castView(view, R.id.empty_title, "field 'mEmptyTitle'");
    view = finder.findRequiredView(source, R.id.empty_description, "field 'mEmptyDescription'");
    target.mEmptyDescription = finder.castView(view, R.id.empty_description, "field 'mEmptyDescription'");
    view = finder.findRequiredView(source, R.id.empty_image, "field 'mEmptyImage'");
    target.mEmptyImage = finder.castView(view, R.id.empty_image, "field 'mEmptyImage'");
    view = finder.findRequiredView(source, R.id.tab_floating_button, "field 'mFloatingButton' and method 'openFloatingButton'");
    target.mFloatingButton = finder.castView(view, R.id.tab_floating_button, "field 'mFloatingButton'");
    // The debouncing listener forwards taps to openFloatingButton while filtering rapid repeats.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openFloatingButton();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared; the click listener set in bind stays on the button
    // view.
    target.mTabLayout = null;
    target.mViewPager = null;
    target.mEmptyLayout = null;
    target.mEmptyTitle = null;
    target.mEmptyDescription = null;
    target.mEmptyImage = null;
    target.mFloatingButton = null;
  }
}
