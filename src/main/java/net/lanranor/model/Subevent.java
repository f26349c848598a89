/*
 * Maps subevent rows from the local database to Subevent objects. Each public retrieveData variant
 * only chooses the lookup (by id within an event, by id under the parent's slug, by slug or by
 * custom URL). It then passes the resulting cursor to the private retrieveData, which fills fields
 * from the first row, loads bookmarks, categories, hyperlinks and attachments for that id, and
 * closes the cursor. When no row matches, callers get a Subevent with no row fields set rather
 * than null. Lookups without an explicit event slug use the current event slug for the related
 * data.
 */
package net.lanranor.model;

import android.database.Cursor;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

public class Subevent extends Entity
{
    public static final String ENTITY = "subevent";
    public static final String TYPE_SUPEREVENT = "superevent";
    private String slug;
    private String address;
    private String timezone;
    private int register_enable;
    private long start_time;
    private long end_time;
    private long pub_time;
    private int restricted;
    private int user_level;
    private String custom_url;

    public Subevent()
    {
        super(ENTITY);
    }


    public String getSlug()
    {
        return slug;
    }


    public void setSlug(String slug)
    {
        this.slug = slug;
    }


    public String getTimezone()
    {
        return timezone;
    }


    public void setTimezone(String timezone)
    {
        this.timezone = timezone;
    }


    public long getStartTime()
    {
        return start_time;
    }


    public void setStartTime(long start_time)
    {
        this.start_time = start_time;
    }


    public long getEndTime()
    {
        return end_time;
    }


    public void setEndTime(long end_time)
    {
        this.end_time = end_time;
    }


    public long getPubTime()
    {
        return pub_time;
    }


    public void setPubTime(long pub_time)
    {
        this.pub_time = pub_time;
    }


    public String getAddress()
    {
        return address;
    }


    public void setAddress(String address)
    {
        this.address = address;
    }


    public int getUserLevel()
    {
        return user_level;
    }


    public void setUserLevel(int userLevel)
    {
        this.user_level = userLevel;
    }


    public int getRestricted()
    {
        return restricted;
    }


    public void setRestricted(int restricted)
    {
        this.restricted = restricted;
    }


    public int getRegisterEnable()
    {
        return register_enable;
    }


    public String getCustomURL()
    {
        return custom_url;
    }


    public void setCustomURL(String custom_url)
    {
        this.custom_url = custom_url;
    }


    public void setRegisterEnable(int register_enable)
    {
        this.register_enable = register_enable;
    }


    public static Subevent retrieveData(long id, String eventSlug)
    {
        AppgradeDatabase database = AppgradeDatabase.getInstance();

        Cursor cursor = database.retrieveSubeventById(id, eventSlug);

        return retrieveData(cursor, eventSlug);
    }


    /**
     * Uses the current event slug for both the lookup and the related data.
     */
    public static Subevent retrieveData(long id)
    {
        AppgradeDatabase database = AppgradeDatabase.getInstance();

        Cursor cursor = database.retrieveSubeventById(id, AppgradeApplication.getCurrentEventSlug());

        return retrieveData(cursor, AppgradeApplication.getCurrentEventSlug());
    }


    /**
     * The custom URL alone selects the row, yet the related data is read under the current event
     * slug, which may differ from the row's own event_slug.
     */
    public static Subevent retrieveDataByCustomURL(String customURL)
    {
        AppgradeDatabase database = AppgradeDatabase.getInstance();

        Cursor cursor = database.retrieveSubeventByCustomURL(customURL);

        return retrieveData(cursor, AppgradeApplication.getCurrentEventSlug());
    }


    /**
     * Only the lookup differs from retrieveData(id); the related data still uses the current event
     * slug.
     */
    public static Subevent retrieveDataByIdUsingParentSlug(long id)
    {
        AppgradeDatabase database = AppgradeDatabase.getInstance();

        Cursor cursor = database.retrieveSubeventByIdUsingParentSlug(id);

        return retrieveData(cursor, AppgradeApplication.getCurrentEventSlug());
    }


    /**
     * Selects by slug alone; the related data comes from the current event slug.
     */
    public static Subevent retrieveData(String slug)
    {
        AppgradeDatabase database = AppgradeDatabase.getInstance();

        Cursor cursor = database.retrieveSubeventBySlug(slug);

        return retrieveData(cursor, AppgradeApplication.getCurrentEventSlug());
    }


    /**
     * Treats an id of 0 as no match and returns an empty string; otherwise it returns the
     * event_slug stored on the subevent's row. Because it goes through retrieveData(slug), it also
     * loads all of the related data it does not use.
     */
    public static String retrieveParentSlug(String slug)
    {
        Entity subeventData = retrieveData(slug);

        return subeventData.getId() != 0 ? subeventData.getEventSlug() : "";
    }


    /**
     * Returns a new Subevent in every case; without a first row no setter runs, so the object
     * keeps its constructor state. The cursor is closed here, so callers must not reuse it.
     */
    private static Subevent retrieveData(Cursor cursor, String eventSlug)
    {
        Subevent item = new Subevent();

        if (cursor.moveToFirst())
        {
            item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            item.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
            item.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
            item.setName(cursor.getString(cursor.getColumnIndex("name")));
            item.setInfo(cursor.getString(cursor.getColumnIndex("info")));
            item.setType(cursor.getString(cursor.getColumnIndex("type")));
            item.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
            item.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            item.setTimezone(cursor.getString(cursor.getColumnIndex("timezone")));
            item.setEndTime(cursor.getLong(cursor.getColumnIndex("end_time")));
            item.setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")));
            item.setPubTime(cursor.getLong(cursor.getColumnIndex("pub_time")));
            item.setSlug(cursor.getString(cursor.getColumnIndex("slug")));
            item.setRegisterEnable(cursor.getInt(cursor.getColumnIndex("register_enable")));
            item.setRestricted(cursor.getInt(cursor.getColumnIndex("restricted")));
            item.setUserLevel(cursor.getInt(cursor.getColumnIndex("user_level")));
            // Related data is keyed by the id just read and by the eventSlug argument, not by the
            // row's event_slug column.
            item.setBookmarks(Bookmark.retrieveSingleBookmarksByEntityId(item, eventSlug));
            item.setCategory(retrieveAllCategoriesByEntity(ENTITY, item.getId(), eventSlug));
            item.setHyperlinks(retrieveHyperlinksByEntityId(ENTITY, item.getId(), eventSlug));
            item.setAttachment(Attachment.retrieveAttachmentByEntityId(ENTITY, item.getId(), eventSlug));
        }

        cursor.close();

        return item;
    }
}
