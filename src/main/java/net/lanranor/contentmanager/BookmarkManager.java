/*
 * Keeps the bookmark table and the server in step. syncBookmarks uploads rows with sync = 0, then
 * requests paged downloads for the user and the team. saveActionAsync changes the local row and
 * counts first, then starts the matching server request. saveActionSync and deleteSync only send
 * requests. Every path resolves the event slug through eventSlugOf, and bookmarks are built only
 * by newBookmark or fromCursor.
 */
package net.lanranor.contentmanager;

import android.database.Cursor;
import android.text.TextUtils;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.callback.get.BookmarkCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.AsyncEntity;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.User;

/**
 * The user's actions on entities (like, favorite, rating, comment, RSVP...) as bookmarks: stored
 * locally and sent to the server, and the sync of the user's and team's bookmarks.
 */
public class BookmarkManager {

    /**
     * The event whose unsynced rows syncBookmarks reads and whose request params it asks for; it
     * is set only in the constructor.
     */
    private String mEventSlug;

    private BookmarkManager(String eventSlug) {
        mEventSlug = eventSlug;
    }

    public static BookmarkManager init(String eventSlug) {
        return new BookmarkManager(eventSlug);
    }

    /**
     * Sends the bookmarks not synced yet, then fetches the user's and the team's bookmarks changed
     * since the last sync.
     */
    public void syncBookmarks() {
        AppgradeDatabase database = AppgradeDatabase.getInstance();
        // Every row that saveActionAsync writes is marked unsynced, so this picks up new rows,
        // edited rows and rows switched off.
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT * FROM bookmark WHERE sync = 0 AND event_slug = ?",
                new String[]{mEventSlug});
        while (cursor.moveToNext()) {
            Bookmark bookmark = fromCursor(cursor);
            // The same four-way choice as the blacklist sync. An inactive row with a nonzero
            // ralf_id is deleted on the server, and an inactive row with ralf_id 0 is only removed
            // locally. An active row with ralf_id 0 is created, and any other active row is
            // updated.
            if (bookmark.getActive() == 0) {
                if (bookmark.getRalfId() != 0) {
                    RequestsManager.deleteBookmark(bookmark);
                } else {
                    database.deleteBookmark(bookmark);
                }
            } else if (bookmark.getRalfId() == 0) {
                RequestsManager.createBookmark(bookmark);
            } else {
                RequestsManager.updateBookmark(bookmark);
            }
        }
        cursor.close();

