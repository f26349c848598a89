/*
 * Shows the information tab for one ongoing item, read from the fragment arguments, as a column of
 * cards, one of which can hold an RSVP cell. A click on that cell checks closing time, login,
 * connectivity and schedule conflicts, then asks for confirmation and starts a bookmark create or
 * delete sync. Results come back as local broadcasts that the two receivers handle: they update
 * the shared onGoing object and redraw the cell. The receivers are registered only from onResume
 * to onPause, so broadcasts sent while paused are never seen by this fragment.
 */
package net.lanranor.appgrade.ongoing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import java.util.Date

import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.contentmanager.BookmarkManager
import net.lanranor.contentmanager.RequestsManager
import net.lanranor.database.AppgradeDatabase
import net.lanranor.model.Bookmark
import net.lanranor.model.OnGoing
import net.lanranor.model.User
import net.lanranor.util.BitmapUtils
import net.lanranor.util.DetailFragment
import net.lanranor.util.DialogUtils
import net.lanranor.util.Reachability
import net.lanranor.util.ResourceManager
import net.lanranor.views.Toast

class OnGoingDetailInfoFragment : DetailFragment() {

    internal lateinit var onGoing: OnGoing
    /**
     * Stays null unless addRSVPView ran, which happens only when isRSVPEnable is set;
     * updateRSVPCell returns early while it is null.
     */
    internal var rsvpCell: View? = null

