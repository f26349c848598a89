/*
 * The server's answer to an organizer lead is reduced to a single boolean, sent on a local
 * broadcast under the extra key success; the returned ids are not read.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Answer to a "collect interest" lead sent to the organizer. Broadcasts "organization_lead_broadcast" with whether the server took it ("success").
 */
public class CreateOrganizationLeadCallback implements Callback<List<Long>> {

    public static final String BROADCAST = "organization_lead_broadcast";
    /**
     * Extra key only, not an action; the value is true from success and false from failure.
     */
    public static final String STATUS = "success";

    @Override
    public void success(List<Long> ids, Response response) {
        sendFinishedStatus(true);
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    private void sendFinishedStatus(boolean success) {
        Intent intent = new Intent(BROADCAST);
        intent.putExtra(STATUS, success);
        // Local only: receivers outside this process never see it.
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
