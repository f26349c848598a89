/*
 * The ids given at construction are local _id values. Success deletes each of those question rows
 * within the params' event, failure keeps them, and either way one broadcast reports the result.
 */
package net.lanranor.contentmanager.callback.delete;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Answer to the deletion of questions: their local rows go. "INTERACTION_DELETE" carries the outcome in "status".
 */
public class DeleteQuestionCallback implements Callback<List<Long>> {

    /**
     * Uses the same action string as DeleteEntryCallback, so its receivers hear both kinds of
     * deletion.
     */
    public static final String INTERACTION_DELETE = "INTERACTION_DELETE";

    private RequestParams mParams;
    private List<Long> mIds;

    public DeleteQuestionCallback(RequestParams params, List<Long> ids) {
        mParams = params;
        mIds = ids;
    }

    @Override
    public void success(List<Long> ids, Response response) {
        AppgradeDatabase.getInstance();
        for (Long id : mIds) {
            AppgradeDatabase.mSqliteDatabase.delete("question", "_id = ? AND event_slug = ?",
                    new String[]{String.valueOf(id), mParams.eventSlug});
        }
        // Sent only after every row is gone. Unlike DeleteEntryCallback, no timeline refresh
        // follows.
        sendFinishedStatus(true);
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    private void sendFinishedStatus(boolean status) {
        Intent intent = new Intent(INTERACTION_DELETE);
        intent.putExtra("status", status);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
