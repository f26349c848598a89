/*
 * Retrofit callback whose success and failure handlers are both empty, so neither outcome reaches
 * the caller or the local database.
 */
package net.lanranor.contentmanager.callback.put;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Answer to the lead backup trigger: the server mails the backup, nothing is stored.
 */
public class TriggerLeadBackupCallback implements Callback<Response> {

    @Override
    public void success(Response result, Response response) {
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
