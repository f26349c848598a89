/*
 * Binds the web screen's views and buttons to a WebViewFragment. bind looks up the bottom bar, web
 * view, progress bar, and the reload, back and forward buttons by id, and stores each one in its
 * field. It also wires each button to its matching handler on the fragment. unbind drops all six
 * references. The handlers are called on the target captured when bind ran.
 */
package net.lanranor.appgrade.webview;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

/**
 * The type bound lets this binder take any WebViewFragment subclass as its target, such as
 * AboutAppWebViewFragment.
 */
public class WebViewFragment$$ViewBinder<T extends WebViewFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing, so every bound view must be present in
    // fragment_webview.
    view = finder.findRequiredView(source, R.id.navigation, "field 'mBottomBar'");
    target.mBottomBar = finder.castView(view, R.id.navigation, "field 'mBottomBar'");
    view = finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webview, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.progressbar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressbar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.reload_button, "field 'mReloadButton' and method 'reloadButtonOnClickListener'");
    target.mReloadButton = finder.castView(view, R.id.reload_button, "field 'mReloadButton'");
    // Each button gets its own debounced listener, so rapid taps on one button call its handler
    // only once; the handlers receive no view argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reloadButtonOnClickListener();
      }
    });
    // The local view is reused for every lookup, so each listener has to be attached before the
    // next findRequiredView reassigns it.
    view = finder.findRequiredView(source, R.id.back_button, "field 'mBackButton' and method 'backButtonOnClickListener'");
    target.mBackButton = finder.castView(view, R.id.back_button, "field 'mBackButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backButtonOnClickListener();
      }
    });
    view = finder.findRequiredView(source, R.id.forward_button, "field 'mForwardButton' and method 'forwardButtonOnClickListener'");
    target.mForwardButton = finder.castView(view, R.id.forward_button, "field 'mForwardButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forwardButtonOnClickListener();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clears the view references so the fragment does not hold on to a destroyed view hierarchy.
    target.mBottomBar = null;
    target.mWebView = null;
    target.mProgressBar = null;
    target.mReloadButton = null;
    target.mBackButton = null;
    target.mForwardButton = null;
  }
}
