/*
 * Builds the stand model for the interactive floorplan from database rows. parse first works out
 * the drawing ratio from the map size and a configured scale. It then turns each stand row into a
 * Stand with four scaled corner points, a display name and a color. Every Stand is added to the
 * ordered list and the id map, and rows whose type is not "stand" also go into the service list.
 * None of the public collections is cleared, so each parse call appends to them.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.database.Cursor;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Place;
import net.lanranor.util.ResourceManager;

public class ParserFloorplan {
    private float mDrawingRatio = 12;
    private SparseArray<Integer> mFloorsColor = Place.getFloorsColor();
    public HashMap<Long, Stand> mStandHashMap = new HashMap<>();
    public ArrayList<Stand> mStandList = new ArrayList<>();
    public ArrayList<Stand> mServiceList = new ArrayList<>();

    private AppgradeDatabase mDatabase = AppgradeDatabase.getInstance();

    public void parse() {
        // This must run before any row is read, because getCoordinate multiplies by the ratio it
        // sets and would otherwise use the initial 12.
        mapScale();
        Cursor cursor = mDatabase.retrieveAllStands();
        while (cursor.moveToNext()) createStand(cursor);

        cursor.close();
    }

    private void createStand(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        String info = cursor.getString(cursor.getColumnIndex("info"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        int floor = cursor.getInt(cursor.getColumnIndex("floor"));

        float x = cursor.getFloat(cursor.getColumnIndex("x"));
        float y = cursor.getFloat(cursor.getColumnIndex("y"));
        int width = cursor.getInt(cursor.getColumnIndex("width"));
        int height = cursor.getInt(cursor.getColumnIndex("height"));

        long companyId = cursor.getLong(cursor.getColumnIndex("company__id"));
        ArrayList<PointF> coodList = getCoordinate(x, y, width, height);

        // The flag chooses which column seeds the name: name when it is set, info otherwise.
        // Either one falls back to company_name when it is empty.
        String standName = (ResourceManager.getFlag("floorplan_title_code_enable")) ? getStandName(cursor, name) : getStandName(cursor, info);
        Integer color = getStandColor(floor, type, standName);

        Stand stand = new Stand(coodList, id, companyId, standName, type, floor, color);
        mStandList.add(stand);
        mStandHashMap.put(id, stand);

        // Non-stand types stay in mStandList as well, so services appear in both lists. A repeated
        // id replaces the map entry, while both rows remain in the lists.
        if (!type.equals("stand")) {
            mServiceList.add(stand);
        }

    }

    private Integer getStandColor(int floor, String type, String standName) {
        // A color set for the floor takes priority over the type. A missing or zero entry falls
        // back to a color chosen by type, and a stand with an empty name gets the empty-stand
        // color.
        Integer color = mFloorsColor.get(floor);

        if (color == null || color == 0) {
            if (type.equals("hidden_wall")) {
                color = FloorplanCreator.STREET_COLOR;
            } else if(type.equals("stand")) {
                color = (TextUtils.isEmpty(standName))? STAND_EMPTY_COLOR : STAND_COLOR;
            } else {
                color = 1650615039;
            }
        }

        return color;
    }

    private String getStandName(Cursor cursor, String name) {
        if(TextUtils.isEmpty(name)) {
            String companyName = cursor.getString(cursor.getColumnIndex("company_name"));
            name = (TextUtils.isEmpty(companyName)) ? "" : companyName;
        }

        return name;
    }

    /**
     * The corners come back as top-left, top-right, bottom-left, bottom-right, not in order around
     * the outline. With ratio 2, x=10, y=5, width=4 and height=3, they are (20,10), (28,10),
     * (20,16), (28,16).
     */
    private ArrayList<PointF> getCoordinate(float x, float y, float width, float height) {
        ArrayList<PointF> point = new ArrayList<>();

        point.add(new PointF(x * mDrawingRatio, y * mDrawingRatio));
        point.add(new PointF((x + width) * mDrawingRatio, y * mDrawingRatio));
        point.add(new PointF(x * mDrawingRatio, (y + height) * mDrawingRatio));
        point.add(new PointF((x + width) * mDrawingRatio, (y + height) * mDrawingRatio));

        return point;
    }

    private void mapScale() {
        Point map = Place.getMapSize();
        float scaleScreenSize = Float.parseFloat(ResourceManager.getString(R.string.floorplan_map_scale_size));
        float height = map.y;
        float width = map.x;

        // The larger map side maps to the configured size. For example, size 1000 with a 500 by
        // 250 map gives ratio 2.
        mDrawingRatio = scaleScreenSize / ((height > width) ? height : width);
    }

    private static final int STAND_COLOR = 0x828282FF;
    private static final int STAND_EMPTY_COLOR = 0x999999FF;
}
