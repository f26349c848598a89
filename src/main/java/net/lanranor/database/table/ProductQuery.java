/*
 * Stores the product records of one request for one event in SQLite, keyed by product id and event
 * slug. The constructor compiles a product statement and a meta statement and sets the inherited
 * table name, data and slug. insert rewrites the category and attachment links, then writes a
 * forum_disable flag if the key is present and replaces the product row with INSERT OR REPLACE.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawProduct;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.util.StringNormalizer;

public class ProductQuery extends EntityUpdater<RawProduct>{

	/**
	 * Sixteen placeholders; the bind indexes in insertOrUpdateProduct must follow this column
	 * order.
	 */
	private SQLiteStatement sqLiteStatement;
	/**
	 * Meta rows from this class are written with mode product and link set to the product id.
	 */
	SQLiteStatement sqLiteMetaStatement;

	public ProductQuery(RequestJson<RawProduct> req, String mEventSlug) {
		sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO product(_id,event_slug,ext_id,type,name,info,cod,brand,sort,premium,ongoing,place,company,person,search_ascii,product_place_name) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		sqLiteMetaStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO meta(event_slug,type,name,info,mode,link) VALUES (?,?,?,?,?,?)");

		mTableName = "product";
		this.mData = req.content;
		this.mEventSlug = mEventSlug;
	}

    @Override
	public void insert(RawProduct product) {
		insertOrUpdateRelations(product);
		insertOrUpdateProduct(product);
	}

	private void insertOrUpdateProduct(RawProduct product) {
		String place_name = "";
		// A place_name key present with a null value is stored as ""; an absent key
		// gives "".
		if(product.getMeta() != null && product.getMeta().containsKey("place_name") && product.getMeta().get("place_name") != null)
			place_name =(String) product.getMeta().get("place_name");
        // An absent forum_disable key writes nothing; a present key with a null value stores "".
        if(product.getMeta() != null && product.getMeta().containsKey("forum_disable")) {
            String value = (String) product.getMeta().get("forum_disable");

            sqLiteMetaStatement.clearBindings();
            sqLiteMetaStatement.bindString(1, mEventSlug);
            sqLiteMetaStatement.bindString(2, "entity_meta");
            sqLiteMetaStatement.bindString(3, "forum_disable");
            sqLiteMetaStatement.bindString(4, value == null ? "" : value);
            sqLiteMetaStatement.bindString(5, "product");
            sqLiteMetaStatement.bindLong(6, product.getId());
            sqLiteMetaStatement.execute();
        }

		sqLiteStatement.clearBindings();
		sqLiteStatement.bindLong(1, product.getId());
		sqLiteStatement.bindString(2, mEventSlug);
		sqLiteStatement.bindString(3, product.getExtId() != null ? product.getExtId() : "");
		sqLiteStatement.bindString(4, product.getType() != null ? product.getType() : "");
		sqLiteStatement.bindString(5, product.getName() != null ? product.getName() : "");
		sqLiteStatement.bindString(6, product.getInfo() != null ? product.getInfo() : "");
		sqLiteStatement.bindString(7, product.getCod() != null ? product.getCod() : "");
		sqLiteStatement.bindString(8, product.getBrand() != null ? product.getBrand() : "");
		// Sort, premium and the ongoing, place, company and person references are bound as raw
		// longs.
		sqLiteStatement.bindLong(9, product.getSort());
		sqLiteStatement.bindLong(10, product.getPremium());
		sqLiteStatement.bindLong(11, product.getOngoing());
		sqLiteStatement.bindLong(12, product.getPlace());
		sqLiteStatement.bindLong(13, product.getCompany());
		sqLiteStatement.bindLong(14, product.getPerson());
		sqLiteStatement.bindString(15, getSearchString(product));
		// place_name is never null here, because of the null check above.
		sqLiteStatement.bindString(16, place_name);
		sqLiteStatement.execute();

	}

	/**
	 * Joins name and info with a single space, then normalizes. Example: name "Lamp" and info
	 * "LED" give "Lamp LED"; an empty name with info "LED" gives " LED".
	 */
	private String getSearchString(RawProduct product) {
		String search = "";
		
		if(!TextUtils.isEmpty(product.getName()))
			search = product.getName();
		
		if(!TextUtils.isEmpty(product.getInfo()))
			search += " " + product.getInfo();

		return StringNormalizer.normalizeRemovingAccents(search);
	}

	private void insertOrUpdateRelations(RawProduct product) {
		manageCategoryRelations(product);
		// Attachment links are managed for every product, unlike PersonQuery, which calls this
		// only when an attachment is present.
		manageAttachmentRelations(product);
	}

}
