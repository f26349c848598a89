/*
 * Started with persons_id and my_person_id, it requests the schedule of every other person and
 * counts down the replies that arrive on the participant_agenda_finish local broadcast. When no
 * one is pending, it broadcasts the combined result and stops itself. mPendingPersons and mSuccess
 * are shared between onStartCommand and the receiver.
 */
package net.lanranor.appgrade.calendar;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashSet;
import java.util.Set;

import net.lanranor.contentmanager.RequestsManager;

/**
 * Fetches the schedules of the persons a meeting is being booked with and answers with the
 * "schedule_response_broadcast" (extra "success") once every schedule has arrived.
 */
public class ScheduleResponseService extends Service {

    public static final String SCHEDULE_RESPONSE_BROADCAST = "schedule_response_broadcast";
    private static final String PARTICIPANT_AGENDA_FINISH = "participant_agenda_finish";

    private final Set<Long> mPendingPersons = new HashSet<>();
    /**
     * Starts true and is ANDed with each reply's status, so one failed schedule, or a reply with
     * no status, makes the answer false. With no one to fetch, it stays true.
     */
    private boolean mSuccess = true;
    private int mStartId;

    private BroadcastReceiver mAgendaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long personId = intent.getLongExtra("person_id", 0);
            // Only ids that are still pending count, so duplicate replies and replies for other
            // requests change nothing.
            if (mPendingPersons.remove(personId)) {
                mSuccess &= intent.getBooleanExtra("status", false);
                if (mPendingPersons.isEmpty()) {
                    finish();
                }
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mStartId = startId;
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        long myPersonId = intent.getLongExtra("my_person_id", 0);
        long[] personsId = intent.getLongArrayExtra("persons_id");
        // The user's own agenda is already on the device, so only the others are fetched.
        if (personsId != null) {
            // Example: persons_id {5, 7, 7} with my_person_id 5 leaves pending {7}, since the set
            // also folds duplicates.
            for (long personId : personsId) {
                if (personId != myPersonId) {
                    mPendingPersons.add(personId);
                }
            }
        }
        if (mPendingPersons.isEmpty()) {
            finish();
            return START_NOT_STICKY;
        }
        // The receiver is registered before any request goes out, so no reply can arrive unheard.
        LocalBroadcastManager.getInstance(this).registerReceiver(mAgendaReceiver, new IntentFilter(PARTICIPANT_AGENDA_FINISH));
        // The loop runs over a copy, so a reply handled during the loop can remove ids without
        // breaking the iteration.
        for (long personId : new HashSet<>(mPendingPersons)) {
            RequestsManager.getParticipantSchedule(personId);
        }
        return START_NOT_STICKY;
    }

    private void finish() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAgendaReceiver);
        Intent response = new Intent(SCHEDULE_RESPONSE_BROADCAST);
        response.putExtra("success", mSuccess);
        LocalBroadcastManager.getInstance(this).sendBroadcast(response);
        // Android stops the service here only if no later start has been received.
        stopSelf(mStartId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
