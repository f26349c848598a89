/*
 * Hyperlink variant of GenericCallback. The base class calls getPage for each further page and
 * saveData for each page with content.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawHyperlink;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Stores the pages of GET /{type} (RawHyperlink) for the event of the params.
 */
public class HyperlinkCallback extends GenericCallback<RawHyperlink> {

    public HyperlinkCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        // Language and lastUpdate are sent unchanged with every page; only the page number
        // differs.
        mParams.request.responseHyperlink(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page,
                mParams.rpp, this);
    }

    @Override
    protected void saveData(RequestJson<RawHyperlink> json) {
        // Content is stored under the params' event slug.
        InsertionContentManager.INSTANCE.manageHyperlinks(json, mParams.eventSlug);
    }
}
