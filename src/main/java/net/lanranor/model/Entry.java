/*
 * Reads feed entries such as news, polls and posts from the local database into Entry objects.
 * retrieveAllData turns each row of an entries query into a list item, taking person and like data
 * from columns in that same row. retrieveData loads one entry and makes extra queries for the
 * sender, a poll answer and hyperlinks. Poll options for an entry come from their own query as
 * Meta items.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.database.AppgradeDatabase;

public class Entry extends Interaction {

    public static final String ENTITY = "entry";

    /**
     * Values compared against the type column; in this class only TYPE_PERSON_POST is tested.
     */
    public static final String TYPE_NEWS = "news";
    public static final String TYPE_POLL = "poll";
    public static final String TYPE_RSS = "rss";
    public static final String TYPE_TWITTER = "twitter";
    public static final String TYPE_FACEBOOK = "facebook";
    public static final String TYPE_INSTAGRAM = "instagram";
    public static final String TYPE_FEATURED = "featured";
    public static final String TYPE_PUSH = "push";
    public static final String TYPE_SHORT_POST = "short_post";
    public static final String TYPE_PERSON_POST = "person_post";

    private String image;
    private String mode;
    private String link;

    /**
     * Kept as the raw stored int, where Company reduces premium to a boolean.
     */
    private int premium;
    /**
     * Filled by retrieveAllData only; retrieveData leaves it at 0.
     */
    private long pin_date;

    public Entry() {
        super(ENTITY);
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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

    public int getPremium() {
        return premium;
    }

    public void setPremium(int premium) {
        this.premium = premium;
    }

    /**
     * Returns entries in cursor order for the given type, source and event, with an empty list
     * when no row matches.
     */
    public static ArrayList<Entry> retrieveAllData(String type, Entity source, long event) {

        AppgradeDatabase db = AppgradeDatabase.getInstance();
        Cursor cursor = db.retrieveEntries(type, source, event);

        ArrayList<Entry> entries = new ArrayList<Entry>();

        while (cursor.moveToNext()) {
            Entry entry = new Entry();
            entry.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            entry.setImage(cursor.getString(cursor.getColumnIndex("image")));
            entry.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
            entry.setPinDate(cursor.getLong(cursor.getColumnIndex("pin_date")));
            entry.setName(cursor.getString(cursor.getColumnIndex("name")));
            entry.setInfo(cursor.getString(cursor.getColumnIndex("info")));
            entry.setMode(cursor.getString(cursor.getColumnIndex("mode")));
            entry.setLink(cursor.getString(cursor.getColumnIndex("link")));
            entry.setType(cursor.getString(cursor.getColumnIndex("type")));
            entry.setPremium(cursor.getInt(cursor.getColumnIndex("premium")));
            entry.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
            entry.setLikes(cursor.getInt(cursor.getColumnIndex("like_count")));
            entry.setComments(cursor.getInt(cursor.getColumnIndex("comment_count")));
            entry.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));

            // The info column is read a second time so its line breaks can be flattened: the
            // pattern tries \r\n before the single characters, so "a\r\nb" becomes "a b" with one
            // space, not two. retrieveData keeps the raw text.
            String info = cursor.getString(cursor.getColumnIndex("info"));
            if(info != null) info = info.replaceAll("\\r\\n|\\r|\\n", " ");
            entry.setInfo(info);

            // Like
            long bookmarkLikeId = cursor.getLong(cursor.getColumnIndex("bookmark_like_id"));

            // A zero id means the row has no like bookmark. Otherwise the bookmark is stored under
            // "like", with its link set to the entry id as text, such as "42".
            if (bookmarkLikeId != 0) {
                Bookmark like = new Bookmark();
                like.setId(bookmarkLikeId);
                like.setRalfId(cursor.getLong(cursor.getColumnIndex("bookmark_like_ralf_id")));
                like.setActive(cursor.getInt(cursor.getColumnIndex("bookmark_like_active")));
                like.setMode(ENTITY);
                like.setLink(String.valueOf(entry.getId()));
                like.setType("like");
                entry.getBookmarks().put("like", like);
            }

            // from person
            if(entry.getType().equals(TYPE_PERSON_POST) && entry.getFromPerson() != 0) {
                // The person comes from columns of the same row and is set only for person posts
                // with a non-zero sender id; other entries keep no Person.
                Person person = new Person();
                person.setId(cursor.getLong(cursor.getColumnIndex("person_id")));
                person.setName(cursor.getString(cursor.getColumnIndex("person_name")));
                person.setPhoto(cursor.getString(cursor.getColumnIndex("person_photo")));
                entry.setPerson(person);
            }

            entries.add(entry);
        }

        cursor.close();
        return entries;
    }

    /**
     * Returns one Meta per option row, in cursor order, holding only name and info; an entry
     * without options gives an empty list.
     */
    public static List<Meta> retrievePollOptionsByEntryId(long id) {

        AppgradeDatabase db = AppgradeDatabase.getInstance();
        Cursor cursor = db.retrievePollOptionsByEntryId(id);

        List<Meta> options = new ArrayList<Meta>();

        while (cursor.moveToNext()) {
            Meta option = new Meta(ENTITY);
            option.setName(cursor.getString(cursor.getColumnIndex("name")));
            option.setInfo(cursor.getString(cursor.getColumnIndex("info")));
            options.add(option);
        }

        cursor.close();

        return options;
    }

    /**
     * Loads one entry by id and event. The row must exist, since the result of moveToFirst is not
     * checked. Unlike the list reader, it loads the sender with Person.retrieveData and the
     * hyperlinks by entry id, and it leaves info unflattened and pin date unread.
     */
    public static Entry retrieveData(long id, String eventSlug) {

        AppgradeDatabase db = AppgradeDatabase.getInstance();
        Cursor cursor = db.retrieveInteractionEntityById(ENTITY, id, eventSlug);
        cursor.moveToFirst();

        Entry entry = new Entry();
        entry.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        entry.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
        entry.setImage(cursor.getString(cursor.getColumnIndex("image")));
        entry.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
        entry.setName(cursor.getString(cursor.getColumnIndex("name")));
        entry.setInfo(cursor.getString(cursor.getColumnIndex("info")));
        entry.setMode(cursor.getString(cursor.getColumnIndex("mode")));
        entry.setLink(cursor.getString(cursor.getColumnIndex("link")));
        entry.setType(cursor.getString(cursor.getColumnIndex("type")));
        entry.setPremium(cursor.getInt(cursor.getColumnIndex("premium")));
        entry.setLikes(cursor.getInt(cursor.getColumnIndex("like_count")));
        entry.setComments(cursor.getInt(cursor.getColumnIndex("comment_count")));

        // from person
        long fromPerson = cursor.getLong(cursor.getColumnIndex("from_person"));
        // With a 0 column the sender id stays at its default, and only a non-zero id costs the
        // extra Person query.
        if (fromPerson != 0) {
            entry.setFromPerson(fromPerson);
            entry.setPerson(Person.retrieveData(fromPerson, entry.getEventSlug()));
        }

        // like
        long bookmarkLikeId = cursor.getLong(cursor.getColumnIndex("bookmark_like_id"));
        if (bookmarkLikeId != 0) {
            Bookmark like = new Bookmark();
            like.setId(bookmarkLikeId);
            like.setRalfId(cursor.getLong(cursor.getColumnIndex("bookmark_like_ralf_id")));
            like.setActive(cursor.getInt(cursor.getColumnIndex("bookmark_like_active")));
            like.setMode(ENTITY);
            like.setLink(String.valueOf(entry.getId()));
            like.setType("like");
            entry.getBookmarks().put("like", like);
        }

        // poll
        long bookmarkPollId = cursor.getLong(cursor.getColumnIndex("bookmark_poll_id"));
        // The poll answer bookmark carries the chosen value and info and is stored under
        // "poll_answer"; its link uses the id argument, which should match the row id read above.
        if (bookmarkPollId != 0) {
            Bookmark poll = new Bookmark();
            poll.setId(bookmarkPollId);
            poll.setValue(cursor.getLong(cursor.getColumnIndex("bookmark_poll_value")));
            poll.setInfo(cursor.getString(cursor.getColumnIndex("bookmark_poll_info")));
            poll.setRalfId(cursor.getLong(cursor.getColumnIndex("bookmark_poll_ralf_id")));
            poll.setActive(cursor.getInt(cursor.getColumnIndex("bookmark_poll_active")));
            poll.setMode(ENTITY);
            poll.setLink(String.valueOf(id));
            poll.setType("poll_answer");
            entry.getBookmarks().put("poll_answer", poll);
        }

        // Hyperlinks use the two-argument lookup, without the event slug.
        entry.setHyperlinks(Entity.retrieveHyperlinksByEntityId("entry", entry.getId()));

        // Closed only after every column, including the bookmark and sender ids, has been read
        // from this row.
        cursor.close();

        return entry;
    }

    public long getPinDate() {
        return pin_date;
    }

    public void setPinDate(long pin_date) {
        this.pin_date = pin_date;
    }
}
