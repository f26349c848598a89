/*
 * Subevent items are requested page by page through the params' request object, with this object
 * as the callback, and each page answer is stored under the event slug. No broadcast is added to
 * the parent's finished handling.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawSubevent;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Stores the pages of GET /{type} (RawSubevent) for the event of the params.
 */
public class SubeventCallback extends GenericCallback<RawSubevent> {

    public SubeventCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        mParams.request.responseSubevent(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page,
                mParams.rpp, this);
    }

    @Override
    protected void saveData(RequestJson<RawSubevent> json) {
        InsertionContentManager.INSTANCE.manageSubevent(json, mParams.eventSlug);
    }
}
