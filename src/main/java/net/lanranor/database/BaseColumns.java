package net.lanranor.database;

/**
 * Marker of the tables described in Contract; every table names its own columns.
 */
public interface BaseColumns {
}
