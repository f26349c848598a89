/*
 * Sent to the searchClick collection with content search.
 */
package net.lanranor.analytics.events;

/**
 * A search was started in a list.
 */
public class SearchClick extends AnalyticsEvent<SearchClick>
{
    public SearchClick()
    {
        name = "searchClick";
        content = "search";
    }
}
