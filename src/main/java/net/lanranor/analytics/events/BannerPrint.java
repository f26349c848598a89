/*
 * Sent to the bannerPrint collection with content banner, like BannerClick but for a display.
 */
package net.lanranor.analytics.events;

/**
 * A banner was shown.
 */
public class BannerPrint extends AnalyticsEvent<BannerPrint>
{
    public BannerPrint()
    {
        name = "bannerPrint";
        content = "banner";
    }
}
