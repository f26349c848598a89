/*
 * Models one event person and loads it from the local database, and it is parcelable so it can be
 * passed between Android components. Each static retrieve method takes the shared AppgradeDatabase
 * instance, runs one query for a cursor and copies columns into new Person objects. It closes the
 * cursor before returning. The methods differ in how much they load, from list rows with only
 * name, photo and company up to retrieveData, which also runs follow-up lookups for company,
 * bookmarks, categories, ongoings, hyperlinks and attachments. retrieveData and retrieveSimpleData
 * leave out any field named in a per-type hidden-fields config list.
 */
package net.lanranor.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.category.CategoryListActivity;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ListUtils;
import net.lanranor.util.ResourceManager;

public class Person extends Entity implements Parcelable {

    public static final String TYPE_PARTICIPANT = "participant";
    public static final String TYPE_SPEAKER = "speaker";
    public static final String TYPE_REGISTERED = "registered";
    /**
     * Passed to the Entity constructor, and used as the entity key when categories, hyperlinks and
     * attachments are looked up for a person.
     */
    public static final String ENTITY = "person";

    public static final int PARTICIPANT_SUBTYPE_SUPER_USER = 512;
    public static final int PARTICIPANT_SUBTYPE_LANRANOR_USER = 1024;

    private String job_title;
    private String headline;
    private String phone;
    private String email;
    private String city;
    private String state;
    private String country;
    private long team;
    private String credential_id;
    private int premium;

    /**
     * Inner (non-static) class, so each Meta keeps a reference to its Person. Its headline and
     * company_name are separate from the Person's own fields of the same names; Person.getHeadline
     * and getCompanyName never read them.
     */
    public class Meta {
        private String headline;
        private String company_name;

        public String getHeadline() {
            return headline;
        }

        public void setHeadline(String headline) {
            this.headline = headline;
        }

        public String getCompanyName() {
            return company_name;
        }

        public void setCompanyName(String company_name) {
            this.company_name = company_name;
        }
    }

    private Company company;
    /**
     * Set by the no-argument constructor and by createMeta. The Parcel constructor does not read
     * it, so a Person rebuilt from a Parcel has a null meta.
     */
    private Meta meta;
    private String company_name;

    private long attending_start_time;
    private long attending_end_time;
    private int is_available_for_meeting;

    private String apid;


    public String getApid() {
        return apid;
    }

    public void setApid(String apid) {
        this.apid = apid;
    }

    public Person() {
        super(ENTITY);
        meta = new Meta();
    }

    /**
     * Must read values in exactly the order writeToParcel writes them, with the Entity part first.
     * Adding, removing or reordering a field on only one side shifts every later read.
     */
    protected Person(Parcel in) {
        super(in);
        job_title = in.readString();
        headline = in.readString();
        phone = in.readString();
        email = in.readString();
        city = in.readString();
        state = in.readString();
        country = in.readString();
        team = in.readLong();
        credential_id = in.readString();
        premium = in.readInt();
        // Uses Company's class loader to rebuild the nested Parcelable. A null company written by
        // writeParcelable comes back as null.
        company = in.readParcelable(Company.class.getClassLoader());
        company_name = in.readString();
        attending_start_time = in.readLong();
        attending_end_time = in.readLong();
        is_available_for_meeting = in.readInt();
        apid = in.readString();
    }


    /**
     * Mirror of the Parcel constructor. meta and onGoing are not written, so they do not survive a
     * trip through a Parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(job_title);
        dest.writeString(headline);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(country);
        dest.writeLong(team);
        dest.writeString(credential_id);
        dest.writeInt(premium);
        dest.writeParcelable(company, flags);
        dest.writeString(company_name);
        dest.writeLong(attending_start_time);
        dest.writeLong(attending_end_time);
        dest.writeInt(is_available_for_meeting);
        dest.writeString(apid);
    }

    /**
     * Static CREATOR that Android's Parcelable contract needs to rebuild Person objects and arrays
     * of them.
     */
    public static final Creator<Person> CREATOR = new Creator<Person>() {
        @Override
        public Person createFromParcel(Parcel in) {
            return new Person(in);
        }

        @Override
        public Person[] newArray(int size) {
            return new Person[size];
        }
    };

