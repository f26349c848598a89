/*
 * Shows a filter screen for a category list and hands the chosen filter back to the screen that
 * opened it. onCreate reads the current choices from the intent extras: the OR/AND operator, the
 * favorite and recommendation flags, the checked category ids and the sort types. It then builds
 * the sort card, the checkbox rows for categories that have no parent, and a card per parent
 * holding its subcategories. Checkbox clicks keep mCategoryCheckedIDs in sync, and the clear
 * button resets it. closeActivity writes every current choice back into the launching intent and
 * returns it with RESULT_OK.
 */
package net.lanranor.appgrade.category;

import android.app.ActivityManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Category;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredTextView;

public class CategoryListActivity extends AppCompatActivity {

    public static final String PARAM_CATEGORY_IDS = "CATEGORY_IDS";
    public static final String PARAM_CATEGORY_FILTER_OPERATOR = "USE_AND_OPERATOR";
    public static final String PARAM_FAVORITE_SELECTED = "FAVORITE_SELECTED";
    public static final String PARAM_RECOMMENDATION_SELECTED = "RECOMMENDATION_SELECTED";
    public static final String PARAM_SORT_TYPES = "SORT_TYPE";
    public static final String PARAM_SELECTED_SORT_TYPE = "SELECTED_SORT_TYPE";
    public static final String PARAM_MODE = "MODE";
    public static final String PARAM_LINK = "LINK";

    public enum CategoryFilterOperator {
        OR, AND;
        /**
         * Falls back to OR on any failure of valueOf, including a null name or a name that matches
         * no constant. For example, "AND" gives AND, but "and" gives OR because the match is
         * case-sensitive.
         */
        public static CategoryFilterOperator valueFrom(String filterOperator) {
            try {
                return CategoryFilterOperator.valueOf(filterOperator);
            } catch(Exception e) {
                return CategoryFilterOperator.OR;
            }
        }
    }

    /**
     * Serializable so that both the list of types and the selected type can travel as intent
     * extras. Preselection in onCreate compares with equals, so implementations need a value-based
     * equals for the incoming selection to show as checked.
     */
    public interface SortType extends Serializable {
        String toSQL();
        String toText();
    }

    @Bind(R.id.or_filter_radiobutton)
    RadioButton mOrFilterRadioButton;
    @Bind(R.id.or_filter_label)
    TextView mOrFilterLabel;
    @Bind(R.id.and_filter_radiobutton)
    RadioButton mAndFilterRadioButton;
    @Bind(R.id.and_filter_label)
    TextView mAndFilterLabel;
    @Bind(R.id.favorite_checkbox)
    CheckBox mFavoriteCheckBox;
    @Bind(R.id.favorite_label)
    TextView mFavoriteLabel;
    @Bind(R.id.recommendation_layout)
    LinearLayout mRecommendationLayout;
    @Bind(R.id.recommendation_checkbox)
    CheckBox mRecommendationCheckBox;
    @Bind(R.id.recommendation_label)
    TextView mRecommendationLabel;
    @Bind(R.id.category_card_list)
    LinearLayout mCategoryCardLayout;
    @Bind(R.id.filter_operator_card_title)
    ColoredTextView mFilterOperatorCardTitle;
    @Bind(R.id.my_filters_card_title)
    ColoredTextView mMyFiltersCardTitle;
    @Bind(net.lanranor.fcem.R.id.toolbar)
    LinearLayout mToolbar;
    @Bind(R.id.clear_button)
    Button mClearButton;
    @Bind(R.id.apply_button)
    Button mApplyButton;

