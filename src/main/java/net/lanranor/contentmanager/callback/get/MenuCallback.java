/*
 * Menu variant of GenericCallback. Its end broadcast names the event, so menu listeners can filter
 * by it. When the type is "menu", a content type, the REQUEST_ACTION broadcast follows.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawMenu;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Stores the pages of GET /{type} (RawMenu) for the event of the params.
 */
public class MenuCallback extends GenericCallback<RawMenu> {

    public static final String MENU_BROADCAST = "menu_broadcast";

    public MenuCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        // The query values are the same on every page; only mParams.page changes.
        mParams.request.responseMenu(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page,
                mParams.rpp, this);
    }

    @Override
    protected void saveData(RequestJson<RawMenu> json) {
        InsertionContentManager.INSTANCE.manageMenu(json, mParams.eventSlug);
    }

    @Override
    protected void sendFinishedStatus() {
        super.sendFinishedStatus();
        Intent intent = new Intent(MENU_BROADCAST);
        // Sent after "update" and before any REQUEST_ACTION broadcast, which
        // GenericCallback.finish sends afterwards.
        intent.putExtra("event_slug", mParams.eventSlug);
        sendBroadcast(intent);
    }
}
