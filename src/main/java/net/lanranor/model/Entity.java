/*
 * Forms the base of every content element and the generic loader behind them. It holds the fields
 * all kinds share, gives Parcel support for the scalar ones, and offers static helpers that read
 * categories, hyperlinks and grouped lists from the database. getDataByEntityNameAndEntityId picks
 * a dedicated loader by entity name. newInstance and fromCursor build a light element of any kind
 * from one row, so a name with no class of its own still yields a Meta. Helpers that receive or
 * open a cursor also close it.
 */
package net.lanranor.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

/**
 * One element of an event's content (a person, company, session, entry, ...). The entity name
 * ("person", "company", ...) is also the name of its table and the mode its bookmarks, categories
 * and links are stored under.
 */
public abstract class Entity implements Parcelable {

    /**
     * Local row id. The base belongsToMe passes it to User.isUserOwner, while Bookmark,
     * Interaction and Lead override that check to use their fromPerson instead.
     */
    private long id;
    private String entity;
    private String eventSlug;
    private String name;
    private String info;
    private String type;
    private String extId;
    private String photo;

    /**
     * These are filled by separate loaders after the row is read. The collections start empty so
     * callers can iterate them without null checks, while attachment starts null until set.
     */
    private ArrayList<Category> category = new ArrayList<>();
    private List<Category> coloredCategories = new ArrayList<>();
    private HashMap<String, Bookmark> bookmarks = new HashMap<>();
    private List<Hyperlink> hyperlinks = new ArrayList<>();
    private Attachment attachment;

