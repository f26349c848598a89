/*
 * Writes blacklist content into the blacklist table: init fills the EntityUpdater fields and
 * compiles one INSERT OR REPLACE statement, which insert rebinds and runs for each item it
 * receives.
 */
package net.lanranor.database.table

import android.database.sqlite.SQLiteStatement

import net.lanranor.database.AppgradeDatabase
import net.lanranor.database.model.ralf.RawBlacklist
import net.lanranor.database.model.ralf.RequestJson

class BlacklistQuery(jsonData: RequestJson<RawBlacklist>,eventSlug:String) : EntityUpdater<RawBlacklist>() {
    internal var sqLiteStatement: SQLiteStatement

    init {
        mTableName = "blacklist"
        mData = jsonData.content
        mEventSlug = eventSlug
        // On a uniqueness conflict the existing row is replaced rather than the insert failing, so
        // rows arriving again overwrite earlier copies.
        sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO blacklist(_id,event_slug,mode,link,from_person,ralf_id,sync,active) VALUES (?,?,?,?,?,?,?,?)")
    }

    override fun insert(blacklist: RawBlacklist) {
        // The statement is reused for each row, so the previous row's bindings are cleared first.
        sqLiteStatement.clearBindings()
        sqLiteStatement.bindLong(1, blacklist.id.toLong())
        sqLiteStatement.bindString(2, mEventSlug)
        // bindString does not accept null, so a missing mode or link is stored as an empty string.
        sqLiteStatement.bindString(3, blacklist.mode ?: "")
        sqLiteStatement.bindString(4, blacklist.link ?: "")
        sqLiteStatement.bindLong(5, blacklist.fromPerson.toLong())
        // The server id is also the ralf_id the local create/delete paths use; rows from the
        // server are synced and in force.
        sqLiteStatement.bindLong(6, blacklist.id.toLong())
        sqLiteStatement.bindLong(7, 1)
        sqLiteStatement.bindLong(8, 1)
        sqLiteStatement.execute()
    }
}
