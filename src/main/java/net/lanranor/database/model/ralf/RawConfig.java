/*
 * Read-only holder filled from server JSON. sort defaults to 0, and mode and link stay null when
 * their keys are absent, which is the case for an app-wide setting.
 */
package net.lanranor.database.model.ralf;

/**
 * One configuration value of an event (a meta row). Without mode and link it is an app setting,
 * stored under mode "app" and link "0".
 */
public class RawConfig extends RawEntity {

	private String type;
	private String name;
	private String info;
	private int sort;
	private String mode;
	private String link;

	public String getType() {
		return type;
	}
	public String getName() {
		return name;
	}
	public String getInfo() {
		return info;
	}
	public int getSort() {
		return sort;
	}
	public String getMode() {
		return mode;
	}
	public String getLink() {
		return link;
	}
}
