/*
 * Read-only holder filled from server JSON: six fields with getters only. Strings stay null and
 * pub_date stays 0 when their keys are absent.
 */
package net.lanranor.database.model.ralf;

/**
 * Notification as sent by the server; pub_date in epoch seconds.
 */
public class RawNotification extends RawEntity {

	private String type;
	private String name;
	private String info;
	private String mode;
	private String link;
	private long pub_date;

	public String getType() {
		return type;
	}
	public String getName() {
		return name;
	}
	public String getInfo() {
		return info;
	}
	public String getMode() {
		return mode;
	}
	public String getLink() {
		return link;
	}
	public long getPubDate() {
		return pub_date;
	}
}
