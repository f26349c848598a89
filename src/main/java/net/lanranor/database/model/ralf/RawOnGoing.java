/*
 * Carries one scheduled item with its time range, linked people, company, place and slot count,
 * and exposes some fields under other names: title reads name, start and end dates read start_time
 * and end_time, and description reads info.
 */
package net.lanranor.database.model.ralf;

import java.util.List;

public class RawOnGoing extends RawEntity {
	/**
	 * Key strings for meta entries; CompanyQuery looks up the same literal keys, place_name and
	 * forum_disable, in a company's meta map.
	 */
	public static final String META_SLIDO 			= "slido";
	public static final String META_PLACE_NAME 		= "place_name";
	public static final String META_QUESTION_ENABLE = "question_enable";
	public static final String META_RSVP_ENABLE 	= "rsvp_enable";
	public static final String META_FORUM_DISABLE 	= "forum_disable";

	private String type;
	private String name;
	/**
	 * Long fields default to 0 when unset, so a zero start or end time cannot be told apart from a
	 * missing one.
	 */
	private long start_time;
	private long end_time;
	private String info;
	private List<Long> person;
	private long company;
	private long place;
	private long slots;
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTitle() {
		return name;
	}
	public void setTitle(String title) {
		this.name = title;
	}
	public long getStartDate() {
		return start_time;
	}
	public void setStartDate(long startDate) {
		this.start_time = startDate;
	}
	public long getEndDate() {
		return end_time;
	}
	public void setEndDate(long endDate) {
		this.end_time = endDate;
	}
	public String getDescription() {
		return info;
	}
	public void setDescription(String description) {
		this.info = description;
	}
	public List<Long> getPerson() {
		return person;
	}
	public void setPerson(List<Long> person) {
		this.person = person;
	}
	public long getCompany() {
		return company;
	}
	public void setCompany(long company) {
		this.company = company;
	}
	public long getPlace() {
		return place;
	}
	public void setPlace(long place) {
		this.place = place;
	}
	public long getSlots() {
		return slots;
	}
	public void setSlots(long slots) {
		this.slots = slots;
	}

}
