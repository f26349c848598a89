/*
 * Writes company records for one event slug through three SQLite statements compiled once in the
 * constructor and reused for every record. For each record, insert first rebuilds the category and
 * person relations, then writes the company row with derived values: product count, place name
 * from meta, first thumbnail or image URL, an uppercased name and a normalized search string. It
 * also writes a forum_disable meta row when that key is present.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawCompany;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.util.StringNormalizer;

public class CompanyQuery extends EntityUpdater<RawCompany> {

	/*
	 * 
	 * manage companies data
	 * used to manage new entries (only system's data to include, new/updated/deleted)
	 */
	private SQLiteStatement sqLiteStatement;
	/**
	 * Adds one company-person link per call; OR IGNORE skips a row that would break a uniqueness
	 * rule instead of failing.
	 */
	SQLiteStatement sqLitePersonStatement;
    /**
     * Writes meta rows tagged with mode company and linked by company id, the same shape
     * EntryQuery uses with mode entry.
     */
    SQLiteStatement sqLiteMetaStatement;
	
	public CompanyQuery(RequestJson<RawCompany> requestJson, String eventSlug) {
		   sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO company(_id,event_slug,type,ext_id,name,info,address,phone,email,site,premium,product_count,search_ascii,company_place_name,photo) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		   sqLitePersonStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR IGNORE INTO rel_company_person(event_slug,company_id,person_id,company_type) VALUES (?,?,?,?)");
           sqLiteMetaStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO meta(event_slug,type,name,info,mode,link) VALUES (?,?,?,?,?,?)");
		   mTableName = "company";
		   mData = requestJson.content;
           mEventSlug = eventSlug;
	}
	
	@Override
	public void insert(RawCompany data) {
		
		insertOrUpdateRelations(data); 
		insertOrUpdateEntity(data);

	}
	
	private void insertOrUpdateEntity(RawCompany data) {
		//entity data management
		int productCount = 0;
		if(data.getProduct() != null)
			productCount = data.getProduct().size();
		
		String placeName = "";
		if(data.getMeta() != null && data.getMeta().containsKey("place_name") )
			placeName = data.getMeta().get("place_name");

        // Unlike entries, company meta is not deleted first, so this only adds or replaces the
        // forum_disable row; nothing in this method removes it when the key later disappears.
        if(data.getMeta() != null && data.getMeta().containsKey("forum_disable")){
            String name = data.getMeta().get("forum_disable");
            String info = name;

            sqLiteMetaStatement.clearBindings();
            sqLiteMetaStatement.bindString(1, mEventSlug);
            sqLiteMetaStatement.bindString(2, "entity_meta");
            sqLiteMetaStatement.bindString(3, "forum_disable");
            sqLiteMetaStatement.bindString(4, info == null ? "" : info);
            sqLiteMetaStatement.bindString(5, "company");
            sqLiteMetaStatement.bindLong(6, data.getId());
            sqLiteMetaStatement.execute();
        }

        String photoUrl = "";
        // The thumbnail wins over the full image, and only element 0 of the chosen list is used;
        // with neither list set, the photo column gets an empty string.
        if(data.getAttachment() != null) {
            if (data.getAttachment().getThumbnail() != null) {
                //logo thumbnail
                photoUrl = data.getAttachment().getThumbnail().get(0);
            } else if (data.getAttachment().getImage() != null) {
                //logo image / full resolution
                photoUrl = data.getAttachment().getImage().get(0);
            }
        }

		sqLiteStatement.bindLong(1, data.getId());
		sqLiteStatement.bindString(2, mEventSlug);
		sqLiteStatement.bindString(3, data.getType() == null? "": data.getType());
		sqLiteStatement.bindString(4, data.getExtId() == null? "": data.getExtId());
		// The stored name is uppercased with the device's default locale, while search_ascii is
		// built from the name as received.
		sqLiteStatement.bindString(5, data.getName() == null? "": data.getName().toUpperCase(Locale.getDefault()));
		sqLiteStatement.bindString(6, data.getInfo() == null? "": data.getInfo());
		sqLiteStatement.bindString(7, data.getAddress() == null? "": data.getAddress());
		sqLiteStatement.bindString(8, data.getPhone() == null? "": data.getPhone());
		sqLiteStatement.bindString(9, data.getEmail() == null? "": data.getEmail());
		sqLiteStatement.bindString(10, data.getSite() == null? "": data.getSite());
		sqLiteStatement.bindString(11, data.getPremium() == null? "": data.getPremium());
		sqLiteStatement.bindLong(12, productCount);
		sqLiteStatement.bindString(13, getSearchString(data));
		sqLiteStatement.bindString(14, placeName);
		sqLiteStatement.bindString(15, photoUrl);	
		
		sqLiteStatement.execute();
	}

	private String getSearchString(RawCompany data) {
		// Null or empty names become an empty string before normalizing, so bindString never gets
		// null here.
		return StringNormalizer.normalizeRemovingAccents((TextUtils.isEmpty(data.getName())? "": data.getName()));
	}
	
	private void insertOrUpdateRelations(RawCompany data) {
		manageCategoryRelations(data);
		managePersonRelations(data);
	}

	/**
	 * Deleting first means a person dropped from the list loses its link; a null list leaves the
	 * company with no person links at all.
	 */
	private void managePersonRelations(RawCompany data) {
		//1- remove all relations
		deleteAllPersonRelations(data.getId());

		//2- insert present relations
		if(data.getPerson() != null) 
			createRelationCompanyPerson(data);
	}

	private void createRelationCompanyPerson(RawCompany data) {
		List<Long> relations = data.getPerson();
		for (int i = 0, l=relations.size(); i<l; i++) {
			sqLitePersonStatement.clearBindings();
			sqLitePersonStatement.bindString(1, mEventSlug);
			sqLitePersonStatement.bindLong(2, data.getId());
			sqLitePersonStatement.bindLong(3, relations.get(i));
			// Each link copies the company type, so persons [5, 7] give two rows that differ only
			// in person_id.
			sqLitePersonStatement.bindString(4, data.getType()==null?"":data.getType());
			sqLitePersonStatement.execute();
		}
	}

	private void deleteAllPersonRelations(long company_id) {
		 AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM rel_company_person WHERE company_id = ? AND event_slug = ?",
				 new Object[]{String.valueOf(company_id), mEventSlug});
	}

}
