/*
 * Loads the mails of one thread from the app database and turns each row into a Mail with its
 * sender and participants. retrieveThread reads the thread's rows, builds the sender from columns
 * of the same row, and fetches participants through the shared retrievePersonIds helper. The
 * thread-level id lookup uses that same helper, with the current user filtered out. A separate
 * query gives the participant names. Every method closes the cursor it opened before returning.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.database.AppgradeDatabase;

/**
 * A message, meeting, appointment, match or meeting reply of a thread; the thread is its first
 * mail (parent 0) and the replies point to it through parent. Dates are epoch milliseconds.
 */
public class Mail extends Interaction {

    public static final String ENTITY = "mail";

    /**
     * Epoch milliseconds, as are startDate and endDate; retrieveThread gets them by scaling the
     * stored values by 1000.
     */
    private long createdDate;
    private long startDate;
    private long endDate;
    private String local;
    private int status;
    private long parent;
    /**
     * Starts as an empty map, so retrieveThread can put into it directly; keys are role names, and
     * retrieveThread fills only "participant".
     */
    private HashMap<String, List<Person>> persons = new HashMap<>();

    public Mail() {
        super(ENTITY);
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getParent() {
        return parent;
    }

    public void setParent(long parent) {
        this.parent = parent;
    }

    /**
     * The people of the mail under "participant".
     */
    public HashMap<String, List<Person>> getPersons() {
        return persons;
    }

    public void setPersons(HashMap<String, List<Person>> persons) {
        this.persons = persons;
    }

    /**
     * The mails of a thread, oldest first, each with its sender and its participants.
     */
    public static List<Mail> retrieveThread(long parentId, String eventSlug) {
        AppgradeDatabase db = AppgradeDatabase.getInstance();
        List<Mail> mails = new ArrayList<>();
        Cursor cursor = db.retrieveMailsByParentId(parentId, eventSlug);
        while (cursor.moveToNext()) {
            Mail mail = new Mail();
            mail.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            mail.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
            mail.setType(cursor.getString(cursor.getColumnIndex("type")));
            mail.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
            mail.setName(cursor.getString(cursor.getColumnIndex("name")));
            mail.setInfo(cursor.getString(cursor.getColumnIndex("info")));
            // The stored dates are multiplied by 1000, so a stored 1700000000 becomes
            // 1700000000000 milliseconds.
            mail.setCreatedDate(cursor.getLong(cursor.getColumnIndex("createddate")) * 1000);
            mail.setStartDate(cursor.getLong(cursor.getColumnIndex("startdate")) * 1000);
            mail.setEndDate(cursor.getLong(cursor.getColumnIndex("enddate")) * 1000);
            mail.setLocal(cursor.getString(cursor.getColumnIndex("local")));
            mail.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
            mail.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            mail.setParent(cursor.getLong(cursor.getColumnIndex("parent")));
            mail.setPubDate(cursor.getLong(cursor.getColumnIndex("createddate")));

            // The sender is built from person columns of the same row, so no extra query runs per
            // mail; only its id, event, name, type and photo are set.
            Person sender = new Person();
            sender.setId(mail.getFromPerson());
            sender.setEventSlug(eventSlug);
            sender.setName(cursor.getString(cursor.getColumnIndex("person_name")));
            sender.setType(cursor.getString(cursor.getColumnIndex("person_type")));
            sender.setPhoto(cursor.getString(cursor.getColumnIndex("person_photo")));
            mail.setPerson(sender);

            // withoutMe is false here, so the current user stays among a mail's participants; an
            // empty id array skips the Person lookup and stores an empty list instead.
            long[] ids = retrievePersonIds(db, mail.getId(), eventSlug, false);
            List<Person> participants = ids.length > 0 ? Person.retrieveByIds(ids) : new ArrayList<>();
            mail.getPersons().put("participant", participants);
            mails.add(mail);
        }
        cursor.close();
        return mails;
    }

    /**
     * Ids of the thread's other participants (the user left out).
     */
    public static long[] retrievePersonsIdInThread(long parentId, String eventSlug) {
        // The thread's id is passed as the mail id, so this runs the same person-by-thread query
        // as a single mail's participants, with the user's id dropped.
        return retrievePersonIds(AppgradeDatabase.getInstance(), parentId, eventSlug, true);
    }

    /**
     * Names of the thread's other participants, in alphabetical order.
     */
    public static List<String> retrievePersonsNameInThread(long parentId, String eventSlug) {
        List<String> names = new ArrayList<>();
        Cursor cursor = AppgradeDatabase.getInstance().retrievePersonByThreadId(parentId, eventSlug);
        while (cursor.moveToNext()) {
            // One name per row, in the order the query returns; a thread with no rows yields an
            // empty list.
            names.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        return names;
    }

    /**
     * Collects a thread's person_id values in cursor order, keeping duplicates. With withoutMe
     * true, rows equal to the user's participant id for the event are skipped: ids 5, 9, 12 with
     * me = 9 give [5, 12], while with it false all three are kept.
     */
    private static long[] retrievePersonIds(AppgradeDatabase db, long mailId, String eventSlug, boolean withoutMe) {
        List<Long> ids = new ArrayList<>();
        long me = User.getParticipantId(eventSlug);
        Cursor cursor = db.retrievePersonIdByThreadId(mailId, eventSlug);
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex("person_id"));
            if (!withoutMe || id != me) {
                ids.add(id);
            }
        }
        cursor.close();
        // Copies the boxed list into the primitive array that Person.retrieveByIds takes; no rows
        // give a zero-length array, never null.
        long[] result = new long[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }
}
