/*
 * Finds a walking route on the floor-plan pixmap. calculaPath clears the last search and marks
 * every block that holds a blocked-color pixel. It then runs A* over the block grid with eight
 * neighbors, an octile estimate and a queue of packed cost and block values. mBlocked, mCost,
 * mParent and mClosed are shared fields that each search refills, so one instance must not run two
 * searches at once.
 */
package net.lanranor.appgrade.floorplan.interactive;

import com.badlogic.gdx.graphics.Pixmap;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.PriorityQueue;

/**
 * A* search over the floor-plan pixmap. The map is cut into square blocks of BLOCK_SIZE pixels
 * (the size the route is drawn with); a block holding any pixel of the blocked color is an
 * obstacle, so a route never crosses the border painted around the places.
 */
public class AStar {

    /**
     * Side of one grid block in pixels; the grid size and the pixel corners returned by buildPath
     * both scale with it.
     */
    private static final int BLOCK_SIZE = 5;
    /**
     * Straight and diagonal step costs in the ratio 10 to 14, an integer approximation of 1 to the
     * square root of two.
     */
    private static final int STRAIGHT_COST = 10;
    private static final int DIAGONAL_COST = 14;

    private final Pixmap mMap;
    private final int mBlockedColor;
    private final int mColumns;
    private final int mRows;

    // search state, rebuilt by every search and dropped by resetaEstrela
    private boolean[] mBlocked;
    private int[] mCost;
    private int[] mParent;
    private boolean[] mClosed;

    public AStar(Pixmap map, int width, int height, int blockedColor) {
        mMap = map;
        mBlockedColor = blockedColor;
        // Rounds up so a partial block still counts: a width of 12 gives (12 + 4) / 5 = 3 columns.
        mColumns = (width + BLOCK_SIZE - 1) / BLOCK_SIZE;
        mRows = (height + BLOCK_SIZE - 1) / BLOCK_SIZE;
    }

    /**
     * Returns the route from the start pixel to the goal pixel as the top-left pixels of the
     * blocks it passes, start first; empty when the goal cannot be reached.
     */
    public ArrayList<Nodo> calculaPath(int startX, int startY, int goalX, int goalY) {
        resetaEstrela();
        readObstacles();

        // blockAt clamps to the grid, so a point outside the map maps to its nearest edge block.
        int start = blockAt(startX, startY);
        int goal = blockAt(goalX, goalY);
        // the end points lie right outside a place's border, so their own blocks may touch it
        mBlocked[start] = false;
        mBlocked[goal] = false;

        int size = mColumns * mRows;
        mCost = new int[size];
        mParent = new int[size];
        mClosed = new boolean[size];
        // MAX_VALUE marks a block not reached yet, so the first real cost found always replaces
        // it; -1 marks no parent.
        Arrays.fill(mCost, Integer.MAX_VALUE);
        Arrays.fill(mParent, -1);

        // each entry holds the estimated total cost in the high half and the block in the low half
        PriorityQueue<Long> open = new PriorityQueue<>();
        mCost[start] = 0;
        // The block index is never negative, so OR-ing it leaves the high half intact and the
        // queue orders by estimated total, then by block index; a total of 30 at block 7 gives (30
        // << 32) | 7.
        open.add(((long) estimate(start, goal) << 32) | start);

        while (!open.isEmpty()) {
            // A block can be queued several times as cheaper costs are found; stale entries that
            // surface later are skipped by the closed check.
            int current = (int) (open.poll() & 0xffffffffL);
            if (mClosed[current]) {
                continue;
            }
            // The goal is tested when it leaves the queue, not when it is queued, so a cheaper
            // route found meanwhile still replaces its parent.
            if (current == goal) {
                return buildPath(goal);
            }
            mClosed[current] = true;

            int column = current % mColumns;
            int row = current / mColumns;
            for (int dy = -1; dy <= 1; dy++) {
                for (int dx = -1; dx <= 1; dx++) {
                    if (dx == 0 && dy == 0) {
                        continue;
                    }
                    int nextColumn = column + dx;
                    int nextRow = row + dy;
                    if (!isFree(nextColumn, nextRow)) {
                        continue;
                    }
                    // a diagonal step may not cut the corner of an obstacle
                    if (dx != 0 && dy != 0 && (!isFree(column + dx, row) || !isFree(column, row + dy))) {
                        continue;
                    }
                    int next = nextRow * mColumns + nextColumn;
                    int cost = mCost[current] + ((dx != 0 && dy != 0) ? DIAGONAL_COST : STRAIGHT_COST);
                    if (!mClosed[next] && cost < mCost[next]) {
                        mCost[next] = cost;
                        mParent[next] = current;
                        open.add(((long) (cost + estimate(next, goal)) << 32) | next);
                    }
                }
            }
        }

        return new ArrayList<>();
    }

    /**
     * Drops the state of the last search; the next search reads the map again.
     */
    public void resetaEstrela() {
        mBlocked = null;
        mCost = null;
        mParent = null;
        mClosed = null;
    }

    private void readObstacles() {
        mBlocked = new boolean[mColumns * mRows];
        ByteBuffer pixels = mMap.getPixels();
        int width = mMap.getWidth();
        // Both limits are clamped to the grid, so a pixmap larger than the size given to the
        // constructor cannot index past mBlocked.
        int height = Math.min(mMap.getHeight(), mRows * BLOCK_SIZE);
        int columns = Math.min(width, mColumns * BLOCK_SIZE);
        // The scan reads four bytes per pixel in red, green, blue, alpha order, so the color is
        // split with red in its top byte.
        byte r = (byte) (mBlockedColor >>> 24);
        byte g = (byte) (mBlockedColor >>> 16);
        byte b = (byte) (mBlockedColor >>> 8);
        byte a = (byte) mBlockedColor;
        for (int y = 0; y < height; y++) {
            int rowStart = y * width * 4;
            int blockRow = (y / BLOCK_SIZE) * mColumns;
            for (int x = 0; x < columns; x++) {
                int i = rowStart + x * 4;
                if (pixels.get(i) == r && pixels.get(i + 1) == g && pixels.get(i + 2) == b && pixels.get(i + 3) == a) {
                    mBlocked[blockRow + x / BLOCK_SIZE] = true;
                }
            }
        }
    }

    private ArrayList<Nodo> buildPath(int goal) {
        ArrayList<Nodo> path = new ArrayList<>();
        for (int block = goal; block != -1; block = mParent[block]) {
            // With 5 columns, block 13 is column 3, row 2, returned as pixel (15, 10).
            path.add(new Nodo((block % mColumns) * BLOCK_SIZE, (block / mColumns) * BLOCK_SIZE));
        }
        Collections.reverse(path);
        return path;
    }

    private boolean isFree(int column, int row) {
        return column >= 0 && row >= 0 && column < mColumns && row < mRows && !mBlocked[row * mColumns + column];
    }

    private int blockAt(int x, int y) {
        int column = Math.max(0, Math.min(mColumns - 1, x / BLOCK_SIZE));
        int row = Math.max(0, Math.min(mRows - 1, y / BLOCK_SIZE));
        return row * mColumns + column;
    }

    /**
     * Octile distance in step costs: dx 3 and dy 1 give 10 * 3 + 4 * 1 = 34, one diagonal plus two
     * straight steps.
     */
    private int estimate(int from, int to) {
        int dx = Math.abs(from % mColumns - to % mColumns);
        int dy = Math.abs(from / mColumns - to / mColumns);
        return STRAIGHT_COST * Math.max(dx, dy) + (DIAGONAL_COST - STRAIGHT_COST) * Math.min(dx, dy);
    }
}
