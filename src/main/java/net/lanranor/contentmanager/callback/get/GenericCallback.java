/*
 * Base of the paged GET callbacks; one instance serves every page of a request. Subclasses provide
 * the page request and the storage step, and may add broadcasts by overriding sendFinishedStatus.
 * The shared RequestParams carries the page counter and the values that decide when to stop.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.database.table.UpdateDatabaseManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shared handling of the GET answers {"last_update", "content"}: each page is saved, a full page of
 * a paged request asks for the next one, and after the last page the type's last_update is stored
 * and the end is broadcast ("update", plus EventContentManager's REQUEST_DONE for the content types
 * that ContentManager syncs, also on failure).
 */
public abstract class GenericCallback<T> implements Callback<RequestJson<T>> {

    public static final String UPDATE_BROADCAST = "update";
    public static final String EXTRA_TYPE = "net.lanranor.genericCallback.type";

    /**
     * The end of a run of these types also sends the REQUEST_ACTION broadcast. Types outside the
     * set, such as "lead" or "userbookmark", end with only their own broadcasts.
     */
    private static final Set<String> CONTENT_TYPES = new HashSet<>(Arrays.asList(
            "config", "menu", "company", "ongoing", "webview", "person", "speaker", "entry", "product", "place",
            "category", "advertisement", "subevent", "hyperlink", "question", "notification"));

    protected RequestParams mParams;

    public GenericCallback(RequestParams params) {
        mParams = params;
    }

    /**
     * Asks for mParams.page again, with this callback.
     */
    protected abstract void getPage();

    protected abstract void saveData(RequestJson<T> json);

    @Override
    public void success(RequestJson<T> json, Response response) {
        // A null body ends the request without storing a last update.
        if (json == null) {
            finish();
            return;
        }
        if (json.content != null && !json.content.isEmpty()) {
            saveData(json);
        }
        // A full page means more may follow. For example, with rpp 50 and 100 items, pages 1 and 2
        // are full, and page 3 comes back empty and ends the loop.
        if (mParams.paged && json.content != null && json.content.size() >= mParams.rpp) {
            // The counter lives in the shared params and is never reset here.
            mParams.page++;
            getPage();
            return;
        }
        if (!TextUtils.isEmpty(mParams.type)) {
            // Stored only after the last page, from that page's last_update, so a run that breaks
            // off asks again from the old value next time.
            UpdateDatabaseManager.updateLastUpdateForEntityOrType(mParams.type, json.last_update, mParams.eventSlug);
        }
        finish();
    }

    @Override
    public void failure(RetrofitError error) {
        // A failed page ends the run like a last page, but without storing a last update.
        finish();
    }

    private void finish() {
        sendFinishedStatus();
        if (CONTENT_TYPES.contains(mParams.type)) {
            Intent intent = new Intent(EventContentManager.REQUEST_ACTION);
            intent.putExtra(EventContentManager.EVENT_SLUG, mParams.eventSlug);
            sendBroadcast(intent);
        }
    }

    protected void sendFinishedStatus() {
        Intent intent = new Intent(UPDATE_BROADCAST);
        intent.putExtra(EXTRA_TYPE, mParams.type);
        sendBroadcast(intent);
    }

    protected void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
