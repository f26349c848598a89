/*
 * Read-only holder filled from server JSON, with getters only.
 */
package net.lanranor.database.model.ralf;

import java.util.List;

/**
 * Company as sent by the server; CompanyQuery writes it to the company table.
 */
public class RawCompany extends RawEntity {

	private String type;
	private String name;
	private String info;
	private String address;
	private String phone;
	private String email;
	private String site;
	/**
	 * A string here, unlike the numeric premium fields of RawPerson and RawEntry.
	 */
	private String premium;
	/**
	 * product and person hold id lists and stay null, not empty, when their keys are absent, so
	 * readers must check for null before iterating.
	 */
	private List<Long> product;
	private List<Long> person;

	public String getType() {
		return type;
	}
	public String getName() {
		return name;
	}
	public String getInfo() {
		return info;
	}
	public String getAddress() {
		return address;
	}
	public String getPhone() {
		return phone;
	}
	public String getEmail() {
		return email;
	}
	public String getSite() {
		return site;
	}
	public String getPremium() {
		return premium;
	}
	public List<Long> getProduct() {
		return product;
	}
	public List<Long> getPerson() {
		return person;
	}
}
