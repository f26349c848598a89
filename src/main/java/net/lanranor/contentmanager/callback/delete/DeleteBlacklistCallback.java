/*
 * Runs when the server answers a blacklist deletion and removes the matching local rows. A failure
 * changes nothing and sends no broadcast.
 */
package net.lanranor.contentmanager.callback.delete;

import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Answer to a blacklist deletion: the server sends the deleted ids, whose local rows go.
 */
public class DeleteBlacklistCallback implements Callback<List<Long>> {

    private RequestParams mParams;

    public DeleteBlacklistCallback(RequestParams params) {
        mParams = params;
    }

    @Override
    public void success(List<Long> ids, Response response) {
        deleteRows(ids, mParams.eventSlug);
    }

    @Override
    public void failure(RetrofitError error) {
    }

    /**
     * Deletes the local blacklist rows of the given server ids.
     */
    static void deleteRows(List<Long> ids, String eventSlug) {
        AppgradeDatabase.getInstance();
        for (Long id : ids) {
            // Rows are matched by the server's ralf_id, not the local _id. There is one delete per
            // id, only within the given event, and an empty list deletes nothing.
            AppgradeDatabase.mSqliteDatabase.delete("blacklist", "ralf_id = ? AND event_slug = ?",
                    new String[]{String.valueOf(id), eventSlug});
        }
    }
}
