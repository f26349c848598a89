/*
 * The answer to a content report is turned into one local broadcast whose boolean extra says
 * whether the call succeeded; the returned ids are ignored.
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
 * Answer to a content report. Broadcasts "send_report_broadcast" with whether the server took it ("send_report_status").
 */
public class CreateReportCallback implements Callback<List<Long>> {

    public static final String BROADCAST = "send_report_broadcast";
    /**
     * Extra key, not an action.
     */
    public static final String STATUS = "send_report_status";

    @Override
    public void success(List<Long> ids, Response response) {
        sendFinishedStatus(true);
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    /**
     * Single exit for both callbacks, so every answer yields exactly one broadcast with true or
     * false under the status key.
     */
    private void sendFinishedStatus(boolean success) {
        Intent intent = new Intent(BROADCAST);
        intent.putExtra(STATUS, success);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
