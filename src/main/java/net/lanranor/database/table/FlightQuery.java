/*
 * Writes each flight record for one event slug into the flight table, using one INSERT OR REPLACE
 * statement compiled in the constructor and reused for every call.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawFlight;
import net.lanranor.database.model.ralf.RequestJson;

public class FlightQuery extends EntityUpdater<RawFlight> {
	
	SQLiteStatement sqLiteStatement;

    public FlightQuery(RequestJson<RawFlight> requestJson, String eventSlug) {
		sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO flight(_id,event_slug,type,leg_order,company_name,flight_code,departure_date_info,departure_airport_code,departure_city,arrival_date_info,arrival_airport_code,arrival_city,additional_info) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");
		mTableName = "flight";
		mData = requestJson.content;
        mEventSlug = eventSlug;
	}
	
	@Override
	protected void insert(RawFlight data) {
		// Clearing first means every call binds a fresh set of 13 values, one per column in the
		// statement.
		sqLiteStatement.clearBindings();
		sqLiteStatement.bindLong(1, data.getId());
		sqLiteStatement.bindString(2, mEventSlug);
		// Null strings are stored as empty strings so no text column gets SQL NULL; leg_order is
		// bound as a number, 0 when the record never set it.
		sqLiteStatement.bindString(3, data.getType() == null? "": data.getType());
		sqLiteStatement.bindLong(4, data.getLegOrder());	
		sqLiteStatement.bindString(5, data.getCompanyName() == null? "": data.getCompanyName());
        sqLiteStatement.bindString(6, data.getFlightCode() == null? "": data.getFlightCode());
		sqLiteStatement.bindString(7, data.getDepartureDateInfo() == null? "": data.getDepartureDateInfo());
        sqLiteStatement.bindString(8, data.getDepartureAirportCode() == null? "": data.getDepartureAirportCode());
        sqLiteStatement.bindString(9, data.getDepartureCity() == null? "": data.getDepartureCity());
        sqLiteStatement.bindString(10, data.getArrivalDateInfo() == null? "": data.getArrivalDateInfo());
        sqLiteStatement.bindString(11, data.getArrivalAirportCode() == null? "": data.getArrivalAirportCode());
        sqLiteStatement.bindString(12, data.getArrivalCity() == null? "": data.getArrivalCity());
        sqLiteStatement.bindString(13, data.getAdditionalInfo() == null? "": data.getAdditionalInfo());

        // If the row conflicts with an existing one on a unique key, OR REPLACE removes that row
        // first, so a repeated flight overwrites it rather than failing.
        sqLiteStatement.execute();
	}
}
