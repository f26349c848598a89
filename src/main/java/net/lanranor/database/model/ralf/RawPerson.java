/*
 * Read-only holder filled from server JSON. The photo arrives as a nested object and its url is
 * read through getImage().getUrl(), so callers must handle a null image before asking for the url.
 */
package net.lanranor.database.model.ralf;

/**
 * Person as sent by the server; PersonQuery writes it to the person table. Times in epoch seconds.
 */
public class RawPerson extends RawEntity {

	private Image image;
	private String type;
	private String name;
	private String info;
	/**
	 * A long here, an int in RawEntry and a string in RawCompany.
	 */
	private long premium;
	private long company;
	private String email;
	private String phone;
	private String job_title;
	private String city;
	private String state;
	private String country;
	private long attending_start_time;
	private long attending_end_time;
	/**
	 * An int flag, not a boolean, and its getter returns the int; a missing key reads as 0.
	 */
	private int is_available_for_meeting;
	private long team;
	private String credential_id;
	private String apid;

	public Image getImage() {
		return image;
	}
	public String getType() {
		return type;
	}
	public String getName() {
		return name;
	}
	public String getInfo() {
		return info;
	}
	public long getPremium() {
		return premium;
	}
	public long getCompany() {
		return company;
	}
	public String getEmail() {
		return email;
	}
	public String getPhone() {
		return phone;
	}
	public String getJobTitle() {
		return job_title;
	}
	public String getCity() {
		return city;
	}
	public String getState() {
		return state;
	}
	public String getCountry() {
		return country;
	}
	public long getAttendingStartTime() {
		return attending_start_time;
	}
	public long getAttendingEndTime() {
		return attending_end_time;
	}
	public int isAvailableForMeeting() {
		return is_available_for_meeting;
	}
	public long getTeam() {
		return team;
	}
	public String getCredentialId() {
		return credential_id;
	}
	public String getApid() {
		return apid;
	}

	/**
	 * The person's photo.
	 */
	public static class Image {

		/**
		 * Null when the image object has no url key.
		 */
		private String url;

		public String getUrl() {
			return url;
		}
	}
}
