/*
 * Plain pixel coordinates, package-visible, set by the constructor and read directly.
 */
package net.lanranor.appgrade.floorplan.interactive;

/**
 * One step of a route found by AStar, at the top-left pixel of its grid block.
 */
public class Nodo {

    int x;
    int y;

    Nodo(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
