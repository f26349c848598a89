/*
 * Backs a sticky-header list of OnGoing items. Rows are inflated from a cell layout and recycled
 * through a view holder kept in the view's tag. Headers show each item's start date, formatted and
 * upper-cased. getHeaderId hashes that same text, so items whose day text matches fall under one
 * header. updateData replaces the list and refreshes the views, while updateCount edits a single
 * item in place.
 */
package net.lanranor.appgrade.ongoing

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import java.text.SimpleDateFormat
import java.util.Locale

import net.lanranor.R
import net.lanranor.model.OnGoing
import net.lanranor.util.ResourceManager
import net.lanranor.views.StickyListHeader

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter

class OnGoingAdapter(private val context: Context, private var onGoings: List<OnGoing>) : BaseAdapter(), StickyListHeadersAdapter {

    private val layoutInflater: LayoutInflater
    private val dateFormat: SimpleDateFormat

    init {
        layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The configured date pattern gets " | EEEE" (full weekday name) appended. Headers and
        // header ids both use this formatter, so changing the pattern changes how items are
        // grouped.
        dateFormat = SimpleDateFormat(STRING_DATE_FORMAT + " | EEEE", Locale.getDefault())
    }

    override fun getCount(): Int {
        return onGoings.size
    }

    override fun getItem(position: Int): OnGoing {
        return onGoings[position]
    }

    override fun getItemId(position: Int): Long {
        return onGoings[position].id
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var isRearranged = convertView
        val viewHolder: OnGoingViewHolder

        val onGoing = onGoings[position]

        // A null convertView means no recycled row exists, so a new row is inflated and its holder
        // stored in the tag. Otherwise the holder is read back from the recycled view.
        if (isRearranged == null) {
            isRearranged = layoutInflater.inflate(R.layout.cell_entity_ongoing, parent, false)
            viewHolder = OnGoingViewHolder(isRearranged)
            isRearranged.tag = viewHolder
        } else {
            viewHolder = isRearranged.tag as OnGoingViewHolder
        }

        viewHolder.bindViewHolder(onGoing)
        return isRearranged
    }

    override fun getHeaderView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewHolder: StickyListHeader

        // Recycled header views are assumed to be StickyListHeader instances created by this
        // method.
        if (convertView === null) {
            viewHolder = StickyListHeader(context)
        } else {
            viewHolder = convertView as StickyListHeader
        }

        val date = onGoings[position].startDate
        viewHolder.mText.text = dateFormat.format(date).toUpperCase(Locale.getDefault())

        return viewHolder
    }

    /**
     * Hashes the exact text shown by getHeaderView, so two items whose formatted dates are equal
     * get the same id and share one header.
     */
    override fun getHeaderId(position: Int): Long {
        val date = onGoings[position].startDate
        val dateString = dateFormat.format(date).toUpperCase(Locale.getDefault())
        return dateString.hashCode().toLong()
    }

    fun updateData(onGoings: ArrayList<OnGoing>) {
        this.onGoings = onGoings
        notifyDataSetChanged()
    }

    /**
     * Returns true only when the item at this position still has the given id and eventSlug. This
     * check keeps a stale position from changing the wrong item. It does not call
     * notifyDataSetChanged, so the caller must refresh the list when it gets true.
     */
    fun updateCount(position: Int, eventSlug: String, id: Long, rsvpCount: Int): Boolean {
        var updated = false
        if (!onGoings.isEmpty() && position < onGoings.size) {
            val onGoing = onGoings[position]
            if (onGoing.id == id && onGoing.eventSlug == eventSlug) {
                onGoing.rsvpCount = rsvpCount
                updated = true
            }
        }
        return updated
    }

    companion object {

        /**
         * Read from resources once, when the companion object is first initialized.
         */
        private val STRING_DATE_FORMAT = ResourceManager.getString(R.string.date_format)
    }
}
