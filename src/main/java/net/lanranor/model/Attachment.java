/*
 * Holds an element's files in two lists, full-size images and thumbnails.
 * retrieveAttachmentByEntityId fills them from the attachment rows stored for one element of one
 * event.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.database.AppgradeDatabase;

/**
 * The files of an element: full-size images and thumbnails.
 */
public class Attachment {

    /**
     * Both lists start empty, so callers can add to them or iterate them without a null check
     * unless a setter replaces them.
     */
    private List<String> image = new ArrayList<>();
    private List<String> thumbnail = new ArrayList<>();

    public List<String> getImage() {
        return image;
    }

    public void setImage(List<String> image) {
        this.image = image;
    }

    public List<String> getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(List<String> thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * The files stored for the element; empty lists when it has none.
     */
    public static Attachment retrieveAttachmentByEntityId(String entityName, long id, String eventSlug) {
        Attachment attachment = new Attachment();
        Cursor cursor = AppgradeDatabase.getInstance().retrieveAttachmentsByEntityId(entityName, id, eventSlug);
        while (cursor.moveToNext()) {
            String source = cursor.getString(cursor.getColumnIndex("source"));
            // A row counts as a thumbnail only when its type is exactly "thumbnail"; every other
            // type, a missing one included, goes to the image list. Within each list the rows keep
            // the cursor's order.
            if ("thumbnail".equals(cursor.getString(cursor.getColumnIndex("type")))) {
                attachment.getThumbnail().add(source);
            } else {
                attachment.getImage().add(source);
            }
        }
        cursor.close();
        return attachment;
    }
}
