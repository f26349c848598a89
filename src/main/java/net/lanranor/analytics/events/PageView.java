/*
 * Sent to pageView with content page. Besides the inherited setters it adds tab and detail, which
 * can return this directly because T is already PageView.
 */
package net.lanranor.analytics.events;

/**
 * A screen was shown.
 */
public class PageView extends AnalyticsEvent<PageView>
{
    public PageView()
    {
        name = "pageView";
        content = "page";
    }

    public PageView setTab(String tab)
    {
        map.put("tab", tab);
        return this;
    }

    public PageView setDetail(boolean detail)
    {
        map.put("detail", detail);
        return this;
    }
}
