/*
 * Runs when the server answers an appointment deletion. The appointment id given at construction
 * is the local mail _id. Success removes that row and its rel_person_mail links for the params'
 * event before the broadcast. Failure leaves both tables as they were.
 */
package net.lanranor.contentmanager.callback.delete;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Answer to an appointment deletion: the appointment leaves the local mail, then
 * "delete_appointment_broadcast" carries "success".
 */
public class DeleteAppointmentCallback implements Callback<List<Long>> {

    public static final String DELETE_APPOINTMENT_BROADCAST = "delete_appointment_broadcast";

    private RequestParams mParams;
    private long mAppointmentId;

    public DeleteAppointmentCallback(RequestParams params, long appointmentId) {
        mParams = params;
        mAppointmentId = appointmentId;
    }

    @Override
    public void success(List<Long> ids, Response response) {
        // getInstance runs before the static mSqliteDatabase field is read; its return value is
        // not needed.
        AppgradeDatabase.getInstance();
        String[] args = new String[]{String.valueOf(mAppointmentId), mParams.eventSlug};
        AppgradeDatabase.mSqliteDatabase.delete("mail", "_id = ? AND event_slug = ?", args);
        // The link rows go too, so no person stays attached to a removed mail.
        AppgradeDatabase.mSqliteDatabase.delete("rel_person_mail", "mail_id = ? AND event_slug = ?", args);
        sendFinishedStatus(true);
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    /**
     * Receivers learn the result only through this broadcast, with success set to true or false.
     */
    private void sendFinishedStatus(boolean success) {
        Intent intent = new Intent(DELETE_APPOINTMENT_BROADCAST);
        intent.putExtra("success", success);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
