/*
 * Its static update receives the database being upgraded and runs no statement, leaving tables and
 * rows untouched.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

/*
 * Step 40 of the schema: what it changed is not known, so it changes nothing; DatabaseVersion43
 * rebuilds the schema of every version before 43.
 */

public class DatabaseVersion40
{
    public static void update(SQLiteDatabase db)
    {
    }
}
