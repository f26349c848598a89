/*
 * Retrofit callback for a reply to a meeting. On success it rebuilds the sent MeetingResponse as a
 * mail that carries the server id and timestamps, and passes it to the insertion manager for the
 * event. A cancellation also marks the parent meeting as cancelled. Both outcomes end in a local
 * broadcast of the result.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonbody.MeetingResponse;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawMail;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Answer to a meeting reply: the reply is stored as a "meeting_response" mail under the server's id
 * (a cancellation also cancels the meeting), then "meeting_response_broadcast" carries "success".
 */
public class ReplyMeetingCallback implements Callback<List<Long>> {

    public static final String MEETING_RESPONSE_BROADCAST = "meeting_response_broadcast";
    public static final int STATUS_CANCELLED = 3;

    private RequestParams mParams;
    private MeetingResponse mMeetingResponse;

    public ReplyMeetingCallback(RequestParams params, MeetingResponse meetingResponse) {
        mParams = params;
        mMeetingResponse = meetingResponse;
    }

    @Override
    public void success(List<Long> ids, Response response) {
        // Mail times are epoch seconds, so the milliseconds are divided by 1000: 12345 ms becomes
        // 12.
        long now = System.currentTimeMillis() / 1000;
        Gson gson = new Gson();
        // The reply is turned into a JSON tree so that RawMail keys that MeetingResponse lacks
        // (id, active and the two times) can be added before it is read back. Keys with the same
        // name, such as type, parent, status and from_person, carry over unchanged.
        JsonObject json = gson.toJsonTree(mMeetingResponse).getAsJsonObject();
        // Only the first returned id is used. An empty list throws here, before anything is stored
        // or broadcast.
        json.addProperty("id", ids.get(0));
        json.addProperty("active", 1);
        json.addProperty("created_time", now);
        json.addProperty("updated_time", now);
        RawMail mail = gson.fromJson(json, RawMail.class);

        InsertionContentManager.INSTANCE.manageMails(InsertionContentManager.INSTANCE.createListItem(mail), mParams.eventSlug);
        // Only a cancellation changes the parent meeting; a confirm or decline leaves its status
        // as it was.
        if (mMeetingResponse.status == STATUS_CANCELLED) {
            ContentValues values = new ContentValues();
            values.put("status", STATUS_CANCELLED);
            AppgradeDatabase.getInstance();
            AppgradeDatabase.mSqliteDatabase.update("mail", values, "_id = ? AND event_slug = ?",
                    new String[]{String.valueOf(mMeetingResponse.parent), mParams.eventSlug});
        }
        sendFinishedStatus(true);
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    /**
     * Listeners registered for MEETING_RESPONSE_BROADCAST read the boolean extra "success".
     */
    private void sendFinishedStatus(boolean success) {
        Intent intent = new Intent(MEETING_RESPONSE_BROADCAST);
        intent.putExtra("success", success);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
