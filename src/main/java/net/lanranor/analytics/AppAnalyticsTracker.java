/*
 * Records events through one AnalyticsTracker and tags them all with a session that is created
 * lazily and lasts until clearSessions; the next record after that starts a session with a new
 * uuid.
 */
package net.lanranor.analytics;

import net.lanranor.analytics.events.AnalyticsEvent;
import net.lanranor.analytics.session.UserSession;

/**
 * The analytics of one event: its tracker and the current user session, which is started on first
 * use and dropped by clearSessions (on logout).
 */
public class AppAnalyticsTracker
{
    private final AnalyticsTracker mTracker;
    private UserSession mUserSession;

    public AppAnalyticsTracker(AnalyticsTracker tracker)
    {
        mTracker = tracker;
    }

    /**
     * This is synchronized with clearSessions, so two threads recording at once share one session
     * instead of each creating its own.
     */
    public synchronized UserSession userSession()
    {
        if (mUserSession == null)
        {
            mUserSession = new UserSession();
        }
        return mUserSession;
    }

    public synchronized void clearSessions()
    {
        mUserSession = null;
    }

    public void record(AnalyticsEvent<?> event)
    {
        mTracker.track(event, userSession());
    }
}
