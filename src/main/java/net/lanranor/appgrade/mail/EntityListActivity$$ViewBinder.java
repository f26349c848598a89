/*
 * Connects the views of EntityListActivity's layout to the activity's fields and clears them
 * again. bind looks up each id in the source with findRequiredView, which fails when the view is
 * absent, and then casts the view to the field's type. unbind sets the same fields to null so that
 * the activity no longer holds the views. The quoted field names appear only in the failure
 * messages, where they identify which binding could not be made.
 */
package net.lanranor.appgrade.mail;

import android.view.View;

import butterknife.ButterKnife;

import net.lanranor.R;

/**
 * T must be the activity or a subclass of it, because bind and unbind write its fields directly.
 */
public class EntityListActivity$$ViewBinder<T extends net.lanranor.appgrade.mail.EntityListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_entity_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_entity_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.entity_selected_names, "field 'mSelectedNames'");
    target.mSelectedNames = finder.castView(view, R.id.entity_selected_names, "field 'mSelectedNames'");
    view = finder.findRequiredView(source, R.id.header, "field 'mHeader'");
    target.mHeader = finder.castView(view, R.id.header, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.empty_layout, "field 'mEmptyView'");
    target.mEmptyView = finder.castView(view, R.id.empty_layout, "field 'mEmptyView'");
    view = finder.findRequiredView(source, R.id.empty_image, "field 'mEmptyImage'");
    target.mEmptyImage = finder.castView(view, R.id.empty_image, "field 'mEmptyImage'");
    view = finder.findRequiredView(source, R.id.empty_title, "field 'mEmptyTitle'");
    target.mEmptyTitle = finder.castView(view, R.id.empty_title, "field 'mEmptyTitle'");
    view = finder.findRequiredView(source, R.id.empty_description, "field 'mEmptyDescription'");
    target.mEmptyDescription = finder.castView(view, R.id.empty_description, "field 'mEmptyDescription'");
  }

  @Override
  public void unbind(T target) {
    // Clears exactly the fields that bind sets, so the two methods must change together whenever a
    // view is added or removed.
    target.mRecyclerView = null;
    target.mSelectedNames = null;
    target.mHeader = null;
    target.mEmptyView = null;
    target.mEmptyImage = null;
    target.mEmptyTitle = null;
    target.mEmptyDescription = null;
  }
}
