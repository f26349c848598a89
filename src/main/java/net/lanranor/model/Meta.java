/*
 * An Entity with no fields of its own; callers supply its entity name.
 */
package net.lanranor.model;

/**
 * A named value attached to an element (e.g. a poll option of an entry).
 */
public class Meta extends Entity {

    public Meta(String entityName) {
        super(entityName);
    }
}
