/*
 * Shared color helpers for the custom views: readableOn picks black or white text from a color's
 * weighted brightness, accent uses it to decide whether the main color itself can serve as text,
 * and roundRect builds filled shapes.
 */
package net.lanranor.views;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import net.lanranor.AppgradeApplication;

/**
 * The colors and shapes the custom views share.
 */
class EventColors {

    /**
     * The event's main color, or its main text color when the main color is too light to be read
     * on the white screen background.
     */
    static int accent() {
        return readableOn(AppgradeApplication.mainColor) == Color.BLACK
                ? AppgradeApplication.mainTextColor : AppgradeApplication.mainColor;
    }

    /**
     * Black on light colors, white on dark ones.
     */
    static int readableOn(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255;
        // Yellow 255, 255, 0 gives about 0.89 and black text; pure blue gives 0.114 and white; the
        // alpha channel is ignored.
        return luminance > 0.6 ? Color.BLACK : Color.WHITE;
    }

    static GradientDrawable roundRect(int color, float radius) {
        // A new drawable on every call, so each state of a state list gets its own instance; the
        // radius is in pixels.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
