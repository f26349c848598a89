package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonresponse.BookmarkResponse;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Bookmark;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Syncs a newly created bookmark: the row is stored locally only after the server accepts it and
 * returns its id.
 */
public class CreateBookmarkSyncCallback implements Callback<List<Long>> {

    public static final String BOOKMARK_CREATE = "BOOKMARK_CREATE";

    private Bookmark mBookmark;
    private RequestParams mParams;

    public CreateBookmarkSyncCallback(RequestParams params, Bookmark bmark){
        mBookmark = bmark;
        mParams = params;
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false, error);
    }

    @Override
    public void success(List<Long> ids, Response response) {
        //this will contain ids of the bookmarks created on the ralf, this is getting the first id that is created for
        //the one request going to the server
        mBookmark.setRalfId(ids.get(0));
        // Marked synced before building the row so the sync column is stored as true.
        mBookmark.setSynced(true);

        //insert the bookmark into the db now as it has been synced
        ContentValues cvs = new ContentValues();
        cvs.put("event_slug", mParams.eventSlug);
        cvs.put("ralf_id", mBookmark.getRalfId());
        cvs.put("ext_id", mBookmark.getExtId());
        cvs.put("active", mBookmark.getActive());
        cvs.put("name", mBookmark.getName());
        cvs.put("info", mBookmark.getInfo());
        cvs.put("value", mBookmark.getValue());
        cvs.put("mode", mBookmark.getMode());
        cvs.put("link", mBookmark.getLink());
        cvs.put("type", mBookmark.getType());
        cvs.put("sync", mBookmark.isSynced());
        cvs.put("last_update", mBookmark.getLastUpdate());
        cvs.put("from_person", mBookmark.getFromPerson());
        cvs.put("pub_date", mBookmark.getPubDate());
        // Insert runs only on success, so a failed request leaves no local bookmark.
        AppgradeDatabase.mSqliteDatabase.insert("bookmark", "_id", cvs);
        sendFinishedStatus(true, null);
    }

    private void sendFinishedStatus(boolean success, RetrofitError error){

        Intent intent = new Intent(BOOKMARK_CREATE);
        // The extra key equals the action name, so receivers must read BOOKMARK_CREATE, not
        // "success".
        intent.putExtra(BOOKMARK_CREATE, success); //true or false for if it was successful

        //get the error from the error response retrofit
        if(error != null){
            // Reads errorCode from the error body when present; a missing body or code leaves
            // ERROR_CODE unset.
            try {
                BookmarkResponse errorResp = (BookmarkResponse)error.getBodyAs(BookmarkResponse.class);
                if(errorResp != null){
                    String code = errorResp.errorCode;
                    if(code != null){
                        intent.putExtra("ERROR_CODE", code);
                    }
                }
            } catch (RuntimeException e) {
                // The error body is not the expected JSON; no error code is available.
            }
        }

        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
