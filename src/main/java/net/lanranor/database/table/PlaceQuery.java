/*
 * Writes the floorplan places of an event and the company-to-place links in rel_company_place.
 * insert first replaces the place's company links, then writes the place row with INSERT OR
 * REPLACE. delete adds the removal of those links to the base delete. Both steps run inside
 * manage's transaction, so a failure leaves the previous links and row in place.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawPlace;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Writes the places of the floorplan and the companies standing at each (rel_company_place).
 */
public class PlaceQuery extends EntityUpdater<RawPlace> {

	private SQLiteStatement sqLiteStatement;
	private SQLiteStatement sqLiteCompanyStatement;

	public PlaceQuery(RequestJson<RawPlace> requestJson, String eventSlug) {
		sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO place(_id,event_slug,ext_id,type,name,info,x,y,width,height,floor) VALUES (?,?,?,?,?,?,?,?,?,?,?)");
		// INSERT OR IGNORE, so a company listed twice for a place is stored once instead of
		// failing the page.
		sqLiteCompanyStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR IGNORE INTO rel_company_place(event_slug,company_id,place_id) VALUES (?,?,?)");
		mTableName = "place";
		mData = requestJson.content;
		mEventSlug = eventSlug;
	}

	@Override
	protected void insert(RawPlace data) {
		// Clearing first means companies no longer listed lose their link, and a null list leaves
		// the place with none.
		deleteAllCompanyRelations(data.getId());
		if (data.getCompany() != null) {
			for (Long companyId : data.getCompany()) {
				sqLiteCompanyStatement.clearBindings();
				sqLiteCompanyStatement.bindString(1, mEventSlug);
				// Binding order is event, company, place, matching the statement's column list.
				sqLiteCompanyStatement.bindLong(2, companyId);
				sqLiteCompanyStatement.bindLong(3, data.getId());
				sqLiteCompanyStatement.execute();
			}
		}

		// The relations are written before the row, but both commit together with the page.
		sqLiteStatement.clearBindings();
		sqLiteStatement.bindLong(1, data.getId());
		sqLiteStatement.bindString(2, mEventSlug);
		sqLiteStatement.bindString(3, data.getExtId() == null ? "" : data.getExtId());
		sqLiteStatement.bindString(4, data.getType() == null ? "" : data.getType());
		sqLiteStatement.bindString(5, data.getName() == null ? "" : data.getName());
		sqLiteStatement.bindString(6, data.getInfo() == null ? "" : data.getInfo());
		// Geometry and floor are bound as the longs received, with no scaling.
		sqLiteStatement.bindLong(7, data.getX());
		sqLiteStatement.bindLong(8, data.getY());
		sqLiteStatement.bindLong(9, data.getWidth());
		sqLiteStatement.bindLong(10, data.getHeight());
		sqLiteStatement.bindLong(11, data.getFloor());
		sqLiteStatement.execute();
	}

	@Override
	protected void delete(RawPlace data) {
		// Both the place row and its company links go, so no link is left pointing at a deleted
		// place.
		super.delete(data);
		deleteAllCompanyRelations(data.getId());
	}

	private void deleteAllCompanyRelations(long placeId) {
		AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM rel_company_place WHERE place_id = ? AND event_slug = ?",
				new Object[]{String.valueOf(placeId), mEventSlug});
	}
}
