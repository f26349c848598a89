/*
 * Maps category rows to Category objects so elements can be filed under them, with parent pointing
 * at another category's id and color kept as read.
 */
package net.lanranor.model;

import android.database.Cursor;

/**
 * A category elements are filed under; parent is 0 for a top-level one, color a hex colour or
 * empty.
 */
public class Category extends Entity {

    public static final String ENTITY = "category";

    /**
     * Id of the parent category, read from the parent column.
     */
    private long parent;
    private String color;

    public Category() {
        super(ENTITY);
    }

    public long getParent() {
        return parent;
    }

    public void setParent(long parent) {
        this.parent = parent;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * The category of the cursor's current row (a category row).
     */
    static Category fromCursor(Cursor cursor) {
        Category category = new Category();
        // The cursor must carry the columns read below. Only these fields are set, so type and
        // photo stay null. Parent and color are not parcelled, because writeToParcel is inherited
        // unchanged from Entity.
        category.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        category.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
        category.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
        category.setName(cursor.getString(cursor.getColumnIndex("name")));
        category.setInfo(cursor.getString(cursor.getColumnIndex("info")));
        category.setParent(cursor.getLong(cursor.getColumnIndex("parent")));
        category.setColor(cursor.getString(cursor.getColumnIndex("color")));
        return category;
    }
}
