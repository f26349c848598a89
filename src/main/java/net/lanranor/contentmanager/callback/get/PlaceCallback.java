/*
 * Place items are requested one page at a time from the request object of the params, with this
 * object as the Retrofit callback. Every received page is stored for the event slug, and the
 * parent's finished handling is kept unchanged.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawPlace;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Stores the pages of GET /{type} (RawPlace) for the event of the params.
 */
public class PlaceCallback extends GenericCallback<RawPlace> {

    public PlaceCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        mParams.request.responsePlace(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page,
                mParams.rpp, this);
    }

    @Override
    protected void saveData(RequestJson<RawPlace> json) {
        InsertionContentManager.INSTANCE.managePlaces(json, mParams.eventSlug);
    }
}
