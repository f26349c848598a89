/*
 * Fits flight fetching into GenericCallback. getPage sends the flight request with the user id,
 * last update time and source from the shared RequestParams, passing itself as the callback.
 * saveData hands each parsed RequestJson to InsertionContentManager under the event slug, and
 * sendFinishedStatus posts a local broadcast.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawFlight;
import net.lanranor.database.model.ralf.RequestJson;

public class FlightCallback extends GenericCallback<RawFlight>{

    public static final String FLIGHT_BROADCAST = "flight_broadcast";

    public FlightCallback(RequestParams params){
        super(params);
    }

    @Override
    protected void getPage() {
        mParams.request.responseFlight(mParams.userId, mParams.lastUpdate, mParams.source, this);
    }

    @Override
    protected void saveData(RequestJson<RawFlight> rawFlightRequestJson) {
        InsertionContentManager.INSTANCE.manageFlight(rawFlightRequestJson, mParams.eventSlug);
    }

    @Override
    protected void sendFinishedStatus() {
        Intent intent = new Intent(FLIGHT_BROADCAST);
        // Always true here; listeners match on the FLIGHT_BROADCAST action.
        intent.putExtra("success", true);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
