/*
 * Adapter for a sticky-header list of products. getView inflates or reuses a product cell and
 * fills it through a ViewHolder kept in the view's tag. Header views and header ids both come from
 * the first letter of the product name, so rows with the same key share one header. updateData
 * swaps in a new list and redraws. The section colour, tag texts and image options are read once
 * in the constructor and shared by every row.
 */
package net.lanranor.appgrade.product;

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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Category;
import net.lanranor.model.Product;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;
import net.lanranor.views.FlowLayout;
import net.lanranor.views.StickyListHeader;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * List adapter for product cells (picture, name, favourite icon, premium and recommendation tags,
 * coloured categories), grouped under sticky headers keyed by the first letter of the name.
 */
public class ProductAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private final Context mContext;
    /**
     * Not final, because updateData replaces the list.
     */
    private List<Product> mProducts;
    private final LayoutInflater mLayoutInflater;
    /**
     * Taken from the application when the adapter is built, so a later colour change needs a new
     * adapter to show.
     */
    private final int mListSectionColor;
    private final String mRecommendationText;
    private final String mPremiumText;
    private final DisplayImageOptions mImageLoaderOptions;

    public ProductAdapter(Context context, ArrayList<Product> products) {
        mContext = context;
        mProducts = products;
        mLayoutInflater = LayoutInflater.from(context);
        mListSectionColor = AppgradeApplication.listSectionColor;
        mRecommendationText = ResourceManager.getString(R.string.recommendation_tag);
        mPremiumText = ResourceManager.getString(R.string.premium_tag);

        // One set of image options serves all rows: the empty thumbnail for a missing or failed
        // picture, the loading thumbnail meanwhile, and caching in memory and on disk.
        Drawable emptyImage = Placeholder.emptyThumbnailImage();
        mImageLoaderOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(emptyImage)
                .showImageOnFail(emptyImage)
                .showImageOnLoading(Placeholder.loadingThumbnailImage())
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        return mProducts.size();
    }

    @Override
    public Object getItem(int position) {
        return mProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mProducts.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view already carries its holder in the tag, so findViewById runs only when a
        // cell is first inflated.
        ViewHolder holder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.cell_entity_product, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.bindViewHolder(mProducts.get(position));
        return view;
    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = new StickyListHeader(mContext);
        }
        ((StickyListHeader) view).mText.setText(firstLetter(mProducts.get(position).getName()));
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the hash of the upper-cased first letter of the normalized name, so
        // names with the same key fall under one header. This assumes the list is sorted so that
        // those names sit next to each other.
        return firstLetter(StringNormalizer.normalize(mProducts.get(position).getName())).hashCode();
    }

    private static String firstLetter(String name) {
        // Empty or null names give the empty key and a blank header; otherwise the first character
        // is upper-cased in the device locale, so "apple" gives "A".
        return TextUtils.isEmpty(name) ? "" : name.substring(0, 1).toUpperCase(Locale.getDefault());
    }

    /**
     * The new list is used directly, not copied, and notifyDataSetChanged redraws the rows and
     * headers.
     */
    public void updateData(ArrayList<Product> products) {
        mProducts = products;
        notifyDataSetChanged();
    }

    /**
     * Inner, not static, because binding uses the adapter's inflater, context, colour and image
     * options.
     */
    private class ViewHolder {
        final ImageView mPictureView;
        final TextView mTitleView;
        final ImageView mFavoriteView;
        final TextView mPremiumTagView;
        final TextView mRecommendationTagView;
        final FlowLayout mCategoriesLayout;

        ViewHolder(View view) {
            mPictureView = (ImageView) view.findViewById(R.id.product_picture);
            mTitleView = (TextView) view.findViewById(R.id.product_name);
            mFavoriteView = (ImageView) view.findViewById(R.id.product_favorite);
            mPremiumTagView = (TextView) view.findViewById(R.id.product_premium_tag);
            mRecommendationTagView = (TextView) view.findViewById(R.id.product_recommendation_tag);
            mCategoriesLayout = (FlowLayout) view.findViewById(R.id.categories_layout);

            ((GradientDrawable) mPremiumTagView.getBackground()).setColor(mListSectionColor);
            mPremiumTagView.setText(mPremiumText);
            ((GradientDrawable) mRecommendationTagView.getBackground()).setColor(mListSectionColor);
            mRecommendationTagView.setText(mRecommendationText);
        }

        void bindViewHolder(Product product) {
            // Recycled views are passed to the loader again, so the picture always follows the
            // product now bound.
            ImageLoader.getInstance().displayImage(product.getPhoto(), mPictureView, mImageLoaderOptions);
            mTitleView.setText(product.getName());

            // Favourite and recommendation both come from the product's bookmarks map; premium
            // comes from a product field.
            mFavoriteView.setImageResource(isActive(product, "favorite") ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off);
            mRecommendationTagView.setVisibility(isActive(product, "recommendation") ? View.VISIBLE : View.GONE);
            mPremiumTagView.setVisibility(product.isPremium() ? View.VISIBLE : View.GONE);

            // A recycled cell still holds the previous product's category tags, so they are
            // cleared before the new ones are added.
            mCategoriesLayout.removeAllViews();
            List<Category> categories = product.getColoredCategories();
            if (categories != null && categories.size() > 0) {
                mCategoriesLayout.setVisibility(View.VISIBLE);
                for (Category category : categories) {
                    // Inflated with no parent, since the FlowLayout adds it right after.
                    TextView textView = (TextView) mLayoutInflater.inflate(R.layout.text_view_tag, null, false);
                    textView.setText(category.getName());
                    // Categories with no colour use the default category colour from resources.
                    int color = mContext.getResources().getColor(R.color.default_category_color);
                    if (!TextUtils.isEmpty(category.getColor())) {
                        color = Color.parseColor(category.getColor());
                    }
                    ((GradientDrawable) textView.getBackground().mutate()).setColor(color);
                    mCategoriesLayout.addView(textView);
                }
            } else {
                mCategoriesLayout.setVisibility(View.GONE);
            }
        }

        private boolean isActive(Product product, String type) {
            if (product.getBookmarks() == null) {
                return false;
            }
            Bookmark bookmark = (Bookmark) product.getBookmarks().get(type);
            // Only an active value of 1 counts as on; a missing bookmark or a null map counts as
            // off.
            return bookmark != null && bookmark.getActive() == 1;
        }
    }
}
