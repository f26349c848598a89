/*
 * Read-only holder filled from server JSON, with five strings exposed through getters only, each
 * null when its key is absent.
 */
package net.lanranor.database.model.ralf;

/**
 * Link shown on an item's detail (mode and link name the item).
 */
public class RawHyperlink extends RawEntity {

	private String name;
	private String url;
	private String mode;
	private String link;
	private String icon;

	public String getName() {
		return name;
	}
	public String getUrl() {
		return url;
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
}
