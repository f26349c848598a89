/*
 * Detail screen for one product, built from the fragment_entity_detail_information layout.
 * onCreate takes the product either by id and event slug or from a parcelled list item, and sets
 * the screen name and entity for the base DetailFragment. onCreateView fills the vertical layout
 * with cards in a fixed order: image, information, about, hyperlinks, review and categories. The
 * options menu shows a favourite star tied to the product's "favorite" bookmark, and tapping it
 * hands the change to saveFavorite.
 */
package net.lanranor.appgrade.product;

import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.R;
import net.lanranor.appgrade.ZoomImageViewFragment;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Product;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ImageViewUtils;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;

/**
 * Product detail: its first image (tap to zoom), name, brand and code, its company, its stand,
 * about, hyperlinks, rating and categories, with a favourite star in the menu.
 */
public class ProductDetailFragment extends DetailFragment {

    private Product mProduct;

    /**
     * Used when the caller already holds the product. onCreate refreshes it from storage before
     * use.
     */
    public static ProductDetailFragment newInstance(Product product) {
        ProductDetailFragment fragment = new ProductDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(OBJECT, product);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used when only the id and event slug are known, for example from a link. A zero id would
     * make onCreate read OBJECT instead.
     */
    public static ProductDetailFragment newInstance(long objectId, String eventSlug) {
        ProductDetailFragment fragment = new ProductDetailFragment();
        Bundle args = new Bundle();
        args.putLong(OBJECT_ID, objectId);
        args.putString(EVENT_SLUG, eventSlug);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-zero OBJECT_ID selects the id path; otherwise OBJECT must hold a parcelled
        // product, or mProduct is null.
        if (getArguments().getLong(OBJECT_ID, 0) != 0) {
            mProduct = Product.retrieveData(getArguments().getLong(OBJECT_ID), getArguments().getString(EVENT_SLUG));
        } else {
            mProduct = getArguments().getParcelable(OBJECT);
            // The list item carries only the list fields, so the full record is loaded.
            mProduct.update();
        }
        // Both values are read by the base fragment, so they must be set here, before any view is
        // built.
        mScreenName = "Product Detail - " + mProduct.getName();
        mEntity = mProduct;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_entity_detail_information, container, false);
        mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);

        // The title is the string keyed by type plus "_detail", so type "product" reads the key
        // "product_detail". The same label heads the information card.
        getBaseActivity().configureActionBar(ResourceManager.getString(mProduct.getType() + "_detail"));
        setHasOptionsMenu(true);

        // Cards appear in the order these calls run; addImage adds nothing when the product has no
        // image.
        addImage();
        addInformationCard();
        addAboutCard(mProduct.getInfo());
        addHyperlinksCard(mProduct.getHyperlinks());
        addReviewCard(mProduct);
        addCategoryCard(mProduct);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_entity_company_detail, menu);
        // Assumes the bookmarks map is present. The star's checked state and icon both follow the
        // active favourite bookmark.
        boolean active = getBooleanFavorite((Bookmark) mProduct.getBookmarks().get("favorite"));
        menu.findItem(R.id.menu_favorite).setChecked(active);
        menu.findItem(R.id.menu_favorite).setIcon(getStar(active));
        // setIconTintList exists on MenuItem only from API 26, so older devices keep the icon's
        // own colours.
        if (Build.VERSION.SDK_INT >= 26) {
            menu.findItem(R.id.menu_favorite).setIconTintList(new ColorStateList(mainTextColorStates, mainTextColors));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_favorite) {
            // The event is still passed on to the superclass, so its own menu handling runs as
            // well.
            saveFavorite(item, mProduct);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getPageName() {
        return mScreenName;
    }

    @Override
    protected Entity getEntity() {
        return mProduct;
    }

    private void addImage() {
        // Only the first image row is used. The cursor is closed before the URL is used, so the
        // lambda below captures only the string.
        Cursor cursor = Product.retrieveProductImages(mProduct.getId(), mProduct.getEventSlug());
        String imageUrl = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("source")) : null;
        cursor.close();
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }

        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mLinearLayoutInformation.addView(imageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Called after addView, so the image view already has its layout params.
        ImageViewUtils.INSTANCE.applyProportion(imageView, getActivity());

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(Placeholder.loadingThumbnailImage())
                .showImageForEmptyUri(Placeholder.emptyThumbnailImage())
                .showImageOnFail(Placeholder.emptyThumbnailImage())
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
        // A tap opens the same URL in the zoom fragment.
        imageView.setOnClickListener(v -> getBaseActivity().switchContent(ZoomImageViewFragment.newInstance(imageUrl)));
    }

    private void addInformationCard() {
        LinearLayout card = addCard();
        // Brand and code rows appear only when non-empty, and the name row always does.
        addText(card, ResourceManager.getString(mProduct.getType() + "_detail"), mProduct.getName());
        if (!TextUtils.isEmpty(mProduct.getBrand())) {
            addText(card, ResourceManager.getString(R.string.detail_title_brand), mProduct.getBrand());
        }
        if (!TextUtils.isEmpty(mProduct.getCod())) {
            addText(card, ResourceManager.getString(R.string.detail_title_code), mProduct.getCod());
        }
        // A company with id 0 counts as none, so no company row is shown.
        if (mProduct.getCompany() != null && mProduct.getCompany().getId() != 0) {
            addCompanyView(card, mProduct.getCompany().getName(), mProduct.getCompany().getId(), mProduct.getCompany().getPhoto());
        }
        // The stand row is added every time, with the place name and place passed on as they are.
        addFloorplanView(card, ResourceManager.getString(R.string.detail_title_stand), mProduct.getPlaceName(), mProduct.getPlace());
    }
}
