package net.lanranor.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.lanranor.database.version.DatabaseVersion43;
import net.lanranor.database.version.DatabaseVersion44;
import net.lanranor.database.version.DatabaseVersion45;
import net.lanranor.database.version.DatabaseVersion46;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SchemaUpgradeTest {

    private static Set<String> rows(SQLiteDatabase db, String sql) {
        Set<String> names = new HashSet<>();
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) names.add(c.getString(0));
        c.close();
        return names;
    }

    @Test
    public void anOldDatabaseIsRebuiltThenUpgradedByTheSchemaSteps() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE entry (_id INTEGER, stale TEXT)");
        db.execSQL("CREATE TABLE obsolete (x INTEGER)");

        DatabaseVersion43.update(db);
        Set<String> tables = rows(db, "SELECT name FROM sqlite_master WHERE type='table'");
        assertFalse(tables.contains("obsolete"));
        assertFalse(tables.contains("flight"));
        assertFalse(rows(db, "SELECT name FROM pragma_table_info('entry')").contains("stale"));

        DatabaseVersion44.update(db);
        DatabaseVersion45.update(db);
        DatabaseVersion46.update(db);
        tables = rows(db, "SELECT name FROM sqlite_master WHERE type='table'");
        assertTrue(tables.contains("flight"));
        assertTrue(tables.contains("rel_company_person"));
        Set<String> entry = rows(db, "SELECT name FROM pragma_table_info('entry')");
        assertTrue(entry.contains("context") && entry.contains("context_id"));

        db.execSQL("INSERT INTO flight (_id, event_slug, flight_code) VALUES (1, 'a', 'X1')");
        db.execSQL("INSERT INTO flight (_id, event_slug, flight_code) VALUES (1, 'b', 'X1')");
        assertEquals(2, rows(db, "SELECT event_slug FROM flight WHERE _id = 1").size());
    }
}
