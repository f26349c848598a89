/*
 * Place entities of the floorplan, parcelled through Entity's own parcel format since Place adds
 * no fields. The static methods read the current event's floor colours and the overall map extent
 * from the database.
 */
package net.lanranor.model;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import net.lanranor.database.AppgradeDatabase;

/**
 * A place of the floorplan (floor, stand, wall or service).
 */
public class Place extends Entity implements Parcelable {

    public static final String ENTITY = "place";

    public Place() {
        super(ENTITY);
    }

    protected Place(Parcel in) {
        super(in);
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    /**
     * Colour of each floor of the current event (its "floor" place's info, e.g. "#E0E0E0") as a
     * libGDX RGBA8888 value; floors without a valid colour are left out.
     */
    public static SparseArray<Integer> getFloorsColor() {
        SparseArray<Integer> colors = new SparseArray<>();
        Cursor cursor = AppgradeDatabase.getInstance().retrievePlaceByType("floor");
        while (cursor.moveToNext()) {
            String info = cursor.getString(cursor.getColumnIndex("info"));
            if (TextUtils.isEmpty(info)) {
                continue;
            }
            // Color.parseColor throws IllegalArgumentException for text it cannot read, and that
            // floor is then skipped.
            try {
                int argb = Color.parseColor(info.trim());
                // Rotates ARGB to RGBA: alpha moves from the top byte to the bottom, and >>> keeps
                // it from sign-extending, so #E0E0E0 parses to 0xFFE0E0E0 and becomes 0xE0E0E0FF.
                // A later row for the same floor overwrites an earlier one.
                colors.put(cursor.getInt(cursor.getColumnIndex("floor")), (argb << 8) | (argb >>> 24));
            } catch (IllegalArgumentException e) {
                // not a colour
            }
        }
        cursor.close();
        return colors;
    }

    /**
     * Extent of the current event's map in place units: the largest x plus the largest width, the
     * largest y plus the largest height.
     */
    public static Point getMapSize() {
        Point size = new Point();
        Cursor cursor = AppgradeDatabase.getInstance().retrieveMapMaxSize();
        if (cursor.moveToFirst()) {
            // The maxima can come from different places, so MAX_X 900 with MAX_WIDTH 120 gives
            // 1020, a bound that covers every place; an empty result leaves 0 by 0.
            size.x = cursor.getInt(cursor.getColumnIndex("MAX_X")) + cursor.getInt(cursor.getColumnIndex("MAX_WIDTH"));
            size.y = cursor.getInt(cursor.getColumnIndex("MAX_Y")) + cursor.getInt(cursor.getColumnIndex("MAX_HEIGHT"));
        }
        cursor.close();
        return size;
    }
}
