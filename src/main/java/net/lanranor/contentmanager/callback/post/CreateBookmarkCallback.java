/*
 * Bookmarks posted as a batch get the returned server ids by matching position, are flagged as
 * synced and are written back one at a time through the database instance; failures leave them as
 * they are.
 */
package net.lanranor.contentmanager.callback.post;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Bookmark;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Stores the server ids of bookmarks created or updated in the background and marks them synced.
 * On failure they stay unsynced for the next sync.
 */
public class CreateBookmarkCallback implements Callback<List<Long>> {

    private RequestParams mParams;
    private ArrayList<Bookmark> mBookmarks;

    public CreateBookmarkCallback(RequestParams params, ArrayList<Bookmark> bookmarks) {
        mParams = params;
        mBookmarks = bookmarks;
    }

    @Override
    public void success(List<Long> ids, Response response) {
        // The i-th id goes to the i-th bookmark, and the loop ends at the shorter list, so 4
        // bookmarks with 4 ids all update.
        for (int i = 0; i < mBookmarks.size() && i < ids.size(); i++) {
            Bookmark bookmark = mBookmarks.get(i);
            bookmark.setRalfId(ids.get(i));
            bookmark.setSynced(true);
            AppgradeDatabase.getInstance().updateBookmark(bookmark);
        }
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
