/*
 * Retrofit callback for a password recovery request whose success and failure handlers are both
 * empty, so the caller gets no signal either way.
 */
package net.lanranor.contentmanager.callback.post;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Answer to a password recovery request: the server mails the user, nothing is stored.
 */
public class SendPasswordRecoveryCallback implements Callback<Response> {

    @Override
    public void success(Response result, Response response) {
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