    /**
     * Holds the sort type the user last clicked, or whatever came in the extras. It can be null
     * when nothing was passed, and closeActivity returns it as is.
     */
    private SortType mSelectedSortType;
    /**
     * Holds every category checkbox from both row builders, so that cancelAllCheckedValues can
     * uncheck them all at once.
     */
    private ArrayList<CheckBox> checkBoxesCategories = new ArrayList<>();
    /**
     * Shared, mutable list of the selected category ids: row builders read it, MyOnClickListener
     * edits it, and closeActivity returns it. It comes only from the PARAM_CATEGORY_IDS extra, and
     * the row builders call contains on it directly.
     */
    private ArrayList<Long> mCategoryCheckedIDs;
    private ArrayList<SortType> sortTypes;
    private ArrayList<RadioButton> sortRadioButtons = new ArrayList<>();
    /**
     * Maps a parent category id to its subcategories in cursor order. getSubcategories fills it,
     * and createParentCategoryRows reads it.
     */
    private HashMap<Long,List<Category>> mHashMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is picked before super.onCreate and setContentView so that it is in force when
        // the layout inflates. A white main text color selects Theme_Lanranor, and any other color
        // selects Theme_LanranorLight.
        if (ResourceManager.getColor(R.color.main_text_color) == Color.parseColor("#ffffff")) {
            setTheme(R.style.Theme_Lanranor);
        } else {
            setTheme(R.style.Theme_LanranorLight);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        // Fills the @Bind fields, so every access to those fields must come after this call.
        ButterKnife.bind(this);


        Bundle extras = getIntent().getExtras();
        CategoryFilterOperator filterOperator = extras != null && extras.containsKey(PARAM_CATEGORY_FILTER_OPERATOR)
                ? (CategoryFilterOperator) extras.getSerializable(PARAM_CATEGORY_FILTER_OPERATOR)
                : CategoryFilterOperator.OR;
        // Each flag is true only when the extras exist, the key is present and the stored boolean
        // is true. Any other case gives false.
        boolean mFavoriteIsChecked = extras != null && extras.containsKey(PARAM_FAVORITE_SELECTED) && extras.getBoolean(PARAM_FAVORITE_SELECTED);
        boolean mRecommendationIsChecked = extras != null && extras.containsKey(PARAM_RECOMMENDATION_SELECTED) && extras.getBoolean(PARAM_RECOMMENDATION_SELECTED);
        mCategoryCheckedIDs = extras != null && extras.containsKey(PARAM_CATEGORY_IDS) ? (ArrayList<Long>) extras.getSerializable(PARAM_CATEGORY_IDS) : null;
        sortTypes = extras != null && extras.containsKey(PARAM_SORT_TYPES) ? (ArrayList<SortType>) extras.getSerializable(PARAM_SORT_TYPES) : null;
        mSelectedSortType = extras != null && extras.containsKey(PARAM_SELECTED_SORT_TYPE)
                ? (SortType) extras.getSerializable(PARAM_SELECTED_SORT_TYPE)
                : null;

        // The recommendation option is hidden when there are no recommendations, but its checkbox
        // is still set below and returned by closeActivity.
        if (Bookmark.getRecommendationCount() == 0) {
            mRecommendationLayout.setVisibility(View.GONE);
        }

        // The sort card is hidden unless at least one sort type was supplied, so a null or empty
        // list shows no sort options.
        if (sortTypes != null && !sortTypes.isEmpty()) {
            View sortCardView = findViewById(R.id.sort_card_view);
            sortCardView.setVisibility(View.VISIBLE);

            TextView sortTitleTextView = (TextView) sortCardView.findViewById(R.id.sort_card_title);
            sortTitleTextView.setText(ResourceManager.getString(R.string.filter_sort_title));

            LinearLayout sortLinearLayout = (LinearLayout) sortCardView.findViewById(R.id.sort_card_linear_layout);
            for (final SortType sortType : sortTypes) {
                View sortRow = getLayoutInflater().inflate(R.layout.sort_card_cell, null);
                TextView textViewTitle = (TextView) sortRow.findViewById(R.id.label);
                RadioButton radioButton = (RadioButton) sortRow.findViewById(R.id.checkbox);

                sortRadioButtons.add(radioButton);
                textViewTitle.setText(sortType.toText());
                // Checks only the row whose type equals the incoming selection. With no selection,
                // no row starts checked.
                radioButton.setChecked(sortType.equals(mSelectedSortType));

                // Exclusivity is kept by hand: a click stores the row's type, clears every sort
                // radio button and then re-checks the clicked one. Because of this, exactly one
                // button stays checked after any click.
                radioButton.setOnClickListener(v -> {
                    mSelectedSortType = sortType;
                    for (RadioButton sortRadioButton : sortRadioButtons) {
                        sortRadioButton.setChecked(false);
                    }
                    ((RadioButton)v).setChecked(true);
                });
                sortLinearLayout.addView(sortRow);
            }
        }


        mOrFilterLabel.setText(ResourceManager.getString(R.string.filter_operator_or));
        mOrFilterRadioButton.setChecked(filterOperator == CategoryFilterOperator.OR);
        // Each operator button unchecks the other on click. This keeps the pair exclusive, and
        // closeActivity reads only the AND button to decide between AND and OR.
        mOrFilterRadioButton.setOnClickListener(view -> mAndFilterRadioButton.setChecked(false));
        mAndFilterLabel.setText(ResourceManager.getString(R.string.filter_operator_and));
        mAndFilterRadioButton.setChecked(filterOperator == CategoryFilterOperator.AND);
        mAndFilterRadioButton.setOnClickListener(view -> mOrFilterRadioButton.setChecked(false));
        mFilterOperatorCardTitle.setText(ResourceManager.getString(R.string.filter_operator_title));
        mMyFiltersCardTitle.setText(ResourceManager.getString(R.string.filter_title));

        mFavoriteCheckBox.setChecked(mFavoriteIsChecked);
        mFavoriteLabel.setText(ResourceManager.getString(R.string.favorite));
        mRecommendationCheckBox.setChecked(mRecommendationIsChecked);
        mRecommendationLabel.setText(ResourceManager.getString(R.string.tab_recommendation));

        configureActionBar();
        configureToolbar();
        // Rows without a parent are added to mCategoryCardLayout first, so their card appears
        // above the parent cards.
        this.createCategoryWithoutParentRows();
        this.createParentCategoryRows();
    }

