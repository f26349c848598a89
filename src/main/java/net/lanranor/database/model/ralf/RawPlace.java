/*
 * Holds one floorplan place as read from the server JSON: its kind, text, position and size on a
 * floor, and the ids of the companies placed there. PlaceQuery writes the scalar fields to the
 * place table and the company ids to rel_company_place.
 */
package net.lanranor.database.model.ralf;

import java.util.List;

/**
 * Place of the floorplan (a floor, stand, wall or service) as sent by the server, with the
 * companies that stand there.
 */
public class RawPlace extends RawEntity {

	private String type;
	private String name;
	private String info;
	/**
	 * Position and size are kept as longs and bound unchanged by PlaceQuery.
	 */
	private long x;
	private long y;
	private long width;
	private long height;
	private long floor;
	/**
	 * Company ids only, not company objects; PlaceQuery stores one relation row per id.
	 */
	private List<Long> company;

	public String getType() {
		return type;
	}
	public String getName() {
		return name;
	}
	public String getInfo() {
		return info;
	}
	public long getX() {
		return x;
	}
	public long getY() {
		return y;
	}
	public long getWidth() {
		return width;
	}
	public long getHeight() {
		return height;
	}
	public long getFloor() {
		return floor;
	}
	public List<Long> getCompany() {
		return company;
	}
}
