/*
 * Leads posted in a batch are matched with the returned ids by position, given their server id,
 * flagged synced and updated in the database. Afterwards, on success and failure alike, the
 * lead-request-done action from LeadCallback is broadcast so lead lists can reload.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.get.LeadCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Lead;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Stores the server ids of created or updated leads and marks them synced (on failure they stay
 * unsynced for the next sync), then tells the lead lists ("LEAD_REQUEST_DONE").
 */
public class CreateLeadCallback implements Callback<List<Long>> {

    private RequestParams mParams;
    private ArrayList<Lead> mLeads;

    public CreateLeadCallback(RequestParams params, ArrayList<Lead> leads) {
        mParams = params;
        mLeads = leads;
    }

    @Override
    public void success(List<Long> ids, Response response) {
        // Bounded by both sizes: 5 leads with 3 ids update the first three and leave two unsynced.
        for (int i = 0; i < mLeads.size() && i < ids.size(); i++) {
            Lead lead = mLeads.get(i);
            lead.setRalfId(ids.get(i));
            lead.setSynced(true);
            AppgradeDatabase.getInstance().updateLead(lead);
        }
        sendFinishedStatus();
    }

    @Override
    public void failure(RetrofitError error) {
        // Sent on failure too, so receivers hear the end of every request, with no hint of the
        // outcome.
        sendFinishedStatus();
    }

    private void sendFinishedStatus() {
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(new Intent(LeadCallback.LEAD_REQUEST_DONE));
    }
}
