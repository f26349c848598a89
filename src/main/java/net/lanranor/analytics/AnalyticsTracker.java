/*
 * Stamps every analytics event with this tracker's event slug and the session's uuid, then passes
 * it to each provider in list order under the event's collection name.
 */
package net.lanranor.analytics;

import java.util.List;
import java.util.Map;

import net.lanranor.analytics.events.AnalyticsEvent;
import net.lanranor.analytics.providers.AnalyticsProvider;
import net.lanranor.analytics.session.UserSession;

/**
 * Sends the events of one event slug to every provider; with no provider it sends nothing.
 */
public class AnalyticsTracker
{
    private final List<AnalyticsProvider> mProviders;
    private final String mEventSlug;

    public AnalyticsTracker(List<AnalyticsProvider> providers, String eventSlug)
    {
        mProviders = providers;
        mEventSlug = eventSlug;
    }

    public void track(AnalyticsEvent<?> event, UserSession session)
    {
        for (AnalyticsProvider provider : mProviders)
        {
            // Each provider gets a fresh copy, because getProperties builds a new map on every
            // call, so one provider's changes to its map never reach the next.
            Map<String, Object> properties = event.getProperties();
            properties.put("eventSlug", mEventSlug);
            properties.put("sessionUuid", session.getUuid());
            provider.track(event.getCollection(), properties);
        }
    }
}
