/*
 * Stores subevent records from a sync response in the subevent table, one row per record, through
 * a single precompiled INSERT OR REPLACE. The constructor compiles the statement and fills the
 * EntityUpdater fields: table name, records and parent slug. insert, the EntityUpdater hook, then
 * writes one record: its relations first, then the row with an accent-free search text.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawSubevent;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.util.StringNormalizer;

/**
 * Writes the subevents of an event: event_slug is the parent event, slug the subevent's own.
 * Categories and the image go to categoryRelation and attachment under mode "subevent".
 */
public class SubeventQuery extends EntityUpdater<RawSubevent> {

	/**
	 * Compiled once per instance and rebound for every record.
	 */
	private SQLiteStatement sqLiteStatement;

	public SubeventQuery(RequestJson<RawSubevent> requestJson, String eventSlug) {
		// Compiling here needs AppgradeDatabase.mSqliteDatabase to be open already; the column
		// order fixes the bind indexes used in insert.
		sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO subevent(_id,event_slug,ext_id,type,name,info,slug,timezone,start_time,end_time,pub_time,address,search_ascii,custom_url,user_level,restricted,register_enable) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		mTableName = "subevent";
		mData = requestJson.content;
		mEventSlug = eventSlug;
	}

	@Override
	protected void insert(RawSubevent data) {
		// The relations are written before the row, so if either call throws, the subevent row is
		// not written.
		manageCategoryRelations(data);
		manageAttachmentRelations(data);

		// Name and info are joined by a space: "Expo" and "Hall A" give "Expo Hall A"; a null name
		// with info "Hall A" gives " Hall A".
		String search = TextUtils.isEmpty(data.getName()) ? "" : data.getName();
		if (!TextUtils.isEmpty(data.getInfo()))
			search += " " + data.getInfo();

		// Clearing first leaves no value of the previous record on the statement.
		sqLiteStatement.clearBindings();
		// _id together with the parent slug is the table key, so the same id sent again for this
		// event replaces its row.
		sqLiteStatement.bindLong(1, data.getId());
		sqLiteStatement.bindString(2, mEventSlug);
		// Null texts are bound as "" because bindString does not accept null.
		sqLiteStatement.bindString(3, data.getExtId() == null ? "" : data.getExtId());
		sqLiteStatement.bindString(4, data.getType() == null ? "" : data.getType());
		sqLiteStatement.bindString(5, data.getName() == null ? "" : data.getName());
		sqLiteStatement.bindString(6, data.getInfo() == null ? "" : data.getInfo());
		sqLiteStatement.bindString(7, data.getSlug() == null ? "" : data.getSlug());
		sqLiteStatement.bindString(8, data.getTimezone() == null ? "" : data.getTimezone());
		sqLiteStatement.bindLong(9, data.getStartTime());
		sqLiteStatement.bindLong(10, data.getEndTime());
		sqLiteStatement.bindLong(11, data.getPubTime());
		sqLiteStatement.bindString(12, data.getAddress() == null ? "" : data.getAddress());
		sqLiteStatement.bindString(13, StringNormalizer.normalizeRemovingAccents(search));
		sqLiteStatement.bindString(14, data.getCustomUrl() == null ? "" : data.getCustomUrl());
		sqLiteStatement.bindLong(15, data.getUserLevel());
		sqLiteStatement.bindLong(16, data.getRestricted());
		sqLiteStatement.bindLong(17, data.getRegisterEnable());
		sqLiteStatement.execute();
	}
}
