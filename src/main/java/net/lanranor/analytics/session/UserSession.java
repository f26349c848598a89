/*
 * The uuid is drawn once, when the session is created, and never changes, so a new session always
 * means a new uuid.
 */
package net.lanranor.analytics.session;

import java.util.UUID;

/**
 * The analytics session of one event: a random uuid that ties the events recorded in it together.
 */
public class UserSession
{
    private final String uuid = UUID.randomUUID().toString();

    public String getUuid()
    {
        return uuid;
    }
}
