/*
 * Keeps the app's local SQLite store behind one lazily built instance and answers every read and
 * write the screens need through SQL built by hand. The constructor opens the database through the
 * nested helper, which creates the full schema on a fresh install or runs the numbered upgrade
 * steps on an older file, and then turns on write-ahead logging. Almost every query is limited by
 * event_slug, usually the current event from AppgradeApplication, and many filters also depend on
 * the logged-in User (participant id, team, premium level) and on ResourceManager flags.
 * Cursor-returning methods hand an open cursor to the caller, who must close it; the boolean and
 * count helpers close their own. Several methods splice caller-supplied SQL fragments into the
 * statement and bind one search argument when searchText is non-empty, so such a fragment must
 * then contain exactly one '?' and otherwise none.
 */
package net.lanranor.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.category.CategoryListActivity;
import net.lanranor.database.version.DatabaseVersion10;
import net.lanranor.database.version.DatabaseVersion11;
import net.lanranor.database.version.DatabaseVersion12;
import net.lanranor.database.version.DatabaseVersion13;
import net.lanranor.database.version.DatabaseVersion14;
import net.lanranor.database.version.DatabaseVersion15;
import net.lanranor.database.version.DatabaseVersion16;
import net.lanranor.database.version.DatabaseVersion17;
import net.lanranor.database.version.DatabaseVersion18;
import net.lanranor.database.version.DatabaseVersion19;
import net.lanranor.database.version.DatabaseVersion20;
import net.lanranor.database.version.DatabaseVersion21;
import net.lanranor.database.version.DatabaseVersion22;
import net.lanranor.database.version.DatabaseVersion23;
import net.lanranor.database.version.DatabaseVersion24;
import net.lanranor.database.version.DatabaseVersion25;
import net.lanranor.database.version.DatabaseVersion26;
import net.lanranor.database.version.DatabaseVersion27;
import net.lanranor.database.version.DatabaseVersion28;
import net.lanranor.database.version.DatabaseVersion29;
import net.lanranor.database.version.DatabaseVersion3;
import net.lanranor.database.version.DatabaseVersion30;
import net.lanranor.database.version.DatabaseVersion31;
import net.lanranor.database.version.DatabaseVersion32;
import net.lanranor.database.version.DatabaseVersion33;
import net.lanranor.database.version.DatabaseVersion34;
import net.lanranor.database.version.DatabaseVersion35;
import net.lanranor.database.version.DatabaseVersion36;
import net.lanranor.database.version.DatabaseVersion37;
import net.lanranor.database.version.DatabaseVersion38;
import net.lanranor.database.version.DatabaseVersion39;
import net.lanranor.database.version.DatabaseVersion4;
import net.lanranor.database.version.DatabaseVersion40;
import net.lanranor.database.version.DatabaseVersion41;
import net.lanranor.database.version.DatabaseVersion42;
import net.lanranor.database.version.DatabaseVersion43;
import net.lanranor.database.version.DatabaseVersion44;
import net.lanranor.database.version.DatabaseVersion45;
import net.lanranor.database.version.DatabaseVersion46;
import net.lanranor.database.version.DatabaseVersion5;
import net.lanranor.database.version.DatabaseVersion6;
import net.lanranor.database.version.DatabaseVersion7;
import net.lanranor.database.version.DatabaseVersion8;
import net.lanranor.database.version.DatabaseVersion9;
import net.lanranor.model.AsyncEntity;
import net.lanranor.model.Blacklist;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Interaction;
import net.lanranor.model.Lead;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;

/**
 * Every instance method reads and writes through the static mSqliteDatabase handle, so the
 * instance mainly acts as a guard that the handle has been opened.
 */
public class AppgradeDatabase {

	/**
	 * Holds the single instance; it stays null until the first getInstance call, which also opens
	 * the database.
	 */
	private static AppgradeDatabase sDatabase;
	/**
	 * Shared open handle; the static methods subeventWasAccessed and updateLastUpdateForTable use
	 * it directly, so getInstance must have run once before either is called or the handle is
	 * still null.
	 */
	public static SQLiteDatabase mSqliteDatabase;
	/**
	 * Passed to the helper as the schema version; raising it makes SQLiteOpenHelper call
	 * onUpgrade, whose chain of steps must reach this same number.
	 */
	private static final int DATABASE_VERSION = 46;

	/**
	 * Synchronized so two threads asking at once cannot both build an instance and open the
	 * database twice.
	 */
	public static synchronized AppgradeDatabase getInstance() {
		if (sDatabase == null) {
			sDatabase = new AppgradeDatabase();
		}
		return sDatabase;
	}

	/**
	 * getWritableDatabase creates or upgrades the file before returning, so the first getInstance
	 * call can be slow and should not be made on a thread that must stay responsive.
	 */
	private AppgradeDatabase() {
		DatabaseHelper helper = new DatabaseHelper();
		mSqliteDatabase = helper.getWritableDatabase();
		// Write-ahead logging lets reads run at the same time as a write instead of waiting for
		// it.
		mSqliteDatabase.enableWriteAheadLogging();
	}

	/** Retrieve last update of a given <type> for current event*/
	public long retrieveLastUpdateForType(String type) {
		// Uses the current event's slug; call the two-argument form to read another event's
		// timestamp.
		return retrieveLastUpdateForType(type, AppgradeApplication.getCurrentEventSlug());
	}

	public long retrieveLastUpdateForType(String type, String eventSlug) {
		// Stays 0 when no row exists for the pair, so a caller treats the type as never updated.
		long lastUpdate = 0;

		String[] columns = {"lastUpdate"};
		String[] args = {type, eventSlug};

		// updateTable has the primary key (type, event_slug), so the query returns at most one
		// row.
		Cursor cursor = mSqliteDatabase.query("updateTable", columns, "type = ? AND event_slug = ?", args, null, null, null);

		if (cursor.moveToFirst()) {
			lastUpdate = cursor.getLong(cursor.getColumnIndex("lastUpdate"));
		}

		cursor.close();

		return lastUpdate;
	}

	/** Retrieve all the columns in menu by <type> */
	public Cursor retrieveMenuByType(String type) {
		// Builds the WHERE clause from three optional fragments, each starting with " AND" or "
		// OR" so they can be joined without checking which ones are present.
		Cursor menuCursor;
		String extraWhere = "";
		String unifiedLoginConditionWhere = "";

		// With unified login on and login not disabled for the app event, the mail and push menu
		// entries are dropped from every menu type.
		if (ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug()) && !ResourceManager.getFlag("event_login_disable", AppgradeApplication.getAppEventSlug())) {
			unifiedLoginConditionWhere = " AND link != 'mail' AND link != 'push' ";
		}

		// Logged-out users lose the person webview entries, both the exact link and any link
		// beginning with webview_person.
		if (!User.isLoggedIn()) {
			extraWhere = " AND link != 'person_webview'AND link NOT LIKE 'webview_person%'";
		}

		// retrieveMeta returns an empty string when the meta row is missing, so a missing flag is
		// treated as disabled.
		String matchmakingEnable = getInstance().retrieveMeta("person", User.getParticipantId(), "participant_matchmaking_enable");
		// The matchmaking entry is hidden only when the user is logged out and the flag is not
		// "1"; a logged-in user always keeps it.
		if (!User.isLoggedIn() && !matchmakingEnable.equals("1")) {
			extraWhere += " AND link != 'matchmaking'";
		}

		//TEAM
		String teamWhere = "";
		// A user on a team also sees the menu row named lead_retrieved, whatever its user_level,
		// because this OR sits inside the level parentheses.
		if (User.getTeamId() > 0) {
			teamWhere = " OR name = 'lead_retrieved'";
		}

		// user_level is a bit mask tested against the user's premium bits: level 0 is shown to
		// everyone, and otherwise a row is shown when the AND is non-zero. For example user_level
		// 6 (binary 110) with premium 2 gives 2 and is shown, while premium 1 gives 0 and is
		// hidden.
		String rawQuery = "SELECT * FROM menu"
		                  + " WHERE type = ?"
		                  + " AND event_slug = ?"
		                  + " AND (user_level = 0 "
		                  + " OR user_level & " + User.getPremium() + teamWhere + ")"
		                  + unifiedLoginConditionWhere
		                  + extraWhere
		                  + " ORDER BY sort";