    private val rsvpCountReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val bookmarkCount = intent.extras!!.getInt("rsvp_count")
            val eventId = intent.extras!!.getLong("entity_id")
            // The count broadcast can refer to any entity, so it is applied only when entity_id
            // equals this item's id; missing extras make the !! throw.
            if (onGoing.id == eventId) {
                onGoing.rsvpCount = bookmarkCount
                updateRSVPCell()
            }
        }
    }

    private val rsvpSyncReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            baseActivity.dismissProgressDialog()
            val errorCode = intent.extras!!.getString("ERROR_CODE")
            // Either extra flag counts as success, while the action name decides the direction, so
            // a successful delete lowers the count: 4 becomes 3, and a successful create turns 4
            // into 5.
            val success = intent.extras!!.getBoolean("BOOKMARK_CREATE") ||
                intent.extras!!.getBoolean("BOOKMARK_DELETE")
            val isRSVP = intent.action == "BOOKMARK_CREATE"
            // Bookmarks are reloaded on every result, failures included, although the cell is
            // redrawn only on success.
            onGoing.bookmarks = Bookmark.retrieveSingleBookmarksByEntityId(onGoing, onGoing.eventSlug)

            if (success) {
                onGoing.rsvpCount += if (isRSVP) 1 else -1
                Toast.makeText(activity,
                    ResourceManager.getString(if (isRSVP) R.string.rsvp_confirm_added else R.string.rsvp_confirm_removed),
                    Toast.LENGTH_LONG).show()
                updateRSVPCell()
            } else if (errorCode != null) {
                // Known error codes get their own message: 403.1 no slots, 403.2 invalid badge,
                // 403.3 conflict; any other code gets the generic sync error.
                when (errorCode) {
                    "403.1" -> Toast.makeText(activity, ResourceManager.getString(R.string.rsvp_sync_error_no_slots), Toast.LENGTH_LONG).show()
                    "403.2" -> Toast.makeText(activity, ResourceManager.getString(R.string.rsvp_sync_error_invalid_badge), Toast.LENGTH_LONG).show()
                    "403.3" -> Toast.makeText(activity, ResourceManager.getString(R.string.rsvp_sync_error_conflict), Toast.LENGTH_LONG).show()
                    else -> Toast.makeText(activity, ResourceManager.getString(R.string.rsvp_sync_error), Toast.LENGTH_LONG).show()
                }
            } else {
                // A failure with no error code gets the same generic message as an unknown code.
                Toast.makeText(activity, ResourceManager.getString(R.string.rsvp_sync_error), Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Expects the parcel that newInstance stored under OBJECT; without it the !! throws during
        // creation.
        onGoing = arguments?.getParcelable<OnGoing>(OBJECT)!!
        // The inherited field gets the same object, so changes made here are visible through both.
        mEntity = onGoing
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_entity_detail_information, container, false)
        mInflater = inflater
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mLinearLayoutInformation = view.findViewById(R.id.linearLayoutInformation)

        addVisitationCard()
        addHyperlinksCard()
        addAboutCard(onGoing.info)
        addPersonsCard()
        // The review card appears only once the current time is strictly after the start date.
        if (Date().after(Date(onGoing.startDate))) {
            addReviewCard(onGoing)
        }
        addCategoryCard(onGoing)
    }

    override fun onResume() {
        super.onResume()
        if (context != null) {
            val bm = LocalBroadcastManager.getInstance(context!!)
            bm.registerReceiver(rsvpCountReceiver, IntentFilter("bookmark_count"))
            // One receiver is registered for both actions, so the single unregister in onPause
            // removes it from both.
            bm.registerReceiver(rsvpSyncReceiver, IntentFilter("BOOKMARK_CREATE"))
            bm.registerReceiver(rsvpSyncReceiver, IntentFilter("BOOKMARK_DELETE"))
        }
    }

    override fun onPause() {
        if (context != null) {
            val bm = LocalBroadcastManager.getInstance(context!!)
            bm.unregisterReceiver(rsvpCountReceiver)
            bm.unregisterReceiver(rsvpSyncReceiver)
        }
        super.onPause()
    }

    private fun addVisitationCard() {
        val cardLayout = addCard(ResourceManager.getString(R.string.section_ongoing_visitation))

        addDateView(cardLayout, onGoing.startDate, onGoing.endDate)
        // The !! throws when the item has no company.
        addCompanyView(cardLayout, onGoing.company?.name, onGoing.company?.id!!, onGoing.company?.photo)
        addFloorplanView(cardLayout, ResourceManager.getString(R.string.detail_title_local),
            onGoing.placeName, onGoing.place)
        if (onGoing.isQuestionEnable) {
            val n = onGoing.questionCount
            // Only exactly one uses the singular form; zero uses the plural.
            val resId = if (n == 1) R.string.quantity_question_singular else R.string.quantity_question_plural

            addQuestionView(cardLayout, ResourceManager.getString(R.string.question_detail_title),
                String.format(ResourceManager.getString(resId), n), onGoing.id, onGoing)
        }
        if (onGoing.isRSVPEnable) {
            addRSVPView(cardLayout)
        }
    }

    private fun addHyperlinksCard() {
        addHyperlinksCard(onGoing.hyperlinks)
    }

    private fun addPersonsCard() {
        addTypedListCard(onGoing.persons)
    }

    private fun addRSVPView(view: LinearLayout) {
        // The count is requested before the cell exists; its answer reaches the cell through
        // rsvpCountReceiver only while registered.
        RequestsManager.getBookmarkCount(onGoing, 0)
        rsvpCell = addCell(view, "", "", R.drawable.icon_accept,
            View.OnClickListener {
                if (isRSVPDisabledForThisItem()) {
                    Toast.makeText(activity, ResourceManager.getString(R.string.rsvp_disable), Toast.LENGTH_LONG).show()
                } else if (!User.isLoggedIn()) {
                    DialogUtils.showLoginDialog(baseActivity)
                } else {
                    val rsvp = onGoing.bookmarks.get("rsvp")
                    val isRSVPActive = rsvp != null && rsvp.active == 1
                    if (!Reachability.isConnected()) {
                        showNoConnectionDialog(R.string.rsvp_sync_no_connection)
                    } else if (!isRSVPActive && AppgradeDatabase.getInstance().hasAnyOnGoingConflict(onGoing.id, onGoing.startDate, onGoing.endDate)) {
                        Toast.makeText(activity, ResourceManager.getString(R.string.rsvp_sync_error_conflict), Toast.LENGTH_LONG).show()
                    } else if (context != null) {
                        val ad = AlertDialog.Builder(context!!)
                        ad.setTitle(ResourceManager.getString(R.string.rsvp))
                        ad.setMessage(ResourceManager.getString(if (isRSVPActive) R.string.rsvp_confirm_remove else R.string.rsvp_confirm_add))
                        ad.setPositiveButton(ResourceManager.getString(R.string.yes)) { _, _ ->
                            baseActivity.showProgressDialog(ResourceManager.getString(R.string.rsvp_sync_loading))
                            if (isRSVPActive) {
                                BookmarkManager.deleteSync(onGoing, rsvp)
                            } else {
                                BookmarkManager.saveActionSync(onGoing, "rsvp", "", "")
                            }
                        }
                        ad.setNegativeButton(ResourceManager.getString(R.string.no)) { dialog, _ -> dialog.dismiss() }
                        ad.show()
                    }
                }
            }
        )
        // Fills the cell at once with the currently known count and bookmark state.
        updateRSVPCell()
    }

    /**
     * With the close-on-end flag set, RSVP closes after the end date. Otherwise it closes a set
     * number of minutes after the start, or at the start when no timeout is set.
     */
    internal fun isRSVPDisabledForThisItem(): Boolean {
        if (ResourceManager.getFlag("rsvp_close_on_end_enable")) {
            return Date().after(Date(onGoing.endDate))
        } else {
            // Timeout is configured in minutes after the start
            val rsvpCloseTimeout = ResourceManager.getString("rsvp_close_timeout")
            return if (rsvpCloseTimeout.isNotEmpty()) {
                // Example: a timeout of "30" closes RSVP at start plus 1,800,000 ms; text that is
                // not a number makes toInt throw.
                Date().after(Date(onGoing.startDate + rsvpCloseTimeout.toInt() * 60000))
            } else {
                Date().after(Date(onGoing.startDate))
            }
        }
    }

    private fun updateRSVPCell() {
        val view = rsvpCell ?: return

        val rsvpBookmark = onGoing.bookmarks.get("rsvp")
        val isRSVPActive = rsvpBookmark != null && rsvpBookmark.active == 1

        val titleText = if (isRSVPActive) ResourceManager.getString(R.string.rsvp_attendance_confirmed)
        else ResourceManager.getString(R.string.rsvp_confirm_your_attendance)
        val rsvpDescription: String
        if (onGoing.slots > 0) {
            // Remaining slots are clamped at zero: with 10 slots and 12 RSVPs the text shows 0 of
            // 10.
            val quantity = if (onGoing.slots - onGoing.rsvpCount > 0) onGoing.slots - onGoing.rsvpCount else 0
            val quantityResId = if (quantity == 1) R.string.quantity_rsvp_slots_full_singular else R.string.quantity_rsvp_slots_full_plural

            rsvpDescription = String.format(ResourceManager.getString(quantityResId), quantity, onGoing.slots)
        } else {
            // A slot value of zero or less means no limit, so only the raw count is shown.
            val quantityResId = if (onGoing.rsvpCount == 1) R.string.quantity_rsvp_singular else R.string.quantity_rsvp_plural

            rsvpDescription = String.format(ResourceManager.getString(quantityResId), onGoing.rsvpCount)
        }
        val iconColor = if (isRSVPActive) AppgradeApplication.successColor else AppgradeApplication.listSectionColor
        view.findViewById<TextView>(R.id.textViewTitle).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.textViewTitle).text = titleText
        view.findViewById<TextView>(R.id.textViewContent).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.textViewContent).text = rsvpDescription
        BitmapUtils.applyColor(view.findViewById(R.id.imageViewAction), iconColor)
        // Slots are full when the count reaches the limit; for example 5 slots and 5 RSVPs dims
        // the cell to half alpha and blocks clicks, unless this user's RSVP is active, which keeps
        // the cell usable for cancelling.
        val maxSlotsReached = onGoing.slots > 0 && onGoing.slots <= onGoing.rsvpCount
        view.alpha = if (isRSVPActive || !maxSlotsReached) 1f else 0.5f
        view.isClickable = isRSVPActive || !maxSlotsReached
    }

    override fun getTypedListCardTitle(type: String): String {
        // People of type participant are titled as moderators; every other type uses the inherited
        // title.
        return if (type == "participant") {
            ResourceManager.getString(R.string.ongoing_moderator_title)
        } else super.getTypedListCardTitle(type)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        private const val OBJECT = "object"

        /**
         * Stores the item under OBJECT, which onCreate reads back, so this is the way to create
         * the fragment with its data.
         */
        fun newInstance(event: OnGoing): OnGoingDetailInfoFragment {
            val fragment = OnGoingDetailInfoFragment()
            val bundle = Bundle()
            bundle.putParcelable(OBJECT, event)
            fragment.arguments = bundle
            return fragment
        }
    }
}
