/*
 * Copies views out of an inflated view tree into the view fields of a CategoryListActivity and
 * clears those fields again. bind looks up each field's view by resource id, checks its type and
 * assigns it. unbind nulls the same fields in the same order. The two methods must stay in step
 * with the @Bind annotations on the activity: the ids and types here must match those fields.
 */
package net.lanranor.appgrade.category;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.lanranor.R;
import net.lanranor.views.ColoredTextView;

public class CategoryListActivity$$ViewBinder<T extends CategoryListActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each of the fifteen lookups uses findRequiredView, so a missing id fails the whole bind rather
   * than leaving one field null. castView then checks the view against the field's declared type.
   * The quoted "field '...'" text only labels the field in the error message when either step
   * fails.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The id is passed both to the lookup and to the cast so that an error from either call can
    // report which resource it concerns.
    target.mOrFilterRadioButton = (RadioButton) finder.castView((View) finder.findRequiredView(source, R.id.or_filter_radiobutton, "field 'mOrFilterRadioButton'"), R.id.or_filter_radiobutton, "field 'mOrFilterRadioButton'");
    target.mOrFilterLabel = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.or_filter_label, "field 'mOrFilterLabel'"), R.id.or_filter_label, "field 'mOrFilterLabel'");
    target.mAndFilterRadioButton = (RadioButton) finder.castView((View) finder.findRequiredView(source, R.id.and_filter_radiobutton, "field 'mAndFilterRadioButton'"), R.id.and_filter_radiobutton, "field 'mAndFilterRadioButton'");
    target.mAndFilterLabel = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.and_filter_label, "field 'mAndFilterLabel'"), R.id.and_filter_label, "field 'mAndFilterLabel'");
    target.mFavoriteCheckBox = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.favorite_checkbox, "field 'mFavoriteCheckBox'"), R.id.favorite_checkbox, "field 'mFavoriteCheckBox'");
    target.mFavoriteLabel = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.favorite_label, "field 'mFavoriteLabel'"), R.id.favorite_label, "field 'mFavoriteLabel'");
    target.mRecommendationLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.recommendation_layout, "field 'mRecommendationLayout'"), R.id.recommendation_layout, "field 'mRecommendationLayout'");
    target.mRecommendationCheckBox = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.recommendation_checkbox, "field 'mRecommendationCheckBox'"), R.id.recommendation_checkbox, "field 'mRecommendationCheckBox'");
    target.mRecommendationLabel = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.recommendation_label, "field 'mRecommendationLabel'"), R.id.recommendation_label, "field 'mRecommendationLabel'");
    target.mCategoryCardLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.category_card_list, "field 'mCategoryCardLayout'"), R.id.category_card_list, "field 'mCategoryCardLayout'");
    target.mFilterOperatorCardTitle = (ColoredTextView) finder.castView((View) finder.findRequiredView(source, R.id.filter_operator_card_title, "field 'mFilterOperatorCardTitle'"), R.id.filter_operator_card_title, "field 'mFilterOperatorCardTitle'");
    target.mMyFiltersCardTitle = (ColoredTextView) finder.castView((View) finder.findRequiredView(source, R.id.my_filters_card_title, "field 'mMyFiltersCardTitle'"), R.id.my_filters_card_title, "field 'mMyFiltersCardTitle'");
    // The toolbar id comes from the net.lanranor.fcem R class, not net.lanranor.R. It must therefore
    // exist under that package's resources for the lookup to succeed.
    target.mToolbar = (LinearLayout) finder.castView((View) finder.findRequiredView(source, net.lanranor.fcem.R.id.toolbar, "field 'mToolbar'"), net.lanranor.fcem.R.id.toolbar, "field 'mToolbar'");
    target.mClearButton = (Button) finder.castView((View) finder.findRequiredView(source, R.id.clear_button, "field 'mClearButton'"), R.id.clear_button, "field 'mClearButton'");
    target.mApplyButton = (Button) finder.castView((View) finder.findRequiredView(source, R.id.apply_button, "field 'mApplyButton'"), R.id.apply_button, "field 'mApplyButton'");
  }

  /**
   * Nulls every field that bind set, so the activity holds no view after teardown. A field added
   * to bind needs a matching line here, or its view stays referenced.
   */
  @Override public void unbind(T target) {
    target.mOrFilterRadioButton = null;
    target.mOrFilterLabel = null;
    target.mAndFilterRadioButton = null;
    target.mAndFilterLabel = null;
    target.mFavoriteCheckBox = null;
    target.mFavoriteLabel = null;
    target.mRecommendationLayout = null;
    target.mRecommendationCheckBox = null;
    target.mRecommendationLabel = null;
    target.mCategoryCardLayout = null;
    target.mFilterOperatorCardTitle = null;
    target.mMyFiltersCardTitle = null;
    target.mToolbar = null;
    target.mClearButton = null;
    target.mApplyButton = null;
  }
}
