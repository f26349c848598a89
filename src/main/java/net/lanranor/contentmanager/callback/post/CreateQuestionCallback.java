/*
 * A posted question becomes a local row without a refetch. The request body's JSON tree gets the
 * server id, an active flag and the question type, is read back as a raw question and is stored
 * for the event slug. Then the send result and a separate list refresh are broadcast; failure
 * sends only the result, as false.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateQuestion;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawQuestion;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Answer to a posted question: the question is stored locally under the server's id, then
 * "question_send_broadcast" carries "success" and the question lists get "update_question".
 */
public class CreateQuestionCallback implements Callback<List<Long>> {

    public static final String QUESTION_SEND_BROADCAST = "question_send_broadcast";
    public static final String UPDATE_QUESTION = "update_question";

    private RequestParams mParams;
    private CreateQuestion mCreateQuestion;

    public CreateQuestionCallback(RequestParams params, CreateQuestion createQuestion) {
        mParams = params;
        mCreateQuestion = createQuestion;
    }

    @Override
    public void success(List<Long> ids, Response response) {
        Gson gson = new Gson();
        // Body keys with matching RawQuestion fields carry over; the others are dropped by Gson
        // when read back, and only the first returned id is used.
        JsonObject json = gson.toJsonTree(mCreateQuestion).getAsJsonObject();
        json.addProperty("id", ids.get(0));
        json.addProperty("active", 1);
        json.addProperty("type", "question");
        RawQuestion question = gson.fromJson(json, RawQuestion.class);

        // Stored before any broadcast, so a receiver that reloads on either action finds the new
        // question.
        InsertionContentManager.INSTANCE.manageQuestion(InsertionContentManager.INSTANCE.createListItem(question), mParams.eventSlug);
        sendFinishedStatus(true);
        // Same action string as QuestionCallback's update broadcast, so sync listeners refresh
        // too; it is not sent on failure.
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(new Intent(UPDATE_QUESTION));
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    private void sendFinishedStatus(boolean success) {
        Intent intent = new Intent(QUESTION_SEND_BROADCAST);
        intent.putExtra("success", success);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
