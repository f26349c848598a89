/*
 * Binds BaseActivity's banner view for ButterKnife: bind finds banner_frame in the source and
 * stores it in mBannerView, and unbind clears that field.
 */
package net.lanranor.framework.app;

import android.view.View;

import butterknife.ButterKnife;

import net.lanranor.R;

public class BaseActivity$$ViewBinder<T extends net.lanranor.framework.app.BaseActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing, so every layout of an activity that binds must
    // hold banner_frame.
    view = finder.findRequiredView(source, R.id.banner_frame, "field 'mBannerView'");
    target.mBannerView = view;
  }

  @Override
  public void unbind(T target) {
    // Dropping the reference after unbind lets the view be collected.
    target.mBannerView = null;
  }
}
