/*
 * Stores web page records in the webview table with one precompiled INSERT OR REPLACE. The table
 * is keyed by _id and event_slug, so a page sent again for the same event replaces its row. The
 * constructor prepares the statement and the EntityUpdater fields, and insert binds and writes one
 * record.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawWebView;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.util.StringNormalizer;

/**
 * Writes web pages; search_ascii holds the accent-stripped name.
 */
public class WebViewQuery extends EntityUpdater<RawWebView> {

	/**
	 * Compiled once per instance and reused for every record.
	 */
	private SQLiteStatement sqLiteStatement;

	public WebViewQuery(RequestJson<RawWebView> requestJson, String eventSlug) {
		sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO webview(_id,event_slug,type,name,info,icon,sort,search_ascii,mode) VALUES (?,?,?,?,?,?,?,?,?)");
		mTableName = "webview";
		mData = requestJson.content;
		mEventSlug = eventSlug;
	}

	@Override
	protected void insert(RawWebView data) {
		// Every slot is rebound after clearing, and null texts become "" for bindString.
		sqLiteStatement.clearBindings();
		sqLiteStatement.bindLong(1, data.getId());
		sqLiteStatement.bindString(2, mEventSlug);
		sqLiteStatement.bindString(3, data.getType() == null ? "" : data.getType());
		sqLiteStatement.bindString(4, data.getName() == null ? "" : data.getName());
		sqLiteStatement.bindString(5, data.getInfo() == null ? "" : data.getInfo());
		sqLiteStatement.bindString(6, data.getIcon() == null ? "" : data.getIcon());
		sqLiteStatement.bindLong(7, data.getSort());
		// Only the name goes into search_ascii; info is not searched here.
		sqLiteStatement.bindString(8, StringNormalizer.normalizeRemovingAccents(data.getName()));
		sqLiteStatement.bindString(9, data.getMode() == null ? "" : data.getMode());
		sqLiteStatement.execute();
	}
}