    public long getAttending_start_time() { return attending_start_time; }

    public void setAttendingStartTime(long attending_start_time) { this.attending_start_time = attending_start_time; }

    public long getAttendingEndTime() { return attending_end_time; }

    public void setAttendingEndTime(long attending_end_time) { this.attending_end_time = attending_end_time; }

    /**
     * Returns the raw int copied from the is_available_for_meeting column, not a boolean.
     */
    public int isAvailableForMeeting() { return is_available_for_meeting; }

    public void setIsAvailableForMeeting(int is_available_for_meeting) { this.is_available_for_meeting = is_available_for_meeting; }

    public String getJobTitle() {
        return job_title;
    }

    public void setJobTitle(String job_title) {
        this.job_title = job_title;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public void setMeta(Meta meta) { this.meta = meta; }

    public Meta getMeta() { return meta; }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMail() {
        return email;
    }

    public void setMail(String email) {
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

    public int getPremium() {
        return premium;
    }

    public void setPremium(int premium) {
        this.premium = premium;
    }

    /**
     * Replaces any existing Meta with an empty one whose fields are null.
     */
    public void createMeta() {
        setMeta(new Meta());
    }

    public String getCompanyName () {
        return this.company_name;
    }

    public void setCompanyName(String name) {
        this.company_name = name;
    }

    public String getHeadline () {
        return this.headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public HashMap<String, List<Entity>> getOnGoings() {
        return this.onGoing;
    }

    public void setOnGoingDetail(HashMap<String, List<Entity>> onGoing) {
        this.onGoing = onGoing;
    }


    /**
     * Filled only by retrieveData, through retrieveAllOnGoings. Every other loader leaves it null.
     */
    private HashMap<String, List<Entity>> onGoing;

    public long getTeam() {
        return team;
    }

    public void setTeam(long team) {
        this.team = team;
    }

    public String getCredentialId() {
        return this.credential_id;
    }

    public void setCredentialId(String credential_id) {
        this.credential_id = credential_id;
    }

    /**
     * Resolves an apid to a row id via retrieveIdFromParentByApid, then loads the full person with
     * retrieveData under the app's event slug. With no matching row it returns a blank Person
     * whose id is the default.
     */
    public static Person retrieveFromParentByApid(String apid) {
        AppgradeDatabase db = AppgradeDatabase.getInstance();
        Cursor cursor = db.retrieveIdFromParentByApid(apid);

        if (cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            // Closed before retrieveData opens its own cursor, so only one of the two is open at a
            // time.
            cursor.close();
            String eventSlug = AppgradeApplication.getAppEventSlug();
            return retrieveData(id, eventSlug);
        } else {
            cursor.close();
            return new Person();
        }
    }

    /**
     * Builds the rows for a person list. Each row gets basic fields, bookmark flags and
     * categories. The category, goal and recommendation filters and the sort only apply when
     * sameAsAll is true.
     */
    public static ArrayList<Person> retrieveAllData(long categoryParentId, boolean sameAsAll, String name, String company,
                                                    String title, boolean hasGoal, boolean hasRecommendation,
                                                    ArrayList<Long> categoriIds, CategoryListActivity.CategoryFilterOperator operator,
                                                    Interaction interaction, String status,
                                                    CategoryListActivity.SortType sortType) {

        ArrayList<Person> persons = new ArrayList<>();

        AppgradeDatabase db = AppgradeDatabase.getInstance();

        Cursor cursor;

        // When sameAsAll is true, every filter argument goes to the query unchanged.
        if (sameAsAll) {
            cursor = db.retrieveAllPersonsByType(categoryParentId, false, name, company, title, hasGoal,
                    hasRecommendation, categoriIds, operator, interaction, status, sortType, false);
        } else {
            // When sameAsAll is false, only categoryParentId, name, company and interaction come
            // from the arguments. Title and status become empty strings, hasGoal is false,
            // hasRecommendation is true, and category ids, operator and sort are null.
            cursor = db.retrieveAllPersonsByType(categoryParentId, false, name, company, "", false,
                    true, null, null, interaction, "", null, false);
        }

        Person person;
        ArrayList<Category> categories;
        Bookmark bookmark;

        while (cursor.moveToNext()) {
            person = new Person();
            person.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            person.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
            person.setName(cursor.getString(cursor.getColumnIndex("name")));
            person.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
            person.setCompanyName(cursor.getString(cursor.getColumnIndex("company_name")));
            person.setJobTitle(cursor.getString(cursor.getColumnIndex("job_title")));

            // Gives the person a non-null empty category list and bookmark map before the flag
            // checks below write into getBookmarks().
            categories = new ArrayList<>();
            person.setCategory(categories);
            person.setBookmarks(new HashMap<>());

            // A bookmark is stored only when the column is exactly 1, so 0 or 2 adds nothing here.
            // The match check below instead accepts any positive count, for example 3.
            if (cursor.getLong(cursor.getColumnIndex("favorite")) == 1) {
                bookmark = new Bookmark();
                bookmark.setActive(1);
                person.getBookmarks().put("favorite", bookmark);
            }


            if (cursor.getLong(cursor.getColumnIndex("recommendation")) == 1) {
                bookmark = new Bookmark();
                bookmark.setActive(1);
                person.getBookmarks().put("recommendation", bookmark);
            }

            if (cursor.getLong(cursor.getColumnIndex("match")) > 0) {
                bookmark = new Bookmark();
                bookmark.setActive(1);
                person.getBookmarks().put("match", bookmark);
            }

            // One extra category query per row, so a list of 200 persons runs 200 category lookups
            // after the main query. This list replaces the empty placeholder set above.
            categories = Entity.retrieveAllCategoriesByEntity(ENTITY, person.getId());

            person.setCategory(categories);

            // Keeps only categories whose color is neither null nor empty. For categories with
            // colors "#f00", "" and null, only the first is kept.
            person.setColoredCategories(
                    ListUtils.INSTANCE.filter(categories, category ->
                            !TextUtils.isEmpty(category.getColor())));
            persons.add(person);
        }

        cursor.close();
        return persons;

    }


    /**
     * Loads into a new Person, so with no matching row the caller gets a blank object rather than
     * null.
     */
    public static Person retrieveData(long personId, String eventSlug) {
        return retrieveData(personId, eventSlug, new Person());
    }

    /**
     * Fills the given person in place and returns it. If the query finds no row, nothing is set
     * and the person comes back unchanged, which update relies on to keep its current values.
     */
    public static Person retrieveData(long personId, String eventSlug, Person person) {

        AppgradeDatabase db = AppgradeDatabase.getInstance();
        Cursor cursor = db.retrievePersonById(personId, eventSlug);

        if (cursor.moveToFirst()) {
            person.setId(personId);
            person.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            person.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
            person.setName(cursor.getString(cursor.getColumnIndex("name")));
            person.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
            person.setType(cursor.getString(cursor.getColumnIndex("type")));
            person.setPremium(cursor.getInt(cursor.getColumnIndex("premium")));
            person.setAttendingEndTime(cursor.getLong(cursor.getColumnIndex("attending_end_time")));
            person.setAttendingStartTime(cursor.getLong(cursor.getColumnIndex("attending_start_time")));
            person.setIsAvailableForMeeting(cursor.getInt(cursor.getColumnIndex("is_available_for_meeting")));
            person.setApid(cursor.getString(cursor.getColumnIndex("apid")));
            person.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));

            // The config key is built from the type just read. For type "speaker" the key is
            // "speaker_hidden_fields", and if that list holds "phone", setPhone is never called.
            // In update, that means the old phone value stays.
            List<String> hiddenFields = ResourceManager.getConfigList(person.getType() + "_hidden_fields");
            if (!hiddenFields.contains("info")) {
                person.setInfo(cursor.getString(cursor.getColumnIndex("info")));
            }

            if (!hiddenFields.contains("phone")) {
                person.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            }

            // The hidden-field key is "email" while the column is "mail". The two names must stay
            // as they are for the check and the read to line up.
            if (!hiddenFields.contains("email")) {
                person.setMail(cursor.getString(cursor.getColumnIndex("mail")));
            }

            if (!hiddenFields.contains("job_title")) {
                person.setJobTitle(cursor.getString(cursor.getColumnIndex("job_title")));
            }

            // Hiding company_name also skips the Company lookup, so company is not replaced.
            if (!hiddenFields.contains("company_name")) {
                person.setCompanyName(cursor.getString(cursor.getColumnIndex("company_name")));
                long id = cursor.getLong(cursor.getColumnIndex("company"));
                person.setCompany(retrieveCompany(db, id, eventSlug));
            }

            if (!hiddenFields.contains("city")) {
                person.setCity(cursor.getString(cursor.getColumnIndex("city")));
            }

            if (!hiddenFields.contains("state")) {
                person.setState(cursor.getString(cursor.getColumnIndex("state")));
            }

            if (!hiddenFields.contains("country")) {
                person.setCountry(cursor.getString(cursor.getColumnIndex("country")));
            }

            // These follow-up loads use the id and event slug read above, so they must come after
            // those setters.
            person.setBookmarks(Bookmark.retrieveSingleBookmarksByEntityId(person));

            person.setCategory(Entity.retrieveAllCategoriesByEntity(ENTITY, person.getId(), eventSlug));

            person.setOnGoingDetail(Person.retrieveAllOnGoings(person.getId(), eventSlug));

            person.setHyperlinks(Entity.retrieveHyperlinksByEntityId(ENTITY, person.getId(), eventSlug));

            // Looks up the attachment with the personId argument, while the lookups above use the
            // id read from the cursor.
            person.setAttachment(Attachment.retrieveAttachmentByEntityId(ENTITY, personId, eventSlug));
        }

        cursor.close();
        return person;
    }

    /**
     * Returns lightweight entries for the given ids: id, type, ext_id, name, photo and company
     * name only. Categories, bookmarks and meta fields are not loaded. Results come in the
     * cursor's order.
     */
    public static List<Person> retrieveByIds(long[] participantIds) {

        AppgradeDatabase db = AppgradeDatabase.getInstance();
        Cursor cursor = db.retrieveAllPersonsById(participantIds);

        List<Person> conversations = new ArrayList<>();

        Person person;
        while (cursor.moveToNext()) {
            person = new Person();
            person.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            person.setType(cursor.getString(cursor.getColumnIndex("type")));
            person.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
            person.setName(cursor.getString(cursor.getColumnIndex("name")));
            person.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
            person.setCompanyName(cursor.getString(cursor.getColumnIndex("company_name")));

            conversations.add(person);
        }

        cursor.close();
        return conversations;
    }

    /**
     * Lists participants of one type with list-row fields and an empty category list.
     */
    public static List<Person> retrieveAllParticipants(String type) {

        AppgradeDatabase db = AppgradeDatabase.getInstance();

        Cursor cursor;


        // Look participants up by apid when unified login is on and subevents exist
        Cursor cursorSubevents = db.retrieveAllSubevents();
        // Only the subevent count is needed, so that cursor is closed at once, before the main
        // query opens.
        int subeventsNum = cursorSubevents.getCount();
        cursorSubevents.close();

        // The apid-based query is used only when the event's unified-login flag is set and at
        // least one subevent exists. If either condition fails, the plain query by type is used.
        if (ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())
                && subeventsNum > 0) {
            cursor = db.retrieveAllParticipantsByApid(type);
        } else {
            cursor = db.retrieveAllParticipants(type);
        }

        List<Person> participants = new ArrayList<>();

        Person participant;
        while (cursor.moveToNext()) {
            participant = new Person();
            participant.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            participant.setType(cursor.getString(cursor.getColumnIndex("type")));
            participant.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
            participant.setName(cursor.getString(cursor.getColumnIndex("name")));
            participant.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
            participant.setCompanyName(cursor.getString(cursor.getColumnIndex("company_name")));
            participant.setCategory(new ArrayList<>());

            participants.add(participant);
        }

        cursor.close();
        return participants;
    }

