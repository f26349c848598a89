/*
 * Pushes one event's pending lead changes to the server, then pulls the team's leads. syncLeads
 * collects the ids of unsynced rows and turns each one into a server create or update, a server
 * deletion, or a local delete. It then starts the paged team fetch, which LeadCallback carries on.
 * delete prepares a lead so that a later syncLeads resends a server deletion that did not go
 * through.
 */
package net.lanranor.contentmanager;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.contentmanager.callback.get.LeadCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Lead;

/**
 * Sync of the scanned leads: unsynced local leads go to the server, the team's leads come back.
 */
public class LeadManager {

    /**
     * Every query and lookup of this instance is limited to this event.
     */
    private String mEventSlug;

    private LeadManager(String eventSlug) {
        mEventSlug = eventSlug;
    }

    public static LeadManager init(String eventSlug) {
        return new LeadManager(eventSlug);
    }

    /**
     * Sends the leads not synced yet (deleted ones as deletions), then fetches the team's leads
     * changed since the last sync. Without a team nothing is fetched.
     */
    public void syncLeads() {
        AppgradeDatabase database = AppgradeDatabase.getInstance();
        // Ids are read and the cursor is closed before any lead changes, so rows are not deleted
        // while the cursor is still open.
        List<Long> ids = new ArrayList<>();
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT _id FROM lead WHERE sync = 0 AND event_slug = ?",
                new String[]{mEventSlug});
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
        }
        cursor.close();

        for (long id : ids) {
            Lead lead = Lead.retrieveData(id, mEventSlug);
            // Active 0 marks a lead meant for deletion. A ralf id of 0 means the server never got
            // the lead, so it is only removed locally.
            if (lead.getActive() == 0) {
                if (lead.getRalfId() != 0) {
                    RequestsManager.deleteLead(lead);
                } else {
                    database.deleteLead(lead);
                }
            } else {
                RequestsManager.createOrUpdateLead(lead);
            }
        }

        RequestParams params = RequestsManager.getRequestParamsForTeam("lead", mEventSlug);
        if (params != null) {
            // Paging is forced on, so LeadCallback keeps asking for pages while they come back
            // full.
            params.paged = true;
            params.request.responseLead(params.userId, params.lastUpdate, params.source, params.page, params.rpp,
                    new LeadCallback(params));
        }
    }

    /**
     * Deletes a lead: a lead the server never had goes at once; else it is kept inactive and unsynced
     * until the server confirms the deletion.
     */
    public static void delete(Lead lead) {
        if (lead.getRalfId() == 0) {
            AppgradeDatabase.getInstance().deleteLead(lead);
        } else {
            lead.setActive(0);
            lead.setSynced(false);
            AppgradeDatabase.getInstance().updateLead(lead);
            RequestsManager.deleteLead(lead);
        }
    }
}
