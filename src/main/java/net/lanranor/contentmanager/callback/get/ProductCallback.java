/*
 * Product items flow from a paged request, made with the params' type, last update, language,
 * source, page and rows per page, into the insertion manager under the event slug. The run ends
 * with the parent's finished handling alone.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawProduct;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Stores the pages of GET /{type} (RawProduct) for the event of the params.
 */
public class ProductCallback extends GenericCallback<RawProduct> {

    public ProductCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        mParams.request.responseProduct(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page,
                mParams.rpp, this);
    }

    @Override
    protected void saveData(RequestJson<RawProduct> json) {
        InsertionContentManager.INSTANCE.manageProducts(json, mParams.eventSlug);
    }
}
