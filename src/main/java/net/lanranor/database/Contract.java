/*
 * Holds the names used to address stored data: one nested class per table, each giving a
 * TABLE_NAME and one string constant per column. Code that builds queries or reads rows can then
 * refer to a column through one constant instead of a repeated literal. The nested classes have no
 * state and no methods. Every field is a static final String set from a literal, so each value is
 * a compile-time constant that Java copies into every class using it, and changing a value takes
 * effect only after those classes are recompiled. Many column literals repeat across tables, so a
 * query joining such tables must qualify those columns with the table name.
 */
package net.lanranor.database;

/**
 * Only a namespace for the nested table classes; no constant here refers to another, so each table
 * can be changed without touching the rest.
 */
public class Contract {

    /**
     * Declared abstract so it cannot be instantiated and only carries constants. Since it
     * implements EntityBaseColumns, any constants that interface declares are inherited and
     * reachable as CompanyTable.NAME-style references, so the table's full column list is the
     * fields below plus the inherited ones. The same holds for every other nested class and its
     * interface.
     */
    public abstract static class CompanyTable implements EntityBaseColumns {
        /**
         * The literal company is also the value of the COMPANY column constant in OnGoingTable,
         * PersonTable and ProductTable, so a text search for it finds both this table and those
         * columns.
         */
        public static final String TABLE_NAME = "company";
        public static final String ADDRESS = "address";
        public static final String EMAIL = "email";
        public static final String PHONE = "phone";
        public static final String SITE = "site";
        public static final String PHOTO = "photo";
        /**
         * The premium literal is shared by five tables: Company, Person, Product, Entry and
         * Question.
         */
        public static final String PREMIUM = "premium";
        /**
         * The literal ext_id recurs in ten tables (Company, Category, OnGoing, Subevent, Person,
         * Place, Product, Mail, Bookmark and Question), so a join between any two of them needs
         * table-qualified references to it.
         */
        public static final String EXT_ID = "ext_id";
        /**
         * Unlike most repeated columns, the place-name column carries a table prefix:
         * company_place_name here, ongoing_place_name in OnGoingTable and product_place_name in
         * ProductTable. A result joining these tables therefore has separate place-name columns
         * that can be read by their bare names.
         */
        public static final String PLACE_NAME = "company_place_name";
        public static final String PRODUCT_COUNT = "product_count";
        /**
         * The literal search_ascii appears in seven tables (Company, OnGoing, Subevent, Person,
         * Product, Lead and WebView). When two of them appear in one query, the column must be
         * qualified, or SQL reports an ambiguous column.
         */
        public static final String SEARCH_ASCII = "search_ascii";
    }

    /**
     * Implements BaseColumns rather than EntityBaseColumns and declares its own NAME column.
     * HyperlinkTable also declares one, and ParticipantAgendaTable stores its TITLE under the same
     * name literal.
     */
    public abstract static class CategoryTable implements BaseColumns {
        public static final String TABLE_NAME = "category";
        public static final String NAME = "name";
        public static final String COLOR = "color";
        public static final String INFO = "info";
        public static final String PARENT = "parent";
        public static final String EXT_ID = "ext_id";
        public static final String LOGIN_OPTION = "login_option";
    }

    public abstract static class CategoryRelationTable implements BaseColumns {
        /**
         * Table names mix camelCase (categoryRelation, updateTable) with snake_case
         * (rel_company_person, bookmark_count), so a name retyped by convention can miss. Refer to
         * TABLE_NAME instead.
         */
        public static final String TABLE_NAME = "categoryRelation";
        /**
         * The mode and link pair recurs with identical literals in twelve tables:
         * CategoryRelation, Advertisement, Attachment, Entry, Meta, Menu, Hyperlink, Bookmark,
         * BookmarkCount, Question, Blacklist and Notification.
         */
        public static final String MODE = "mode";
        public static final String LINK = "link";
        public static final String CATEGORY_ID = "category_id";
    }

    public abstract static class OnGoingTable implements EntityBaseColumns {
        public static final String TABLE_NAME = "ongoing";
        public static final String EXT_ID = "ext_id";
        public static final String COMPANY = "company";
        public static final String PLACE = "place";
        public static final String PLACE_NAME = "ongoing_place_name";
        /**
         * startdate and enddate are shared with MailTable and ParticipantAgendaTable.
         * SubeventTable uses start_time and end_time instead, so the suffix differs by table.
         */
        public static final String START_DATE = "startdate";
        public static final String END_DATE = "enddate";
        public static final String SLOTS = "slots";
        public static final String ALARM = "alarm";
        public static final String SLIDO = "slido";
        public static final String SEARCH_ASCII = "search_ascii";
    }

