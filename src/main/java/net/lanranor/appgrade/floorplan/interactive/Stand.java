/*
 * Keeps the place's data as given and derives its rectangle, center and tap radius once, in the
 * constructor, from the first three corners; changing coordinate later does not update them.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.graphics.PointF;

import com.badlogic.gdx.math.Rectangle;

import java.util.ArrayList;

/**
 * One place of the floor plan (a stand, a service or a wall) in pixmap pixels, y growing downward.
 */
public class Stand {

    ArrayList<PointF> coordinate;
    long standId;
    long exhibitorId;
    String exhibitorName;
    String type;
    int floor;
    int color;
    /**
     * Built anew from the corners on each construction, so a copy can be resized without touching
     * the original.
     */
    Rectangle rect;
    PointF center;
    /**
     * Half of the shorter side; a tap within this distance of the center hits the stand.
     */
    float smallerSide;

    /**
     * The corners come in the order top-left, top-right, bottom-left, bottom-right.
     */
    public Stand(ArrayList<PointF> coordinate, long standId, long exhibitorId, String exhibitorName,
                 String type, int floor, int color) {
        this.coordinate = coordinate;
        this.standId = standId;
        this.exhibitorId = exhibitorId;
        // A null name becomes empty, so getExhibitorName never returns null.
        this.exhibitorName = (exhibitorName == null) ? "" : exhibitorName;
        this.type = type;
        this.floor = floor;
        this.color = color;

        PointF topLeft = coordinate.get(0);
        // Width comes from the top-right corner and height from the bottom-left; the fourth corner
        // is not read. Corners (10, 20), (40, 20), (10, 35) give width 30, height 15, center (25,
        // 27.5) and smallerSide 7.5.
        float width = coordinate.get(1).x - topLeft.x;
        float height = coordinate.get(2).y - topLeft.y;
        rect = new Rectangle(topLeft.x, topLeft.y, width, height);
        center = new PointF(topLeft.x + width / 2, topLeft.y + height / 2);
        smallerSide = Math.min(width, height) / 2;
    }

    public String getExhibitorName() {
        return exhibitorName;
    }
}
