/*
 * A HEAD answer carries the counts in headers only. Each count is read by name and written as its
 * own row holding event, type, mode, entity id and count, and all three go out in one local
 * broadcast. The list position given at construction is returned unchanged, so a receiver can
 * update that row. Failures send nothing.
 */
package net.lanranor.contentmanager.callback.head;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

/**
 * Reads an entity's active like, comment and RSVP counts from the HEAD answer's headers, stores them
 * in bookmark_count and broadcasts "bookmark_count". mParams.type holds the entity name.
 */
public class BookmarkCountCallback implements Callback<Response> {

    public static final String BOOKMARK_COUNT = "bookmark_count";
    public static final String HEADER_LIKE_COUNT = "X-Like-Count";
    public static final String HEADER_COMMENT_COUNT = "X-Comment-Count";
    public static final String HEADER_RSVP_COUNT = "X-Rsvp-Count";

    private RequestParams mParams;
    private long mEntityId;
    /**
     * Not used for lookup; only echoed back in the broadcast's position extra.
     */
    private int mPosition;

    public BookmarkCountCallback(RequestParams params, long entityId, int position) {
        mParams = params;
        mEntityId = entityId;
        mPosition = position;
    }

    @Override
    public void success(Response result, Response response) {
        // Each missing or unparsable header yields 0, so a stored 0 can mean either no items or no
        // header.
        int likeCount = readCount(response, HEADER_LIKE_COUNT);
        int commentCount = readCount(response, HEADER_COMMENT_COUNT);
        int rsvpCount = readCount(response, HEADER_RSVP_COUNT);

        saveCount("like", likeCount);
        saveCount("comment", commentCount);
        saveCount("rsvp", rsvpCount);

        Intent intent = new Intent(BOOKMARK_COUNT);
        intent.putExtra("event_slug", mParams.eventSlug);
        intent.putExtra("entity_id", mEntityId);
        intent.putExtra("position", mPosition);
        intent.putExtra("like_count", likeCount);
        intent.putExtra("comment_count", commentCount);
        intent.putExtra("rsvp_count", rsvpCount);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }

    @Override
    public void failure(RetrofitError error) {
    }

    private void saveCount(String type, int count) {
        ContentValues values = new ContentValues();
        values.put("event_slug", mParams.eventSlug);
        values.put("type", type);
        values.put("mode", mParams.type);
        values.put("link", mEntityId);
        values.put("count", count);
        AppgradeDatabase.getInstance();
        // mode is the null-column hack, which SQLite uses only when values are empty, and that
        // never happens here. CONFLICT_REPLACE swaps a row that clashes on a unique constraint for
        // the new one.
        AppgradeDatabase.mSqliteDatabase.insertWithOnConflict("bookmark_count", "mode", values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Package-private and shared with LeadCountCallback. The first header whose name matches,
     * ignoring case, decides the result: " 12 " gives 12, "abc" gives 0, and no match gives 0.
     * Later duplicates are not read.
     */
    static int readCount(Response response, String name) {
        for (Header header : response.getHeaders()) {
            if (name.equalsIgnoreCase(header.getName())) {
                try {
                    return Integer.parseInt(header.getValue().trim());
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return 0;
    }
}
