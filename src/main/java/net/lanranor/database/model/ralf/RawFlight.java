/*
 * Holds one flight leg as plain mutable fields with getter/setter pairs; FlightQuery reads each
 * getter and binds it to the flight column of the same name, turning null strings into empty ones.
 */
package net.lanranor.database.model.ralf;

public class RawFlight extends RawEntity {

	/**
	 * Defaults to 0 when never set; FlightQuery stores it in leg_order as a number, unlike every
	 * other field here, which is a string.
	 */
	private int leg_order;
	private String company_name;
	private String flight_code;
	/**
	 * Date values are kept as unparsed strings; nothing in this code converts them into times.
	 */
	private String departure_date_info;
	private String departure_airport_code;
	private String departure_city;
	private String arrival_date_info;
	private String arrival_airport_code;
	private String arrival_city;
	private String additional_info;
	/**
	 * Stays null until setType is called; FlightQuery then writes an empty string to the type
	 * column.
	 */
	private String type;
	
	public int getLegOrder() {
		return leg_order;
	}
	public void setLegOrder(int legOrder) {
		this.leg_order = legOrder;
	}
	public String getCompanyName() {
		return company_name;
	}
	public void setCompanyName(String companyName) {
		this.company_name = companyName;
	}
	public String getFlightCode() {
		return flight_code;
	}
	public void setFlightCode(String flightCode) {
		this.flight_code = flightCode;
	}
	public String getDepartureDateInfo() {
		return departure_date_info;
	}
	public void setDepartureDateInfo(String departureDateInfo) {
		this.departure_date_info = departureDateInfo;
	}
	public String getDepartureAirportCode() {
		return departure_airport_code;
	}
	public void setDepartureAirportCode(String departureAirportCode) {
		this.departure_airport_code = departureAirportCode;
	}
	public String getDepartureCity() {
		return departure_city;
	}
	public void setDepartureCity(String departureCity) {
		this.departure_city = departureCity;
	}
	public String getArrivalDateInfo() {
		return arrival_date_info;
	}
	public void setArrivalDateInfo(String arrivalDateInfo) {
		this.arrival_date_info = arrivalDateInfo;
	}
	public String getArrivalAirportCode() {
		return arrival_airport_code;
	}
	public void setArrivalAirportCode(String arrivalAirportCode) {
		this.arrival_airport_code = arrivalAirportCode;
	}
	public String getArrivalCity() {
		return arrival_city;
	}
	public void setArrivalCity(String arrivalCity) {
		this.arrival_city = arrivalCity;
	}
	public String getAdditionalInfo() {
		return additional_info;
	}
	public void setAdditionalInfo(String additionalInfo) {
		this.additional_info = additionalInfo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
