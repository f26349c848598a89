/*
 * Migration step that adds two columns to the existing entry table: context as TEXT and context_id
 * as INTEGER. Only those two constants are used here.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

import net.lanranor.database.EntityBaseColumns;

public class DatabaseVersion45
{
    private abstract static class EntryTable implements EntityBaseColumns
    {
        public static final String TABLE_NAME = "entry";
        public static final String FROM_PERSON = "from_person";
        public static final String MODE = "mode";
        public static final String PUB_DATE = "pub_date";
        public static final String PIN_DATE = "pin_date";
        public static final String LINK = "link";
        public static final String PREMIUM = "premium";
        public static final String IMAGE = "image";
        public static final String LANGUAGE = "language";

        public static final String CONTEXT = "context";
        public static final String CONTEXT_ID = "context_id";
    }

    public static void update(SQLiteDatabase db)
    {
        // ADD COLUMN with no default leaves both columns null on existing rows, and each statement
        // fails if its column already exists, so the step runs once.
        db.execSQL("ALTER TABLE " + EntryTable.TABLE_NAME + " ADD COLUMN " + EntryTable.CONTEXT + " TEXT");
        db.execSQL("ALTER TABLE " + EntryTable.TABLE_NAME + " ADD COLUMN " + EntryTable.CONTEXT_ID + " INTEGER");
    }
}
