/*
 * Read-only holder filled from server JSON, with getters only and camel-case names over the
 * snake-case keys. Numbers missing from the JSON stay 0.
 */
package net.lanranor.database.model.ralf;

/**
 * Bookmark (like, comment, favorite, rating, ...) as sent by the server; its id is the server id
 * (ralf_id) and its link the id of the bookmarked item.
 */
public class RawBookmark extends RawEntity {

	private String type;
	private long last_update;
	private String mode;
	/**
	 * Held as a string, unlike the numeric ids such as from_person.
	 */
	private String link;
	private long value;
	private String name;
	private String info;
	private long from_person;
	private long pub_date;

	public String getType() {
		return type;
	}
	public long getLastUpdate() {
		return last_update;
	}
	public String getMode() {
		return mode;
	}
	public String getLink() {
		return link;
	}
	public long getValue() {
		return value;
	}
	public String getName() {
		return name;
	}
	public String getInfo() {
		return info;
	}
	public long getFromPerson() {
		return from_person;
	}
	public long getPubDate() {
		return pub_date;
	}
}
