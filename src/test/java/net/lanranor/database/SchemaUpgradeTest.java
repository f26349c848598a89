/*
 * Checks that AppgradeDatabase.DatabaseHelper's upgrade path produces the same schema as a new
 * install. Reference schemas are built in in-memory databases. schema() turns a database into a
 * sorted map from table name to column descriptions, so a single assertEquals compares names,
 * types, not-null flags, defaults and key positions. A second test marks the app's own database as
 * version 2, reopens it, and checks that the upgrade runs on open and that a later sync refills
 * the emptied tables.
 */
package net.lanranor.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import android.content.Context;
import android.content.Intent;

import net.lanranor.AppTest;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.model.Person;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A database of an older version, upgraded by AppgradeDatabase's own helper, ends with exactly the
 * tables and columns that a new install creates.
 */
public class SchemaUpgradeTest extends AppTest {

    /** Each table with its columns as PRAGMA table_info gives them (name, type, not null, default, key). */
    private static Map<String, List<String>> schema(SQLiteDatabase db) {
        // A TreeMap sorts tables by name, so two schemas compare equal whatever order the tables
        // were created in.
        Map<String, List<String>> tables = new TreeMap<>();
        // SQLite's own tables and android_metadata are skipped. Views are included, so a leftover
        // view would show up in the comparison.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type IN ('table', 'view')"
                + " AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
        while (c.moveToNext()) tables.put(c.getString(0), new ArrayList<>());
        c.close();
        for (Map.Entry<String, List<String>> table : tables.entrySet()) {
            Cursor columns = db.rawQuery("PRAGMA table_info('" + table.getKey() + "')", null);
            while (columns.moveToNext()) {
                table.getValue().add(columns.getString(1) + " " + columns.getString(2) + " " + columns.getInt(3)
                        + " " + columns.getString(4) + " " + columns.getInt(5));
            }
            columns.close();
        }
        return tables;
    }

    private static int count(SQLiteDatabase db, String table) {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    @Test
    public void databasesOfVersion2And43UpgradeToTodaysSchema() {
        // DatabaseHelper is an inner class and needs an AppgradeDatabase instance to be created.
        AppgradeDatabase.DatabaseHelper helper = AppgradeDatabase.getInstance().new DatabaseHelper();
        // create(null) opens an in-memory database, so the app's own file is not touched.
        SQLiteDatabase fresh = SQLiteDatabase.create(null);
        helper.onCreate(fresh);
        Map<String, List<String>> today = schema(fresh);
        // Guards the reference: it must contain the tables the later steps add, or the comparison
        // below would prove nothing.
        assertTrue(today.containsKey("flight") && today.containsKey("rel_company_person"));

        // version 2: tables of another shape, one table and one view that no longer exist
        SQLiteDatabase v2 = SQLiteDatabase.create(null);
        v2.execSQL("CREATE TABLE entry (_id INTEGER, name TEXT, stale TEXT)");
        v2.execSQL("CREATE TABLE updateTable (type TEXT, lastUpdate INTEGER)");
        v2.execSQL("INSERT INTO updateTable VALUES ('entry', 1234)");
        v2.execSQL("CREATE TABLE favorite (_id INTEGER, link TEXT)");
        v2.execSQL("CREATE VIEW favorite_view AS SELECT link FROM favorite");
        helper.onUpgrade(v2, 2, 46);
        // Equal maps mean the old favorite table and view and the stale column are gone, and every
        // current table and column exists.
        assertEquals(today, schema(v2));
        // nothing says the content is still current: the next sync fetches it all again
        assertEquals(0, count(v2, "updateTable"));

        // version 43: today's schema without what steps 44 to 46 add; its content stays
        SQLiteDatabase v43 = SQLiteDatabase.create(null);
        helper.onCreate(v43);
        v43.execSQL("DROP TABLE flight");
        v43.execSQL("DROP TABLE rel_company_person");
        v43.execSQL("ALTER TABLE entry DROP COLUMN context");
        v43.execSQL("ALTER TABLE entry DROP COLUMN context_id");
        // A row written before the upgrade checks that going from 43 keeps data instead of
        // rebuilding the tables.
        v43.execSQL("INSERT INTO company (_id, event_slug, name) VALUES (301, 'demo-event', 'Acme')");
        helper.onUpgrade(v43, 43, 46);
        assertEquals(today, schema(v43));
        assertEquals(1, count(v43, "company"));
    }

    @Test
    public void theAppsDatabaseFoundAtVersion2IsUpgradedOnOpenAndRefilledByTheNextSync() {
        ContentStoreTest.startSynced();
        SQLiteDatabase fresh = SQLiteDatabase.create(null);
        AppgradeDatabase.getInstance().new DatabaseHelper().onCreate(fresh);

        // the file on the phone says version 2: opening it runs the upgrade
        AppgradeDatabase.mSqliteDatabase.setVersion(2);
        AppgradeDatabase.DatabaseHelper helper = AppgradeDatabase.getInstance().new DatabaseHelper();
        // Opening compares the stored version with the helper's own and runs onUpgrade, which
        // leaves version 46.
        SQLiteDatabase opened = helper.getWritableDatabase();
        assertEquals(46, opened.getVersion());
        assertEquals(schema(fresh), schema(opened));
        // No companies remain: the upgrade from version 2 leaves content empty for the next sync
        // to refill.
        assertEquals(0, count(opened, "company"));
        helper.close();

        // the content comes back at the next sync
        Context app = RuntimeEnvironment.getApplication();
        // The intent has no slug extra, and the wait that follows checks the marks of
        // ContentStoreTest.EVENT.
        app.startService(new Intent(app, EventContentManager.class));
        ContentStoreTest.awaitSync(ContentStoreTest.EVENT);
        assertEquals("Ana Lima", Person.retrieveData(101, ContentStoreTest.EVENT).getName());
    }
}
