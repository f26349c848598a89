/*
 * The caller's name picks the collection, and content is always click, even for actions that are
 * not clicks.
 */
package net.lanranor.analytics.events;

/**
 * A click or action recorded under its own name, e.g. "phoneClick" or "newPost".
 */
public class NamedEvent extends AnalyticsEvent<NamedEvent>
{
    public NamedEvent(String eventName)
    {
        name = eventName;
        content = "click";
    }
}
