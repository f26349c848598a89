/*
 * Connects the question-post fragment to its layout. bind stores the views with ids question_post
 * and question_post_button in mQuestionPost and mQuestionButton, and routes button clicks to
 * newQuestionClickListener. unbind nulls both fields.
 */
package net.lanranor.appgrade.question;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class QuestionPostFragment$$ViewBinder<T extends net.lanranor.appgrade.question.QuestionPostFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.question_post, "field 'mQuestionPost'");
    target.mQuestionPost = finder.castView(view, R.id.question_post, "field 'mQuestionPost'");
    view = finder.findRequiredView(source, R.id.question_post_button, "field 'mQuestionButton' and method 'newQuestionClickListener'");
    target.mQuestionButton = finder.castView(view, R.id.question_post_button, "field 'mQuestionButton'");
    // The debouncing listener ignores further clicks until its reset has run, so a quick double
    // tap calls newQuestionClickListener only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newQuestionClickListener();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mQuestionPost = null;
    target.mQuestionButton = null;
  }
}
