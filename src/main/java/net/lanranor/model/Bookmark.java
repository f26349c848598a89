/*
 * Models a user's action on an element and loads such actions from the database. fromCursor maps
 * one bookmark row, and hashByType folds rows into one bookmark per type, preferring the user's
 * own. The retrieve methods default the event slug before querying. retrieveRandomRecommendations
 * turns recommendation rows into elements placed at fixed timeline positions, and the hashRating
 * methods build lookup tables of rating colours and labels from app resources.
 */
package net.lanranor.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.util.HashMap;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

/**
 * A user's action on an element (favorite, like, comment, rating, rsvp, visited, read, ...): mode
 * and link name the element, value holds a rating, a poll answer or a read time.
 */
public class Bookmark extends AsyncEntity {

    public static final String ENTITY = "bookmark";

    private String mode;
    private String link;
    private long value;
    private long fromPerson;
    private long pubDate;
    private long lastUpdate;
    private long tempLink;
    /**
     * transient keeps person out of Java serialization. The inherited writeToParcel does not write
     * it either, nor mode, link, value, the dates or tempLink.
     */
    private transient Person person;

    public Bookmark() {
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

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public long getFromPerson() {
        return fromPerson;
    }

    public void setFromPerson(long fromPerson) {
        this.fromPerson = fromPerson;
    }

    public long getPubDate() {
        return pubDate;
    }

    public void setPubDate(long pubDate) {
        this.pubDate = pubDate;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * Local id of the bookmarked element while that element has no server id yet.
     */
    public long getTempLink() {
        return tempLink;
    }

    public void setTempLink(long tempLink) {
        this.tempLink = tempLink;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    @Override
    public boolean belongsToMe() {
        return User.isUserOwner(fromPerson);
    }

    /**
     * The bookmark of the cursor's current row (a bookmark row).
     */
    static Bookmark fromCursor(Cursor cursor) {
        Bookmark bookmark = new Bookmark();
        // The cursor must carry every column read here, as a bookmark row does. Unlike
        // Entity.getString, there is no fallback for a column that is missing.
        bookmark.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        bookmark.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
        bookmark.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
        bookmark.setRalfId(cursor.getLong(cursor.getColumnIndex("ralf_id")));
        bookmark.setActive(cursor.getInt(cursor.getColumnIndex("active")));
        bookmark.setName(cursor.getString(cursor.getColumnIndex("name")));
        bookmark.setInfo(cursor.getString(cursor.getColumnIndex("info")));
        bookmark.setType(cursor.getString(cursor.getColumnIndex("type")));
        bookmark.setValue(cursor.getLong(cursor.getColumnIndex("value")));
        bookmark.setLastUpdate(cursor.getLong(cursor.getColumnIndex("last_update")));
        // sync is stored as an integer, and only exactly 1 means synced; every other value reads
        // as not synced.
        bookmark.setSynced(cursor.getInt(cursor.getColumnIndex("sync")) == 1);
        bookmark.setMode(cursor.getString(cursor.getColumnIndex("mode")));
        bookmark.setLink(cursor.getString(cursor.getColumnIndex("link")));
        bookmark.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
        bookmark.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
        bookmark.setTempLink(cursor.getLong(cursor.getColumnIndex("temp_link")));
        return bookmark;
    }

    /**
     * The active bookmarks of the rows keyed by type; of two of one type the user's own wins. The
     * cursor is closed.
     */
    static HashMap<String, Bookmark> hashByType(Cursor cursor) {
        HashMap<String, Bookmark> bookmarks = new HashMap<>();
        while (cursor.moveToNext()) {
            Bookmark bookmark = fromCursor(cursor);
            // A later row replaces the stored one unless the stored one is the user's own. For
            // example, "like" rows from person 7, then from the user, then from person 9 keep the
            // user's row, while two rows from other people keep the last one.
            Bookmark previous = bookmarks.get(bookmark.getType());
            if (previous == null || !previous.belongsToMe()) {
                bookmarks.put(bookmark.getType(), bookmark);
            }
        }
        cursor.close();
        return bookmarks;
    }

    public static HashMap<String, Bookmark> retrieveSingleBookmarksByEntityId(Entity entity) {
        // An event slug that is null or empty on the entity falls back to the current event's
        // slug.
        String eventSlug = TextUtils.isEmpty(entity.getEventSlug()) ? AppgradeApplication.getCurrentEventSlug() : entity.getEventSlug();
        return retrieveSingleBookmarksByEntityId(entity, eventSlug);
    }

    public static HashMap<String, Bookmark> retrieveSingleBookmarksByEntityId(Entity entity, String eventSlug) {
        // hashByType walks and closes the cursor, so the query result must not be used afterwards.
        return hashByType(AppgradeDatabase.getInstance().retrieveBookmarkByEntityId(entity, eventSlug));
    }

    public static int getRecommendationCount() {
        return AppgradeDatabase.getInstance().getRecommendationCount();
    }

    /**
     * The recommended elements in random order, keyed by the list positions they take in the
     * timeline: interval, 2 * interval, ...
     */
    public static HashMap<Integer, Entity> retrieveRandomRecommendations(int interval) {
        HashMap<Integer, Entity> recommendations = new HashMap<>();
        Cursor cursor = AppgradeDatabase.getInstance().retrieveRandomRecommendations();
        while (cursor.moveToNext()) {
            String mode = cursor.getString(cursor.getColumnIndex("mode"));
            String link = cursor.getString(cursor.getColumnIndex("link"));
            // Rows without a mode or a numeric link are skipped. The mode names the table to read,
            // and the link must be all digits before Long.parseLong turns it into a row id.
            if (TextUtils.isEmpty(mode) || TextUtils.isEmpty(link) || !TextUtils.isDigitsOnly(link)) {
                continue;
            }
            Entity entity = null;
            try {
                // A failing lookup drops only this recommendation instead of ending the whole
                // list, and entityCursor is closed only when the query succeeds.
                Cursor entityCursor = AppgradeDatabase.getInstance().retrieveEntityById(mode, Long.parseLong(link));
                if (entityCursor.moveToFirst()) {
                    entity = Entity.fromCursor(mode, entityCursor);
                }
                entityCursor.close();
            } catch (SQLiteException e) {
                // a mode without its own table
            }
            if (entity != null) {
                // Keys grow only with the recommendations actually kept, so skipped rows leave no
                // gap. With interval 5, the first three kept elements land at 5, 10 and 15.
                recommendations.put((recommendations.size() + 1) * interval, entity);
            }
        }
        cursor.close();
        return recommendations;
    }

    /**
     * Colour of each rating, 0 (not rated) to 5.
     */
    public static HashMap<Integer, Integer> hashRatingColors() {
        // The array index is the rating, so the map runs from 0 to 5 only as long as the six
        // colour resources stay in this order.
        int[] colors = {R.color.rating0, R.color.rating1, R.color.rating2, R.color.rating3, R.color.rating4, R.color.rating5};
        HashMap<Integer, Integer> hash = new HashMap<>();
        for (int rating = 0; rating < colors.length; rating++) {
            hash.put(rating, ResourceManager.getColor(colors[rating]));
        }
        return hash;
    }

    /**
     * Label of each rating, 0 (not rated) to 5.
     */
    public static HashMap<Integer, String> hashRatingQualification() {
        HashMap<Integer, String> hash = new HashMap<>();
        for (int rating = 0; rating <= 5; rating++) {
            // Labels are looked up by resource name built from the rating; for example, rating 3
            // reads "lead_filter_rating_3".
            hash.put(rating, ResourceManager.getString("lead_filter_rating_" + rating));
        }
        return hash;
    }

    /**
     * Label of each star count of a review, 1 to 5.
     */
    public static HashMap<Long, String> hashRatingReview() {
        HashMap<Long, String> hash = new HashMap<>();
        // Uses the same labels as hashRatingQualification, but keyed by long to match
        // Bookmark.value, and without 0. Rating 4 maps key 4L to "lead_filter_rating_4".
        for (int rating = 1; rating <= 5; rating++) {
            hash.put((long) rating, ResourceManager.getString("lead_filter_rating_" + rating));
        }
        return hash;
    }
}
