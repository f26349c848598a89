/*
 * Reads notifications from the app database, either a page of them or one by id, through the
 * shared fromCursor mapper. fromCursor also attaches the user's like bookmark when the row carries
 * one. retrieveData adds the notification's hyperlinks afterwards.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;

import net.lanranor.database.AppgradeDatabase;

/**
 * A notification sent to the user; mode and link name what it opens.
 */
public class Notification extends Interaction {

    public static final String ENTITY = "notification";

    private String mode;
    private String link;

    public Notification() {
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
     * One page of the published notifications of the given types (a quoted list), newest first.
     */
    public static ArrayList<Notification> retrieveAllData(String typeList, long page) {
        ArrayList<Notification> notifications = new ArrayList<>();
        // page is handed to the query unchanged; a page with no rows gives an empty list.
        Cursor cursor = AppgradeDatabase.getInstance().retrieveNotifications(typeList, page);
        while (cursor.moveToNext()) {
            notifications.add(fromCursor(cursor));
        }
        cursor.close();
        return notifications;
    }

    /**
     * The notification with its links; an empty one when there is none.
     */
    public static Notification retrieveData(long id, String eventSlug) {
        // Starts empty, so a missing id returns an object rather than null.
        Notification notification = new Notification();
        Cursor cursor = AppgradeDatabase.getInstance().retrieveNotificationById(id, eventSlug);
        if (cursor.moveToFirst()) {
            notification = fromCursor(cursor);
            // Hyperlinks are looked up with the row's own event slug, and only when the row
            // exists.
            notification.setHyperlinks(retrieveHyperlinksByEntityId(ENTITY, id, notification.getEventSlug()));
        }
        cursor.close();
        return notification;
    }

    private static Notification fromCursor(Cursor cursor) {
        Notification notification = new Notification();
        notification.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        notification.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
        notification.setName(cursor.getString(cursor.getColumnIndex("name")));
        notification.setInfo(cursor.getString(cursor.getColumnIndex("info")));
        notification.setType(cursor.getString(cursor.getColumnIndex("type")));
        notification.setMode(cursor.getString(cursor.getColumnIndex("mode")));
        notification.setLink(cursor.getString(cursor.getColumnIndex("link")));
        notification.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
        notification.setLikes(cursor.getInt(cursor.getColumnIndex("like_count")));
        notification.setComments(cursor.getInt(cursor.getColumnIndex("comment_count")));
        // A bookmark_like_id of 0 means the row has no like by the user, so no "like" bookmark is
        // added.
        long likeId = cursor.getLong(cursor.getColumnIndex("bookmark_like_id"));
        if (likeId != 0) {
            Bookmark like = new Bookmark();
            like.setId(likeId);
            like.setRalfId(cursor.getLong(cursor.getColumnIndex("bookmark_like_ralf_id")));
            like.setActive(cursor.getInt(cursor.getColumnIndex("bookmark_like_active")));
            // The bookmark points back to this notification by mode and by id as text:
            // notification 42 gives mode "notification" and link "42".
            like.setMode(ENTITY);
            like.setLink(String.valueOf(notification.getId()));
            like.setType("like");
            notification.getBookmarks().put("like", like);
        }
        return notification;
    }
}
