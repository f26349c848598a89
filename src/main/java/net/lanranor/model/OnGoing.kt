/*
 * Represents a scheduled session, with entity key "ongoing", that is read from the local database
 * and passed between Android components as a Parcelable. The companion functions turn cursor rows
 * into OnGoing objects at three levels of detail. retrieveAllData builds list items with
 * bookmarks, categories and persons, retrieveData fills one instance with company, place,
 * hyperlinks and meta flags, and retrieveSessions builds light items for a time range. Stored
 * start and end dates are multiplied by 1000 on load. The parcel constructor must read fields in
 * exactly the order writeToParcel writes them.
 */
package net.lanranor.model

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import net.lanranor.appgrade.category.CategoryListActivity
import net.lanranor.database.AppgradeDatabase

class OnGoing : ScheduleEntity {

    var slido: String? = null
    var company: Company? = null
    var placeName: String? = null
    var isQuestionEnable: Boolean = false
    var isRSVPEnable: Boolean = false
    var place: ArrayList<Place>? = null
    var persons: HashMap<String, List<Entity>>? = null
    var rsvpCount: Int = 0
    var questionCount: Int = 0
    var questionPendingCount: Int = 0
    var slots: Int = 0

    constructor() : super(ENTITY)

    /**
     * Reads only what writeToParcel writes, after the superclass fields. Company, place, persons
     * and slots are not parcelled, so they come back null or 0.
     */
    internal constructor(`in`: Parcel) : super(`in`) {
        slido = `in`.readString()
        placeName = `in`.readString()
        isQuestionEnable = `in`.readByte().toInt() != 0
        isRSVPEnable = `in`.readByte().toInt() != 0
        rsvpCount = `in`.readInt()
        questionCount = `in`.readInt()
        questionPendingCount = `in`.readInt()
    }

    /**
     * Reloads this instance in place through the three-argument retrieveData, so id and eventSlug
     * must already be set.
     */
    fun update() {
        OnGoing.retrieveData(id, eventSlug, this)
    }

