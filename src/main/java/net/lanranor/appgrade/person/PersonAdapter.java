/*
 * Feeds a list of Person objects into a sticky-header list. getView inflates a row or reuses one,
 * and the inner ViewHolder fills in its photo, name, subtitle, favorite star, recommendation tag
 * and category badges. getHeaderView and getHeaderId group rows by a header text that depends on
 * the current sort type. The person list and the sort type are shared mutable state: updateData
 * swaps the list and refreshes, while setSelectedSortType only records the type. ViewHolder is a
 * non-static inner class, so it reads the adapter's image options, drawables, inflater and context
 * directly.
 */
package net.lanranor.appgrade.person;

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
import net.lanranor.model.Person;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.PersonCircleImageView;
import net.lanranor.views.StickyListHeader;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PersonAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	
	private Context mContext;
	private List<Person> mPersons;
	private final LayoutInflater mLayoutInflater;
	/**
	 * Built once and shared by every row: images are cached in memory and on disk, the loading
	 * placeholder shows while fetching, and the empty image covers both an empty URI and a failed
	 * load.
	 */
	private final DisplayImageOptions mImageLoaderOptions;
	private final int mListSectionColor;
	private final int mFavoriteOnImg;
	private final int mFavoriteOffImg;
	private final String mRecommendationText;
	
	/**
	 * Stays null until setSelectedSortType is called, and getHeaderText then groups by the first
	 * letter of the name.
	 */
	private PersonFragment.PersonSortType mSelectedSortType;
	
	public PersonAdapter(Context context, List<Person> persons) {
		mContext = context;
		mPersons = persons;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		Drawable loadingImg = Placeholder.loadingPersonImage();
		Drawable emptyImg = Placeholder.emptyPersonImage();
		mListSectionColor = AppgradeApplication.listSectionColor;
		
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.showImageForEmptyUri(emptyImg);
		builder.showImageOnLoading(loadingImg);
		builder.showImageOnFail(emptyImg);		
		mImageLoaderOptions = builder.build();
		
		mFavoriteOnImg = R.drawable.ic_favorite_on;
		mFavoriteOffImg = R.drawable.ic_favorite_off;
		
		mRecommendationText = ResourceManager.getString(R.string.recommendation_tag);
	}

	@Override
	public int getCount() {
		return mPersons.size();
	}

	@Override
	public Object getItem(int position) {
		return mPersons.get(position);
	}

	/**
	 * The row ID is the person's own ID, so adapter IDs follow Person.getId rather than list
	 * position.
	 */
	@Override
	public long getItemId(int position) {
		Person person = mPersons.get(position);
		return person.getId();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Person person = mPersons.get(position);
		final ViewHolder holder;
		// The holder is stored in the row's tag when the row is first inflated and read back on
		// reuse, so view lookup runs once per row view.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.cell_entity_person, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.bindViewHolder(person);
		
        // The tag's background must be a GradientDrawable or the cast throws; it is recolored with
        // the list section color on every bind.
        Drawable background = holder.mRecommendationTagView.getBackground();
        GradientDrawable drawable = (GradientDrawable) background;
        drawable.setColor(mListSectionColor);

		return convertView;
	}
	
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
	    if (convertView == null) {
	        convertView = new StickyListHeader(mContext);
	    }
	    
	    ((StickyListHeader) convertView).mText.setText(getHeaderText(position));
	    
	    return convertView;
	}
	
	@Override
	public long getHeaderId(int position) {
	    // Rows whose header text is equal share one header, e.g. "Anna" and "alex" both give "A"
	    // and fall under the same section.
	    return getHeaderText(position).hashCode();
	}
	
	/**
	 * Header text is the first letter of the name, or the whole company name when sorting by
	 * company. An empty name throws on substring, and a null company name gives an empty header.
	 */
	private String getHeaderText(int position) {
		if (mSelectedSortType != null) {
			switch (mSelectedSortType) {
			case PERSON_NAME_AZ:
			case PERSON_NAME_ZA:
				// E.g. "zoe" gives "Z" under both A–Z and Z–A sorting.
				return mPersons.get(position).getName().substring(0, 1).toUpperCase(Locale.getDefault());
			case PERSON_COMPANY_NAME_AZ:
			case PERSON_COMPANY_NAME_ZA:
				String companyName = mPersons.get(position).getCompanyName();
				// Company names are uppercased, so "Acme" and "acme" land under the same "ACME"
				// header.
				return companyName == null ? "" : companyName.toUpperCase(Locale.getDefault());
			}
		}
		
		return mPersons.get(position).getName().substring(0, 1).toUpperCase(Locale.getDefault());
	}
	
	/**
	 * Does not call notifyDataSetChanged, so headers follow the new type only when the list next
	 * redraws or updateData is called.
	 */
	public void setSelectedSortType(PersonFragment.PersonSortType sortType) {
		mSelectedSortType = sortType;
	}
	
	/**
	 * Replaces the list reference rather than copying it, then refreshes every visible row.
	 */
	public void updateData(ArrayList<Person> persons) {
		mPersons = persons;
		notifyDataSetChanged();
	}
	
	class ViewHolder {
		
		/**
		 * Filled by the generated binder in the constructor below; the categories ID comes from
		 * the other R class.
		 */
		@Bind(R.id.person_name)					TextView mNameView;
		@Bind(R.id.person_subtitle)				TextView mSubtitleView;
		@Bind(R.id.person_picture)				PersonCircleImageView mPhotoView;
		@Bind(R.id.person_favorite)				ImageView mFavoriteView;
		@Bind(R.id.person_recommendation_tag)	TextView mRecommendationTagView;
		@Bind(net.lanranor.fcem.R.id.categories_layout)	ViewGroup mCategoriesLayout;		
		
		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
		
		/**
		 * Every view is reset on each call because rows are recycled and would otherwise keep the
		 * previous person's state.
		 */
		public void bindViewHolder(Person person) {
			ImageLoader.getInstance().displayImage(person.getPhoto(), mPhotoView, mImageLoaderOptions);
			mNameView.setText(person.getName());

			// Only non-empty parts are joined: company "Acme" and job "Engineer" give "Acme |
			// Engineer", a job alone gives "Engineer", and neither hides the subtitle.
			List<String> filled = new ArrayList<String>();
			String companyName = person.getCompanyName();
			String jobTitle = person.getJobTitle();
			if (!TextUtils.isEmpty(companyName)) filled.add(companyName);
			if (!TextUtils.isEmpty(jobTitle)) filled.add(jobTitle);
			String subtitle = TextUtils.join(" | ", filled);
			if (TextUtils.isEmpty(subtitle)) {
				mSubtitleView.setVisibility(View.GONE);
			} else {
				mSubtitleView.setVisibility(View.VISIBLE);
				mSubtitleView.setText(subtitle);				
			}
			
			// The star is on only when a "favorite" bookmark exists with active == 1, and off when
			// bookmarks are null, the entry is absent or it is inactive.
			int drawableId = mFavoriteOffImg;
			if (person.getBookmarks() != null) {
				Bookmark bookmark = person.getBookmarks().get("favorite");
				drawableId = (bookmark != null && bookmark.getActive() == 1) ? mFavoriteOnImg : mFavoriteOffImg;
			}
			mFavoriteView.setImageResource(drawableId);
			
			// The text defaults to the recommendation label and is replaced by the contact label
			// when "match" is active, so match wins over recommendation when both are set.
			int visibility = getRecommendationTagVisibility(person);
			mRecommendationTagView.setVisibility(visibility);
			mRecommendationTagView.setText(mRecommendationText);

			if (person.getBookmarks() != null) {
				Bookmark bookmark = person.getBookmarks().get("match");
				if (bookmark != null && bookmark.getActive() == 1) {
					mRecommendationTagView.setText(ResourceManager.getString(R.string.contact_tag));
				}
			}
			
			// Clears badges left by the person previously shown in this recycled row.
			mCategoriesLayout.removeAllViews();
			List<Category> categories = person.getColoredCategories();
			
			// getColoredCategories must not return null here; an empty list hides the badge row.
			if (categories.size() > 0) {

				mCategoriesLayout.setVisibility(View.VISIBLE);
				for (Category category : categories) {
					// Inflated with no parent, so layout attributes on the tag layout's root are
					// not applied before addView.
					TextView categoryTextView = (TextView) mLayoutInflater.inflate(R.layout.text_view_tag, null, false);
					categoryTextView.setVisibility(View.VISIBLE);
					categoryTextView.setText(category.getName());

					// Falls back to the default category color, and otherwise parses the
					// category's string, e.g. "#FF0000"; Color.parseColor throws on a string it
					// cannot read.
					int color = mContext.getResources().getColor(R.color.default_category_color);
					if (!TextUtils.isEmpty(category.getColor())) {
						color = Color.parseColor(category.getColor());
					}

					// mutate gives this badge its own drawable state, so recoloring it does not
					// change other badges made from the same background resource.
					Drawable categoryBudge = categoryTextView.getBackground().mutate();
					GradientDrawable drawable = (GradientDrawable) categoryBudge;
					drawable.setColor(color);
					mCategoriesLayout.addView(categoryTextView);
				}
			} else {
				mCategoriesLayout.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Returns VISIBLE only when bookmarks exist and either "recommendation" or "match" has
		 * active == 1, and GONE otherwise, including for null bookmarks.
		 */
		private int getRecommendationTagVisibility(Person person){

			int retVal = View.GONE;
			if(person.getBookmarks() != null) {

				Bookmark recommendationBookmark = person.getBookmarks().get("recommendation");
				Bookmark matchBookmark = person.getBookmarks().get("match");
				if ((recommendationBookmark!= null && recommendationBookmark.getActive() == 1) || (matchBookmark != null && matchBookmark.getActive() == 1)) {
					retVal = View.VISIBLE;
				}
			}

			return retVal;

		}
		
	}
	
}
