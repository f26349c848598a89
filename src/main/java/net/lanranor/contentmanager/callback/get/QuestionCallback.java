/*
 * Question items are fetched page by page and stored for the event slug, and after the parent's
 * finished status an update-question broadcast names the event.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawQuestion;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Stores the pages of GET /{type} (RawQuestion) for the event of the params.
 */
public class QuestionCallback extends GenericCallback<RawQuestion> {

    /**
     * Same action string as CreateQuestionCallback.UPDATE_QUESTION, so one receiver hears both a
     * sync and a newly posted question; keep the two in step.
     */
    public static final String UPDATE_QUESTION_BROADCAST = "update_question";

    public QuestionCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        mParams.request.responseQuestion(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page,
                mParams.rpp, this);
    }

    @Override
    protected void saveData(RequestJson<RawQuestion> json) {
        InsertionContentManager.INSTANCE.manageQuestion(json, mParams.eventSlug);
    }

    @Override
    protected void sendFinishedStatus() {
        // Parent first, then the question broadcast.
        super.sendFinishedStatus();
        Intent intent = new Intent(UPDATE_QUESTION_BROADCAST);
        intent.putExtra("event_slug", mParams.eventSlug);
        sendBroadcast(intent);
    }
}
