/*
 * Retrofit callback for the upload of the user's photo. On success the first url of the answer
 * goes into the photo column of the user's person row in the current event. Failures are ignored.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateAttachment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.User;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Answer to the upload of the user's own photo: the person row of the user gets the new thumbnail.
 */
public class PersonImageCallback implements Callback<CreateAttachment> {

    private RequestParams mParams;

    public PersonImageCallback(RequestParams params) {
        mParams = params;
    }

    @Override
    public void success(CreateAttachment attachment, Response response) {
        String photo = UploadLeadImageCallback.firstUrl(attachment);
        // An answer with no url means no update, so the old photo stays.
        if (photo == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("photo", photo);
        AppgradeDatabase.getInstance();
        // The row must match both the participant id that User gives for this event slug and the
        // slug itself. If no row matches, nothing changes.
        AppgradeDatabase.mSqliteDatabase.update("person", values, "_id = ? AND event_slug = ?",
                new String[]{String.valueOf(User.getParticipantId(mParams.eventSlug)), mParams.eventSlug});
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