    /**
     * Looks up a person by credential id. It sets contact and profile fields without applying any
     * hidden-field list. With no row, the result is a blank Person whose credential id stays
     * unset.
     */
    public static Person retrieveByCredentialId(String credentialId) {
        AppgradeDatabase db = AppgradeDatabase.getInstance();
        Cursor cursor = db.retrievePersonByCredentialId(credentialId);

        Person person = new Person();

        if (cursor.moveToFirst()) {
            // Stores the argument, not a column value, as the credential id.
            person.setCredentialId(credentialId);
            person.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            person.setType(cursor.getString(cursor.getColumnIndex("type")));
            person.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
            person.setName(cursor.getString(cursor.getColumnIndex("name")));
            person.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
            person.setPremium(cursor.getInt(cursor.getColumnIndex("premium")));
            person.setAttendingEndTime(cursor.getLong(cursor.getColumnIndex("attending_end_time")));
            person.setAttendingStartTime(cursor.getLong(cursor.getColumnIndex("attending_start_time")));
            person.setIsAvailableForMeeting(cursor.getInt(cursor.getColumnIndex("is_available_for_meeting")));
            person.setInfo(cursor.getString(cursor.getColumnIndex("info")));
            person.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            person.setMail(cursor.getString(cursor.getColumnIndex("mail")));
            person.setJobTitle(cursor.getString(cursor.getColumnIndex("job_title")));
            person.setCompanyName(cursor.getString(cursor.getColumnIndex("company_name")));
            person.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
        }

        cursor.close();
        return person;

    }

