/*
 * A participant's schedule answer replaces every stored row of that person for the event: the old
 * rows are deleted, active items are written back, and a local broadcast reports success or
 * failure with the person's id. The delete runs before the null checks, so an empty or null body
 * still clears the person's rows and reports success.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RequestJson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fills participant_agenda with another participant's busy times, then broadcasts
 * "participant_agenda_finish" (status, person_id).
 */
public class ParticipantScheduleCallback implements Callback<RequestJson<ParticipantScheduleCallback.ScheduleItem>> {

    public static final String PARTICIPANT_AGENDA_FINISH = "participant_agenda_finish";

    /** One mail of the participant's schedule; the keys are those of the mail items. */
    public static class ScheduleItem {
        public long id;
        public String name;
        public String type;
        public long start_time;
        public long end_time;
        public long created_time;
        /**
         * An item arriving without an active key keeps this 1 when the deserializer runs the
         * constructor, so only an explicit 0 drops an item.
         */
        public int active = 1;
    }

    private RequestParams mParams;
    private long mParticipantId;

    public ParticipantScheduleCallback(RequestParams params, long participantId) {
        mParams = params;
        mParticipantId = participantId;
    }

    @Override
    public void success(RequestJson<ScheduleItem> json, Response response) {
        // Its return value is dropped; it is kept ahead of the first use of the static
        // mSqliteDatabase field.
        AppgradeDatabase.getInstance();
        AppgradeDatabase.mSqliteDatabase.delete("participant_agenda", "person_id = ? AND event_slug = ?",
                new String[]{String.valueOf(mParticipantId), mParams.eventSlug});
        if (json != null && json.content != null) {
            for (ScheduleItem item : json.content) {
                if (item.active == 0) {
                    continue;
                }
                ContentValues values = new ContentValues();
                // _id and id both take the server id; with CONFLICT_REPLACE, a row that clashes on
                // a unique column is replaced rather than making the insert fail.
                values.put("_id", item.id);
                values.put("event_slug", mParams.eventSlug);
                values.put("id", item.id);
                values.put("name", item.name);
                values.put("type", item.type);
                values.put("person_id", mParticipantId);
                values.put("startdate", item.start_time);
                values.put("enddate", item.end_time);
                values.put("recorddate", item.created_time);
                AppgradeDatabase.mSqliteDatabase.insertWithOnConflict("participant_agenda", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
        sendFinishedStatus(true);
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    private void sendFinishedStatus(boolean status) {
        Intent intent = new Intent(PARTICIPANT_AGENDA_FINISH);
        intent.putExtra("status", status);
        intent.putExtra("person_id", mParticipantId);
        // Sent through the local manager, so only receivers in this app process get status and
        // person_id.
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
