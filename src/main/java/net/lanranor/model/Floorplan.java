/*
 * Answers two questions for the floorplan: which menu link opens it, and whether the current event
 * has anything to place on it. Each answer takes one database query.
 */
package net.lanranor.model;

import android.database.Cursor;

import net.lanranor.database.AppgradeDatabase;

/**
 * The current event's floorplan, opened from its menu item of mode "floorplan".
 */
public class Floorplan {

    /**
     * The link of the floorplan's menu item (also the key of its title), "" when there is none.
     */
    public static String retrieveFloorplanType() {
        String type = "";
        Cursor cursor = AppgradeDatabase.getInstance().retrieveFloorplanType();
        if (cursor.moveToFirst()) {
            type = cursor.getString(cursor.getColumnIndex("link"));
        }
        cursor.close();
        // A null link column is turned into "" as well, so callers only need to test for
        // emptiness.
        return type == null ? "" : type;
    }

    /**
     * True when the current event has any place to draw.
     */
    public static boolean hasStands() {
        return AppgradeDatabase.getInstance().hasExhibitorsWithStands();
    }
}
