/*
 * Holds one question as read from the server JSON; the snake_case fields match the JSON keys and
 * the getters expose them in camelCase. QuestionQuery binds every getter into one question row.
 */
package net.lanranor.database.model.ralf;

/**
 * Question asked on an item (mode and link name it); status 0 is pending.
 */
public class RawQuestion extends RawEntity {

	private String type;
	private String mode;
	private String link;
	private String info;
	/**
	 * Kept as a raw long and bound unchanged into the pub_date column.
	 */
	private long pub_date;
	private int status;
	private int premium;
	/**
	 * Id of the person who asked, kept as a long.
	 */
	private long from_person;

	public String getType() {
		return type;
	}
	public String getMode() {
		return mode;
	}
	public String getLink() {
		return link;
	}
	public String getInfo() {
		return info;
	}
	public long getPubDate() {
		return pub_date;
	}
	public int getStatus() {
		return status;
	}
	public int getPremium() {
		return premium;
	}
	public long getFromPerson() {
		return from_person;
	}
}
