package net.lanranor.database;

/**
 * Marker of the tables that hold one entity per row (an _id and event_slug pair).
 */
public interface EntityBaseColumns extends BaseColumns {
}
