/*
 * Holds an event's collection name, its content label and a property map that chainable setters
 * fill; getProperties copies that map for sending. The self-typed parameter T lets setters
 * declared here return the subclass, so chains such as new PageView().setType(...).setTab(...)
 * compile.
 */
package net.lanranor.analytics.events;

import java.util.HashMap;
import java.util.Map;

import net.lanranor.model.Entity;

/**
 * Base of every analytics event. Subclasses set name (the collection the event is sent to) and
 * content; the fluent setters return the concrete event type T so calls can be chained.
 */
public abstract class AnalyticsEvent<T extends AnalyticsEvent<T>>
{
    protected String name = "";
    protected String content = "";
    protected Map<String, Object> map = new HashMap<>();

    public T setEntity(String entity)
    {
        map.put("entity", entity);
        return self();
    }

    public T setType(String type)
    {
        map.put("type", type);
        return self();
    }

    public T setFavorite(boolean favorite)
    {
        map.put("favorite", favorite);
        return self();
    }

    public T setRecommended(boolean recommended)
    {
        map.put("recommended", recommended);
        return self();
    }

    public T setPremium(boolean premium)
    {
        map.put("premium", premium);
        return self();
    }

    /**
     * A null entity is ignored, which leaves objectId and objectName unset rather than null.
     */
    public T setObject(Entity object)
    {
        if (object != null)
        {
            map.put("objectId", object.getId());
            map.put("objectName", object.getName());
        }
        return self();
    }

    public String getCollection()
    {
        return name;
    }

    /**
     * The event's properties as they are sent: the values set above plus its content.
     */
    public Map<String, Object> getProperties()
    {
        // The copy keeps keys the tracker adds out of this event's own map; content is put last,
        // so it replaces any content key in map.
        Map<String, Object> properties = new HashMap<>(map);
        properties.put("content", content);
        return properties;
    }

    @SuppressWarnings("unchecked")
    private T self()
    {
        return (T) this;
    }
}
