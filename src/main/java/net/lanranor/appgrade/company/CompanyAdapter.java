/*
 * Feeds a list of companies with sticky headers. getView inflates or reuses a cell, keeps its
 * ViewHolder in the view's tag, and has the holder fill picture, name, bookmark icons, tags,
 * category chips and product count from the Company at that position. Both header views and header
 * ids come from the first letter of the company name, so adjacent companies with the same initial
 * share one header. The id is built from the normalized name, while the letter shown comes from
 * the raw name. The constructor sets up the inflater, strings, icon ids and image options once,
 * and every holder reads them.
 */
package net.lanranor.appgrade.company;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Category;
import net.lanranor.model.Company;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;
import net.lanranor.views.FlowLayout;
import net.lanranor.views.StickyListHeader;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CompanyAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private Context mContext;
    /**
     * Backing list, read by position in every getter and held by reference; updateData replaces it
     * as a whole.
     */
    private List<Company> mCompanies;

    private final LayoutInflater mLayoutInflater;

    /**
     * Singular and plural labels for the product count; bindViewHolder picks the singular one only
     * when the count is exactly 1.
     */
    private final String mStringProducts;
    private final String mStringProduct;
    /**
     * Fill color for the recommendation and premium tag backgrounds, read once from
     * AppgradeApplication.
     */
    private final int mListSectionColor;

    /**
     * Drawable resource ids for the on and off states of the favorite and visited icons.
     */
    private final int mFavoriteOnImg;
    private final int mFavoriteOffImg;
    private final int mVisitedOnImg;
    private final int mVisitedOffImg;

    private final String mRecommendationText;
    private final String mPremiumText;

    /**
     * Used by every holder's picture load: a loading placeholder while fetching, the empty
     * thumbnail for an empty URI or a failure, and caching in memory and on disk.
     */
    private final DisplayImageOptions mImageLoaderOptions;

    /**
     * Resolves the shared strings, icon ids and image options once. companies must be non-null,
     * since getCount calls size on it.
     */
    public CompanyAdapter(Context context, List<Company> companies) {
        mContext = context;
        mCompanies = companies;

        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mStringProducts = ResourceManager.getString(R.string.list_exhibitor_products);
        mStringProduct = ResourceManager.getString(R.string.list_exhibitor_product);
        mListSectionColor = AppgradeApplication.listSectionColor;
        mFavoriteOnImg = R.drawable.ic_favorite_on;
        mFavoriteOffImg = R.drawable.ic_favorite_off;
        mVisitedOnImg = R.drawable.ic_visited_on;
        mVisitedOffImg = R.drawable.ic_visited_off;

        mRecommendationText = ResourceManager.getString(R.string.recommendation_tag);
        mPremiumText = ResourceManager.getString(R.string.premium_tag);

        Drawable loadingImage = Placeholder.loadingThumbnailImage();
        Drawable emptyImage = Placeholder.emptyThumbnailImage();

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(emptyImage);
        builder.showImageOnFail(emptyImage);
        builder.showImageOnLoading(loadingImage);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        mImageLoaderOptions = builder.build();
    }

    @Override
    public int getCount() {
        return mCompanies.size();
    }

    @Override
    public Object getItem(int position) {
        return mCompanies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the company's own id, not its position.
        return mCompanies.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Company company = mCompanies.get(position);
        ViewHolder holder;

        // A null view means there is no recycled cell: inflate one, build its holder (which binds
        // the child views) and store the holder in the tag. A recycled cell gets its holder back
        // from the tag, so the tag must only ever hold a ViewHolder.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.cell_entity_company, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Per-company content is set first. The tag colors and texts below are the same for every
        // row but are applied again each time. Both tag backgrounds are cast to GradientDrawable,
        // so the cell layout must give them shape backgrounds.
        holder.bindViewHolder(company);

        // cell configuration
        ((GradientDrawable) holder.mRecommendationTagView.getBackground()).setColor(mListSectionColor);
        holder.mRecommendationTagView.setText(mRecommendationText);
        ((GradientDrawable) holder.mPremiumTagView.getBackground()).setColor(mListSectionColor);
        holder.mPremiumTagView.setText(mPremiumText);

        return view;
    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup parent) {
        // Reuses a passed header view; otherwise it creates a StickyListHeader, whose mText shows
        // the initial.
        if (view == null) {
            view = new StickyListHeader(mContext);
        }

        // Shows the first character of the raw name, upper-cased in the default locale. The name
        // must be non-empty, because substring(0, 1) throws on an empty string.
        String name = mCompanies.get(position).getName();
        ((StickyListHeader) view).mText.setText(name.substring(0, 1).toUpperCase(Locale.getDefault()));

        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // The name goes through StringNormalizer before its first letter is taken. The id is the
        // hashCode of that upper-cased letter: "apple" and "Avocado" both give "A".hashCode() and
        // so share a header.
        String name = mCompanies.get(position).getName();
        name = StringNormalizer.normalize(name);

        return name.substring(0, 1).toUpperCase(Locale.getDefault()).hashCode();
    }

    /**
     * Swaps in the new list by reference and notifies observers, so the list asks again for its
     * count and rows.
     */
    public void updateData(ArrayList<Company> companies) {
        mCompanies = companies;
        notifyDataSetChanged();
    }

    class ViewHolder {

        @Bind(R.id.company_picture)
        ImageView mPictureView;

        @Bind(R.id.company_name)
        TextView mTitleView;

        @Bind(R.id.company_favorite)
        ImageView mFavoriteView;

        @Bind(R.id.company_visited)
        ImageView mVisitedView;

        @Bind(R.id.company_product)
        TextView mProductView;

        @Bind(R.id.company_premium_tag)
        TextView mPremiumTagView;

        @Bind(R.id.company_recommendation_tag)
        TextView mRecommendationTagView;

        @Bind(net.lanranor.fcem.R.id.categories_layout)
        FlowLayout mCategoriesLayout;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * Sets every bound view from one company, because a recycled cell still shows the previous
         * row's state.
         */
        public void bindViewHolder(Company company) {
            // configuration
            ImageLoader.getInstance().displayImage(company.getPhoto(), mPictureView, mImageLoaderOptions);
            mTitleView.setText(company.getName());

            // Each bookmark flag starts as off. It turns on only when the bookmarks map exists,
            // holds the key, and the bookmark's active value is exactly 1. Favorite and visited
            // switch icons; recommendation switches the tag between GONE and VISIBLE.
            int imageResId = mFavoriteOffImg;
            if (company.getBookmarks() != null) {
                Bookmark bookmark = company.getBookmarks().get("favorite");
                if (bookmark != null && bookmark.getActive() == 1) {
                    imageResId = mFavoriteOnImg;
                }
            }
            mFavoriteView.setImageResource(imageResId);

            imageResId = mVisitedOffImg;
            if (company.getBookmarks() != null) {
                Bookmark bookmark = company.getBookmarks().get("visited");
                if (bookmark != null && bookmark.getActive() == 1) {
                    imageResId = mVisitedOnImg;
                }
            }
            mVisitedView.setImageResource(imageResId);

            int visibility = View.GONE;
            if (company.getBookmarks() != null) {
                Bookmark bookmark = company.getBookmarks().get("recommendation");
                if (bookmark != null && bookmark.getActive() == 1) {
                    visibility = View.VISIBLE;
                }
            }
            mRecommendationTagView.setVisibility(visibility);

            visibility = (company.isPremium()) ? View.VISIBLE : View.GONE;
            mPremiumTagView.setVisibility(visibility);

            // Chips are cleared first because the layout is reused across rows.
            // getColoredCategories must return a non-null list.
            mCategoriesLayout.removeAllViews();
            List<Category> categories = company.getColoredCategories();
            if (categories.size() > 0) {
                mCategoriesLayout.setVisibility(View.VISIBLE);

                for (Category category : categories) {
                    // Inflated with a null parent, so the tag layout's own root layout params are
                    // not applied when the chip is added.
                    TextView textView = (TextView) mLayoutInflater.inflate(R.layout.text_view_tag, null, false);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(category.getName());

                    // Falls back to the default category color when the category has no color
                    // string. A non-empty string goes to Color.parseColor, which throws
                    // IllegalArgumentException if it cannot parse the value.
                    int color = mContext.getResources().getColor(R.color.default_category_color);
                    if (!TextUtils.isEmpty(category.getColor())) {
                        color = Color.parseColor(category.getColor());
                    }
                    ((GradientDrawable) textView.getBackground().mutate()).setColor(color);

                    // The background was mutated before coloring, so each chip keeps its own color
                    // instead of sharing drawable state with other chips.
                    mCategoriesLayout.addView(textView);
                }
            } else {
                mCategoriesLayout.setVisibility(View.GONE);
            }

            // A count of exactly 1 picks the singular label, and a count of 0 or less hides the
            // view. For example, 3 shows "3 " followed by the plural label lower-cased in the
            // default locale.
            long productCount = company.getProductCount();
            String productText = (productCount == 1) ? mStringProduct : mStringProducts;
            visibility = (productCount > 0) ? View.VISIBLE : View.GONE;

            mProductView.setText(productCount + " " + productText.toLowerCase(Locale.getDefault()));
            mProductView.setVisibility(visibility);
        }
    }
}
