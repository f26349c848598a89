/*
 * Holds one subevent as read from the server JSON. Each snake_case field matches a JSON key and
 * has a camelCase getter, so renaming a field changes the key it is read from. Times are plain
 * longs with no conversion, and the flag-like values stay ints as received.
 */
package net.lanranor.database.model.ralf;

/**
 * Subevent as sent by the server: its own slug, times in epoch seconds.
 */
public class RawSubevent extends RawEntity {

	private String type;
	private String name;
	private String info;
	private String slug;
	/**
	 * Kept as sent; nothing here applies it to the time fields.
	 */
	private String timezone;
	private long start_time;
	private long end_time;
	private long pub_time;
	private String address;
	private String custom_url;
	/**
	 * user_level, restricted and register_enable are ints as received; the getters do not turn
	 * them into booleans.
	 */
	private int user_level;
	private int restricted;
	private int register_enable;

	public String getType() {
		return type;
	}
	public String getName() {
		return name;
	}
	public String getInfo() {
		return info;
	}
	public String getSlug() {
		return slug;
	}
	public String getTimezone() {
		return timezone;
	}
	public long getStartTime() {
		return start_time;
	}
	public long getEndTime() {
		return end_time;
	}
	public long getPubTime() {
		return pub_time;
	}
	public String getAddress() {
		return address;
	}
	public String getCustomUrl() {
		return custom_url;
	}
	public int getUserLevel() {
		return user_level;
	}
	public int getRestricted() {
		return restricted;
	}
	public int getRegisterEnable() {
		return register_enable;
	}
}
