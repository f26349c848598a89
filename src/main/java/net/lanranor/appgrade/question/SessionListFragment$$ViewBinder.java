/*
 * Attaches the empty-state views of the session list fragment. bind fetches the title,
 * description, list description and redirect button by id into the fragment's fields, and makes
 * the button call goToOnGoing. unbind sets all four fields back to null.
 */
package net.lanranor.appgrade.question;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class SessionListFragment$$ViewBinder<T extends net.lanranor.appgrade.question.SessionListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Fields are assigned in order, so if a later id is missing, the earlier fields are already
    // set when bind throws.
    view = finder.findRequiredView(source, R.id.session_title, "field 'mEmptyTitle'");
    target.mEmptyTitle = finder.castView(view, R.id.session_title, "field 'mEmptyTitle'");
    view = finder.findRequiredView(source, R.id.session_description, "field 'mEmptyDescription'");
    target.mEmptyDescription = finder.castView(view, R.id.session_description, "field 'mEmptyDescription'");
    view = finder.findRequiredView(source, R.id.on_going_list_description, "field 'mEmptyListDescription'");
    target.mEmptyListDescription = finder.castView(view, R.id.on_going_list_description, "field 'mEmptyListDescription'");
    view = finder.findRequiredView(source, R.id.button_sessions_redirect, "field 'mEmptyButton' and method 'goToOnGoing'");
    target.mEmptyButton = finder.castView(view, R.id.button_sessions_redirect, "field 'mEmptyButton'");
    // The listener goes on the same view that was just cast into mEmptyButton, and is debounced so
    // that rapid taps call goToOnGoing once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToOnGoing();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clearing all four references lets the destroyed views be released; the click listener stays
    // on the button view itself.
    target.mEmptyTitle = null;
    target.mEmptyDescription = null;
    target.mEmptyListDescription = null;
    target.mEmptyButton = null;
  }
}
