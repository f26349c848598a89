/*
 * The lead backup upload's answer body is not read; only whether Retrofit delivered success or
 * failure is broadcast locally as a boolean.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Answer to the lead backup upload: "lead_backup_broadcast" with "success".
 */
public class LeadBackupCallback implements Callback<Response> {

    public static final String LEAD_BACKUP_BROADCAST = "lead_backup_broadcast";

    @Override
    public void success(Response result, Response response) {
        // Reached only when Retrofit reports success; the body is not inspected.
        sendFinishedStatus(true);
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    private void sendFinishedStatus(boolean success) {
        Intent intent = new Intent(LEAD_BACKUP_BROADCAST);
        // true from success and false from failure; receivers read it under this key on the backup
        // action.
        intent.putExtra("success", success);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
