/*
 * Fills one list row with an OnGoing item's data: title, speaker line, time range, favorite,
 * recommendation and RSVP state, a "happening now" marker and colored category tags. The holder
 * keeps only the row view and looks each child up by id on every bindViewHolder call, so the same
 * holder can be bound again to another item. Most parts set their visibility on both branches, so
 * a reused row does not show the previous item's state. getSpeakersContent builds the subtitle
 * text, and the companion object supplies the format patterns and the padded separator used in the
 * time range.
 */
package net.lanranor.appgrade.ongoing

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.model.OnGoing
import net.lanranor.util.DateFormatter
import net.lanranor.util.ResourceManager
import net.lanranor.views.FlowLayout

class OnGoingViewHolder(val view: View) {

    /**
     * The pattern is the resource date_format followed by a bar and the full weekday name (EEEE).
     */
    private val dateFormat: SimpleDateFormat = SimpleDateFormat(STRING_DATE_FORMAT + " | EEEE", Locale.getDefault())

    private val timeFormat: SimpleDateFormat = SimpleDateFormat(STRING_TIME_FORMAT, Locale.getDefault())

    /**
     * This Int is copied once, when the holder is built, so a later change to the application's
     * value does not reach existing holders.
     */
    private val listSectionColor: Int = AppgradeApplication.listSectionColor

    private val favoriteOnImg: Int = R.drawable.ic_favorite_on

    private val favoriteOffImg: Int = R.drawable.ic_favorite_off

    private val rsvpOnImg: Int = R.drawable.ic_visited_on

    private val rsvpOffImg: Int = R.drawable.ic_visited_off

    private val recommendationText: String = ResourceManager.getString(R.string.recommendation_tag)

    fun bindViewHolder(onGoing: OnGoing) {
        (view.findViewById<TextView>(R.id.ongoing_title)).text = onGoing.name

        // An empty result means there are no named speakers, so the subtitle is set to GONE and
        // takes no space instead of showing a blank line.
        val speakers = getSpeakersContent(onGoing)
        if (TextUtils.isEmpty(speakers)) {
            view.findViewById<TextView>(R.id.ongoing_subtitle).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.ongoing_subtitle).text = speakers
            view.findViewById<TextView>(R.id.ongoing_subtitle).visibility = View.VISIBLE
        }

        // startDate and endDate are epoch milliseconds, which SimpleDateFormat.format accepts as a
        // Number, and the separator already carries a space on each side.
        var date = timeFormat.format(onGoing.startDate) + STRING_ATTRACTION_HOUR + timeFormat.format(onGoing.endDate)
        date = DateFormatter.correctTime(date)
        view.findViewById<TextView>(R.id.ongoing_date).text = date

        // The icon starts as off. It turns on only when the bookmarks map has a "favorite" entry
        // with active == 1, so a null map, a missing key, or active 0 or 2 all give the off icon.
        var imageId = favoriteOffImg
        onGoing.bookmarks?.run {
            val bookmark = this["favorite"]
            if (bookmark != null && bookmark.active == 1)
                imageId = favoriteOnImg
        }

        view.findViewById<ImageView>(R.id.ongoing_favorite).setImageResource(imageId)

        // When bookmarks is null this whole block is skipped, so the tag stays hidden and keeps
        // the color the layout last gave it.
        view.findViewById<TextView>(R.id.ongoing_recommendation_tag).visibility = View.GONE
        onGoing.bookmarks?.run {
            val bookmark = this["recommendation"]

            val visibility = if (bookmark != null && bookmark.active == 1) View.VISIBLE else View.GONE
            view.findViewById<TextView>(R.id.ongoing_recommendation_tag).visibility = visibility
            view.findViewById<TextView>(R.id.ongoing_recommendation_tag).text = recommendationText

            // The cast needs the tag's background to be a GradientDrawable, or it throws
            // ClassCastException.
            val background = view.findViewById<TextView>(R.id.ongoing_recommendation_tag).getBackground() as GradientDrawable
            background.setColor(listSectionColor)
        }

