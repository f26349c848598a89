/*
 * Person items are fetched page by page using the params' type, last update, language, source,
 * page and rows per page. Every page answer is handed to the insertion manager under the event
 * slug, and no broadcast is added beyond the parent's.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Stores the pages of GET /{type} (RawPerson) for the event of the params.
 */
public class PersonCallback extends GenericCallback<RawPerson> {

    public PersonCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        mParams.request.responsePerson(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page,
                mParams.rpp, this);
    }

    @Override
    protected void saveData(RequestJson<RawPerson> json) {
        InsertionContentManager.INSTANCE.managePersons(json, mParams.eventSlug);
    }
}
