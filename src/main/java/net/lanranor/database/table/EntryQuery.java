/*
 * Writes entry records for one event slug. insert first stores the entry row through a reused
 * INSERT OR REPLACE statement, then rewrites the entry's meta. Meta rows live in the shared meta
 * table, tied to the entry by mode entry and by link set to the entry id. They are deleted and
 * rebuilt for each entry, so keys dropped from the record disappear.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawAttachment;
import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.database.model.ralf.RequestJson;

public class EntryQuery extends EntityUpdater<RawEntry> {
	
	SQLiteStatement sqLiteStatement;
	SQLiteStatement sqLiteMetaStatement;

	public EntryQuery(RequestJson<RawEntry> requestJson, String eventSlug) {
		sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO entry(_id,event_slug,name,info,type,mode,link,language,pub_date,pin_date,from_person,context,context_id,premium,image) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        sqLiteMetaStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO meta(event_slug,type,name,info,mode,link) VALUES (?,?,?,?,?,?)");
		mTableName = "entry";
		mData = requestJson.content;
        mEventSlug = eventSlug;
	}

	@Override
	protected void insert(RawEntry data) {

		insertEntry(data);
		insertEntryMeta(data);
	}
	
	private void insertEntry(RawEntry data) {
        RawAttachment attachment = data.getAttachment();
        String image = "";
        // Only the first image URL is kept; an absent attachment or image list stores an empty
        // string.
        if(attachment != null  && attachment.getImage() != null)
            image = attachment.getImage().get(0);

		sqLiteStatement.clearBindings();
		sqLiteStatement.bindLong(1, data.getId());
		sqLiteStatement.bindString(2, mEventSlug);
		sqLiteStatement.bindString(3, data.getName() == null? "": data.getName());
		sqLiteStatement.bindString(4, data.getInfo() == null? "": data.getInfo());
		sqLiteStatement.bindString(5, data.getType() == null? "": data.getType());
		sqLiteStatement.bindString(6, data.getMode() == null? "": data.getMode());
		sqLiteStatement.bindString(7, data.getLink() == null? "": data.getLink());
		sqLiteStatement.bindString(8, data.getLanguage() == null? "": data.getLanguage());	
		// Numeric fields are bound as they come, while null strings become empty strings.
		sqLiteStatement.bindLong(9, data.getPubDate());
		sqLiteStatement.bindLong(10, data.getPinDate());
		sqLiteStatement.bindLong(11, data.getFromPerson());
		sqLiteStatement.bindString(12, data.getContext() == null? "": data.getContext());
		sqLiteStatement.bindLong(13, data.getContextId());
		sqLiteStatement.bindLong(14, data.getPremium());
		sqLiteStatement.bindString(15, image);
        sqLiteStatement.execute();
	}

	private void insertEntryMeta(RawEntry data) {
		// Runs even when the record has no meta, so an entry whose meta was removed ends up with
		// no meta rows.
		deleteEntryMeta(data.getId());
		if(data.getMeta() != null){
			// Writes one row per key; for example, meta {a: 1, b: 2} on entry 9 yields rows (slug,
			// entity_meta, a, 1, entry, 9) and (slug, entity_meta, b, 2, entry, 9).
			for(String  metaString: data.getMeta().keySet()) {
				sqLiteMetaStatement.clearBindings();
				sqLiteMetaStatement.bindString(1, mEventSlug);
				sqLiteMetaStatement.bindString(2, "entity_meta");
				sqLiteMetaStatement.bindString(3, metaString );
				sqLiteMetaStatement.bindString(4, data.getMeta().get(metaString));
				sqLiteMetaStatement.bindString(5, "entry");
				sqLiteMetaStatement.bindLong(6, data.getId());
				sqLiteMetaStatement.execute();
			}
		}
	}

	private void deleteEntryMeta(long entryId) {
		AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM meta WHERE mode = 'entry' AND link = ? AND event_slug = ?",
				new Object[]{String.valueOf(entryId), mEventSlug});
	}

}
