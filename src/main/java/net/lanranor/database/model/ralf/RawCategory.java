/*
 * Read-only holder filled from server JSON; a missing parent or login_option key leaves 0, which
 * makes the category top-level and not a login option.
 */
package net.lanranor.database.model.ralf;

/**
 * Category as sent by the server; parent is 0 for a top-level category, login_option above 0
 * marks a login option (above 1 a required one).
 */
public class RawCategory extends RawEntity {

	private String name;
	private long parent;
	private String info;
	private String color;
	private int login_option;

	public String getName() {
		return name;
	}
	public long getParent() {
		return parent;
	}
	public String getInfo() {
		return info;
	}
	public String getColor() {
		return color;
	}
	public int getLoginOption() {
		return login_option;
	}
}
