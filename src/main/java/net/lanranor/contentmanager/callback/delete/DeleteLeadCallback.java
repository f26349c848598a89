/*
 * Removes the held lead from the local database once the server confirms its deletion. The params
 * are kept but not read.
 */
package net.lanranor.contentmanager.callback.delete;

import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Lead;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Answer to a lead deletion: the local lead goes. On failure it stays, inactive and unsynced, for
 * the next sync.
 */
public class DeleteLeadCallback implements Callback<List<Long>> {

    private RequestParams mParams;
    private Lead mLead;

    public DeleteLeadCallback(RequestParams params, Lead lead) {
        mParams = params;
        mLead = lead;
    }

    @Override
    public void success(List<Long> ids, Response response) {
        AppgradeDatabase.getInstance().deleteLead(mLead);
    }

    /**
     * Doing nothing leaves the row with active 0 and a ralf id, which syncLeads treats as a
     * pending server deletion.
     */
    @Override
    public void failure(RetrofitError error) {
    }
}
