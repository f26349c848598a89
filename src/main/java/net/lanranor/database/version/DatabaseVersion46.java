/*
 * Migration step that creates rel_company_person, linking company ids to person ids with an
 * optional company_type.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

import net.lanranor.database.BaseColumns;

/*
 * Creation of rel_company_person
 */

public class DatabaseVersion46
{
    private abstract static class RelationCompanyPersonTable implements BaseColumns
    {
        public static final String TABLE_NAME = "rel_company_person";

        public static final String COMPANY_ID = "company_id";
        public static final String PERSON_ID = "person_id";
        public static final String COMPANY_TYPE = "company_type";
    }

    public static void update(SQLiteDatabase db)
    {
        // The ids are named as literals in the column list and through the constants in the key,
        // so the two spellings must match; the key allows one row per company, person and
        // event_slug.
        db.execSQL("CREATE TABLE " + RelationCompanyPersonTable.TABLE_NAME + " ("
                + "company_id INTEGER NOT NULL,"
                + "person_id INTEGER NOT NULL,"
                + "company_type TEXT,"
                + "event_slug TEXT,"
                + "PRIMARY KEY (" + RelationCompanyPersonTable.COMPANY_ID + ", " + RelationCompanyPersonTable.PERSON_ID + ",event_slug) " +")");
    }
}
