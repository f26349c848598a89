/*
 * Builds the tabbed product screen. On attach it reads a configured tab order for the entity type
 * and creates one ProductListFragment per tab, each seeded with the sort, favorite, recommendation
 * and category state held by the base class. The premium and recommendation tabs, and their list
 * fragments, are created only when the database reports matching rows. applySearch and applyFilter
 * later push the base class's current search and filter values into each created list, and
 * applyFilter also reloads them. The nested sort enum supplies the SQL ordering fragment and
 * display label for each sort choice the base class offers.
 */
package net.lanranor.appgrade.product;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lanranor.R;
import net.lanranor.appgrade.category.CategoryListActivity;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.EntityListFragment;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;

public class ProductFragment extends EntityListFragment {

	private ProductListFragment mAllListFragment;
	private ProductListFragment mPremiumListFragment;
	private ProductListFragment mRecommendationListFragment;

	private boolean mHasPremium = false;
	private boolean mHasRecommendation = false;

	/**
	 * Each constant maps to an ordering clause on product.name using the LOCALIZED collation, plus
	 * its label; the trailing empty-string returns are reached only by a constant that has no
	 * case.
	 */
	public enum ProductSortType implements CategoryListActivity.SortType {
		PRODUCT_NAME_AZ, PRODUCT_NAME_ZA;

		@Override
		public String toSQL() {
			switch (this) {
				case PRODUCT_NAME_AZ:
					return "product.name COLLATE LOCALIZED ASC";
				case PRODUCT_NAME_ZA:
					return "product.name COLLATE LOCALIZED DESC";
			}
			return "";
		}

		@Override
		public String toText() {
			switch (this) {
				case PRODUCT_NAME_AZ:
					return ResourceManager.getString(R.string.filter_sort_name_az);
				case PRODUCT_NAME_ZA:
					return ResourceManager.getString(R.string.filter_sort_name_za);
			}
			return "";
		}
	}

