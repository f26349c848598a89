/*
 * After the server confirms a new timeline entry, this callback rebuilds the entry locally from
 * the CreateEntry that was sent plus the first id the server returned. It stores the entry through
 * InsertionContentManager for the current event and broadcasts TIMELINE_POST_BROADCAST with
 * SUCCESS true. A failed request only broadcasts false, with no error code.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateEntry;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawAttachment;
import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.database.model.ralf.RequestJson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateEntryCallback implements Callback<List<Long>>{

    public static final String TIMELINE_POST_BROADCAST = "TIMELINE_POST_BROADCAST";
    public static final String SUCCESS = "SUCCESS";

    private RequestParams mParams;
    private CreateEntry mCreateEntry;

    public CreateEntryCallback(RequestParams requestParams, CreateEntry createEntry){
        mParams = requestParams;
        mCreateEntry = createEntry;
    }

    @Override
    public void failure(RetrofitError error) {
       sendFinishedStatus(false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void success(List<Long> ids, Response response) {
        //this will contain ids of the entries created on the ralf, this is getting the first id that is created for
        //the one request going to the server
        RawEntry entry = new RawEntry();
        // Only the first id is used, one entry per request; an empty list would throw
        // IndexOutOfBoundsException before anything is stored or broadcast.
        entry.setId(ids.get(0));
        entry.setActive(1);
        entry.setName(mCreateEntry.name);
        entry.setMode(mCreateEntry.mode);
        entry.setLink(mCreateEntry.link);
        entry.setInfo(mCreateEntry.info);
        entry.setType(mCreateEntry.type);
        entry.setFromPerson(mCreateEntry.from_person);
        entry.setContext(mCreateEntry.context);
        entry.setContextId(mCreateEntry.context_id);

        // Milliseconds divided by 1000 gives epoch seconds, e.g. 1234567890123 ms becomes
        // 1234567890; the pub and pin dates come from two separate clock reads, so they can differ
        // by a second.
        entry.setPubDate(Calendar.getInstance().getTimeInMillis() / 1000);
        entry.setPinDate(Calendar.getInstance().getTimeInMillis() / 1000);

        // Only the first image and thumbnail are copied, each into a new one-item list; an
        // attachment with an empty image or thumbnail list would throw here.
        if (mCreateEntry.attachment != null) {
            RawAttachment attachment = new RawAttachment();
            attachment.setImage(new ArrayList<String>(Collections.singletonList(mCreateEntry.attachment.image.get(0))));
            attachment.setThumbnail(new ArrayList<String>(Collections.singletonList(mCreateEntry.attachment.thumbnail.get(0))));

            entry.setAttachments(attachment);
        }

        // Wraps the single entry in a RequestJson, the form manageEntries takes.
        RequestJson<RawEntry> requestJson = InsertionContentManager.INSTANCE.createListItem(entry);
        InsertionContentManager.INSTANCE.manageEntries(requestJson, mParams.eventSlug);
        sendFinishedStatus(true);
    }

    private void sendFinishedStatus(boolean success){

        Intent intent = new Intent(TIMELINE_POST_BROADCAST);
        intent.putExtra(SUCCESS, success); //true or false for if it was successful

        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }

}
