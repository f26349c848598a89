package net.lanranor.util;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;

/**
 * Token that the passport (upload and password recovery) server takes in its "token" query: the
 * event id in the given event's configuration (by default the current event's, whose user id the
 * passport calls send), after a prefix.
 */
public class PassportToken {

    public static String getPassportToken(String prefix) {
        return getPassportToken(prefix, AppgradeApplication.getCurrentEventSlug());
    }

    public static String getPassportToken(String prefix, String eventSlug) {
        return prefix + ResourceManager.getString(R.string.event_id, eventSlug);
    }
}
