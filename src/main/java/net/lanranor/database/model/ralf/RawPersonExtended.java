/*
 * Adds to RawPerson the hyperlink list read from the extended person response; the list may be
 * null.
 */
package net.lanranor.database.model.ralf;

import java.util.List;

/**
 * Person as sent by the extended person request, with the links shown on the profile.
 */
public class RawPersonExtended extends RawPerson {

	private List<RawHyperlink> hyperlink;

	public List<RawHyperlink> getHyperlink() {
		return hyperlink;
	}
}
