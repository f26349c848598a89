/*
 * Models one flight as an Entity whose type name is "flight", holding its leg order, airline,
 * flight code, and departure, arrival and additional details as plain strings. retrieveAllData
 * builds a list of these from the flight cursor of the shared AppgradeDatabase instance, one
 * object per row. Each object can be passed through an Android Parcel: writeToParcel and the
 * Parcel constructor write and read the same fields in the same order, after the Entity part. The
 * static CREATOR connects that constructor to Android's unparceling.
 */
package net.lanranor.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import net.lanranor.database.AppgradeDatabase;

public class Flight extends Entity implements Parcelable {

	/**
	 * An int, so it reads 0 on a new Flight until set; it is filled from the leg_order column and
	 * parcelled with writeInt.
	 */
	private int leg_order;

	private String company_name;

	private String flight_code;

	private String departure_date_info;

	private String departure_airport_code;
	private String departure_city;

	private String arrival_date_info;

	private String arrival_airport_code;
	private String arrival_city;

	private String additional_info;

	/**
	 * Handed to the Entity constructor by the no-argument constructor, so every Flight made that
	 * way carries this entity name.
	 */
	public static final String ENTITY = "flight";

	public Flight() {
		super(ENTITY);
	}

	public int getLegOrder() {
		return this.leg_order;
	}

	public void setLegOrder(int leg_order) {
		this.leg_order = leg_order;
	}

	public String getCompanyName() {
		return this.company_name;
	}

	public void setCompanyName(String company_name) {
		this.company_name = company_name;
	}

	public String getFlightCode() {
		return this.flight_code;
	}

	public void setFlightCode(String flight_code) {
		this.flight_code = flight_code;
	}

	public String getDepartureDateInfo() {
		return this.departure_date_info;
	}

	public void setDepartureDateInfo(String departure_date_info) {
		this.departure_date_info = departure_date_info;
	}
	
	public String getDepartureAirportCode()
	{
		return this.departure_airport_code;
	}
	
	public void setDepartureAirportCode(String departure_airport_code)
	{
		this.departure_airport_code = departure_airport_code;
	}
	
	public String getDepartureCity()
	{
		return this.departure_city;
	}
	
	public void setDepartureCity(String departure_city)
	{
		this.departure_city = departure_city;
	}

	public String getArrivalDateInfo() {
		return this.arrival_date_info;
	}

	public void setArrivalDateInfo(String arrival_date_info) {
		this.arrival_date_info = arrival_date_info;
	}
	
	public String getArrivalAirportCode()
	{
		return this.arrival_airport_code;
	}
	
	public void setArrivalAirportCode(String arrival_airport_code)
	{
		this.arrival_airport_code = arrival_airport_code;
	}
	
	public String getArrivalCity()
	{
		return this.arrival_city;
	}
	
	public void setArrivalCity(String arrival_city)
	{
		this.arrival_city = arrival_city;
	}
	
	public String getAdditionalInfo() {
		return this.additional_info;
	}

	public void setAdditionalInfo(String additional_info) {
		this.additional_info = additional_info;
	}
	
	/**
	 * Reads every row of the cursor returned by retrieveFlights and looks up each value by column
	 * name, so the query must supply all the columns named below.
	 */
	public static ArrayList<Flight> retrieveAllData() {

		Cursor db_cursor = AppgradeDatabase.getInstance().retrieveFlights();
		ArrayList<Flight> data = new ArrayList<Flight>();

		// A fresh cursor sits before its first row, so moveToNext both advances and ends the loop;
		// a cursor with no rows gives an empty list.
		while (db_cursor.moveToNext()) {
			Flight anEntity = new Flight();
			// Id, event slug and type are set through the inherited Entity setters; the rest use
			// this class's setters.
			anEntity.setId(db_cursor.getLong(db_cursor.getColumnIndex("_id")));
			anEntity.setEventSlug(db_cursor.getString(db_cursor
					.getColumnIndex("event_slug")));
			anEntity.setLegOrder(db_cursor.getInt(db_cursor
					.getColumnIndex("leg_order")));
			anEntity.setCompanyName(db_cursor.getString(db_cursor
					.getColumnIndex("company_name")));
			anEntity.setFlightCode(db_cursor.getString(db_cursor
					.getColumnIndex("flight_code")));
			anEntity.setDepartureDateInfo(db_cursor.getString(db_cursor
					.getColumnIndex("departure_date_info")));
			anEntity.setDepartureAirportCode(db_cursor.getString(db_cursor
					.getColumnIndex("departure_airport_code")));
			anEntity.setDepartureCity(db_cursor.getString(db_cursor
					.getColumnIndex("departure_city")));
			anEntity.setArrivalDateInfo(db_cursor.getString(db_cursor
					.getColumnIndex("arrival_date_info")));
			anEntity.setArrivalAirportCode(db_cursor.getString(db_cursor
					.getColumnIndex("arrival_airport_code")));
			anEntity.setArrivalCity(db_cursor.getString(db_cursor
					.getColumnIndex("arrival_city")));
			anEntity.setAdditionalInfo(db_cursor.getString(db_cursor
					.getColumnIndex("additional_info")));
			anEntity.setType(db_cursor.getString(db_cursor
					.getColumnIndex("type")));
			data.add(anEntity);
		}
		// The cursor is closed only after every row has been copied into the list, so the returned
		// Flights no longer depend on it.
		db_cursor.close();
		return data;
	}

	/**
	 * Entity's fields are read first, then this class's fields in exactly the order writeToParcel
	 * writes them; changing one order without the other shifts every later value.
	 */
	protected Flight(Parcel in) {
		super(in);
		this.leg_order = in.readInt();
		this.company_name = in.readString();
		this.flight_code = in.readString();
		this.departure_date_info = in.readString();
		this.departure_airport_code = in.readString();
		this.departure_city = in.readString();
		this.arrival_date_info = in.readString();
		this.arrival_airport_code = in.readString();
		this.arrival_city = in.readString();
		this.additional_info = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writing the Entity part first keeps the parcel layout matching the Parcel constructor,
		// which calls super(in) before reading its own fields.
		super.writeToParcel(dest, flags);
		dest.writeInt(this.leg_order);
		dest.writeString(this.company_name);
		dest.writeString(this.flight_code);
		dest.writeString(this.departure_date_info);
		dest.writeString(this.departure_airport_code);
		dest.writeString(this.departure_city);
		dest.writeString(this.arrival_date_info);
		dest.writeString(this.arrival_airport_code);
		dest.writeString(this.arrival_city);
		dest.writeString(this.additional_info);
	}

	@Override
	public int describeContents() {
		// Returns 0 because none of the written values are file descriptors.
		return 0;
	}

	/**
	 * Android looks up this static CREATOR field to rebuild Flight objects and arrays from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<Flight> CREATOR = new Parcelable.Creator<Flight>() {
		@Override
		public Flight createFromParcel(Parcel source) {
			return new Flight(source);
		}

		@Override
		public Flight[] newArray(int size) {
			return new Flight[size];
		}
	};
}
