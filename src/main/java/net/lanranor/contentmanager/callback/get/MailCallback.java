/*
 * Mail variant of GenericCallback. Pages are requested for mParams.userId and stored under the
 * params' event, and the end adds a mail broadcast.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawMail;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Stores the user's mail (meetings, messages, appointments) and tells the mail list.
 */
public class MailCallback extends GenericCallback<RawMail> {

    public static final String UPDATE_MAIL_BROADCAST = "update_mail_broadcast";

    public MailCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        // No type or language is sent, and lastUpdate stays the same across pages.
        mParams.request.responseMail(mParams.userId, mParams.lastUpdate, mParams.source, mParams.page, mParams.rpp, this);
    }

    @Override
    protected void saveData(RequestJson<RawMail> json) {
        InsertionContentManager.INSTANCE.manageMails(json, mParams.eventSlug);
    }

    @Override
    protected void sendFinishedStatus() {
        super.sendFinishedStatus();
        // Sent whether the run succeeded or failed; the intent carries no result.
        sendBroadcast(new Intent(UPDATE_MAIL_BROADCAST));
    }
}
