/*
 * Category variant of GenericCallback, giving it the request for one page and the storage of that
 * page's content.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawCategory;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Stores the pages of GET /{type} (RawCategory) for the event of the params.
 */
public class CategoryCallback extends GenericCallback<RawCategory> {

    public CategoryCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        // Type, lastUpdate and language stay fixed across pages; only mParams.page moves.
        mParams.request.responseCategory(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page,
                mParams.rpp, this);
    }

    @Override
    protected void saveData(RequestJson<RawCategory> json) {
        // Never called for an empty or missing content list.
        InsertionContentManager.INSTANCE.manageCategory(json, mParams.eventSlug);
    }
}
