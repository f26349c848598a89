/*
 * One sink for events: it receives a collection name plus the finished property map that
 * AnalyticsTracker builds.
 */
package net.lanranor.analytics.providers;

import java.util.Map;

/**
 * A service that analytics events are sent to.
 */
public interface AnalyticsProvider
{
    void track(String collection, Map<String, Object> properties);
}
