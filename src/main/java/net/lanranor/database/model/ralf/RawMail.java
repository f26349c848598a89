/*
 * Read-only holder filled from server JSON. ReplyMeetingCallback also builds one by turning a
 * MeetingResponse into JSON and back, so for a reply only type, parent, status, from_person, id,
 * active and the two times are set.
 */
package net.lanranor.database.model.ralf;

import java.util.List;

/**
 * Message, meeting, appointment or reply as sent by the server; person lists the recipients.
 * Dates are epoch seconds.
 */
public class RawMail extends RawEntity {

	private String type;
	private String name;
	private String info;
	private long created_time;
	private long start_time;
	private long end_time;
	private String local;
	private long from_person;
	/**
	 * For a meeting reply, 3 means cancelled, which is the value ReplyMeetingCallback checks.
	 */
	private int status;
	private long parent;
	private int mandatory;
	private long updated_time;
	/**
	 * Null, not empty, when the key is absent.
	 */
	private List<Long> person;

	public String getType() {
		return type;
	}
	public String getName() {
		return name;
	}
	public String getInfo() {
		return info;
	}
	public long getCreatedTime() {
		return created_time;
	}
	public long getStartTime() {
		return start_time;
	}
	public long getEndTime() {
		return end_time;
	}
	public String getLocal() {
		return local;
	}
	public long getFromPerson() {
		return from_person;
	}
	public int getStatus() {
		return status;
	}
	public long getParent() {
		return parent;
	}
	public int getMandatory() {
		return mandatory;
	}
	public long getUpdatedTime() {
		return updated_time;
	}
	public List<Long> getPerson() {
		return person;
	}
}
