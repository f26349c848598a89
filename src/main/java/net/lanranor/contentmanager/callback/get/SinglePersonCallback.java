/*
 * One person answer, fetched outside the paged sync, is passed to the same person store the sync
 * uses, for the params' event slug.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RequestJson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Stores one person fetched by id. The type's last_update is left alone, since this is not a sync.
 */
public class SinglePersonCallback implements Callback<RequestJson<RawPerson>> {

    private RequestParams mParams;

    public SinglePersonCallback(RequestParams params) {
        mParams = params;
    }

    @Override
    public void success(RequestJson<RawPerson> json, Response response) {
        // A null body or null content stores nothing, and failures are silent too, so callers get
        // no signal either way.
        if (json != null && json.content != null) {
            InsertionContentManager.INSTANCE.managePersons(json, mParams.eventSlug);
        }
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
