/*
 * Handles a blacklist fetch. saveData stores the received blacklist under the request's event
 * slug. sendFinishedStatus adds a local broadcast after the parent's finished status.
 */
package net.lanranor.contentmanager.callback.get

import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import net.lanranor.AppgradeApplication
import net.lanranor.contentmanager.RequestParams
import net.lanranor.database.InsertionContentManager
import net.lanranor.database.model.ralf.RawBlacklist
import net.lanranor.database.model.ralf.RequestJson

class BlacklistCallback(params: RequestParams) : GenericCallback<RawBlacklist>(params) {

    /**
     * Left empty: this callback does no page handling of its own.
     */
    override fun getPage() { }

    override fun sendFinishedStatus() {
        super.sendFinishedStatus()

        // Sent after super's status, so listeners for BLACKLIST_UPDATE_FINISHED hear it last.
        val finishedIntent = Intent(BLACKLIST_UPDATE_FINISHED)
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(finishedIntent)
    }

    override fun saveData(json: RequestJson<net.lanranor.database.model.ralf.RawBlacklist>) {
        val eventSlug = mParams.eventSlug
        InsertionContentManager.manageBlacklist(json, eventSlug)
    }

    companion object {

        const val BLACKLIST_UPDATE_FINISHED = "blacklist_update_finished"

    }

}
