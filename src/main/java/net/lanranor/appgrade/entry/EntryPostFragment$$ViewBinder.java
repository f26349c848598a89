/*
 * Butter Knife binder for EntryPostFragment. bind finds four views in the source by id, assigns
 * them to the fragment's fields, and connects the image and send buttons to the fragment's click
 * methods; unbind clears those fields. The description passed to findRequiredView names the field
 * and method in the error it raises when a view is missing.
 */
package net.lanranor.appgrade.entry;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class EntryPostFragment$$ViewBinder<T extends net.lanranor.appgrade.entry.EntryPostFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.timeline_post_image_button, "field 'mImageButton' and method 'imageOnClickListener'");
    target.mImageButton = finder.castView(view, R.id.timeline_post_image_button, "field 'mImageButton'");
    // The debouncing listener drops further clicks that come right after one, so a quick double
    // tap runs the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imageOnClickListener();
      }
    });
    view = finder.findRequiredView(source, R.id.timeline_post_send_button, "field 'mSendButton' and method 'sendOnClickListener'");
    target.mSendButton = finder.castView(view, R.id.timeline_post_send_button, "field 'mSendButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendOnClickListener();
      }
    });
    view = finder.findRequiredView(source, R.id.timeline_post_content_text_view, "field 'mContentTextView'");
    target.mContentTextView = finder.castView(view, R.id.timeline_post_content_text_view, "field 'mContentTextView'");
    view = finder.findRequiredView(source, R.id.timeline_post_image_view, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.timeline_post_image_view, "field 'mImageView'");
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the click listeners stay attached to the views.
    target.mImageButton = null;
    target.mSendButton = null;
    target.mContentTextView = null;
    target.mImageView = null;
  }
}
