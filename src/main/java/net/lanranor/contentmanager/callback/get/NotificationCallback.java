/*
 * Notification items are fetched page by page with the params' type, last update, language,
 * source, page and page size. Each page goes to the insertion manager under the event slug, and
 * the end of the run adds an update-notification broadcast.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawNotification;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Stores the pages of GET /{type} (RawNotification) for the event of the params.
 */
public class NotificationCallback extends GenericCallback<RawNotification> {

    public static final String UPDATE_NOTIFICATION_BROADCAST = "update_notification";

    public NotificationCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        mParams.request.responseNotification(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page,
                mParams.rpp, this);
    }

    @Override
    protected void saveData(RequestJson<RawNotification> json) {
        InsertionContentManager.INSTANCE.manageNotification(json, mParams.eventSlug);
    }

    @Override
    protected void sendFinishedStatus() {
        // Runs the parent's finished handling before the extra broadcast, so listeners of the
        // notification action hear after it.
        super.sendFinishedStatus();
        Intent intent = new Intent(UPDATE_NOTIFICATION_BROADCAST);
        intent.putExtra("event_slug", mParams.eventSlug);
        sendBroadcast(intent);
    }
}
