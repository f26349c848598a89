/*
 * Stores configuration values in the meta table for an event through one compiled INSERT OR
 * REPLACE. Missing mode or link values are replaced by fixed defaults. The same defaults are used
 * when deleting, so insert and delete agree on which row is meant. Deletion goes by mode, link,
 * name and event rather than by _id.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawConfig;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Writes an event's configuration into meta, keyed by mode, link and name. A value sent without
 * mode and link is an app setting (mode "app", link "0"), the rows ResourceManager reads.
 */
public class MetaQuery extends EntityUpdater<RawConfig> {

	private SQLiteStatement sqLiteStatement;

	public MetaQuery(RequestJson<RawConfig> requestJson, String eventSlug) {
		sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO meta(_id,event_slug,type,name,info,sort,mode,link) VALUES (?,?,?,?,?,?,?,?)");
		mTableName = "meta";
		mData = requestJson.content;
		mEventSlug = eventSlug;
	}

	@Override
	protected void insert(RawConfig data) {
		sqLiteStatement.clearBindings();
		sqLiteStatement.bindLong(1, data.getId());
		sqLiteStatement.bindString(2, mEventSlug);
		sqLiteStatement.bindString(3, data.getType() == null ? "" : data.getType());
		sqLiteStatement.bindString(4, data.getName() == null ? "" : data.getName());
		sqLiteStatement.bindString(5, data.getInfo() == null ? "" : data.getInfo());
		sqLiteStatement.bindLong(6, data.getSort());
		// Uses mode and link rather than the raw getters so rows without them share the "app"/"0"
		// keys that delete looks up.
		sqLiteStatement.bindString(7, mode(data));
		sqLiteStatement.bindString(8, link(data));
		sqLiteStatement.execute();
	}

	@Override
	protected void delete(RawConfig data) {
		// Example: a config named "color" sent without mode or link deletes the meta row with mode
		// "app", link "0", name "color" in this event, whatever its _id.
		AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM meta WHERE mode = ? AND link = ? AND name = ? AND event_slug = ?",
				new Object[]{mode(data), link(data), data.getName() == null ? "" : data.getName(), mEventSlug});
	}

	/**
	 * TextUtils.isEmpty covers both null and "", so either becomes "app".
	 */
	private static String mode(RawConfig data) {
		return TextUtils.isEmpty(data.getMode()) ? "app" : data.getMode();
	}

	/**
	 * Same rule as mode: null or "" becomes "0".
	 */
	private static String link(RawConfig data) {
		return TextUtils.isEmpty(data.getLink()) ? "0" : data.getLink();
	}
}
