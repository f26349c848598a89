/*
 * Ongoing items are requested one page at a time with the params' paging values and stored under
 * the params' event slug. Unlike some sibling callbacks, it keeps the parent's finished handling
 * and sends no broadcast of its own.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawOnGoing;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Stores the pages of GET /{type} (RawOnGoing) for the event of the params.
 */
public class OnGoingCallback extends GenericCallback<RawOnGoing> {

    public OnGoingCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        mParams.request.responseOnGoing(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page,
                mParams.rpp, this);
    }

    @Override
    protected void saveData(RequestJson<RawOnGoing> json) {
        InsertionContentManager.INSTANCE.manageOnGoings(json, mParams.eventSlug);
    }
}
