/*
 * Turns each banner of a server page into an INSERT OR REPLACE on the advertisement table for the
 * given event. The constructor compiles one statement and fills the EntityUpdater fields, manage()
 * drives the loop and calls insert for active items, and the inherited delete removes inactive
 * ones. Null strings are stored as empty strings.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawAdvertisement;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Writes banners, one row per item, keyed by id and event.
 */
public class AdvertisementQuery extends EntityUpdater<RawAdvertisement> {

	private SQLiteStatement sqLiteStatement;

	public AdvertisementQuery(RequestJson<RawAdvertisement> requestJson, String eventSlug) {
		// Compiled once and reused for every item of the page; the database must already be open
		// when the updater is built.
		sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO advertisement(_id,event_slug,mode,link,photo,type) VALUES (?,?,?,?,?,?)");
		mTableName = "advertisement";
		mData = requestJson.content;
		mEventSlug = eventSlug;
	}

	@Override
	protected void insert(RawAdvertisement data) {
		// Clears the previous item's values so none carries over to this one.
		sqLiteStatement.clearBindings();
		sqLiteStatement.bindLong(1, data.getId());
		sqLiteStatement.bindString(2, mEventSlug);
		// SQLiteStatement.bindString rejects null, so each missing string becomes "".
		sqLiteStatement.bindString(3, data.getMode() == null ? "" : data.getMode());
		sqLiteStatement.bindString(4, data.getLink() == null ? "" : data.getLink());
		sqLiteStatement.bindString(5, data.getPhoto() == null ? "" : data.getPhoto());
		sqLiteStatement.bindString(6, data.getType() == null ? "" : data.getType());
		sqLiteStatement.execute();
	}
}
