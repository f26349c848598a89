/*
 * Read-only holder filled from server JSON: four private strings exposed by getters, plus the
 * shared keys inherited from RawEntity.
 */
package net.lanranor.database.model.ralf;

/**
 * Banner as sent by the server: its picture and what it opens (mode and link).
 */
public class RawAdvertisement extends RawEntity {

	private String type;
	private String mode;
	private String link;
	private String photo;

	public String getType() {
		return type;
	}
	public String getMode() {
		return mode;
	}
	public String getLink() {
		return link;
	}
	public String getPhoto() {
		return photo;
	}
}
