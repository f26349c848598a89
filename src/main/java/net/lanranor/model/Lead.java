/*
 * Models a collected lead and loads leads from the database in two shapes. retrieveData reads one
 * lead, then its photo attachment and all its bookmarks through separate queries. retrieveAllData
 * reads a page in one query whose joined columns supply the photo and at most a rating. Both share
 * fill for the lead's own columns, while getOwner queries for the collecting member on each call.
 * None of the lead-specific fields are parcelled, since writeToParcel is inherited from
 * AsyncEntity.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;

import net.lanranor.database.AppgradeDatabase;

/**
 * A contact collected by the user's team (scanned credential or typed in). Its id is the local
 * row id, its ralf id the server's; the photo is an attachment and the rating a "rating"
 * bookmark.
 */
public class Lead extends AsyncEntity {

    public static final String ENTITY = "lead";

    private String credentialId;
    private String credentialType;
    private String scannedInfo;
    private String jobTitle;
    private String companyName;
    /**
     * personId is kept apart from fromPerson; only fromPerson decides belongsToMe and getOwner.
     */
    private long personId;
    private long fromPerson;
    private long team;
    private String phone;
    private String email;
    private String city;
    private String state;
    private String country;
    private long pubDate;

    public Lead() {
        super(ENTITY);
    }

    public String getCredentialId() {
        return credentialId;
    }

    public void setCredentialId(String credentialId) {
        this.credentialId = credentialId;
    }

    public String getCredentialType() {
        return credentialType;
    }

    public void setCredentialType(String credentialType) {
        this.credentialType = credentialType;
    }

    public String getScannedInfo() {
        return scannedInfo;
    }

    public void setScannedInfo(String scannedInfo) {
        this.scannedInfo = scannedInfo;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public long getFromPerson() {
        return fromPerson;
    }

    public void setFromPerson(long fromPerson) {
        this.fromPerson = fromPerson;
    }

    public long getTeam() {
        return team;
    }

    public void setTeam(long team) {
        this.team = team;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Epoch seconds.
     */
    public long getPubDate() {
        return pubDate;
    }

    public void setPubDate(long pubDate) {
        this.pubDate = pubDate;
    }

    /**
     * The team member who collected the lead; an empty Person when unknown.
     */
    public Person getOwner() {
        // Runs a lookup on every call using the lead's own event slug, so calling it for each lead
        // of a list costs one lookup per lead.
        return Person.retrieveSimpleData(fromPerson, getEventSlug());
    }

    @Override
    public boolean belongsToMe() {
        return User.isUserOwner(fromPerson);
    }

    /**
     * The lead with its photo and bookmarks (the rating under "rating"); an empty Lead when there
     * is none.
     */
    public static Lead retrieveData(long id, String eventSlug) {
        AppgradeDatabase db = AppgradeDatabase.getInstance();
        // The Lead is created before the query, so a missing row returns one with id 0 and no
        // bookmarks; callers must test getId rather than null.
        Lead lead = new Lead();
        Cursor cursor = db.retrieveLeadById(id, eventSlug);
        if (cursor.moveToFirst()) {
            fill(lead, cursor);
            // Uses the id and slug just read from the row, so fill must run first. Only the first
            // attachment row becomes the photo.
            Cursor attachment = db.retrieveAttachByEntityId(ENTITY, lead.getId(), lead.getEventSlug());
            if (attachment.moveToFirst()) {
                lead.setPhoto(attachment.getString(attachment.getColumnIndex("source")));
            }
            attachment.close();
            // Loads every bookmark type of the lead; hashByType keeps one per type, preferring the
            // user's own, and closes that cursor.
            lead.setBookmarks(Bookmark.hashByType(db.retrieveBookmarkByAsyncEntityId(lead, lead.getEventSlug())));
        }
        // The lead cursor is closed whether or not a row was found.
        cursor.close();
        return lead;
    }

    /**
     * One page of the team's leads of the given type, each with its photo and rating.
     */
    public static ArrayList<Lead> retrieveAllData(long page, String type, String where, String search, String orderField, long ownerId) {
        ArrayList<Lead> leads = new ArrayList<>();
        // where, search and orderField go to the query unchanged, and page selects which slice of
        // rows comes back.
        Cursor cursor = AppgradeDatabase.getInstance().retrieveAllLeadsByType(page, type, where, search, orderField, ownerId);
        while (cursor.moveToNext()) {
            Lead lead = new Lead();
            fill(lead, cursor);
            // Here the photo is the row's joined source column instead of a separate attachment
            // query.
            lead.setPhoto(cursor.getString(cursor.getColumnIndex("source")));
            // Only a row whose bookmark_active is exactly 1 gets a rating. The built Bookmark sets
            // only active, type, mode, value and info, so its ids and author stay 0;
            // bookmark_rating 4 gives a rating value of 4.
            if (cursor.getInt(cursor.getColumnIndex("bookmark_active")) == 1) {
                Bookmark rating = new Bookmark();
                rating.setActive(1);
                rating.setType("rating");
                rating.setMode(ENTITY);
                rating.setValue(cursor.getLong(cursor.getColumnIndex("bookmark_rating")));
                rating.setInfo(cursor.getString(cursor.getColumnIndex("bookmark_comment")));
                // Stored under the same "rating" key that hashByType uses for a rating-typed
                // bookmark in retrieveData, so readers handle both paths alike.
                lead.getBookmarks().put("rating", rating);
            }
            leads.add(lead);
        }
        cursor.close();
        return leads;
    }

    /**
     * Maps the lead's own columns shared by both queries, so every column named here must be in
     * each query's result. photo and bookmarks are left to the callers.
     */
    private static void fill(Lead lead, Cursor cursor) {
        lead.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        lead.setRalfId(cursor.getLong(cursor.getColumnIndex("ralf_id")));
        lead.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
        lead.setSynced(cursor.getInt(cursor.getColumnIndex("sync")) == 1);
        lead.setActive(cursor.getInt(cursor.getColumnIndex("active")));
        lead.setCredentialId(cursor.getString(cursor.getColumnIndex("credential_id")));
        lead.setCredentialType(cursor.getString(cursor.getColumnIndex("credential_type")));
        lead.setScannedInfo(cursor.getString(cursor.getColumnIndex("scanned_info")));
        lead.setJobTitle(cursor.getString(cursor.getColumnIndex("job_title")));
        lead.setCompanyName(cursor.getString(cursor.getColumnIndex("company_name")));
        lead.setType(cursor.getString(cursor.getColumnIndex("type")));
        lead.setName(cursor.getString(cursor.getColumnIndex("name")));
        lead.setInfo(cursor.getString(cursor.getColumnIndex("info")));
        lead.setPersonId(cursor.getLong(cursor.getColumnIndex("person_id")));
        lead.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
        lead.setTeam(cursor.getLong(cursor.getColumnIndex("team")));
        lead.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        lead.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        lead.setCity(cursor.getString(cursor.getColumnIndex("city")));
        lead.setState(cursor.getString(cursor.getColumnIndex("state")));
        lead.setCountry(cursor.getString(cursor.getColumnIndex("country")));
        lead.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
    }
}
