/*
 * Builds Question objects from the app database in two ways: a session's questions at one status,
 * and a single question by id. The list query returns the author's name and the user's like
 * bookmark in each row, so those are assembled in place. The single lookup reads a wider row and
 * loads the author with a separate Person query.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

/**
 * A question asked on a session (mode "ongoing", link its id); status 0 is pending, 2 approved,
 * 3 answered. Its name is its text.
 */
public class Question extends Interaction {

    public static final String ENTITY = "question";

    private int status;
    private String mode;
    private String link;

    public Question() {
        super(ENTITY);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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
     * The questions of a session with the given status, most liked first, each with its author.
     */
    public static ArrayList<Question> retrieveQuestionsByOnGoing(Long onGoingId, int status) {
        ArrayList<Question> questions = new ArrayList<>();
        Cursor cursor = AppgradeDatabase.getInstance().retrieveQuestionsByOnGoingId(onGoingId, status);
        while (cursor.moveToNext()) {
            Question question = new Question();
            question.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            question.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
            question.setInfo(cursor.getString(cursor.getColumnIndex("info")));
            // The question's text lives in info and is copied into name too, so code that shows
            // names shows the text.
            question.setName(question.getInfo());
            question.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            // Mode and link are not read from the row but set from the session asked for: session
            // 7 gives mode OnGoing.ENTITY and link "7".
            question.setMode(OnGoing.ENTITY);
            question.setLink(String.valueOf(onGoingId));
            question.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
            // This query names its counts "like" and "comment", unlike the "like_count" and
            // "comment_count" read by retrieveQuestionById.
            question.setLikes(cursor.getInt(cursor.getColumnIndex("like")));
            question.setComments(cursor.getInt(cursor.getColumnIndex("comment")));

            // Only the author's id, name and event are filled; other Person fields stay unset.
            Person person = new Person();
            person.setId(question.getFromPerson());
            person.setName(cursor.getString(cursor.getColumnIndex("name")));
            person.setEventSlug(question.getEventSlug());
            question.setPerson(person);

            long likeId = cursor.getLong(cursor.getColumnIndex("bookmark_like_id"));
            // A like id of 0 means the user has no like row for this question, so the "like"
            // bookmark is left out; otherwise it points back by mode "question" and the question
            // id as text.
            if (likeId != 0) {
                Bookmark like = new Bookmark();
                like.setId(likeId);
                like.setRalfId(cursor.getLong(cursor.getColumnIndex("bookmark_like_ralf_id")));
                like.setActive(cursor.getInt(cursor.getColumnIndex("bookmark_like_active")));
                like.setMode(ENTITY);
                like.setLink(String.valueOf(question.getId()));
                like.setType("like");
                question.getBookmarks().put("like", like);
            }
            questions.add(question);
        }
        cursor.close();
        return questions;
    }

    /**
     * The question of the current event with its author; an empty one when there is none.
     */
    public static Question retrieveQuestionById(long id) {
        // Only the current event is searched, so an id from another event finds nothing.
        String eventSlug = AppgradeApplication.getCurrentEventSlug();
        Question question = new Question();
        // The generic interaction lookup is used with this entity's name; its row carries ext_id,
        // type, mode, link and pub_date, which the list method does not read.
        Cursor cursor = AppgradeDatabase.getInstance().retrieveInteractionEntityById(ENTITY, id, eventSlug);
        if (cursor.moveToFirst()) {
            question.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            question.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
            question.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
            question.setType(cursor.getString(cursor.getColumnIndex("type")));
            question.setInfo(cursor.getString(cursor.getColumnIndex("info")));
            question.setName(question.getInfo());
            question.setMode(cursor.getString(cursor.getColumnIndex("mode")));
            question.setLink(cursor.getString(cursor.getColumnIndex("link")));
            question.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            question.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
            question.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
            question.setLikes(cursor.getInt(cursor.getColumnIndex("like_count")));
            question.setComments(cursor.getInt(cursor.getColumnIndex("comment_count")));
            // The author is fetched by a second query once the row is known; with no row it stays
            // unset.
            question.setPerson(Person.retrieveSimpleData(question.getFromPerson(), question.getEventSlug()));
        }
        cursor.close();
        return question;
    }
}
