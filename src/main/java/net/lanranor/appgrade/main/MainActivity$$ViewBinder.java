/*
 * Binds MainActivity's views on top of the base activity's bindings: the drawer layout, the left
 * and right drawer containers, the left navigation view, the content frame, the back-to-parent
 * layout and the back-to-home button. The back-to-parent layout also calls
 * backParentEventClickListener when tapped. bind calls the base binder first and unbind calls it
 * first too, so the base fields are set and cleared along with these.
 */
package net.lanranor.appgrade.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class MainActivity$$ViewBinder<T extends net.lanranor.appgrade.main.MainActivity> extends net.lanranor.framework.app.BaseActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The base activity's banner_frame is bound first.
    super.bind(finder, target, source);

    View view;
    // Every lookup is required, so the activity layout must contain all seven ids or bind throws,
    // naming the field.
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerLayout = finder.castView(view, R.id.drawer_layout, "field 'mDrawerLayout'");
    view = finder.findRequiredView(source, R.id.left_drawer, "field 'mLeftNavigationView'");
    target.mLeftNavigationView = finder.castView(view, R.id.left_drawer, "field 'mLeftNavigationView'");
    view = finder.findRequiredView(source, R.id.left_drawer_container, "field 'mLeftNavigationViewContainer'");
    target.mLeftNavigationViewContainer = finder.castView(view, R.id.left_drawer_container, "field 'mLeftNavigationViewContainer'");
    view = finder.findRequiredView(source, R.id.right_drawer_container, "field 'mRightNavigationViewContainer'");
    target.mRightNavigationViewContainer = finder.castView(view, R.id.right_drawer_container, "field 'mRightNavigationViewContainer'");
    view = finder.findRequiredView(source, R.id.content_frame, "field 'mContentFrame'");
    target.mContentFrame = finder.castView(view, R.id.content_frame, "field 'mContentFrame'");
    view = finder.findRequiredView(source, R.id.back_top_parent_layout, "field 'mBackTopParentLayout' and method 'backParentEventClickListener'");
    // Stored as the found View with no cast, so the field's type is View itself.
    target.mBackTopParentLayout = view;
    // The debouncing listener drops rapid repeat taps, so one double tap switches event once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backParentEventClickListener();
      }
    });
    view = finder.findRequiredView(source, R.id.back_to_home_button, "field 'mBackToHomeButton'");
    target.mBackToHomeButton = finder.castView(view, R.id.back_to_home_button, "field 'mBackToHomeButton'");
  }

  @Override
  public void unbind(T target) {
    // The base binder clears its fields first, then this binder nulls its own seven.
    super.unbind(target);

    target.mDrawerLayout = null;
    target.mLeftNavigationView = null;
    target.mLeftNavigationViewContainer = null;
    target.mRightNavigationViewContainer = null;
    target.mContentFrame = null;
    target.mBackTopParentLayout = null;
    target.mBackToHomeButton = null;
  }
}
