/*
 * Brings a database of any earlier version straight to the version 43 schema. update reads the
 * names of every user table and view from sqlite_master, drops each one, then creates the 29
 * tables anew with no rows. Dropping must come first because the CREATE TABLE statements have no
 * IF NOT EXISTS and would fail on a name that still exists.
 */
package net.lanranor.database.version;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/*
 * Rebuild of the version 43 schema
 */

public class DatabaseVersion43
{
    /**
     * Runs on the given database; afterwards every table is empty, including those with local ids
     * and sync flags such as lead, bookmark and blacklist.
     */
    public static void update(SQLiteDatabase db)
    {
        // What steps 3 to 42 did is not known, so an older database is not migrated: all its
        // tables and views are dropped and the version 43 schema is created empty (today's schema
        // without what steps 44 to 46 add: flight, entry.context and entry.context_id,
        // rel_company_person). The content comes back at the next sync.
        List<String> drops = new ArrayList<>();
        // Names starting with sqlite_ are SQLite's own tables, such as the sqlite_sequence table
        // that AUTOINCREMENT uses, and cannot be dropped. android_metadata is the locale table
        // Android keeps, so both are left in place.
        Cursor cursor = db.rawQuery("SELECT type, name FROM sqlite_master WHERE type IN ('table', 'view') AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
        while (cursor.moveToNext()) {
            // The type column doubles as the DROP keyword and the name is quoted: a row ("table",
            // "menu") gives DROP table IF EXISTS "menu".
            drops.add("DROP " + cursor.getString(0) + " IF EXISTS \"" + cursor.getString(1) + "\"");
        }
        // All statements are collected and the cursor closed before any drop, so sqlite_master is
        // not changed while it is still being read.
        cursor.close();
        for (String drop : drops) {
            db.execSQL(drop);
        }

        // Keyed by type and event slug, so each content type keeps one last update time per event;
        // it starts empty here, so no type has a stored time.
        db.execSQL("CREATE TABLE updateTable (event_slug TEXT,type TEXT NOT NULL,lastUpdate INTEGER NOT NULL,PRIMARY KEY (type,event_slug) )");
        // Content tables keyed by (_id, event_slug) let the same server id exist once per event,
        // and the INSERT OR REPLACE writers overwrite a row only within its event.
        db.execSQL("CREATE TABLE company (_id INTEGER,event_slug TEXT,type TEXT,ext_id TEXT,name TEXT NOT NULL,info TEXT,address TEXT,phone TEXT,email TEXT,site TEXT,photo TEXT,search_ascii TEXT,product_count INTEGER,company_place_name TEXT,premium INTEGER DEFAULT 0,PRIMARY KEY (_id,event_slug) )");
        db.execSQL("CREATE TABLE category (_id INTEGER,event_slug TEXT,ext_id TEXT,name TEXT,parent INTEGER,info TEXT,color TEXT,login_option INTEGER,PRIMARY KEY (_id,event_slug) )");
        // The key adds mode and link to _id and event_slug, so the same _id can appear once for
        // each different mode and link pair.
        db.execSQL("CREATE TABLE categoryRelation (_id INTEGER,event_slug TEXT,category_id INTEGER,link TEXT,mode TEXT,PRIMARY KEY (_id,mode,link,event_slug) )");
        db.execSQL("CREATE TABLE ongoing (_id INTEGER,event_slug TEXT,ext_id TEXT,type TEXT,name TEXT,info TEXT,startdate INTEGER DEFAULT 0,enddate INTEGER DEFAULT 0,search_ascii TEXT,ongoing_place_name TEXT,slido TEXT,alarm INTEGER DEFAULT 0,company INTEGER, place INTEGER,slots INTEGER DEFAULT 0,PRIMARY KEY (_id,event_slug) )");
        db.execSQL("CREATE TABLE person (_id INTEGER,event_slug TEXT,ext_id TEXT,type TEXT,name TEXT,info TEXT,job_title TEXT, headline TEXT, phone TEXT, premium INTEGER DEFAULT 0, mail TEXT, city TEXT, state TEXT, country TEXT, team INTEGER DEFAULT 0, credential_id TEXT, company INTEGER, company_name TEXT, attending_start_time TEXT,attending_end_time TEXT,is_available_for_meeting TEXT,search_ascii TEXT,apid TEXT,photo TEXT,PRIMARY KEY (_id,event_slug) )");
        db.execSQL("CREATE TABLE rel_ongoing_person (ongoing_id INTEGER NOT NULL,person_id INTEGER NOT NULL,ongoing_type TEXT,event_slug TEXT,PRIMARY KEY (ongoing_id, person_id,event_slug) )");
        db.execSQL("CREATE TABLE place (_id INTEGER,event_slug TEXT,ext_id TEXT,type TEXT,name TEXT,info TEXT,x INTEGER,y INTEGER,width INTEGER,height INTEGER,floor INTEGER,PRIMARY KEY (_id,event_slug) )");
        db.execSQL("CREATE TABLE rel_company_place (company_id INTEGER NOT NULL,place_id INTEGER NOT NULL,event_slug TEXT,PRIMARY KEY (company_id, place_id,event_slug) ) ");
        db.execSQL("CREATE TABLE rel_person_place (ongoing_id INTEGER NOT NULL,place_id INTEGER NOT NULL,event_slug TEXT,PRIMARY KEY (ongoing_id, place_id,event_slug) ) ");
        db.execSQL("CREATE TABLE rel_entry_place (ongoing_id INTEGER NOT NULL,place_id INTEGER NOT NULL,event_slug TEXT,PRIMARY KEY (ongoing_id, place_id,event_slug) ) ");
        db.execSQL("CREATE TABLE rel_person_mail (mail_id INTEGER NOT NULL,person_id INTEGER NOT NULL,event_slug TEXT,PRIMARY KEY (mail_id, person_id,event_slug) ) ");
        db.execSQL("CREATE TABLE advertisement (_id INTEGER,event_slug TEXT,mode TEXT,link TEXT,photo TEXT,type TEXT,PRIMARY KEY (_id,event_slug) )");
        db.execSQL("CREATE TABLE product (_id INTEGER,event_slug TEXT,ext_id TEXT,type TEXT,name TEXT,info TEXT,cod TEXT,brand TEXT,sort TEXT,product_place_name TEXT,premium INTEGER DEFAULT 0,search_ascii TEXT,ongoing INTEGER DEFAULT 0,place INTEGER DEFAULT 0,company INTEGER DEFAULT 0,person INTEGER DEFAULT 0,PRIMARY KEY (_id,event_slug) )");
        // attachment, lead and bookmark get local AUTOINCREMENT ids instead of a key from the
        // server, and carry a sync column that defaults to 0.
        db.execSQL("CREATE TABLE attachment (_id INTEGER PRIMARY KEY AUTOINCREMENT,event_slug TEXT,type TEXT,source TEXT,mode TEXT,link INTEGER NOT NULL,sync INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE lead (_id INTEGER PRIMARY KEY AUTOINCREMENT,ralf_id INTEGER,event_slug TEXT,sync INTEGER DEFAULT 0,active INTEGER,credential_id TEXT,scanned_info TEXT,search_ascii TEXT,job_title TEXT,company_name TEXT,type TEXT,name TEXT,info TEXT,person_id INTEGER,from_person INTEGER,team INTEGER,phone TEXT,email TEXT,city TEXT, state TEXT, country TEXT, credential_type TEXT,pub_date INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE entry (_id INTEGER,event_slug TEXT,name TEXT,info TEXT,type TEXT,mode TEXT,link TEXT,language TEXT,image TEXT,from_person INTEGER,pub_date INTEGER,pin_date INTEGER,premium INTEGER,PRIMARY KEY (_id,event_slug) )");
        // Nine columns in the order WebViewQuery binds them.
        db.execSQL("CREATE TABLE webview (_id INTEGER,event_slug TEXT,type TEXT,name TEXT,info TEXT,icon TEXT,sort INTEGER,search_ascii TEXT,mode TEXT,PRIMARY KEY (_id,event_slug) )");
        // meta is keyed by mode, link, name and event rather than by _id, so _id may repeat.
        db.execSQL("CREATE TABLE meta (_id INTEGER,event_slug TEXT,type TEXT,name TEXT,info TEXT,sort INTEGER,mode TEXT,link TEXT, PRIMARY KEY (mode, link,name,event_slug) )");
        db.execSQL("CREATE TABLE mail (_id INTEGER,event_slug TEXT,type TEXT,ext_id TEXT,name TEXT,info TEXT,createddate TEXT,startdate TEXT,enddate TEXT,local TEXT,from_person INTEGER DEFAULT 0,status INTEGER,parent INTEGER DEFAULT 0,alarm INTEGER DEFAULT 0,mandatory INTEGER DEFAULT 0,updated_time INTEGER DEFAULT 0,PRIMARY KEY (_id,event_slug) )");
        db.execSQL("CREATE TABLE menu (_id INTEGER,event_slug TEXT,name TEXT,info TEXT,mode TEXT,link TEXT,type TEXT,icon TEXT,sort INTEGER,user_level INTEGER,PRIMARY KEY (_id,event_slug) )");
        db.execSQL("CREATE TABLE hyperlink (_id INTEGER,event_slug TEXT,name TEXT,url TEXT,mode TEXT,link TEXT,icon TEXT,PRIMARY KEY (_id,event_slug) )");
        // value, mode and link are NOT NULL, so a bookmark insert must supply all three.
        db.execSQL("CREATE TABLE bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT,event_slug TEXT,ext_id TEXT,ralf_id INTEGER DEFAULT 0,active INTEGER,name TEXT,info TEXT,type TEXT,value TEXT NOT NULL,last_update INTEGER,sync INTEGER DEFAULT 0,mode TEXT NOT NULL,link TEXT NOT NULL,pub_date INTEGER,from_person INTEGER,temp_link INTEGER DEFAULT 0)");
        // One count per type, mode, link and event.
        db.execSQL("CREATE TABLE bookmark_count (type TEXT,count INTEGER,mode TEXT,link TEXT,event_slug TEXT, PRIMARY KEY (type, mode, link, event_slug))");
        // The 17 columns match, in order, the statement SubeventQuery compiles.
        db.execSQL("CREATE TABLE subevent (_id INTEGER,event_slug TEXT,ext_id TEXT,type TEXT,name TEXT,info TEXT,slug TEXT,timezone TEXT,start_time INTEGER,end_time INTEGER,pub_time INTEGER,address TEXT,search_ascii TEXT,custom_url TEXT,user_level INTEGER,restricted INTEGER,register_enable INTEGER,PRIMARY KEY (_id,event_slug) )");
        db.execSQL("CREATE TABLE question (_id INTEGER,event_slug TEXT,ext_id TEXT,type TEXT,mode TEXT,link TEXT,info TEXT,pub_date INTEGER,status INTEGER,premium INTEGER,from_person INTEGER,PRIMARY KEY (_id,event_slug) )");
        db.execSQL("CREATE TABLE participant_agenda (_id INTEGER,event_slug TEXT,id INTEGER,name TEXT,type TEXT,person_id INTEGER,startdate INTEGER,enddate INTEGER,recorddate INTEGER,PRIMARY KEY (_id,event_slug) )");
        db.execSQL("CREATE TABLE blacklist (_id INTEGER,event_slug TEXT,ralf_id INTEGER DEFAULT 0,mode TEXT,link TEXT,from_person INTEGER,sync INTEGER DEFAULT 0,active INTEGER,PRIMARY KEY (_id,event_slug) )");
        db.execSQL("CREATE TABLE notification (_id INTEGER,event_slug TEXT,name TEXT,info TEXT,type TEXT,mode TEXT,link TEXT,pub_date INTEGER,PRIMARY KEY (_id,event_slug) )");
    }
}
