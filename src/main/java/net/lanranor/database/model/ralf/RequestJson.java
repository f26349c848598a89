/*
 * Generic wrapper for one server response page, typed by the item class it holds.
 */
package net.lanranor.database.model.ralf;

import java.util.List;

/**
 * One page of server content: the items and the server time (epoch seconds) they are valid at.
 * Field names are the JSON keys.
 */
public class RequestJson<T> {

	public long last_update;
	/**
	 * May be null; EntityUpdater.manage then returns without touching the database.
	 */
	public List<T> content;
}
