/*
 * Sent to the bannerClick collection with content banner; its properties come from the inherited
 * setters.
 */
package net.lanranor.analytics.events;

/**
 * A banner was tapped.
 */
public class BannerClick extends AnalyticsEvent<BannerClick>
{
    public BannerClick()
    {
        name = "bannerClick";
        content = "banner";
    }
}
