/*
 * The total-count header of a HEAD answer is parsed with BookmarkCountCallback.readCount and sent
 * with the event slug in a local lead-count broadcast; failures are ignored.
 */
package net.lanranor.contentmanager.callback.head;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Reads the number of the team's synced leads from the HEAD answer's header and broadcasts
 * "lead_count" with it.
 */
public class LeadCountCallback implements Callback<Response> {

    public static final String LEAD_COUNT = "lead_count";
    public static final String HEADER_TOTAL_COUNT = "X-Total-Count";

    /**
     * Only echoed back in the broadcast's event_slug extra.
     */
    private String mEventSlug;

    public LeadCountCallback(String eventSlug) {
        mEventSlug = eventSlug;
    }

    @Override
    public void success(Response result, Response response) {
        Intent intent = new Intent(LEAD_COUNT);
        intent.putExtra("event_slug", mEventSlug);
        // A missing or non-numeric header becomes 0, so receivers cannot tell it from an empty
        // lead list.
        intent.putExtra("count", BookmarkCountCallback.readCount(response, HEADER_TOTAL_COUNT));
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
