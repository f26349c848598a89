/*
 * Writes one updateTable row per call. The table is keyed by type and event_slug, so
 * CONFLICT_REPLACE overwrites the earlier time for the same pair instead of adding a row.
 */
package net.lanranor.database.table;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import net.lanranor.database.AppgradeDatabase;

/**
 * Keeps the updateTable row that AppgradeDatabase.retrieveLastUpdateForType reads: the server
 * time of the last page stored for each content type and event.
 */
public class UpdateDatabaseManager {

	public static void updateLastUpdateForEntityOrType(String type, long lastUpdate, String eventSlug) {
		ContentValues values = new ContentValues();
		values.put("event_slug", eventSlug);
		values.put("type", type);
		values.put("lastUpdate", lastUpdate);
		// Values are taken as given; lastUpdate is stored without any check.
		AppgradeDatabase.mSqliteDatabase.insertWithOnConflict("updateTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
