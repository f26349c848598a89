/*
 * The local copy of a sent mail is built from the request body itself: its JSON tree gets the
 * server id and dates added and is read back as a raw mail, which is stored like a synced one.
 * Success and failure share one broadcast; failure sets mail_id to 0 and may carry the server's
 * message.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateMail;
import net.lanranor.contentmanager.callback.post.jsonresponse.MailResponse;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawMail;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Answer to a sent meeting, appointment or message: the mail is stored locally under the server's
 * id, then "send_mail_broadcast" carries "mail_id" (0 on failure) and the server's
 * "error_message".
 */
public class CreateMailCallback implements Callback<List<Long>> {

    public static final String SEND_MAIL_BROADCAST = "send_mail_broadcast";

    private RequestParams mParams;
    private CreateMail mCreateMail;

    public CreateMailCallback(RequestParams params, CreateMail createMail) {
        mParams = params;
        mCreateMail = createMail;
    }

    @Override
    public void success(List<Long> ids, Response response) {
        // Only the first returned id is used.
        long mailId = ids.get(0);
        // Whole seconds, used for both the created and updated time: 5999 ms gives 5.
        long now = System.currentTimeMillis() / 1000;

        // The mail item has the keys of the request body plus the server's id and the dates.
        Gson gson = new Gson();
        JsonObject json = gson.toJsonTree(mCreateMail).getAsJsonObject();
        json.addProperty("id", mailId);
        json.addProperty("active", 1);
        json.addProperty("created_time", now);
        json.addProperty("updated_time", now);
        // Keys of the tree that RawMail lacks are dropped by Gson, and RawMail fields missing from
        // the tree are left unset.
        RawMail mail = gson.fromJson(json, RawMail.class);

        InsertionContentManager.INSTANCE.manageMails(InsertionContentManager.INSTANCE.createListItem(mail), mParams.eventSlug);
        // error_message is null on success.
        sendFinishedStatus(mailId, null);
    }

    @Override
    public void failure(RetrofitError error) {
        String message = null;
        try {
            MailResponse errorResp = (MailResponse) error.getBodyAs(MailResponse.class);
            // A null parse leaves message null, so receivers see a null error_message along with
            // mail_id 0.
            if (errorResp != null) {
                message = errorResp.message;
            }
        } catch (RuntimeException e) {
            // The error body is not the expected JSON; no server message is available.
        }
        sendFinishedStatus(0, message);
    }

    private void sendFinishedStatus(long mailId, String errorMessage) {
        Intent intent = new Intent(SEND_MAIL_BROADCAST);
        intent.putExtra("mail_id", mailId);
        intent.putExtra("error_message", errorMessage);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
