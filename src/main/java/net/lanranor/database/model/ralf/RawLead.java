/*
 * Read-only holder filled from server JSON. It carries the same keys as the CreateLead request
 * body, except id, which comes from RawEntity.
 */
package net.lanranor.database.model.ralf;

/**
 * Lead as sent by the server; its id is the server id (ralf_id).
 */
public class RawLead extends RawEntity {

	private String credential_id;
	private String credential_type;
	/**
	 * Kept exactly as received; nothing here parses it.
	 */
	private String scanned_info;
	private String job_title;
	private String company_name;
	private String type;
	private String name;
	private String info;
	/**
	 * person_id, from_person and team are numeric ids that stay 0 when absent, while the strings
	 * stay null.
	 */
	private long person_id;
	private long from_person;
	private long team;
	private String phone;
	private String email;
	private String city;
	private String state;
	private String country;
	private long pub_date;

	public String getCredentialId() {
		return credential_id;
	}
	public String getCredentialType() {
		return credential_type;
	}
	public String getScannedInfo() {
		return scanned_info;
	}
	public String getJobTitle() {
		return job_title;
	}
	public String getCompanyName() {
		return company_name;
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
	public long getPersonId() {
		return person_id;
	}
	public long getFromPerson() {
		return from_person;
	}
	public long getTeam() {
		return team;
	}
	public String getPhone() {
		return phone;
	}
	public String getEmail() {
		return email;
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
	public long getPubDate() {
		return pub_date;
	}
}
