/*
 * Stores the ongoing records of one request for one event in SQLite, keyed by record id and event
 * slug. The constructor compiles four reusable statements against AppgradeDatabase.mSqliteDatabase
 * and puts the request content, the slug and the table name into inherited fields. For each
 * record, insert first rewrites the category and person links, then writes the ongoing row, and
 * runs an UPDATE only when that insert reports failure. Last it writes up to three meta flags.
 * Each compiled statement is cleared and rebound before every execution, so no values carry over
 * from one record to the next.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.List;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawOnGoing;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.util.StringNormalizer;

public class OnGoingQuery extends EntityUpdater<RawOnGoing> {

	/**
	 * INSERT OR REPLACE with fourteen placeholders; the bind indexes in insertOnGoing must follow
	 * this column order exactly.
	 */
	private SQLiteStatement sqLiteInsertStatement;
	/**
	 * The twelve SET values come first and the two WHERE keys last, so updateOnGoing binds id at
	 * 13 and slug at 14.
	 */
	SQLiteStatement sqLiteUpdateStatement;
	/**
	 * INSERT OR IGNORE: a link row that conflicts with an existing one is skipped instead of
	 * raising an error.
	 */
	SQLiteStatement sqLitePersonStatement;
	/**
	 * Shared by all meta flags: type is always bound as entity_meta, mode as ongoing and link as
	 * the ongoing id, and only name and info change per flag.
	 */
	SQLiteStatement sqLiteMetaStatement;


	/**
	 * The statements are compiled here, once per instance, so AppgradeDatabase.mSqliteDatabase
	 * must already be set and open when the query object is built.
	 */
	public OnGoingQuery(RequestJson<RawOnGoing> req, String mEventSlug) {
		sqLiteInsertStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO ongoing(_id,event_slug,ext_id,type,name,startdate,enddate,info,company,place,search_ascii,ongoing_place_name,slido,slots) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		sqLiteUpdateStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("UPDATE ongoing SET ext_id = ?,type = ?,name = ?,startdate = ?,enddate = ?,info = ?,company = ?,place = ?,search_ascii = ?,ongoing_place_name = ?,slido = ?,slots = ? WHERE _id = ? AND event_slug = ?");
		sqLitePersonStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR IGNORE INTO rel_ongoing_person(event_slug,ongoing_id,person_id,ongoing_type) VALUES (?,?,?,?)");
		sqLiteMetaStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO meta(event_slug,type,name,info,mode,link) VALUES (?,?,?,?,?,?)");

		mTableName = "ongoing";
		this.mData = req.content;
		this.mEventSlug = mEventSlug;
	}

    @Override
    protected void insert(RawOnGoing ongoing) {
        // Relations are written before the ongoing row, and the person links are deleted and
        // rebuilt on every call.
        insertOrUpdateRelations(ongoing);
        insertOrUpdateOnGoing(ongoing);
    }
    
	private void insertOrUpdateOnGoing(RawOnGoing ongoing) {
		// executeInsert returns the new row id, or -1 when the insert did not go through; only -1
		// leads to the UPDATE, which binds the same values.
		if(insertOnGoing(ongoing) < 0) {
			updateOnGoing(ongoing);
		}
		// Insert meta fields
		insertOnGoingMeta(ongoing);
	}

	/**
	 * Each of the three keys is checked on its own, and an absent key writes nothing, so any flag
	 * stored earlier stays. Example: meta {"rsvp_enable": null} writes one row named rsvp_enable
	 * with info "" and leaves question_enable and forum_disable as they were.
	 */
	private void insertOnGoingMeta(RawOnGoing ongoing) {
	    // Insert or update Question Enable/Disable field
		if(ongoing.getMeta() != null && ongoing.getMeta().containsKey("question_enable")) {
		    // The value is cast to String, and a null value is bound as "" just below.
		    String value = (String) ongoing.getMeta().get("question_enable");

            sqLiteMetaStatement.clearBindings();
            sqLiteMetaStatement.bindString(1, mEventSlug);
            sqLiteMetaStatement.bindString(2, "entity_meta");
            sqLiteMetaStatement.bindString(3, "question_enable");
            sqLiteMetaStatement.bindString(4, value == null ? "" : value);
            sqLiteMetaStatement.bindString(5, "ongoing");
            sqLiteMetaStatement.bindLong(6, ongoing.getId());
            sqLiteMetaStatement.execute();
        }
        // Insert or update rsvp Enable/Disable field
        if(ongoing.getMeta() != null && ongoing.getMeta().containsKey("rsvp_enable")) {
            String value = (String) ongoing.getMeta().get("rsvp_enable");

            sqLiteMetaStatement.clearBindings();
            sqLiteMetaStatement.bindString(1, mEventSlug);
            sqLiteMetaStatement.bindString(2, "entity_meta");
            sqLiteMetaStatement.bindString(3, "rsvp_enable");
            sqLiteMetaStatement.bindString(4, value == null ? "" : value);
            sqLiteMetaStatement.bindString(5, "ongoing");
            sqLiteMetaStatement.bindLong(6, ongoing.getId());
            sqLiteMetaStatement.execute();
        }
        // Insert or update forum_disable Enable/Disable field
        if(ongoing.getMeta() != null && ongoing.getMeta().containsKey("forum_disable")) {
            String value = (String) ongoing.getMeta().get("forum_disable");

            sqLiteMetaStatement.clearBindings();
            sqLiteMetaStatement.bindString(1, mEventSlug);
            sqLiteMetaStatement.bindString(2, "entity_meta");
            sqLiteMetaStatement.bindString(3, "forum_disable");
            sqLiteMetaStatement.bindString(4, value == null ? "" : value);
            sqLiteMetaStatement.bindString(5, "ongoing");
            sqLiteMetaStatement.bindLong(6, ongoing.getId());
            sqLiteMetaStatement.execute();
        }
	}

	/**
	 * A meta key present with a null value leaves place_name or slido null, and it is bound as "";
	 * absent keys fall back to "" too.
	 */
	private long insertOnGoing(RawOnGoing ongoing) {
		String place_name = "";
		String slido = "";
		
		if(ongoing.getMeta() != null && ongoing.getMeta().containsKey("place_name"))
		   place_name =(String) ongoing.getMeta().get("place_name");
		
		if(ongoing.getMeta() != null && ongoing.getMeta().containsKey("slido"))
            slido =(String) ongoing.getMeta().get("slido");
		
		// Clearing first keeps bindings from the previous record out of this execution.
		sqLiteInsertStatement.clearBindings();
		sqLiteInsertStatement.bindLong(1, ongoing.getId());
		sqLiteInsertStatement.bindString(2, mEventSlug);
		sqLiteInsertStatement.bindString(3, ongoing.getExtId() != null ? ongoing.getExtId() : "");
		sqLiteInsertStatement.bindString(4, ongoing.getType() != null ? ongoing.getType() : "");
		sqLiteInsertStatement.bindString(5, ongoing.getTitle() != null ? ongoing.getTitle() : "");
		// Dates, company, place and slots go in as raw longs with no null handling, straight from
		// the getters.
		sqLiteInsertStatement.bindLong(6, ongoing.getStartDate());
		sqLiteInsertStatement.bindLong(7, ongoing.getEndDate());
		sqLiteInsertStatement.bindString(8, ongoing.getDescription() != null ? ongoing.getDescription() : "");
		sqLiteInsertStatement.bindLong(9, ongoing.getCompany());
		sqLiteInsertStatement.bindLong(10, ongoing.getPlace());
		// The search column is rebuilt from the current title, description and place_name on every
		// write.
		sqLiteInsertStatement.bindString(11, getSearchString(ongoing));
		sqLiteInsertStatement.bindString(12, place_name != null ? place_name : "");
		sqLiteInsertStatement.bindString(13, slido != null ? slido : "");
		sqLiteInsertStatement.bindLong(14,ongoing.getSlots());
		long insertResult = sqLiteInsertStatement.executeInsert();

		
		return insertResult;
	}

	/**
	 * Derives place_name, slido and the search string exactly as insertOnGoing does; a change to
	 * one method must be copied into the other, or the two paths will store different rows.
	 */
	private void updateOnGoing(RawOnGoing ongoing) {
		String place_name = "";
        String slido = "";
		if(ongoing.getMeta() != null && ongoing.getMeta().containsKey("place_name"))
		    place_name =(String) ongoing.getMeta().get("place_name");
		
		if(ongoing.getMeta() != null && ongoing.getMeta().containsKey("slido"))
            slido =(String) ongoing.getMeta().get("slido");
		sqLiteUpdateStatement.clearBindings();
		sqLiteUpdateStatement.bindString(1, ongoing.getExtId() != null ? ongoing.getExtId() : "");
		sqLiteUpdateStatement.bindString(2, ongoing.getType() != null ? ongoing.getType() : "");
		sqLiteUpdateStatement.bindString(3, ongoing.getTitle() != null ? ongoing.getTitle() : "");
		sqLiteUpdateStatement.bindLong(4, ongoing.getStartDate());
		sqLiteUpdateStatement.bindLong(5, ongoing.getEndDate());
		sqLiteUpdateStatement.bindString(6, ongoing.getDescription() != null ? ongoing.getDescription() : "");
		sqLiteUpdateStatement.bindLong(7, ongoing.getCompany());
		sqLiteUpdateStatement.bindLong(8, ongoing.getPlace());
		sqLiteUpdateStatement.bindString(9, getSearchString(ongoing));
		sqLiteUpdateStatement.bindString(10, place_name != null ? place_name : "");
        sqLiteUpdateStatement.bindString(11, slido != null ? slido : "");
		sqLiteUpdateStatement.bindLong(12, ongoing.getSlots());
		// The WHERE keys pick out the row by id within this event only, so the same id under
		// another slug is left alone.
		sqLiteUpdateStatement.bindLong(13, ongoing.getId());
		sqLiteUpdateStatement.bindString(14, mEventSlug);
		sqLiteUpdateStatement.execute();
	}

	/**
	 * Joins title, description and place_name with single spaces and then applies
	 * StringNormalizer.normalizeRemovingAccents. Example: title "Opening", empty description and
	 * place_name "Hall A" give "Opening Hall A"; an empty title with description "Talk" gives "
	 * Talk", with a leading space.
	 */
	private String getSearchString(RawOnGoing ongoing) {
		String search = "";
		
		if(!TextUtils.isEmpty(ongoing.getTitle()))
			search = ongoing.getTitle();
		
		if(!TextUtils.isEmpty(ongoing.getDescription()))
			search += " " + ongoing.getDescription();
		
		// A place_name key whose value is null or empty adds nothing to the search text.
		if(ongoing.getMeta() != null && ongoing.getMeta().containsKey("place_name"))
			if(!TextUtils.isEmpty(ongoing.getMeta().get("place_name")))
				search += " " + ongoing.getMeta().get("place_name");

		return StringNormalizer.normalizeRemovingAccents(search);
	}

	private void insertOrUpdateRelations(RawOnGoing ongoing) {
        manageCategoryRelations(ongoing);
        managePersonRelations(ongoing);
    }

    @Override
    protected void delete(RawOnGoing event) {
        // The base delete runs first, then the person links for the same id and event slug are
        // removed.
        super.delete(event);
        deleteAllPersonRelations(event.getId());
    }

    private void managePersonRelations(RawOnGoing ongoing) {
        // Clean up existing relations
        deleteAllPersonRelations(ongoing.getId());

        if (ongoing.getPerson() != null) {
            createRelationOnGoingPerson(ongoing);
        }
    }

    private void createRelationOnGoingPerson(RawOnGoing ongoing) {
        // One link row per list entry, in list order, each one copying the ongoing type into
        // ongoing_type.
        List<Long> personList = ongoing.getPerson();

        final int size = personList.size();
        for (int i = 0; i < size; i++) {
            sqLitePersonStatement.clearBindings();
            sqLitePersonStatement.bindString(1, mEventSlug);
            sqLitePersonStatement.bindLong(2, ongoing.getId());
            sqLitePersonStatement.bindLong(3, personList.get(i));
            sqLitePersonStatement.bindString(4, ongoing.getType() != null ? ongoing.getType() : "");
            sqLitePersonStatement.execute();
        }
    }

    private void deleteAllPersonRelations(long ongoingId) {
        // The id is passed as a String in the bind array, and the slug limits the delete to this
        // event.
        AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM rel_ongoing_person WHERE ongoing_id = ? AND event_slug = ?", new Object[]{String.valueOf(ongoingId), mEventSlug});
    }

}
