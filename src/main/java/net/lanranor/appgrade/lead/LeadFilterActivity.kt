/*
 * Shows a screen where the user picks one sort order and any number of rating, date and lead-owner
 * filters, then returns those choices to the caller in the result intent. onCreate reads the
 * current choices from the launch intent's extras into the selection fields. It then builds one
 * card per group, each row's click listener updating those fields directly. Clear resets both the
 * fields and the widgets. Apply writes the fields back as comma-joined strings on the same intent
 * and finishes with RESULT_OK.
 */
package net.lanranor.appgrade.lead

import android.app.Activity
import android.app.ActivityManager
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.BaseColumns
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import java.text.SimpleDateFormat
import java.util.Locale

import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.database.AppgradeDatabase
import net.lanranor.model.Bookmark
import net.lanranor.util.Event
import net.lanranor.util.ResourceManager

class LeadFilterActivity : AppCompatActivity() {

    /**
     * Sort radios live in separate inflated rows rather than one RadioGroup, so this list is what
     * lets the click handler and clear() keep exactly one checked.
     */
    private var sortRadios = ArrayList<RadioButton>()
    /**
     * Collects every checkbox from the rating, date and person cards so clear() can uncheck them
     * all in one pass.
     */
    private var filterChecks = ArrayList<CheckBox>()

    /**
     * RATING is the default both before any extras are read and after clear().
     */
    private var selectedSort = LeadSortType.RATING
    /**
     * Bar counts from 0 to 5, matching the rows built in addRatingCard.
     */
    private var selectedRating = ArrayList<Int>()
    /**
     * Day values are stored as epoch milliseconds (Date.time), not as formatted text.
     */
    private var selectedDate = ArrayList<Long>()
    private var selectedPerson = ArrayList<Long>()

    /**
     * These keys are used both to read the launch extras and to write the result, so the caller
     * sees the same names in both directions.
     */
    companion object {
        const val FILTER_SORT_SELECTED = "filter_sort_selected"
        const val FILTER_RATING_VALUES = "filter_rating_values"
        const val FILTER_DATE_RANGES = "filter_date_ranges"
        const val FILTER_PERSON_IDS = "filter_person_ids"
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // The theme must be set before super.onCreate and setContentView, or the inflated views
        // would not pick it up; a white main text color selects the dark theme.
        if (ResourceManager.getString(R.color.main_text_color) == "#FFFFFF")
            setTheme(R.style.Theme_Lanranor)
        else
            setTheme(R.style.Theme_LanranorLight)

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_lead_filter)