		// Only type and event slug are bound; the other values are already part of the SQL text.
		menuCursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{type, AppgradeApplication.getCurrentEventSlug()});
		return menuCursor;
	}

	/**
	 * Returns the current event's home_menu rows in sort order, each with an optional subtitle.
	 */
	public Cursor retrieveHomeMenu() {
		Cursor homeMenuCursor;

		// The LEFT JOIN keeps menu rows that have no home_button_subtitle meta; their subtitle
		// column is null.
		String rawQuery = "SELECT menu.*, meta.info AS subtitle "
		                  + " FROM menu"
		                  + " LEFT JOIN meta ON meta.link=menu._id"
		                  + " AND meta.mode='menu' "
		                  + " AND meta.type='entity_meta' "
		                  + " AND meta.name='home_button_subtitle' "
		                  + " AND meta.event_slug=menu.event_slug "
		                  + " WHERE menu.type='home_menu' "
		                  + " AND menu.event_slug='" + AppgradeApplication.getCurrentEventSlug() + "' "
		                  + " ORDER BY sort";

		homeMenuCursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return homeMenuCursor;
	}

	/**
	 * Returns every meta row of the entry whose name contains poll_option, which are read as the
	 * poll's answer choices.
	 */
	public Cursor retrievePollOptionsByEntryId(long entryId) {
		Cursor pollsCursor;

		// Rows are ordered by name as text, so poll_option_10 sorts before poll_option_2 when
		// there are ten or more options.
		String rawQuery = "SELECT * FROM meta"
		                  + " WHERE mode = 'entry'"
		                  + " AND link = " + entryId
		                  + " AND name LIKE '%poll_option%'"
		                  + " AND event_slug='" + AppgradeApplication.getCurrentEventSlug() + "' "
		                  + " ORDER BY name";

		pollsCursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return pollsCursor;
	}

	/** Retrieve if there is any menu with a given <mode> registered for current event */
	public boolean hasMenuByMode(String mode) {
		// COUNT(*) always yields exactly one row, which is why moveToFirst is not checked before
		// reading column 0.
		boolean hasMenu = false;
		Cursor cursor = mSqliteDatabase.rawQuery("SELECT COUNT(*) FROM menu WHERE "
		                                         + "mode = ? AND event_slug = ? ", new String[]{mode, AppgradeApplication.getCurrentEventSlug()});
		cursor.moveToFirst();
		hasMenu = cursor.getInt(0) > 0;
		cursor.close();
		return hasMenu;
	}

	/** Retrieve all companies registered for current event */
	public Cursor retrieveAllCompanies() {
		// Returns a fixed set of columns for the current event's companies, sorted by name with
		// the default binary collation.
		Cursor companiesCursor;
		String columns[] = {"_id", "name", "premium", "photo", "product_count"};
		String args[] = {AppgradeApplication.getCurrentEventSlug()};
		companiesCursor = mSqliteDatabase.query("company", columns, "event_slug = ?", args, null, null, "name");
		return companiesCursor;
	}

	/** Retrieve if there is any product registered for current event flagged as premium */
	public boolean hasAnyPremiumProduct() {
		// True when the current event has at least one product with premium = '1'.
		boolean hasProduct = false;
		Cursor cursor = mSqliteDatabase.rawQuery("SELECT COUNT(*) FROM product WHERE "
		                                         + "premium = '1' AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'", null);
		cursor.moveToFirst();
		hasProduct = cursor.getInt(0) > 0;
		cursor.close();
		return hasProduct;
	}

	/** Retrieve if there is any company of a given <type> in current event flagged as premium */
	public boolean hasAnyPremiumCompany(String type) {
		// The company type and event slug are bound; the premium test is fixed.
		boolean hasCompany = false;
		String rawQuery = "SELECT COUNT(*) FROM company WHERE "
		                  + "type = ? AND premium = '1' "
		                  + " AND event_slug = ?";
		Cursor cursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{type, AppgradeApplication.getCurrentEventSlug()});
		cursor.moveToFirst();
		hasCompany = cursor.getInt(0) > 0;
		cursor.close();
		return hasCompany;
	}

	/**
	 * mode is used both as a table name and as the bookmark mode, so it must name a table with
	 * _id, type and event_slug columns, such as company. The method counts recommendation
	 * bookmarks that point to an existing row of that table with the given type.
	 */
	public boolean hasAnyRecommendation(String mode, String type) {
		boolean hasRecommendation = false;
		String rawQuery = "SELECT COUNT(*) FROM bookmark"
		                  + " INNER JOIN " + mode + " ON "
		                  + " " + mode + "._id = bookmark.link"
		                  + " AND " + mode + ".type='" + type + "'"
		                  + " AND " + mode + ".event_slug = bookmark.event_slug"
		                  + " WHERE bookmark.type = 'recommendation'"
		                  + " AND bookmark.mode = '" + mode + "'"
		                  + " AND bookmark.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		Cursor cursor = mSqliteDatabase.rawQuery(rawQuery, null);
		cursor.moveToFirst();
		hasRecommendation = cursor.getInt(0) > 0;
		cursor.close();
		return hasRecommendation;
	}

	/**
	 * Reads the participant_agenda rows of one person in one event; the rows come back in no set
	 * order.
	 */
	public Cursor retrieveParticipantSchedule(long personId, String eventSlug) {
		Cursor cursor;
		String columns[] = {"_id", "name", "startdate", "enddate"};
		String args[] = {String.valueOf(personId), eventSlug};
		cursor = mSqliteDatabase.query("participant_agenda", columns, "person_id = ? AND event_slug = ?", args, null, null, null);
		return cursor;
	}


	/** Retrieve subset of persons of the given types present in a given event */
	public Cursor retrieveAllPersonsByType(long pageNumber, boolean isMyNetwork, String modeType, String eventSlug, String whereType
	                                       , boolean onlyFavorites, boolean onlyRecommendations, ArrayList<Long> categories
	                                       , CategoryListActivity.CategoryFilterOperator categoryOperator, Interaction interaction, String searchText
	                                       , CategoryListActivity.SortType sort, boolean onlyMatches) {
		// When logged in, hides people the user has blocked and people who have blocked the user.
		// The UNION collects both directions from active person-mode blacklist rows of that event.
		String blacklist = "";
		if (User.isLoggedIn()) {
			blacklist = " AND person._id NOT IN "
			            + "(SELECT blacklist.link FROM blacklist"
			            + " WHERE blacklist.event_slug = '" + eventSlug + "' AND blacklist.from_person = " + User.getParticipantId(eventSlug)
			            + " AND blacklist.mode = 'person' AND blacklist.active = 1"
			            + " UNION "
			            + " SELECT blacklist.from_person FROM blacklist"
			            + " WHERE blacklist.event_slug = '" + eventSlug + "' AND blacklist.mode = 'person' AND blacklist.link = " + User.getParticipantId(eventSlug)
			            + " AND blacklist.active = 1)";
		}

		String categoryID = "";
		String categoryJoin = "";
		String havingClause = "";

		// With categories given, the INNER JOIN keeps only people linked to at least one of them,
		// which is the OR behaviour. GROUP BY person._id later folds the extra rows that a person
		// with several matching categories would produce.
		if (categories != null && !categories.isEmpty()) {
			categoryJoin = " INNER JOIN categoryRelation ON "
			               + " categoryRelation.link=person._id"
			               + " AND categoryRelation.mode= 'person'"
			               + " AND categoryRelation.category_id IN (" + TextUtils.join(",", categories) + ")"
			               + " AND categoryRelation.event_slug = person.event_slug";
			// For the AND operator a per-person count of matching categories is selected and
			// compared with the list size. With categories [3, 7], a person in both gets
			// category_count 2 and is kept, while one in only 3 gets 1 and is dropped.
			if (categoryOperator == CategoryListActivity.CategoryFilterOperator.AND) {
				// Ends with a comma so it can be placed just before person.name in the select
				// list; when empty the list reads as usual.
				categoryID = "(SELECT COUNT(*) FROM categoryRelation"
				             + " WHERE categoryRelation.link=person._id"
				             + " AND categoryRelation.mode= 'person'"
				             + " AND categoryRelation.category_id IN (" + TextUtils.join(",", categories) + ")"
				             + " AND categoryRelation.event_slug = person.event_slug"
				             + ") as category_count,";
				// This comparison is appended to the WHERE clause, and it works because SQLite
				// lets WHERE refer to a select-list alias.
				havingClause = " AND category_count = " + categories.size();
			}
		}

		String interactedJoin = "";
		// With a non-zero interaction, the result is limited to people holding an active like
		// bookmark on that entity, that is, people who liked it.
		if (interaction != null && interaction.getId() != 0) {
			interactedJoin = " INNER JOIN bookmark ON bookmark.from_person=person._id"
			                 + " AND bookmark.mode='" + interaction.getEntity() + "'"
			                 + " AND bookmark.type='like'"
			                 + " AND bookmark.link=" + interaction.getId()
			                 + " AND bookmark.active = 1"
			                 + " AND bookmark.event_slug = person.event_slug";
		}

		// INNER JOIN keeps only recommended people; LEFT JOIN keeps everyone and leaves the
		// recommendation column null for those without an active recommendation.
		String recommendationJoin = (onlyRecommendations) ? " INNER JOIN " : " LEFT JOIN ";
		recommendationJoin += "bookmark AS bookmarkrecommendation ON "
		                      + " bookmarkrecommendation.link=person._id"
		                      + " AND bookmarkrecommendation.mode='person' "
		                      + " AND bookmarkrecommendation.type = 'recommendation'"
		                      + " AND bookmarkrecommendation.active = 1 "
		                      + " AND bookmarkrecommendation.event_slug = person.event_slug";

		// The subquery lists people linked to a mail of type match, minus the current participant.
		// With onlyMatches an INNER JOIN keeps only matched people; otherwise the match column is
		// null for the rest.
		String matchJoin = (onlyMatches) ? " INNER JOIN " : " LEFT JOIN ";
		matchJoin += "(SELECT rel_person_mail.person_id, rel_person_mail.event_slug, rel_person_mail.mail_id"
		             + " FROM rel_person_mail INNER JOIN mail ON mail._id = rel_person_mail.mail_id"
		             + " AND mail.type = 'match') as matchRelation ON "
		             + " matchRelation.person_id = person._id"
		             + " AND  matchRelation.person_id != " + User.getParticipantId(eventSlug)
		             + " AND matchRelation.event_slug = person.event_slug";

		// Same INNER-versus-LEFT switch as above, this time on an active favorite bookmark.
		String favoriteJoin = (onlyFavorites) ? " INNER JOIN " : " LEFT JOIN ";
		favoriteJoin += "bookmark AS bookmarkfavorite ON "
		                + " bookmarkfavorite.link = person._id"
		                + " AND bookmarkfavorite.mode='person' "
		                + " AND bookmarkfavorite.type = 'favorite'"
		                + " AND bookmarkfavorite.active = 1 "
		                + " AND bookmarkfavorite.event_slug = person.event_slug";

		// modeType goes inside IN (...), so the caller passes a comma-separated list of quoted
		// types. whereType is the only place a '?' can appear, so it must hold the search
		// placeholder whenever searchText is non-empty.
		String rawQuery = "SELECT person._id, " + categoryID + "person.name, person.photo, "
		                  + "person.company_name, person.job_title, person.event_slug, "
		                  + "bookmarkfavorite.active AS favorite, bookmarkrecommendation.active AS recommendation, "
		                  + "matchRelation.mail_id AS match FROM person" + categoryJoin + interactedJoin + favoriteJoin + recommendationJoin + matchJoin
		                  + " WHERE person.type IN (" + modeType + ")"
		                  + whereType
		                  + " AND person.name NOT NULL "
		                  + " AND person.name != '' "
		                  + " AND person.event_slug = '" + eventSlug + "'"
		                  + havingClause + blacklist + " GROUP BY person._id"
		                  + " ORDER BY "
		                  + ((sort == null) ? "person.name COLLATE LOCALIZED ASC" : sort.toSQL());

		// My-network lists come back whole; other lists are pages of 20, so page 0 is rows 0 to 19
		// and page 2 starts at offset 40.
		if (!isMyNetwork) {
			rawQuery += " LIMIT 20 OFFSET " + 20L * pageNumber;
		}

		Cursor cursor;
		// The search text is stripped of accents and wrapped in % so it matches anywhere inside
		// the accent-free column the fragment compares against.
		if (!TextUtils.isEmpty(searchText)) {
			cursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{"%" + StringNormalizer.normalizeRemovingAccents(searchText) + "%"});
		} else {
			cursor = mSqliteDatabase.rawQuery(rawQuery, null);
		}
		return cursor;
	}

	/**
	 * This overload is unpaged and always uses the current event's slug. It takes categories as a
	 * ready-made comma-separated id string and modeType as one unquoted type.
	 */
	public Cursor retrieveAllPersonsByType(String modeType, String whereType, boolean onlyFavorites,
	                                       boolean onlyRecommendations, String categories, Interaction interaction,
	                                       String searchText, boolean recommendedValue) {

		// An empty categories string adds no join; otherwise only people in at least one listed
		// category are kept.
		String categoryJoin = (TextUtils.isEmpty(categories)) ? "" : " INNER JOIN categoryRelation"
		                      + " ON categoryRelation.link=person._id"
		                      + " AND categoryRelation.mode = 'person'"
		                      + " AND categoryRelation.category_id IN ( " + categories + " ) "
		                      + " AND categoryRelation.event_slug = person.event_slug";

		// The subquery lists the current event's categories that have a non-empty color, with
		// their relations. A person in several such categories has several joined rows, and GROUP
		// BY then reports the name and color of one of them.
		String personCategoryRelationJoin = " LEFT JOIN ( SELECT category.name,category.color,categoryRelation2.mode,categoryRelation2.link,categoryRelation2.event_slug"
		                                    + " FROM category AS category INNER JOIN categoryRelation AS categoryRelation2"
		                                    + " ON category._id = categoryRelation2.category_id"
		                                    + " AND category.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
		                                    + " WHERE category.color NOT NULL "
		                                    + " AND category.color!= '')"
		                                    + " AS personCategoryRelation ON "
		                                    + " personCategoryRelation.mode = 'person'"
		                                    + " AND personCategoryRelation.link = person._id"
		                                    + " AND personCategoryRelation.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

		String interactedJoin = "";
		if (interaction != null && interaction.getId() != 0) {
			interactedJoin = " INNER JOIN bookmark ON bookmark.from_person=person._id"
			                 + " AND bookmark.mode='" + interaction.getEntity() + "'"
			                 + " AND bookmark.type='like'"
			                 + " AND bookmark.link=" + interaction.getId()
			                 + " AND bookmark.active = 1"
			                 + " AND bookmark.event_slug = person.event_slug";
		}

		// The value test sits in the join condition. With a LEFT JOIN it only decides whether the
		// recommendation column is filled; with onlyRecommendations it also removes people whose
		// recommendation value does not match.
		String valueWhere = "";
		if (recommendedValue) {
			valueWhere = " AND bookmarkrecommendation.value = 1 ";
		} else {
			valueWhere = " AND bookmarkrecommendation.value = 0 ";
		}

		String recommendationJoin = (onlyRecommendations) ? " INNER JOIN " : " LEFT JOIN ";
		recommendationJoin += "bookmark AS bookmarkrecommendation ON "
		                      + " bookmarkrecommendation.link=person._id"
		                      + " AND bookmarkrecommendation.mode='person' "
		                      + " AND bookmarkrecommendation.type = 'recommendation'"
		                      + " AND bookmarkrecommendation.active = 1 "
		                      + valueWhere + " AND bookmarkrecommendation.event_slug = person.event_slug";

		String favoriteJoin = (onlyFavorites) ? " INNER JOIN " : " LEFT JOIN ";
		favoriteJoin += "bookmark AS bookmarkfavorite ON "
		                + " bookmarkfavorite.link = person._id"
		                + " AND bookmarkfavorite.mode='person' "
		                + " AND bookmarkfavorite.type = 'favorite'"
		                + " AND bookmarkfavorite.active = 1 "
		                + " AND bookmarkfavorite.event_slug = person.event_slug";

		// modeType is wrapped in quotes here, so unlike the paged overload it must be a single
		// type.
		String rawQuery = "SELECT person.*, bookmarkfavorite.active AS favorite"
		                  + ", bookmarkrecommendation.active AS recommendation"
		                  + ", personCategoryRelation.name AS category_name"
		                  + ", personCategoryRelation.color AS category_color"
		                  + " FROM person" + categoryJoin + interactedJoin + favoriteJoin + recommendationJoin + personCategoryRelationJoin + " WHERE person.type = '" + modeType + "' "
		                  + whereType
		                  + " AND person.name NOT NULL "
		                  + " AND person.name != '' "
		                  + " AND person.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
		                  + " GROUP BY person._id"
		                  + " ORDER BY person.name COLLATE LOCALIZED ASC";
		Cursor cursor;
		if (!TextUtils.isEmpty(searchText)) {
			cursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{"%" + StringNormalizer.normalizeRemovingAccents(searchText) + "%"});
		} else {
			cursor = mSqliteDatabase.rawQuery(rawQuery, null);
		}
		return cursor;
	}

	/**
	 * Counts the rows of the DISTINCT lead ids, so leads that the bookmark join would repeat are
	 * counted once. personId 0 counts the whole team; any other value counts only leads created by
	 * that person.
	 */
	public int retrieveCountLeadsByType(String modeType, String whereType, String searchText, long personId) {
		String filterByOwner = "";
		if (personId != 0) {
			filterByOwner = " AND lead.from_person = " + personId;
		}
		// The bookmark join is added only when whereType mentions bookmark, so that a fragment
		// testing bookmark columns can resolve them. A bookmark matches through its local
		// temp_link or through the lead's server id, but a link of '0' never matches through the
		// server-id branch.
		String rawQuery = "SELECT DISTINCT(lead._id)  FROM lead"
		                  + ((whereType.contains("bookmark")) ? " INNER JOIN  bookmark ON"
		                     + " (bookmark.temp_link=lead._id OR ( bookmark.link=lead.ralf_id AND bookmark.link!='0')) " : "")
		                  + " WHERE lead.type = '" + modeType + "' "
		                  + whereType
		                  + " AND lead.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
		                  + " AND lead.team = " + User.getTeamId()
		                  + filterByOwner;

		Cursor cursor;
		if (!TextUtils.isEmpty(searchText)) {
			cursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{"%" + StringNormalizer.normalizeRemovingAccents(searchText) + "%"});
		} else {
			cursor = mSqliteDatabase.rawQuery(rawQuery, null);
		}
		cursor.moveToFirst();
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/** Retrieve all the leads of the current team from a given <modeType> present in current event */
	public Cursor retrieveAllLeadsByType(long pageNumber, String modeType, String whereType
	                                     , String searchText, String orderField, long personId) {
		// personId 0 lists the whole team; any other value limits the list to leads created by
		// that person.
		String filterByOwner = "";
		if (personId != 0) {
			filterByOwner = " AND lead.from_person = " + personId;
		}

		// Each active lead is joined with its active rating bookmark, matched the same two ways as
		// in the count query, and with its attachments. GROUP BY lead._id keeps one row per lead,
		// so only one attachment source is reported.
		String rawQuery = "SELECT lead.*, attachment.source"
		                  + ", bookmark.active AS bookmark_active"
		                  + ", bookmark.value AS bookmark_rating"
		                  + ", bookmark.info AS bookmark_comment"
		                  + " FROM lead"
		                  + " LEFT JOIN bookmark ON (bookmark.temp_link=lead._id OR ( bookmark.link=lead.ralf_id AND bookmark.link!='0')) "
		                  + " AND bookmark.mode='lead' "
		                  + " AND bookmark.type = 'rating'"
		                  + " AND bookmark.active =1 "
		                  + " AND bookmark.event_slug = lead.event_slug"
		                  + " LEFT JOIN attachment ON "
		                  + " attachment.link = lead._id"
		                  + " AND attachment.mode = 'lead'"
		                  + " AND attachment.event_slug = lead.event_slug"
		                  + " WHERE lead.type = '" + modeType + "' "
		                  + whereType
		                  + " AND lead.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
		                  + " AND lead.team = " + User.getTeamId()
		                  + " AND lead.active = 1"
		                  + filterByOwner
		                  + " GROUP BY lead._id"
		                  + " ORDER BY " + orderField + ", lead.name COLLATE LOCALIZED ASC"
		                  + " LIMIT 20 OFFSET " + 20L * pageNumber;

		Cursor cursor;
		if (!TextUtils.isEmpty(searchText)) {
			cursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{"%" + StringNormalizer.normalizeRemovingAccents(searchText) + "%"});
		} else {
			cursor = mSqliteDatabase.rawQuery(rawQuery, null);
		}
		return cursor;
	}

	/**
	 * Lists the current team's participants, each with lead_count, the number of active leads of
	 * modeType they created. whereType may carry the search placeholder.
	 */
	public Cursor retrieveLeadTeam(String modeType, String whereType
	                               , String searchText) {
		Cursor cursor;
		// The check team != 0 stops a user without a team (team id 0) from matching every person
		// who also has no team.
		String rawQuery = "SELECT person.*,"
		                  + "(SELECT COUNT(*) FROM lead WHERE from_person = person._id AND type = '" + modeType + "' AND active = 1) as lead_count"
		                  + " FROM person"
		                  + " WHERE person.team = " + User.getTeamId()
		                  + " AND person.team != 0"
		                  + " AND person.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
		                  + " AND person.type = 'participant'"
		                  + whereType
		                  + " ORDER BY person.name COLLATE LOCALIZED ASC ";

		if (!TextUtils.isEmpty(searchText)) {
			cursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{"%" + StringNormalizer.normalizeRemovingAccents(searchText) + "%"});
		} else {
			cursor = mSqliteDatabase.rawQuery(rawQuery, null);
		}
		return cursor;
	}

	/** Retrieve all the team members from current team and event*/
	public Cursor retrieveLeadTeam() {
		// Returns every person of the current team in the current event, whatever their type,
		// sorted by name.
		Cursor cursor;
		String rawQuery = "SELECT person.*"
		                  + " FROM person"
		                  + " WHERE person.team = " + User.getTeamId()
		                  + " AND person.team != 0"
		                  + " AND person.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
		                  + " ORDER BY person.name COLLATE LOCALIZED ASC ";

		cursor = mSqliteDatabase.rawQuery(rawQuery, null);
		return cursor;
	}

	/** Return the count of all the leads generated by the current team for a given event and type  */
	public int retrieveTotalLeadsGeneratedByTeam(String modeType) {
		// COUNT(*) always returns one row, so the result is 0 rather than missing when the team
		// has no leads.
		int leadCount = 0;
		String rawQuery = "SELECT COUNT(*) as lead_count"
		                  + " FROM lead"
		                  + " WHERE lead.team = " + User.getTeamId()
		                  + " AND lead.type=?"
		                  + " AND lead.event_slug = ?"
		                  + " AND lead.active = 1";

		Cursor cursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{modeType, AppgradeApplication.getCurrentEventSlug()});
		cursor.moveToFirst();
		leadCount = cursor.getInt(cursor.getColumnIndex("lead_count"));
		cursor.close();

		return leadCount;
	}

	/** Return the count of the not synced leads generated by the current team for a given event and type  */
	public int retrieveUnsyncedLeadsGeneratedByTeam(String modeType) {
		// Same count as the total, narrowed to leads still marked sync = 0, that is, not yet sent
		// to the server.
		int leadCount = 0;
		String rawQuery = "SELECT COUNT(*) as lead_count"
		                  + " FROM lead"
		                  + " WHERE lead.team = " + User.getTeamId()
		                  + " AND lead.type=?"
		                  + " AND lead.event_slug = ?"
		                  + " AND lead.sync = 0"
		                  + " AND lead.active = 1";

		Cursor cursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{modeType, AppgradeApplication.getCurrentEventSlug()});
		cursor.moveToFirst();
		leadCount = cursor.getInt(cursor.getColumnIndex("lead_count"));
		cursor.close();

		return leadCount;
	}

	/**
	 * Returns one row per lead and rating value for the team's active lead_retrieved leads in the
	 * current event, for grouping by quality.
	 */
	public Cursor retrieveLeadsCountByQuality() {
		Cursor cursor;
		// The subquery holds the event's active lead ratings, newest first. A bookmark with link
		// '0' never matches here, even through temp_link, because that test wraps both branches.
		String bookMarkJoin = " LEFT JOIN (SELECT * FROM bookmark"
		                      + " WHERE type = 'rating'"
		                      + " AND mode='lead' "
		                      + " AND bookmark.active =1 "
		                      + " AND bookmark.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
		                      + " ORDER BY bookmark.last_update DESC, bookmark.pub_date DESC"
		                      + " ) reversed_bookmark"
		                      + " ON (( reversed_bookmark.temp_link=lead._id"
		                      + " OR reversed_bookmark.link=lead.ralf_id"
		                      + ") AND reversed_bookmark.link!='0')";
		String leadJoin = bookMarkJoin;

		// DISTINCT covers the pair of id and value, so a lead with two different rating values
		// appears twice, and a lead with no rating appears once with a null value.
		String rawQuery = "SELECT DISTINCT(lead._id), reversed_bookmark.value as value "
		                  + " FROM lead" + leadJoin
		                  + " WHERE lead.team = " + User.getTeamId()
		                  + " AND lead.type = 'lead_retrieved'"
		                  + " AND lead.active = 1"
		                  + " AND lead.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

		cursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return cursor;
	}

	/** Return count of leads by day between <startDate> and <endDate> */
	public Cursor retrieveLeadsCountByDay(long startDate, long endDate) {
		// startDate and endDate are Unix seconds, and both ends are included.
		Cursor leadsCursor;
		// date(..., 'unixepoch') turns seconds into a UTC day string, so grouping is per UTC day;
		// for example pub_date 86400 becomes 1970-01-02. The timestamp column comes from one lead
		// in each group.
		String rawQuery = "SELECT COUNT(*) as lead_count_by_date, date (lead.pub_date, 'unixepoch') as lead_date,"
		                  + " lead.pub_date as timestamp "
		                  + " FROM lead"
		                  + " WHERE lead.team = " + User.getTeamId()
		                  + " AND lead.type = 'lead_retrieved'"
		                  + " AND lead.active = 1"
		                  + " AND lead.pub_date>=" + startDate
		                  + " AND lead.pub_date<=" + endDate
		                  + " AND lead.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
		                  + " GROUP BY lead_date ORDER BY lead_date ASC ";
		leadsCursor = mSqliteDatabase.rawQuery(rawQuery, null);
		return leadsCursor;
	}

	/** Retrieve a lead given <id>*/
	public Cursor retrieveLeadById(long leadId, String eventSlug) {
		// The slug is passed in rather than taken from the current event, so a lead of any event
		// can be read.
		Cursor leadCursor;

		String rawQuery = "SELECT * FROM lead"
		                  + " WHERE _id = " + leadId
		                  + " AND   event_slug = ?";
		leadCursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{eventSlug});

		return leadCursor;
	}

	/** Retrieve a lead given <credentialId>*/
	public Cursor retrieveLeadByCredentialId(String credentialId) {
		// Matches only active leads of the current team in the current event, which lets a caller
		// detect that a credential was already scanned.
		Cursor leadCursor;

		String rawQuery = "SELECT _id FROM lead"
		                  + " WHERE credential_id = ?"
		                  + " AND team = " + User.getTeamId()
		                  + " AND active = 1"
		                  + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";
		leadCursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{credentialId});

		return leadCursor;
	}

	/** Return TRUE if item <entityType> with <id> has any attachment that has not been
	 * sync with server, returns FALSE otherwise */
	public boolean entityHasAttachmentNotSynced(String entityType, long entityTypeId) {
		// True when the entity has at least one attachment still marked sync = 0 in the current
		// event.
		boolean hasImage = false;
		Cursor cursor = mSqliteDatabase.rawQuery("SELECT COUNT(*) FROM attachment WHERE "
		                                         + "link = " + entityTypeId + " AND "
		                                         + "mode = ? AND sync = 0"
		                                         + " AND event_slug = ?", new String[]{entityType, AppgradeApplication.getCurrentEventSlug()});
		cursor.moveToFirst();
		hasImage = cursor.getInt(0) > 0;
		cursor.close();
		return hasImage;
	}

	/**
	 * Looks a person up by the credential identifier within the current event only.
	 */
	public Cursor retrievePersonByCredentialId(String credentialId) {
		Cursor personCursor;

		String rawQuery = "SELECT * FROM person"
		                  + " WHERE credential_id = ? "
		                  + " AND   event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		personCursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{credentialId});

		return personCursor;
	}

	/**
	 * Returns only the id, team and type of the person with this mail address in the current
	 * event.
	 */
	public Cursor retrievePersonByEmail(String email) {
		Cursor personCursor;

		String rawQuery = "SELECT _id,team,type FROM person"
		                  + " WHERE mail = ?"
		                  + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		personCursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{email});

		return personCursor;
	}

	/** Retrieve all subevents of a given <type> registered for a given parent event */
	public Cursor retrieveAllSubeventByType(String subeventType, String whereType, boolean unifiedType, ArrayList<Long> categories
	                                        , String searchText, String parentSlug, boolean orderByStartDateDescending) {

		// restrictedJoin and categoryGroup are mutually exclusive filters; categoryGroup holds the
		// publish-time condition despite its name.
		String restrictedJoin = "";
		String categoryGroup = "";

		String categoryJoin = "";
		// Category filtering keeps subevents in any one of the listed categories (OR); there is no
		// AND mode here.
		if (categories != null && !categories.isEmpty()) {
			categoryJoin = " INNER JOIN categoryRelation ON "
			               + " categoryRelation.link=subevent._id"
			               + " AND categoryRelation.mode = 'subevent'"
			               + " AND categoryRelation.category_id IN (" + TextUtils.join(",", categories) + ")"
			               + " AND categoryRelation.event_slug = '" + parentSlug + "'";
		}

		// With unified type or restricted access, only subevents carrying an active accessed
		// bookmark are listed, and their publish time is not checked. Otherwise every subevent
		// whose pub_time is already in the past is listed.
		if (unifiedType || ResourceManager.getFlag("subevent_restricted_access_enable")) {
			restrictedJoin += " INNER JOIN bookmark ON "
			                  + " bookmark.link=subevent._id"
			                  + " AND bookmark.mode='subevent' "
			                  + " AND bookmark.type = 'accessed'"
			                  + " AND bookmark.active = 1 "
			                  + " AND bookmark.event_slug = '" + parentSlug + "'";
		} else {
			// Milliseconds are divided by 1000 because pub_time, start_time and end_time are
			// stored as Unix seconds.
			categoryGroup = " AND subevent.pub_time < " + Calendar.getInstance().getTimeInMillis() / 1000;
		}

		String orderType = "ASC";
		if (orderByStartDateDescending) {
			orderType = "DESC";
		}

		// Joins the image attachment. GROUP BY subevent._id folds the duplicates from the joins,
		// and the user_level bit mask works as in retrieveMenuByType.
		String rawQuery = "SELECT subevent.*, attachment.source FROM subevent"
		                  + categoryJoin
		                  + restrictedJoin
		                  + " LEFT JOIN attachment ON "
		                  + " attachment.link = subevent._id"
		                  + " AND attachment.type = 'image'"
		                  + " AND attachment.mode = 'subevent'"
		                  + " AND attachment.event_slug = '" + parentSlug + "'"
		                  + " WHERE subevent.type = '" + subeventType + "' "
		                  + whereType
		                  + " AND subevent.event_slug = '" + parentSlug + "'"
		                  + categoryGroup
		                  + " AND (subevent.user_level = 0 "
		                  + " OR subevent.user_level & " + User.getPremium() + ")"
		                  + " GROUP BY subevent._id"
		                  + " ORDER BY subevent.start_time " + orderType + ", subevent.name ASC";

		Cursor cursor;
		if (!TextUtils.isEmpty(searchText)) {
			cursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{"%" + StringNormalizer.normalizeRemovingAccents(searchText) + "%"});
		} else {
			cursor = mSqliteDatabase.rawQuery(rawQuery, null);
		}
		return cursor;
	}

	public static boolean subeventWasAccessed(long subeventId, String subeventSlug) {

		// Only an accessed bookmark from the participant of that subevent's event, with active and
		// value both 1, counts as access. The query reads mSqliteDatabase directly, so getInstance
		// must have run first.
		String rawQuery = "SELECT subevent.*, bookmark.value FROM subevent"
		                  + " INNER JOIN bookmark ON "
		                  + " bookmark.link=subevent._id"
		                  + " AND bookmark.link=" + subeventId
		                  + " AND bookmark.mode='subevent' "
		                  + " AND bookmark.type = 'accessed'"
		                  + " AND bookmark.from_person = " + User.getParticipantId(subeventSlug)
		                  + " AND bookmark.active = 1 "
		                  + " AND bookmark.value = 1 "
		                  + " AND bookmark.event_slug = '" + subeventSlug + "'";

		Cursor cursor = mSqliteDatabase.rawQuery(rawQuery, null);
		boolean result = cursor.getCount() > 0;
		cursor.close();

		return result;
	}


	/** Retrieve all siblings subevents registered for current event */
	public Cursor retrieveAllSiblingSubeventsByType(String type, String searchText) {
		// Sibling subevents share the parent slug found in the event_parent resource of the
		// current event.
		Cursor cursor;
		String parentSlug = ResourceManager.getString("event_parent", AppgradeApplication.getCurrentEventSlug());

		// Under restricted access, only subevents with an active accessed bookmark are kept. The
		// list excludes the current subevent and keeps those still running and already published,
		// earliest start first.
		String rawQuery = "SELECT subevent.* "
		                  + " FROM subevent"
		                  + ((ResourceManager.getFlag("subevent_restricted_access_enable", AppgradeApplication.getAppEventSlug()))
		                     ? " INNER JOIN bookmark ON "
		                     + " bookmark.link=subevent._id"
		                     + " AND bookmark.mode='subevent'"
		                     + " AND bookmark.type='accessed'"
		                     + " AND bookmark.active=1"
		                     + " AND bookmark.event_slug=subevent.event_slug"
		                     : "")
		                  + " WHERE subevent.type = '" + type + "' "
		                  + " AND subevent.end_time > " + Calendar.getInstance().getTimeInMillis() / 1000
		                  + " AND subevent.event_slug = '" + parentSlug + "'"
		                  + " AND subevent.slug != '" + AppgradeApplication.getCurrentEventSlug() + "'"
		                  + " AND subevent.pub_time < " + Calendar.getInstance().getTimeInMillis() / 1000
		                  + " AND (subevent.user_level = 0 "
		                  + " OR subevent.user_level & " + User.getPremium() + ")"
		                  + " GROUP BY subevent._id"
		                  + " ORDER BY subevent.start_time ASC, subevent.name ASC";


		if (!TextUtils.isEmpty(searchText)) {
			cursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{"%" + StringNormalizer.normalizeRemovingAccents(searchText) + "%"});
		} else {
			cursor = mSqliteDatabase.rawQuery(rawQuery, null);
		}

		return cursor;
	}

	/** Retrieve any past subevent of a given <type> registered for current event */
	public boolean hasAnyPastSubeventByType(String type) {
		// When the restricted-access flag is set, only accessed subevents count and the publish
		// time is not checked; otherwise only published ones count.
		boolean hasPast = false;
		String restrictedJoin = "";
		String categoryGroup = "";

		if (ResourceManager.getFlag("subevent_restricted_access_enable")) {
			restrictedJoin = " INNER JOIN bookmark ON "
			                 + " bookmark.link=subevent._id"
			                 + " AND bookmark.mode='subevent'"
			                 + " AND bookmark.type='accessed'"
			                 + " AND bookmark.active=1"
			                 + " AND bookmark.event_slug=subevent.event_slug";
		} else {
			categoryGroup = " AND subevent.pub_time < " + Calendar.getInstance().getTimeInMillis() / 1000;
		}

		// A subevent is past when its end_time is earlier than now in seconds; the method then
		// reports whether any row matched.
		String rawQuery = "SELECT subevent.* FROM subevent"
		                  + restrictedJoin
		                  + " WHERE subevent.type = '" + type + "' "
		                  + " AND subevent.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
		                  + categoryGroup
		                  + " AND subevent.end_time < " + Calendar.getInstance().getTimeInMillis() / 1000;

		Cursor cursor = mSqliteDatabase.rawQuery(rawQuery, null);
		hasPast = cursor.getCount() > 0;
		cursor.close();
		return hasPast;
	}

	/** Return TRUE if there is any user's agenda entity in <time> interval or false otherwise  */
	public boolean hasAnyOnGoingConflict(long id_ongoing, long startTimeMillisecond, long endTimeMillisecond) {
		// applicationSlug and eventSlug hold the same value; the bookmark join and the ongoing
		// filter each use one of them.
		boolean hasConflict = false;

		String applicationSlug = AppgradeApplication.getCurrentEventSlug();
		String eventSlug = AppgradeApplication.getCurrentEventSlug();
		// The arguments are milliseconds, while ongoing start and end dates are stored as Unix
		// seconds.
		long startTime = startTimeMillisecond / 1000;
		long endTime = endTimeMillisecond / 1000;

		// Only ongoings with an active rsvp bookmark are checked, and the one being edited
		// (id_ongoing) is skipped.
		String rawQuery = "SELECT ongoing._id FROM ongoing"
		                  + " INNER JOIN bookmark ON bookmark.mode = 'ongoing'"
		                  + " AND bookmark.link = ongoing._id"
		                  + " AND bookmark.type = 'rsvp'"
		                  + " AND bookmark.event_slug = '" + applicationSlug + "'"
		                  + " AND bookmark.active = 1 "
		                  + " WHERE ongoing.event_slug = '" + eventSlug + "'"
		                  + " AND ongoing._id != '" + id_ongoing + "'"
		                  + " AND ((ongoing.startdate > " + startTime + " AND ongoing.startdate < " + endTime + ")"
		                  + " OR (ongoing.enddate > " + startTime + " AND ongoing.enddate < " + endTime + ")"
		                  + " OR (ongoing.startdate <= " + startTime + " AND ongoing.enddate >= " + endTime + "))";

		Cursor cursor = mSqliteDatabase.rawQuery(rawQuery, null);
		hasConflict = cursor.getCount() > 0;
		cursor.close();

		return hasConflict;
	}

	/** Retrieve subset of companies of a given <type> present in current event */
	public Cursor retrieveAllCompaniesByType(long pageNumber, String type, String whereType, boolean onlyFavorites, boolean recommended
	                                         , ArrayList<Long> categoriesId, CategoryListActivity.CategoryFilterOperator operator, String searchText, CategoryListActivity.SortType sort) {
		// Same layout as the person list: optional category join with AND counting, favorite and
		// recommendation joins that become INNER when filtered, and pages of 20.
		String havingClause = "";
		String categoryID = "";
		String categoryJoin = "";

		// Without categories none of the three pieces are added; with the OR operator only the
		// join is used.
		if (categoriesId != null && !categoriesId.isEmpty()) {
			categoryJoin = " INNER JOIN categoryRelation ON "
			               + " categoryRelation.link=company._id"
			               + " AND categoryRelation.mode= 'company'"
			               + " AND categoryRelation.category_id IN (" + TextUtils.join(",", categoriesId) + ")"
			               + " AND categoryRelation.event_slug = company.event_slug";
			if (operator == CategoryListActivity.CategoryFilterOperator.AND) {
				// Counts how many of the requested categories the company has; the AND mode keeps
				// a company only when this equals the number requested.
				categoryID = "(SELECT COUNT(*) FROM categoryRelation"
				             + " WHERE categoryRelation.link=company._id"
				             + " AND categoryRelation.mode= 'company'"
				             + " AND categoryRelation.category_id IN (" + TextUtils.join(",", categoriesId) + ")"
				             + " AND categoryRelation.event_slug = company.event_slug"
				             + ") as category_count,";
				havingClause = " AND category_count = " + categoriesId.size();
			}
		}

		// recommended makes the recommendation bookmark required; otherwise it only fills the
		// recommendation column.
		String recommendationJoin = (recommended) ? " INNER JOIN " : " LEFT JOIN ";
		recommendationJoin += "bookmark AS bookmarkrecommendation ON "
		                      + " bookmarkrecommendation.link=company._id"
		                      + " AND bookmarkrecommendation.mode='company' "
		                      + " AND bookmarkrecommendation.type = 'recommendation'"
		                      + " AND bookmarkrecommendation.active = 1 "
		                      + " AND bookmarkrecommendation.event_slug = company.event_slug";

		String favoriteJoin = (onlyFavorites) ? " INNER JOIN " : " LEFT JOIN ";
		favoriteJoin += "bookmark AS bookmarkfavorite ON "
		                + " bookmarkfavorite.link=company._id"
		                + " AND bookmarkfavorite.mode='company' "
		                + " AND bookmarkfavorite.type = 'favorite'"
		                + " AND bookmarkfavorite.active = 1 "
		                + " AND bookmarkfavorite.event_slug = company.event_slug";

		// The visited join is always LEFT, so it never removes companies; it only fills the
		// visited column.
		String visitedJoin = " LEFT JOIN bookmark AS bookmarkvisited ON "
		                     + " bookmarkvisited.link=company._id"
		                     + " AND bookmarkvisited.mode='company' "
		                     + " AND bookmarkvisited.type = 'visited'"
		                     + " AND bookmarkvisited.active = 1 "
		                     + " AND bookmarkvisited.event_slug = company.event_slug";

		// type goes into IN (...) and must be a list of quoted types. whereType carries the search
		// placeholder when searchText is non-empty.
		String rawQuery = "SELECT company.*, " + categoryID + "bookmarkfavorite.active AS favorite, "
		                  + "bookmarkvisited.active AS visited, "
		                  + "bookmarkrecommendation.active AS recommendation"
		                  + " FROM company" + categoryJoin + favoriteJoin + visitedJoin + recommendationJoin + " WHERE company.type IN (" + type + ")"
		                  + whereType
		                  + " AND company.name NOT NULL "
		                  + " AND company.name!= '' "
		                  + " AND company.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
		                  + havingClause
		                  + " GROUP BY company._id"
		                  + " ORDER BY " + ((sort == null) ? "company.name COLLATE LOCALIZED ASC" : sort.toSQL())
		                  + " LIMIT 20 OFFSET " + 20L * pageNumber;

		Cursor cursor;
		if (!TextUtils.isEmpty(searchText)) {
			cursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{"%" + StringNormalizer.normalizeRemovingAccents(searchText) + "%"});
		} else {
			cursor = mSqliteDatabase.rawQuery(rawQuery, null);
		}
		return cursor;
	}

	/** Retrieve all the places of favorite companies present in current event */
	public Cursor retrieveAllFavoriteCompaniesWithPlace() {
		// A place appears once for each favorited company linked to it, so a stand shared by two
		// favorite companies is returned twice.
		Cursor cursor;
		String rawQuery = "SELECT place._id"
		                  + " FROM place"
		                  + " INNER JOIN rel_company_place ON "
		                  + " rel_company_place.place_id=place._id"
		                  + " AND rel_company_place.event_slug = place.event_slug"
		                  + " INNER JOIN bookmark ON "
		                  + " bookmark.link=rel_company_place.company_id"
		                  + " AND bookmark.mode = 'company' "
		                  + " AND bookmark.type = 'favorite' "
		                  + " AND bookmark.active = 1 "
		                  + " AND bookmark.event_slug = place.event_slug"
		                  + " WHERE place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		cursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return cursor;
	}

	/** Retrieve all the places of visited companies present in current event */
	public Cursor retrieveAllVisitedCompaniesWithPlace() {
		// Same join as the favorite query, using the visited bookmark type instead.
		Cursor cursor;
		String rawQuery = "SELECT place._id"
		                  + " FROM place"
		                  + " INNER JOIN rel_company_place ON "
		                  + " rel_company_place.place_id=place._id"
		                  + " AND rel_company_place.event_slug = place.event_slug"
		                  + " INNER JOIN bookmark ON "
		                  + " bookmark.link=rel_company_place.company_id"
		                  + " AND bookmark.mode = 'company' "
		                  + " AND bookmark.type = 'visited' "
		                  + " AND bookmark.active = 1 "
		                  + " AND bookmark.event_slug = place.event_slug"
		                  + " WHERE place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		cursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return cursor;
	}


	/**
	 * Shortcut for the current event.
	 */
	public Cursor retrieveCompanyById(long id) {
		return retrieveCompanyById(id, AppgradeApplication.getCurrentEventSlug());
	}

	/** Retrieve a company given <id>*/
	public Cursor retrieveCompanyById(long id, String appCurrentSlug) {
		// LEFT JOINs keep a company that has no place, with null place columns; a company linked
		// to several places returns one row per place.
		Cursor companyCursor;

		String rawQuery;
		rawQuery = "SELECT company.*, place.name AS place_name, place._id AS place__id"
		           + " FROM company"
		           + " LEFT JOIN rel_company_place ON "
		           + " rel_company_place.company_id=company._id"
		           + " AND rel_company_place.event_slug = company.event_slug"
		           + " LEFT JOIN place ON "
		           + " place._id=rel_company_place.place_id"
		           + " AND place.event_slug = company.event_slug"
		           + " WHERE company._id= ?"
		           + " AND company.event_slug = ?";
		companyCursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{String.valueOf(id), appCurrentSlug});

		return companyCursor;
	}

	/** Retrieve active bookmarks given <entity> */
	public Cursor retrieveBookmarkByEntityId(Entity entity, String appCurrentSlug) {
		// link is a TEXT column, so the entity id is compared as a quoted string.
		Cursor bookmarkRelationCursor;

		String rawQuery = "SELECT * FROM bookmark"
		                  + " WHERE link='" + entity.getId() + "'"
		                  + " AND mode=?"
		                  + " AND active = 1"
		                  + " AND event_slug = ?";
		bookmarkRelationCursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{String.valueOf(entity.getEntity()), appCurrentSlug});

		return bookmarkRelationCursor;
	}

	/** Retrieve active bookmarks given an <entity> that may not be synced yet */
	public Cursor retrieveBookmarkByAsyncEntityId(AsyncEntity entity) {
		// Shortcut for the current event.
		return retrieveBookmarkByAsyncEntityId(entity, AppgradeApplication.getCurrentEventSlug());
	}

	public Cursor retrieveBookmarkByAsyncEntityId(AsyncEntity entity, String appCurrentSlug) {
		Cursor bookmarkRelationCursor;

		// Matches a bookmark saved against the entity's local id (temp_link) or against its server
		// id. A link of '0' is excluded so that an entity whose server id is still 0 does not pick
		// up every bookmark stored with link '0'.
		String rawQuery = "SELECT * FROM bookmark"
		                  + " WHERE (temp_link=" + entity.getId() + " OR "
		                  + "(link='" + entity.getRalfId() + "' AND link!='0'))"
		                  + " AND mode=?"
		                  + " AND active = 1"
		                  + " AND event_slug = ?";
		bookmarkRelationCursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{String.valueOf(entity.getEntity()), appCurrentSlug});

		return bookmarkRelationCursor;
	}

	/** Retrieve the comments of a given <interaction> */
	public Cursor retrieveCommentsByEntityId(Interaction interaction) {
		// Returns the active comments on the interaction, oldest first, each with the author's
		// name and photo.
		Cursor bookmarkRelationCursor;

		String blacklist = "";
		if (User.isLoggedIn()) {
			// Comments from people in either direction of the user's active blacklist are left
			// out, but only when logged in.
			blacklist = " AND bookmark.from_person NOT IN "
			            + "(SELECT blacklist.link FROM blacklist"
			            + " WHERE blacklist.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' AND blacklist.from_person = " + User.getParticipantId()
			            + " AND blacklist.mode = 'person' AND blacklist.active = 1"
			            + " UNION "
			            + " SELECT blacklist.from_person FROM blacklist"
			            + " WHERE blacklist.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' AND blacklist.mode = 'person' AND blacklist.link = " + User.getParticipantId()
			            + " AND blacklist.active = 1)";
		}

		// The INNER JOIN on person drops comments whose author has no person row in that event.
		String rawQuery = "SELECT bookmark.*,"
		                  + "person.name AS person_name,"
		                  + "person.photo AS person_photo"
		                  + " FROM bookmark"
		                  + " INNER JOIN person ON  person._id=bookmark.from_person"
		                  + " AND person.event_slug = bookmark.event_slug"
		                  + " WHERE bookmark.link='" + interaction.getId() + "'"
		                  + " AND bookmark.mode='" + interaction.getEntity() + "'"
		                  + " AND bookmark.active= 1"
		                  + " AND bookmark.type='comment'"
		                  + " AND bookmark.event_slug = '" + interaction.getEventSlug() + "'"
		                  + blacklist
		                  + " ORDER BY pub_date";
		bookmarkRelationCursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return bookmarkRelationCursor;
	}

	public void updateBookmark(Bookmark bookmark) {
		// temp_link and event_slug are not written, so an update keeps the values the row was
		// created with.
		ContentValues values = new ContentValues();

		values.put("ralf_id", bookmark.getRalfId());
		values.put("ext_id", bookmark.getExtId());
		values.put("active", bookmark.getActive());
		values.put("name", bookmark.getName());
		values.put("info", bookmark.getInfo());
		values.put("value", bookmark.getValue());
		values.put("mode", bookmark.getMode());
		values.put("link", bookmark.getLink());
		values.put("type", bookmark.getType());
		values.put("sync", bookmark.isSynced());
		values.put("last_update", bookmark.getLastUpdate());
		values.put("from_person", bookmark.getFromPerson());
		values.put("pub_date", bookmark.getPubDate());

		// Only a row of the current event is updated; a bookmark stored under another slug is left
		// unchanged.
		mSqliteDatabase.update("bookmark", values, "_id=?  AND event_slug =?", new String[]{String.valueOf(bookmark.getId()), AppgradeApplication.getCurrentEventSlug()});
	}

	public long createBookmark(Bookmark bookmark, String eventSlug) {
		// insert returns the new row id, or -1 when SQLite rejects the row, for example when a NOT
		// NULL column such as value, mode or link is null.
		long bookmarkId = 0;
		ContentValues values = new ContentValues();
		values.put("ralf_id", bookmark.getRalfId());
		values.put("ext_id", bookmark.getExtId());
		values.put("active", bookmark.getActive());
		values.put("name", bookmark.getName());
		values.put("info", bookmark.getInfo());
		values.put("value", bookmark.getValue());
		values.put("mode", bookmark.getMode());
		values.put("link", bookmark.getLink());
		values.put("temp_link", bookmark.getTempLink());
		values.put("type", bookmark.getType());
		values.put("sync", bookmark.isSynced());
		values.put("last_update", bookmark.getLastUpdate());
		values.put("from_person", bookmark.getFromPerson());
		values.put("pub_date", bookmark.getPubDate());
		values.put("event_slug", eventSlug);

		// "_id" is the null-column hack, needed only if values were empty; here values is never
		// empty.
		bookmarkId = mSqliteDatabase.insert("bookmark", "_id", values);

		return bookmarkId;
	}

	public void deleteBookmark(Bookmark bookmark) {
		// Deletes by the bookmark's own event slug, not the current one, unlike updateBookmark.
		mSqliteDatabase.delete("bookmark", "_id=?  AND event_slug =?", new String[]{String.valueOf(bookmark.getId()), bookmark.getEventSlug()});
	}

	public void updateBookmarkCount(String type, Entity entity, int count) {
		ContentValues values = new ContentValues();
		values.put("event_slug", entity.getEventSlug());
		values.put("type", type);
		values.put("mode", entity.getEntity());
		values.put("link", entity.getId());
		values.put("count", count);

		// With CONFLICT_REPLACE on the primary key (type, mode, link, event_slug), this inserts a
		// new count or overwrites the old one, so it works as an upsert.
		mSqliteDatabase.insertWithOnConflict("bookmark_count", "mode", values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void updateBookmarkCount(String type, Entity entity, boolean increment) {
		// Adds or subtracts 1 in place. When no row exists for the key nothing happens, so a count
		// must first be created with the overload that takes a number.
		String rawQuery = "UPDATE bookmark_count SET count = count" + (increment ? " + 1 " : " - 1")
		                  + " WHERE event_slug = '" + entity.getEventSlug() + "'"
		                  + " AND type = '" + type + "'"
		                  + " AND mode = '" + entity.getEntity() + "'"
		                  + " AND link = " + entity.getId();

		mSqliteDatabase.execSQL(rawQuery);
	}

	public Cursor getCompaniesMatches(String query) {
		// The query text is used as given; unlike the list searches, it is not stripped of accents
		// before matching search_ascii.
		String columns[] = {"_id", "name"};
		String selection = "search_ascii LIKE ? AND event_slug = ?";
		String[] selectionArgs = {"%" + query + "%", AppgradeApplication.getCurrentEventSlug()};
		return  mSqliteDatabase.query("company", columns, selection, selectionArgs, null, null, "name");
	}

	/** Retrieve a company given <standId>*/
	public Cursor retrieveCompanyByStandId(long standId) {
		// standId is a place id; the result has one row for each company linked to that place in
		// the current event.
		Cursor companyCursor;
		String rawQuery;

		rawQuery = "SELECT company.name, company._id, company.photo"
		           + " FROM company"
		           + " INNER JOIN rel_company_place ON "
		           + " rel_company_place.company_id=company._id"
		           + " AND rel_company_place.event_slug = company.event_slug"
		           + " INNER JOIN place ON "
		           + " place._id=rel_company_place.place_id"
		           + " AND place._id='" + standId + "' "
		           + " AND place.event_slug = company.event_slug"
		           + " WHERE company.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		companyCursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return companyCursor;
	}

	/**
	 * filter matches company.name as a substring; an empty filter lists every company that has at
	 * least one place.
	 */
	public Cursor retrieveCompaniesWithPlaces(String filter) {
		Cursor cursor;
		String whereFilter = "";
		String[] args = null;
		if (!TextUtils.isEmpty(filter)) {
			whereFilter = " AND company.name LIKE ?";
			args = new String[]{"%" + filter + "%"};
		}
		// GROUP BY gives one row per company, so a company with several places reports only one
		// place__id.
		String rawQuery = "SELECT company.*, place._id AS place__id"
		                  + " FROM company"
		                  + " INNER JOIN rel_company_place ON  rel_company_place.company_id=company._id"
		                  + " AND rel_company_place.event_slug = company.event_slug"
		                  + " INNER JOIN place ON "
		                  + " place._id=rel_company_place.place_id"
		                  + " AND place.event_slug = company.event_slug"
		                  + " WHERE company.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
		                  + whereFilter
		                  + " GROUP BY company._id"
		                  + " ORDER BY name COLLATE LOCALIZED ASC";
		cursor = mSqliteDatabase.rawQuery(rawQuery, args);
		return cursor;
	}

	/**
	 * Returns the link value of every floorplan-mode menu entry in the current event.
	 */
	public Cursor retrieveFloorplanType() {
		Cursor cursor;

		String rawQuery = "SELECT link"
		                  + " FROM menu"
		                  + " WHERE mode = 'floorplan'"
		                  + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

		cursor = mSqliteDatabase.rawQuery(rawQuery, null);
		return cursor;
	}

	/** Retrieve floor image for current event*/
	public Cursor retrieveFloorplanImageUrl() {
		// Reads the background_image meta value for the current event; the cursor is empty when
		// none is set.
		Cursor cursor;

		String rawQuery = "SELECT info"
		                  + " FROM meta"
		                  + " WHERE name='background_image'"
		                  + " AND type='entity_meta'"
		                  + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

		cursor = mSqliteDatabase.rawQuery(rawQuery, null);
		return cursor;
	}

	/** Retrieve all category for given <entity type and body id>*/
	public Cursor retrieveCategoryByEntityId(String bodyType, long bodyId, String eventSlug) {
		// Categories the entity is linked to, one row each, sorted by name; the slug is bound
		// twice, for the relation and for the category.
		Cursor cursor;
		String rawQuery;

		rawQuery = "SELECT category.*  FROM category"
		           + " INNER JOIN categoryRelation ON "
		           + " categoryRelation.category_id = category._id"
		           + " AND categoryRelation.mode= ?"
		           + " AND categoryRelation.link = " + bodyId
		           + " AND categoryRelation.event_slug = ?"
		           + " WHERE category.event_slug = ?"
		           + " GROUP BY category._id"
		           + " ORDER BY category.name";

		cursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{bodyType, eventSlug, eventSlug});

		return cursor;
	}

	/** Retrieve the categories with a parent used by a given entity type */
	public Cursor retrieveSubcategoryByEntity(String entity, String entityType) {
		// entity is used both as a table name and as the relation mode. The query keeps child
		// categories (parent != 0) linked to at least one row of that table with the given type,
		// ordered by parent, then name.
		Cursor cursor;
		String rawQuery;

		rawQuery = "SELECT category.*  FROM category"
		           + " INNER JOIN categoryRelation ON "
		           + " categoryRelation.category_id = category._id"
		           + " AND categoryRelation.mode= '" + entity + "' "
		           + " AND categoryRelation.event_slug = category.event_slug"
		           + " INNER JOIN " + entity + " ON "
		           + " " + entity + "._id=categoryRelation.link"
		           + " AND  " + entity + ".event_slug=categoryRelation.event_slug"
		           + " AND " + entity + ".type='" + entityType + "' "
		           + " WHERE category.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
		           + " AND category.parent !=0"
		           + " GROUP BY category._id"
		           + " ORDER BY category.parent, category.name";

		cursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return cursor;
	}

	public Cursor retrieveCategoryByEntity(String entity, String entityType) {
		Cursor cursor;
		String rawQuery;

		// Same join as the subcategory query without the parent filter, so parents and children
		// are both returned.
		rawQuery = "SELECT category.*  FROM category"
		           + " INNER JOIN categoryRelation ON "
		           + " categoryRelation.category_id = category._id"
		           + " AND categoryRelation.mode= '" + entity + "' "
		           + " AND categoryRelation.event_slug = category.event_slug"
		           + " INNER JOIN " + entity + " ON "
		           + " " + entity + "._id=categoryRelation.link"
		           + " AND  " + entity + ".event_slug=categoryRelation.event_slug"
		           + " AND " + entity + ".type='" + entityType + "' "
		           + " WHERE category.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
		           + " GROUP BY category._id"
		           + " ORDER BY category.name";

		cursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return cursor;
	}

	/** Retrieve the top level categories that are parents of other categories */
	public Cursor retrieveSuperCategoryByEntity() {
		Cursor cursor;
		String rawQuery;

		// The subquery collects every non-null parent value; the outer query keeps top-level
		// categories (parent 0 or NULL) whose id is among them, that is, top-level categories that
		// have children.
		rawQuery = "SELECT * "
		           + " FROM category"
		           + " WHERE _id IN ( SELECT DISTINCT(parent) FROM category WHERE (parent != 0 OR parent IS NOT NULL)"
		           + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "')"
		           + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
		           + " AND (parent =0 OR parent IS NULL)"
		           + " GROUP BY _id"
		           + " ORDER BY name";

		cursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return cursor;
	}

	public Cursor retrieveLoginOptionSuperCategories(String appCurrentSlug) {
		Cursor cursor;
		String rawQuery;

		// Like retrieveSuperCategoryByEntity for an explicit slug, but keeps only categories with
		// login_option above 0, so they can be offered at login.
		rawQuery = "SELECT * "
		           + " FROM category"
		           + " WHERE _id IN ( SELECT DISTINCT(parent) FROM category WHERE parent != 0 OR parent IS NOT NULL"
		           + " AND event_slug = '" + appCurrentSlug + "')"
		           + " AND event_slug = '" + appCurrentSlug + "'"
		           + " AND (parent =0 OR parent IS NULL)"
		           + " AND login_option >0"
		           + " GROUP BY _id"
		           + " ORDER BY name";

		cursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return cursor;
	}

	public boolean hasRequiredLoginOptionSuperCategoriesNotSelected(String appCurrentSlug, List<Long> categoryIds) {
		Cursor cursor;
		String rawQuery;

		// Counts top-level categories with login_option above 1 that are not the parent of any
		// selected id. For a category 5 with children 11 and 12, selecting [11] puts 5 in the
		// subquery so it is not counted, while selecting [20] counts it and the method returns
		// true.
		rawQuery = "SELECT COUNT(*) "
		           + " FROM category"
		           + " WHERE _id NOT IN ( SELECT DISTINCT(parent) FROM category WHERE (parent != 0 OR parent IS NOT NULL)"
		           + " AND event_slug = '" + appCurrentSlug + "'"
		           + " AND _id IN (" + TextUtils.join(",", categoryIds) + "))"
		           + " AND event_slug = '" + appCurrentSlug + "'"
		           + " AND (parent =0 OR parent IS NULL)"
		           + " AND login_option > 1";

		cursor = mSqliteDatabase.rawQuery(rawQuery, null);
		boolean hasNotSelected = false;
		cursor.moveToFirst();
		hasNotSelected = cursor.getInt(0) > 0;
		cursor.close();

		return hasNotSelected;
	}

	public Cursor retrieveLoginOptionSubCategories(String appCurrentSlug) {
		Cursor cursor;
		String rawQuery;

		// The bare "_id" condition is true for any non-zero id, so only rows with _id 0 or NULL
		// drop out; the result is every child category of the event.
		rawQuery = "SELECT * "
		           + " FROM category"
		           + " WHERE _id"
		           + " AND event_slug = '" + appCurrentSlug + "'"
		           + " AND (parent != 0 AND parent IS NOT NULL)"
		           + " GROUP BY _id"
		           + " ORDER BY name";

		cursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return cursor;
	}

	/** Return true if event has any category enabled for login, false otherwise. */
	public boolean hasLoginOptionCategories(String appCurrentSlug) {
		// login_option above 0 marks a category as offered at login.
		boolean hasCategories = false;

		Cursor cursor = mSqliteDatabase.rawQuery("SELECT COUNT(*) FROM category WHERE "
		                                         + "event_slug = ?"
		                                         + " AND login_option > 0", new String[]{appCurrentSlug});
		cursor.moveToFirst();
		hasCategories = cursor.getInt(0) > 0;
		cursor.close();
		return hasCategories;
	}

	public Cursor retrieveMyInterests(String eventSlug) {
		Cursor cursor;

		// Returns the current participant's category links in the given event, read as that
		// person's interests.
		String rawQuery = "SELECT * FROM categoryRelation"
		                  + " WHERE mode = 'person'"
		                  + " AND link = " + User.getParticipantId(eventSlug)
		                  + " AND event_slug = ?";

		cursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{eventSlug});

		return cursor;
	}

	/** Retrieve the categories without parent and without children used by a given entity type */
	public Cursor retrieveNoParentCategory(String entity, String entityType) {
		Cursor cursor;
		String rawQuery;

		// Keeps categories linked to rows of the entity table with the given type that are
		// top-level (parent 0) and are no other category's parent.
		rawQuery = "SELECT category.*  FROM category"
		           + " INNER JOIN categoryRelation ON "
		           + " categoryRelation.category_id = category._id"
		           + " AND categoryRelation.mode= '" + entity + "' "
		           + " AND categoryRelation.event_slug = category.event_slug"
		           + " INNER JOIN " + entity + " ON "
		           + " " + entity + "._id=categoryRelation.link"
		           + " AND  " + entity + ".event_slug=categoryRelation.event_slug"
		           + " AND " + entity + ".type='" + entityType + "' "
		           + " WHERE category.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
		           + " AND category._id NOT IN "
		           + "(SELECT DISTINCT(parent) FROM category WHERE "
		           + "category.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "')"
		           + " AND parent=0"
		           + " GROUP BY category._id"
		           + " ORDER BY category.parent, category.name";

		cursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return cursor;
	}

	public Cursor retrieveAllCategories() {
		Cursor cursor;
		String rawQuery;

		// Not limited by event: returns every stored category of every event, ordered by parent,
		// then name.
		rawQuery = "SELECT category.*  FROM category"
		           + " GROUP BY category._id"
		           + " ORDER BY category.parent, category.name";

		cursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return cursor;
	}

	/** Retrieve a place given <companyId>*/
	public Cursor retrievePlaceByCompanyId(long companyId) {
		// Shortcut for the current event.
		return retrievePlaceByCompanyId(companyId, AppgradeApplication.getCurrentEventSlug());
	}

	public Cursor retrievePlaceByCompanyId(long companyId, String eventSlug) {
		Cursor placeCursor;

		// Returns the places linked to the company, each carrying the company's own place name as
		// company_company_place_name.
		String rawQuery = "SELECT place.*, company.company_place_name AS company_company_place_name"
		                  + " FROM place"
		                  + " INNER JOIN rel_company_place ON "
		                  + " rel_company_place.place_id=place._id"
		                  + " AND rel_company_place.event_slug = place.event_slug"
		                  + " INNER JOIN company ON "
		                  + " company._id=rel_company_place.company_id"
		                  + " AND company._id=" + companyId
		                  + " AND company.event_slug = place.event_slug"
		                  + " WHERE place.event_slug = '" + eventSlug + "'";
		placeCursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return placeCursor;
	}


	/** Retrieve all stands registered for current event */
	public Cursor retrieveAllStands() {
		// Excludes floor-type places. The LEFT JOINs keep places without a company, and GROUP BY
		// keeps one row per place, so a shared stand reports one of its companies.
		Cursor standsCursor;

		String rawQuery = "SELECT place.*, company._id AS company__id, "
		                  + "company.name AS company_name"
		                  + " FROM place"
		                  + " LEFT JOIN rel_company_place ON "
		                  + " rel_company_place.place_id=place._id"
		                  + " AND rel_company_place.event_slug = place.event_slug"
		                  + " LEFT JOIN company ON "
		                  + " company._id=rel_company_place.company_id"
		                  + " AND company.event_slug = place.event_slug"
		                  + " WHERE place.type != 'floor'"
		                  + " AND   place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
		                  + " GROUP BY place._id";
		standsCursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return standsCursor;
	}

	/** Retrieve all places of a given <type> registered for current event */
	public Cursor retrievePlaceByType(String type) {

		// Returns id, name, info and floor of the current event's places of one type, in no set
		// order.
		String columns[] = {"_id", "name", "info", "floor"};
		String args[] = {type,  AppgradeApplication.getCurrentEventSlug()};

		Cursor placeCursor = mSqliteDatabase.query("place", columns, "type = ? AND event_slug= ?", args, null, null, null);

		return placeCursor;
	}

	/** Retrieve all places of a given <type> and <info> registered for current event */
	public Cursor retrievePlaceByTypeAndInfo(String type, String info) {
		// Same as the type lookup, also requiring an exact info value.
		String columns[] = {"_id", "name", "info", "floor"};
		String args[] = {type, info, AppgradeApplication.getCurrentEventSlug()};
		Cursor placeCursor = mSqliteDatabase.query("place", columns, "type = ? AND info = ? AND event_slug = ?", args, null, null, null);

		return placeCursor;
	}

	/** Retrieve all visible services filtered by the given text */
	public Cursor retrieveAllVisibleServicesName(String query) {

		Cursor servicesCursor;
		String textForSearch = "";
		String[] args = null;
		// Services are listed by info text, which is the label a user searches for.
		String order = " ORDER BY info";

		if (!TextUtils.isEmpty(query)) {
			textForSearch     = " AND info LIKE ?";
			args = new String[]{"%" + query + "%"};
		}

		// Wall, stand, hidden-wall and floor places are structural and left out. GROUP BY type,
		// info returns one row per distinct pair, so repeated places of the same service appear
		// once.
		String rawQuery = "SELECT * "
		                  + " FROM place"
		                  + " WHERE type NOT IN ('wall','stand','hidden_wall', 'floor') "
		                  + " AND info IS NOT NULL "
		                  + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
		                  + textForSearch
		                  + " GROUP BY type, info"
		                  + order;

		servicesCursor = mSqliteDatabase.rawQuery(rawQuery, args);

		return servicesCursor;
	}




	/** Return TRUE current event has any visble service, false otherwise */
	public boolean hasAnyVisibleService() {
		boolean hasService = false;

		// Passing an empty string skips the LIKE filter, so every visible service of the event is
		// counted.
		Cursor servicesCursor = retrieveAllVisibleServicesName("");

		hasService = servicesCursor.getCount() > 0;
		servicesCursor.close();

		return hasService;
	}

	/** Return TRUE if there is any company registered for current event, false otherwise */
	public boolean hasExhibitors() {
		// COUNT(*) always yields one row, so moveToFirst is not checked.
		boolean hasCompanies = false;

		Cursor companyCursor = mSqliteDatabase.rawQuery("SELECT COUNT(*) FROM company"
		                       + " WHERE event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'", null);
		companyCursor.moveToFirst();
		hasCompanies = companyCursor.getInt(0) > 0 ? true : false;
		companyCursor.close();
		return hasCompanies;
	}

	/** Return TRUE if the current event has any place, with or without a company associated,
	 * false otherwise
	 * **/
	public boolean hasExhibitorsWithStands() {
		boolean hasCompanies = false;
		// Because both joins are LEFT, any place of the event makes this true, even one with no
		// company; LIMIT 1 stops after the first row.
		String rawQuery = "SELECT company._id AS company__id"
		                  + " FROM place"
		                  + " LEFT JOIN rel_company_place ON "
		                  + " rel_company_place.place_id=place._id"
		                  + " AND rel_company_place.event_slug = place.event_slug"
		                  + " LEFT JOIN company ON "
		                  + " company._id=rel_company_place.company_id"
		                  + " AND company.event_slug = place.event_slug"
		                  + " WHERE place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' LIMIT 1";
		Cursor standsCursor = mSqliteDatabase.rawQuery(rawQuery, null);
		hasCompanies = standsCursor.getCount() > 0 ? true : false;
		standsCursor.close();

		return hasCompanies;
	}

	/** Retrieve greatest x, y, width, height places*/
	public Cursor retrieveMapMaxSize() {
		// An aggregate without GROUP BY always returns one row; when the event has no places all
		// four values are null.
		Cursor mapCursor;

		String rawQuery = "SELECT MAX(x) AS MAX_X"
		                  + ", MAX(y) AS MAX_Y"
		                  + ", MAX(height) AS MAX_HEIGHT"
		                  + ", MAX(width) AS MAX_WIDTH "
		                  + " FROM place"
		                  + " WHERE place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

		mapCursor = mSqliteDatabase.rawQuery(rawQuery, null);
		return mapCursor;
	}

	/** Retrieve a advertisement given <id>*/
	public Cursor retrieveAdvertisementById(long id) {
		// Looks an advertisement up by id within the current event; the cursor has at most one
		// row.
		Cursor advertisementCursor;
		String columns[] = {"_id", "type", "link", "mode", "photo"};
		String args[] = {String.valueOf(id), AppgradeApplication.getCurrentEventSlug()};
		advertisementCursor = mSqliteDatabase.query("advertisement", columns, "_id = ? AND event_slug= ?", args, null, null, null);

		return advertisementCursor;
	}

	/** Retrieve all advertisements <type> for current event*/
	public Cursor retrieveAdvertisementsByType(String type) {
		// Returns the current event's advertisements of one type, in no set order.
		Cursor advertisementCursor;
		String columns[] = {"_id", "type", "link", "mode", "photo"};
		String args[] = {type, AppgradeApplication.getCurrentEventSlug()};
		advertisementCursor = mSqliteDatabase.query("advertisement", columns, "type = ? AND event_slug= ?", args, null, null, null);

		return advertisementCursor;
	}

	/** Retrieve all products registered for current event */
	public Cursor retrieveAllProducts(long pageNumber, String modePersonType, String modeSearchProduct, boolean onlyFavorites, boolean recommended, ArrayList<Long> categoriesId, CategoryListActivity.CategoryFilterOperator operator, String searchText, CategoryListActivity.SortType sort) {
		// Paged product list with the same category, favorite and recommendation handling as the
		// company and person lists.
		Cursor productCursor;
		String categoryID = "";
		String havingClause = "";

		// recommended makes the recommendation bookmark required; otherwise it only fills the
		// column.
		String recommendationJoin = (recommended) ? " INNER JOIN " : " LEFT JOIN ";
		recommendationJoin += "bookmark AS bookmarkrecommendation ON "
		                      + " bookmarkrecommendation.link=product._id"
		                      + " AND bookmarkrecommendation.mode='product' "
		                      + " AND bookmarkrecommendation.type = 'recommendation'"
		                      + " AND bookmarkrecommendation.active = 1 "
		                      + " AND bookmarkrecommendation.event_slug = product.event_slug";

		String favoriteJoin = (onlyFavorites) ? " INNER JOIN " : " LEFT JOIN ";
		favoriteJoin += "bookmark AS bookmarkfavorite ON "
		                + " bookmarkfavorite.link=product._id"
		                + " AND bookmarkfavorite.mode='product' "
		                + " AND bookmarkfavorite.type = 'favorite'"
		                + " AND bookmarkfavorite.active = 1 "
		                + " AND bookmarkfavorite.event_slug = product.event_slug";

		String categoryJoin = "";
		// With the AND operator, category_count must equal the number of ids requested, as in
		// retrieveAllPersonsByType.
		if (categoriesId != null && !categoriesId.isEmpty()) {
			categoryJoin = " INNER JOIN categoryRelation ON "
			               + " categoryRelation.link=product._id"
			               + " AND categoryRelation.mode= 'product'"
			               + " AND categoryRelation.category_id IN (" + TextUtils.join(",", categoriesId) + ")"
			               + " AND categoryRelation.event_slug = product.event_slug";
			if (operator == CategoryListActivity.CategoryFilterOperator.AND) {
				categoryID = "(SELECT COUNT(*) FROM categoryRelation"
				             + " WHERE categoryRelation.link=product._id"
				             + " AND categoryRelation.mode= 'product'"
				             + " AND categoryRelation.category_id IN (" + TextUtils.join(",", categoriesId) + ")"
				             + " AND categoryRelation.event_slug = product.event_slug"
				             + ") as category_count,";
				havingClause = " AND category_count = " + categoriesId.size();
			}
		}

		// The thumbnail attachment is LEFT joined, so products without one are kept with a null
		// source. modeSearchProduct carries any extra conditions and the search placeholder when
		// searchText is non-empty.
		String rawQuery = "SELECT product.*, attachment.source, "
		                  + categoryID + "bookmarkfavorite.active AS favorite,"
		                  + "bookmarkrecommendation.active AS recommendation"
		                  + " FROM product"
		                  + " LEFT JOIN attachment ON "
		                  + " attachment.link = product._id"
		                  + " AND attachment.type = 'thumbnail'"
		                  + " AND attachment.mode = 'product'"
		                  + " AND attachment.event_slug = product.event_slug"
		                  + categoryJoin + favoriteJoin + recommendationJoin
		                  + " WHERE product.type ='" + modePersonType + "' "
		                  + modeSearchProduct
		                  + " AND product.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
		                  + " AND product.name != '' "
		                  + havingClause
		                  + " GROUP BY product._id"
		                  + " ORDER BY " + ((sort == null) ? "product.name COLLATE LOCALIZED ASC" : sort.toSQL())
		                  + " LIMIT 20 OFFSET " + 20L * pageNumber;

		if (!TextUtils.isEmpty(searchText)) {
			productCursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{"%" + StringNormalizer.normalizeRemovingAccents(searchText) + "%"});
		} else {
			productCursor = mSqliteDatabase.rawQuery(rawQuery, null);
		}

		return productCursor;
	}

	/** Retrieve a product given <id>*/
	public Cursor retrieveProductById(long id, String eventSlug) {
		// LEFT JOINs on thumbnail, company and place keep the product even when those are missing;
		// the extra columns are then null.
		Cursor productCursor;

		String rawQuery = "SELECT product.*, attachment.source"
		                  + ",company.name AS company_name, "
		                  + "company._id AS company__id, "
		                  + "company.company_place_name AS company_company_place_name, "
		                  + "company.photo AS company_photo, "
		                  + "place.name AS place_name, "
		                  + "place._id AS place__id"
		                  + " FROM product"
		                  + " LEFT JOIN attachment"
		                  + " ON  attachment.link=product._id"
		                  + " AND attachment.type = 'thumbnail'"
		                  + " AND attachment.mode = 'product' "
		                  + " AND attachment.event_slug = product.event_slug"
		                  + " LEFT JOIN company"
		                  + " ON  company._id=product.company"
		                  + " AND company.event_slug = product.event_slug"
		                  + " LEFT JOIN place"
		                  + " ON  place._id=product.place"
		                  + " AND place.event_slug = product.event_slug"
		                  + " WHERE product._id=" + id
		                  + " AND product.event_slug = '" + eventSlug + "'";

		productCursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return productCursor;
	}

	/** Retrieve attachment of a <type> for a given product*/
	public Cursor retrieveAttachmentsByProductId(long productId, String type) {
		// Shortcut for the current event.
		return retrieveAttachmentsByProductId(productId, type, AppgradeApplication.getCurrentEventSlug());
	}

	public Cursor retrieveAttachmentsByProductId(long productId, String type, String eventSlug) {
		Cursor attachmentCursor;
		String columns[] = {"source"};

		// mode is fixed to product, and rows with an empty source are left out.
		String args[] = {String.valueOf(productId), "product", type, eventSlug};
		attachmentCursor = mSqliteDatabase.query("attachment", columns, "link=?"
		                   + " AND mode=?"
		                   + " AND type =?"
		                   + " AND source <> ''"
		                   + " AND event_slug = ?",
		                   args, null, null, null);
		return attachmentCursor;
	}

	/** Retrieve attachments for a given entity*/
	public Cursor retrieveAttachmentsByEntityId(String entityType, long entityId, String eventSlug) {
		// Returns every attachment type of the entity with a non-empty source, in no set order.
		Cursor attachmentCursor;
		String columns[] = {"source", "type"};

		String args[] = {String.valueOf(entityId), entityType, eventSlug};
		attachmentCursor = mSqliteDatabase.query("attachment", columns, "link=?"
		                   + " AND mode=?"
		                   + " AND source <> ''"
		                   + " AND event_slug = ?",
		                   args, null, null, null);
		return attachmentCursor;
	}

	public Cursor retrieveAttachmentsByEntityIdFromParent(String entityType, long entityId) {
		Cursor attachmentCursor;
		String columns[] = {"source", "type"};

		// Always reads under the app event slug rather than a passed one, so attachments stored
		// for the parent event are found.
		String args[] = {String.valueOf(entityId), entityType, AppgradeApplication.getAppEventSlug()};
		attachmentCursor = mSqliteDatabase.query("attachment", columns, "link=?"
		                   + " AND mode=?"
		                   + " AND source <> ''"
		                   + " AND event_slug = ?",
		                   args, null, null, null);
		return attachmentCursor;
	}

	/** Retrieve subset of on goings of a given <type> present in current event */
	public Cursor retrieveAllCalendarOnGoingsByType(long pageNumber, boolean isMyNetwork, String modeSearchOnGoing, String whereType, boolean onlyFavorites, boolean onlyRecommendations, ArrayList<Long> categories, CategoryListActivity.CategoryFilterOperator categoryOperator, String searchText) {
		// Paged list of ongoings of one type, with favorite, recommendation, rsvp flag and rsvp
		// count columns, earliest first.
		Cursor onGoingsCursor;
		String categoryID = "";
		String categoryJoin = "";
		String havingClause = "";

		// Category filtering has the same OR join and optional AND counting as the other paged
		// lists.
		if (categories != null && !categories.isEmpty()) {
			categoryJoin = " INNER JOIN categoryRelation ON "
			               + " categoryRelation.link=ongoing._id"
			               + " AND categoryRelation.mode= 'ongoing'"
			               + " AND categoryRelation.category_id IN (" + TextUtils.join(",", categories) + ")"
			               + " AND categoryRelation.event_slug = ongoing.event_slug";
			if (categoryOperator == CategoryListActivity.CategoryFilterOperator.AND) {
				categoryID = "(SELECT COUNT(*) FROM categoryRelation"
				             + " WHERE categoryRelation.link=ongoing._id"
				             + " AND categoryRelation.mode= 'ongoing'"
				             + " AND categoryRelation.category_id IN (" + TextUtils.join(",", categories) + ")"
				             + " AND categoryRelation.event_slug = ongoing.event_slug"
				             + ") as category_count,";
				havingClause = " AND category_count = " + categories.size();
			}
		}

		// onlyRecommendations makes the recommendation bookmark required.
		String recommendationS = (onlyRecommendations) ? " INNER JOIN " : " LEFT JOIN ";
		String recommendationJoin = recommendationS + "bookmark AS bookmarkrecommendation ON"
		                            + " bookmarkrecommendation.link=ongoing._id"
		                            + " AND bookmarkrecommendation.mode='ongoing' "
		                            + " AND bookmarkrecommendation.type = 'recommendation'"
		                            + " AND bookmarkrecommendation.active = 1 "
		                            + " AND bookmarkrecommendation.event_slug = ongoing.event_slug";

		// onlyFavorites makes the favorite bookmark required.
		String favoriteS = (onlyFavorites) ? " INNER JOIN " : " LEFT JOIN ";
		String favoriteJoin = favoriteS + "bookmark AS bookmarkfavorite ON "
		                      + " bookmarkfavorite.link=ongoing._id"
		                      + " AND bookmarkfavorite.mode='ongoing' "
		                      + " AND bookmarkfavorite.type = 'favorite'"
		                      + " AND bookmarkfavorite.active = 1 "
		                      + " AND bookmarkfavorite.event_slug = ongoing.event_slug";

		// The rsvp join is always LEFT, so it only fills the rsvp column.
		String rsvpJoin = " LEFT JOIN bookmark AS bookmarkrsvp ON "
		                  + " bookmarkrsvp.link=ongoing._id"
		                  + " AND bookmarkrsvp.mode='ongoing' "
		                  + " AND bookmarkrsvp.type = 'rsvp'"
		                  + " AND bookmarkrsvp.active = 1 "
		                  + " AND bookmarkrsvp.event_slug = ongoing.event_slug";

		// rsvp_count comes from the stored counters in bookmark_count, not from counting
		// bookmarks.
		String rsvpCountJoin = " LEFT JOIN bookmark_count AS rsvp_count ";
		rsvpCountJoin += " ON  rsvp_count.link = ongoing._id";
		rsvpCountJoin += " AND rsvp_count.mode = 'ongoing'";
		rsvpCountJoin += " AND rsvp_count.type = 'rsvp'";
		rsvpCountJoin += " AND rsvp_count.event_slug = ongoing.event_slug";

		// whereType carries extra conditions and the search placeholder when searchText is
		// non-empty.
		String rawQuery = "SELECT ongoing.* , "
		                  + categoryID
		                  + "bookmarkfavorite.active AS favorite, "
		                  + "bookmarkrecommendation.active AS recommendation, "
		                  + "bookmarkrsvp.active AS rsvp, "
		                  + "rsvp_count.count AS rsvp_count"
		                  + " FROM ongoing"
		                  + categoryJoin + favoriteJoin + recommendationJoin + rsvpJoin + rsvpCountJoin
		                  + " WHERE ongoing.type = '" + modeSearchOnGoing + "' "
		                  + whereType
		                  + " AND ongoing.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
		                  + havingClause
		                  + " GROUP BY ongoing._id"
		                  + " ORDER BY ongoing.startdate ASC, ongoing.name ASC";

		// My-network mode returns every row; otherwise pages of 20 as elsewhere.
		if (!isMyNetwork) {
			rawQuery += " LIMIT 20 OFFSET " + 20L * pageNumber;
		}

		if (!TextUtils.isEmpty(searchText)) {
			onGoingsCursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{"%" + StringNormalizer.normalizeRemovingAccents(searchText) + "%"});
		} else {
			onGoingsCursor = mSqliteDatabase.rawQuery(rawQuery, null);
		}

		return onGoingsCursor;
	}



	/** Retrieve all on goings registered for current event that the current user has bookmarked as favorite or rsvp */
	public Cursor retrieveAllCalendarOnGoings() {
		Cursor onGoingsCursor;

		// The join named bookmarkrecommendation actually holds the rsvp bookmark, and its flag is
		// returned as rsvp.
		String rawQuery = "SELECT ongoing.*, bookmarkfavorite.active AS favorite"
		                  + ", bookmarkrecommendation.active AS rsvp"
		                  + " FROM ongoing"
		                  + " LEFT JOIN bookmark AS bookmarkfavorite ON "
		                  + " bookmarkfavorite.link=ongoing._id"
		                  + " AND bookmarkfavorite.mode='ongoing'"
		                  + " AND bookmarkfavorite.type='favorite'"
		                  + " AND bookmarkfavorite.active=1"
		                  + " AND bookmarkfavorite.event_slug=ongoing.event_slug"
		                  + " LEFT JOIN bookmark AS bookmarkrecommendation ON "
		                  + " bookmarkrecommendation.link=ongoing._id"
		                  + " AND bookmarkrecommendation.mode='ongoing'"
		                  + " AND bookmarkrecommendation.type='rsvp'"
		                  + " AND bookmarkrecommendation.active=1"
		                  + " AND bookmarkrecommendation.event_slug=ongoing.event_slug"
		                  + " WHERE ongoing.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
		                  + " AND (bookmarkfavorite.active=1 OR bookmarkrecommendation.active=1)"
		                  + " GROUP BY ongoing._id"
		                  + " ORDER BY ongoing.startdate ASC, ongoing.name ASC";

		onGoingsCursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return onGoingsCursor;
	}

	/** Retrieve all on goings registered with flag question enabled for current event */
	public Cursor retrieveOnGoingSessionsByTime(Long timeStart, Long timeEnd, boolean onGoing) {
		Cursor onGoingsCursor;
		String disjunction = "";
		// onGoing true keeps sessions running through the whole window: started by timeStart and
		// still going at timeEnd. The other branch repeats that test and adds enddate < timeStart.
		if (onGoing) {
			disjunction = " WHERE ongoing.startdate <= " + timeStart + " AND ongoing.enddate >= " + timeEnd;
		} else {
			disjunction = " WHERE ongoing.startdate <= " + timeStart + " AND ongoing.enddate >= " + timeEnd + " AND ongoing.enddate < " + timeStart;
		}

		// question_count counts questions with status 2 or 3; the pending count below counts
		// status 0.
		String questionCountOuterQuery = " SELECT COUNT(_id)"
		                                 + " FROM question"
		                                 + " WHERE  question.link = ongoing._id"
		                                 + " AND question.mode = 'ongoing'"
		                                 + " AND (question.status= 2   OR  question.status= 3)"
		                                 + " AND question.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

		String questionCountOuterQueryPending = " SELECT COUNT(_id)"
		                                        + " FROM question"
		                                        + " WHERE  question.link = ongoing._id"
		                                        + " AND question.mode = 'ongoing'"
		                                        + " AND question.status= 0"
		                                        + " AND question.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";


		// The INNER JOIN on the question_enable meta with info '1' keeps only sessions where
		// questions are switched on. The category is LEFT joined, and GROUP BY keeps one category
		// name per session.
		String rawQuery = "SELECT ongoing._id"
		                  + ",ongoing.name"
		                  + ",ongoing.startdate"
		                  + ",ongoing.enddate"
		                  + ",category.name AS category, "
		                  + " ( " + questionCountOuterQuery + " ) as question_count , "
		                  + " ( " + questionCountOuterQueryPending + " ) as question_count_pending "
		                  + " FROM ongoing"
		                  + " LEFT JOIN categoryRelation ON "
		                  + " categoryRelation.mode = 'ongoing'"
		                  + " AND categoryRelation.link = ongoing._id"
		                  + " AND categoryRelation.event_slug = ongoing.event_slug"
		                  + " LEFT JOIN category ON "
		                  + " category._id = categoryRelation.category_id"
		                  + " AND category.event_slug = ongoing.event_slug"
		                  + " INNER JOIN meta ON "
		                  + " meta.mode = 'ongoing'"
		                  + " AND meta.link = ongoing._id"
		                  + " AND meta.name = 'question_enable'"
		                  + " AND meta.info = '1' "
		                  + " AND meta.event_slug = ongoing.event_slug"
		                  + disjunction
		                  + " AND ongoing.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
		                  + " GROUP BY ongoing._id"
		                  + " ORDER BY ongoing.startdate";

		onGoingsCursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return onGoingsCursor;
	}

	/** Retrieve all questions of ongoing by given ongoing id*/
	public Cursor retrieveQuestionsByOnGoingId(Long ongoingId, int status) {
		// Returns the questions of one ongoing with the given status, most liked first, then most
		// commented, then newest.
		Cursor bookmarkRelationCursor;

		String blacklist = "";
		if (User.isLoggedIn()) {
			// When logged in, questions from people in either direction of the user's active
			// blacklist are left out.
			blacklist = " AND question.from_person NOT IN "
			            + "(SELECT blacklist.link FROM blacklist"
			            + " WHERE blacklist.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' AND blacklist.from_person = " + User.getParticipantId()
			            + " AND blacklist.mode = 'person' AND blacklist.active = 1"
			            + " UNION "
			            + " SELECT blacklist.from_person FROM blacklist"
			            + " WHERE blacklist.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' AND blacklist.mode = 'person' AND blacklist.link = " + User.getParticipantId()
			            + " AND blacklist.active = 1)";
		}

		// Like and comment totals come from bookmark_count; the bookmark join finds the current
		// participant's own active like, so the screen can show it as set and knows which row to
		// change.
		String rawQuery = "SELECT question._id"
		                  + ",question.from_person"
		                  + ",question.info"
		                  + ",question.status"
		                  + ",question.event_slug"
		                  + ",person.name"
		                  + ",like_count.count AS like"
		                  + ", comment_count.count AS comment"
		                  + ", bookmark.active AS bookmark_like_active"
		                  + ", bookmark._id AS bookmark_like_id"
		                  + ", bookmark.ralf_id AS bookmark_like_ralf_id "
		                  + " FROM question"
		                  + " INNER JOIN person ON  person._id = question.from_person"
		                  + " AND person.event_slug= question.event_slug"

		                  //like
		                  + " LEFT JOIN bookmark_count AS like_count "
		                  + " ON  like_count.link = question._id"
		                  + " AND like_count.mode = 'question'"
		                  + " AND like_count.type = 'like' "
		                  + " AND like_count.event_slug = question.event_slug"

		                  //comment
		                  + " LEFT JOIN bookmark_count AS comment_count "
		                  + " ON  comment_count.link = question._id"
		                  + " AND comment_count.mode = 'question'"
		                  + " AND comment_count.type = 'comment'"
		                  + " AND comment_count.event_slug = question.event_slug"

		                  //bookmark
		                  + " LEFT JOIN bookmark ON "
		                  + " bookmark.link=question._id"
		                  + " AND bookmark.mode = 'question'"
		                  + " AND bookmark.type = 'like'"
		                  + " AND bookmark.active = 1"
		                  + " AND bookmark.from_person = " + User.getParticipantId()
		                  + " AND bookmark.event_slug = question.event_slug"

		                  + " WHERE question.link = '" + ongoingId + "' "
		                  + " AND  question.mode = 'ongoing'"
		                  + " AND question.status= " + status
		                  + " AND  question.event_slug= '" + AppgradeApplication.getCurrentEventSlug() + "'"
		                  + blacklist
		                  + " GROUP BY question._id"
		                  + " ORDER BY like DESC, comment DESC, question.pub_date DESC ";
		bookmarkRelationCursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return bookmarkRelationCursor;
	}

	/** Retrieve a entity <table> given <id>*/
	public boolean hasEntityById(String table, long id, String eventSlug) {
		// table is spliced as a table name and must exist with _id and event_slug columns; the
		// result is whether a row with that id exists in the event.
		Cursor entityCursor;
		boolean hasEntity = false;
		String rawQuery = "SELECT _id FROM " + table
		                  + " WHERE _id=" + id
		                  + " AND event_slug='" + eventSlug + "'";
		entityCursor = mSqliteDatabase.rawQuery(rawQuery, null);
		hasEntity = entityCursor.getCount() > 0;
		entityCursor.close();

		return hasEntity;
	}

	/**
	 * Same query and result as hasEntityById.
	 */
	public boolean hasEntityByIdWithUnifiedLogin(String table, long id, String eventSlug) {
		Cursor entityCursor;
		boolean hasEntity = false;

		String rawQuery = "SELECT _id FROM " + table
		                  + " WHERE _id=" + id
		                  + " AND event_slug='" + eventSlug + "'";
		entityCursor = mSqliteDatabase.rawQuery(rawQuery, null);
		hasEntity = entityCursor.getCount() > 0;
		entityCursor.close();

		return hasEntity;
	}

	/** Retrieve an entry given <id>*/
	public Cursor retrieveSimpleEntryById(long id) {
		// Looks up an entry by id in the current event; at most one row matches.
		Cursor entryCursor;
		String rawQuery = "SELECT * FROM entry"
		                  + " WHERE _id=" + id
		                  + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		entryCursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return entryCursor;
	}

	/** Retrieve a entity <table> given <id>*/
	public Cursor retrieveInteractionEntityById(String table, long id, String eventSlug) {
		Cursor entityCursor;

		// An empty slug falls back to the current event, and the participant id is taken for that
		// same slug.
		String slug = (!TextUtils.isEmpty(eventSlug)) ? eventSlug : AppgradeApplication.getCurrentEventSlug();
		long personId = User.getParticipantId(slug);

		// table is used both as a table name and as the mode of counters and bookmarks, so it must
		// be a table whose rows are liked and commented under that mode.
		String likeJoin = " LEFT JOIN bookmark_count AS like_count "
		                  + " ON  like_count.link = " + table + "._id"
		                  + " AND like_count.mode = '" + table + "'"
		                  + " AND like_count.type = 'like' "
		                  + " AND like_count.event_slug = " + table + ".event_slug"

		                  + " LEFT JOIN bookmark_count AS comment_count "
		                  + " ON  comment_count.link = " + table + "._id"
		                  + " AND comment_count.mode = '" + table + "'"
		                  + " AND comment_count.type = 'comment'"
		                  + " AND comment_count.event_slug = " + table + ".event_slug"

		                  + " LEFT JOIN bookmark ON "
		                  + " bookmark.link=" + table + "._id"
		                  + " AND bookmark.mode = '" + table + "'"
		                  + " AND bookmark.type = 'like'"
		                  + " AND bookmark.active = 1"
		                  + " AND bookmark.from_person = " + personId
		                  + " AND bookmark.event_slug = " + table + ".event_slug";

		// Finds the current participant's active poll_answer bookmark on the item, so the chosen
		// option can be shown.
		String pollJoin = " LEFT JOIN bookmark AS bookmark_poll "
		                  + " ON  bookmark_poll.link=" + table + "._id"
		                  + " AND bookmark_poll.mode = '" + table + "'"
		                  + " AND bookmark_poll.type = 'poll_answer'"
		                  + " AND bookmark_poll.active = 1"
		                  + " AND bookmark_poll.from_person = " + personId
		                  + " AND bookmark_poll.event_slug = " + table + ".event_slug";

		String rawQuery = "SELECT " + table + ".*"
		                  + ", like_count.count AS like_count"
		                  + ", comment_count.count AS comment_count"
		                  + ", bookmark.active AS bookmark_like_active"
		                  + ", bookmark._id AS bookmark_like_id"
		                  + ", bookmark.ralf_id AS bookmark_like_ralf_id"
		                  + ",  bookmark_poll._id AS bookmark_poll_id"
		                  + ",  bookmark_poll.value AS bookmark_poll_value"
		                  + ",  bookmark_poll.info AS bookmark_poll_info"
		                  + ",  bookmark_poll.ralf_id AS bookmark_poll_ralf_id"
		                  + ",  bookmark_poll.active AS bookmark_poll_active "
		                  + " FROM " + table
		                  + likeJoin
		                  + pollJoin
		                  + " WHERE " + table + "._id=" + id
		                  + " AND " + table + ".event_slug = '" + slug + "'";
		entityCursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return entityCursor;
	}

	/** Retrieve a notification given <id>*/
	public Cursor retrieveNotificationById(long id, String eventSlug) {
		Cursor notificationCursor;

		// An empty slug falls back to the current event.
		String slug = (!TextUtils.isEmpty(eventSlug)) ? eventSlug : AppgradeApplication.getCurrentEventSlug();

		// Same like and comment counters and own-like lookup as retrieveInteractionEntityById,
		// fixed to notifications.
		String joins = " LEFT JOIN bookmark_count AS like_count "
		               + " ON  like_count.link = notification._id"
		               + " AND like_count.mode = 'notification'"
		               + " AND like_count.type = 'like' "
		               + " AND like_count.event_slug = notification.event_slug"

		               + " LEFT JOIN bookmark_count AS comment_count "
		               + " ON  comment_count.link = notification._id"
		               + " AND comment_count.mode = 'notification'"
		               + " AND comment_count.type = 'comment'"
		               + " AND comment_count.event_slug = notification.event_slug"

		               + " LEFT JOIN bookmark ON "
		               + " bookmark.link=notification._id"
		               + " AND bookmark.mode = 'notification'"
		               + " AND bookmark.type = 'like'"
		               + " AND bookmark.active = 1"
		               + " AND bookmark.from_person = " + User.getParticipantId(slug)
		               + " AND bookmark.event_slug = notification.event_slug";

		String rawQuery = "SELECT notification.*"
		                  + ",like_count.count AS like_count"
		                  + ",comment_count.count AS comment_count"
		                  + ",bookmark.active AS bookmark_like_active"
		                  + ",bookmark._id AS bookmark_like_id"
		                  + ",bookmark.ralf_id AS bookmark_like_ralf_id"
		                  + " FROM notification"
		                  + joins
		                  + " WHERE notification._id=" + id
		                  + " AND notification.event_slug = '" + slug + "'";
		notificationCursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return notificationCursor;
	}

	/** Retrieve the distinct days of the on goings of a given <type> in current event */
	public Cursor retrieveOnGoingsDatesByType(String type, String where, long categoryId) {
		Cursor onGoingsDateCursor;

		String categoryJoin = "";
		// A categoryId of 0 means no category filter.
		if (categoryId != 0) {
			categoryJoin = " INNER JOIN categoryRelation ON "
			               + " categoryRelation.link=ongoing._id"
			               + " AND categoryRelation.mode= 'ongoing'"
			               + " AND categoryRelation.category_id= " + categoryId
			               + " AND categoryRelation.event_slug = ongoing.event_slug";
		}

		// Adds the device's raw UTC offset, in milliseconds divided by 1000, before taking the
		// date, so days are local. At UTC+1 (3600000 ms) a session at 23:30 UTC is grouped under
		// the next day. getRawOffset excludes daylight saving.
		String rawQuery = "SELECT ongoing.startdate"
		                  + ",  strftime('%Y-%m-%d', datetime(ongoing.startdate + " + TimeZone.getDefault().getRawOffset() + "/1000, 'unixepoch')) AS days "
		                  + " FROM ongoing"
		                  + categoryJoin
		                  + " WHERE ongoing.type = '" + type + "' "
		                  + where
		                  + " AND ongoing.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
		                  + " GROUP BY days "
		                  + " ORDER BY ongoing.startdate ASC";

		onGoingsDateCursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return onGoingsDateCursor;
	}

	/** Return the count of on goings of a given <type> ending after current time */
	public int retrieveNextOnGoingsByType(String type) {
		// Counts ongoings of the type, in the current event, whose enddate is later than now in
		// seconds.
		Cursor onGoingsNextCursor;
		int onGoingsNextCount = 0;

		String rawQuery = "SELECT count(*) as count "
		                  + " FROM ongoing"
		                  + " WHERE enddate > " + Calendar.getInstance().getTimeInMillis() / 1000
		                  + " AND type=?"
		                  + " AND event_slug = ?"
		                  + " ORDER BY enddate DESC";

		onGoingsNextCursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{type, AppgradeApplication.getCurrentEventSlug()});
		onGoingsNextCursor.moveToFirst();
		onGoingsNextCount = onGoingsNextCursor.getInt(onGoingsNextCursor.getColumnIndex("count"));
		onGoingsNextCursor.close();
		return onGoingsNextCount;
	}

	/** Return the count of on goings of a given <type> ended before current time */
	public int retrievePastOnGoingsByType(String type) {
		// Counts ongoings whose enddate is earlier than now; one ending exactly now counts in
		// neither this method nor the one above.
		Cursor onGoingsPastCursor;
		int onGoingsPastCount = 0;

		String rawQuery = "SELECT count(*) as count "
		                  + " FROM ongoing"
		                  + " WHERE enddate < " + Calendar.getInstance().getTimeInMillis() / 1000
		                  + " AND type=?"
		                  + " AND event_slug = ?"
		                  + " ORDER BY enddate DESC";

		onGoingsPastCursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{type, AppgradeApplication.getCurrentEventSlug()});
		onGoingsPastCursor.moveToFirst();
		onGoingsPastCount = onGoingsPastCursor.getInt(onGoingsPastCursor.getColumnIndex("count"));
		onGoingsPastCursor.close();
		return onGoingsPastCount;
	}

	/** Retrieve a onGoings given <id>*/
	public Cursor retrieveOnGoingById(long id, String eventSlug) {
		// Adds place, company, rsvp count and the number of questions with status 2 or 3 to the
		// ongoing row.
		Cursor onGoingsCursor;

		String questionCountSubQuery = " SELECT COUNT(_id)"
		                               + " FROM question"
		                               + " WHERE  question.link = ongoing._id"
		                               + " AND question.mode = 'ongoing'"
		                               + " AND (question.status= 2   OR  question.status= 3)"
		                               + " AND question.event_slug = '" + eventSlug + "'";

		String rawQuery = "SELECT ongoing.*, "
		                  + "place.name AS place_name, "
		                  + "place._id AS place__id, "
		                  + "company.name AS company_name, "
		                  + "company.photo AS company_photo, "
		                  + "rsvp_count.count AS rsvp_count, "
		                  + " ( " + questionCountSubQuery + " ) as question_count "
		                  + " FROM ongoing"
		                  + " LEFT JOIN place ON "
		                  + " place._id=ongoing.place"
		                  + " AND place.event_slug = ongoing.event_slug"
		                  + " LEFT JOIN company ON "
		                  + " company._id=ongoing.company"
		                  + " AND company.event_slug = ongoing.event_slug"

		                  + " LEFT JOIN bookmark_count AS rsvp_count "
		                  + " ON  rsvp_count.link = ongoing._id"
		                  + " AND rsvp_count.mode = 'ongoing'"
		                  + " AND rsvp_count.type = 'rsvp'"
		                  + " AND rsvp_count.event_slug = ongoing.event_slug"

		                  + " WHERE ongoing._id=" + id
		                  + " AND ongoing.event_slug = '" + eventSlug + "'";
		onGoingsCursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return onGoingsCursor;
	}

	/** Update the alarm column to 0 or 1*/
	public void updateAlarmByEntityId(String entity, long link, boolean alarm) {
		// entity is used as a table name, so it must be a table with alarm, _id and event_slug
		// columns.
		ContentValues values = new ContentValues();
		values.put("alarm", (alarm == true) ? 1 : 0);
		String where = "_id = ? AND event_slug = ?";
		String args[] = {String.valueOf(link), AppgradeApplication.getCurrentEventSlug()};
		mSqliteDatabase.update(entity, values, where, args);
	}

	/** Return all on goings where a given person participate */
	public Cursor retrieveOnGoingsByPersonId(long personId, String eventSlug) {
		// Returns the ongoings a person takes part in through rel_ongoing_person, earliest first.
		Cursor onGoingsCursor;

		String rawQuery = "SELECT ongoing.* "
		                  + " FROM ongoing"
		                  + " INNER JOIN rel_ongoing_person ON "
		                  + " rel_ongoing_person.ongoing_id = ongoing._id"
		                  + " AND rel_ongoing_person.person_id = " + personId
		                  + " AND rel_ongoing_person.event_slug = ongoing.event_slug"
		                  + " WHERE ongoing.event_slug = '" + eventSlug + "'"
		                  + " ORDER BY ongoing.startdate ASC";
		onGoingsCursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return onGoingsCursor;
	}

	/** Count the number of new mails not read updated*/
	public int countUnreadMailsWithPerson() {
		// Shortcut for the current event.
		return countUnreadMailsWithPerson(AppgradeApplication.getCurrentEventSlug());
	}

	public int countUnreadMailsWithPerson(String appCurrentSlug) {
		Cursor mailCursor;
		int mailCount = 0;

		// A mail counts as unread when no read bookmark has a value later than its updated_time.
		// With updated_time 1000, a read value of 900 fails the join and the mail is counted,
		// while 1200 joins and the mail is not.
		String rawQuery = "SELECT count(*) AS recipient_count "
		                  + " FROM mail"
		                  + " LEFT JOIN bookmark"
		                  + " ON  bookmark.type = 'read'"
		                  + " AND bookmark.mode = 'mail'"
		                  + " AND bookmark.value > mail.updated_time"
		                  + " AND (bookmark.link = mail._id"
		                  + " OR bookmark.temp_link = mail._id)"
		                  + " AND bookmark.event_slug = mail.event_slug"
		                  + " WHERE (mail.type == 'message' OR mail.type == 'meeting')"
		                  + " AND mail.mandatory= 0"
		                  + " AND mail.parent= 0"
		                  + " AND mail.from_person!=" + User.getParticipantId(appCurrentSlug)
		                  + " AND bookmark.value IS NULL "
		                  + " AND mail.event_slug = '" + appCurrentSlug + "'";

		mailCursor = mSqliteDatabase.rawQuery(rawQuery, null);
		mailCursor.moveToFirst();
		mailCount = mailCursor.getInt(mailCursor.getColumnIndex("recipient_count"));
		mailCursor.close();

		return mailCount;
	}

	public int countMeetingAppointment(long currentTime) {
		// Shortcut for the current event.
		return countMeetingAppointment(currentTime, AppgradeApplication.getCurrentEventSlug());
	}

	/** Count the appointments and accepted meetings ending after <currentTime>*/
	public int countMeetingAppointment(long currentTime, String appCurrentSlug) {
		// currentTime is in milliseconds and is divided by 1000 to compare with enddate.
		Cursor mailCursor;

		// Counts appointments and accepted meetings (status 1) that end later. The INNER JOIN on
		// person leaves out mails whose sender has no person row in the event.
		String rawQuery = "SELECT mail.*  "
		                  + " FROM mail"
		                  + " INNER JOIN person ON "
		                  + " person._id = mail.from_person"
		                  + " AND person.event_slug = mail.event_slug"
		                  + " WHERE (mail.type == 'appointment' OR (mail.type == 'meeting' AND mail.status == 1)) "
		                  + " AND mail.enddate > " + (currentTime / 1000)
		                  + " AND mail.event_slug = '" + appCurrentSlug + "'";

		mailCursor = mSqliteDatabase.rawQuery(rawQuery, null);
		int mailCount = mailCursor.getCount();
		mailCursor.close();

		return mailCount;
	}

	/** Retrieve mails of type message with participant */
	public Cursor retrieveMailsWithPerson() {
		// Lists the current event's top-level, non-mandatory message, match and meeting threads,
		// newest update first.
		Cursor mailCursor;

		String blacklist = "";
		if (User.isLoggedIn()) {
			// When logged in, threads started by people in either direction of the user's active
			// blacklist are left out.
			blacklist = " AND mail.from_person NOT IN "
			            + "(SELECT blacklist.link FROM blacklist"
			            + " WHERE blacklist.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' AND blacklist.from_person = " + User.getParticipantId()
			            + " AND blacklist.mode = 'person' AND blacklist.active = 1"
			            + " UNION "
			            + " SELECT blacklist.from_person FROM blacklist"
			            + " WHERE blacklist.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' AND blacklist.mode = 'person' AND blacklist.link = " + User.getParticipantId()
			            + " AND blacklist.active = 1)";
		}

		// Joining the other recipients gives one row per recipient; GROUP BY folds them into one
		// row per mail, so person_name shows one of them while recipient_count counts all, the
		// user included.
		String rawQuery = "SELECT mail.*"
		                  + ",  (SELECT COUNT(*) FROM rel_person_mail "
		                  + " WHERE mail_id = mail._id"
		                  + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "')"
		                  + " AS recipient_count"
		                  + ", person.name AS person_name"
		                  + ", bookmark.value AS bookmark_value"
		                  + " FROM mail"
		                  + " INNER JOIN rel_person_mail AS recipients"
		                  + " ON  recipients.mail_id = mail._id"
		                  + " AND recipients.person_id != " + User.getParticipantId()
		                  + " AND recipients.event_slug = mail.event_slug"

		                  + " INNER JOIN person ON "
		                  + " person._id = recipients.person_id"
		                  + " AND person.event_slug = mail.event_slug"

		                  + " LEFT JOIN bookmark ON "
		                  + " bookmark.type = 'read'"
		                  + " AND bookmark.mode = 'mail'"
		                  + " AND (bookmark.link = mail._id"
		                  + " OR bookmark.temp_link = mail._id)"
		                  + " AND bookmark.event_slug = mail.event_slug"
		                  + " WHERE (mail.type = 'message'"
		                  + " OR mail.type = 'match'"
		                  + " OR mail.type = 'meeting')"
		                  + " AND mail.mandatory=0"
		                  + " AND mail.parent=0"
		                  + " AND mail.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
		                  + blacklist
		                  + " GROUP BY mail._id"
		                  + " ORDER BY mail.updated_time DESC ";

		mailCursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return mailCursor;
	}

	/** Retrieve mails of type message with participant */
	public Cursor retrieveMailsWithPersonFromAppEventSlug() {
		// Same thread list as retrieveMailsWithPerson, read under the app event slug, with the
		// participant id taken for that slug.
		Cursor mailCursor;
		String blacklist = "";
		if (User.isLoggedIn()) {
			blacklist = " AND mail.from_person NOT IN "
			            + "(SELECT blacklist.link FROM blacklist"
			            + " WHERE blacklist.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' AND blacklist.from_person = " + User.getParticipantId()
			            + " AND blacklist.mode = 'person' AND blacklist.active = 1"
			            + " UNION "
			            + " SELECT blacklist.from_person FROM blacklist"
			            + " WHERE blacklist.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' AND blacklist.mode = 'person' AND blacklist.link = " + User.getParticipantId()
			            + " AND blacklist.active = 1)";
		}

		String rawQuery = "SELECT mail.*"
		                  + ",  (SELECT COUNT(*) FROM rel_person_mail "
		                  + " WHERE mail_id = mail._id"
		                  + " AND event_slug = '" + AppgradeApplication.getAppEventSlug() + "')"
		                  + " AS recipient_count"
		                  + ", person.name AS person_name"
		                  + ", bookmark.value AS bookmark_value"
		                  + " FROM mail"
		                  + " INNER JOIN rel_person_mail AS recipients"
		                  + " ON  recipients.mail_id = mail._id"
		                  + " AND recipients.person_id != " + User.getParticipantId(AppgradeApplication.getAppEventSlug())
		                  + " AND recipients.event_slug = mail.event_slug"

		                  + " INNER JOIN person ON "
		                  + " person._id = recipients.person_id"
		                  + " AND person.event_slug = mail.event_slug"

		                  + " LEFT JOIN bookmark ON "
		                  + " bookmark.type = 'read'"
		                  + " AND bookmark.mode = 'mail'"
		                  + " AND (bookmark.link = mail._id"
		                  + " OR bookmark.temp_link = mail._id)"
		                  + " AND bookmark.event_slug = mail.event_slug"
		                  + " WHERE (mail.type = 'message'"
		                  + " OR mail.type = 'meeting'"
		                  + " OR mail.type = 'match')"
		                  + " AND mail.mandatory=0"
		                  + " AND mail.parent=0"
		                  + " AND mail.event_slug = '" + AppgradeApplication.getAppEventSlug() + "'"
		                  + blacklist
		                  + " GROUP BY mail._id"
		                  + " ORDER BY mail.updated_time DESC ";

		mailCursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return mailCursor;
	}

	/** Delete all mails*/
	public void deleteAllMails(String eventSlug) {
		// Removes every mail of the event, replies and responses included.
		String where = "event_slug = ?";
		String[] args = new String[] {eventSlug};
		mSqliteDatabase.delete("mail", where, args);
	}

	/** Retrieve meetings and appointments from current user */
	public Cursor retrieveMeetingsAndAppointments() {
		// Lists appointments and meetings with status 1 or 0 under the unified-login slug. The
		// LEFT self-join adds the status of the current participant's own meeting_response to each
		// meeting.
		Cursor mailCursor;

		String rawQuery = "SELECT mail.*"
		                  + ",  meeting_response.status AS meeting_response_status"
		                  + " FROM mail"
		                  + " LEFT JOIN mail AS meeting_response ON "
		                  + " meeting_response.type = 'meeting_response'"
		                  + " AND meeting_response.parent=mail._id"
		                  + " AND meeting_response.from_person=" + User.getParticipantId()
		                  + " AND meeting_response.event_slug = mail.event_slug"
		                  + " WHERE (mail.type = 'appointment'"
		                  + " OR ( mail.type = 'meeting'"
		                  + " AND mail.status in (1, 0)))"
		                  + " AND mail.event_slug = '" + AppgradeApplication.getEventSlugWithUnifiedLogin() + "'"
		                  + " GROUP BY mail._id";

		mailCursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return mailCursor;
	}

	/** Retrieve a mail given <id>*/
	public Cursor retrieveMailById(long id) {
		// Reads a fixed column set by id under the unified-login slug.
		Cursor mailCursor;
		String columns[] = {"_id", "name", "info", "type"
		                    , "startdate", "enddate", "createddate"
		                    , "status", "local", "alarm", "from_person", "ext_id"
		                    , "mandatory", "updated_time", "event_slug"};
		String args[] = {String.valueOf(id), AppgradeApplication.getEventSlugWithUnifiedLogin()};
		mailCursor = mSqliteDatabase.query("mail", columns, "_id = ?"
		                                   + " AND event_slug = ?", args, null, null, null);

		return mailCursor;
	}

	/** Retrieve a mail given <parent and fromPerson>*/
	public Cursor retrieveMeetingResponseByMeetingId(long fromPerson, long parent) {
		// With several responses from the same person, the one with the greatest createddate is
		// returned.
		Cursor mailCursor;

		String rawQuery = "SELECT * FROM mail"
		                  + " WHERE parent = " + parent
		                  + " AND type ='meeting_response'"
		                  + " AND from_person = " + fromPerson
		                  + " AND event_slug ='" + AppgradeApplication.getCurrentEventSlug() + "'"
		                  + " ORDER BY createddate DESC "
		                  + " LIMIT 1";
		mailCursor = mSqliteDatabase.rawQuery(rawQuery, null);


		return mailCursor;
	}

	/** Retrieve all mails from a given thread <id>*/
	public Cursor retrieveMailsByParentId(long id, String eventSlug) {
		// A thread is the root mail (_id = id) plus every mail whose parent is id, oldest first.
		Cursor mailCursor;

		String blacklist = "";
		if (User.isLoggedIn()) {
			// When logged in, messages from people in either direction of the user's active
			// blacklist are left out.
			blacklist = " AND mail.from_person NOT IN "
			            + "(SELECT blacklist.link FROM blacklist"
			            + " WHERE blacklist.event_slug = '" + eventSlug + "' AND blacklist.from_person = " + User.getParticipantId(eventSlug)
			            + " AND blacklist.mode = 'person' AND blacklist.active = 1"
			            + " UNION "
			            + " SELECT blacklist.from_person FROM blacklist"
			            + " WHERE blacklist.event_slug = '" + eventSlug + "' AND blacklist.mode = 'person' AND blacklist.link = " + User.getParticipantId(eventSlug)
			            + " AND blacklist.active = 1)";
		}

		// The INNER JOIN on the sender's person row drops messages whose sender is not stored for
		// that event.
		String rawQuery = "SELECT mail.* "
		                  + ",person.name AS person_name"
		                  + ", person.type AS person_type"
		                  + ", person.photo AS person_photo"
		                  + " FROM mail"
		                  + " INNER JOIN person ON "
		                  + " person._id = mail.from_person"
		                  + " AND person.event_slug = '" + eventSlug + "'"
		                  + " WHERE (mail.parent = " + id + " OR mail._id = " + id + ")"
		                  + " AND mail.event_slug='" + eventSlug + "'"
		                  + blacklist
		                  + " ORDER BY mail.createddate";
		mailCursor = mSqliteDatabase.rawQuery(rawQuery, null);


		return mailCursor;
	}

	/** Retrieve participant name given a <conversationId>*/
	public Cursor retrievePersonByThreadId(long id, String eventSlug) {
		Cursor personCursor;

		// Returns the names of a thread's recipients other than the current participant, sorted.
		String rawQuery = "SELECT person.name"
		                  + " FROM person"
		                  + " INNER JOIN rel_person_mail ON "
		                  + " rel_person_mail.mail_id = " + id
		                  + " AND rel_person_mail.event_slug='" + eventSlug + "'"
		                  + " WHERE person._id = rel_person_mail.person_id"
		                  + " AND person._id != " + User.getParticipantId(eventSlug)
		                  + " AND person.event_slug='" + eventSlug + "'"
		                  + " ORDER BY person.name";

		personCursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return personCursor;
	}

	/** Retrieve participant ids given a thread <id>*/
	public Cursor retrievePersonIdByThreadId(long id, String eventSlug) {
		Cursor personCursor;

		// Returns every recipient id of the thread, the current participant included.
		String rawQuery = "SELECT person_id"
		                  + " FROM rel_person_mail"
		                  + " WHERE mail_id = " + id
		                  + " AND event_slug='" + eventSlug + "'";

		personCursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return personCursor;
	}
	/** Retrieve participants involved in a given on going */
	public Cursor retrievePersonByOnGoingId(long onGoingId, String eventSlug) {
		Cursor personCursor;

		// The unqualified _id resolves to person._id because rel_ongoing_person has no _id column;
		// company_name is copied into additional_info for the list row.
		String rawQuery = "SELECT person.*, person.company_name as additional_info"
		                  + " FROM person"
		                  + " INNER JOIN rel_ongoing_person ON "
		                  + " rel_ongoing_person.person_id = _id"
		                  + " AND rel_ongoing_person.ongoing_id = " + onGoingId
		                  + " AND rel_ongoing_person.event_slug=person.event_slug"
		                  + " WHERE person.event_slug='" + eventSlug + "'"
		                  + " ORDER BY person.name ASC";

		personCursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return personCursor;
	}

	/** Retrieve a person given <id>*/
	public Cursor retrievePersonById(long id) {
		// Shortcut for the current event.
		return retrievePersonById(id, AppgradeApplication.getCurrentEventSlug());
	}

	public Cursor retrievePersonById(long id, String eventSlugParam) {
		Cursor personCursor;

		String rawQuery = "SELECT * "
		                  + " FROM person"
		                  + " WHERE _id = " + id
		                  + " AND event_slug = ?";

		personCursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{eventSlugParam});

		return personCursor;
	}

	/**
	 * Finds the person with this apid in the app event, not the current subevent.
	 */
	public Cursor retrieveIdFromParentByApid(String apid) {
		String rawQuery = "SELECT _id"
		                  + " FROM person"
		                  + " WHERE apid = ?"
		                  + " AND event_slug = ?";

		Cursor personCursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{apid, AppgradeApplication.getAppEventSlug()});

		return personCursor;
	}

	/** Retrieve a subevent given <id> and <subeventSlug>*/
	public Cursor retrieveSubeventById(long id, String subeventSlug) {
		// The slug passed in must be the slug the subevent row is stored under.
		Cursor subeventCursor;

		String rawQuery = "SELECT subevent.* "
		                  + " FROM subevent"
		                  + " WHERE subevent._id = " + id
		                  + " AND event_slug = ?";
		subeventCursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{subeventSlug});

		return subeventCursor;
	}

	public Cursor retrieveSubeventByCustomURL(String customURL) {
		Cursor subeventCursor;

		// LIKE without % matches the whole value, but ignores ASCII letter case and treats % and _
		// in customURL as wildcards.
		String rawQuery = "SELECT * "
		                  + " FROM subevent"
		                  + " WHERE custom_url LIKE ?"
		                  + " AND event_slug = '" + AppgradeApplication.getAppEventSlug() + "'";
		subeventCursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{customURL});

		return subeventCursor;
	}

	/** Retrieve a subevent given based on current parent slug and <id>*/
	public Cursor retrieveSubeventByIdUsingParentSlug(long id) {
		// Finds a subevent by id under the current event's parent slug.
		Cursor subeventCursor;

		String rawQuery = "SELECT subevent.* "
		                  + " FROM subevent"
		                  + " WHERE subevent._id = " + id
		                  + " AND event_slug = '" + ResourceManager.getString("event_parent", AppgradeApplication.getCurrentEventSlug())  + "'";
		subeventCursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return subeventCursor;
	}

	/** Retrieve a subevent given <slug>*/
	public Cursor retrieveSubeventBySlug(String slug) {
		// A subevent's own slug is matched across every stored event.
		Cursor subeventCursor;

		String rawQuery = "SELECT * FROM subevent"
		                  + " WHERE slug = ?";

		subeventCursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{slug});

		return subeventCursor;
	}

	/** Retrieve all subevents from get with no format*/
	public Cursor retrieveAllSubevents() {
		// Not limited by event: every stored subevent row.
		Cursor subeventCursor;

		String rawQuery = "SELECT * FROM subevent";

		subeventCursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return subeventCursor;
	}

	/** Delete attachment <mode> given current event and <link>*/
	private void deleteAttachment(String mode, String link) {
		// Removes all attachments of the given mode and link in the current event.
		String where = "mode = ? AND link = ? AND event_slug = ?";
		String[] args = new String[] {mode, link, AppgradeApplication.getCurrentEventSlug()};
		mSqliteDatabase.delete("attachment", where, args);
	}

	/** Retrieve attachment <mode> given current event and <link>*/
	public Cursor retrieveAttachByEntityId(String mode, long id) {
		// Shortcut for the current event.
		return retrieveAttachByEntityId(mode, id, AppgradeApplication.getCurrentEventSlug());
	}

	public Cursor retrieveAttachByEntityId(String mode, long id, String eventSlug) {

		Cursor attachmentCursor = mSqliteDatabase.rawQuery("SELECT _id, source"
		                          + " FROM attachment"
		                          + " WHERE link = ?"
		                          + " AND mode = ?"
		                          + " AND event_slug = ?",
		                          new String[]{String.valueOf(id), mode, eventSlug});

		return attachmentCursor;
	}

	/** Create file attachments for a new given <mode and link>*/
	public void createAttachments(String mode, long id, List<String> fileNames, boolean sync) {
		// Replaces the entity's attachment set: existing rows are removed first, so an empty list
		// just clears them.
		deleteAttachment(mode, String.valueOf(id));
		for (String fileName : fileNames) {
			createAttachment(mode, id, fileName, sync);
		}
	}

	/** Create a file attachment for a new given <mode and link>*/
	private void createAttachment(String mode, long link, String fileName, boolean sync) {
		// sync records whether the file is already on the server; false rows are what
		// entityHasAttachmentNotSynced looks for.
		ContentValues leadValues = new ContentValues();
		leadValues.put("event_slug", AppgradeApplication.getCurrentEventSlug());
		leadValues.put("source", fileName);
		leadValues.put("link", link);
		leadValues.put("mode", mode);
		leadValues.put("sync", sync);

		mSqliteDatabase.insert("attachment", null, leadValues);
	}

	/**
	 * Writes sync 0 directly, marking the attachment as not yet sent.
	 */
	private void createAttachment(String mode, long link, String fileName) {
		ContentValues leadValues = new ContentValues();
		leadValues.put("event_slug", AppgradeApplication.getCurrentEventSlug());
		leadValues.put("source", fileName);
		leadValues.put("link", link);
		leadValues.put("mode", mode);
		leadValues.put("sync", 0);

		mSqliteDatabase.insert("attachment", null, leadValues);
	}

	/** Create a new lead*/
	public long createLead(Lead lead) {
		// The local row id from the insert is stored back on the lead before the photo attachment
		// is linked to it.
		ContentValues values = createContentValuesForLead(lead);
		long leadId = mSqliteDatabase.insert("lead", null, values);
		lead.setId(leadId);

		if (!TextUtils.isEmpty(lead.getPhoto())) {
			createAttachment("lead", lead.getId(), lead.getPhoto());
		}

		return leadId;
	}

	/** Update a lead <id> */
	public void updateLead(Lead lead) {
		// The lead's photo attachment is removed and recreated from getPhoto, so clearing the
		// photo removes the attachment.
		ContentValues values = createContentValuesForLead(lead);
		String where = "_id = ? AND event_slug = ?";
		String args[] = new String[] {String.valueOf(lead.getId()), AppgradeApplication.getCurrentEventSlug()};
		mSqliteDatabase.update("lead", values, where, args);

		deleteAttachment("lead", String.valueOf(lead.getId()));

		if (!TextUtils.isEmpty(lead.getPhoto())) {
			createAttachment("lead", lead.getId(), lead.getPhoto());
		}

	}

	/** Build the content values of a lead, including its search text*/
	ContentValues createContentValuesForLead(Lead lead) {

		// Package-private and shared by create and update, so both write the same columns;
		// event_slug is always set to the current event.
		ContentValues values = new ContentValues();
		values.put("ralf_id", lead.getRalfId());
		values.put("event_slug", AppgradeApplication.getCurrentEventSlug());
		values.put("sync", lead.isSynced());
		values.put("active", lead.getActive());
		values.put("credential_id", lead.getCredentialId());
		values.put("scanned_info", lead.getScannedInfo());
		values.put("job_title", lead.getJobTitle());
		values.put("company_name", lead.getCompanyName());
		values.put("type", lead.getType());
		values.put("name", lead.getName());
		values.put("info", lead.getInfo());
		values.put("person_id", lead.getPersonId());
		values.put("from_person", lead.getFromPerson());
		values.put("team", lead.getTeam());
		values.put("phone", lead.getPhone());
		values.put("email", lead.getEmail());
		values.put("city", lead.getCity());
		values.put("state", lead.getState());
		values.put("country", lead.getCountry());
		values.put("pub_date", lead.getPubDate());
		values.put("credential_type", lead.getCredentialType());

		// Null or empty parts become "", so a missing field leaves only its separating space. Name
		// "Lead One" with job "Sales" and no company or info gives "Lead One  Sales " before
		// accents are stripped.
		String name = (!TextUtils.isEmpty(lead.getName())) ? lead.getName() : "";
		String company = ((!TextUtils.isEmpty(lead.getCompanyName())) ? lead.getCompanyName() : "");
		String job = ((!TextUtils.isEmpty(lead.getJobTitle())) ? lead.getJobTitle() : "");
		String info = ((!TextUtils.isEmpty(lead.getInfo())) ? lead.getInfo() : "");

		String merge = name + " " + company + " " + job + " " + info;

		values.put("search_ascii", StringNormalizer.normalizeRemovingAccents(merge));

		return values;

	}

	/** Delete a lead given <id> and its attachments*/
	public void deleteLead(Lead lead) {
		// Removes the lead row and then its attachments in the current event.
		String where = "_id = ? AND event_slug = ?";
		String args[] = new String[] {String.valueOf(lead.getId()), AppgradeApplication.getCurrentEventSlug()};
		mSqliteDatabase.delete("lead", where, args);

		deleteAttachment("lead", String.valueOf(lead.getId()));

	}

	/** Retrieve a webview given <id>*/
	public Cursor retrieveWebviewById(long id) {
		// Shortcut for the current event.
		return retrieveWebviewById(id, AppgradeApplication.getCurrentEventSlug());
	}

	public Cursor retrieveWebviewById(long id, String eventSlug) {
		Cursor webviewCursor;
		String columns[] = {"_id", "name", "info"
		                    , "sort", "type", "mode"};
		String args[] = {String.valueOf(id), eventSlug};
		webviewCursor = mSqliteDatabase.query("webview", columns, "_id = ? AND event_slug = ?", args, null, null, null);

		return webviewCursor;
	}

	/** Retrieve a webview of type equal <type> and filter equal to <name>*/
	public Cursor retrieveWebviewByType(String type, String name) {
		Cursor webviewCursor;
		// A null name becomes "", so LIKE '%%' matches every row whose search_ascii is not null,
		// sorted by sort.
		name = (name == null) ? "" : name;
		String selection = "search_ascii LIKE ? AND "
		                   + "type = ? AND "
		                   + "event_slug = ?";
		String[] selectionArgs = {"%" + name + "%", type, AppgradeApplication.getCurrentEventSlug()};
		webviewCursor = mSqliteDatabase.query("webview",
		                                      new String[]{"_id", "name", "info", "icon",
		                                                   "sort", "type", "search_ascii", "mode"
		                                                  }, selection, selectionArgs, null, null, "sort");

		return webviewCursor;
	}

	/** Retrieve all the entries paginated given a <type>*/
	public Cursor retrieveEntries(String type, Entity context, long startIndex) {
		// Returns page startIndex of 20 feed entries of the given types, pinned first, then
		// newest.
		String contextFilter = "";

		// Without a context only entries with an empty context and context_id 0 are returned, so
		// top-level and context feeds do not mix.
		if (context != null) {
			contextFilter += " AND entry.context = '" + context.getEntity() + "'"
			                 + " AND entry.context_id = " + context.getId();
		} else {
			contextFilter += " AND entry.context = ''"
			                 + " AND entry.context_id = 0";
		}
		String blacklist = "";
		if (User.isLoggedIn()) {
			// When logged in, entries from people in either direction of the user's active
			// blacklist are left out.
			blacklist = " AND entry.from_person NOT IN "
			            + "(SELECT blacklist.link FROM blacklist"
			            + " WHERE blacklist.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' AND blacklist.from_person = " + User.getParticipantId()
			            + " AND blacklist.mode = 'person' AND blacklist.active = 1"
			            + " UNION "
			            + " SELECT blacklist.from_person FROM blacklist"
			            + " WHERE blacklist.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' AND blacklist.mode = 'person' AND blacklist.link = " + User.getParticipantId()
			            + " AND blacklist.active = 1)";
		}

		String personNameColumn = "";
		String personJoin = "";
		String personWhere = "";
		// Author columns are added only when person_post is among the requested types.
		if (type.contains("person_post")) {
			personNameColumn = ", person._id AS person_id"
			                   + ", person.name AS person_name"
			                   + ", person.photo AS person_photo ";

			personJoin = " LEFT JOIN person ON "
			             + " person._id=entry.from_person"
			             + " AND person.event_slug = entry.event_slug";
			// Person posts are kept only when the author has a person row in that event; other
			// entry types pass.
			personWhere = " AND ((entry.type = 'person_post'"
			              + " AND person._id IS NOT NULL)"
			              + " OR entry.type != 'person_post')";
		}

		String eventSlugWhere = "";
		eventSlugWhere = " AND entry.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

		// For push types under unified login the event filter is dropped, so entries of every
		// stored event appear; GROUP BY on _id and event_slug keeps same-id entries of different
		// events apart.
		if (type.contains("push") && ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())) {
			eventSlugWhere = "";
		}

		// type goes into IN (...) as a quoted list. Entries with a pub_date later than now are
		// hidden until published.
		String rawQuery = "SELECT entry.*"
		                  + ", like_count.count AS like_count"
		                  + ", comment_count.count AS comment_count"
		                  + ", bookmark.active AS bookmark_like_active"
		                  + ", bookmark._id AS bookmark_like_id"
		                  + ", bookmark.ralf_id AS bookmark_like_ralf_id "
		                  + personNameColumn
		                  + " FROM entry"
		                  + personJoin

		                  + " LEFT JOIN bookmark_count AS like_count "
		                  + " ON  like_count.link = entry._id"
		                  + " AND like_count.mode = 'entry'"
		                  + " AND like_count.type = 'like'"
		                  + " AND like_count.event_slug = entry.event_slug"

		                  + " LEFT JOIN bookmark_count AS comment_count "
		                  + " ON  comment_count.link = entry._id"
		                  + " AND comment_count.mode = 'entry'"
		                  + " AND comment_count.type = 'comment'"
		                  + " AND comment_count.event_slug = entry.event_slug"

		                  + " LEFT JOIN bookmark ON "
		                  + " bookmark.link = entry._id"
		                  + " AND bookmark.mode = 'entry'"
		                  + " AND bookmark.type = 'like'"
		                  + " AND bookmark.active = 1"
		                  + " AND bookmark.from_person = " + User.getParticipantId()
		                  + " AND bookmark.event_slug = entry.event_slug"

		                  + " WHERE entry.type IN (" + type + ")"
		                  + " AND entry.pub_date <= " + Calendar.getInstance().getTimeInMillis() / 1000
		                  + eventSlugWhere
		                  + contextFilter
		                  + personWhere
		                  + blacklist
		                  + " GROUP BY entry._id"
		                  + ", entry.event_slug"
		                  + " ORDER BY entry.pin_date DESC, "
		                  + "entry.pub_date DESC"
		                  + " LIMIT 20 OFFSET " + 20L * startIndex;
		Cursor entryCursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return entryCursor;
	}

	/** Retrieve all the notifications paginated given a <type>*/
	public Cursor retrieveNotifications(String type, long startIndex) {
		// Returns page startIndex of 20 notifications of the given types, newest first.
		String eventSlugWhere = "";
		eventSlugWhere = " AND notification.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

		// Under unified login the event filter is dropped, so notifications of every stored event
		// are listed together.
		if (ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())) {
			eventSlugWhere = "";
		}

		// The pub_date test is strict here, while the entry feed lets through entries published at
		// exactly the current second.
		String rawQuery = "SELECT notification.*"
		                  + ", like_count.count AS like_count"
		                  + ", comment_count.count AS comment_count"
		                  + ", bookmark.active AS bookmark_like_active"
		                  + ", bookmark._id AS bookmark_like_id"
		                  + ", bookmark.ralf_id AS bookmark_like_ralf_id "
		                  + " FROM notification"

		                  + " LEFT JOIN bookmark_count AS like_count "
		                  + " ON  like_count.link = notification._id"
		                  + " AND like_count.mode = 'notification'"
		                  + " AND like_count.type = 'like'"
		                  + " AND like_count.event_slug = notification.event_slug"

		                  + " LEFT JOIN bookmark_count AS comment_count "
		                  + " ON  comment_count.link = notification._id"
		                  + " AND comment_count.mode = 'notification'"
		                  + " AND comment_count.type = 'comment'"
		                  + " AND comment_count.event_slug = notification.event_slug"

		                  + " LEFT JOIN bookmark ON "
		                  + " bookmark.link = notification._id"
		                  + " AND bookmark.mode = 'notification'"
		                  + " AND bookmark.type = 'like'"
		                  + " AND bookmark.active = 1"
		                  + " AND bookmark.from_person = " + User.getParticipantId()
		                  + " AND bookmark.event_slug = notification.event_slug"

		                  + " WHERE notification.type IN (" + type + ")"
		                  + " AND notification.pub_date < " + Calendar.getInstance().getTimeInMillis() / 1000
		                  + eventSlugWhere
		                  + " GROUP BY notification._id"
		                  + ", notification.event_slug"
		                  + " ORDER BY notification.pub_date DESC"
		                  + " LIMIT 20 OFFSET " + startIndex * 20L;

		Cursor entryCursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return entryCursor;
	}

	/** Retrieve all the flights of current event*/
	public Cursor retrieveFlights() {

		// Returns every flight row of the current event, one per id.
		String rawQuery = "SELECT flight.*"
		                  + " FROM flight"
		                  + " WHERE flight.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
		                  + " GROUP BY flight._id"
		                  + ", flight.event_slug";

		Cursor entryCursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return entryCursor;
	}

	/** Retrieve hyperlinks text and url for a given <mode and link>*/
	public Cursor retrieveHyperlinksByEntityId(String mode, long link, String eventSlug) {
		// Returns id, icon, name and url for the links attached to an entity, in no set order.
		Cursor hyperlinksCursor;

		String columns[] = {"_id", "icon", "name", "url"};
		String args[] = {mode, String.valueOf(link), eventSlug};
		hyperlinksCursor = mSqliteDatabase.query("hyperlink", columns, "mode =? AND link =? AND event_slug = ?", args, null, null, null);

		return hyperlinksCursor;
	}

	/** Update last update for a given <type>*/
	public static void updateLastUpdateForTable(String type, long lastUpdate, String eventSlug) {
		// Only updates an existing row; when no row exists for the type and slug nothing is
		// stored, and retrieveLastUpdateForType keeps returning 0. Static, so it relies on
		// mSqliteDatabase already being open.
		ContentValues values = new ContentValues();
		values.put("lastUpdate", lastUpdate);
		String where = "type = ? AND event_slug = ?";
		String args[] = new String[] {type, eventSlug};
		mSqliteDatabase.update("updateTable", values, where, args);
	}

	/** Delete all records from bookmark*/
	public void deleteAllBookmarks(String eventSlug) {
		// Clears every bookmark of the event, local ones not yet synced included.
		mSqliteDatabase.delete("bookmark", "event_slug = ?", new String[] {eventSlug});
	}

	/** Delete all records from notification*/
	public void deleteAllNotifications(String eventSlug) {
		// Removes every stored notification of the given event.
		mSqliteDatabase.delete("notification", "event_slug = ?", new String[] {eventSlug});
	}

	/** Delete all records from flight*/
	public void deleteAllFlights(String eventSlug) {
		// Removes every stored flight of the given event.
		mSqliteDatabase.delete("flight", "event_slug = ?", new String[] {eventSlug});
	}

	/**
	 * Returns the mode and link of the lowest-sorted menu entry of the type, used as the default
	 * screen.
	 */
	public Cursor retrieveFirstMenu(String type) {
		return mSqliteDatabase.rawQuery("SELECT mode,link FROM menu"
		                                + " WHERE type =? AND "
		                                + "event_slug = ? "
		                                + " ORDER BY sort LIMIT 1 ", new String[]{type, AppgradeApplication.getCurrentEventSlug()});
	}


	/** Return TRUE if there is any menu item for a given event or FALSE otherwise */
	public boolean hasMenuByEventSlug(String slug) {
		// Fetches rows only to count them; any menu row for the slug makes this true.
		boolean hasMenu = false;
		Cursor cursor = mSqliteDatabase.rawQuery("SELECT * FROM menu WHERE menu.event_slug=?", new String[]{slug});
		hasMenu = cursor.getCount() > 0 ? true : false;
		cursor.close();
		return hasMenu;
	}

	/** Return TRUE if there is any meta for a given event or FALSE otherwise */
	public boolean hasConfigByEventSlug(String slug) {
		// Any meta row for the slug, of any type, makes this true.
		boolean hasConfig = false;
		Cursor cursor = mSqliteDatabase.rawQuery("SELECT * FROM meta WHERE meta.event_slug=?", new String[]{slug});
		hasConfig = cursor.getCount() > 0 ? true : false;
		cursor.close();
		return hasConfig;
	}

	/** Retrieve menu item given <link> */
	public Cursor retrieveMenuByLink(String link) {
		// Matches the link text exactly within the current event.
		return mSqliteDatabase.rawQuery("SELECT * FROM menu WHERE "
		                                + "link=?"
		                                + " AND event_slug =?", new String[] {link, AppgradeApplication.getCurrentEventSlug()});
	}

	/** Retrieve resource value given <name>*/
	public String retrieveResource(String name, String eventSlug) {
		// App-level resources are meta rows with mode 'app' and link '0'; an empty string is
		// returned when none is found.
		String info = "";

		Cursor cursor = mSqliteDatabase.rawQuery("SELECT * FROM meta"
		                                + " WHERE mode = ? "
		                                + " AND link =? "
		                                + " AND name =? "
		                                + " AND event_slug =?",
		                                new String[] {"app", "0", name, eventSlug});
		if (cursor.moveToFirst()) {
			info = cursor.getString(cursor.getColumnIndex("info"));
		}
		cursor.close();

		return info;
	}

	public Cursor retrieveOnGoingsByCompanyId(long companyId, String eventSlug) {
		// Returns every column of the company's ongoings in the given event, sorted by name.
		Cursor cursor = mSqliteDatabase.rawQuery("SELECT * FROM ongoing WHERE "
		                                         + "company = ? AND "
		                                         + "event_slug = ? "
		                                         + "ORDER BY name ASC",
		                                         new String[]{String.valueOf(companyId), eventSlug});

		return cursor;
	}

	public Cursor retrieveProductsByCompanyId(long companyId, String eventSlug) {
		// Each product carries its thumbnail source as attachment_source; GROUP BY keeps one row
		// per product.
		Cursor cursor = mSqliteDatabase.rawQuery("SELECT product.*, "
		                                         + "attachment.source AS attachment_source"
		                                         + " FROM product"
		                                         + " LEFT JOIN attachment ON  attachment.link = product._id"
		                                         + " AND attachment.type = 'thumbnail'"
		                                         + " AND attachment.mode = 'product'"
		                                         + " AND attachment.event_slug = product.event_slug"
		                                         + " WHERE company = " + companyId
		                                         + " AND product.event_slug = ?"
		                                         + " GROUP BY product._id"
		                                         + " ORDER BY product.name COLLATE LOCALIZED ASC", new String[]{eventSlug});

		return cursor;
	}

	public Cursor retrieveAllPersonsById(long[] persons) {
		// Builds "4,9," from [4, 9], and the substring then drops the trailing comma. The array
		// must not be empty, or the substring end index is -1 and throws.
		String personIds = "";
		int length = persons.length;
		for (int i = 0; i < length; i++) {
			personIds += persons[i] + ",";
		}
		return mSqliteDatabase.rawQuery("SELECT * FROM person"
		                                + " WHERE _id"
		                                + " IN (" + personIds.substring(0, personIds.length() - 1) + ")"
		                                + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'", null);
	}

	public Cursor retrieveAllParticipants(String searchText) {
		// When logged in, people in either direction of the user's active blacklist are hidden.
		String blacklist = "";
		if (User.isLoggedIn()) {
			blacklist = " AND person._id NOT IN "
			            + "(SELECT blacklist.link FROM blacklist"
			            + " WHERE blacklist.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' AND blacklist.from_person = " + User.getParticipantId()
			            + " AND blacklist.mode = 'person' AND blacklist.active = 1"
			            + " UNION "
			            + " SELECT blacklist.from_person FROM blacklist"
			            + " WHERE blacklist.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' AND blacklist.mode = 'person' AND blacklist.link = " + User.getParticipantId()
			            + " AND blacklist.active = 1)";
		}
		String searchFilter = "";
		String[] args = null;
		Cursor cursor;
		// The search compares accent-free text against person.search_ascii.
		if (!TextUtils.isEmpty(searchText)) {
			searchFilter = " AND person.search_ascii LIKE ? ";
			args = new String[]{"%" + StringNormalizer.normalizeRemovingAccents(searchText) + "%"};
		}
		// Lists the current event's other participants who are open to meetings and have a name.
		String rawQuery = "SELECT person.*"
		                  + " FROM person"
		                  + " WHERE person.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
		                  + " AND person.type = 'participant'"
		                  + " AND person._id != " + User.getParticipantId()
		                  + searchFilter
		                  + " AND person.is_available_for_meeting = 1 "
		                  + " AND person.name IS NOT NULL"
		                  + " AND person.name != ''"
		                  + blacklist
		                  + " ORDER BY person.name COLLATE LOCALIZED ASC";

		cursor = mSqliteDatabase.rawQuery(rawQuery, args);
		return cursor;
	}

	public Cursor retrieveAllParticipantsByApid(String searchText) {
		// When logged in, people in either direction of the user's active blacklist are hidden.
		String blacklist = "";
		if (User.isLoggedIn()) {
			blacklist = " AND p1._id NOT IN "
			            + "(SELECT blacklist.link FROM blacklist"
			            + " WHERE blacklist.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' AND blacklist.from_person = " + User.getParticipantId()
			            + " AND blacklist.mode = 'person' AND blacklist.active = 1"
			            + " UNION "
			            + " SELECT blacklist.from_person FROM blacklist"
			            + " WHERE blacklist.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' AND blacklist.mode = 'person' AND blacklist.link = " + User.getParticipantId()
			            + " AND blacklist.active = 1)";
		}

		// The apid of the logged-in person in the current event, used to find the other events
		// that person belongs to.
		String loggedPersonApid = "(SELECT apid"
		                          + " FROM person"
		                          + " WHERE _id = " + User.getParticipantId()
		                          + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "')";

		// Every event other than the app event where someone has that apid, that is, the events
		// the user also attends.
		String eventSlugSubqueryInner = "(SELECT DISTINCT event_slug"
		                                + " FROM person p3"
		                                + " WHERE p3.apid = " + loggedPersonApid
		                                + " AND p3.event_slug != '" + AppgradeApplication.getAppEventSlug() + "')";

		// Every non-empty apid found in those events. For example, if the user's apid appears in
		// events S1 and S2, the apids of everyone in S1 and S2 are collected.
		String apidListWhere = "(SELECT DISTINCT "
		                       + " p2.apid"
		                       + " FROM person p2"
		                       + " WHERE "
		                       + " p2.event_slug != '" + AppgradeApplication.getAppEventSlug() + "'"
		                       + " AND "
		                       + " p2.event_slug IN " + eventSlugSubqueryInner
		                       + " AND "
		                       + " p2.apid != ''"
		                       + ")";

		Cursor cursor;
		String searchFilter = "";
		String[] args = null;
		if (!TextUtils.isEmpty(searchText)) {
			searchFilter = " AND p1.search_ascii LIKE ? ";
			args = new String[]{"%" + StringNormalizer.normalizeRemovingAccents(searchText) + "%"};
		}

		// Returns app-event participants whose apid is in that collected list, excluding the user,
		// with color category name and color LEFT joined.
		String rawQuery = "SELECT p1.*"
		                  + ", category.name AS category_name"
		                  + ", category.color AS category_color"
		                  + " FROM person p1"
		                  //CATEGORY
		                  + " LEFT JOIN categoryRelation AS categoryRelation ON "
		                  + " categoryRelation.mode = 'person'"
		                  + " AND categoryRelation.link = p1._id"
		                  + " AND categoryRelation.event_slug = p1.event_slug"
		                  + " LEFT JOIN category AS category ON "
		                  + " category._id = categoryRelation.category_id"
		                  + " AND category.color NOT NULL "
		                  + " AND category.color!= '' "
		                  + " AND category.event_slug = p1.event_slug"

		                  + " WHERE  p1.event_slug = '" + AppgradeApplication.getAppEventSlug() + "'"
		                  + " AND  p1.type = 'participant'"
		                  + " AND  p1._id != " + User.getParticipantId(AppgradeApplication.getAppEventSlug())
		                  + searchFilter
		                  + " AND  p1.is_available_for_meeting = 1 "
		                  + " AND  p1.name IS NOT NULL"
		                  + " AND  p1.name != ''"
		                  + " AND  p1.apid IN " + apidListWhere
		                  + blacklist
		                  + " ORDER BY  p1.name COLLATE LOCALIZED ASC";

		cursor = mSqliteDatabase.rawQuery(rawQuery, args);
		return cursor;
	}



	/** Retrieve all the persons of a given company <id>*/
	public Cursor retrievePersonsByCompanyId(long id, String eventSlug) {
		// Returns people linked to the company through rel_company_person, with company_name
		// copied into additional_info.
		Cursor personCursor;

		String rawQuery = "SELECT person.*, person.company_name as additional_info"
		                  + " FROM person"
		                  + " INNER JOIN rel_company_person ON "
		                  + " rel_company_person.person_id = _id"
		                  + " AND rel_company_person.company_id = " + id
		                  + " AND rel_company_person.event_slug=person.event_slug"
		                  + " WHERE person.event_slug='" + eventSlug + "'"
		                  + " ORDER BY person.name ASC";

		personCursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return personCursor;
	}


	/** Retrieve a meta <mode> given <link and name>*/
	public String retrieveMeta(String mode, long link, String name) {
		// Shortcut for the current event.
		return retrieveMeta(mode, link, name, AppgradeApplication.getCurrentEventSlug());
	}

	public String retrieveMeta(String mode, long link, String name, String eventSlug) {
		String info = "";

		// Only meta rows of type entity_meta are read; an empty string is returned when none
		// matches.
		Cursor cursor = mSqliteDatabase.rawQuery("SELECT * FROM meta WHERE mode = ? "
		                + " AND link =? "
		                + " AND name =? "
		                + " AND type =? "
		                + " AND event_slug =?",
		                new String[] {mode, String.valueOf(link), name, "entity_meta", eventSlug});
		if (cursor.moveToFirst()) {
			info = cursor.getString(cursor.getColumnIndex("info"));
		}
		cursor.close();

		return info;
	}

	public Cursor retrieveByTableAndId(String entityTable, long entityId, String eventSlug) {
		// An empty slug falls back to the current event. entityTable is spliced as a table name
		// and must have _id, name and type columns.
		String slug = (TextUtils.isEmpty(eventSlug)) ? AppgradeApplication.getCurrentEventSlug() : eventSlug;

		String rawQuery = "SELECT _id"
		                  + ",name"
		                  + ", type"
		                  + " FROM " + entityTable
		                  + " WHERE _id = " + entityId
		                  + " AND event_slug = ? ";
		Cursor entityCursor = mSqliteDatabase.rawQuery(rawQuery, new String[]{slug});
		return entityCursor;
	}

	/** Delete the hyperlinks of a given <mode and link>*/
	public void deleteHyperlink(String mode, long link, String eventSlug) {
		// Removes every hyperlink attached to the given mode and link in that event.
		String where = "mode = ? AND link =? AND event_slug =?";
		String[] args = new String[] {mode, String.valueOf(link), eventSlug};
		mSqliteDatabase.delete("hyperlink", where, args);
	}

	/** Retrieve the active bookmarks of a given <type> (e.g. favorite) of an event, newest first*/
	public Cursor retrieveActiveBookmarksByType(String type, String eventSlug) {
		// Returns every active bookmark of one type for the event, newest pub_date first.
		return mSqliteDatabase.rawQuery("SELECT * FROM bookmark WHERE type = ? AND active = 1 AND event_slug = ? ORDER BY pub_date DESC",
		                                new String[]{type, eventSlug});
	}

	/** Return all the recommendations in a random order*/
	public Cursor retrieveRandomRecommendations() {
		// random() gives a new order on each call; inactive recommendations are included.
		String rawQuery = "SELECT * FROM bookmark WHERE type = 'recommendation'"
		                  + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
		                  + " ORDER BY random()";
		return mSqliteDatabase.rawQuery(rawQuery, null);
	}

	/** Retrieve a entity <table> given <id>*/
	public Cursor retrieveEntityById(String table, long id) {
		// table is both the table name and the attachment mode; an entity with several attachments
		// returns one row per attachment.
		Cursor entityCursor;
		String rawQuery = "SELECT " + table + ".*, attachment.source AS attachment_source FROM " + table
		                  + " LEFT JOIN attachment ON  attachment.link = " + table + "._id"
		                  + " AND attachment.mode = '" + table + "'"
		                  + " AND attachment.event_slug = " + table + ".event_slug"
		                  + " WHERE " + table + "._id=" + id
		                  + " AND " + table + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";
		entityCursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return entityCursor;
	}

	/** Return the total of current recommendations for current event */
	public int getRecommendationCount() {
		// Counts every recommendation bookmark of the current event, active or not.
		int recommendationCount = 0;
		Cursor cursor;
		String rawQuery = "SELECT count(*) FROM bookmark"
		                  + " WHERE type='recommendation'"
		                  + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";

		cursor = mSqliteDatabase.rawQuery(rawQuery, null);
		cursor.moveToFirst();
		recommendationCount = cursor.getInt(0);
		cursor.close();
		return recommendationCount;
	}

	/** Return the team id of a user for a given eventSlug*/
	public long getUserTeam(String eventSlug) {
		// Returns 0 when the participant has no person row in that event, the same as having no
		// team.
		long team = 0;
		Cursor teamCursor = mSqliteDatabase.rawQuery("SELECT team"
		                    + " FROM person"
		                    + " WHERE _id= " + User.getParticipantId(eventSlug)
		                    + " AND event_slug =?", new String[]{eventSlug});
		if (teamCursor.moveToFirst()) {
			team = teamCursor.getLong(teamCursor.getColumnIndex("team"));
		}
		teamCursor.close();
		return team;
	}

	public Cursor retrieveEventsAccessed() {
		// Not limited by event: lists every slug that has menu rows.
		return mSqliteDatabase.rawQuery("SELECT DISTINCT(event_slug) FROM menu", null);
	}

	public void removeAllParticipantsAgenda() {
		// Clears the agenda table for every event.
		mSqliteDatabase.execSQL("DELETE FROM participant_agenda");
	}

	public Cursor retrievePersonByMailId(long mailId) {
		Cursor cursor;
		// additional_info carries the value of the mail's confirmation bookmark for display beside
		// each recipient.
		String rawQuery = "SELECT person.*, bookmark.value AS additional_info"
		                  + " FROM person"
		                  + " INNER JOIN rel_person_mail ON "
		                  + " rel_person_mail.person_id = person._id"
		                  + " AND rel_person_mail.mail_id = " + mailId
		                  + " AND rel_person_mail.event_slug = person.event_slug"
		                  + " LEFT JOIN bookmark ON "
		                  + " bookmark.mode= 'mail'"
		                  + " AND bookmark.link= '" + mailId + "'"
		                  + " AND bookmark.type= 'confirmation'"
		                  + " AND bookmark.event_slug= person.event_slug"
		                  + " WHERE person.event_slug = '" + AppgradeApplication.getEventSlugWithUnifiedLogin() + "'"
		                  + " ORDER BY person.name";

		cursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return cursor;

	}

	public Cursor retrievePersonCategories(long personId) {
		Cursor personCursor;

		// Returns the name and color of every category the person is in within the current event.
		String rawQuery = "SELECT category.name,category.color"
		                  + " FROM category AS category"
		                  + " INNER JOIN categoryRelation AS categoryRelation2"
		                  + " ON category._id = categoryRelation2.category_id"
		                  + " WHERE categoryRelation2.mode = 'person'"
		                  + " AND categoryRelation2.link = " + personId
		                  + " AND category.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		personCursor = mSqliteDatabase.rawQuery(rawQuery, null);
		return personCursor;
	}

	public Cursor retrieveSpeakerCategories(long personId) {
		Cursor personCursor;

		// Same as retrievePersonCategories, but leaves out categories with an empty color.
		String rawQuery = "SELECT category.name,category.color"
		                  + " FROM category AS category"
		                  + " INNER JOIN categoryRelation AS categoryRelation2"
		                  + " ON category._id = categoryRelation2.category_id"
		                  + " WHERE categoryRelation2.mode = 'person'"
		                  + " AND categoryRelation2.link = " + personId
		                  + " AND category.color <> ''"
		                  + " AND category.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
		personCursor = mSqliteDatabase.rawQuery(rawQuery, null);

		return personCursor;
	}

	public void deleteAllBlacklists(String eventSlug) {
		// Removes every blacklist row of the event, whether synced or not.
		String where = "event_slug=?";
		String[] args = new String[] {eventSlug};
		mSqliteDatabase.delete("blacklist", where, args);
	}

	public long createBlacklist(Blacklist blacklist, String eventSlug) {
		// insert returns the new row id, or -1 when the row cannot be written.
		long blacklistId = 0;
		ContentValues values = new ContentValues();
		values.put("ralf_id", blacklist.getRalfId());
		values.put("active", blacklist.getActive());
		values.put("mode", blacklist.getMode());
		values.put("link", blacklist.getLink());
		values.put("sync", blacklist.isSynced());
		values.put("from_person", blacklist.getFromPerson());
		values.put("event_slug", eventSlug);

		blacklistId = mSqliteDatabase.insert("blacklist", "_id", values);

		return blacklistId;
	}

	public void updateBlacklist(Blacklist blacklist) {
		ContentValues values = new ContentValues();

		values.put("ralf_id", blacklist.getRalfId());
		values.put("active", blacklist.getActive());
		values.put("mode", blacklist.getMode());
		values.put("link", blacklist.getLink());
		values.put("sync", blacklist.isSynced());
		values.put("from_person", blacklist.getFromPerson());

		// Updates only the row with the current event's slug; event_slug itself is not rewritten.
		mSqliteDatabase.update("blacklist", values, "_id=? AND event_slug=?", new String[] {String.valueOf(blacklist.getId()), AppgradeApplication.getCurrentEventSlug()});
	}

	public void deleteBlacklist(Blacklist blacklist) {
		String where = "_id=? AND event_slug=?";
		// Deletes by the blacklist's own slug rather than the current one.
		String[] args = new String[] {String.valueOf(blacklist.getId()), blacklist.getEventSlug()};
		mSqliteDatabase.delete("blacklist", where, args);
	}

	/**
	 * Inner class whose constructor reads the enclosing class's DATABASE_VERSION.
	 */
	class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * The file name under the app's database directory; changing it would leave the old file
		 * behind and start an empty one.
		 */
		private static final String DATABASE_NAME = "database.db";

		/**
		 * Uses the application context, so the helper does not hold a reference to a screen.
		 */
		public DatabaseHelper() {
			super(AppgradeApplication.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * A fresh install builds the final schema directly and skips every upgrade step, so
		 * createAllTables must match what the upgrade chain produces at DATABASE_VERSION.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			createAllTables(db);
		}

		/**
		 * The checks are independent ifs, not else-ifs, so every step newer than oldVersion runs
		 * in order. From version 44 only steps 45 and 46 run; from 12, steps 13 through 46 run. A
		 * new version needs the constant raised and one more block added here.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Logs the old and new version numbers at debug level.
			Log.d("30984582", oldVersion + " -> " + newVersion);
			if (oldVersion < 3) {
				DatabaseVersion3.update(db);
			}
			if (oldVersion < 4) {
				DatabaseVersion4.update(db);
			}
			if (oldVersion < 5) {
				DatabaseVersion5.update(db);
			}
			if (oldVersion < 6) {
				DatabaseVersion6.update(db);
			}
			if (oldVersion < 7) {
				DatabaseVersion7.update(db);
			}
			if (oldVersion < 8) {
				DatabaseVersion8.update(db);
			}
			if (oldVersion < 9) {
				DatabaseVersion9.update(db);
			}
			if (oldVersion < 10) {
				DatabaseVersion10.update(db);
			}
			if (oldVersion < 11) {
				DatabaseVersion11.update(db);
			}
			if (oldVersion < 12) {
				DatabaseVersion12.update(db);
			}
			if (oldVersion < 13) {
				// This is the only step that also receives the starting version.
				DatabaseVersion13.update(db, oldVersion);
			}
			if (oldVersion < 14) {
				DatabaseVersion14.update(db);
			}
			if (oldVersion < 15) {
				DatabaseVersion15.update(db);
			}
			if (oldVersion < 16) {
				DatabaseVersion16.update(db);
			}
			if (oldVersion < 17) {
				DatabaseVersion17.update(db);
			}
			if (oldVersion < 18) {
				DatabaseVersion18.update(db);
			}
			if (oldVersion < 19) {
				DatabaseVersion19.update(db);
			}
			if (oldVersion < 20) {
				DatabaseVersion20.update(db);
			}
			if (oldVersion < 21) {
				DatabaseVersion21.update(db);
			}
			if (oldVersion < 22) {
				DatabaseVersion22.update(db);
			}
			if (oldVersion < 23) {
				DatabaseVersion23.update(db);
			}
			if (oldVersion < 24) {
				DatabaseVersion24.update(db);
			}
			if (oldVersion < 25) {
				DatabaseVersion25.update(db);
			}
			if (oldVersion < 26) {
				DatabaseVersion26.update(db);
			}
			if (oldVersion < 27) {
				DatabaseVersion27.update(db);
			}
			if (oldVersion < 28) {
				DatabaseVersion28.update(db);
			}
			if (oldVersion < 29) {
				DatabaseVersion29.update(db);
			}
			if (oldVersion < 30) {
				DatabaseVersion30.update(db);
			}
			if (oldVersion < 31) {
				DatabaseVersion31.update(db);
			}
			if (oldVersion < 32) {
				DatabaseVersion32.update(db);
			}
			if (oldVersion < 33) {
				DatabaseVersion33.update(db);
			}
			if (oldVersion < 34) {
				DatabaseVersion34.update(db);
			}
			if (oldVersion < 35) {
				DatabaseVersion35.update(db);
			}
			if (oldVersion < 36) {
				DatabaseVersion36.update(db);
			}
			if (oldVersion < 37) {
				DatabaseVersion37.update(db);
			}
			if (oldVersion < 38) {
				DatabaseVersion38.update(db);
			}
			if (oldVersion < 39) {
				DatabaseVersion39.update(db);
			}
			if (oldVersion < 40) {
				DatabaseVersion40.update(db);
			}
			if (oldVersion < 41) {
				DatabaseVersion41.update(db);
			}
			if (oldVersion < 42) {
				DatabaseVersion42.update(db);
			}
			if (oldVersion < 43) {
				DatabaseVersion43.update(db);
			}
			if (oldVersion < 44) {
				DatabaseVersion44.update(db);
			}
			if (oldVersion < 45) {
				DatabaseVersion45.update(db);
			}
			if (oldVersion < 46) {
				DatabaseVersion46.update(db);
			}
		}

		/**
		 * Most tables use the composite key (_id, event_slug), so the same server id can be stored
		 * once per event. attachment, lead and bookmark use AUTOINCREMENT ids because their rows
		 * are created on the device before they have a server id.
		 */
		private void createAllTables(SQLiteDatabase db) {

			// One row per (type, event_slug) holds the last sync time read by
			// retrieveLastUpdateForType.
			db.execSQL("CREATE TABLE updateTable (event_slug TEXT,type TEXT NOT NULL,lastUpdate INTEGER NOT NULL,PRIMARY KEY (type,event_slug) )");

			db.execSQL("CREATE TABLE company (_id INTEGER,event_slug TEXT,type TEXT,ext_id TEXT,name TEXT NOT NULL,info TEXT,address TEXT,phone TEXT,email TEXT,site TEXT,photo TEXT,search_ascii TEXT,product_count INTEGER,company_place_name TEXT,premium INTEGER DEFAULT 0,PRIMARY KEY (_id,event_slug) )");

			db.execSQL("CREATE TABLE category (_id INTEGER,event_slug TEXT,ext_id TEXT,name TEXT,parent INTEGER,info TEXT,color TEXT,login_option INTEGER,PRIMARY KEY (_id,event_slug) )");

			// The key includes mode and link, so one category can be linked to many entities of
			// different kinds.
			db.execSQL("CREATE TABLE categoryRelation (_id INTEGER,event_slug TEXT,category_id INTEGER,link TEXT,mode TEXT,PRIMARY KEY (_id,mode,link,event_slug) )");

			db.execSQL("CREATE TABLE ongoing (_id INTEGER,event_slug TEXT,ext_id TEXT,type TEXT,name TEXT,info TEXT,startdate INTEGER DEFAULT 0,enddate INTEGER DEFAULT 0,search_ascii TEXT,ongoing_place_name TEXT,slido TEXT,alarm INTEGER DEFAULT 0,company INTEGER, place INTEGER,slots INTEGER DEFAULT 0,PRIMARY KEY (_id,event_slug) )");

			db.execSQL("CREATE TABLE person (_id INTEGER,event_slug TEXT,ext_id TEXT,type TEXT,name TEXT,info TEXT,job_title TEXT, headline TEXT, phone TEXT, premium INTEGER DEFAULT 0, mail TEXT, city TEXT, state TEXT, country TEXT, team INTEGER DEFAULT 0, credential_id TEXT, company INTEGER, company_name TEXT, attending_start_time TEXT,attending_end_time TEXT,is_available_for_meeting TEXT,search_ascii TEXT,apid TEXT,photo TEXT,PRIMARY KEY (_id,event_slug) )");

			db.execSQL("CREATE TABLE rel_ongoing_person (ongoing_id INTEGER NOT NULL,person_id INTEGER NOT NULL,ongoing_type TEXT,event_slug TEXT,PRIMARY KEY (ongoing_id, person_id,event_slug) )");

			db.execSQL("CREATE TABLE rel_company_person (company_id INTEGER NOT NULL,person_id INTEGER NOT NULL,company_type TEXT,event_slug TEXT,PRIMARY KEY (company_id, person_id,event_slug) )");

			db.execSQL("CREATE TABLE place (_id INTEGER,event_slug TEXT,ext_id TEXT,type TEXT,name TEXT,info TEXT,x INTEGER,y INTEGER,width INTEGER,height INTEGER,floor INTEGER,PRIMARY KEY (_id,event_slug) )");

			db.execSQL("CREATE TABLE rel_company_place (company_id INTEGER NOT NULL,place_id INTEGER NOT NULL,event_slug TEXT,PRIMARY KEY (company_id, place_id,event_slug) ) ");

			db.execSQL("CREATE TABLE rel_person_place (ongoing_id INTEGER NOT NULL,place_id INTEGER NOT NULL,event_slug TEXT,PRIMARY KEY (ongoing_id, place_id,event_slug) ) ");

			db.execSQL("CREATE TABLE rel_entry_place (ongoing_id INTEGER NOT NULL,place_id INTEGER NOT NULL,event_slug TEXT,PRIMARY KEY (ongoing_id, place_id,event_slug) ) ");

			db.execSQL("CREATE TABLE rel_person_mail (mail_id INTEGER NOT NULL,person_id INTEGER NOT NULL,event_slug TEXT,PRIMARY KEY (mail_id, person_id,event_slug) ) ");

			db.execSQL("CREATE TABLE advertisement (_id INTEGER,event_slug TEXT,mode TEXT,link TEXT,photo TEXT,type TEXT,PRIMARY KEY (_id,event_slug) )");

			db.execSQL("CREATE TABLE product (_id INTEGER,event_slug TEXT,ext_id TEXT,type TEXT,name TEXT,info TEXT,cod TEXT,brand TEXT,sort TEXT,product_place_name TEXT,premium INTEGER DEFAULT 0,search_ascii TEXT,ongoing INTEGER DEFAULT 0,place INTEGER DEFAULT 0,company INTEGER DEFAULT 0,person INTEGER DEFAULT 0,PRIMARY KEY (_id,event_slug) )");

			// link is NOT NULL, so every attachment must point at an entity row.
			db.execSQL("CREATE TABLE attachment (_id INTEGER PRIMARY KEY AUTOINCREMENT,event_slug TEXT,type TEXT,source TEXT,mode TEXT,link INTEGER NOT NULL,sync INTEGER DEFAULT 0)");

			// ralf_id holds the server id once synced, while _id is the local id that bookmarks
			// reference through temp_link.
			db.execSQL("CREATE TABLE lead (_id INTEGER PRIMARY KEY AUTOINCREMENT,ralf_id INTEGER,event_slug TEXT,sync INTEGER DEFAULT 0,active INTEGER,credential_id TEXT,scanned_info TEXT,search_ascii TEXT,job_title TEXT,company_name TEXT,type TEXT,name TEXT,info TEXT,person_id INTEGER,from_person INTEGER,team INTEGER,phone TEXT,email TEXT,city TEXT, state TEXT, country TEXT, credential_type TEXT,pub_date INTEGER DEFAULT 0)");

			db.execSQL("CREATE TABLE entry (_id INTEGER,event_slug TEXT,name TEXT,info TEXT,type TEXT,mode TEXT,link TEXT,language TEXT,image TEXT,from_person INTEGER,pub_date INTEGER,pin_date INTEGER,premium INTEGER,context TEXT,context_id INTEGER,PRIMARY KEY (_id,event_slug) )");

			db.execSQL("CREATE TABLE webview (_id INTEGER,event_slug TEXT,type TEXT,name TEXT,info TEXT,icon TEXT,sort INTEGER,search_ascii TEXT,mode TEXT,PRIMARY KEY (_id,event_slug) )");

			// The key (mode, link, name, event_slug) allows one value per setting and entity,
			// which is why the meta lookups read only the first row.
			db.execSQL("CREATE TABLE meta (_id INTEGER,event_slug TEXT,type TEXT,name TEXT,info TEXT,sort INTEGER,mode TEXT,link TEXT, PRIMARY KEY (mode, link,name,event_slug) )");

			db.execSQL("CREATE TABLE mail (_id INTEGER,event_slug TEXT,type TEXT,ext_id TEXT,name TEXT,info TEXT,createddate TEXT,startdate TEXT,enddate TEXT,local TEXT,from_person INTEGER DEFAULT 0,status INTEGER,parent INTEGER DEFAULT 0,alarm INTEGER DEFAULT 0,mandatory INTEGER DEFAULT 0,updated_time INTEGER DEFAULT 0,PRIMARY KEY (_id,event_slug) )");

			db.execSQL("CREATE TABLE menu (_id INTEGER,event_slug TEXT,name TEXT,info TEXT,mode TEXT,link TEXT,type TEXT,icon TEXT,sort INTEGER,user_level INTEGER,PRIMARY KEY (_id,event_slug) )");

			db.execSQL("CREATE TABLE hyperlink (_id INTEGER,event_slug TEXT,name TEXT,url TEXT,mode TEXT,link TEXT,icon TEXT,PRIMARY KEY (_id,event_slug) )");

			// temp_link defaults to 0 and holds the local id of a not-yet-synced entity; value,
			// mode and link are NOT NULL, so inserts missing them fail.
			db.execSQL("CREATE TABLE bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT,event_slug TEXT,ext_id TEXT,ralf_id INTEGER DEFAULT 0,active INTEGER,name TEXT,info TEXT,type TEXT,value TEXT NOT NULL,last_update INTEGER,sync INTEGER DEFAULT 0,mode TEXT NOT NULL,link TEXT NOT NULL,pub_date INTEGER,from_person INTEGER,temp_link INTEGER DEFAULT 0)");

			// This primary key is the conflict target that updateBookmarkCount's replace relies
			// on.
			db.execSQL("CREATE TABLE bookmark_count (type TEXT,count INTEGER,mode TEXT,link TEXT,event_slug TEXT, PRIMARY KEY (type, mode, link, event_slug))");

			// start_time, end_time and pub_time are Unix seconds, compared against the current
			// time divided by 1000.
			db.execSQL("CREATE TABLE subevent (_id INTEGER,event_slug TEXT,ext_id TEXT,type TEXT,name TEXT,info TEXT,slug TEXT,timezone TEXT,start_time INTEGER,end_time INTEGER,pub_time INTEGER,address TEXT,search_ascii TEXT,custom_url TEXT,user_level INTEGER,restricted INTEGER,register_enable INTEGER,PRIMARY KEY (_id,event_slug) )");

			db.execSQL("CREATE TABLE question (_id INTEGER,event_slug TEXT,ext_id TEXT,type TEXT,mode TEXT,link TEXT,info TEXT,pub_date INTEGER,status INTEGER,premium INTEGER,from_person INTEGER,PRIMARY KEY (_id,event_slug) )");

			db.execSQL("CREATE TABLE participant_agenda (_id INTEGER,event_slug TEXT,id INTEGER,name TEXT,type TEXT,person_id INTEGER,startdate INTEGER,enddate INTEGER,recorddate INTEGER,PRIMARY KEY (_id,event_slug) )");

			db.execSQL("CREATE TABLE blacklist (_id INTEGER,event_slug TEXT,ralf_id INTEGER DEFAULT 0,mode TEXT,link TEXT,from_person INTEGER,sync INTEGER DEFAULT 0,active INTEGER,PRIMARY KEY (_id,event_slug) )");

			db.execSQL("CREATE TABLE notification (_id INTEGER,event_slug TEXT,name TEXT,info TEXT,type TEXT,mode TEXT,link TEXT,pub_date INTEGER,PRIMARY KEY (_id,event_slug) )");

			db.execSQL("CREATE TABLE flight (_id INTEGER,event_slug TEXT,type TEXT,leg_order INTEGER,company_name TEXT,flight_code TEXT,departure_date_info TEXT,departure_airport_code TEXT,departure_city TEXT,arrival_date_info TEXT,arrival_airport_code TEXT,arrival_city TEXT,additional_info TEXT,PRIMARY KEY (_id,event_slug) )");

		}

	}
}