    /**
     * Gets the ongoing entries for one person and event and converts the cursor into a map of
     * entity lists through getOnGoingHashMap.
     */
    private static HashMap<String, List<Entity>> retrieveAllOnGoings(long personId, String eventSlug) {
        AppgradeDatabase db = AppgradeDatabase.getInstance();
        Cursor cursor = db.retrieveOnGoingsByPersonId(personId, eventSlug);
        return getOnGoingHashMap(cursor);
    }

    /**
     * Returns null when companyId is 0 or no company row matches. In both cases no query result is
     * kept, and any opened cursor is closed on both paths.
     */
    private static Company retrieveCompany(AppgradeDatabase db, long companyId, String eventSlug) {
        if (companyId != 0) {
            Cursor cursor = db.retrieveCompanyById(companyId, eventSlug);
            if (cursor.moveToFirst()) {
                Company company = new Company();
                company.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                company.setName(cursor.getString(cursor.getColumnIndex("name")));
                cursor.close();
                return company;
            }
            cursor.close();
        }
        return null;
    }

    /**
     * Like retrieveData but with no bookmarks, categories, ongoings, hyperlinks or attachments,
     * and with credential_id read from the row. Returns a blank Person when the query is empty.
     */
    public static Person retrieveSimpleData(long personId, String eventSlug) {

        AppgradeDatabase db = AppgradeDatabase.getInstance();
        Cursor cursor = db.retrievePersonById(personId, eventSlug);

        if (cursor.getCount() == 0) {
            cursor.close();
            return new Person();
        }

        cursor.moveToFirst();

        Person person = new Person();
        person.setId(personId);
        person.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        person.setType(cursor.getString(cursor.getColumnIndex("type")));
        person.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
        person.setName(cursor.getString(cursor.getColumnIndex("name")));
        person.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
        person.setPremium(cursor.getInt(cursor.getColumnIndex("premium")));
        person.setAttendingEndTime(cursor.getLong(cursor.getColumnIndex("attending_end_time")));
        person.setAttendingStartTime(cursor.getLong(cursor.getColumnIndex("attending_start_time")));
        person.setIsAvailableForMeeting(cursor.getInt(cursor.getColumnIndex("is_available_for_meeting")));
        person.setCredentialId(cursor.getString(cursor.getColumnIndex("credential_id")));


        // Unlike retrieveData, the hidden-fields list here is looked up with the given event slug.
        List<String> hiddenFields = ResourceManager.getConfigList(person.getType() + "_hidden_fields", eventSlug);
        if (!hiddenFields.contains("info")) {
            person.setInfo(cursor.getString(cursor.getColumnIndex("info")));
        }

        if (!hiddenFields.contains("phone")) {
            person.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        }

        if (!hiddenFields.contains("email")) {
            person.setMail(cursor.getString(cursor.getColumnIndex("mail")));
        }

        if (!hiddenFields.contains("job_title")) {
            person.setJobTitle(cursor.getString(cursor.getColumnIndex("job_title")));
        }

        if (!hiddenFields.contains("company_name")) {
            person.setCompanyName(cursor.getString(cursor.getColumnIndex("company_name")));
            long id = cursor.getLong(cursor.getColumnIndex("company"));
            person.setCompany(retrieveCompany(db, id, eventSlug));
        }

        cursor.close();
        return person;
    }

