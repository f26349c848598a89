/*
 * Shared driver for all table updaters. A subclass constructor sets the table name, the page
 * content and the event slug, then the caller runs manage(). manage() goes through the items
 * inside one transaction and calls the subclass insert or the overridable delete for each one. The
 * protected helpers keep the categoryRelation and attachment rows that point at an item by table
 * name (mode) and item id (link) in step with it. Every method uses the shared
 * AppgradeDatabase.mSqliteDatabase handle.
 */
package net.lanranor.database.table;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawAttachment;
import net.lanranor.database.model.ralf.RawEntity;

/**
 * Base of the table updaters: writes every item of a server page into mTableName for one event.
 * An item marked inactive is deleted, any other one is inserted or replaced.
 */
public abstract class EntityUpdater<T extends RawEntity> {

	/**
	 * Also used as the mode value in categoryRelation and attachment rows, so it must match the
	 * table name readers look for.
	 */
	protected String mTableName;
	/**
	 * Set from RequestJson.content; may be null.
	 */
	protected List<T> mData;
	/**
	 * Every row written or deleted is scoped to this event, so the same id can exist under other
	 * events.
	 */
	protected String mEventSlug;

	/**
	 * Runs the whole page in one transaction; a page without content changes nothing.
	 */
	public void manage() {
		if (mData == null)
			return;
		// Subclass inserts and deletes use the same static handle, so all their writes fall inside
		// this transaction.
		SQLiteDatabase db = AppgradeDatabase.mSqliteDatabase;
		db.beginTransaction();
		try {
			// If any insert or delete throws, setTransactionSuccessful is skipped and
			// endTransaction rolls back the whole page, so a page is stored entirely or not at
			// all.
			for (T item : mData) {
				// Only active == 0 means removal; any other value, including values above 1, is
				// written.
				if (item.getActive() == 0)
					delete(item);
				else
					insert(item);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Called for each active item inside the transaction; it must write the row for mTableName
	 * under mEventSlug.
	 */
	protected abstract void insert(T data);

	/**
	 * Deletes the item's row of this event, with its category and attachment links.
	 */
	protected void delete(T data) {
		// Example: item 42 of table "product" in event "e1" deletes product row 42 of e1, then the
		// categoryRelation and attachment rows with link "42", event e1 and mode "product".
		String[] args = {String.valueOf(data.getId()), mEventSlug};
		AppgradeDatabase.mSqliteDatabase.delete(mTableName, "_id = ? AND event_slug = ?", args);
		AppgradeDatabase.mSqliteDatabase.delete("categoryRelation", "link = ? AND event_slug = ? AND mode = ?", new String[]{args[0], mEventSlug, mTableName});
		AppgradeDatabase.mSqliteDatabase.delete("attachment", "link = ? AND event_slug = ? AND mode = ?", new String[]{args[0], mEventSlug, mTableName});
	}

	/**
	 * Inserts the row, replacing the one with the same key.
	 */
	protected void insertOrUpdate(ContentValues data) {
		// With CONFLICT_REPLACE, a key clash deletes the old row and inserts the new one, so
		// columns missing from data lose their old values.
		AppgradeDatabase.mSqliteDatabase.insertWithOnConflict(mTableName, null, data, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Replaces the item's category links with the ids in its category list.
	 */
	protected void manageCategoryRelations(T data) {
		String link = String.valueOf(data.getId());
		// Deleting first makes categories dropped on the server disappear locally, even when the
		// new list is null.
		AppgradeDatabase.mSqliteDatabase.delete("categoryRelation", "link = ? AND event_slug = ? AND mode = ?", new String[]{link, mEventSlug, mTableName});
		if (data.getCategory() == null)
			return;
		for (Long categoryId : data.getCategory()) {
			ContentValues values = new ContentValues();
			values.put("_id", categoryId);
			values.put("event_slug", mEventSlug);
			values.put("category_id", categoryId);
			values.put("link", link);
			values.put("mode", mTableName);
			// CONFLICT_IGNORE skips a row whose key already exists instead of failing the
			// transaction.
			AppgradeDatabase.mSqliteDatabase.insertWithOnConflict("categoryRelation", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		}
	}

	/**
	 * Replaces the item's attachment rows with its image and thumbnail URLs, as synced rows.
	 */
	protected void manageAttachmentRelations(T data) {
		String link = String.valueOf(data.getId());
		// Old attachment rows go first, so the new URLs replace them rather than adding to them.
		AppgradeDatabase.mSqliteDatabase.delete("attachment", "link = ? AND event_slug = ? AND mode = ?", new String[]{link, mEventSlug, mTableName});
		RawAttachment attachment = data.getAttachment();
		if (attachment == null)
			return;
		insertAttachments(data.getId(), "image", attachment.getImage());
		insertAttachments(data.getId(), "thumbnail", attachment.getThumbnail());
	}

	/**
	 * One row per URL with a plain insert; a null list adds nothing, and an empty list adds
	 * nothing after the old rows have been removed.
	 */
	private void insertAttachments(long link, String type, List<String> sources) {
		if (sources == null)
			return;
		for (String source : sources) {
			ContentValues values = new ContentValues();
			values.put("event_slug", mEventSlug);
			values.put("type", type);
			values.put("source", source);
			values.put("mode", mTableName);
			values.put("link", link);
			values.put("sync", 1);
			AppgradeDatabase.mSqliteDatabase.insert("attachment", null, values);
		}
	}
}
