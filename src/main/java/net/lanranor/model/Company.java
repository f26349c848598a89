/*
 * Loads company records from the local database and carries them between Android components as a
 * Parcelable. retrieveAllData builds light list items one cursor row at a time, while retrieveData
 * fills one company in full, including places, hyperlinks, ongoing items, products and persons,
 * each through its own database query. update() runs that full load again on the current object.
 * Only the contact fields, product count, place name, places and premium flag go through a parcel;
 * the three grouped maps and the product id list do not.
 */
package net.lanranor.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.appgrade.category.CategoryListActivity;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ListUtils;

public class Company extends Entity implements Parcelable {

    public static final String ENTITY = "company";

    public static final String TYPE_EXHIBITOR = "exhibitor";

    private String address;
    private String phone;
    private String email;
    private String site;
    private boolean premium;
    private long productCount;
    private String placeName;

    /**
     * Set only through setProduct and never written to the parcel, so a company rebuilt from a
     * parcel has it null.
     */
    private List<Long> product;

    private ArrayList<Place> place;

    /**
     * These three maps group related entities by a string key and are built by the Entity map
     * helpers; none is parceled, so after unparceling they stay null until update() runs.
     */
    private HashMap<String, List<Entity>> onGoings;
    private HashMap<String, List<Entity>> products;
    private HashMap<String, List<Entity>> persons;

