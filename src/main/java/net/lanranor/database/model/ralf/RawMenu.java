/*
 * Read-only holder filled from server JSON, with getters only.
 */
package net.lanranor.database.model.ralf;

/**
 * Menu item as sent by the server; user_level is a bitmask of the user levels that see it (0: all).
 */
public class RawMenu extends RawEntity {

	private String type;
	private String name;
	private String info;
	private String mode;
	private String link;
	private String icon;
	/**
	 * Stays 0 when its key is absent.
	 */
	private int sort;
	/**
	 * Read as a bitmask, 6 (binary 110) covers the levels whose bit is 2 or 4 but not 1, and 0
	 * covers everyone.
	 */
	private long user_level;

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
	public String getIcon() {
		return icon;
	}
	public int getSort() {
		return sort;
	}
	public long getUserLevel() {
		return user_level;
	}
}
