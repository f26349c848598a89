/*
 * Writes menu items of an event with one INSERT OR REPLACE and keeps each item's meta map in the
 * meta table. Every insert deletes the item's old meta rows and writes one row per map entry. An
 * item with fewer keys than before therefore loses the extra rows. delete also clears those meta
 * rows after the base delete.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawMenu;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Writes menu items and replaces their meta rows (e.g. home_button_subtitle) under mode "menu".
 */
public class MenuQuery extends EntityUpdater<RawMenu> {

	private SQLiteStatement sqLiteStatement;
	private SQLiteStatement sqLiteMetaStatement;

	public MenuQuery(RequestJson<RawMenu> requestJson, String eventSlug) {
		sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO menu(_id,event_slug,name,info,mode,link,type,icon,sort,user_level) VALUES (?,?,?,?,?,?,?,?,?,?)");
		// No _id column, so any meta row identity comes from the table's own key rules.
		sqLiteMetaStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO meta(event_slug,type,name,info,mode,link) VALUES (?,?,?,?,?,?)");
		mTableName = "menu";
		mData = requestJson.content;
		mEventSlug = eventSlug;
	}

	@Override
	protected void insert(RawMenu data) {
		sqLiteStatement.clearBindings();
		sqLiteStatement.bindLong(1, data.getId());
		sqLiteStatement.bindString(2, mEventSlug);
		sqLiteStatement.bindString(3, data.getName() == null ? "" : data.getName());
		sqLiteStatement.bindString(4, data.getInfo() == null ? "" : data.getInfo());
		sqLiteStatement.bindString(5, data.getMode() == null ? "" : data.getMode());
		sqLiteStatement.bindString(6, data.getLink() == null ? "" : data.getLink());
		sqLiteStatement.bindString(7, data.getType() == null ? "" : data.getType());
		sqLiteStatement.bindString(8, data.getIcon() == null ? "" : data.getIcon());
		// Sort and user level are bound as received.
		sqLiteStatement.bindLong(9, data.getSort());
		sqLiteStatement.bindLong(10, data.getUserLevel());
		sqLiteStatement.execute();

		// Runs even when the new map is null, so an item sent without meta ends with none.
		deleteMenuMeta(data.getId());
		if (data.getMeta() != null) {
			for (String name : data.getMeta().keySet()) {
				String info = data.getMeta().get(name);
				sqLiteMetaStatement.clearBindings();
				sqLiteMetaStatement.bindString(1, mEventSlug);
				// Fixed type and mode values are what deleteMenuMeta matches on (mode "menu");
				// changing either here leaves rows that are never deleted.
				sqLiteMetaStatement.bindString(2, "entity_meta");
				sqLiteMetaStatement.bindString(3, name);
				// A key with a null value is stored with an empty info.
				sqLiteMetaStatement.bindString(4, info == null ? "" : info);
				sqLiteMetaStatement.bindString(5, "menu");
				// The menu id is the link, so each entry's meta is kept apart from other menu
				// items.
				sqLiteMetaStatement.bindLong(6, data.getId());
				sqLiteMetaStatement.execute();
			}
		}
	}

	@Override
	protected void delete(RawMenu data) {
		// Besides the base delete, the menu's meta rows are removed so none are left behind.
		super.delete(data);
		deleteMenuMeta(data.getId());
	}

	private void deleteMenuMeta(long menuId) {
		AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM meta WHERE mode = 'menu' AND link = ? AND event_slug = ?",
				new Object[]{String.valueOf(menuId), mEventSlug});
	}
}
