/*
 * Turns each category of a server page into an INSERT OR REPLACE on the category table for the
 * given event, with EntityUpdater.manage choosing insert or delete per item. The single compiled
 * statement is rebound for every item, and missing strings are bound as "" because bindString does
 * not accept null.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawCategory;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Writes categories; a top-level category is stored with parent 0.
 */
public class CategoryQuery extends EntityUpdater<RawCategory> {

	private SQLiteStatement sqLiteStatement;

	public CategoryQuery(RequestJson<RawCategory> requestJson, String eventSlug) {
		// Compiled once in the constructor; every insert reuses it, so this updater must be used
		// from one thread at a time.
		sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO category(_id,event_slug,ext_id,name,parent,info,color,login_option) VALUES (?,?,?,?,?,?,?,?)");
		mTableName = "category";
		mData = requestJson.content;
		mEventSlug = eventSlug;
	}

	@Override
	protected void insert(RawCategory data) {
		// Clears the previous item's bindings before the eight new values are set.
		sqLiteStatement.clearBindings();
		sqLiteStatement.bindLong(1, data.getId());
		sqLiteStatement.bindString(2, mEventSlug);
		sqLiteStatement.bindString(3, data.getExtId() == null ? "" : data.getExtId());
		sqLiteStatement.bindString(4, data.getName() == null ? "" : data.getName());
		// Bound as a plain long, so a missing parent arrives as the field's default.
		sqLiteStatement.bindLong(5, data.getParent());
		sqLiteStatement.bindString(6, data.getInfo() == null ? "" : data.getInfo());
		sqLiteStatement.bindString(7, data.getColor() == null ? "" : data.getColor());
		// Login option is stored as the int received, widened to long.
		sqLiteStatement.bindLong(8, data.getLoginOption());
		sqLiteStatement.execute();
	}
}