        // The user and team downloads are requested independently; null params for one do not stop
        // the other.
        RequestParams userParams = RequestsManager.getRequestParamsForUser(BookmarkCallback.USER_BOOKMARK, mEventSlug);
        if (userParams != null) {
            // Marks the request as paged; the page and rpp carried by the params go into the call.
            userParams.paged = true;
            userParams.request.responseUserBookmark(userParams.userId, "", userParams.lastUpdate, userParams.source,
                    userParams.page, userParams.rpp, new BookmarkCallback(userParams));
        }
        RequestParams teamParams = RequestsManager.getRequestParamsForTeam(BookmarkCallback.TEAM_BOOKMARK, mEventSlug);
        if (teamParams != null) {
            teamParams.paged = true;
            teamParams.request.responseTeamBookmark(teamParams.userId, "", teamParams.lastUpdate, teamParams.source,
                    teamParams.page, teamParams.rpp, new BookmarkCallback(teamParams));
        }
    }

    /**
     * Shorthand with no info and value 0. A new bookmark made this way stores an empty info, while
     * an existing active one keeps its info but has its value reset to 0.
     */
    public static void saveActionAsync(Entity entity, String type, int active) {
        saveActionAsync(entity, type, null, 0, active);
    }

    /**
     * Turns the user's bookmark of the given type on the entity on (active 1, with info and value)
     * or off (active 0). The local row changes at once; the server follows in the background.
     */
    public static void saveActionAsync(Entity entity, String type, String info, long value, int active) {
        AppgradeDatabase database = AppgradeDatabase.getInstance();
        String eventSlug = eventSlugOf(entity);
        // Only an active row is found, so an entry switched off earlier is not reused; switching
        // it on again creates a new row.
        Bookmark bookmark = retrieveOwnBookmark(entity, type, eventSlug);

        if (bookmark == null) {
            // Switching off something the user never switched on does nothing: no row is written
            // and no request is sent.
            if (active == 0) {
                return;
            }
            bookmark = newBookmark(entity, type, eventSlug);
            bookmark.setInfo(info != null ? info : "");
            bookmark.setValue(value);
            // The local insert comes first so that the bookmark carries its new row id into
            // createBookmark.
            bookmark.setId(database.createBookmark(bookmark, eventSlug));
            // Counts change only when a row is added or switched off, never when an already active
            // row is edited.
            database.updateBookmarkCount(type, entity, true);
            RequestsManager.createBookmark(bookmark);
        } else if (active == 0) {
            // The row is saved as inactive and unsynced before the delete is sent. Until it is
            // marked synced, every syncBookmarks sees active 0 with a nonzero ralf_id and sends
            // the delete again.
            bookmark.setActive(0);
            bookmark.setSynced(false);
            database.updateBookmark(bookmark);
            database.updateBookmarkCount(type, entity, false);
            if (bookmark.getRalfId() != 0) {
                RequestsManager.deleteBookmark(bookmark);
            } else {
                database.deleteBookmark(bookmark);
            }
        } else {
            // A null info keeps the stored text, but the value is always overwritten.
            if (info != null) {
                bookmark.setInfo(info);
            }
            bookmark.setValue(value);
            // pub_date moves to now on every edit, while last_update keeps the value read from the
            // row.
            bookmark.setPubDate(now());
            bookmark.setSynced(false);
            database.updateBookmark(bookmark);
            // A row with ralf_id 0 has not reached the server yet, so the edit is sent as a create
            // rather than an update.
            if (bookmark.getRalfId() != 0) {
                RequestsManager.updateBookmark(bookmark);
            } else {
                RequestsManager.createBookmark(bookmark);
            }
        }
    }

    /**
     * Sends a new bookmark (comment, RSVP) and lets the screen wait for "BOOKMARK_CREATE"; the
     * local row is written once the server has taken it.
     */
    public static void saveActionSync(Entity entity, String type, String name, String info) {
        // Nothing is looked up first, so two calls send two separate creates, and the local counts
        // are not touched here.
        Bookmark bookmark = newBookmark(entity, type, eventSlugOf(entity));
        bookmark.setName(name);
        bookmark.setInfo(info);
        RequestsManager.createBookmarkSync(bookmark);
    }

    /**
     * Deletes a bookmark on the server and lets the screen wait for "BOOKMARK_DELETE".
     */
    public static void deleteSync(Entity entity, Bookmark bookmark) {
        // Rows read through fromCursor already carry their slug; only a bookmark without one falls
        // back to the entity's slug.
        if (TextUtils.isEmpty(bookmark.getEventSlug())) {
            bookmark.setEventSlug(eventSlugOf(entity));
        }
        RequestsManager.deleteBookmarkSync(bookmark);
    }

    private static Bookmark newBookmark(Entity entity, String type, String eventSlug) {
        Bookmark bookmark = new Bookmark();
        bookmark.setEventSlug(eventSlug);
        bookmark.setType(type);
        bookmark.setMode(entity.getEntity());
        // For an AsyncEntity, link holds its ralfId and temp_link its local id;
        // retrieveOwnBookmark matches on either, so a row stays findable whether or not the entity
        // has a ralfId yet.
        if (entity instanceof AsyncEntity) {
            bookmark.setLink(String.valueOf(((AsyncEntity) entity).getRalfId()));
            bookmark.setTempLink(entity.getId());
        } else {
            bookmark.setLink(String.valueOf(entity.getId()));
        }
        bookmark.setName("");
        bookmark.setInfo("");
        bookmark.setActive(1);
        bookmark.setSynced(false);
        // from_person is the participant id for this slug, the same value retrieveOwnBookmark
        // filters on when it finds the user's own row.
        bookmark.setFromPerson(User.getParticipantId(eventSlug));
        bookmark.setPubDate(now());
        bookmark.setLastUpdate(now());
        return bookmark;
    }

    /**
     * The user's own active bookmark of the given type on the entity, or null.
     */
    private static Bookmark retrieveOwnBookmark(Entity entity, String type, String eventSlug) {
        String link = String.valueOf(entity.getId());
        String tempLink = "-1";
        if (entity instanceof AsyncEntity) {
            link = String.valueOf(((AsyncEntity) entity).getRalfId());
            tempLink = String.valueOf(entity.getId());
        }
        // A link of "0" is excluded from matching. For example, an AsyncEntity with local id 42
        // and ralfId 0 searches with link "0" and temp_link "42", so only the temp_link = 42
        // branch can match.
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT * FROM bookmark"
                + " WHERE ((link = ? AND link != '0') OR temp_link = ?) AND mode = ? AND type = ?"
                + " AND from_person = ? AND active = 1 AND event_slug = ?",
                new String[]{link, tempLink, entity.getEntity(), type,
                        String.valueOf(User.getParticipantId(eventSlug)), eventSlug});
        // Only the first matching row is used; the query has no ORDER BY, so with several matches,
        // which one comes first is not fixed.
        Bookmark bookmark = cursor.moveToFirst() ? fromCursor(cursor) : null;
        cursor.close();
        return bookmark;
    }

    /**
     * Every column is read by name, so the table's column order does not matter; sync counts as
     * true only when it is exactly 1.
     */
    private static Bookmark fromCursor(Cursor cursor) {
        Bookmark bookmark = new Bookmark();
        bookmark.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        bookmark.setRalfId(cursor.getLong(cursor.getColumnIndex("ralf_id")));
        bookmark.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
        bookmark.setActive(cursor.getInt(cursor.getColumnIndex("active")));
        bookmark.setName(cursor.getString(cursor.getColumnIndex("name")));
        bookmark.setInfo(cursor.getString(cursor.getColumnIndex("info")));
        bookmark.setType(cursor.getString(cursor.getColumnIndex("type")));
        bookmark.setValue(cursor.getLong(cursor.getColumnIndex("value")));
        bookmark.setMode(cursor.getString(cursor.getColumnIndex("mode")));
        bookmark.setLink(cursor.getString(cursor.getColumnIndex("link")));
        bookmark.setTempLink(cursor.getLong(cursor.getColumnIndex("temp_link")));
        bookmark.setSynced(cursor.getInt(cursor.getColumnIndex("sync")) == 1);
        bookmark.setLastUpdate(cursor.getLong(cursor.getColumnIndex("last_update")));
        bookmark.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
        bookmark.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
        return bookmark;
    }

    private static String eventSlugOf(Entity entity) {
        // A null or empty slug on the entity falls back to the app's current event slug.
        return TextUtils.isEmpty(entity.getEventSlug()) ? AppgradeApplication.getCurrentEventSlug() : entity.getEventSlug();
    }

    private static long now() {
        // Times are in whole seconds since the epoch, with integer division dropping the
        // remainder: 2,500 ms becomes 2.
        return System.currentTimeMillis() / 1000;
    }
}
