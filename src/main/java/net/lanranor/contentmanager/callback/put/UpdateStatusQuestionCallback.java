/*
 * Retrofit callback for question moderation. Once the server accepts the batch, each question sent
 * gets, in its local row, the status it was sent with, matched by id and event slug. One local
 * broadcast then tells listeners to reload. A failure changes nothing and broadcasts nothing.
 */
package net.lanranor.contentmanager.callback.put;

import android.content.ContentValues;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateQuestion;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Answer to a question moderation: the local questions take the new status and the question lists
 * get "update_question".
 */
public class UpdateStatusQuestionCallback implements Callback<List<Long>> {

    public static final String UPDATE_QUESTION = "update_question";

    private RequestParams mParams;
    private List<UpdateQuestion> mQuestions;

    public UpdateStatusQuestionCallback(RequestParams params, List<UpdateQuestion> questions) {
        mParams = params;
        mQuestions = questions;
    }

    @Override
    public void success(List<Long> ids, Response response) {
        AppgradeDatabase.getInstance();
        // The returned ids are not used; the status written to each row comes from the request
        // list held since construction.
        for (UpdateQuestion question : mQuestions) {
            ContentValues values = new ContentValues();
            values.put("status", question.getStatus());
            AppgradeDatabase.mSqliteDatabase.update("question", values, "_id = ? AND event_slug = ?",
                    new String[]{String.valueOf(question.getId()), mParams.eventSlug});
        }
        // One broadcast covers the whole batch and is sent even when no row matched.
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(new Intent(UPDATE_QUESTION));
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
