/*
 * Handles the server reply to adding team members. On success, the person row of each returned
 * member for the current event gets its team column set to the requesting user id, then a local
 * broadcast reports success. On failure the broadcast reports false and, when the error body
 * parses as a TeamMemberResponse with a code, carries that code under ERROR_CODE.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonbody.NewTeamMember;
import net.lanranor.contentmanager.callback.post.jsonresponse.TeamMemberResponse;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddTeamMemberCallback implements Callback<List<NewTeamMember>> {

    public static final String ADD_TEAM_MEMBER_POST_BROADCAST = "ADD_TEAM_MEMBER_POST_BROADCAST";
    public static final String SUCCESS = "success";

    private RequestParams mParams;

    public AddTeamMemberCallback(RequestParams params){
        mParams = params;
    }

    @Override
    public void success(List<NewTeamMember> users, Response response) {
        for (NewTeamMember user: users){
            ContentValues values = new ContentValues();
            // The team value stored is the request's userId; DeleteTeamMemberCallback resets the
            // same column to 0.
            values.put("team", mParams.userId);
            AppgradeDatabase.mSqliteDatabase.update("person", values, " _id =? AND event_slug =? ", new String[]{String.valueOf(user.id), mParams.eventSlug});
        }
        sendFinishedStatus(true, null);
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false, error);

    }

    private void sendFinishedStatus(boolean success, RetrofitError error){

        Intent intent = new Intent(ADD_TEAM_MEMBER_POST_BROADCAST);
        intent.putExtra(SUCCESS, success);
        //get the error from the error response retrofit
        if(error != null){
            try {
                // A body that cannot be converted surfaces as a RuntimeException, caught below so
                // the broadcast still goes out, just without a code.
                TeamMemberResponse errorResp = (TeamMemberResponse)error.getBodyAs(TeamMemberResponse.class);
                if(errorResp != null){
                    String code = errorResp.errorCode;
                    if(code != null){
                        intent.putExtra("ERROR_CODE", code);
                    }
                }
            } catch (RuntimeException e) {
                // The error body is not the expected JSON; no error code is available.
            }
        }
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