        // The RSVP label is shown only when RSVP is enabled for the item; otherwise it is set to
        // GONE.
        if (onGoing.isRSVPEnable) {
            val bookmark = onGoing.bookmarks?.run { this["rsvp"] }

            val isPressedRSVP = bookmark != null && bookmark.active == 1
            val imageIdRsvp = if (isPressedRSVP) rsvpOnImg else rsvpOffImg
            view.findViewById<TextView>(R.id.ongoing_rsvp).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.ongoing_rsvp).setCompoundDrawablesWithIntrinsicBounds(imageIdRsvp, 0, 0, 0)

            // The slot text is set only when slots is positive; with zero or fewer slots the
            // label text is cleared.
            if (onGoing.slots > 0) {
                // Free slots are clamped at zero. With slots 10 and rsvpCount 12 the result is 0,
                // which gives the no-slots text; with 9 RSVPs it is 1, which uses the singular
                // string; with 7 it is 3, which is formatted into the plural string.
                val availableSlot = if ((onGoing.slots - onGoing.rsvpCount) > 0) onGoing.slots - onGoing.rsvpCount else 0
                if (availableSlot == 0) {
                    view.findViewById<TextView>(R.id.ongoing_rsvp).text = ResourceManager.getString(R.string.quantity_rsvp_no_slots)
                } else {
                    val plural_string = if (availableSlot == 1) R.string.quantity_rsvp_slots_singular else R.string.quantity_rsvp_slots_plural
                    view.findViewById<TextView>(R.id.ongoing_rsvp).text = String.format(ResourceManager.getString(plural_string), availableSlot)
                }
            } else {
                view.findViewById<TextView>(R.id.ongoing_rsvp).text = ""
            }
        } else {
            view.findViewById<TextView>(R.id.ongoing_rsvp).visibility = View.GONE
        }

        // The check is strict. At exactly the start or end millisecond isNow is false. It is
        // computed only at bind time, so the marker does not change until the row is bound again.
        val start_date = Date(onGoing.startDate)
        val end_date = Date(onGoing.endDate)
        val current_date = Date()
        val isNow = current_date.after(start_date) && current_date.before(end_date)
        view.findViewById<ImageView>(R.id.ongoing_now).visibility = if (isNow) View.VISIBLE else View.GONE

        (view.findViewById<FlowLayout>(R.id.categories_layout)).removeAllViews()
        val categories = onGoing.coloredCategories

        if (categories.size > 0) {
            val inflater = view.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view.findViewById<FlowLayout>(R.id.categories_layout).visibility = View.VISIBLE

            for (category in categories) {
                // Inflating with no parent means the tag's root layout_ attributes are not
                // applied; addView gives it the FlowLayout's default params.
                val textView = inflater.inflate(R.layout.text_view_tag, null, false) as TextView
                textView.visibility = View.VISIBLE
                textView.text = category.name
                // The default color is used when the category color is null or empty. A non-empty
                // string that Color.parseColor cannot read throws IllegalArgumentException.
                var color = view.context.resources.getColor(R.color.default_category_color)
                if (!TextUtils.isEmpty(category.color)) {
                    color = Color.parseColor(category.color)
                }
                val background = textView.background as GradientDrawable
                background.setColor(color)
                view.findViewById<FlowLayout>(R.id.categories_layout).addView(textView)
            }
        } else {
            view.findViewById<FlowLayout>(R.id.categories_layout).visibility = View.GONE
        }
    }

    /**
     * Only names under the "speaker" key are used, and null or empty names are skipped. Names
     * ["A", "", "B"] give "A, B", and a null map or missing key gives "".
     */
    fun getSpeakersContent(onGoing: OnGoing): String {
        val speakerlist = ArrayList<String>()
        val personTypeArrayList = onGoing.persons

        if (personTypeArrayList != null) {
            val speakersArrayList = personTypeArrayList["speaker"]
            if (speakersArrayList != null) {
                for (speaker in speakersArrayList) {
                    val name = speaker.name
                    if (!TextUtils.isEmpty(name)) {
                        speakerlist.add(name)
                    }
                }
            }
        }

        return TextUtils.join(", ", speakerlist)
    }

    companion object {

        /**
         * The companion values are read once, when the class is first used, so every holder shares
         * them.
         */
        private val STRING_TIME_FORMAT = ResourceManager.getString(R.string.time_format)
        private val STRING_DATE_FORMAT = ResourceManager.getString(R.string.date_format)
        private val STRING_ATTRACTION_HOUR = " " + ResourceManager.getString(R.string.attraction_hour) + " "
    }
}
