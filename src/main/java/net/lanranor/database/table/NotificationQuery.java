/*
 * Writes each notification of a server page into the notification table for the event with one
 * INSERT OR REPLACE. The statement is compiled once and rebound for every item. Inactive items go
 * through the inherited delete, which also clears their category and attachment rows with mode
 * "notification". Null text fields are stored as "", because bindString does not accept null.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawNotification;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Writes the user's notifications; pub_date in epoch seconds.
 */
public class NotificationQuery extends EntityUpdater<RawNotification> {

	private SQLiteStatement sqLiteStatement;

	public NotificationQuery(RequestJson<RawNotification> requestJson, String eventSlug) {
		// Built in the constructor, so the shared database must be open before the updater is
		// created.
		sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO notification(_id,event_slug,name,info,type,mode,link,pub_date) VALUES (?,?,?,?,?,?,?,?)");
		mTableName = "notification";
		mData = requestJson.content;
		mEventSlug = eventSlug;
	}

	@Override
	protected void insert(RawNotification data) {
		// Clears the previous item's bindings before this one's are set.
		sqLiteStatement.clearBindings();
		sqLiteStatement.bindLong(1, data.getId());
		sqLiteStatement.bindString(2, mEventSlug);
		sqLiteStatement.bindString(3, data.getName() == null ? "" : data.getName());
		sqLiteStatement.bindString(4, data.getInfo() == null ? "" : data.getInfo());
		sqLiteStatement.bindString(5, data.getType() == null ? "" : data.getType());
		// mode and link are copied as plain strings; this class does not check them.
		sqLiteStatement.bindString(6, data.getMode() == null ? "" : data.getMode());
		sqLiteStatement.bindString(7, data.getLink() == null ? "" : data.getLink());
		// Bound as received, with no unit conversion.
		sqLiteStatement.bindLong(8, data.getPubDate());
		sqLiteStatement.execute();
	}
}