    public Entity(String entityName) {
        this.entity = entityName;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; the lists and bookmarks are not
     * parcelled and come back empty.
     */
    protected Entity(Parcel in) {
        id = in.readLong();
        entity = in.readString();
        eventSlug = in.readString();
        name = in.readString();
        info = in.readString();
        type = in.readString();
        extId = in.readString();
        photo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses call super first and then append their own fields, so the base fields always
        // lead the parcel. Every Parcel constructor must read them in this same order.
        dest.writeLong(id);
        dest.writeString(entity);
        dest.writeString(eventSlug);
        dest.writeString(name);
        dest.writeString(info);
        dest.writeString(type);
        dest.writeString(extId);
        dest.writeString(photo);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public String getEventSlug() {
        return eventSlug;
    }

    public void setEventSlug(String eventSlug) {
        this.eventSlug = eventSlug;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExtId() {
        return extId;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public ArrayList<Category> getCategory() {
        return category;
    }

    public void setCategory(ArrayList<Category> category) {
        this.category = category;
    }

    public List<Category> getColoredCategories() {
        return coloredCategories;
    }

    public void setColoredCategories(List<Category> coloredCategories) {
        this.coloredCategories = coloredCategories;
    }

    public HashMap<String, Bookmark> getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(HashMap<String, Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
    }

    public List<Hyperlink> getHyperlinks() {
        return hyperlinks;
    }

    public void setHyperlinks(List<Hyperlink> hyperlinks) {
        this.hyperlinks = hyperlinks;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    /**
     * True when this element is the logged-in user's own profile.
     */
    public boolean belongsToMe() {
        return User.isUserOwner(id);
    }

    public static ArrayList<Category> retrieveAllCategoriesByEntity(String entityName, long id) {
        // Uses the current event's slug when the caller gives none.
        return retrieveAllCategoriesByEntity(entityName, id, AppgradeApplication.getCurrentEventSlug());
    }

    public static ArrayList<Category> retrieveAllCategoriesByEntity(String entityName, long id, String eventSlug) {
        ArrayList<Category> categories = new ArrayList<>();
        Cursor cursor = AppgradeDatabase.getInstance().retrieveCategoryByEntityId(entityName, id, eventSlug);
        while (cursor.moveToNext()) {
            // Category.fromCursor reads only category columns, so the query must return full
            // category rows; the list keeps the cursor's order.
            categories.add(Category.fromCursor(cursor));
        }
        cursor.close();
        return categories;
    }

    public static List<Hyperlink> retrieveHyperlinksByEntityId(String entityName, long id) {
        return retrieveHyperlinksByEntityId(entityName, id, AppgradeApplication.getCurrentEventSlug());
    }

    public static List<Hyperlink> retrieveHyperlinksByEntityId(String entityName, long id, String eventSlug) {
        List<Hyperlink> hyperlinks = new ArrayList<>();
        Cursor cursor = AppgradeDatabase.getInstance().retrieveHyperlinksByEntityId(entityName, id, eventSlug);
        while (cursor.moveToNext()) {
            Hyperlink hyperlink = new Hyperlink();
            hyperlink.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            hyperlink.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
            hyperlink.setName(cursor.getString(cursor.getColumnIndex("name")));
            hyperlink.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            // The slug comes from the argument, not from the row, so every link carries the event
            // it was requested for.
            hyperlink.setEventSlug(eventSlug);
            hyperlinks.add(hyperlink);
        }
        cursor.close();
        return hyperlinks;
    }

    /**
     * Sessions of the cursor grouped by their type.
     */
    public static HashMap<String, List<Entity>> getOnGoingHashMap(Cursor cursor) {
        // Passing OnGoing.ENTITY makes newInstance build OnGoing objects for each row.
        return getEntityHashMap(OnGoing.ENTITY, cursor);
    }

    /**
     * Products of the cursor grouped by their type.
     */
    public static HashMap<String, List<Entity>> getProductsHashMap(Cursor cursor) {
        // Passing Product.ENTITY makes newInstance build Product objects for each row.
        return getEntityHashMap(Product.ENTITY, cursor);
    }

    /**
     * Elements of the given entity, one per row of the cursor, grouped by their type; the cursor
     * is closed.
     */
    public static HashMap<String, List<Entity>> getEntityHashMap(String entityName, Cursor cursor) {
        HashMap<String, List<Entity>> map = new HashMap<>();
        while (cursor.moveToNext()) {
            Entity item = fromCursor(entityName, cursor);
            // A null type is grouped under "". For example, types "talk", null and "talk" give
            // "talk" with two items and "" with one, each list in cursor order.
            String key = item.getType() == null ? "" : item.getType();
            if (!map.containsKey(key)) {
                map.put(key, new ArrayList<>());
            }
            map.get(key).add(item);
        }
        cursor.close();
        return map;
    }

    /**
     * The element of the given entity and id: the full element for the kinds that have their own
     * loader, else its list fields (id, name, type, photo, info). Null when there is no such row.
     */
    public static Entity getDataByEntityNameAndEntityId(String entityName, Long id, String eventSlug) {
        // Only a null slug falls back to the current event; an empty one is passed on as it is.
        String slug = eventSlug == null ? AppgradeApplication.getCurrentEventSlug() : eventSlug;
        try {
            // The existence check runs before any loader, so an unknown id gives null rather than
            // an empty element. A null name or id returns before any query is made.
            if (entityName == null || id == null || !AppgradeDatabase.getInstance().hasEntityById(entityName, id, slug)) {
                return null;
            }
        } catch (SQLiteException e) {
            // no table of that name
            return null;
        }
        // Kinds with a dedicated loader return a full element. OnGoing is reached through its
        // Companion, and Question is looked up by id alone, without the slug.
        switch (entityName) {
            case Person.ENTITY:
                return Person.retrieveData(id, slug);
            case Company.ENTITY:
                return Company.retrieveData(id, slug);
            case Product.ENTITY:
                return Product.retrieveData(id, slug);
            case OnGoing.ENTITY:
                return OnGoing.Companion.retrieveData(id, slug);
            case Subevent.ENTITY:
                return Subevent.retrieveData(id, slug);
            case WebView.ENTITY:
                return WebView.retrieveData(id, slug);
            case Entry.ENTITY:
                return Entry.retrieveData(id, slug);
            case Notification.ENTITY:
                return Notification.retrieveData(id, slug);
            case Question.ENTITY:
                return Question.retrieveQuestionById(id);
            default:
                Cursor cursor;
                try {
                    // Every other kind, Meta names included, is read generically, so only the list
                    // fields from fromCursor are set.
                    cursor = AppgradeDatabase.getInstance().retrieveByTableAndId(entityName, id, slug);
                } catch (SQLiteException e) {
                    // a table without a name column (flight)
                    return null;
                }
                Entity item = cursor.moveToFirst() ? fromCursor(entityName, cursor) : null;
                cursor.close();
                // The resolved slug overwrites whatever fromCursor read, so the element reports
                // the event it was requested for even when the table has no event_slug column.
                if (item != null) {
                    item.setEventSlug(slug);
                }
                return item;
        }
    }

    /**
     * A new, empty element of the given entity.
     */
    static Entity newInstance(String entityName) {
        // Names not listed here fall back to Meta, which keeps the name. That includes Hyperlink,
        // Lead, Bookmark and Blacklist, so any table can still be read into a list element.
        switch (entityName) {
            case Person.ENTITY: return new Person();
            case Company.ENTITY: return new Company();
            case Product.ENTITY: return new Product();
            case OnGoing.ENTITY: return new OnGoing();
            case Subevent.ENTITY: return new Subevent();
            case WebView.ENTITY: return new WebView();
            case Entry.ENTITY: return new Entry();
            case Flight.ENTITY: return new Flight();
            case Place.ENTITY: return new Place();
            case Notification.ENTITY: return new Notification();
            case Question.ENTITY: return new Question();
            case Category.ENTITY: return new Category();
            default: return new Meta(entityName);
        }
    }

    /**
     * The list fields of the cursor's current row: id, event, name, type, photo (or the first
     * attachment) and info (a person's job title).
     */
    static Entity fromCursor(String entityName, Cursor cursor) {
        Entity item = newInstance(entityName);
        // _id is read directly and must exist. The other columns go through getString, so a table
        // that lacks them leaves those fields null instead of failing.
        item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        item.setEventSlug(getString(cursor, "event_slug"));
        item.setName(getString(cursor, "name"));
        item.setType(getString(cursor, "type"));
        String photo = getString(cursor, "photo");
        // A non-null photo wins; otherwise attachment_source is used. A row with a null photo and
        // attachment_source "a.jpg" gets photo "a.jpg".
        item.setPhoto(photo != null ? photo : getString(cursor, "attachment_source"));
        String jobTitle = getString(cursor, "job_title");
        // A non-null job_title replaces info, so an element that has both shows the job title.
        item.setInfo(jobTitle != null ? jobTitle : getString(cursor, "info"));
        return item;
    }

    /**
     * The text of a column, or null when the cursor has no such column.
     */
    static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // Any negative index is treated as a missing column.
        return index < 0 ? null : cursor.getString(index);
    }
}
