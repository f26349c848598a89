/*
 * Advertisement variant of GenericCallback. It supplies the page request and the storage step, and
 * the base class decides when to stop.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawAdvertisement;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Stores the pages of GET /{type} (RawAdvertisement) for the event of the params.
 */
public class AdvertisementCallback extends GenericCallback<RawAdvertisement> {

    public AdvertisementCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        // Every page sends the same lastUpdate; only mParams.page, advanced by GenericCallback,
        // changes between calls.
        mParams.request.responseAdvertisement(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page,
                mParams.rpp, this);
    }

    @Override
    protected void saveData(RequestJson<RawAdvertisement> json) {
        // Called only for pages that have content.
        InsertionContentManager.INSTANCE.manageAdvertisements(json, mParams.eventSlug);
    }
}