    public Company() {
        super(ENTITY);
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, after the superclass has taken
     * its own part; a new field must go at the same position in both methods or every later value
     * is read from the wrong offset.
     */
    protected Company(Parcel in) {
        super(in);
        address = in.readString();
        phone = in.readString();
        email = in.readString();
        site = in.readString();
        productCount = in.readLong();
        placeName = in.readString();
        place = in.createTypedArrayList(Place.CREATOR);
        premium = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(address);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(site);
        dest.writeLong(productCount);
        dest.writeString(placeName);
        dest.writeTypedList(place);
        // The boolean goes out as one byte, 1 or 0, and the constructor reads any non-zero byte as
        // true.
        dest.writeByte((byte) (premium ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Company> CREATOR = new Creator<Company>() {
        @Override
        public Company createFromParcel(Parcel in) {
            return new Company(in);
        }

        @Override
        public Company[] newArray(int size) {
            return new Company[size];
        }
    };

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public List<Long> getProduct() {
        return product;
    }

    public void setProduct(List<Long> product) {
        this.product = product;
    }

    public ArrayList<Place> getPlace() {
        return place;
    }

    public void setPlace(ArrayList<Place> place) {
        this.place = place;
    }

    /**
     * Builds one list item per row of the company query for an event and type. When paged is false
     * every filter argument is ignored and the query runs with empty search term and letter, no
     * premium filter, featured shown, and null categories, operator and sort. Each row also
     * triggers a persons query and a categories query, so the cost grows with the row count.
     */
    public static ArrayList<Company> retrieveAllData(
            long event,
            boolean paged,
            String type,
            String searchTerm,
            boolean filterFeaturedByPremium,
            boolean showFeatured,
            ArrayList<Long> selectedCategories,
            CategoryListActivity.CategoryFilterOperator categoryFilterOperator,
            String letter,
            CategoryListActivity.SortType sortType
    ) {
        ArrayList<Company> companies = new ArrayList<Company>();

        Cursor cursor;

        if(paged) cursor = AppgradeDatabase.getInstance().retrieveAllCompaniesByType(
                event,
                type,
                searchTerm,
                filterFeaturedByPremium,
                showFeatured,
                selectedCategories,
                categoryFilterOperator,
                letter,
                sortType
        );
        else cursor = AppgradeDatabase.getInstance().retrieveAllCompaniesByType(event, type, "", false, true, null, null, "", null);

        while (cursor.moveToNext()) {

            Company company = new Company();

            company.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            company.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
            company.setName(cursor.getString(cursor.getColumnIndex("name")));
            company.setProductCount(cursor.getLong(cursor.getColumnIndex("product_count")));
            // Premium is true only for the stored value 1; any other number, such as 2, reads as
            // false.
            company.setPremium(cursor.getInt(cursor.getColumnIndex("premium")) == 1);
            company.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));

            company.setPersons(retrieveAllPersons(company.getId(), company.getEventSlug()));

            company.setCategory(new ArrayList<Category>());

            // Set bookmark
            company.setBookmarks(new HashMap<String, Bookmark>());

            // Each of the three bookmark columns adds an active Bookmark under its own key only
            // when the value is 1; a 0 leaves the key absent, so callers test for the key rather
            // than the active flag.
            if (cursor.getLong(cursor.getColumnIndex("favorite")) == 1) {
                Bookmark favorite = new Bookmark();
                favorite.setActive(1);
                company.getBookmarks().put("favorite", favorite);
            }

            if (cursor.getLong(cursor.getColumnIndex("recommendation")) == 1) {
                Bookmark recommendation = new Bookmark();
                recommendation.setActive(1);
                company.getBookmarks().put("recommendation", recommendation);
            }

            if (cursor.getLong(cursor.getColumnIndex("visited")) == 1) {
                Bookmark visited = new Bookmark();
                visited.setActive(1);
                company.getBookmarks().put("visited", visited);
            }

            // Uses the two-argument category lookup, without the event slug that retrieveData
            // passes.
            ArrayList<Category> categories = Entity.retrieveAllCategoriesByEntity("company", company.getId());
            company.setCategory(categories);
            // Keeps only categories with a non-empty color; for example, categories whose colors
            // are "#f00", null and "" yield a list of one.
            company.setColoredCategories(ListUtils.INSTANCE.filter(categories, category -> !TextUtils.isEmpty(category.getColor())));
            companies.add(company);
        }

        cursor.close();

        return companies;
    }

    public static Company retrieveData(long id, String eventSlug) {
        return retrieveData(id, eventSlug, new Company());
    }

    /**
     * Fills the given company from the single row for this id and event and returns that same
     * object, which is how update() refreshes an existing instance. The row must exist, since the
     * result of moveToFirst is not checked before the column reads.
     */
    public static Company retrieveData(long id, String eventSlug, Company company) {

        AppgradeDatabase db = AppgradeDatabase.getInstance();
        Cursor cursor = db.retrieveCompanyById(id, eventSlug);
        cursor.moveToFirst();

        // The id comes from the argument, not from the row.
        company.setId(id);
        company.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
        company.setType(cursor.getString(cursor.getColumnIndex("type")));
        company.setInfo(cursor.getString(cursor.getColumnIndex("info")));
        company.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        company.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        company.setSite(cursor.getString(cursor.getColumnIndex("site")));

        company.setName(cursor.getString(cursor.getColumnIndex("name")));
        company.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));

        company.setAddress(cursor.getString(cursor.getColumnIndex("address")));

        company.setPremium(cursor.getInt(cursor.getColumnIndex("premium")) == 1);
        company.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));

        company.setPersons(retrieveAllPersons(company.getId(), company.getEventSlug()));
        company.setCategory(retrieveAllCategoriesByEntity("company", company.getId(), eventSlug));
        company.setBookmarks(Bookmark.retrieveSingleBookmarksByEntityId(company, eventSlug));

        // Places are read for the same event as the company; each is stamped with that slug.
        Cursor placeCursor = db.retrievePlaceByCompanyId(id, eventSlug);

        ArrayList<Place> place = new ArrayList<>();
        // moveToFirst guards the do-while, so an empty place cursor gives an empty list instead of
        // reading a missing row.
        if (placeCursor.moveToFirst()) {
            do {
                Place p = new Place();
                p.setId(placeCursor.getLong(placeCursor.getColumnIndex("_id")));
                p.setName(placeCursor.getString(placeCursor.getColumnIndex("name")));
                p.setEventSlug(eventSlug);
                place.add(p);
            } while (placeCursor.moveToNext());
        }

        placeCursor.close();

        // The company cursor is still open here, after the place cursor has closed, so this column
        // can be read this late.
        company.setPlaceName(cursor.getString(cursor.getColumnIndex("company_place_name")));
        company.setPlace(place);
        company.setHyperlinks(retrieveHyperlinksByEntityId("company", company.getId(), eventSlug));

        // Each of these three maps comes from its own query keyed by company id and event slug.
        company.setOnGoings(retrieveAllOnGoings(id, eventSlug));
        company.setProducts(retrieveAllProducts(id, eventSlug));
        company.setPersons(retrieveAllPersons(id, eventSlug));

        cursor.close();

        return company;
    }

    /**
     * Opens the cursor and hands it to an Entity helper that turns the rows into the keyed map.
     */
    private static HashMap<String, List<Entity>> retrieveAllOnGoings(long id, String eventSlug) {
        AppgradeDatabase db = AppgradeDatabase.getInstance();
        Cursor cursor = db.retrieveOnGoingsByCompanyId(id, eventSlug);
        return getOnGoingHashMap(cursor);
    }

    private static HashMap<String, List<Entity>> retrieveAllProducts(long id, String eventSlug) {
        AppgradeDatabase db = AppgradeDatabase.getInstance();
        Cursor cursor = db.retrieveProductsByCompanyId(id, eventSlug);
        return getProductsHashMap(cursor);
    }

    /**
     * Persons are grouped under the "person" kind by the shared entity map helper.
     */
    private static HashMap<String, List<Entity>> retrieveAllPersons(long id, String eventSlug) {
        AppgradeDatabase db = AppgradeDatabase.getInstance();
        Cursor cursor = db.retrievePersonsByCompanyId(id, eventSlug);
        return getEntityHashMap("person", cursor);
    }

    public HashMap<String, List<Entity>> getOnGoings() {
        return onGoings;
    }

    public void setOnGoings(HashMap<String, List<Entity>> onGoings) {
        this.onGoings = onGoings;
    }

    public HashMap<String, List<Entity>> getProducts() {
        return products;
    }

    public void setProducts(HashMap<String, List<Entity>> products) {
        this.products = products;
    }

    public HashMap<String, List<Entity>> getPersons() {
        return persons;
    }

    public void setPersons(HashMap<String, List<Entity>> persons) {
        this.persons = persons;
    }

    public long getProductCount() {
        return productCount;
    }

    public void setProductCount(long productCount) {
        this.productCount = productCount;
    }

    /**
     * Reloads every field from the database into this object using its own id and event slug,
     * which must already be set; this restores the maps that a parcel leaves out.
     */
    public void update() {
        retrieveData(getId(), getEventSlug(), this);
    }
}