        // Selections must be parsed before the cards are built, because each card sets its initial
        // checked state from these fields.
        parseExtraParams()
        configureActionBar()
        configureToolbar()
        // Cards are appended to cardList in call order, so this sequence is the on-screen order.
        addSortCard()
        addRatingCard()
        addDateCard()
        addPersonCard()
    }

    /**
     * Leaving through the home arrow finishes without setResult, so the caller gets the default
     * RESULT_CANCELED and keeps its old filters.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun parseExtraParams() {
        if (intent.extras != null) {
            val selectedSortSerializable = intent.extras?.getSerializable(FILTER_SORT_SELECTED)
            if (null != selectedSortSerializable) {
                selectedSort = selectedSortSerializable as LeadSortType
            }
            val selectedRatingString = intent.extras?.getString(FILTER_RATING_VALUES)
            // The empty check matters because "".split(",") yields one empty element, and toInt()
            // on it would throw; apply() writes "" for an empty list, so this guard makes that
            // round trip work. For example, "5,3" becomes [5, 3].
            if (null != selectedRatingString && selectedRatingString.isNotEmpty()) {
                selectedRating = ArrayList(selectedRatingString.split(",").map { it -> it.toInt() })
            }
            val selectedDateString = intent.extras?.getString(FILTER_DATE_RANGES)
            if (null != selectedDateString && selectedDateString.isNotEmpty()) {
                selectedDate = ArrayList(selectedDateString.split(",").map { it -> it.toLong() })
            }
            val selectedPersonString = intent.extras?.getString(FILTER_PERSON_IDS)
            if (null != selectedPersonString && selectedPersonString.isNotEmpty()) {
                selectedPerson = ArrayList(selectedPersonString.split(",").map { it -> it.toLong() })
            }
        }
    }

    private fun configureActionBar() {

        val mainColor = AppgradeApplication.mainColor

        supportActionBar?.title = ResourceManager.getString(R.string.lead_filter)

        supportActionBar?.elevation = 0f

        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setBackgroundDrawable(ColorDrawable(mainColor))

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = mainColor
            // On API 23+ the light-status-bar flag is set regardless of mainColor.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            // Colors this task's entry in the recent-apps screen with the same main color.
            setTaskDescription(ActivityManager.TaskDescription(ResourceManager.getString(R.string.app_name),
                BitmapFactory.decodeResource(resources, R.drawable.ic_launcher), mainColor))
        }
    }

    private fun configureToolbar() {

        findViewById<LinearLayout>(R.id.toolbar).setBackgroundColor(AppgradeApplication.mainColor)

        findViewById<Button>(R.id.clearButton).text = ResourceManager.getString(R.string.filter_clear)
        findViewById<Button>(R.id.clearButton).setTextColor(AppgradeApplication.mainTextColor)
        findViewById<Button>(R.id.clearButton).setBackgroundColor(AppgradeApplication.mainColor)
        findViewById<Button>(R.id.clearButton).setOnClickListener() { clear() }

        findViewById<Button>(R.id.applyButton).text = ResourceManager.getString(R.string.filter_apply)
        findViewById<Button>(R.id.applyButton).setTextColor(AppgradeApplication.mainTextColor)
        findViewById<Button>(R.id.applyButton).setBackgroundColor(AppgradeApplication.mainColor)
        findViewById<Button>(R.id.applyButton).setOnClickListener() { apply() }

        // A ColorStateList uses the first state entry that matches, and the enabled/disabled pair
        // matches every state, so the drawables always take mainTextColor.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            val colorStates = arrayOf(intArrayOf(android.R.attr.state_enabled),  // enabled
                intArrayOf(-android.R.attr.state_enabled),  // disabled
                intArrayOf(-android.R.attr.state_checked),  // unchecked
                intArrayOf(android.R.attr.state_pressed)  // pressed
            )

            val drawableColor = intArrayOf(AppgradeApplication.mainTextColor,
                AppgradeApplication.mainTextColor,
                AppgradeApplication.mainTextColor,
                AppgradeApplication.mainTextColor)

            findViewById<Button>(R.id.clearButton).compoundDrawableTintList =
                ColorStateList(colorStates, drawableColor)
            findViewById<Button>(R.id.applyButton).compoundDrawableTintList =
                ColorStateList(colorStates, drawableColor)
        }
    }

    /**
     * Setting isChecked in code does not fire the rows' click listeners, so the selection lists
     * must be emptied here as well as the widgets unchecked.
     */
    private fun clear() {
        for (filterCheck in filterChecks) {
            filterCheck.isChecked = false
        }
        for (sortRadio in sortRadios) {
            // Relies on each radio's tag holding its LeadSortType, set in addSortCard.
            sortRadio.isChecked = sortRadio.tag == LeadSortType.RATING
        }
        selectedSort = LeadSortType.RATING
        selectedRating.clear()
        selectedDate.clear()
        selectedPerson.clear()
    }

    private fun apply() {
        // LeadSortType is an enum and therefore Serializable, which is how parseExtraParams can
        // read it back with getSerializable.
        intent.putExtra(FILTER_SORT_SELECTED, selectedSort)
        // Lists are joined without spaces to match the split(",") in parseExtraParams; for
        // example, [5, 3] becomes "5,3", and an empty list becomes "".
        intent.putExtra(FILTER_RATING_VALUES, selectedRating.joinToString(","))
        intent.putExtra(FILTER_DATE_RANGES, selectedDate.joinToString(","))
        intent.putExtra(FILTER_PERSON_IDS, selectedPerson.joinToString(","))
        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }

    /**
     * Inflates a titled section, appends it to the page and returns its inner container, where the
     * caller adds its rows.
     */
    private fun addCard(title: String): LinearLayout {
        val card = layoutInflater.inflate(R.layout.view_category, null)
        val cardTextView: TextView = card.findViewById(R.id.textViewTitle)

        cardTextView.text = title
        cardTextView.setTextColor(AppgradeApplication.listSectionColor)

        findViewById<LinearLayout>(R.id.cardList).addView(card)
        return card.findViewById(R.id.linearLayoutTextViews)
    }

    private fun addSortCard() {
        // This array fixes the order of the sort rows; each row's label comes from the enum's
        // localized toString.
        val sortValues = arrayOf(LeadSortType.LAST,
            LeadSortType.OLDER, LeadSortType.RATING, LeadSortType.AZ, LeadSortType.ZA)

        val cardTitle = ResourceManager.getString(R.string.lead_filter_sort)
        val card = addCard(cardTitle)

        for (sortValue in sortValues) {
            val sortRow = layoutInflater.inflate(R.layout.sort_card_cell, null)
            val sortRowLabel = sortRow.findViewById<TextView>(R.id.label)
            val sortRowCheckbox = sortRow.findViewById<RadioButton>(R.id.checkbox)
            sortRadios.add(sortRowCheckbox)
            sortRowLabel.text = sortValue.toString()
            sortRowCheckbox.tag = sortValue
            sortRowCheckbox.isChecked = selectedSort == sortValue
            // Exclusivity is enforced by hand: every radio is unchecked, then only the clicked one
            // is checked again.
            sortRowCheckbox.setOnClickListener { view: View ->
                selectedSort = sortValue
                for (sortRadio in sortRadios) {
                    sortRadio.isChecked = false
                }
                (view as RadioButton).isChecked = true
            }
            card.addView(sortRow)
        }
    }

    private fun addRatingCard() {

        val cardTitle = ResourceManager.getString(R.string.lead_filter_rating)
        val card = addCard(cardTitle)

        // Builds six rows, from 5 bars down to 0; the 0 row shows no bars, since the inner loop
        // does not run.
        for (bars in 5 downTo 0) {
            val row = layoutInflater.inflate(R.layout.row_lead_filter_rating, null)
            val rowLabel = row.findViewById<TextView>(R.id.label)
            val rowCheckbox = row.findViewById<CheckBox>(R.id.checkbox)
            filterChecks.add(rowCheckbox)

            val ratingBars = arrayOf(row.findViewById(R.id.rating_bar_1) as ImageView,
                row.findViewById(R.id.rating_bar_2) as ImageView,
                row.findViewById(R.id.rating_bar_3) as ImageView,
                row.findViewById(R.id.rating_bar_4) as ImageView,
                row.findViewById(R.id.rating_bar_5) as ImageView)

            // Colors are looked up by the row's bar count, and the filter is applied only when
            // that count has an entry, so bars without one keep their layout color.
            val ratingColors = Bookmark.hashRatingColors()
            // The first `bars` images are made visible; for example, bars = 3 shows rating_bar_1
            // to rating_bar_3.
            for (i in 0 until bars) {
                ratingBars[i].visibility = View.VISIBLE
                if (null != ratingColors[bars]) {
                    ratingBars[i].setColorFilter(ratingColors[bars]!!, PorterDuff.Mode.SRC_ATOP)
                }
            }

            // The label string is found by name, so resources lead_filter_rating_0 through
            // lead_filter_rating_5 are expected to exist.
            val resId = resources.getIdentifier("lead_filter_rating_$bars", "string", packageName)
            rowLabel.text = ResourceManager.getString(resId)
            rowCheckbox.isChecked = selectedRating.contains(bars)
            // Toggles membership in selectedRating and syncs the box to the result; with [5],
            // clicking the 3-bar row gives [5, 3], and clicking it again gives [5].
            rowCheckbox.setOnClickListener() { view: View ->
                if (selectedRating.contains(bars)) {
                    selectedRating.remove(bars)
                } else {
                    selectedRating.add(bars)
                }
                (view as CheckBox).isChecked = selectedRating.contains(bars)
            }
            card.addView(row)
        }
    }

    private fun addDateCard() {

        val cardTitle = ResourceManager.getString(R.string.lead_filter_date)
        val card = addCard(cardTitle)

        // Rows show days formatted with the date_format resource in the device locale, while
        // selection keys stay as raw millisecond values.
        val sdf = SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault())

        for (day in Event.days()) {
            val row = layoutInflater.inflate(R.layout.row_lead_filter, null)
            val rowLabel = row.findViewById<TextView>(R.id.label)
            val rowCheckbox = row.findViewById<CheckBox>(R.id.checkbox)
            filterChecks.add(rowCheckbox)
            rowLabel.text = sdf.format(day)
            rowCheckbox.isChecked = selectedDate.contains(day.time)
            // Same toggle as the rating rows, keyed by day.time; a day selected earlier is matched
            // only if its millisecond value is identical.
            rowCheckbox.setOnClickListener() { view: View ->
                if (selectedDate.contains(day.time)) {
                    selectedDate.remove(day.time)
                } else {
                    selectedDate.add(day.time)
                }
                (view as CheckBox).isChecked = selectedDate.contains(day.time)
            }
            card.addView(row)
        }
    }

    private fun addPersonCard() {

        // When this flag is set, the whole owner card is omitted, and any person IDs passed in
        // stay in selectedPerson unchanged.
        if (!ResourceManager.getFlag("lead_hide_team_leads_enable")) {
            val cardTitle = ResourceManager.getString(R.string.lead_owner)
            val card = addCard(cardTitle)

            // The cursor is expected to expose an _ID column and a "name" column; one row is built
            // per team member, in cursor order.
            val cursor = AppgradeDatabase.getInstance().retrieveLeadTeam()
            while (cursor.moveToNext()) {
                val row = layoutInflater.inflate(R.layout.row_lead_filter, null)
                val rowLabel = row.findViewById<TextView>(R.id.label)
                val rowCheckbox = row.findViewById<CheckBox>(R.id.checkbox)
                filterChecks.add(rowCheckbox)
                val id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID))
                val name = cursor.getString(cursor.getColumnIndex("name"))
                rowLabel.text = name
                rowCheckbox.isChecked = selectedPerson.contains(id)
                rowCheckbox.setOnClickListener() { view: View ->
                    if (selectedPerson.contains(id)) {
                        selectedPerson.remove(id)
                    } else {
                        selectedPerson.add(id)
                    }
                    (view as CheckBox).isChecked = selectedPerson.contains(id)
                }
                card.addView(row)
            }
            // Closed only after all rows are read, since the loop uses the cursor directly.
            cursor.close()
        }
    }

    /**
     * Each constant gives a localized label for the radio row and an ORDER BY fragment over the
     * lead and bookmark columns.
     */
    enum class LeadSortType {
        LAST {
            override fun toString(): String {
                return ResourceManager.getString(R.string.lead_filter_sort_last)
            }

            override fun toSQL(): String {
                return "lead.pub_date DESC"
            }
        },
        OLDER {
            override fun toString(): String {
                return ResourceManager.getString(R.string.lead_filter_sort_older)
            }

            override fun toSQL(): String {
                return "lead.pub_date ASC"
            }
        },
        RATING {
            override fun toString(): String {
                return ResourceManager.getString(R.string.lead_filter_sort_rating)
            }

            override fun toSQL(): String {
                return "bookmark.value DESC"
            }
        },
        AZ {
            override fun toString(): String {
                return ResourceManager.getString(R.string.lead_filter_sort_az)
            }

            override fun toSQL(): String {
                return "lead.name ASC"
            }
        },
        ZA {
            override fun toString(): String {
                return ResourceManager.getString(R.string.lead_filter_sort_za)
            }

            override fun toSQL(): String {
                return "lead.name DESC"
            }
        };

        /**
         * Redeclared abstract so that every constant must supply its own label instead of falling
         * back to the enum name.
         */
        abstract override fun toString(): String

        /**
         * Returns a column-and-direction fragment such as "lead.name ASC", meant to be placed in
         * an ORDER BY clause.
         */
        abstract fun toSQL(): String
    }
}
