/*
 * Decides how to enter a subevent from the current activity, based on connectivity and login
 * state. access() is the entry point. Online with unified login, it passes credentials and session
 * UUIDs to a React Native "loginSubevent" screen. Otherwise online, accessEvent() requests fresh
 * config, menu and category, then either opens a "loginWebview" screen for a restricted subevent
 * or calls push(). Offline, it pushes only when the user is already logged in, or when the
 * subevent is unrestricted and its config and menu are cached. Build instances through init(),
 * because every method reads both lateinit fields.
 */
package net.lanranor.contentmanager

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.appgrade.main.MainActivity
import net.lanranor.appgrade.subevent.SubeventBroadcastReceiver
import net.lanranor.database.AppgradeDatabase
import net.lanranor.framework.app.BaseActivity
import net.lanranor.model.Subevent
import net.lanranor.model.User
import net.lanranor.navigationmanager.NavigationManager
import net.lanranor.notification.NotificationManager
import net.lanranor.reactnative.ReactNativeFragment
import net.lanranor.util.Reachability
import net.lanranor.util.ResourceManager

class SubeventManager {

    private lateinit var subevent: Subevent
    private lateinit var baseActivity: BaseActivity

    /**
     * Offline with no login and no usable cache, the user only gets a dismissable dialog and stays
     * on the current screen.
     */
    fun access() {
        if (Reachability.isConnected()) {
            if (AppgradeApplication.isLoggedInAndIsUnifiedLogin()) {
                val parentSlug = AppgradeApplication.getAppEventSlug()
                val bundle = Bundle()
                bundle.putString("eventId", subevent.slug)
                bundle.putString("email", User.getLogin(parentSlug))
                bundle.putString("passHash", User.getPassHash(parentSlug))
                // Two sessions are read: the subevent's own session and the parent app event's
                // session, keyed by their slugs.
                bundle.putString("eventUUID", AppgradeApplication.getUserSession(subevent.slug).uuid)
                bundle.putString("parentEventUUID", AppgradeApplication.getUserSession(parentSlug).uuid)

                val fragment = ReactNativeFragment.newInstance("loginSubevent", bundle)
                baseActivity.switchContent(fragment)
            } else {
                accessEvent()
            }
        } else {
            if (User.isLoggedIn(subevent.slug)) {
                push()
            } else {
                // Offline: an open subevent can still be entered if its config and menu are cached
                val database = AppgradeDatabase.getInstance()
                val configExists = database.hasConfigByEventSlug(subevent.slug)
                val menuExists = database.hasMenuByEventSlug(subevent.slug)
                // Any nonzero restricted value blocks offline entry, even when both cached entries
                // exist.
                if (subevent.restricted == 0 && configExists && menuExists) {
                    push()
                } else {
                    val builder = AlertDialog.Builder(baseActivity)
                    builder.setTitle(ResourceManager.getString(R.string.no_connection_alt))
                    builder.setMessage(ResourceManager.getString(R.string.no_connection_message))
                    builder.setCancelable(true)
                    builder.setNeutralButton(ResourceManager.getString(R.string.comment_got_it)) { dialog, _ ->
                        dialog.dismiss()
                    }
                    builder.show()
                }
            }
        }
    }

    fun accessEvent() {
        loadConfigAndMenu {
            // Runs only after the loaded config and menu are reported. A restricted subevent needs
            // a login under its own slug; otherwise it is entered directly.
            if (subevent.restricted != 0 && !User.isLoggedIn(subevent.slug)) {
                val slug = subevent.slug
                val parentEventSlug = AppgradeApplication.getAppEventSlug()

                val bundle = Bundle()
                bundle.putString("eventId", slug)
                bundle.putString("parentEventId", parentEventSlug)
                bundle.putString("eventUUID", AppgradeApplication.getUserSession(slug).uuid)
                bundle.putString("parentEventUUID", AppgradeApplication.getUserSession(parentEventSlug).uuid)

                val fragment = ReactNativeFragment.newInstance("loginWebview", bundle)
                // Unlike the unified-login path, which calls switchContent, this opens the login
                // screen through NavigationManager.
                NavigationManager.openFragment(baseActivity, fragment)
            } else {
                push()
            }
        }
    }

    fun push() {
        // Set before MainActivity is restarted, so the new slug is already current when the fresh
        // activity starts.
        AppgradeApplication.setCurrentEventSlug(subevent.slug)

        BookmarkManager.saveActionAsync(subevent, "accessed", 1)
        NotificationManager.subscribe(subevent.slug)

        // The current activity is finished and replaced with a new MainActivity, rather than
        // navigated inside.
        baseActivity.finish()
        baseActivity.startActivity(Intent().setClass(baseActivity, MainActivity::class.java))
    }

    private fun loadConfigAndMenu(function: () -> Unit) {
        val callback = SubeventBroadcastListener(function)
        // Precondition: baseActivity must be a MainActivity here, or the cast throws
        // ClassCastException.
        val receiver = SubeventBroadcastReceiver(baseActivity as MainActivity, callback)
        // The same receiver is registered for both the config and the menu broadcasts.
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(receiver, IntentFilter("config_broadcast"))
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(receiver, IntentFilter("menu_broadcast"))

        val contentManager = ContentManager(subevent.slug)
        contentManager.updateEntity("config")
        contentManager.updateEntity("menu")
        // Category is fetched as well, but no receiver is registered for its broadcast here.
        contentManager.updateEntity("category")

        // The progress dialog is shown after all three requests have been issued.
        baseActivity.showProgressDialog(ResourceManager.getString(R.string.subevent_loading))
    }

    companion object {

        /**
         * The only way to set both lateinit fields; an instance made any other way fails on first
         * use.
         */
        fun init(subevent: Subevent, baseActivity: BaseActivity): SubeventManager {
            val subeventManager = SubeventManager()
            subeventManager.subevent = subevent
            subeventManager.baseActivity = baseActivity
            return subeventManager
        }

    }

}
