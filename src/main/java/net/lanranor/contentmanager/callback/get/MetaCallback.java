/*
 * Pages of raw configuration items are requested through the request object of the params, and
 * each answer is stored for the event slug. When the run ends, the parent's finished handling runs
 * first and a config broadcast naming the event follows.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawConfig;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Stores the pages of GET /{type} (RawConfig) for the event of the params.
 */
public class MetaCallback extends GenericCallback<RawConfig> {

    public static final String CONFIG_BROADCAST = "config_broadcast";

    public MetaCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        // Passes this object as the callback, so the answer of each page request returns here.
        mParams.request.responseMeta(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page,
                mParams.rpp, this);
    }

    @Override
    protected void saveData(RequestJson<RawConfig> json) {
        InsertionContentManager.INSTANCE.manageMeta(json, mParams.eventSlug);
    }

    @Override
    protected void sendFinishedStatus() {
        super.sendFinishedStatus();
        // Sent only after the parent's handling, so config listeners hear last.
        Intent intent = new Intent(CONFIG_BROADCAST);
        intent.putExtra("event_slug", mParams.eventSlug);
        sendBroadcast(intent);
    }
}
