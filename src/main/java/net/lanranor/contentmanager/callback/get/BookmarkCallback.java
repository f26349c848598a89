/*
 * Bookmark variant of GenericCallback; one class serves the user's and the team's bookmark lists,
 * chosen by mParams.type. Neither type is in GenericCallback's content set, so runs end with only
 * "update" and BOOKMARK_UPDATED_FINISHED.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawBookmark;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Stores bookmarks: an entity's (type ""), the user's own (type "userbookmark") or the team's
 * (type "teambookmark"; mParams.userId then holds the team id).
 */
public class BookmarkCallback extends GenericCallback<RawBookmark> {

    public static final String BOOKMARK_UPDATED_FINISHED = "bookmark_updated_finished";
    public static final String USER_BOOKMARK = "userbookmark";
    public static final String TEAM_BOOKMARK = "teambookmark";

    public BookmarkCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        // Both calls send "" as their second value, the same lastUpdate on every page, and
        // mParams.page as advanced by the base class.
        if (USER_BOOKMARK.equals(mParams.type)) {
            mParams.request.responseUserBookmark(mParams.userId, "", mParams.lastUpdate, mParams.source, mParams.page,
                    mParams.rpp, this);
        } else if (TEAM_BOOKMARK.equals(mParams.type)) {
            mParams.request.responseTeamBookmark(mParams.userId, "", mParams.lastUpdate, mParams.source, mParams.page,
                    mParams.rpp, this);
        }
    }

    @Override
    protected void saveData(RequestJson<RawBookmark> json) {
        // Called only for pages that have content.
        InsertionContentManager.INSTANCE.manageBookmark(json, mParams.eventSlug);
    }

    @Override
    protected void sendFinishedStatus() {
        super.sendFinishedStatus();
        // Sent after "update", on success and on failure alike.
        sendBroadcast(new Intent(BOOKMARK_UPDATED_FINISHED));
    }
}
