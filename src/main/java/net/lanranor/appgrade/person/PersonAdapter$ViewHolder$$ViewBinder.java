/*
 * Fills the six view fields of a PersonAdapter.ViewHolder from one inflated row and clears them
 * again. bind looks up each resource ID under source with findRequiredView, casts the result to
 * the field's type with castView, and assigns it. The quoted field name is only the label
 * ButterKnife uses when reporting a view that is missing or of the wrong type. unbind undoes bind
 * field by field.
 */
package net.lanranor.appgrade.person;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.lanranor.R;
import net.lanranor.views.PersonCircleImageView;

public class PersonAdapter$ViewHolder$$ViewBinder<T extends PersonAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * One local variable is reused for every lookup, and each found view goes straight into its
   * field. A missing or wrongly typed view stops binding at that field, so fields after it stay
   * unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.person_name, "field 'mNameView'");
    target.mNameView = (TextView) finder.castView(view, R.id.person_name, "field 'mNameView'");
    view = finder.findRequiredView(source, R.id.person_subtitle, "field 'mSubtitleView'");
    target.mSubtitleView = (TextView) finder.castView(view, R.id.person_subtitle, "field 'mSubtitleView'");
    view = finder.findRequiredView(source, R.id.person_picture, "field 'mPhotoView'");
    target.mPhotoView = (PersonCircleImageView) finder.castView(view, R.id.person_picture, "field 'mPhotoView'");
    view = finder.findRequiredView(source, R.id.person_favorite, "field 'mFavoriteView'");
    target.mFavoriteView = (ImageView) finder.castView(view, R.id.person_favorite, "field 'mFavoriteView'");
    view = finder.findRequiredView(source, R.id.person_recommendation_tag, "field 'mRecommendationTagView'");
    target.mRecommendationTagView = (TextView) finder.castView(view, R.id.person_recommendation_tag, "field 'mRecommendationTagView'");
    // The categories view ID comes from the net.lanranor.fcem R class, not from net.lanranor.R.
    view = finder.findRequiredView(source, net.lanranor.fcem.R.id.categories_layout, "field 'mCategoriesLayout'");
    target.mCategoriesLayout = (ViewGroup) finder.castView(view, net.lanranor.fcem.R.id.categories_layout, "field 'mCategoriesLayout'");
  }

  /**
   * Nulls exactly the six fields that bind sets, so the holder stops referencing the row's views.
   */
  @Override public void unbind(T target) {
    target.mNameView = null;
    target.mSubtitleView = null;
    target.mPhotoView = null;
    target.mFavoriteView = null;
    target.mRecommendationTagView = null;
    target.mCategoriesLayout = null;
  }
}