    /**
     * Uses the current event slug, while other loaders in this class use the app event slug.
     */
    public static Person retrieveMyData() {
        final String myEventSlug = AppgradeApplication.getCurrentEventSlug();
        return retrieveMyData(myEventSlug);
    }

    /**
     * Looks up the signed-in user's participant id for the event and loads that person through the
     * three-argument overload.
     */
    public static Person retrieveMyData(String eventSlug) {
        long myParticipantId = User.getParticipantId(eventSlug);
        if (myParticipantId == 0)
            new Person();
        return retrieveMyData(myParticipantId, eventSlug);
    }

    /**
     * Loads the full profile of the signed-in user without any hidden-field filtering, including
     * apid, team and credential_id. Returns a blank Person when no row matches.
     */
    public static Person retrieveMyData(long personId, String eventSlug) {
        AppgradeDatabase db = AppgradeDatabase.getInstance();
        Cursor cursor = db.retrievePersonById(personId, eventSlug);

        if (cursor.getCount() == 0) {
            cursor.close();
            return new Person();
        }

        cursor.moveToFirst();
        Person person = new Person();
        person.setId(personId);
        person.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        person.setApid(cursor.getString(cursor.getColumnIndex("apid")));
        person.setType(cursor.getString(cursor.getColumnIndex("type")));
        person.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
        person.setName(cursor.getString(cursor.getColumnIndex("name")));
        person.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
        person.setPremium(cursor.getInt(cursor.getColumnIndex("premium")));
        person.setAttendingEndTime(cursor.getLong(cursor.getColumnIndex("attending_end_time")));
        person.setAttendingStartTime(cursor.getLong(cursor.getColumnIndex("attending_start_time")));
        person.setIsAvailableForMeeting(cursor.getInt(cursor.getColumnIndex("is_available_for_meeting")));

        person.setInfo(cursor.getString(cursor.getColumnIndex("info")));
        person.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        person.setMail(cursor.getString(cursor.getColumnIndex("mail")));
        person.setTeam(cursor.getLong(cursor.getColumnIndex("team")));
        person.setCredentialId(cursor.getString(cursor.getColumnIndex("credential_id")));

        person.setJobTitle(cursor.getString(cursor.getColumnIndex("job_title")));
        person.setCompanyName(cursor.getString(cursor.getColumnIndex("company_name")));
        long id = cursor.getLong(cursor.getColumnIndex("company"));
        person.setCompany(retrieveCompany(db, id, eventSlug));

        // Hyperlinks are looked up by entity and id only, without the event slug used for the rest
        // of this load.
        person.setHyperlinks(Entity.retrieveHyperlinksByEntityId(ENTITY, person.getId()));

        cursor.close();
        return person;
    }

    /**
     * Reloads this object in place from the database using its own id and event slug. With no
     * matching row, every field stays as it was.
     */
    public void update() {
        retrieveData(getId(), getEventSlug(), this);
    }

    /**
     * No file descriptors are written to the Parcel, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
