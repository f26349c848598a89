/*
 * Routes a mode and a link or id to a screen of the activity. open with a link sends "url" mode to
 * the browser helper and turns an all-digit link into a detail screen through detailFragment.
 * Anything else falls back to ListFragmentManager. open with an id always goes to a detail screen
 * or to UnknownEntityFragment. openLead chooses between an existing lead and a new lead form and
 * hands the choice to the activity to show later.
 */
package net.lanranor.navigationmanager

import androidx.fragment.app.Fragment

import net.lanranor.AppgradeApplication
import net.lanranor.appgrade.UnknownEntityFragment
import net.lanranor.appgrade.company.CompanyDetailFragment
import net.lanranor.appgrade.entry.EntryDetailFragment
import net.lanranor.appgrade.floorplan.FloorPlanFragment
import net.lanranor.appgrade.lead.LeadDetailFragment
import net.lanranor.appgrade.lead.LeadFormFragment
import net.lanranor.appgrade.mail.MailThreadFragment
import net.lanranor.appgrade.notification.NotificationDetailFragment
import net.lanranor.appgrade.ongoing.OnGoingDetailFragment
import net.lanranor.appgrade.person.PersonDetailFragment
import net.lanranor.appgrade.product.ProductDetailFragment
import net.lanranor.appgrade.question.QuestionDetailFragment
import net.lanranor.appgrade.question.QuestionOnGoingFragment
import net.lanranor.appgrade.subevent.SubeventDetailFragment
import net.lanranor.appgrade.webview.WebViewDetailFragment
import net.lanranor.database.AppgradeDatabase
import net.lanranor.framework.app.BaseActivity
import net.lanranor.model.Entity
import net.lanranor.model.Place
import net.lanranor.model.Product
import net.lanranor.util.Chrome

/**
 * Opens the screen of a menu item, push, banner or cell in the activity's content frame: a list
 * screen by mode and link (ListFragmentManager), or the detail screen of one element by mode and
 * id. A link made of digits is an element id.
 */
object NavigationManager {
    private const val MODE_URL = "url"

    fun open(activity: BaseActivity, mode: String?, link: String?) {
        val safeMode = mode ?: ""
        val safeLink = link ?: ""

        if (safeMode == MODE_URL) {
            // A web link leaves the app instead of opening a screen.
            Chrome.open(safeLink)
        } else {
            // An empty link passes the all-digits test but toLongOrNull gives null, as it does for
            // a number too large for Long, so both go to the list path; "person" with "17" opens
            // person 17, and with "speakers" a list.
            val id = if (safeLink.all { it.isDigit() }) safeLink.toLongOrNull() else null
            val detail = if (id != null) detailFragment(safeMode, id, AppgradeApplication.getCurrentEventSlug()) else null
            // A mode with no detail screen falls back to the list screen even when the link is an
            // id.
            openFragment(activity, detail ?: ListFragmentManager.open(safeMode, safeLink))
        }
    }

    fun open(activity: BaseActivity, mode: String?, id: Long) {
        open(activity, mode, id, AppgradeApplication.getCurrentEventSlug())
    }

    fun open(activity: BaseActivity, mode: String?, id: Long, eventSlug: String?) {
        val fragment = detailFragment(mode ?: "", id, eventSlug ?: AppgradeApplication.getCurrentEventSlug())
        // Unlike the link form, an id with an unknown mode shows UnknownEntityFragment rather than
        // a list.
        openFragment(activity, fragment ?: UnknownEntityFragment())
    }

    fun openFragment(activity: BaseActivity, fragment: Fragment) {
        activity.switchContent(fragment)
    }

    /**
     * Opens the lead of the scanned credential, or the form of a new lead when the team has none
     * for it (an empty text is a manual entry). It runs from onActivityResult, so the screen is
     * switched once the activity has resumed.
     */
    fun openLead(activity: BaseActivity, capturedText: String?) {
        val credentialId = capturedText ?: ""
        // The form is the default, so an empty text and an unknown credential both lead to a new
        // lead form.
        var fragment: Fragment = LeadFormFragment.newInstance(credentialId)

        if (credentialId.isNotEmpty()) {
            val cursor = AppgradeDatabase.getInstance().retrieveLeadByCredentialId(credentialId)
            if (cursor.moveToFirst()) {
                // The first column of the row is taken as the lead id; true is passed here, where
                // detailFragment passes false for leads.
                fragment = LeadDetailFragment.newInstance(cursor.getLong(0), true)
            }
            cursor.close()
        }

        activity.setReturningWithResult(true, fragment)
    }

    /**
     * Null for any mode not listed. Product and place load their entity first and cast it; mail
     * and the two question screens take only the id, without the event slug.
     */
    private fun detailFragment(mode: String, id: Long, eventSlug: String): Fragment? {
        return when (mode) {
            "person" -> PersonDetailFragment.newInstance(id, eventSlug)
            "company" -> CompanyDetailFragment.newInstance(id, eventSlug)
            "product" -> ProductDetailFragment.newInstance(Entity.getDataByEntityNameAndEntityId(mode, id, eventSlug) as Product)
            "entry" -> EntryDetailFragment.newInstance(id, eventSlug)
            "notification" -> NotificationDetailFragment.newInstance(id, eventSlug)
            "lead" -> LeadDetailFragment.newInstance(id, false, eventSlug)
            "subevent" -> SubeventDetailFragment.newInstance(id, eventSlug)
            "ongoing" -> OnGoingDetailFragment.newInstance(id, eventSlug)
            "webview" -> WebViewDetailFragment.newInstance(id, eventSlug)
            "mail" -> MailThreadFragment.newInstance(id)
            "question" -> QuestionDetailFragment.newInstance(id)
            "question:ongoing" -> QuestionOnGoingFragment.newInstance(id)
            "place" -> FloorPlanFragment.newInstance(arrayListOf(Entity.getDataByEntityNameAndEntityId(mode, id, eventSlug) as Place))
            else -> null
        }
    }
}
