/*
 * Holds one product as read from the server JSON: text fields, ordering and premium values, and
 * the ids of the ongoing item, place, company and person it refers to. The getters return the
 * values unchanged, with nothing filled in or checked.
 */
package net.lanranor.database.model.ralf;

/**
 * Product as sent by the server; ProductQuery writes it to the product table.
 */
public class RawProduct extends RawEntity {

	private String type;
	private String name;
	private String info;
	private String cod;
	private String brand;
	/**
	 * sort and premium are kept as ints as received.
	 */
	private int sort;
	private int premium;
	private long ongoing;
	/**
	 * place, company and person are ids of other entities, not objects.
	 */
	private long place;
	private long company;
	private long person;

	public String getType() {
		return type;
	}
	public String getName() {
		return name;
	}
	public String getInfo() {
		return info;
	}
	public String getCod() {
		return cod;
	}
	public String getBrand() {
		return brand;
	}
	public int getSort() {
		return sort;
	}
	public int getPremium() {
		return premium;
	}
	public long getOngoing() {
		return ongoing;
	}
	public long getPlace() {
		return place;
	}
	public long getCompany() {
		return company;
	}
	public long getPerson() {
		return person;
	}
}
