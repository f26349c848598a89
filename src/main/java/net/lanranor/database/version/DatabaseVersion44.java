/*
 * Migration step that creates the flight table, with one column per leg detail, keyed by the pair
 * of _id and event_slug. update runs a single CREATE TABLE with no IF NOT EXISTS, so it has to run
 * once per database: SQLite rejects the statement when the table is already there.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

import net.lanranor.database.EntityBaseColumns;

/*
 * Creation of flight
 */

public class DatabaseVersion44
{
    /**
     * A holder of column names used to build the statement; it is private and abstract, so it is
     * never instantiated.
     */
    private abstract static class FlightTable implements EntityBaseColumns
    {
        public static final String TABLE_NAME = "flight";

        public static final String LEG_ORDER = "leg_order";
        public static final String COMPANY_NAME = "company_name";
        public static final String FLIGHT_CODE = "flight_code";
        public static final String DEPARTURE_DATE_INFO = "departure_date_info";
        public static final String DEPARTURE_AIRPORT_CODE = "departure_airport_code";
        public static final String DEPARTURE_CITY = "departure_city";
        public static final String ARRIVAL_DATE_INFO = "arrival_date_info";
        public static final String ARRIVAL_AIRPORT_CODE = "arrival_airport_code";
        public static final String ARRIVAL_CITY = "arrival_city";
        public static final String ADDITIONAL_INFO = "additional_info";
    }

    public static void update(SQLiteDatabase db)
    {
        // _id, event_slug and type are written as literals rather than constants, and the
        // composite key lets the same _id appear once under each event_slug.
        final String SQL1 = "CREATE TABLE " + FlightTable.TABLE_NAME + " ("
                + "_id INTEGER,"
                + "event_slug TEXT,"
                + "type TEXT,"
                + FlightTable.LEG_ORDER + " INTEGER,"
                + FlightTable.COMPANY_NAME + " TEXT,"
                + FlightTable.FLIGHT_CODE + " TEXT,"
                + FlightTable.DEPARTURE_DATE_INFO + " TEXT,"
                + FlightTable.DEPARTURE_AIRPORT_CODE + " TEXT,"
                + FlightTable.DEPARTURE_CITY + " TEXT,"
                + FlightTable.ARRIVAL_DATE_INFO+ " TEXT,"
                + FlightTable.ARRIVAL_AIRPORT_CODE + " TEXT,"
                + FlightTable.ARRIVAL_CITY + " TEXT,"
                + FlightTable.ADDITIONAL_INFO + " TEXT,"
                + "PRIMARY KEY (_id,event_slug) " +")";
        db.execSQL(SQL1);
    }
}
