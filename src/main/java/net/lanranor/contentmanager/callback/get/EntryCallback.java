/*
 * Timeline entry variant of GenericCallback. Besides storing pages, it adds an update_entry
 * broadcast at the end, which DeleteEntryCallback also sends after local deletions.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Stores the pages of GET /{type} (RawEntry) for the event of the params.
 */
public class EntryCallback extends GenericCallback<RawEntry> {

    /**
     * Receivers may get this action with or without the event_slug extra, depending on the sender.
     */
    public static final String UPDATE_ENTRY_BROADCAST = "update_entry";

    public EntryCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        mParams.request.responseEntry(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page,
                mParams.rpp, this);
    }

    @Override
    protected void saveData(RequestJson<RawEntry> json) {
        InsertionContentManager.INSTANCE.manageEntries(json, mParams.eventSlug);
    }

    @Override
    protected void sendFinishedStatus() {
        super.sendFinishedStatus();
        Intent intent = new Intent(UPDATE_ENTRY_BROADCAST);
        // The slug lets a listener ignore updates for other events.
        intent.putExtra("event_slug", mParams.eventSlug);
        sendBroadcast(intent);
    }
}
