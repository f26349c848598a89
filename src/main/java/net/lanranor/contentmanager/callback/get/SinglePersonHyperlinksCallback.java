/*
 * Each extended person in the answer contributes its own hyperlink list. That list is wrapped in a
 * fresh request JSON carrying the answer's last update and stored for the params' event slug.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawHyperlink;
import net.lanranor.database.model.ralf.RawPersonExtended;
import net.lanranor.database.model.ralf.RequestJson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Stores the hyperlinks that come with an extended person.
 */
public class SinglePersonHyperlinksCallback implements Callback<RequestJson<RawPersonExtended>> {

    private RequestParams mParams;

    public SinglePersonHyperlinksCallback(RequestParams params) {
        mParams = params;
    }

    @Override
    public void success(RequestJson<RawPersonExtended> json, Response response) {
        // Nothing to store; failure is also silent, so no path of this class reports back.
        if (json == null || json.content == null) {
            return;
        }
        for (RawPersonExtended person : json.content) {
            // Persons with a null or empty list are skipped, so the store is called once per
            // person that has links; with three persons holding 2, 0 and 1 links, it runs twice.
            if (person.getHyperlink() != null && !person.getHyperlink().isEmpty()) {
                RequestJson<RawHyperlink> hyperlinks = new RequestJson<>();
                hyperlinks.last_update = json.last_update;
                hyperlinks.content = person.getHyperlink();
                InsertionContentManager.INSTANCE.manageHyperlinks(hyperlinks, mParams.eventSlug);
            }
        }
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
