/*
 * Turns a mode string and a link into the Fragment to show, with open as the only public entry
 * point. Modes that need a signed-in user check User.isLoggedIn() first and fall back to showLogin
 * when no user is signed in. showLogin builds a React Native login screen from the current and app
 * event slugs and the session UUIDs for each. Modes that are not recognised produce an
 * UnknownEntityFragment instead of throwing.
 */
package net.lanranor.navigationmanager

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.google.gson.Gson

import net.lanranor.AppgradeApplication
import net.lanranor.appgrade.UnknownEntityFragment
import net.lanranor.appgrade.calendar.CalendarFragment
import net.lanranor.appgrade.company.CompanyFragment
import net.lanranor.appgrade.entry.EntryFragment
import net.lanranor.appgrade.favorite.FavoriteFragment
import net.lanranor.appgrade.feedback.FeedbackFragment
import net.lanranor.appgrade.floorplan.FloorPlanFragment
import net.lanranor.appgrade.lead.LeadBuyFeatureFragment
import net.lanranor.appgrade.lead.LeadFragment
import net.lanranor.appgrade.login.ProfileFragment
import net.lanranor.appgrade.mail.MailFragment
import net.lanranor.appgrade.ongoing.OnGoingFragment
import net.lanranor.appgrade.person.PersonFragment
import net.lanranor.appgrade.person.PersonMatchFragment
import net.lanranor.appgrade.product.ProductFragment
import net.lanranor.appgrade.question.SessionListFragment
import net.lanranor.appgrade.subevent.SubeventFragment
import net.lanranor.appgrade.webview.AboutAppWebViewFragment
import net.lanranor.appgrade.webview.WebviewListFragment
import net.lanranor.framework.app.ContentFragment
import net.lanranor.model.User
import net.lanranor.reactnative.ReactNativeFragment
import net.lanranor.util.CredentialFragment

object ListFragmentManager {
    /**
     * MODE_LOGIN_WEBVIEW and MODE_PROFILE_EDIT are also handed to ReactNativeFragment.newInstance
     * as its own mode, not only matched in open.
     */
    const val MODE_LOGIN = "login"
    const val MODE_LOGIN_WEBVIEW = "loginWebview"
    const val MODE_LOGIN_SUBEVENT = "loginSubevent"
    const val MODE_CALENDAR = "calendar"
    const val MODE_PROFILE_EDIT = "profileEdit"
    /**
     * These private modes can only be reached through a call to open with the matching string.
     */
    private const val MODE_FAVORITE = "favorite"
    private const val MODE_CREDENTIAL = "credential"
    private const val MODE_ABOUT_APP = "about_app"
    private const val MODE_FEEDBACK = "feedback"

    /**
     * The meaning of link depends on mode. Login, profile edit, calendar, credential, about,
     * favorite, mail, matchmaking, floorplan, question and flight ignore it. Flight passes the
     * mode string itself to ReactNativeFragment with no bundle.
     */
    fun open(
            mode: String,
            link: String
    ): Fragment {
        return when (mode) {
            MODE_LOGIN -> showLogin()
            MODE_PROFILE_EDIT -> showProfileEdit()
            MODE_CALENDAR -> showCalendar()
            MODE_CREDENTIAL -> showCredential()
            MODE_ABOUT_APP -> showAboutApp()
            MODE_FAVORITE -> FavoriteFragment()
            MODE_FEEDBACK -> FeedbackFragment.newInstance(link)


            "mail" -> showMail()

            "webview" -> WebviewListFragment.newInstance(link)
            "entry" -> EntryFragment.newInstance(link)
            "person" -> showPerson(link)
            "product" -> ProductFragment.newInstance(link)
            "company" -> CompanyFragment.newInstance(link)
            "subevent" -> SubeventFragment.newInstance(link)
            "ongoing" -> OnGoingFragment.newInstance(link)
            "matchmaking" -> PersonMatchFragment.newInstance()
            "floorplan" -> FloorPlanFragment.newInstance(null)
            "lead" -> showLeads(link)
            "question" -> SessionListFragment()
            "flight" -> ReactNativeFragment.newInstance(mode, null)
            else -> UnknownEntityFragment()
        }
    }

    /**
     * A signed-in user gets ProfileFragment. Otherwise the bundle carries four keys: eventId,
     * parentEventId, eventUUID and parentEventUUID.
     */
    private fun showLogin(): ContentFragment {
        return if (User.isLoggedIn()) {
            ProfileFragment()
        } else {
            val eventId = AppgradeApplication.getCurrentEventSlug()
            val parentEventId = AppgradeApplication.getAppEventSlug()
            val bundle = Bundle()
            bundle.putString("eventId", eventId)
            bundle.putString("parentEventId", parentEventId)
            // The session for each slug supplies its own UUID, so the current event and the
            // app-level event are looked up separately.
            val uuid = AppgradeApplication.getUserSession(eventId).uuid
            bundle.putString("eventUUID", uuid)
            val parentEventUUID = AppgradeApplication.getUserSession(parentEventId).uuid
            bundle.putString("parentEventUUID", parentEventUUID)
            ReactNativeFragment.newInstance(
                    MODE_LOGIN_WEBVIEW,
                    bundle
            )
        }
    }

    /**
     * There is no login check here. The stored login and pass hash for the current event are sent
     * as one JSON string under "userData", shaped like {"email":…,"passHash":…}.
     */
    private fun showProfileEdit(): Fragment {
        val eventId = AppgradeApplication.getCurrentEventSlug()
        val bundle = Bundle()
        bundle.putString("eventId", eventId)
        val userData = mapOf(
                "email" to User.getLogin(eventId),
                "passHash" to User.getPassHash(eventId)
        )
        bundle.putString("userData", Gson().toJson(userData))
        return ReactNativeFragment.newInstance(
                MODE_PROFILE_EDIT,
                bundle
        )
    }

    private fun showAboutApp(): Fragment {
        return AboutAppWebViewFragment.newInstance()
    }

    private fun showPerson(link: String): Fragment {
        // Only the exact link "participant" requires a login. Any other link, including an empty
        // one, opens PersonFragment directly.
        return if (link == "participant") {
            showParticipant(link)
        } else PersonFragment.newInstance(link)
    }

    /**
     * When called from showPerson, link is always "participant", so a signed-in user gets
     * PersonFragment.newInstance("participant").
     */
    private fun showParticipant(link: String): Fragment {
        return if (User.isLoggedIn()) {
            PersonFragment.newInstance(link)
        } else showLogin()
    }

    private fun showMail(): Fragment {
        return if (User.isLoggedIn()) MailFragment() else showLogin()
    }

    private fun showCalendar(): Fragment {
        return if (User.isLoggedIn()) CalendarFragment() else showLogin()
    }

    private fun showCredential(): Fragment {
        return if (User.isLoggedIn()) CredentialFragment() else showLogin()
    }

    // Leads need a logged-in user with a team; otherwise the purchase screen is shown
    private fun showLeads(link: String): ContentFragment {
        // The team id must be positive. For example, a signed-in user whose team id is 0 still
        // sees LeadBuyFeatureFragment.
        return if (User.isLoggedIn() && User.getTeamId() > 0) {
            LeadFragment.newInstance(link)
        } else LeadBuyFeatureFragment()
    }
}
