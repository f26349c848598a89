/*
 * List screen base that restores its sort, category, favourite and recommendation filters from
 * per-event preferences on attach. It offers a filter menu that opens CategoryListActivity and a
 * date menu built from the start dates of "ongoing" entries. Search text, returned filters and
 * chosen dates reach subclasses through the applySearch, applyFilter and applyDates hooks.
 * Preference keys join the inherited mEntityName and mEntityType, so each kind of list keeps its
 * own filters. onActivityResult writes back the same keys that onAttach reads.
 */
package net.lanranor.framework.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.analytics.events.FilterApplyClick;
import net.lanranor.analytics.events.SearchClick;
import net.lanranor.appgrade.category.CategoryListActivity;
import net.lanranor.appgrade.company.CompanyFragment;
import net.lanranor.appgrade.person.PersonFragment;
import net.lanranor.appgrade.product.ProductFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.AnalyticsHelperKt;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;

public class EntityListFragment extends TabFragment
{
    /**
     * Ties the result of the filter activity back to onActivityResult.
     */
    public static final int FILTER_REQUEST_CODE = 102;

    protected ArrayList<Long> mFilterCategoryIds = new ArrayList<>();
    protected CategoryListActivity.SortType mSelectedSortType = null;
    protected Boolean mFilterFavorite = false;
    protected Boolean mFilterRecommendation = false;
    protected CategoryListActivity.CategoryFilterOperator mCategoryFilterOperator = CategoryListActivity.CategoryFilterOperator.OR;
    /**
     * Holds normalized text, which is what subclasses read in applySearch.
     */
    protected String mSearch = "";

    protected Cursor mCursorCategories;
    /**
     * Index 0 is the "all dates" entry, and the other entries are formatted start dates.
     */
    private CharSequence[] mDateList;

