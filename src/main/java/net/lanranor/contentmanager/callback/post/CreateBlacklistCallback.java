/*
 * After a batch of blacklist entries is posted, the returned ids are paired with the sent entries
 * by position. Each entry gets its server id and the synced flag and is written back through the
 * database.
 */
package net.lanranor.contentmanager.callback.post;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Blacklist;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Stores the server ids of created or updated blacklist entries and marks them synced. On failure
 * they stay unsynced for the next sync.
 */
public class CreateBlacklistCallback implements Callback<List<Long>> {

    private RequestParams mParams;
    private ArrayList<Blacklist> mBlacklists;

    public CreateBlacklistCallback(RequestParams params, ArrayList<Blacklist> blacklists) {
        mParams = params;
        mBlacklists = blacklists;
    }

    @Override
    public void success(List<Long> ids, Response response) {
        // Stops at the shorter list: sending 3 entries and getting 2 ids updates the first two and
        // leaves the third unsynced.
        for (int i = 0; i < mBlacklists.size() && i < ids.size(); i++) {
            Blacklist blacklist = mBlacklists.get(i);
            blacklist.setRalfId(ids.get(i));
            blacklist.setSynced(true);
            AppgradeDatabase.getInstance().updateBlacklist(blacklist);
        }
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
