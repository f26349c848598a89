/*
 * Read-only holder filled from server JSON; from_person stays 0 when its key is absent.
 */
package net.lanranor.database.model.ralf;

/**
 * Blocked item (mode and link) as sent by the server for one user.
 */
public class RawBlacklist extends RawEntity {

	private String mode;
	private String link;
	private long from_person;

	public String getMode() {
		return mode;
	}
	public String getLink() {
		return link;
	}
	public long getFromPerson() {
		return from_person;
	}
}