    public abstract static class SubeventTable implements EntityBaseColumns {
        public static final String TABLE_NAME = "subevent";
        public static final String EXT_ID = "ext_id";
        public static final String SLUG = "slug";
        /**
         * user_level is used only here and in MenuTable.
         */
        public static final String USER_LEVEL = "user_level";
        public static final String CUSTOM_URL = "custom_url";
        public static final String RESTRICTED = "restricted";
        public static final String REGISTER_ENABLE = "register_enable";
        public static final String START_TIME = "start_time";
        public static final String END_TIME = "end_time";
        public static final String TIMEZONE = "timezone";
        public static final String ADDRESS = "address";
        /**
         * Stored as pub_time. LeadTable, EntryTable, BookmarkTable, QuestionTable and
         * NotificationTable use pub_date, so one shared query over publication columns cannot use
         * a single name.
         */
        public static final String PUB_TIME = "pub_time";
        public static final String SEARCH_ASCII = "search_ascii";

    }

    public abstract static class PersonTable implements EntityBaseColumns {
        public static final String TABLE_NAME = "person";
        public static final String PREMIUM = "premium";
        public static final String CREDENTIAL_ID = "credential_id";
        public static final String APID = "apid";
        public static final String EXT_ID = "ext_id";
        public static final String PHOTO = "photo";
        public static final String COMPANY_NAME = "company_name";
        public static final String JOB_TITLE = "job_title";
        public static final String PHONE = "phone";
        public static final String MAIL = "mail";
        public static final String TEAM = "team";
        public static final String HEADLINE = "headline";
        public static final String COMPANY = "company";
        public static final String COUNTRY = "country";
        public static final String CITY = "city";
        public static final String STATE = "state";
        public static final String IS_AVAILABLE_FOR_MEETING = "is_available_for_meeting";
        /**
         * These attending columns end in _time, matching SubeventTable's start_time rather than
         * the startdate form of OnGoingTable.
         */
        public static final String ATTENDING_START_TIME = "attending_start_time";
        public static final String ATTENDING_END_TIME = "attending_end_time";
        public static final String SEARCH_ASCII = "search_ascii";
    }

    public abstract static class RelationOnGoingPersonTable implements BaseColumns {
        /**
         * Each row pairs a value of ONGOING_ID with a value of PERSON_ID. The person_id literal is
         * shared with RelationCompanyPersonTable, RelationPersonMailTable, LeadTable and
         * ParticipantAgendaTable's PERSON constant.
         */
        public static final String TABLE_NAME = "rel_ongoing_person";
        public static final String ONGOING_ID = "ongoing_id";
        public static final String PERSON_ID = "person_id";
        public static final String ONGOING_TYPE = "ongoing_type";
    }

    public abstract static class RelationCompanyPersonTable implements BaseColumns {
        /**
         * Holds the same kind of id pair as RelationOnGoingPersonTable, with its own type column.
         * Both type columns have distinct literals (company_type and ongoing_type), so the two
         * tables can be joined without qualifying them.
         */
        public static final String TABLE_NAME = "rel_company_person";
        public static final String COMPANY_ID = "company_id";
        public static final String PERSON_ID = "person_id";
        public static final String COMPANY_TYPE = "company_type";
    }

    public abstract static class PlaceTable implements EntityBaseColumns {
        public static final String TABLE_NAME = "place";
        public static final String EXT_ID = "ext_id";
        public static final String FLOOR = "floor";
        public static final String X = "x";
        public static final String Y = "y";
        public static final String HEIGHT = "height";
        public static final String WIDTH = "width";
    }

    public abstract static class RelationCompanyPlaceTable implements BaseColumns {
        public static final String TABLE_NAME = "rel_company_place";
        public static final String COMPANY_ID = "company_id";
        public static final String PLACE_ID = "place_id";
    }

    public abstract static class RelationPersonPlaceTable implements BaseColumns {
        public static final String TABLE_NAME = "rel_person_place";
        public static final String PERSON_ID = "ongoing_id";
        public static final String PLACE_ID = "place_id";
    }

    public abstract static class RelationEntryPlaceTable implements BaseColumns {
        public static final String TABLE_NAME = "rel_entry_place";
        public static final String ENTRY_ID = "ongoing_id";
        public static final String PLACE_ID = "place_id";
    }

    public abstract static class AdvertisementTable implements BaseColumns {
        public static final String TABLE_NAME = "advertisement";
        public static final String MODE = "mode";
        public static final String LINK = "link";
        public static final String PHOTO = "photo";
        public static final String TYPE = "type";
    }

