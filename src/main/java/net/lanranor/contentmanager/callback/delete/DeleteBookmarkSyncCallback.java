/*
 * Removes the same rows as DeleteBookmarkCallback, whose deleteRows it calls. Every outcome ends
 * in one local broadcast that a waiting screen can act on. On failure the local rows stay, and the
 * server's error body is read, when it parses, to pass an error code along.
 */
package net.lanranor.contentmanager.callback.delete;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonresponse.BookmarkResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Answer to a bookmark deletion the screen waits for: the local rows go, then "BOOKMARK_DELETE"
 * carries the outcome and, on failure, the server's ERROR_CODE.
 */
public class DeleteBookmarkSyncCallback implements Callback<List<Long>> {

    public static final String BOOKMARK_DELETE = "BOOKMARK_DELETE";

    private RequestParams mParams;

    public DeleteBookmarkSyncCallback(RequestParams params) {
        mParams = params;
    }

    @Override
    public void success(List<Long> ids, Response response) {
        DeleteBookmarkCallback.deleteRows(ids, mParams.eventSlug);
        sendFinishedStatus(true, null);
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false, error);
    }

    private void sendFinishedStatus(boolean success, RetrofitError error) {
        Intent intent = new Intent(BOOKMARK_DELETE);
        // The action name doubles as the key of the boolean result extra.
        intent.putExtra(BOOKMARK_DELETE, success);
        if (error != null) {
            try {
                // getBodyAs throws a RuntimeException when the body cannot be converted; the catch
                // below handles it.
                BookmarkResponse errorResp = (BookmarkResponse) error.getBodyAs(BookmarkResponse.class);
                // ERROR_CODE is added only when the body parsed and carries a code, so receivers
                // must allow for it being absent.
                if (errorResp != null && errorResp.errorCode != null) {
                    intent.putExtra("ERROR_CODE", errorResp.errorCode);
                }
            } catch (RuntimeException e) {
                // The error body is not the expected JSON; no error code is available.
            }
        }
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
