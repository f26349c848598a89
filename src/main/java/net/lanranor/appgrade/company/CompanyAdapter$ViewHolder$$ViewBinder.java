/*
 * Wires each view of a company list cell into the matching field of a CompanyAdapter.ViewHolder,
 * and clears those fields again. ButterKnife looks this class up by name when the holder's
 * constructor calls ButterKnife.bind; unbind drops the references.
 */
package net.lanranor.appgrade.company;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.lanranor.R;
import net.lanranor.views.FlowLayout;

public class CompanyAdapter$ViewHolder$$ViewBinder<T extends CompanyAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two steps. findRequiredView looks the id up under source and fails with the
   * quoted field description if the view is absent. castView then casts the view to the field's
   * declared type, again naming the field if the type does not match.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.company_picture, "field 'mPictureView'");
    target.mPictureView = finder.castView(view, R.id.company_picture, "field 'mPictureView'");
    view = finder.findRequiredView(source, R.id.company_name, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.company_name, "field 'mTitleView'");
    view = finder.findRequiredView(source, R.id.company_favorite, "field 'mFavoriteView'");
    target.mFavoriteView = finder.castView(view, R.id.company_favorite, "field 'mFavoriteView'");
    view = finder.findRequiredView(source, R.id.company_visited, "field 'mVisitedView'");
    target.mVisitedView = finder.castView(view, R.id.company_visited, "field 'mVisitedView'");
    view = finder.findRequiredView(source, R.id.company_product, "field 'mProductView'");
    target.mProductView = finder.castView(view, R.id.company_product, "field 'mProductView'");
    view = finder.findRequiredView(source, R.id.company_premium_tag, "field 'mPremiumTagView'");
    target.mPremiumTagView = finder.castView(view, R.id.company_premium_tag, "field 'mPremiumTagView'");
    view = finder.findRequiredView(source, R.id.company_recommendation_tag, "field 'mRecommendationTagView'");
    target.mRecommendationTagView = finder.castView(view, R.id.company_recommendation_tag, "field 'mRecommendationTagView'");
    // The categories layout id comes from the net.lanranor.fcem R class rather than
    // net.lanranor.R, matching the @Bind on mCategoriesLayout.
    view = finder.findRequiredView(source, net.lanranor.fcem.R.id.categories_layout, "field 'mCategoriesLayout'");
    target.mCategoriesLayout = finder.castView(view, net.lanranor.fcem.R.id.categories_layout, "field 'mCategoriesLayout'");
  }

  /**
   * Nulls all eight fields that bind sets, so the holder no longer references the cell's views.
   */
  @Override public void unbind(T target) {
    target.mPictureView = null;
    target.mTitleView = null;
    target.mFavoriteView = null;
    target.mVisitedView = null;
    target.mProductView = null;
    target.mPremiumTagView = null;
    target.mRecommendationTagView = null;
    target.mCategoriesLayout = null;
  }
}
