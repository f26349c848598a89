/*
 * Stateless static overlap tests for rectangles and circles.
 */
package net.lanranor.appgrade.floorplan.interactive;

/**
 * Geometry helpers of the floor plan.
 */
public class Utils {

    /**
     * True when the two axis-aligned rectangles, each given by a corner and its size, overlap.
     */
    public static boolean collide(float x1, float y1, float w1, float h1, float x2, float y2, float w2, float h2) {
        // Strict comparisons, so edges that only touch do not collide: x1 0, w1 10 and x2 10 give
        // 10 < 10, false.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /**
     * True when two circles, given by their centers and radii, touch or overlap.
     */
    public static boolean collideCircular(double x1, double y1, double x2, double y2, double r1, double r2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double radius = r1 + r2;
        // Comparing squared distances avoids a square root.
        return dx * dx + dy * dy <= radius * radius;
    }
}
