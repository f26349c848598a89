/*
 * Syncs the blacklist table for the one event slug given to init. syncBlacklist reads every local
 * row with sync = 0 and, for each, chooses a server delete, a local delete, a create or an update
 * from its active flag and ralf_id. It then builds user request params for type "blacklist" and
 * asks for the user's blacklist changed since params.lastUpdate. The result goes to a
 * BlacklistCallback.
 */
package net.lanranor.contentmanager

import net.lanranor.contentmanager.callback.get.BlacklistCallback
import net.lanranor.database.AppgradeDatabase
import net.lanranor.model.Blacklist

/**
 * Sync of the user's blacklist: unsynced local entries go to the server, then the entries changed
 * since the last sync come back.
 */
class BlacklistManager private constructor(private val mEventSlug: String) {

    fun syncBlacklist() {
        val database = AppgradeDatabase.getInstance()
        val cursor = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT * FROM blacklist WHERE sync = 0 AND event_slug = ?",
                arrayOf(mEventSlug))
        while (cursor.moveToNext()) {
            val blacklist = Blacklist()
            blacklist.setId(cursor.getLong(cursor.getColumnIndex("_id")))
            blacklist.setRalfId(cursor.getLong(cursor.getColumnIndex("ralf_id")))
            blacklist.setActive(cursor.getInt(cursor.getColumnIndex("active")))
            blacklist.setMode(cursor.getString(cursor.getColumnIndex("mode")))
            blacklist.setLink(cursor.getString(cursor.getColumnIndex("link")))
            blacklist.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")))
            // The type is not read from the row; every entry sent is stamped with TYPE and this
            // manager's slug.
            blacklist.setType(TYPE)
            blacklist.setEventSlug(mEventSlug)
            blacklist.setSynced(false)
            // Order matters because inactive rows are tested first. Active 0 with ralf_id 12 is
            // deleted on the server, and active 0 with ralf_id 0 is only removed locally. Active 1
            // with ralf_id 0 is created, and active 1 with ralf_id 12 is updated.
            when {
                blacklist.getActive() == 0 && blacklist.getRalfId() != 0L -> RequestsManager.deleteBlacklist(blacklist)
                blacklist.getActive() == 0 -> database.deleteBlacklist(blacklist)
                blacklist.getRalfId() == 0L -> RequestsManager.createBlacklist(blacklist)
                else -> RequestsManager.updateBlacklist(blacklist)
            }
        }
        cursor.close()

        // When no params are available, the download is skipped, though the uploads above have
        // already been started.
        val params = RequestsManager.getRequestParamsForUser(TYPE, mEventSlug) ?: return
        params.request.responseUserBlacklist(params.userId, params.lastUpdate, params.source, BlacklistCallback(params))
    }

    companion object {

        const val TYPE = "blacklist"

        fun init(eventSlug: String): BlacklistManager {
            return BlacklistManager(eventSlug)
        }
    }
}
