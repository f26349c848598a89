/*
 * Base of all server items, read through getters. Only id and active have setters, so code can
 * give an item it builds an id or flag it as deleted.
 */
package net.lanranor.database.model.ralf;

import java.util.HashMap;
import java.util.List;

/**
 * Keys every server item may carry. Field names are the JSON keys; type, name and info are left
 * to the subclasses, which declare them where the item has them.
 */
public class RawEntity {

	/**
	 * Server id; 0 until the JSON or setId supplies one.
	 */
	private long id;
	private String ext_id;
	/**
	 * 0 marks an item deleted on the server; an item sent without the key counts as active.
	 */
	private int active = 1;
	/**
	 * Free-form string pairs; null when the item carries no meta key.
	 */
	private HashMap<String, String> meta;
	/**
	 * Ids of the categories the item belongs to.
	 */
	private List<Long> category;
	protected RawAttachment attachment;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getExtId() {
		return ext_id;
	}
	public int getActive() {
		return active;
	}
	public void setActive(int active) {
		this.active = active;
	}
	public HashMap<String, String> getMeta() {
		return meta;
	}
	public List<Long> getCategory() {
		return category;
	}
	public RawAttachment getAttachment() {
		return attachment;
	}
}