    public abstract static class ProductTable implements EntityBaseColumns {
        public static final String TABLE_NAME = "product";
        public static final String PERSON = "person";
        public static final String PLACE_NAME = "product_place_name";
        public static final String COMPANY = "company";
        public static final String COD = "cod";
        /**
         * The sort literal is shared by ProductTable, WebViewTable, MetaTable and MenuTable.
         */
        public static final String SORT = "sort";
        public static final String EXT_ID = "ext_id";
        public static final String PREMIUM = "premium";
        public static final String ONGOING = "ongoing";
        public static final String PLACE = "place";
        public static final String BRAND = "brand";
        public static final String SEARCH_ASCII = "search_ascii";
    }

    public abstract static class AttachmentTable implements BaseColumns {
        public static final String TABLE_NAME = "attachment";
        public static final String MODE = "mode";
        public static final String LINK = "link";
        public static final String TYPE = "type";
        public static final String SYNC = "sync";
        public static final String SOURCE = "source";
    }

    public abstract static class UpdateTable implements BaseColumns {
        /**
         * The name updateTable avoids a bare update, which is an SQL keyword and would otherwise
         * need quoting.
         */
        public static final String TABLE_NAME = "updateTable";
        /**
         * Spelled lastUpdate, while BookmarkTable stores its LAST_UPDATE as last_update. The two
         * constants share a Java name but not a column name.
         */
        public static final String LAST_UPDATE = "lastUpdate";
        public static final String TYPE = "type";
    }

    public abstract static class LeadTable implements EntityBaseColumns {

        public static final String TABLE_NAME = "lead";

        /**
         * LeadTable's credential_id literal matches PersonTable's CREDENTIAL_ID, and its ralf_id
         * literal matches BookmarkTable and BlacklistTable.
         */
        public static final String CREDENTIAL_TYPE = "credential_type";
        public static final String CREDENTIAL_ID = "credential_id";
        public static final String RALF_ID = "ralf_id";

        public static final String FROM_PERSON = "from_person";
        public static final String COMPANY_NAME = "company_name";
        public static final String JOB_TITLE = "job_title";
        public static final String PHONE = "phone";
        public static final String EMAIL = "email";
        public static final String TEAM = "team";
        public static final String COUNTRY = "country";
        public static final String STATE = "state";
        public static final String PERSON_ID = "person_id";
        public static final String CITY = "city";
        public static final String SCANNED_INFO = "scanned_info";
        public static final String PUB_DATE = "pub_date";
        public static final String ACTIVE = "active";
        /**
         * The sync literal is also used by AttachmentTable, BookmarkTable and BlacklistTable, and
         * active by BookmarkTable and BlacklistTable.
         */
        public static final String SYNC = "sync";
        public static final String SEARCH_ASCII = "search_ascii";

    }

    public abstract static class EntryTable implements EntityBaseColumns {
        public static final String TABLE_NAME = "entry";
        public static final String LINK = "link";
        public static final String MODE = "mode";
        public static final String PREMIUM = "premium";
        /**
         * CONTEXT and CONTEXT_ID are separate columns, so code filtering on one can leave the
         * other unset, depending on how rows are written.
         */
        public static final String CONTEXT = "context";
        public static final String CONTEXT_ID = "context_id";
        public static final String IMAGE = "image";
        public static final String FROM_PERSON = "from_person";
        public static final String PUB_DATE = "pub_date";
        public static final String PIN_DATE = "pin_date";
        public static final String LANGUAGE = "language";
    }

    public abstract static class WebViewTable implements EntityBaseColumns {
        public static final String TABLE_NAME = "webview";
        public static final String MODE = "mode";
        public static final String ICON = "icon";
        public static final String SORT = "sort";
        public static final String SEARCH_ASCII = "search_ascii";
    }

    public abstract static class MetaTable implements EntityBaseColumns {
        public static final String TABLE_NAME = "meta";
        public static final String LINK = "link";
        public static final String MODE = "mode";
        public static final String SORT = "sort";
    }

    public abstract static class MailTable implements EntityBaseColumns {
        public static final String TABLE_NAME = "mail";
        /**
         * Named FROM in Java, but its value is from_person, the literal also used by LeadTable,
         * EntryTable, BookmarkTable, QuestionTable and BlacklistTable. A bare from column would
         * clash with the SQL keyword FROM.
         */
        public static final String FROM = "from_person";
        /**
         * The parent literal is also used by CategoryTable, so joins between the two tables need
         * qualified references.
         */
        public static final String PARENT = "parent";
        public static final String EXT_ID = "ext_id";
        public static final String LOCAL = "local";
        public static final String STATUS = "status";
        public static final String MANDATORY = "mandatory";
        public static final String START_DATE = "startdate";
        public static final String END_DATE = "enddate";
        public static final String CREATED_DATE = "createddate";
        public static final String UPDATED_TIME = "updated_time";
        public static final String ALARM = "alarm";
    }

