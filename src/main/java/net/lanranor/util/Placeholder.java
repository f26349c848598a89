/*
 * Supplies solid-shape drawables for image slots: ovals for people and rectangles for thumbnails.
 * Loading drawables use a fixed grey, while empty ones read AppgradeApplication's colours on each
 * call, so a changed event colour shows in every drawable made after the change.
 */
package net.lanranor.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import net.lanranor.AppgradeApplication;

/**
 * Plain drawables shown by the image loader in place of a picture: light grey while it loads, the
 * event's colors when there is none. Each call gives a new drawable, so views never share one.
 */
public class Placeholder {

    /**
     * Color.rgb gives full alpha, so the grey is opaque.
     */
    private static final int LOADING_COLOR = Color.rgb(224, 224, 224);

    public static Drawable loadingPersonImage() {
        return shape(GradientDrawable.OVAL, LOADING_COLOR);
    }

    public static Drawable emptyPersonImage() {
        return shape(GradientDrawable.OVAL, AppgradeApplication.disabledColor);
    }

    public static Drawable loadingThumbnailImage() {
        return loadingThumbnailImage(LOADING_COLOR);
    }

    /**
     * Lets the caller choose the colour of the loading rectangle instead of the default grey.
     */
    public static Drawable loadingThumbnailImage(int color) {
        return shape(GradientDrawable.RECTANGLE, color);
    }

    public static Drawable emptyThumbnailImage() {
        return shape(GradientDrawable.RECTANGLE, AppgradeApplication.mainColor);
    }

    /**
     * No size is set, so the drawable fills whatever bounds the view gives it.
     */
    private static Drawable shape(int shape, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        drawable.setColor(color);
        return drawable;
    }
}
