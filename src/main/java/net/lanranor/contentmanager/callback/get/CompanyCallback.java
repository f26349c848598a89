/*
 * Company variant of GenericCallback. Paging, storing the last update and the broadcasts all come
 * from the base class.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawCompany;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Stores the pages of GET /{type} (RawCompany) for the event of the params.
 */
public class CompanyCallback extends GenericCallback<RawCompany> {

    public CompanyCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        // mParams.page is read on each call, so after a full page the next one is fetched with
        // otherwise identical values.
        mParams.request.responseCompany(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page,
                mParams.rpp, this);
    }

    @Override
    protected void saveData(RequestJson<RawCompany> json) {
        // Receives only non-empty pages.
        InsertionContentManager.INSTANCE.manageCompany(json, mParams.eventSlug);
    }
}
