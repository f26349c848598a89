/*
 * Stores the person records of one request for one event in SQLite, keyed by person id and event
 * slug. The constructor compiles a person statement and a meta statement and sets the inherited
 * table name, data and slug. insert rewrites the category links, then insertOrUpdatePerson picks a
 * photo, writes attachment links, writes up to two meta flags and replaces the person row with
 * INSERT OR REPLACE, so there is no separate update path. Deleting a person also removes the
 * ongoing-person links that point to that person in the event.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.util.StringNormalizer;

public class PersonQuery extends EntityUpdater<RawPerson> {

    /**
     * INSERT OR REPLACE with twenty-four placeholders; the bind indexes in insertOrUpdatePerson
     * must follow this column order.
     */
    private SQLiteStatement sqLiteStatement;
    /**
     * Same meta table as the other queries, with mode always bound as person and link as the
     * person id.
     */
    SQLiteStatement sqLiteMetaStatement;


    /**
     * Both statements are compiled at construction, so the database must already be open.
     */
    public PersonQuery(RequestJson<RawPerson> req, String mEventSlug) {
        sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO person(_id,event_slug,ext_id,name,info,premium,type,company,mail,phone,job_title,city,state,country,attending_start_time,attending_end_time,is_available_for_meeting,search_ascii,photo,company_name,headline,team,credential_id,apid) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        sqLiteMetaStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO meta(event_slug,type,name,info,mode,link) VALUES (?,?,?,?,?,?)");

        mTableName = "person";
        this.mData = req.content;
        this.mEventSlug = mEventSlug;
    }

    @Override
    protected void insert(RawPerson person) {
        // Category links are written before the person row, the same order the ongoing and product
        // queries use.
        insertOrUpdateRelations(person);
        insertOrUpdatePerson(person);
    }

    private void insertOrUpdatePerson(RawPerson person) {
        // Stays "" when neither the image nor the attachment lists give a URL.
        String photo = "";

        // The photo comes from image first, then the first attachment thumbnail, then the first
        // attachment image. Empty lists are skipped, and a null URL breaks bindString.
        if (person.getImage() != null) {
            photo = person.getImage().getUrl();
        } else if (person.getAttachment() != null) {
            if (person.getAttachment().getThumbnail() != null && !person.getAttachment().getThumbnail().isEmpty()) {
                photo = person.getAttachment().getThumbnail().get(0);
            } else if (person.getAttachment().getImage() != null && !person.getAttachment().getImage().isEmpty()) {
                photo = person.getAttachment().getImage().get(0);
            }
        }
        // Attachment links are written whenever an attachment exists.
        if (person.getAttachment() != null)
            manageAttachmentRelations(person);

        // The company name also feeds the search text in getSearchString.
        String companyName = "";
        if (person.getMeta() != null && person.getMeta().containsKey("company_name"))
            companyName = (String) person.getMeta().get("company_name");

        String headline = "";
        if (person.getMeta() != null && person.getMeta().containsKey("headline"))
            headline = (String) person.getMeta().get("headline");

        // Written only when the key is present; an absent key leaves any stored matchmaking flag
        // untouched.
        if (person.getMeta() != null && person.getMeta().containsKey("participant_matchmaking_enable")) {
            sqLiteMetaStatement.clearBindings();
            sqLiteMetaStatement.bindString(1, mEventSlug);
            sqLiteMetaStatement.bindString(2, "entity_meta");
            sqLiteMetaStatement.bindString(3, "participant_matchmaking_enable");
            // As with forum_disable, a null matchmaking value is stored as an empty string.
            String matchmaking = (String) person.getMeta().get("participant_matchmaking_enable");
            sqLiteMetaStatement.bindString(4, matchmaking == null ? "" : matchmaking);
            sqLiteMetaStatement.bindString(5, "person");
            sqLiteMetaStatement.bindLong(6, person.getId());
            sqLiteMetaStatement.execute();
        }
        // Same pattern as the matchmaking flag, with name forum_disable and mode person.
        if(person.getMeta() != null && person.getMeta().containsKey("forum_disable")) {
            String value = (String) person.getMeta().get("forum_disable");

            sqLiteMetaStatement.clearBindings();
            sqLiteMetaStatement.bindString(1, mEventSlug);
            sqLiteMetaStatement.bindString(2, "entity_meta");
            sqLiteMetaStatement.bindString(3, "forum_disable");
            sqLiteMetaStatement.bindString(4, value == null ? "" : value);
            sqLiteMetaStatement.bindString(5, "person");
            sqLiteMetaStatement.bindLong(6, person.getId());
            sqLiteMetaStatement.execute();
        }

        // With no update fallback, INSERT OR REPLACE alone decides whether an existing row for
        // this id is replaced.
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindLong(1, person.getId());
        sqLiteStatement.bindString(2, mEventSlug);
        sqLiteStatement.bindString(3, person.getExtId() != null ? person.getExtId() : "");
        sqLiteStatement.bindString(4, person.getName() != null ? person.getName() : "");
        sqLiteStatement.bindString(5, person.getInfo() != null ? person.getInfo() : "");
        sqLiteStatement.bindLong(6, person.getPremium());
        sqLiteStatement.bindString(7, person.getType() != null ? person.getType() : "");
        sqLiteStatement.bindLong(8, person.getCompany());
        sqLiteStatement.bindString(9, person.getEmail() != null ? person.getEmail() : "");
        sqLiteStatement.bindString(10, person.getPhone() != null ? person.getPhone() : "");
        sqLiteStatement.bindString(11, person.getJobTitle() != null ? person.getJobTitle() : "");
        sqLiteStatement.bindString(12, person.getCity() != null ? person.getCity() : "");
        sqLiteStatement.bindString(13, person.getState() != null ? person.getState() : "");
        sqLiteStatement.bindString(14, person.getCountry() != null ? person.getCountry() : "");
        sqLiteStatement.bindLong(15, person.getAttendingStartTime());
        sqLiteStatement.bindLong(16, person.getAttendingEndTime());
        // The meeting availability is bound as a long, as the getter returns it.
        sqLiteStatement.bindLong(17, person.isAvailableForMeeting());
        sqLiteStatement.bindString(18, getSearchString(person));
        sqLiteStatement.bindString(19, photo);
        sqLiteStatement.bindString(20, companyName);
        sqLiteStatement.bindString(21, headline);
        sqLiteStatement.bindLong(22, person.getTeam());
        sqLiteStatement.bindString(23, person.getCredentialId() != null ? person.getCredentialId() : "");
        sqLiteStatement.bindString(24, person.getApid() != null ? person.getApid() : "");
        sqLiteStatement.execute();
    }

    /**
     * Joins name, info, job title and company_name with single spaces before normalizing. Example:
     * name "Ana", empty info, job title "CTO" and no company_name give "Ana CTO".
     */
    private String getSearchString(RawPerson person) {
        String search = "";

        if (!TextUtils.isEmpty(person.getName()))
            search = person.getName();

        if (!TextUtils.isEmpty(person.getInfo()))
            search += " " + person.getInfo();

        if (!TextUtils.isEmpty(person.getJobTitle()))
            search += " " + person.getJobTitle();

        if (person.getMeta() != null && person.getMeta().containsKey("company_name"))
            if (!TextUtils.isEmpty(person.getMeta().get("company_name")))
                search += " " + person.getMeta().get("company_name");

        return StringNormalizer.normalizeRemovingAccents(search);
    }

    /**
     * Only categories are handled here; attachment links are written in insertOrUpdatePerson, and
     * only when an attachment exists.
     */
    private void insertOrUpdateRelations(RawPerson person) {
        manageCategoryRelations(person);
    }

    @Override
    protected void delete(RawPerson event) {
        super.delete(event);
        // Removes links by person_id, whereas OnGoingQuery removes them by ongoing_id, so a link
        // row is cleared when either side of it is deleted.
        AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM rel_ongoing_person WHERE person_id = ? AND event_slug = ?", new Object[]{String.valueOf(event.getId()), mEventSlug});
    }

}