	/**
	 * The showcase type is stored under "type" and read back in onAttach, which falls back to
	 * "showcase" when no arguments are set.
	 */
	public static ProductFragment newInstance(String showcaseType) {
		ProductFragment fragment = new ProductFragment();
		Bundle args = new Bundle();
		args.putString("type", showcaseType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		// Both are set before super.onAttach, so they are already in place whenever the base
		// class's attach logic runs.
		this.mEntityName = "product";
		this.mEntityType = getArguments() != null ? getArguments().getString("type") : "showcase";
		super.onAttach(activity);
		// The key is built from the entity type, e.g. "showcase_tab_order"; an empty result falls
		// back to the order premium, all, recommendation.
		List<String> optionList = ResourceManager.getConfigList(this.mEntityType + "_tab_order");
		ArrayList<Tab> tabList = new ArrayList<>();
		this.mHasPremium = AppgradeDatabase.getInstance().hasAnyPremiumProduct();
		this.mHasRecommendation = AppgradeDatabase.getInstance().hasAnyRecommendation("product", this.mEntityType);
		// The All fragment is created whether or not the order lists "all", because applySearch
		// and applyFilter both gate on it.
		this.mAllListFragment = ProductListFragment.newInstance(this.mEntityType);
		this.mAllListFragment.setSelectedSortType(this.mSelectedSortType);
		this.mAllListFragment.setFavorite(this.mFilterFavorite);
		this.mAllListFragment.setRecommendation(this.mFilterRecommendation);
		this.mAllListFragment.setCategoryFilterOperator(this.mCategoryFilterOperator);
		this.mAllListFragment.setCategoryIds(this.mFilterCategoryIds);
		if (optionList.size() == 0) {
			optionList = ResourceManager.getConfigTabOrderList("premium,all,recommendation");
		}
		for (int i = 0; i < optionList.size(); i++) {
			String option = optionList.get(i);
			// c starts at a value none of the branches below handle, so an unrecognized option
			// adds no tab; each hash check is confirmed with equals, so only the exact strings
			// "premium", "all" and "recommendation" map to 0, 1 and 2.
			char c = 65535;
			int hashCode = option.hashCode();
			if (hashCode != -1028636743) {
				if (hashCode != -318452137) {
					if (hashCode == 96673 && option.equals("all")) {
						c = 1;
					}
				} else if (option.equals("premium")) {
					c = 0;
				}
			} else if (option.equals("recommendation")) {
				c = 2;
			}
			// Tabs follow the list order, and a repeated option adds its tab again. Example: with
			// the default order and no premium products, premium is skipped and the tabs become
			// All then Recommendation, the latter only if a recommended product exists for this
			// type.
			if (c == 0) {
				if (this.mHasPremium) {
					this.mPremiumListFragment = ProductListFragment.newInstance(this.mEntityType);
					this.mPremiumListFragment.setPremium(true);
					this.mPremiumListFragment.setSelectedSortType(this.mSelectedSortType);
					this.mPremiumListFragment.setFavorite(this.mFilterFavorite);
					this.mPremiumListFragment.setRecommendation(this.mFilterRecommendation);
					this.mPremiumListFragment.setCategoryFilterOperator(this.mCategoryFilterOperator);
					this.mPremiumListFragment.setCategoryIds(this.mFilterCategoryIds);
					tabList.add(new Tab(ResourceManager.getString(R.string.tab_premium), this.mPremiumListFragment, this.mEntityType + " List Premium"));
				}
			} else if (c == 1) {
				tabList.add(new Tab(ResourceManager.getString(R.string.tab_all), this.mAllListFragment, this.mEntityType + " List"));
			} else if (c == 2 && this.mHasRecommendation) {
				this.mRecommendationListFragment = ProductListFragment.newInstance(this.mEntityType);
				this.mRecommendationListFragment.setSelectedSortType(this.mSelectedSortType);
				this.mRecommendationListFragment.setFavorite(this.mFilterFavorite);
				this.mRecommendationListFragment.setRecommendation(true);
				this.mRecommendationListFragment.setCategoryFilterOperator(this.mCategoryFilterOperator);
				this.mRecommendationListFragment.setCategoryIds(this.mFilterCategoryIds);
				tabList.add(new Tab(ResourceManager.getString(R.string.tab_recommendation), this.mRecommendationListFragment, this.mScreenName + " List Recommendation"));
			}
		}
		// The list may be empty if every configured option was skipped.
		setTabs(tabList);
	}

	@Override
	protected void applySearch() {
		if (this.mAllListFragment != null && this.mAllListFragment.isVisible()) {
			this.mAllListFragment.setSearch(this.mSearch);
			if (this.mHasPremium) {
				this.mPremiumListFragment.setSearch(this.mSearch);
				this.mPremiumListFragment.setPremium(true);
			}
			if (this.mHasRecommendation) {
				this.mRecommendationListFragment.setSearch(this.mSearch);
				this.mRecommendationListFragment.setRecommendation(true);
			}
		}
	}

	@Override
	protected void applyFilter() {
		if (this.mAllListFragment != null && this.mAllListFragment.isVisible()) {
			this.mAllListFragment.setSelectedSortType(this.mSelectedSortType);
			this.mAllListFragment.setFavorite(this.mFilterFavorite);
			this.mAllListFragment.setRecommendation(this.mFilterRecommendation);
			this.mAllListFragment.setCategoryFilterOperator(this.mCategoryFilterOperator);
			this.mAllListFragment.setCategoryIds(this.mFilterCategoryIds);
			this.mAllListFragment.update();
			if (this.mHasPremium) {
				this.mPremiumListFragment.setSelectedSortType(this.mSelectedSortType);
				this.mPremiumListFragment.setFavorite(this.mFilterFavorite);
				this.mPremiumListFragment.setRecommendation(this.mFilterRecommendation);
				this.mPremiumListFragment.setCategoryFilterOperator(this.mCategoryFilterOperator);
				this.mPremiumListFragment.setCategoryIds(this.mFilterCategoryIds);
				this.mPremiumListFragment.update();
			}
			if (this.mHasRecommendation) {
				this.mRecommendationListFragment.setSelectedSortType(this.mSelectedSortType);
				this.mRecommendationListFragment.setFavorite(this.mFilterFavorite);
				this.mRecommendationListFragment.setRecommendation(true);
				this.mRecommendationListFragment.setCategoryFilterOperator(this.mCategoryFilterOperator);
				this.mRecommendationListFragment.setCategoryIds(this.mFilterCategoryIds);
				this.mRecommendationListFragment.update();
			}
		}
	}

	@Override
	protected CategoryListActivity.SortType getDefaultSortType() {
		return ProductSortType.PRODUCT_NAME_AZ;
	}

	@Override
	protected ArrayList<CategoryListActivity.SortType> getSortTypes() {
		return new ArrayList<>(Arrays.asList(ProductSortType.values()));
	}
}