    private void configureToolbar() {
        // Wires the bottom bar: clear resets the selections in place, and apply returns them
        // through closeActivity.
        mToolbar.setBackgroundColor(AppgradeApplication.mainColor);
        mClearButton.setText(ResourceManager.getString(R.string.filter_clear));
        mClearButton.setBackgroundColor(AppgradeApplication.mainColor);
        mClearButton.setTextColor(AppgradeApplication.mainTextColor);
        mClearButton.setOnClickListener(view -> cancelAllCheckedValues());
        mApplyButton.setText(ResourceManager.getString(R.string.filter_apply));
        mApplyButton.setBackgroundColor(AppgradeApplication.mainColor);
        mApplyButton.setTextColor(AppgradeApplication.mainTextColor);
        mApplyButton.setOnClickListener(view -> closeActivity());

        // setCompoundDrawableTintList exists only from API 23. Every state in the list maps to
        // mainTextColor, so the button drawables get the same tint whether enabled, disabled,
        // unchecked or pressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ColorStateList csl = new ColorStateList(
                    new int[][] {
                            new int[] {android.R.attr.state_enabled}, // enabled
                            new int[] {-android.R.attr.state_enabled}, // disabled
                            new int[] {-android.R.attr.state_checked}, // unchecked
                            new int[] {android.R.attr.state_pressed}  // pressed
                    },
                    new int[] {
                            AppgradeApplication.mainTextColor,
                            AppgradeApplication.mainTextColor,
                            AppgradeApplication.mainTextColor,
                            AppgradeApplication.mainTextColor
                    }
            );
            mClearButton.setCompoundDrawableTintList(csl);
            mApplyButton.setCompoundDrawableTintList(csl);
        }
    }

    private void createCategoryWithoutParentRows() {
        // The query is narrowed by the MODE and LINK string extras, which may be absent and then
        // reach the database as null.
        Cursor cursor = AppgradeDatabase.getInstance().retrieveNoParentCategory(getIntent().getStringExtra(PARAM_MODE), getIntent().getStringExtra(PARAM_LINK));
        // The "categories" header card is added only when the cursor has rows. The cursor is
        // closed in both cases.
        if (cursor.getCount() > 0) {
            View view = getLayoutInflater().inflate(R.layout.view_category, null);
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearLayoutTextViews);
            TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
            textViewTitle.setText(ResourceManager.getString(R.string.filter_categories));
            textViewTitle.setTextColor(AppgradeApplication.listSectionColor);
            mCategoryCardLayout.addView(view);

            while (cursor.moveToNext()) {
                View row = getLayoutInflater().inflate(R.layout.row_category, null);
                String nameCategory = cursor.getString(cursor.getColumnIndex("name"));
                String colorCategory = cursor.getString(cursor.getColumnIndex("color"));

                ImageView imageViewColor = (ImageView) row.findViewById(R.id.category_color);
                TextView textViewId = (TextView) row.findViewById(R.id.category_id);
                CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkBox_id);

                checkBoxesCategories.add(checkBox);
                // An empty or null color leaves the swatch untinted. Only a non-empty string
                // reaches Color.parseColor, which rejects text it cannot parse.
                if (!TextUtils.isEmpty(colorCategory)) {
                    imageViewColor.getBackground().setColorFilter(
                            new PorterDuffColorFilter(Color.parseColor(colorCategory), PorterDuff.Mode.SRC_ATOP));
                }
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                textViewId.setText(nameCategory);
                // Restores the earlier selection by looking up this row's id in the incoming list.
                checkBox.setChecked(mCategoryCheckedIDs.contains(id));
                checkBox.setOnClickListener(new MyOnClickListener(id));

                linearLayout.addView(row);
            }
        }
        cursor.close();
    }

    private void createParentCategoryRows() {
        // Must run before the loop, because the loop looks each parent up in mHashMap, which
        // getSubcategories rebuilds.
        this.getSubcategories();
        Cursor cursor = AppgradeDatabase.getInstance().retrieveSuperCategoryByEntity();
        Long mParent;
        String mParentCategory;
        List<Category> tabSubcategories;
        while (cursor.moveToNext()) {
            mParent = cursor.getLong(cursor.getColumnIndex("_id"));
            mParentCategory = cursor.getString(cursor.getColumnIndex("name"));
            tabSubcategories = mHashMap.get(mParent);
            // A parent with no subcategories in the map gets no card at all. For example, if
            // parents 3 and 7 come back but only 7 has subcategories, one card is shown.
            if (tabSubcategories != null) {
                View view = getLayoutInflater().inflate(R.layout.view_category, null);
                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearLayoutTextViews);
                TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
                textViewTitle.setText(mParentCategory);
                textViewTitle.setTextColor(AppgradeApplication.listSectionColor);
                mCategoryCardLayout.addView(view);

                for (Category subCategory : tabSubcategories) {
                    View row = getLayoutInflater().inflate(R.layout.row_category, null);

                    ImageView imageViewColor = (ImageView) row.findViewById(R.id.category_color);
                    TextView textViewId = (TextView) row.findViewById(R.id.category_id);
                    CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkBox_id);

                    this.checkBoxesCategories.add(checkBox);
                    if (!TextUtils.isEmpty(subCategory.getColor())) {
                        imageViewColor.getBackground().setColorFilter(
                                new PorterDuffColorFilter(Color.parseColor(subCategory.getColor()), PorterDuff.Mode.SRC_ATOP));
                    }
                    textViewId.setText(subCategory.getName());
                    checkBox.setChecked(this.mCategoryCheckedIDs.contains(subCategory.getId()));
                    checkBox.setOnClickListener(new MyOnClickListener(subCategory.getId()));

                    linearLayout.addView(row);
                }
            }
        }
        cursor.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button finishes without calling setResult, so the caller gets no RESULT_OK and
        // none of the edits made here.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void closeActivity() {
        // The result is written into this activity's own launching intent, which is then passed to
        // setResult. The keys match the ones onCreate reads, so the caller can open the screen
        // again with the returned extras.
        getIntent().putExtra(PARAM_SELECTED_SORT_TYPE, mSelectedSortType);
        // AND is returned only when its radio button is checked. Every other state, including
        // neither button checked, maps to OR.
        getIntent().putExtra(PARAM_CATEGORY_FILTER_OPERATOR, mAndFilterRadioButton.isChecked()
                ? CategoryFilterOperator.AND
                : CategoryFilterOperator.OR);
        getIntent().putExtra(PARAM_FAVORITE_SELECTED, mFavoriteCheckBox.isChecked());
        getIntent().putExtra(PARAM_RECOMMENDATION_SELECTED, mRecommendationCheckBox.isChecked());
        getIntent().putExtra(PARAM_CATEGORY_IDS, mCategoryCheckedIDs);
        setResult(RESULT_OK, getIntent());
        super.finish();
    }

    public void cancelAllCheckedValues() {
        // setChecked does not fire the OnClickListener, so unchecking the boxes leaves
        // mCategoryCheckedIDs alone. That is why the list is cleared separately below. The
        // operator and the sort selection are not reset.
        for (int i = 0; i < checkBoxesCategories.size(); i++) {
            checkBoxesCategories.get(i).setChecked(false);
        }
        mCategoryCheckedIDs.clear();
        mFavoriteCheckBox.setChecked(false);
        mRecommendationCheckBox.setChecked(false);
    }

    /**
     * Change ActionBar color & elements
     */
    private void configureActionBar() {
        int mainColor = AppgradeApplication.mainColor;
        // Elevation 0 removes the shadow between the action bar and the content below it.
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(mainColor));

        // Change status bar color (Lollipop)
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(mainColor);
            // Change status bar content color (Marshmallow)
            if (Build.VERSION.SDK_INT >= 23) {
                // On API 23 and above, a black main text color switches the status bar icons to
                // their dark variant, so they stay visible on a light mainColor.
                if (ResourceManager.getColor(R.color.main_text_color) == Color.parseColor("#000000")) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
            // Add color in "recent apps" list
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(
                    ResourceManager.getString(R.string.app_name),
                    BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher),
                    mainColor);
            setTaskDescription(taskDescription);
        }
    }


    /**
     * Builds mHashMap from one pass over the subcategory cursor: each row becomes a Category and
     * is appended to its parent's list, and a list is created the first time a parent id is seen.
     * For example, rows with parent ids 5, 5 and 9 give {5: [a, b], 9: [c]}.
     */
    private void getSubcategories() {
        mHashMap = new HashMap<>();
        Cursor cursorSubCategories = AppgradeDatabase.getInstance().retrieveSubcategoryByEntity(getIntent().getStringExtra(PARAM_MODE), getIntent().getStringExtra(PARAM_LINK));
        Category category;
        List<Category> temp;
        while (cursorSubCategories.moveToNext()) {
            category = new Category();
            category.setId(cursorSubCategories.getLong(cursorSubCategories.getColumnIndex("_id")));
            category.setName(cursorSubCategories.getString(cursorSubCategories.getColumnIndex("name")));
            category.setInfo(cursorSubCategories.getString(cursorSubCategories.getColumnIndex("info")));
            category.setParent(cursorSubCategories.getLong(cursorSubCategories.getColumnIndex("parent")));
            category.setColor(cursorSubCategories.getString(cursorSubCategories.getColumnIndex("color")));
            category.setEventSlug(cursorSubCategories.getString(cursorSubCategories.getColumnIndex("event_slug")));

            temp = mHashMap.get(category.getParent());
            if (temp == null) {
                temp = new ArrayList<>();
                mHashMap.put(category.getParent(), temp);
            }
            temp.add(category);
        }
        cursorSubCategories.close();
    }

    /**
     * Each listener is bound to one category id when its row is built. It adds that id to
     * mCategoryCheckedIDs or removes it there, according to the box's state after the click.
     */
    public class MyOnClickListener implements View.OnClickListener {

        long id;
        CheckBox checkBox;

        MyOnClickListener(long id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            // v is the clicked checkbox itself, and findViewById returns the view itself when its
            // own id matches.
            checkBox = (CheckBox) v.findViewById(R.id.checkBox_id);
            if (checkBox.isChecked()) {
                // The contains check keeps an id from being added twice if the box is checked
                // again.
                if (!mCategoryCheckedIDs.contains(id)) {
                    mCategoryCheckedIDs.add(id);
                }
            } else {
                // Because id is a long, this resolves to remove(Object) with a boxed Long, not
                // remove(int index). It therefore deletes the matching id, and does nothing if the
                // id is absent.
                mCategoryCheckedIDs.remove(id);
            }
        }
    }

}