    //region Parcelable

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The superclass writes first so its fields come before these, matching the constructor's
        // read order. Booleans are stored as 1 or 0 bytes.
        super.writeToParcel(dest, flags)
        dest.writeString(slido)
        dest.writeString(placeName)
        dest.writeByte(if (isQuestionEnable) 1.toByte() else 0.toByte())
        dest.writeByte(if (isRSVPEnable) 1.toByte() else 0.toByte())
        dest.writeInt(rsvpCount)
        dest.writeInt(questionCount)
        dest.writeInt(questionPendingCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        /**
         * Passed to the superclass constructor and used as the entity key for meta and category
         * lookups.
         */
        const val ENTITY = "ongoing"
        const val TYPE_CONFERENCE = "conference"

        //region Parcelable

        @JvmField
        val CREATOR: Parcelable.Creator<OnGoing> = object : Parcelable.Creator<OnGoing> {
            override fun createFromParcel(`in`: Parcel): OnGoing {
                return OnGoing(`in`)
            }

            override fun newArray(size: Int): Array<OnGoing?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * When doFilters is false, the caller's filters are replaced with fixed values: empty
         * complement and search, no favorite filter, upcoming only, and no categories. The second
         * argument is false on both paths.
         */
        fun retrieveAllData(
            calendarId: Long,
            doFilters: Boolean,
            listType: String,
            queryComplement: String,
            filterForFavorite: Boolean,
            showUpcomingOnly: Boolean,
            categories: ArrayList<Long>?,
            categoryFilterOperator: CategoryListActivity.CategoryFilterOperator?,
            search: String?
        ): ArrayList<OnGoing> {
            val list = ArrayList<OnGoing>()

            val cursor =
                if (doFilters) AppgradeDatabase.getInstance()
                    .retrieveAllCalendarOnGoingsByType(
                        calendarId,
                        false,
                        listType,
                        queryComplement,
                        filterForFavorite,
                        showUpcomingOnly,
                        categories,
                        categoryFilterOperator,
                        search
                    )
                else AppgradeDatabase.getInstance().retrieveAllCalendarOnGoingsByType(
                    calendarId,
                    false,
                    listType,
                    "",
                    false,
                    true,
                    null,
                    null,
                    ""
                )

            // Each row gets fresh category and bookmarks containers, so the puts below do not run
            // into a missing map.
            while (cursor.moveToNext()) {
                val onGoing = OnGoing()
                onGoing.category = ArrayList()
                onGoing.bookmarks = HashMap()
                onGoing.setId(cursor.getLong(cursor.getColumnIndex("_id")))
                onGoing.eventSlug = cursor.getString(cursor.getColumnIndex("event_slug"))
                onGoing.name = cursor.getString(cursor.getColumnIndex("name"))
                // The stored value is multiplied by 1000, so 1700000000 becomes 1700000000000.
                onGoing.startDate = cursor.getLong(cursor.getColumnIndex("startdate")) * 1000
                onGoing.endDate = cursor.getLong(cursor.getColumnIndex("enddate")) * 1000
                onGoing.isAlarm = cursor.getInt(cursor.getColumnIndex("alarm")) == 1
                onGoing.slots = cursor.getInt(cursor.getColumnIndex("slots"))
                onGoing.persons = retrieveAllPersons(onGoing.id, onGoing.eventSlug)

                // The favorite, rsvp and recommendation flags become active Bookmark entries,
                // keyed by the column name, only when the column is exactly 1. Otherwise the key
                // is absent.
                if (cursor.getLong(cursor.getColumnIndex("favorite")) == 1L) {
                    val bookmark = Bookmark()
                    bookmark.setActive(1)
                    onGoing.bookmarks.put("favorite", bookmark)
                }
                if (cursor.getLong(cursor.getColumnIndex("rsvp")) == 1L) {
                    val bookmark = Bookmark()
                    bookmark.setActive(1)
                    onGoing.bookmarks.put("rsvp", bookmark)
                }
                if (cursor.getLong(cursor.getColumnIndex("recommendation")) == 1L) {
                    val bookmark = Bookmark()
                    bookmark.setActive(1)
                    onGoing.bookmarks.put("recommendation", bookmark)
                }

                // Keeps the full category list and a second list of only the categories with a
                // non-empty color. For example, A with color "#f00" and B with a null color leaves
                // only A in coloredCategories.
                val allCategories = retrieveAllCategoriesByEntity(ENTITY, onGoing.id)
                onGoing.category = allCategories
                val coloredCategories = ArrayList<Category>()
                for (category in allCategories) {
                    if (!TextUtils.isEmpty(category.color))
                        coloredCategories.add(category)
                }
                onGoing.coloredCategories = coloredCategories

                // The flag is true only when the meta value equals "1", so null or any other value
                // gives false. Unlike retrieveData, this lookup is made without eventSlug.
                onGoing.isRSVPEnable = AppgradeDatabase.getInstance().retrieveMeta(
                    ENTITY,
                    onGoing.id,
                    "rsvp_enable"
                ) == "1"
                onGoing.rsvpCount = cursor.getInt(cursor.getColumnIndex("rsvp_count"))

                list.add(onGoing)
            }

            cursor.close()

            return list
        }

        fun retrieveData(id: Long, eventSlug: String): OnGoing {
            return retrieveData(id, eventSlug, OnGoing())
        }

        /**
         * Fills the given instance from the first row for id and eventSlug, so such a row is
         * expected to exist. Returns the same object, which lets update refresh an existing
         * instance.
         */
        fun retrieveData(id: Long, eventSlug: String, onGoing: OnGoing): OnGoing {
            val db = AppgradeDatabase.getInstance()
            val cursor = db.retrieveOnGoingById(id, eventSlug)
            cursor.moveToFirst()

            onGoing.setId(id)
            onGoing.eventSlug = eventSlug
            onGoing.extId = cursor.getString(cursor.getColumnIndex("ext_id"))
            onGoing.name = cursor.getString(cursor.getColumnIndex("name"))
            onGoing.type = cursor.getString(cursor.getColumnIndex("type"))
            onGoing.info = cursor.getString(cursor.getColumnIndex("info"))
            onGoing.isAlarm = cursor.getInt(cursor.getColumnIndex("alarm")) == 1
            onGoing.slido = cursor.getString(cursor.getColumnIndex("slido"))
            onGoing.rsvpCount = cursor.getInt(cursor.getColumnIndex("rsvp_count"))
            onGoing.questionCount = cursor.getInt(cursor.getColumnIndex("question_count"))
            // Replaces the eventSlug set from the parameter with the row's value. The bookmark and
            // company lookups below still use the parameter.
            onGoing.eventSlug = cursor.getString(cursor.getColumnIndex("event_slug"))
            onGoing.startDate = cursor.getLong(cursor.getColumnIndex("startdate")) * 1000
            onGoing.endDate = cursor.getLong(cursor.getColumnIndex("enddate")) * 1000
            onGoing.slots = cursor.getInt(cursor.getColumnIndex("slots"))

            // Runs after id and eventSlug are set, because the lookup receives the instance
            // itself.
            onGoing.bookmarks = Bookmark.retrieveSingleBookmarksByEntityId(onGoing, eventSlug)

            // Built from the company columns on the same session row. It must be assigned before
            // getPlace, which loads places only when a company is present.
            val company = Company()
            company.id = cursor.getLong(cursor.getColumnIndex("company"))
            company.eventSlug = eventSlug
            company.name = cursor.getString(cursor.getColumnIndex("company_name"))
            company.photo = cursor.getString(cursor.getColumnIndex("company_photo"))

            onGoing.company = company

            onGoing.persons = retrieveAllPersons(id, eventSlug)
            onGoing.category = retrieveAllCategoriesByEntity(ENTITY, onGoing.id, eventSlug)
            onGoing.hyperlinks = retrieveHyperlinksByEntityId(ENTITY, onGoing.id, eventSlug)

            // Both flags are true only when the stored meta string is exactly "1".
            onGoing.isQuestionEnable =
                db.retrieveMeta(ENTITY, id, "question_enable", eventSlug) == "1"
            onGoing.isRSVPEnable = db.retrieveMeta(ENTITY, id, "rsvp_enable", eventSlug) == "1"

            // Reads from the same cursor, so it must run before the cursor is closed.
            getPlace(cursor, onGoing)
            cursor.close()

            return onGoing
        }

        /**
         * Builds light items for a time range with question counts and a category string, but no
         * bookmarks, persons or places. The id is assigned directly here rather than through
         * setId.
         */
        fun retrieveSessions(
            from: Long,
            to: Long,
            showUpcomingOnly: Boolean
        ): List<OnGoing> {
            val list = ArrayList<OnGoing>()

            val cursor = AppgradeDatabase.getInstance()
                .retrieveOnGoingSessionsByTime(from, to, showUpcomingOnly)
            while (cursor.moveToNext()) {
                val onGoing = OnGoing()
                onGoing.id = (cursor.getLong(cursor.getColumnIndex("_id")))
                onGoing.name = cursor.getString(cursor.getColumnIndex("name"))
                onGoing.startDate = cursor.getLong(cursor.getColumnIndex("startdate")) * 1000
                onGoing.endDate = cursor.getLong(cursor.getColumnIndex("enddate")) * 1000
                onGoing.categorySession = cursor.getString(cursor.getColumnIndex("category"))
                onGoing.questionCount = cursor.getInt(cursor.getColumnIndex("question_count"))
                onGoing.questionPendingCount =
                    cursor.getInt(cursor.getColumnIndex("question_count_pending"))
                list.add(onGoing)
            }
            cursor.close()

            return list
        }

        /**
         * Chooses the place name in order: ongoing_place_name, then place_name, then the company
         * record's company_place_name. For example, an empty session name and "Hall B" in
         * place_name gives "Hall B", with no company query.
         */
        private fun getPlace(cursor: Cursor, onGoing: OnGoing) {
            onGoing.placeName = cursor.getString(cursor.getColumnIndex("ongoing_place_name"))
            if (TextUtils.isEmpty(onGoing.placeName))
                onGoing.placeName = cursor.getString(cursor.getColumnIndex("place_name"))

            val company = onGoing.company
            if (company != null) {

                // Fall back to the company's place name when the session has none
                if (TextUtils.isEmpty(onGoing.placeName)) {
                    // The separate company cursor is read only if it has a row and is closed
                    // either way.
                    val companyCursor = AppgradeDatabase.getInstance()
                        .retrieveCompanyById(company.id, company.eventSlug)
                    if (companyCursor.moveToFirst())
                        onGoing.placeName =
                            companyCursor.getString(companyCursor.getColumnIndex("company_place_name"))
                    companyCursor.close()

                }

                // Lists the places linked to the company. With no company, place is left
                // untouched, which is null for a new instance.
                val placeList = ArrayList<Place>()
                val placeCursor = AppgradeDatabase.getInstance()
                    .retrievePlaceByCompanyId(company.id, company.eventSlug)
                while (placeCursor.moveToNext()) {
                    val place = Place()
                    place.id = (placeCursor.getLong(placeCursor.getColumnIndex("_id")))
                    place.name = placeCursor.getString(placeCursor.getColumnIndex("name"))
                    placeList.add(place)
                }
                placeCursor.close()
                onGoing.place = placeList
            }
        }

        /**
         * Loads the person rows linked to this session and returns the map that getEntityHashMap
         * builds from them under Person.ENTITY.
         */
        private fun retrieveAllPersons(id: Long, eventSlug: String): HashMap<String, List<Entity>> {
            val cursor = AppgradeDatabase.getInstance().retrievePersonByOnGoingId(id, eventSlug)
            return getEntityHashMap(Person.ENTITY, cursor)
        }
    }
}
