/*
 * Loads an event's products from the local database into Product objects and passes them between
 * Android components as Parcelables. retrieveAllData builds lightweight list items from one
 * product query, each with its categories and favorite or recommendation bookmarks. retrieveData
 * fills a full record, including company, hyperlinks and place data, from a single-row cursor,
 * then hands that same cursor to retrievePlaceData. update reuses the full loader to refresh an
 * existing instance in place. Writing and reading the parcel must keep the same field order after
 * the Entity part.
 */
package net.lanranor.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import net.lanranor.appgrade.category.CategoryListActivity;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ListUtils;

/**
 * Adds product fields to Entity; ENTITY is the key under which its categories and hyperlinks are
 * looked up.
 */
public class Product extends Entity implements Parcelable
{
    public static final String ENTITY = "product";
    public static final String TYPE_SHOWCASE = "showcase";
    private String cod;
    private String brand;
    private int sort;

    private Company company;

    private boolean premium;
    private String placeName;
    /**
     * Places of the product's company, filled by retrievePlaceData; placeName is a separate single
     * name chosen through a fallback chain.
     */
    private ArrayList<Place> place;


    public Product()
    {
        super(ENTITY);
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them, after the Entity part consumed
     * by super; premium travels as one byte where any non-zero value means true.
     */
    protected Product(Parcel in)
    {
        super(in);
        cod = in.readString();
        brand = in.readString();
        sort = in.readInt();
        premium = in.readByte() != 0;
        placeName = in.readString();
        place = in.createTypedArrayList(Place.CREATOR);
        // The class loader lets the parcel rebuild a Company from the class name it recorded.
        company = in.readParcelable(Company.class.getClassLoader());
    }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Entity fields are written first so that super(in) in the parcel constructor consumes
        // them before the product fields.
        super.writeToParcel(dest, flags);
        dest.writeString(cod);
        dest.writeString(brand);
        dest.writeInt(sort);
        dest.writeByte((byte) (premium ? 1 : 0));
        dest.writeString(placeName);
        dest.writeTypedList(place);
        dest.writeParcelable(company, flags);

    }


    public String getBrand()
    {
        return brand;
    }


    public void setBrand(String brand)
    {
        this.brand = brand;
    }


    public int getSort()
    {
        return sort;
    }


    public void setSort(int sort)
    {
        this.sort = sort;
    }


    public Company getCompany()
    {
        return company;
    }


    public void setCompany(Company company)
    {
        this.company = company;
    }


    public String getCod()
    {
        return cod;
    }


    public void setCod(String cod)
    {
        this.cod = cod;
    }


    public ArrayList<Place> getPlace()
    {
        return place;
    }


    public void setPlace(ArrayList<Place> place)
    {
        this.place = place;
    }


    public boolean isPremium()
    {
        return premium;
    }


    public void setPremium(boolean premium)
    {
        this.premium = premium;
    }


    public String getPlaceName()
    {
        return placeName;
    }


    public void setPlaceName(String value)
    {
        this.placeName = value;
    }


    /**
     * Builds list items: each row yields a product with id, event slug, photo, name and premium
     * flag, plus categories and bookmark markers, but none of the detail fields that retrieveData
     * fills. When applyFilters is false, the caller's filter, category, order and sort arguments
     * are ignored and fixed arguments are passed instead. An empty cursor gives an empty list.
     */
    public static ArrayList<Product> retrieveAllData(long superEventId, boolean applyFilters, String subEventSlug, String filterString, boolean filterPremium, boolean filterFavorites, ArrayList<Long> filterCategory, CategoryListActivity.CategoryFilterOperator categoryFilterOperator, String order, CategoryListActivity.SortType sortType)
    {
        AppgradeDatabase database = AppgradeDatabase.getInstance();
        ArrayList<Product> listProduct = new ArrayList<Product>();
        Product item;

        Cursor cursor;

        if (applyFilters)
        {
            cursor = database.retrieveAllProducts(superEventId, subEventSlug, filterString, filterPremium, filterFavorites, filterCategory, categoryFilterOperator, order, sortType);
        }
        else
        {
            cursor = database.retrieveAllProducts(superEventId, subEventSlug, "", false, true, null, null, "", null);
        }

        while (cursor.moveToNext())
        {
            item = new Product();

            item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            item.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
            item.setPhoto(cursor.getString(cursor.getColumnIndex("attachment.source")));
            item.setName(cursor.getString(cursor.getColumnIndex("name")));
            // Only the value 1 counts as premium; 0 or any other integer gives false.
            item.setPremium(cursor.getInt(cursor.getColumnIndex("premium")) == 1);

            // The empty category list is a placeholder that is replaced once categories load; the
            // bookmark map must exist before the puts below.
            item.setCategory(new ArrayList<Category>());
            item.setBookmarks(new HashMap<String, Bookmark>());

            // Each flag equal to 1 adds an active Bookmark under its own key, so a row with both
            // flags gives a two-entry map and a row with neither gives an empty map.
            if (cursor.getLong(cursor.getColumnIndex("favorite")) == 1)
            {
                Bookmark bookmark = new Bookmark();
                bookmark.setActive(1);
                item.getBookmarks().put("favorite", bookmark);
            }

            if (cursor.getLong(cursor.getColumnIndex("recommendation")) == 1)
            {
                Bookmark bookmark = new Bookmark();
                bookmark.setActive(1);
                item.getBookmarks().put("recommendation", bookmark);
            }

            // Issues one extra category query per row, using the overload without an event slug.
            ArrayList<Category> categories = retrieveAllCategoriesByEntity(ENTITY, item.getId());
            item.setCategory(categories);
            // Keeps only categories with a non-empty color; for example, three categories of which
            // one has a color give a one-element list.
            item.setColoredCategories(ListUtils.INSTANCE.filter(categories, category -> !TextUtils.isEmpty(category.getColor())));

            listProduct.add(item);
        }

        cursor.close();

        return listProduct;
    }


