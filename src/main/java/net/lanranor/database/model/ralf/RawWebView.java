/*
 * Holds one web page entry as read from the server JSON, with display text, icon, ordering and the
 * mode that says how the content is shown.
 */
package net.lanranor.database.model.ralf;

/**
 * Web page as sent by the server; mode is html, file, url or about_app.
 */
public class RawWebView extends RawEntity {

	private String type;
	private String name;
	private String info;
	private String icon;
	/**
	 * Kept as the int received; nothing here sorts by it.
	 */
	private int sort;
	private String mode;

	public String getType() {
		return type;
	}
	public String getName() {
		return name;
	}
	public String getInfo() {
		return info;
	}
	public String getIcon() {
		return icon;
	}
	public int getSort() {
		return sort;
	}
	public String getMode() {
		return mode;
	}
}