    public abstract static class MenuTable implements EntityBaseColumns {
        public static final String TABLE_NAME = "menu";
        public static final String ICON = "icon";
        public static final String MODE = "mode";
        public static final String LINK = "link";
        public static final String SORT = "sort";
        public static final String USER_LEVEL = "user_level";
    }

    public abstract static class HyperlinkTable implements BaseColumns {
        public static final String TABLE_NAME = "hyperlink";
        public static final String LINK = "link";
        public static final String MODE = "mode";
        public static final String URL = "url";
        public static final String ICON = "icon";
        public static final String NAME = "name";
    }


    public abstract static class BookmarkTable implements EntityBaseColumns {
        public static final String TABLE_NAME = "bookmark";
        public static final String FROM_PERSON = "from_person";
        public static final String LINK = "link";
        public static final String MODE = "mode";
        public static final String EXT_ID = "ext_id";
        public static final String RALF_ID = "ralf_id";
        public static final String SYNC = "sync";
        public static final String PUB_DATE = "pub_date";
        public static final String LAST_UPDATE = "last_update";
        public static final String VALUE = "value";
        public static final String ACTIVE = "active";
        public static final String TEMP_LINK = "temp_link";
    }

    public abstract static class BookmarkCountTable implements BaseColumns {
        public static final String TABLE_NAME = "bookmark_count";
        public static final String MODE = "mode";
        public static final String LINK = "link";
        public static final String COUNT = "count";
        /**
         * The type literal recurs in AdvertisementTable, AttachmentTable, UpdateTable and
         * ParticipantAgendaTable.
         */
        public static final String TYPE = "type";
    }


    public abstract static class QuestionTable implements EntityBaseColumns {
        public static final String TABLE_NAME = "question";
        public static final String FROM_PERSON = "from_person";
        public static final String LINK = "link";
        public static final String MODE = "mode";
        public static final String EXT_ID = "ext_id";
        public static final String PREMIUM = "premium";
        public static final String STATUS = "status";
        public static final String PUB_DATE = "pub_date";
    }

    public abstract static class ParticipantAgendaTable implements BaseColumns {
        public static final String TABLE_NAME = "participant_agenda";
        /**
         * Declares a column literally named id, separate from any identifier constant BaseColumns
         * may supply. Use ID when this stored id column is meant.
         */
        public static final String ID = "id";
        /**
         * The Java name PERSON differs from its stored value person_id, so code that reads the
         * column by a literal must use person_id.
         */
        public static final String PERSON = "person_id";
        public static final String START_DATE = "startdate";
        public static final String END_DATE = "enddate";
        public static final String RECORD_DATE = "recorddate";
        public static final String TYPE = "type";
        /**
         * The constant is TITLE but the stored column is name, so a lookup by the literal title
         * finds nothing. Go through this constant.
         */
        public static final String TITLE = "name";
    }

    public abstract static class RelationPersonMailTable implements BaseColumns {
        public static final String TABLE_NAME = "rel_person_mail";
        /**
         * Each row links a mail_id with a person_id. mail_id appears in no other table here.
         */
        public static final String MAIL_ID = "mail_id";
        public static final String PERSON_ID = "person_id";
    }

    public abstract static class BlacklistTable implements BaseColumns {
        public static final String TABLE_NAME = "blacklist";
        public static final String FROM_PERSON = "from_person";
        public static final String LINK = "link";
        public static final String MODE = "mode";
        public static final String RALF_ID = "ralf_id";
        public static final String SYNC = "sync";
        public static final String ACTIVE = "active";
    }

    public abstract static class NotificationTable implements EntityBaseColumns {
        public static final String TABLE_NAME = "notification";
        public static final String LINK = "link";
        public static final String MODE = "mode";
        public static final String PUB_DATE = "pub_date";
    }

    public abstract static class FlightTable implements EntityBaseColumns {
        public static final String TABLE_NAME = "flight";
        public static final String DEPARTURE_AIRPORT_CODE = "departure_airport_code";
        public static final String ARRIVAL_AIRPORT_CODE = "arrival_airport_code";
        public static final String FLIGHT_CODE = "flight_code";
        /**
         * Uses the same company_name literal as PersonTable and LeadTable.
         */
        public static final String COMPANY_NAME = "company_name";
        public static final String DEPARTURE_DATE_INFO = "departure_date_info";
        public static final String ARRIVAL_DATE_INFO = "arrival_date_info";
        public static final String DEPARTURE_CITY = "departure_city";
        public static final String ARRIVAL_CITY = "arrival_city";
        public static final String ADDITIONAL_INFO = "additional_info";
        /**
         * leg_order is used only here, so joins with tables that have a sort column need no
         * qualification for it.
         */
        public static final String LEG_ORDER = "leg_order";
    }

}