    @Override
    public void onAttach(Activity a)
    {
        super.onAttach(a);

        // The preferences file is named after the current event slug, so filters are kept per
        // event.
        SharedPreferences preferences = AppgradeApplication.getContext().getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), Context.MODE_PRIVATE);

        String categoryAll = preferences.getString(mEntityName + "|" + mEntityType + "|CATEGORY_IDS", "");
        mFilterCategoryIds = new ArrayList<>();
        // Stored "3,7" gives [3, 7], and an empty string splits to no elements, which gives an
        // empty list.
        String[] categories = TextUtils.split(categoryAll, ",");
        for (String category : categories)
            mFilterCategoryIds.add(Long.parseLong(category));
        mCategoryFilterOperator = CategoryListActivity.CategoryFilterOperator.valueOf(preferences.getString(mEntityName + "|" + mEntityType + "|CATEGORY_FILTER_OPERATOR", "OR"));
        mFilterFavorite = preferences.getBoolean(mEntityName + "|" + mEntityType + "|INCLUDE_FAVORITES", false);
        mFilterRecommendation = preferences.getBoolean(mEntityName + "|" + mEntityType + "|INCLUDE_RECOMMENDED", false);

        // The stored name is tried against the company, person and product sort enums in turn.
        // valueOf throws for a name an enum lacks, and the empty catch moves on to the next enum.
        // The first match wins, and no match falls back to getDefaultSortType. A sort type that is
        // already set is kept.
        String sortType = preferences.getString(mEntityName + "|" + mEntityType + "|SELECTED_SORT_TYPE", "");
        if (mSelectedSortType == null)
        {
            try
            {
                mSelectedSortType = CompanyFragment.CompanySortType.valueOf(sortType);
            }
            catch (Exception e)
            {
            }
        }
        if (mSelectedSortType == null)
        {
            try
            {
                mSelectedSortType = PersonFragment.PersonSortType.valueOf(sortType);
            }
            catch (Exception e)
            {
            }
        }
        if (mSelectedSortType == null)
        {
            try
            {
                mSelectedSortType = ProductFragment.ProductSortType.valueOf(sortType);
            }
            catch (Exception e)
            {
            }
        }
        if (mSelectedSortType == null)
            mSelectedSortType = getDefaultSortType();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Both option lists are loaded at creation, and either filter opens on its own when its
        // resource flag is on and it has choices.
        mCursorCategories = getCategoriesFromBD();
        if (isCategoryFilterOpen())
            showFilterCategories();

        mDateList = getDatesFromBD();
        if (isDateFilterOpen())
            showFilterDates();
    }

    protected boolean isCategoryFilterOpen()
    {
        // Requires at least two categories, since one category leaves nothing to choose.
        return ResourceManager.getFlag(mEntityType + "_category_filter_open") && mCursorCategories.getCount() > 1;
    }

    private boolean isDateFilterOpen()
    {
        // The count includes the "all" entry, so a length over 1 means at least one real date.
        return ResourceManager.getFlag(mEntityType + "_date_filter_open") && mDateList.length > 1;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        SearchView search = (SearchView) menu.findItem(R.id.menu_search).getActionView();

        // After the menu is rebuilt, this puts the search text back without submitting it, and
        // clearFocus keeps the keyboard closed.
        if (!TextUtils.isEmpty(mSearch))
        {
            search.setQuery(mSearch, false);
            search.setIconified(false);
            search.clearFocus();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.fragment_menu_entity, menu);
        // The icon shows whether any filter is active.
        menu.findItem(R.id.menu_filter).setIcon(isSomeFilterEnable() ? R.drawable.icon_filter_on : R.drawable.icon_filter_off);
        // MenuItem.setIconTintList exists from API 26; the colour arrays come from
        // ContentFragment.
        if (Build.VERSION.SDK_INT >= 26) {
            menu.findItem(R.id.menu_filter).setIconTintList(new ColorStateList(mainTextColorStates, mainTextColors));
            menu.findItem(R.id.menu_calendar).setIconTintList(new ColorStateList(mainTextColorStates, mainTextColors));
        }

        if (mCursorCategories == null)
            mCursorCategories = getCategoriesFromBD();
        // The filter item is removed only when there are no categories and no sort types, since
        // the filter screen would then have nothing to offer.
        if (mCursorCategories.getCount() == 0 &&
                getSortTypes() == null)
        {
            menu.removeItem(R.id.menu_filter);
        }

        if (mDateList == null)
            mDateList = getDatesFromBD();
        // Fewer than two entries means only "all" (or nothing at all for lists other than
        // "ongoing"), so the calendar item is hidden.
        if (mDateList.length < 2)
            menu.removeItem(R.id.menu_calendar);

        configureSearch(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_filter:
                showFilterCategories();
                break;

            case R.id.menu_calendar:
                showFilterDates();
                break;
        }

        return true;
    }

    private boolean isSomeFilterEnable()
    {
        boolean result = false;

        // Favourites, recommendations or a non-empty category list each count as an active filter.
        result = mFilterFavorite || mFilterRecommendation;
        if (!result)
            result = mFilterCategoryIds != null && !mFilterCategoryIds.isEmpty();

        return result;
    }

    private void showFilterDates()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(mDateList, (dialog, pos) ->
        {
            // Position 0 is "all dates" and passes 0. Other positions are parsed back with the
            // format used to build the list, which gives milliseconds at the precision that format
            // keeps. A parse failure also passes 0.
            long startDate = 0L;
            dialog.dismiss();
            if(pos != 0 ) {
                try
                {
                    final String OLD_FORMAT = ResourceManager.getString(R.string.date_format_year);
        /* Date debut */
                    SimpleDateFormat sdf = null;
                    sdf = new SimpleDateFormat(OLD_FORMAT, Locale.getDefault());
                    Date dd = sdf.parse(mDateList[pos].toString());
                    startDate = dd.getTime();
                }
                catch (ParseException e)
                {
                }
            }
            applyDates(startDate);
        });
        AlertDialog dialog = builder.create();
        dialog.setTitle(ResourceManager.getString(R.string.menu_dates));
        dialog.show();
    }

    private CharSequence[] getDatesFromBD()
    {
        // Only "ongoing" lists have dates; any other list gets an empty array, which hides the
        // calendar and stops the dates from opening on their own.
        if (mEntityName.equals("ongoing")) {
            Cursor cursor = AppgradeDatabase.getInstance().retrieveOnGoingsDatesByType(mEntityType, "", 0);
            // The array is one longer than the cursor so that index 0 can hold "all dates". This
            // method fills mDateList and also returns it.
            mDateList = new CharSequence[cursor.getCount() + 1];

            final String OLD_FORMAT = ResourceManager.getString(R.string.date_format_year);
            SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT, Locale.getDefault());
            String dateString;
            int i = 1;
            mDateList[0] = ResourceManager.getString(R.string.filter_date_all);
            while (cursor.moveToNext()) {
                // Start dates are stored in seconds, while SimpleDateFormat takes milliseconds:
                // 1,000 becomes 1,000,000 ms.
                dateString = sdf.format(cursor.getLong(cursor.getColumnIndex("startdate")) * 1000);
                mDateList[i] = dateString;
                i++;
            }
            cursor.close();

            return mDateList;
        }
        else return new CharSequence[]{};
    }

    /**
     * Hook that gets 0 for "all dates" or the chosen start in milliseconds.
     */
    protected void applyDates(long currentDate)
    {
    }

    /**
     * The caller keeps the returned cursor; it is not closed here.
     */
    protected Cursor getCategoriesFromBD()
    {
        Cursor cursor = AppgradeDatabase.getInstance().retrieveCategoryByEntity(mEntityName, mEntityType);

        return cursor;
    }

    protected void configureSearch(Menu menu)
    {
        SearchView search = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        search.setQueryHint(ResourceManager.getString(R.string.menu_search));
        search.setOnSearchClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AnalyticsHelperKt.recordAnalyticsEvent(new SearchClick());
            }
        });

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                KeyboardResources.hideKeyboard(getActivity());

                // Returning false leaves the default submit handling to SearchView after the
                // keyboard is hidden.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // applySearch runs only when the new text differs from the stored value.
                if (!mSearch.equals(newText))
                {
                    mSearch = StringNormalizer.normalize(newText);
                    applySearch();
                }

                return false;
            }
        });
    }

    /**
     * null means no sort choices; together with zero categories, this removes the filter item.
     */
    protected ArrayList<CategoryListActivity.SortType> getSortTypes()
    {
        return null;
    }

    protected CategoryListActivity.SortType getDefaultSortType()
    {
        return null;
    }

    private void showFilterCategories()
    {
        // Sends the current state under keys that match the extras read back in onActivityResult;
        // USE_AND_OPERATOR carries the operator enum.
        Intent intent = new Intent(getActivity(), CategoryListActivity.class);
        intent.putExtra("MODE", mEntityName);
        intent.putExtra("LINK", mEntityType);
        intent.putExtra("SORT_TYPE", getSortTypes());
        intent.putExtra("SELECTED_SORT_TYPE", mSelectedSortType);
        intent.putExtra("CATEGORY_IDS", mFilterCategoryIds);
        intent.putExtra("FAVORITE_SELECTED", mFilterFavorite);
        intent.putExtra("RECOMMENDATION_SELECTED", mFilterRecommendation);
        intent.putExtra("USE_AND_OPERATOR", mCategoryFilterOperator);

        startActivityForResult(intent, FILTER_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for the filter request changes anything, so a cancelled filter screen
        // leaves the previous filters in place.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == FILTER_REQUEST_CODE)
            {
                mSelectedSortType = (CategoryListActivity.SortType) data.getExtras().getSerializable("SELECTED_SORT_TYPE");
                mFilterCategoryIds = (ArrayList<Long>) data.getExtras().getSerializable("CATEGORY_IDS");
                mFilterFavorite = data.getExtras().getBoolean("FAVORITE_SELECTED");
                mFilterRecommendation = data.getExtras().getBoolean("RECOMMENDATION_SELECTED");
                mCategoryFilterOperator = (CategoryListActivity.CategoryFilterOperator) data.getExtras().getSerializable("USE_AND_OPERATOR");

                // The menu is invalidated so the filter icon is redrawn, and then the subclass
                // applies the new filters.
                getActivity().invalidateOptionsMenu();
                applyFilter();

                SharedPreferences.Editor editor = AppgradeApplication.getContext().getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), Context.MODE_PRIVATE).edit();
                // Uses the same keys that onAttach reads: [3, 7] is stored as "3,7".
                editor.putString(mEntityName + "|" + mEntityType + "|CATEGORY_IDS", TextUtils.join(",", mFilterCategoryIds));
                editor.putString(mEntityName + "|" + mEntityType + "|CATEGORY_FILTER_OPERATOR", mCategoryFilterOperator.name());
                editor.putBoolean(mEntityName + "|" + mEntityType + "|INCLUDE_FAVORITES", mFilterFavorite);
                editor.putBoolean(mEntityName + "|" + mEntityType + "|INCLUDE_RECOMMENDED", mFilterRecommendation);
                // A null sort is stored as "", which onAttach matches to no enum, so it falls back
                // to the default sort.
                editor.putString(mEntityName + "|" + mEntityType + "|SELECTED_SORT_TYPE", mSelectedSortType != null ? mSelectedSortType.toString() : "");
                // commit writes synchronously, so the next onAttach sees the new values.
                editor.commit();

                AnalyticsHelperKt.recordAnalyticsEvent(((FilterApplyClick) new FilterApplyClick()
                        .setEntity(mEntityName)
                        .setType(mEntityType)
                        .setFavorite(mFilterFavorite)
                        .setRecommended(mFilterRecommendation))
                        .setCategories(mFilterCategoryIds));
            }
        }
    }

    /**
     * Hook called after each change to the normalized search text.
     */
    protected void applySearch()
    {
    }

    /**
     * Hook called after the filter screen returns new values.
     */
    protected void applyFilter()
    {
    }
}
