/*
 * Base of the elements people react to. It adds author, date and counters, parcels them after
 * Entity's fields, and loads the comment thread as Bookmark objects. Each comment carries a
 * minimal Person built from joined columns, and ownership is judged by the author id rather than
 * the element's own id.
 */
package net.lanranor.model;

import android.database.Cursor;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.database.AppgradeDatabase;

/**
 * An element people react to (entry, notification, question, mail): its author, publication date
 * (epoch seconds), like and comment counts and comments.
 */
public abstract class Interaction extends Entity {

    private int likes;
    private int comments;
    private long fromPerson;
    private long pubDate;
    /**
     * person and commentList are not parcelled. After unparcelling, person is null and commentList
     * is the empty list from its initializer.
     */
    private Person person;
    private List<Bookmark> commentList = new ArrayList<>();

    public Interaction(String entityName) {
        super(entityName);
    }

    protected Interaction(Parcel in) {
        // Reads likes, comments, fromPerson and pubDate in writeToParcel's order, right after
        // Entity's fields.
        super(in);
        likes = in.readInt();
        comments = in.readInt();
        fromPerson = in.readLong();
        pubDate = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses with more fields must append them after these four, in the same order on both
        // sides.
        super.writeToParcel(dest, flags);
        dest.writeInt(likes);
        dest.writeInt(comments);
        dest.writeLong(fromPerson);
        dest.writeLong(pubDate);
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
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

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public List<Bookmark> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<Bookmark> commentList) {
        this.commentList = commentList;
    }

    /**
     * True when the logged-in user wrote it.
     */
    @Override
    public boolean belongsToMe() {
        return User.isUserOwner(fromPerson);
    }

    /**
     * The comments on the interaction, oldest first, each with its author's name and photo.
     */
    public static List<Bookmark> retrieveCommentsByEntityId(Interaction interaction) {
        List<Bookmark> comments = new ArrayList<>();
        // The likes and comments counters are not recomputed from the rows loaded here.
        Cursor cursor = AppgradeDatabase.getInstance().retrieveCommentsByEntityId(interaction);
        while (cursor.moveToNext()) {
            // The query must return both the bookmark columns and person_name and person_photo.
            // The Person gets the comment's fromPerson as its id, and no further person lookup is
            // made.
            Bookmark comment = Bookmark.fromCursor(cursor);
            Person person = new Person();
            person.setId(comment.getFromPerson());
            person.setName(cursor.getString(cursor.getColumnIndex("person_name")));
            person.setPhoto(cursor.getString(cursor.getColumnIndex("person_photo")));
            // The person takes the comment's event slug rather than the current event's.
            person.setEventSlug(comment.getEventSlug());
            comment.setPerson(person);
            comments.add(comment);
        }
        cursor.close();
        return comments;
    }
}
