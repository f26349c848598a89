/*
 * Binds the list view of the ongoing-questions fragment: bind looks up R.id.recycler_view in the
 * source and stores it in mRecyclerList, and unbind clears that field. bind must run before the
 * fragment touches the list.
 */
package net.lanranor.appgrade.question;

import android.view.View;

import butterknife.ButterKnife;

import net.lanranor.R;

public class QuestionOnGoingFragment$$ViewBinder<T extends net.lanranor.appgrade.question.QuestionOnGoingFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerList'");
    target.mRecyclerList = finder.castView(view, R.id.recycler_view, "field 'mRecyclerList'");
  }

  @Override
  public void unbind(T target) {
    target.mRecyclerList = null;
  }
}
