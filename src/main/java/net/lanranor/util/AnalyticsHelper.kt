/*
 * Sends an analytics event to the tracker that AppgradeApplication keeps for an event slug.
 * @JvmOverloads gives Java callers a one-argument form that uses the current event's slug.
 */
package net.lanranor.util

import net.lanranor.AppgradeApplication
import net.lanranor.analytics.events.AnalyticsEvent

/**
 * Sends the event to the analytics tracker of the event slug, the current event by default.
 */
@JvmOverloads
fun recordAnalyticsEvent(event: AnalyticsEvent<*>, eventSlug: String? = AppgradeApplication.getCurrentEventSlug()) {
    AppgradeApplication.getAnalyticsTracker(eventSlug).record(event)
}
