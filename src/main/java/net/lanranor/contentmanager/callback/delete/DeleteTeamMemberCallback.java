/*
 * Retrofit callback that, once the server returns the ids of removed team members, sets each one's
 * team column to 0 in the local person table for the request's event. A failed request changes
 * nothing and sends no broadcast.
 */
package net.lanranor.contentmanager.callback.delete;

import android.content.ContentValues;

import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeleteTeamMemberCallback implements Callback<List<Long>> {

    private RequestParams mParams;

    public DeleteTeamMemberCallback(RequestParams params){
        mParams = params;
    }

    @Override
    public void success(List<Long> users, Response response) {
        for (Long id : users){
            ContentValues values = new ContentValues();
            values.put("team", 0);
            // Matching on both _id and event_slug leaves rows with the same id under other events
            // untouched.
            AppgradeDatabase.mSqliteDatabase.update("person", values, " _id =? AND event_slug =? ", new String[]{String.valueOf(id), mParams.eventSlug});
        }
    }

    @Override
    public void failure(RetrofitError error) {

    }
}
