/*
 * Reads banners from the database into Advertisement objects. getByType and getById ask
 * AppgradeDatabase for a cursor, turn its rows into objects through fromCursor and close the
 * cursor. retrieveIds keeps only the ids of getByType's result.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

/**
 * A banner of the current event: its picture and what it opens (mode and link). Its type says
 * where it shows ("banner" in the footer, "skin" in the timeline header).
 */
public class Advertisement extends Entity {

    public static final String ENTITY = "advertisement";

    private String mode;
    private String link;

    public Advertisement() {
        super(ENTITY);
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Returns ids in the cursor's row order, and an empty list when the type has no banners.
     */
    public static List<Long> retrieveIds(String type) {
        List<Long> ids = new ArrayList<>();
        for (Advertisement advertisement : getByType(type)) {
            ids.add(advertisement.getId());
        }
        return ids;
    }

    public static List<Advertisement> getByType(String type) {
        List<Advertisement> advertisements = new ArrayList<>();
        Cursor cursor = AppgradeDatabase.getInstance().retrieveAdvertisementsByType(type);
        while (cursor.moveToNext()) {
            advertisements.add(fromCursor(cursor));
        }
        // Closed after the last row, so each call releases its cursor.
        cursor.close();
        return advertisements;
    }

    /**
     * The banner; an empty one when there is none.
     */
    public static Advertisement getById(long id) {
        Advertisement advertisement = new Advertisement();
        Cursor cursor = AppgradeDatabase.getInstance().retrieveAdvertisementById(id);
        // Only the first row is read.
        if (cursor.moveToFirst()) {
            advertisement = fromCursor(cursor);
        }
        cursor.close();
        return advertisement;
    }

    private static Advertisement fromCursor(Cursor cursor) {
        Advertisement advertisement = new Advertisement();
        // getColumnIndex gives -1 for an absent column, so the cursors passed here must select
        // _id, type, mode, link and photo.
        advertisement.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        // The slug comes from the current event, not from the row.
        advertisement.setEventSlug(AppgradeApplication.getCurrentEventSlug());
        advertisement.setType(cursor.getString(cursor.getColumnIndex("type")));
        advertisement.setMode(cursor.getString(cursor.getColumnIndex("mode")));
        advertisement.setLink(cursor.getString(cursor.getColumnIndex("link")));
        advertisement.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
        return advertisement;
    }
}