    public static Product retrieveData(long id, String eventSlug)
    {
        Product item = new Product();

        return retrieveData(id, eventSlug, item);
    }


    /**
     * Fills the given item from the product row and returns it, mutating the caller's instance,
     * which update relies on. The query is expected to return a row: the result of moveToFirst is
     * not checked, and reading columns with no current row throws. The company must be set before
     * retrievePlaceData, which reads its id together with the event slug.
     */
    public static Product retrieveData(long id, String eventSlug, Product item)
    {
        AppgradeDatabase database = AppgradeDatabase.getInstance();

        Cursor cursor = database.retrieveProductById(id, eventSlug);
        cursor.moveToFirst();

        item.setId(id);
        item.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
        item.setType(cursor.getString(cursor.getColumnIndex("type")));
        item.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
        item.setName(cursor.getString(cursor.getColumnIndex("name")));
        item.setInfo(cursor.getString(cursor.getColumnIndex("info")));
        item.setBrand(cursor.getString(cursor.getColumnIndex("brand")));
        item.setCod(cursor.getString(cursor.getColumnIndex("cod")));
        item.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
        item.setBookmarks(Bookmark.retrieveSingleBookmarksByEntityId(item, eventSlug));

        Company company = new Company();
        company.setId(cursor.getLong(cursor.getColumnIndex("company__id")));
        company.setName(cursor.getString(cursor.getColumnIndex("company_name")));
        company.setPhoto(cursor.getString(cursor.getColumnIndex("company_photo")));
        item.setCompany(company);

        item.setCategory(retrieveAllCategoriesByEntity(ENTITY, item.getId(), eventSlug));
        item.setHyperlinks(retrieveHyperlinksByEntityId(ENTITY, item.getId(), eventSlug));

        // The product cursor stays open here because retrievePlaceData reads place-name columns
        // from the same row; it is closed only afterwards.
        item = retrievePlaceData(cursor, item);

        cursor.close();

        return item;
    }


    /**
     * Returns an open cursor, which the caller owns and must close.
     */
    public static Cursor retrieveProductImages(long id, String eventSlug)
    {
        return AppgradeDatabase.getInstance().retrieveAttachmentsByProductId(id, "image", eventSlug);
    }


    /**
     * Chooses placeName by fallback: the product's own place name, then the place_name column,
     * then the company's place name from a separate company query. The first non-empty value wins;
     * for example, an empty product place name with place_name "Hall B" gives "Hall B" without
     * querying the company. It then lists every place linked to the company as id and name pairs,
     * which may be an empty list.
     */
    private static Product retrievePlaceData(Cursor cursor, Product item)
    {
        AppgradeDatabase database = AppgradeDatabase.getInstance();

        ArrayList<Place> listPlace = new ArrayList<Place>();
        Place place;

        Cursor cursorPlace;

        item.setPlaceName(cursor.getString(cursor.getColumnIndex("product_place_name")));
        if (TextUtils.isEmpty(item.getPlaceName()))
        {
            item.setPlaceName(cursor.getString(cursor.getColumnIndex("place_name")));
        }

        // get company place name
        if (TextUtils.isEmpty(item.getPlaceName()))
        {
            cursorPlace = database.retrieveCompanyById(item.getCompany().getId(), item.getEventSlug());
            // If the company row is missing, placeName stays empty.
            if (cursorPlace.moveToFirst())
            {
                item.setPlaceName(cursorPlace.getString(cursorPlace.getColumnIndex("company_place_name")));
            }
        }

        cursorPlace = database.retrievePlaceByCompanyId(item.getCompany().getId(), item.getEventSlug());

        // Checking moveToFirst before the do-while makes an empty result skip the loop instead of
        // reading a missing row.
        if (cursorPlace.moveToFirst())
        {
            do
            {
                place = new Place();

                place.setId(cursorPlace.getLong(cursorPlace.getColumnIndex("_id")));
                place.setName(cursorPlace.getString(cursorPlace.getColumnIndex("name")));

                listPlace.add(place);
            }
            while (cursorPlace.moveToNext());
        }

        cursorPlace.close();

        item.setPlace(listPlace);

        return item;
    }

    /**
     * Reloads this instance using its current id and event slug, so both must already be set; the
     * returned reference is this same object.
     */
    public void update()
    {
        retrieveData(getId(), getEventSlug(), this);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }


    /**
     * Required by Parcelable; rebuilds a Product through the parcel constructor.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>()
    {
        @Override
        public Product createFromParcel(Parcel in)
        {
            return new Product(in);
        }


        @Override
        public Product[] newArray(int size)
        {
            return new Product[size];
        }
    };
}
