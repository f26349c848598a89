/*
 * Web view items pass from a paged request, built from the params' type, last update, language,
 * source, page and rows per page, to the insertion manager under the event slug. The parent's
 * finished handling is left as it is.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawWebView;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Stores the pages of GET /{type} (RawWebView) for the event of the params.
 */
public class WebViewCallback extends GenericCallback<RawWebView> {

    public WebViewCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        mParams.request.responseWebView(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page,
                mParams.rpp, this);
    }

    @Override
    protected void saveData(RequestJson<RawWebView> json) {
        InsertionContentManager.INSTANCE.manageWebView(json, mParams.eventSlug);
    }
}
