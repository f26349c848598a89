/*
 * Stores hyperlink records in the hyperlink table, one row per RawHyperlink, through one
 * precompiled statement. The constructor fills EntityUpdater's table name, data and event slug,
 * and insert binds and runs each record.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawHyperlink;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Writes the links shown on an item's detail; mode and link name the item.
 */
public class HyperlinkQuery extends EntityUpdater<RawHyperlink> {

	private SQLiteStatement sqLiteStatement;

	public HyperlinkQuery(RequestJson<RawHyperlink> requestJson, String eventSlug) {
		// Compiled once and reused for every record; OR REPLACE overwrites a row whose key clashes
		// instead of failing.
		sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO hyperlink(_id,event_slug,name,url,mode,link,icon) VALUES (?,?,?,?,?,?,?)");
		mTableName = "hyperlink";
		mData = requestJson.content;
		mEventSlug = eventSlug;
	}

	@Override
	protected void insert(RawHyperlink data) {
		// Clears the previous record's values before binding this one.
		sqLiteStatement.clearBindings();
		sqLiteStatement.bindLong(1, data.getId());
		sqLiteStatement.bindString(2, mEventSlug);
		// Null text is stored as an empty string, because bindString refuses null.
		sqLiteStatement.bindString(3, data.getName() == null ? "" : data.getName());
		sqLiteStatement.bindString(4, data.getUrl() == null ? "" : data.getUrl());
		sqLiteStatement.bindString(5, data.getMode() == null ? "" : data.getMode());
		sqLiteStatement.bindString(6, data.getLink() == null ? "" : data.getLink());
		sqLiteStatement.bindString(7, data.getIcon() == null ? "" : data.getIcon());
		sqLiteStatement.execute();
	}
}
