/*
 * Lead variant of GenericCallback, used for the team fetch that LeadManager.syncLeads starts with
 * paging forced on.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawLead;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Stores the team's leads (mParams.userId holds the team id), then tells the lead lists.
 */
public class LeadCallback extends GenericCallback<RawLead> {

    public static final String LEAD_REQUEST_DONE = "LEAD_REQUEST_DONE";

    public LeadCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        // Unlike the content requests, no type or language is sent.
        mParams.request.responseLead(mParams.userId, mParams.lastUpdate, mParams.source, mParams.page, mParams.rpp, this);
    }

    @Override
    protected void saveData(RequestJson<RawLead> json) {
        InsertionContentManager.INSTANCE.manageLead(json, mParams.eventSlug);
    }

    @Override
    protected void sendFinishedStatus() {
        super.sendFinishedStatus();
        // Sent after "update" on success and failure alike. "lead" is not one of GenericCallback's
        // content types, so no REQUEST_ACTION follows.
        sendBroadcast(new Intent(LEAD_REQUEST_DONE));
    }
}
