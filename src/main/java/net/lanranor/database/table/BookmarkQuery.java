/*
 * Writes bookmark records into the bookmark table for one event slug. insert maps each record to
 * column values, and insertOrUpdate either updates the existing row or adds a new one, keyed by
 * the pair ralf_id and event_slug. delete removes rows by the same pair, so the same ralf_id under
 * two slugs stays as two separate rows.
 */
package net.lanranor.database.table;

import android.content.ContentValues;
import android.database.Cursor;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawBookmark;
import net.lanranor.database.model.ralf.RequestJson;

/*
 * 
 * Bookmark table updater
 * used to update new entries (with additional user's data to include)
 */
public class BookmarkQuery extends EntityUpdater<RawBookmark> {
	
	public BookmarkQuery(RequestJson<RawBookmark> requestJson, String eventSlug) {
		mTableName = "bookmark";
		mData = requestJson.content;
        mEventSlug = eventSlug;
	}

    @Override
    public void insert(RawBookmark data) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("event_slug", mEventSlug);
        contentValues.put("ralf_id", data.getId());
        contentValues.put("active", data.getActive());
        contentValues.put("ext_id", data.getExtId());
        // Null strings are stored as empty strings, and numeric getters are put as they come.
        contentValues.put("type", data.getType() != null ? data.getType() : "");
        contentValues.put("last_update", data.getLastUpdate());
        contentValues.put("mode", data.getMode() != null ? data.getMode() : "");
        contentValues.put("link", data.getLink() != null ? data.getLink() : "");
        // Every row written through this path is marked with sync 1.
        contentValues.put("sync", 1);
        contentValues.put("value", data.getValue());
        contentValues.put("name", data.getName() != null ? data.getName() : "");
        contentValues.put("info", data.getInfo() != null ? data.getInfo() : "");
        contentValues.put("from_person", data.getFromPerson());
        contentValues.put("pub_date", data.getPubDate());
        insertOrUpdate(contentValues);
    }

    @Override
    protected void insertOrUpdate(ContentValues data) {
        // Always present, because insert puts ralf_id before calling this method.
        long ralf_id = data.getAsLong("ralf_id");
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT * FROM bookmark WHERE ralf_id=? AND event_slug=?",
                new String[]{String.valueOf(ralf_id), mEventSlug});
        // With a match, every row for that ralf_id and slug is updated; otherwise one row is
        // inserted, and _id is only the null-column hack for empty values.
        if (cursor.getCount() > 0) {
            AppgradeDatabase.mSqliteDatabase.update(mTableName, data, "ralf_id=? AND event_slug=?", new String[]{String.valueOf(ralf_id), mEventSlug});
        } else {
            AppgradeDatabase.mSqliteDatabase.insert(mTableName, "_id", data);
        }
        cursor.close();
    }

    @Override
    protected void delete(RawBookmark data) {
        long ralf_id = data.getId();
        AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM bookmark WHERE ralf_id = ? AND event_slug = ?",
                new Object[]{String.valueOf(ralf_id), mEventSlug});
    }
}
